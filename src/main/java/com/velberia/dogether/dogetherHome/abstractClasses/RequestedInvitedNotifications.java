/*
 * A dialog base that lists notifications of one notificationType, with swipe-to-refresh and
 * endless scrolling. After injection and binding in onViewCreated it starts in a loading state.
 * From there, subclasses move it to the list with setupRecyclerView, or to showEmptyState or
 * showNoInternet. saveNotifications stores fetched JSON in the local database. Each state method
 * makes one layout visible and hides the others through hideViews. Dismissing the dialog notifies
 * the DismissListener given to setNotificationPresenter.
 */
package com.velberia.dogether.dogetherHome.abstractClasses;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.adapters.RequestedInvitedNotificationAdapter;
import com.velberia.dogether.dogetherHome.interfaces.ErrorCallback;
import com.velberia.dogether.dogetherHome.interfaces.NotificationListener;
import com.velberia.dogether.dogetherHome.listeners.DismissListener;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.Notification2;
import com.velberia.dogether.hive.PostImage;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.EndlessScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onRefresh is not defined here, so each concrete subclass supplies it; the adapter and the scroll
 * listener get this fragment as their callbacks.
 */
public abstract class RequestedInvitedNotifications extends DialogFragment implements SwipeRefreshLayout.OnRefreshListener, NotificationListener,
        RetryListener, EndlessScrollListener.ScrollCallback {

    /**
     * Told when the dialog is dismissed; may stay null.
     */
    protected DismissListener presenter;
    @Inject
    protected DaoSession dataManager;
    /**
     * Set by subclasses and passed to the adapter in setupRecyclerView.
     */
    protected String notificationType;
    /**
     * Receives an error report from showNoInternet when its flag is true; if it is null, no report
     * is made.
     */
    protected ErrorCallback callback;
    protected EndlessScrollListener scrollListener;
    protected RequestedInvitedNotificationAdapter adapter;

    @BindView(R.id.requested_invited_dialog_title) protected TextView dialogTitle;
    @BindView(R.id.requested_invited_dialog_swipe_refresh_layout) protected SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.requested_invited_recycler_view) protected RecyclerView recyclerView;
    @BindView(R.id.requested_invited_progress_bar) protected RelativeLayout progressBar;
    @BindView(R.id.requested_invited_no_internet_connection_layout) protected RelativeLayout noInternetLayout;
    @BindView(R.id.no_internet_image) protected ImageView noInternetImage;
    @BindView(R.id.requested_invited_empty_screen_layout) protected RelativeLayout emptyScreenLayout;
    @BindView(R.id.empty_screen_image_view) protected ImageView emptyScreenImage;

    Unbinder unbinder;

    public void setNotificationPresenter(DismissListener presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Dogether_Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.requested_invitations_notification_layout, container, false);
        // Binding happens here and again in onViewCreated; unbinder ends up holding the later
        // binding, which onDestroyView releases.
        unbinder = ButterKnife.bind(this, view);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setSoftInputMode(2048);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The injection below must run before initViews and any database use, since dataManager is
        // null until then.
        super.onViewCreated(view, savedInstanceState);

        ((DogetherApplication) getActivity().getApplication())
                .getAppComponent()
                .inject(this);
        unbinder = ButterKnife.bind(this, view);
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The presenter is told before the framework's own dismissal handling runs.
        if (presenter != null){
            presenter.onDialogDismissed();
        }
        super.onDismiss(dialog);
    }

    /**
     * Only the progress bar shows at first; the refresh spinner uses colorPrimary, and refresh
     * gestures call this fragment's onRefresh.
     */
    private void initViews() {
        progressBar.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<View>(Arrays.asList(noInternetLayout, emptyScreenLayout, recyclerView)));
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    protected void setupRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<View>(Arrays.asList(noInternetLayout, emptyScreenLayout, progressBar)));

        // The adapter loads its notifications before it is attached, and the endless-scroll
        // listener is added afterwards. Each call creates a new adapter and adds another scroll
        // listener.
        adapter = new RequestedInvitedNotificationAdapter(getActivity(), notificationType, this, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter.loadNotifications();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        scrollListener = new EndlessScrollListener(getContext(), linearLayoutManager, adapter, this, DialogTags.REQUESTED_INVITED_NOTIFICATIONS);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Upserts each JSON notification: a row with the same id is loaded and updated, or else a new
     * Notification2 is made. Every one is marked requested/invited. Images and notifications are
     * then written in two batch transactions after the loop.
     */
    public void saveNotifications(JSONArray notifications) {
        ArrayList <Notification2> notifications2 = new ArrayList <>();
        ArrayList <PostImage> images = new ArrayList <>();

        try {
            for (int i = 0; i < notifications.length(); i++) {

                JSONObject notificationJson = notifications.getJSONObject(i);
                JSONObject imageJson = null;

                // isNull is true for a missing or JSON-null "image" or "n_id"; either case leaves
                // the earlier image id or nId in place.
                if (!notificationJson.isNull("image")) {
                    imageJson = notificationJson.getJSONObject("image");
                }

                Notification2 notification = dataManager.getNotificationDao()
                        .load(notificationJson.getLong("id"));

                if (notification == null) {
                    notification = new Notification2();
                }

                notification.setId(notificationJson.getLong("id"));
                notification.setNotifType(notificationJson.getString("notif_type"));
                notification.setMessage(notificationJson.getString("message"));
                notification.setRequestedInvited(true);

                if (!notificationJson.isNull("n_id")) {
                    notification.setNId(notificationJson.getLong("n_id"));
                }

                // updated_at goes to Date(long), so it is read as milliseconds since the epoch.
                notification.setUpdatedAt(new Date(notificationJson.getLong("updated_at")));

                if (imageJson != null) {
                    PostImage image = UserParser.parsePostImage(imageJson);
                    // Each image is written as soon as it is parsed and also collected for the
                    // batch write below.
                    dataManager.getPostImageDao()
                            .insertOrReplace(image);
                    notification.setImageId(image.getId());
                    images.add(image);
                }

                notifications2.add(notification);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataManager.getPostImageDao()
                .insertOrReplaceInTx(images);
        dataManager.getNotificationDao()
                .insertOrReplaceInTx(notifications2);
    }

    protected void stopRefreshing() {
        // The null check covers calls after onDestroyView, when the binding has cleared the field.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @OnClick(R.id.requested_invited_back_button)
    public void onBackButtonPressed() {
        // Dismissal is posted on a Handler and runs after AppUtils.BACK_PRESS_DELAY milliseconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, AppUtils.BACK_PRESS_DELAY);
    }

    protected void showEmptyState() {
        // Views cleared by onDestroyView raise a NullPointerException here, which is only logged.
        try {
            emptyScreenImage.setImageDrawable(AppUtils.getDrawable(getContext(), R.drawable.no_notifications));
            emptyScreenLayout.setVisibility(View.VISIBLE);
            hideViews(new ArrayList<View>(Arrays.asList(noInternetLayout, progressBar, recyclerView)));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * true selects the no_internet image and, if a callback is set, calls callback.onError with 3;
     * false selects the error_occured image.
     */
    protected void showNoInternet(boolean hasInternet) {
        if(hasInternet && callback != null){
            callback.onError(getContext(), 3);
        }
        try {
            noInternetImage.setImageDrawable(AppUtils.getDrawable(getContext(),
                hasInternet ? R.drawable.no_internet : R.drawable.error_occured));
            noInternetLayout.setVisibility(View.VISIBLE);
            hideViews(new ArrayList<View>(Arrays.asList(emptyScreenLayout, progressBar, recyclerView)));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null views, as after unbind, are skipped, and views already GONE are left untouched.
     */
    protected void hideViews(ArrayList<View> viewsToBeHidden){
        for (View view : viewsToBeHidden){
            if (view != null && view.getVisibility() != View.GONE){
                view.setVisibility(View.GONE);
            }
        }
    }

}
