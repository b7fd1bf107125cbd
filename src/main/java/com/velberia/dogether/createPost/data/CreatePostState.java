package com.velberia.dogether.createPost.data;

import com.velberia.dogether.hive.Post;
import com.velberia.dogether.hive.User;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The draft of the post being created or edited, shared by the create-post screens, the tutorial,
 * the upload service, and the screens that react when the post was created.
 */
public final class CreatePostState {

    // The draft. postId is the post being edited, else the one created last: reset() keeps it for the
    // calendar prompts that follow a created todo.
    public static long postId;
    public static boolean isTodo;
    public static String title = "";
    public static String description = "";
    public static String date = "";
    public static String time = "";
    public static String dateText = "";
    public static String timeText = "";
    public static boolean isPastEvent;
    public static String location = "";
    public static double latitude;
    public static double longitude;
    public static int categoryId;
    public static String categoryName = "";
    public static String privacy = "pub";
    public static String privacyNote = "";
    public static String commentPermission = "public";
    public static String withText = "";
    public static long experience;
    public static ArrayList<String> selectedImages = new ArrayList<>();
    public static ArrayList uploadQueue = new ArrayList();
    /** The URLs of the uploaded images, sent with the post. */
    public static ArrayList<String> imageUrls = new ArrayList<>();

    // The people on the post.
    public static List<Long> selectedUserIds = new ArrayList<>();
    public static List<Long> invitedUserIds = new ArrayList<>();
    public static List<Long> joinedUserIds = new ArrayList<>();
    public static List<Long> pendingUserIds = new ArrayList<>();
    public static List<Long> declinedUserIds = new ArrayList<>();
    public static List<Long> removedUserIds = new ArrayList<>();
    public static List<Long> taggedUserIds = new ArrayList<>();
    public static List<Long> tempTaggedUserIds = new ArrayList<>();
    public static List<User> taggedUsers = new ArrayList<>();
    public static List<User> tempTaggedUsers = new ArrayList<>();
    public static List<User> addedUsers = new ArrayList<>();
    public static List<User> removedUsers = new ArrayList<>();
    public static List<User> pendingAddedUsers = new ArrayList<>();
    public static List<User> pendingRemovedUsers = new ArrayList<>();
    public static int selectedCount;
    public static int pendingCount;
    public static int invitedCount;
    public static int joinedCount;

    // The hints the form shows where a field is missing.
    public static String titleHint;
    public static String dateHint;
    public static String timeHint;
    public static String locationHint;
    public static String descriptionHint;
    public static String categoryHint;
    public static String withHint;

    // How the screen was reached and what it opens.
    public static String cameFrom;
    public static boolean editMode;
    public static boolean hasChanges;
    public static boolean isSubmitting;
    public static boolean openTagDialog;
    public static boolean launchedFromApp;
    public static boolean pendingTutorial;
    public static boolean skipAnimation;
    public static boolean closeOnResume;

    // The upload and what follows it.
    public static boolean uploadRequested;
    public static boolean uploadStarted;
    public static boolean isPostCreated;
    public static boolean isPostShared;
    public static boolean showShareMessage;
    public static boolean addToCalendar;
    public static boolean pendingCalendarEvent;
    public static String createdPost;

    private CreatePostState() {
    }

    /** Whether an existing post is being edited. */
    public static boolean isEditing() {
        return postId > 0;
    }

    /** An edited todo whose date has passed can't change its details. */
    public static boolean isEditLocked() {
        return isEditing() && isPastEvent;
    }

    public static int getTaggedCount() {
        return taggedIds().size();
    }

    /** The people already on the post and those picked in the tag dialog. */
    private static List<Long> taggedIds() {
        List<Long> tagged = new ArrayList<>(taggedUserIds);
        for (Long id : selectedUserIds) {
            if (!tagged.contains(id)) {
                tagged.add(id);
            }
        }
        return tagged;
    }

    /** Commits the selection of the tag dialog to the draft. */
    public static void applyTaggedUsers() {
        taggedUserIds.clear();
        taggedUserIds.addAll(tempTaggedUserIds);
        taggedUsers.clear();
        taggedUsers.addAll(tempTaggedUsers);
    }

