/*
 * Dialog that shows the settings of one group chat. It loads the Chat row for groupId from the
 * local store, then fetches the group details from the server. Those details update the shared
 * statics in AppConstants (admin id, participant ids), the stored users and the group title and
 * image, and then the views are refreshed. Taps on the image or title open NewGroupDialog in edit
 * mode, and the add button opens CreateGroupChatDialog. Each of those gets this dialog as its
 * callback, and its onGroupUpdated() reloads the group and fetches it again. Leaving the group
 * asks for confirmation, marks the chat opted out, notifies the optional listener and closes the
 * dialog.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialog;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialogListener;
import com.velberia.dogether.customLibraries.loading.LoadingDialog;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.adapters.GroupSettingsUsersListAdapter;
import com.velberia.dogether.dogetherHome.constants.AppConstants;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.dogetherHome.interfaces.GroupChatListener;
import com.velberia.dogether.dogetherHome.listeners.GroupListener;
import com.velberia.dogether.dogetherHome.listeners.GroupSettingsListener;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.hive.Chat;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.RippleView;

import java.util.ArrayList;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatSettingsDialog extends DialogFragment implements RetryListener, GroupChatListener {

    /**
     * Told through onGroupChanged() each time onGroupUpdated() runs.
     */
    private GroupSettingsListener listener;
    /**
     * Optional: told through onGroupLeft() after a successful leave.
     */
    private GroupListener groupChatListener;

    @BindView(R.id.group_settings_recycler_view) RecyclerView recyclerView;
    @BindView(R.id.group_settings_group_image) SelectableRoundedImageView groupPicture;
    @BindView(R.id.group_settings_group_name_edit_text) TextView groupTitleText;
    @BindView(R.id.group_settings_leave_group_button) RippleView leaveGroupButton;
    @BindView(R.id.group_settings_add_participants_button) TextView addParticipantsButton;

    /**
     * The list given to the users adapter. applyGroupJson() clears it and fills it again on each
     * fetch.
     */
    private ArrayList<User> participants;

    /**
     * Primary key of the chat row. setGroupId() must be called before the view is created, because
     * onViewCreated() loads the chat with it.
     */
    private long groupId;
    private Chat group;

    private LoadingDialog loadingIndicator;

    @Inject
    DaoSession hiveStore;

    Unbinder unbinder;

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setListener(GroupSettingsListener listener) {
        this.listener = listener;
    }

    public void setGroupChatListener(GroupListener groupChatListener) {
        this.groupChatListener = groupChatListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_FRAME, R.style.Dogether_Create_Group_Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_chat_settings_layout, container, false);

        // The returned Unbinder is kept so the view bindings can be released later.
        unbinder = ButterKnife.bind(this, view);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setSoftInputMode(1024);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);

        // Every later method reads from this chat row, including the server call, which uses its
        // chat id.
        group = hiveStore.getChatDao().load(groupId);

        loadingIndicator = new LoadingDialog(getActivity());

        participants = new ArrayList<>();

        // Until the fetch returns, a group with no image shows the placeholder picked by its color
        // index.
        if (group.getImageUrl() == null) {
            groupPicture.setImageDrawable(getActivity().getResources().getDrawable(UserParser.getGroupPlaceholder(group.getColorIndex())));
        }

        fetchGroupDetails();
    }

    private void updateGroupViews() {

        // A stored image url is loaded with Glide and center-cropped. With no url the placeholder
        // is shown again.
        if (group.getImageUrl() != null) {
            Glide.with(getActivity()).load(group.getImageUrl()).into(groupPicture);
            groupPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            groupPicture.setImageDrawable(getActivity().getResources().getDrawable(UserParser.getGroupPlaceholder(group.getColorIndex())));
        }

        // The add-participants button is shown only when the admin id the server returned equals
        // the current user's id. This method only ever makes it visible and never hides it.
        if (AppConstants.adminId == AppUtils.getUserId(getContext())) {
            addParticipantsButton.setVisibility(View.VISIBLE);
        }

        groupTitleText.setText(group.getTitle());

        // Each refresh builds a new adapter on the shared participants list, with this dialog as
        // its listener.
        GroupSettingsUsersListAdapter adapter = new GroupSettingsUsersListAdapter(participants, groupId, getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        adapter.setListener(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void fetchGroupDetails() {

        ApiClient.getInstance()
                .with(getContext())
                .getApi()
                .getGroupDetails(group.getChatId(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // A missing JSON field or a null from parsing is only logged. Any
                            // steps already done stay applied.
                            // admin check
                            AppConstants.adminId = response.getLong("admin_id");

                            // adminId is set before this call, so the admin check in
                            // updateGroupViews() at the end of applyGroupJson() sees the new
                            // value.
                            applyGroupJson(response);

                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute();
    }

    private void leaveGroup() {

        loadingIndicator.show();

        ApiClient.getInstance()
                .with(getContext())
                .getApi()
                .leaveGroup(group.getChatId(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The opted_out status is written to the local chat row before the UI
                        // changes.
                        group.setStatus("opted_out");
                        group.update();

                        leaveGroupButton.setVisibility(View.GONE);

                        loadingIndicator.hide();

                        try {
                            // groupChatListener is optional. If it was never set, the exception is
                            // logged and dismiss() still runs.
                            groupChatListener.onGroupLeft();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the loading indicator is hidden. The chat status and the
                        // leave button stay as they were.
                        loadingIndicator.hide();
                    }
                }).execute();
    }

    private void applyGroupJson(JSONObject response) throws JSONException {

        // Both the adapter's list and the shared participantIds are rebuilt from scratch, so users
        // removed on the server drop out.
        participants.clear();

        ArrayList<User> users = new ArrayList<>();
        AppConstants.participantIds.clear();

        JSONArray responseUsersArray = response.getJSONArray("participants");

        for (int i = 0; i < responseUsersArray.length(); i++) {
            JSONObject user = responseUsersArray.getJSONObject(i);

            // A stored user is preferred, and the JSON is parsed only when there is no row or the
            // row has no name. For example, id 7 stored with a name keeps the stored object, while
            // id 7 stored with no name is parsed from the response.
            User parsedUser = hiveStore.getUserDao().load(user.getLong("id"));

            if (parsedUser == null || parsedUser.getName() == null)
                parsedUser = UserParser.parseUser(user);

            users.add(parsedUser);

            // participantIds ends up holding the ids in the same order as the server's
            // participants array.
            AppConstants.participantIds.add(parsedUser.getId());
        }

        participants.addAll(users);
        // Every participant, stored or parsed, is written back in one transaction.
        hiveStore.getUserDao().insertOrReplaceInTx(users);

        group.setTitle(response.getString("group_title"));
        // A null group_image gives a null url, and updateGroupViews() then shows the placeholder.
        group.setImageUrl(response.isNull("group_image") ? null : response.getJSONObject("group_image").getString("url"));
        group.update();

        // The session's clear() runs only after the users and the chat have been written.
        hiveStore.clear();

        updateGroupViews();
    }

    @OnClick({R.id.group_settings_group_image, R.id.group_settings_group_name_edit_text, R.id.group_settings_leave_group_button,
                R.id.group_settings_add_participants_button, R.id.group_settings_back_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.group_settings_group_image:
            case R.id.group_settings_group_name_edit_text:
                // Edit group
                AppConstants.groupTitle = group.getTitle();
                AppConstants.groupImageUrl = group.getImageUrl();

                NewGroupDialog newGroupDialog = new NewGroupDialog();
                // The second argument is true when the image was tapped and false when the title
                // was tapped.
                newGroupDialog.setEditMode(groupId, view.getId() == R.id.group_settings_group_image);
                newGroupDialog.setGroupListener(this);
                newGroupDialog.show(getActivity().getSupportFragmentManager(), DialogTags.NEW_GROUP_DIALOG);

                break;
            case R.id.group_settings_add_participants_button:
                // Add Members
                CreateGroupChatDialog createGroupDialog = new CreateGroupChatDialog();
                createGroupDialog.setGroupId(group.getChatId());
                createGroupDialog.setListener(this);
                createGroupDialog.show(getActivity().getSupportFragmentManager(), "create_group_dialog_edit_mode");
                break;
            case R.id.group_settings_back_button:
                // Back
                dismiss();
                break;
            case R.id.group_settings_leave_group_button:
                // Leave Group

                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());

                // The cast picks the String overload of setTitle for the null argument.
                confirmDialog.setTitle((String) null);
                confirmDialog.setMessage("Do you want to leave this group?");
                confirmDialog.setPositiveText("leave");
                confirmDialog.setNegativeText("cancel");

                confirmDialog.setListener(new ConfirmDialogListener() {
                    @Override
                    public void onResult(boolean didChooseAction) {
                        // The group is left only when the positive "leave" action is chosen.
                        // Cancel does nothing.
                        if (didChooseAction) {
                            leaveGroup();
                        }
                    }
                });

                confirmDialog.show();
                break;
        }
    }

    @Override
    public void onRetry() {
        fetchGroupDetails();
    }

    @Override
    public void onGroupUpdated() {

        // The row is reloaded so that changes written by the edit dialogs are picked up.
        group = hiveStore.getChatDao().load(group.getId());

        if (group.getImageUrl() == null) {
            groupPicture.setImageDrawable(getActivity().getResources().getDrawable(UserParser.getGroupPlaceholder(group.getColorIndex())));
        } else {
            Glide.with(getActivity()).load(group.getImageUrl()).into(groupPicture);
        }

        groupTitleText.setText(group.getTitle());

        // The participant ids are cleared here, and the fetch that follows rebuilds them.
        AppConstants.participantIds.clear();

        fetchGroupDetails();

        listener.onGroupChanged();
    }
}
