/*
 * Turns a stored Post into a Google Calendar event from a bottom sheet. The Post is loaded by
 * eventId when the view is created, and the confirmation layout is shown. Pressing OK or Retry
 * checks Google Play Services first. It then needs an account name, which comes from a
 * GET_ACCOUNTS permission check followed by the account picker. With network access it runs
 * CalendarEventTask, which reports back through showMessage or onError. Those errors can open the
 * authorization screen or the Play Services dialog. Each of those screens returns to
 * onActivityResult under its own request code, and a success there retries startEventCreation.
 */
package com.velberia.dogether.dogetherHome.fragments;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.flipboard.bottomsheet.commons.BottomSheetFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.ExponentialBackOff;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.constants.HomeConstants;
import com.velberia.dogether.dogetherHome.interfaces.ApiErrorCallback;
import com.velberia.dogether.dogetherHome.interfaces.CalendarEventCallback;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.Post;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.CalendarEventTask;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.inject.Inject;

public class CreateCalendarEventFragment extends BottomSheetFragment implements PermissionListener,
        CalendarEventCallback, ApiErrorCallback {

    @BindView(R.id.create_calendar_event_confirmation_layout)
    RelativeLayout createEventConfirmationLayout;
    @BindView(R.id.create_calendar_event_status_layout)
    RelativeLayout createEventStatusLayout;
    @BindView(R.id.create_calendar_event_progress_bar_layout)
    RelativeLayout createEventProgressBarLayout;
    @BindView(R.id.create_calendar_event_status_text)
    TextView calendarEventStatus;
    @BindView(R.id.create_calendar_event_continue_button)
    Button calendarEventContinueButton;
    @BindView(R.id.create_calendar_event_retry_button)
    Button calendarEventRetryButton;
    @BindView(R.id.create_calendar_event_dismiss_button)
    Button calendarEventDismissButton;
    /**
     * Built in onActivityCreated. Its selected account name decides whether startEventCreation
     * goes to the task or to the account picker.
     */
    private GoogleAccountCredential credential;
    Unbinder unbinder;

    @Inject
    DaoSession hiveStore;

    private Post event;
    /**
     * Must be set with setEventId before onViewCreated, which reads it. onSaveInstanceState writes
     * nothing, so a recreated fragment starts with 0 unless the caller sets it again.
     */
    private long eventId;

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The starting account comes from SessionManager's getGoogleAccountName. A null there
        // sends the first attempt through the permission and picker path.
        credential = GoogleAccountCredential.usingOAuth2(
                getActivity().getApplicationContext(), Arrays.asList(HomeConstants.PostScopes))
                .setBackOff(new ExponentialBackOff())
                .setSelectedAccountName(SessionManager.getInstance(getContext()).getGoogleAccountName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_calendar_event, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
        unbinder = ButterKnife.bind(this, view);
        // The event is read once here and passed to every CalendarEventTask started by this
        // fragment.
        event = (Post) hiveStore.getPostDao().load(eventId);
        showConfirmation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //do nothing
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The codes 1000, 1001 and 1002 match those used in onPermissionGranted, onError and
        // showPlayServicesError.
        switch (requestCode) {
            // account picker
            case 1000:
                // Only RESULT_OK with extras or RESULT_CANCELED is handled. For example, RESULT_OK
                // with null data matches neither branch, and the sheet keeps its current state.
                if (resultCode == Activity.RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName = data.getStringExtra(
                            AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        credential.setSelectedAccountName(accountName);
                        SessionManager.getInstance(getContext()).setCalendarAccountName(accountName);
                        startEventCreation();
                    } else {
                        SessionManager.getInstance(getContext()).setCalendarAccountName(null);
                        showStatus("Please select an account before creating an event.");
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    SessionManager.getInstance(getContext()).setCalendarAccountName(null);
                    showStatus("Please select an account before creating an event.");
                }
                break;
            // calendar access authorization
            case 1001:
                // If access is refused, the saved calendar account name is cleared and a toast is
                // shown. Nothing is retried.
                if (resultCode == Activity.RESULT_OK) {
                    startEventCreation();
                } else {
                    SessionManager.getInstance(getContext()).setCalendarAccountName(null);
                    Toast.makeText(getContext(), "Please allow us to create a calendar event for you.",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            // Google Play Services error dialog
            case 1002:
                if (resultCode == Activity.RESULT_OK) {
                    startEventCreation();
                } else {
                    // Checks again. An error that is still user-recoverable reopens the Play
                    // Services dialog, which returns here under 1002.
                    isPlayServicesAvailable();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showConfirmation() {
        createEventConfirmationLayout.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<View>(Arrays.asList(
                createEventStatusLayout,
                createEventProgressBarLayout)));
    }

    public void showStatus(final String status) {
        try {
            // The work is posted to the UI thread, so this can be called from any thread. A null
            // activity or a detached state is caught, and the sheet is dismissed.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createEventStatusLayout.setVisibility(View.VISIBLE);
                    calendarEventStatus.setText(status);
                    hideViews(new ArrayList<View>(Arrays.asList(
                            createEventProgressBarLayout,
                            calendarEventContinueButton,
                            calendarEventRetryButton,
                            calendarEventDismissButton)));
                    // The buttons depend on the message text. "...close and relaunch this app."
                    // shows only Continue, while "No internet connection." shows Retry and
                    // Dismiss. If a message's wording changes, its buttons may change too.
                    if (status.contains("add calendar event once") ||
                            status.contains("successfully") ||
                            status.contains("close and relaunch")) {
                        calendarEventContinueButton.setVisibility(View.VISIBLE);
                    } else {
                        calendarEventRetryButton.setVisibility(View.VISIBLE);
                        calendarEventDismissButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (NullPointerException | IllegalStateException e) {
            e.printStackTrace();
            dismiss();
        }
    }

    @OnClick({R.id.create_calendar_event_continue_button, R.id.create_calendar_event_dismiss_button,
            R.id.create_calendar_event_cancel_button})
    public void closeBottomSheet() {
        dismiss();
    }

    @OnClick({R.id.create_calendar_event_retry_button, R.id.create_calendar_event_ok_button})
    public void createCalendarEvent() {
        // The progress bar is shown and the old status hidden before each attempt. The status
        // layout comes back only through showStatus.
        createEventProgressBarLayout.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<View>(Collections.singleton(createEventStatusLayout)));
        if (isPlayServicesAvailable()) {
            startEventCreation();
        } else {
            showStatus("Google Play Services required: after installing, " +
                    "close and relaunch this app.");
        }
    }

    @Override
    public void onPermissionGranted() {
        // The picked account arrives in onActivityResult under code 1000.
        startActivityForResult(credential.newChooseAccountIntent(), 1000);
    }

    @Override
    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        showStatus("You need to allow permission to let " +
                "Dogether get your gmail account name.");
    }

    @Override
    public void showMessage(String message) {
        showStatus(message);
    }

    @Override
    public void onError(Exception error) {
        try {
            // Classes are compared exactly, so a subclass of either exception gets the generic
            // message.
            if (error != null && error.getClass().equals(GooglePlayServicesAvailabilityIOException.class)) {
                showPlayServicesError(((GooglePlayServicesAvailabilityIOException) error).getConnectionStatusCode());
            } else if (error != null && error.getClass().equals(UserRecoverableAuthIOException.class)) {
                startActivityForResult(((UserRecoverableAuthIOException) error).getIntent(), 1001);
            } else {
                showStatus("Something went wrong. Please try after some time.");
            }
        } catch (NullPointerException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void startEventCreation() {
        // Checks run in order: first an account, then the network, then the task. The task passes
        // this object as both its result callback and its error callback.
        if (credential.getSelectedAccountName() == null) {
            requestAccountsPermission();
        } else if (AppUtils.isNetworkAvailable(getContext())) {
            new CalendarEventTask(credential, this, this).execute(event);
        } else {
            showStatus("No internet connection.");
        }
    }

    private void requestAccountsPermission() {
        new TedPermission(getContext())
                .setPermissionListener(this)
                .setDeniedMessage(HomeConstants.PERMISSION_MESSAGE)
                .setPermissions(Manifest.permission.GET_ACCOUNTS)
                .check();
    }

    private boolean isPlayServicesAvailable() {
        int connectionStatusCode =
                GooglePlayServicesUtil
                        .isGooglePlayServicesAvailable(getContext());
        // Returns true only for SUCCESS. A recoverable code shows the dialog and returns false,
        // and any other code also returns false. That false makes createCalendarEvent show the
        // relaunch message.
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
            showPlayServicesError(connectionStatusCode);
        } else return connectionStatusCode == ConnectionResult.SUCCESS;
        return false;
    }

    void showPlayServicesError(int connectionStatusCode) {
        // The dialog's outcome comes back in onActivityResult under code 1002.
        GooglePlayServicesUtil
                .getErrorDialog(connectionStatusCode, getActivity(), 1002).show();
    }

    private void hideViews(ArrayList<View> objects) {
        for (View view : objects) {
            // Null views are skipped, so lists may include views that were never bound.
            if(view != null && view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
