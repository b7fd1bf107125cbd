package com.velberia.dogether.dogetherHome.dialogFragments;

import android.view.View;

import com.bumptech.glide.Glide;
import com.velberia.dogether.dogetherHome.listeners.GroupListener;
import com.velberia.dogether.dogetherHome.listeners.GroupSettingsListener;
import com.velberia.dogether.dogetherHome.parsers.UserParser;

/**
 * The group chat: the one-to-one chat's screen, whose options button opens the group's settings.
 * It follows the settings: a changed title or picture shows at once, and a group the user left
 * takes no more messages.
 */
public class GroupChatDialogFragment extends MessageDialogFragment implements GroupSettingsListener, GroupListener {

    @Override
    public void setupOptionsButton() {
        optionsButton.setVisibility(View.VISIBLE);
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupChatSettingsDialog settingsDialog = new GroupChatSettingsDialog();
                settingsDialog.setGroupId(chat.getId());
                settingsDialog.setListener(GroupChatDialogFragment.this);
                settingsDialog.setGroupChatListener(GroupChatDialogFragment.this);
                settingsDialog.show(getActivity().getSupportFragmentManager(), "group_chat_settings_dialog");
            }
        });
        if (chat != null && !"active".equals(chat.getStatus())) {
            messageBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGroupChanged() {
        chat = daoSession.getChatDao().load(chat.getId());
        userName.setText(chat.getTitle());
        if (chat.getImageUrl() != null) {
            Glide.with(this).load(chat.getImageUrl()).into(chatImage);
        } else {
            chatImage.setImageDrawable(getResources().getDrawable(UserParser.getAvatarBackground(chat.getColorIndex())));
        }
    }

    @Override
    public void onGroupLeft() {
        messageBar.setVisibility(View.GONE);
    }
}