    /** Fills the draft from a stored post, to edit it. */
    public static void loadPost(Post post) {
        postId = post.getId();
        isTodo = "todo".equals(post.getType());
        title = orEmpty(post.getTitle());
        description = orEmpty(post.getDescription());
        // the post keeps its date as the feeds read it (dd#MMM''yy#EEE) and its time as the form shows it (hh:mm a);
        // the draft sends them as dd/MM/YYYY and HH:mm
        DateTime day = post.getActivityOnDate() == null ? null : DateTimeFormat.forPattern("dd#MMM''yy#EEE").parseDateTime(post.getActivityOnDate());
        date = day == null ? "" : day.toString("dd/MM/YYYY");
        dateText = day == null ? "" : day.toString("dd MMMMM YYYY");
        timeText = orEmpty(post.getActivityOnTime());
        time = timeText.equals("") ? "" : DateTimeFormat.forPattern("hh:mm a").parseDateTime(timeText).toString("HH:mm");
        location = orEmpty(post.getFormattedAddress());
        categoryId = post.getInterestCategoryId() == null ? 0 : post.getInterestCategoryId().intValue();
        categoryName = orEmpty(post.getInterestCategory());
        if (post.getPostPrivacy() != null) {
            privacy = post.getPostPrivacy();
        }
        if (post.getCommentPermission() != null) {
            commentPermission = post.getCommentPermission();
        }
        withText = orEmpty(post.getWithText());
        taggedUsers.clear();
        taggedUserIds.clear();
        if (post.getTaggedUsers() != null) {
            for (User user : post.getTaggedUsers()) {
                taggedUsers.add(user);
                taggedUserIds.add(user.getId());
            }
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /** Forgets the images of an earlier upload; the images picked for this draft stay. */
    public static void resetImages() {
        uploadQueue.clear();
        imageUrls.clear();
    }

    /** Starts a new, empty draft. */
    public static void reset() {
        title = "";
        description = "";
        date = "";
        time = "";
        dateText = "";
        timeText = "";
        isPastEvent = false;
        location = "";
        latitude = 0;
        longitude = 0;
        categoryId = 0;
        categoryName = "";
        privacy = "pub";
        privacyNote = "";
        commentPermission = "public";
        withText = "";
        experience = 0;
        selectedUserIds.clear();
        invitedUserIds.clear();
        joinedUserIds.clear();
        pendingUserIds.clear();
        declinedUserIds.clear();
        removedUserIds.clear();
        taggedUserIds.clear();
        tempTaggedUserIds.clear();
        taggedUsers.clear();
        tempTaggedUsers.clear();
        addedUsers.clear();
        removedUsers.clear();
        pendingAddedUsers.clear();
        pendingRemovedUsers.clear();
        selectedCount = 0;
        pendingCount = 0;
        invitedCount = 0;
        joinedCount = 0;
        titleHint = null;
        dateHint = null;
        timeHint = null;
        locationHint = null;
        descriptionHint = null;
        categoryHint = null;
        withHint = null;
        hasChanges = false;
        isSubmitting = false;
        imageUrls.clear();
    }

    /** Drops the draft together with its images. */
    public static void clearDraft() {
        reset();
        resetImages();
        selectedImages.clear();
    }

    /** The body of the create or update request. */
    public static JSONObject buildPayload() throws JSONException {
        JSONObject post = new JSONObject();
        post.put("type", isTodo ? "todo" : "experience");
        post.put("title", title);
        post.put("description", description);
        post.put("date", date);
        post.put("time", time);
        if (!location.equals("")) {
            JSONObject place = new JSONObject();
            // an edited post's place is not stored with its coordinates: the server keeps them
            if (latitude != 0 || longitude != 0) {
                place.put("lat", latitude);
                place.put("lng", longitude);
            }
            place.put("formatted_address", location);
            post.put("location", place);
        }
        post.put("privacy", privacy);
        post.put("privacy_note", privacyNote);
        post.put("interest_category_id", categoryId);
        post.put("comment_permission", commentPermission);
        post.put("tagged_user_ids", new JSONArray(taggedIds()));
        post.put("removed_user_ids", new JSONArray(removedUserIds));
        if (!imageUrls.isEmpty()) {
            post.put("image_urls", new JSONArray(imageUrls));
        }
        JSONObject body = new JSONObject();
        body.put("post", post);
        return body;
    }
}
