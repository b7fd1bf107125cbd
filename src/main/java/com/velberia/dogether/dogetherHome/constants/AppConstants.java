package com.velberia.dogether.dogetherHome.constants;

import com.velberia.dogether.dogetherHome.helpers.ChatColors;
import com.velberia.dogether.hive.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The draft of the group chat being created or edited, and the slots a new chat takes its colour
 * and position from.
 */
public final class AppConstants {

    /** The admin of the group whose settings are open. */
    public static long adminId;
    public static String groupTitle;
    public static String groupPicturePath;
    public static String groupImageUrl;
    public static int pendingGroupId = -1;
    /** The members of the group whose settings are open. */
    public static List<Long> participantIds = new ArrayList<>();
    public static List<Long> selectedUserIds = new ArrayList<>();
    public static List<User> selectedUsers = new ArrayList<>();
    public static List<Long> taggedUserIds = new ArrayList<>();
    public static String searchStatus;

    /** The colour a new chat takes; -1 once a chat has taken it. */
    public static int chatColorIndex = -1;
    /** The position a new chat takes; -1 once a chat has taken it. */
    public static int chatPosition = -1;

    private AppConstants() {
    }

    public static int getChatColorIndex() {
        if (chatColorIndex < 0) {
            chatColorIndex = ChatColors.nextColorId();
        }
        return chatColorIndex;
    }

    public static int getChatPosition() {
        return chatPosition < 0 ? 0 : chatPosition;
    }

    public static int getDefaultPictureIndex() {
        return 0;
    }

    /** Clears the group draft. */
    public static void reset() {
        groupTitle = null;
        groupPicturePath = null;
        groupImageUrl = null;
        pendingGroupId = -1;
        selectedUserIds.clear();
        selectedUsers.clear();
    }

    public static void clearGroupDraft() {
        reset();
    }
}
