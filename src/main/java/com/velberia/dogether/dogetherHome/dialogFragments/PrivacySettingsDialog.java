/*
 * Shows and edits the signed-in user's privacy settings: who may see work, location and education,
 * and whether anyone can follow. onViewCreated fills the controls from the local User, and if that
 * throws NullPointerException it fetches the user from the server, stores it, and fills them
 * again. Each visibility label opens a popup menu, and any pick or switch toggle marks the form
 * changed and enables saving. Saving converts labels back to server values, sends them with
 * updateUser, copies the response onto the local User and closes. toDisplayLabel and
 * toPrivacyValue translate between the two representations.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialog;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialogListener;
import com.velberia.dogether.customLibraries.loading.LoadingDialog;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.utils.AppUtils;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacySettingsDialog extends DialogFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @Inject
    DaoSession hiveStore;
    @BindView(R.id.toggle_work_privacy)
    TextView workSwitch;
    @BindView(R.id.toggle_location_privacy)
    TextView locationSwitch;
    @BindView(R.id.toggle_education_privacy)
    TextView educationSwitch;
    @BindView(R.id.toggle_follow_privacy)
    Switch followSwitch;
    @BindView(R.id.save_privacy_settings)
    TextView saveButton;
    /**
     * Created at the start of populateSwitches.
     */
    LoadingDialog loadingDialog;
    User currentUser;
    ConfirmDialog confirmDialog;

    /**
     * Set by any menu pick or switch toggle and never cleared; it gates both saving and the
     * discard prompt.
     */
    private boolean changed;
    private Unbinder binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dogether_Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.privacy_settings_dialog_layout, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setSoftInputMode(2048);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bind views
        binding = ButterKnife.bind(this, view);

        // inject Hive store
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
        // try to populate switches
        try {
            // A null visibility value or an unset currentUser throws here. loadingDialog is
            // created before either can throw, so the catch can show it.
            populateSwitches();
        } catch (NullPointerException e) {
            e.printStackTrace();
            loadingDialog.show();
            fetchUser();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding.unbind();
    }

    /**
     * Can run twice: once from onViewCreated and again after fetchUser succeeds, each time
     * building a new LoadingDialog and ConfirmDialog.
     */
    private void populateSwitches() {

        // initialize loading dialog
        loadingDialog = new LoadingDialog(getActivity());
        // refresh current user
        currentUser.refresh();
        // set values
        followSwitch.setChecked(currentUser.isAnyoneCanFollow());
        // A null value makes the String switch in toDisplayLabel throw NullPointerException, which
        // sends onViewCreated to the fetch path.
        workSwitch.setText(toDisplayLabel(currentUser.getWorkVisible()));
        locationSwitch.setText(toDisplayLabel(currentUser.getLocationVisible()));
        educationSwitch.setText(toDisplayLabel(currentUser.getEducationVisible()));
        // add event listeners
        educationSwitch.setOnClickListener(this);
        workSwitch.setOnClickListener(this);
        locationSwitch.setOnClickListener(this);
        followSwitch.setOnCheckedChangeListener(this);
        // confirm dialog to discard changes
        saveButton.setEnabled(false);
        confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setTitle((String) null);
        confirmDialog.setMessage("Are you sure you want to discard all changes?");
        confirmDialog.setPositiveText("discard");
        confirmDialog.setNegativeText("cancel");
        confirmDialog.setCancelable(true);
        // Only a positive answer closes the settings; cancel keeps the edits.
        confirmDialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onResult(boolean decision) {
                if (decision) {
                    dismiss();
                }
            }
        });
    }

    private void fetchUser() {

        ApiClient.getInstance()
                .forContext(getContext())
                .request()
                .getUser(AppUtils.getUserId(getContext()), createUserListener(), createErrorListener())
                .execute();
    }

    private Response.Listener<JSONObject> createUserListener() {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // The user is read from the nested "user" object, stored with insertOrReplace,
                    // and then shown again. Any parse failure closes the whole dialog.
                    JSONObject userJson = response.getJSONObject("user");
                    currentUser = UserParser.parseUser(userJson, getActivity());
                    hiveStore.getUserDao().insertOrReplace(currentUser);
                    loadingDialog.dismiss();
                    populateSwitches();
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    dismiss();
                }
            }
        };
    }

    private void saveSettings() {

        ApiClient.getInstance()
                .forContext(getContext())
                .request()
                .updateUser(buildPrivacyJson(), createSaveListener(), createErrorListener())
                .execute();
    }

    private Response.Listener<JSONObject> createSaveListener() {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // stop loading dialog
                loadingDialog.dismiss();
                // update local user data
                try {
                    // The update response is read from top-level fields. If one is missing, the
                    // setters before it have already run, and save still persists them.
                    currentUser.setWorkVisible(response.getString("work_visible"));
                    currentUser.setLocationVisible(response.getString("location_visible"));
                    currentUser.setEducationVisible(response.getString("education_visible"));
                    currentUser.setAnyoneCanFollow(response.getBoolean("anyone_can_follow"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                currentUser.save();
                // close dialog
                dismiss();
            }
        };
    }

    /**
     * Shared by the fetch and save requests; it only hides the loading dialog, leaving the dialog
     * open with its edits.
     */
    private Response.ErrorListener createErrorListener() {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                loadingDialog.dismiss();
            }
        };
    }

    @Override
    public void onClick(View view) {

        // All three visibility labels use this one handler, and the clicked label becomes the menu
        // anchor.
        showPrivacyMenu(view);
    }

    /**
     * Asks for confirmation only when something changed; otherwise it closes at once.
     */
    @OnClick(R.id.privacy_settings_back_button)
    void confirmDiscard() {

        if (changed) {
            confirmDialog.show();
        } else {
            dismiss();
        }
    }

    @OnClick(R.id.follow_fb_friends_done_text)
    void tooglePrivacy() {

        // start loading dialog
        loadingDialog.show();
        // The save request is sent only when changed is true.
        if (changed) {
            saveSettings();
        }
    }

    private void showPrivacyMenu(final View anchor) {

        PopupMenu popup = new PopupMenu(getActivity(), anchor, Gravity.BOTTOM);
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                changed = true;
                saveButton.setEnabled(true);
                saveButton.setAlpha((float) 1.0);
                ((TextView) anchor).setText(item.getTitle());
                return true;
            }
        });
        popup.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        // Any toggle counts as a change, even one back to the original value.
        changed = true;
        saveButton.setEnabled(true);
        saveButton.setAlpha((float) 1.0);
    }

    /**
     * Maps "public" to Everyone and "followers" to Followers; every other non-null value,
     * including "me", shows as Only Me.
     */
    private String toDisplayLabel(String value) {

        switch (value) {
            case "public":
                return "Everyone";

            case "followers":
                return "Followers";

            default:
                return "Only Me";
        }
    }

    /**
     * Inverse of toDisplayLabel, keyed on the visible text: a work label of "Followers" is sent as
     * "followers", and anything unrecognised as "me".
     */
    private String toPrivacyValue(TextView textView) {

        switch (textView.getText().toString()) {

            case "Everyone":
                return "public";

            case "Followers":
                return "followers";

            default:
                return "me";
        }
    }

    /**
     * Builds the updateUser body from the current labels and the switch. If a put throws, the
     * partly filled object is still returned.
     */
    private JSONObject buildPrivacyJson() {

        JSONObject json = new JSONObject();
        try {
            json.put("education_visible", toPrivacyValue(educationSwitch));
            json.put("work_visible", toPrivacyValue(workSwitch));
            json.put("location_visible", toPrivacyValue(locationSwitch));
            json.put("anyone_can_follow", followSwitch.isChecked());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
