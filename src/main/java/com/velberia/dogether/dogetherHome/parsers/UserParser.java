/*
 * Turns server JSON objects into User, Post, PostImage and InterestCategory entities by reading
 * each key into a setter. The private string helper maps a missing or JSON-null key to null, and
 * the optInt and optBoolean calls default to 0 and false. Posts can be parsed into an instance
 * that already exists, so a stored entity is updated in place. The formatting methods build
 * display text, several of it as spans. Many public methods are aliases that pass straight to one
 * implementation. The static flags and constants here are read and written by other screens.
 */
package com.velberia.dogether.dogetherHome.parsers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.google.api.services.calendar.CalendarScopes;
import com.velberia.dogether.R;
import com.velberia.dogether.hive.FeedCache;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.hive.InterestCategory;
import com.velberia.dogether.hive.Post;
import com.velberia.dogether.hive.PostImage;
import com.velberia.dogether.hive.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads the server's JSON into the hive entities (users, posts, images, interest categories) and
 * formats names, times and interests for display. Also holds the permission messages, the Google
 * Calendar scopes and a few screen-to-screen flags.
 */
public final class UserParser {

    public static final String PERMISSION_MESSAGE = "Without this permission Dogether cannot do that. You can allow it in Settings > Apps > Dogether > Permissions.";
    public static final String permissionMessage = "Without access to the camera and photos Dogether cannot add pictures. You can allow it in Settings > Apps > Dogether > Permissions.";
    /**
     * The same string object as permissionMessage, under a second name.
     */
    public static final String PHOTO_PERMISSION_MESSAGE = permissionMessage;
    public static final String LOCATION_PERMISSION_MESSAGE = "Without access to your location Dogether cannot find places near you. You can allow it in Settings > Apps > Dogether > Permissions.";
    /**
     * The same text as LOCATION_PERMISSION_MESSAGE.
     */
    public static final String DENIED_MESSAGE = LOCATION_PERMISSION_MESSAGE;

    /** The Google Calendar scopes the calendar credential asks for. */
    public static final String[] PostScopes = {CalendarScopes.CALENDAR};

    /** Set when the profile must be reloaded the next time it shows, as once it has been saved. */
    public static boolean needsRefresh;
    /** False while a chat is open, so its messages raise no notification. */
    public static boolean showChatNotifications = true;

    /** The avatar colours of chats and groups, picked by a chat's colour index. */
    private static final int[] CHAT_AVATARS = {R.drawable.chat_avatar_0, R.drawable.chat_avatar_1, R.drawable.chat_avatar_2,
            R.drawable.chat_avatar_3, R.drawable.chat_avatar_4};

    /**
     * The absolute value is taken before the modulo so a negative index still lands in the
     * five-entry table. For example, 7 gives 7 % 5 = 2 (chat_avatar_2), and -3 gives 3.
     */
    public static int getAvatarBackground(int colorIndex) {
        return CHAT_AVATARS[Math.abs(colorIndex) % CHAT_AVATARS.length];
    }

    /**
     * Groups use the same colour table as chats, picked by the same index.
     */
    public static int getGroupPlaceholder(int colorIndex) {
        return getAvatarBackground(colorIndex);
    }

    public static int getPictureDrawable(int pictureIndex) {
        return getAvatarBackground(pictureIndex);
    }

    private static final int VERIFIED_COLOR = Color.rgb(0x1E, 0x88, 0xE5);

    private UserParser() {
    }

    // ---- users ----

    public static User parseUser(JSONObject json) throws JSONException {
        // id is required: getLong throws JSONException when it is missing, so the whole parse
        // fails rather than producing a user with no id.
        User user = new User(json.getLong("id"));
        // The stored username carries a leading "@", so callers must not add one again.
        user.setUsername("@" + json.getString("username"));
        // Falls back to the username (without "@") when full_name is absent or null, so a name is
        // always set when username exists.
        user.setFullName(json.isNull("full_name") ? json.getString("username") : json.getString("full_name"));
        user.setEmail(string(json, "email"));
        user.setBio(string(json, "bio"));
        user.setWork(string(json, "work"));
        user.setEducation(string(json, "education"));
        user.setLocation(string(json, "location"));
        user.setAddress(string(json, "address"));
        // profile_picture is an object. Only its "url" is kept, and it is null when either the
        // object or its url is missing.
        user.setProfilePicture(json.isNull("profile_picture") ? null : json.getJSONObject("profile_picture").optString("url", null));
        user.setShareableUrl(string(json, "shareable_url"));
        user.setFollowersCount(json.optInt("followers_count"));
        user.setFollowingCount(json.optInt("following_count"));
        user.setFollowStatus(string(json, "follow_status"));
        user.setPrivateAccount(json.optBoolean("is_private"));
        user.setIsDoer(json.optBoolean("is_doer"));
        user.setVerified(json.optBoolean("verified"));
        user.setFollowApproved(json.optBoolean("follow_approved"));
        user.setAnyoneCanFollow(json.optBoolean("anyone_can_follow"));
        // The three visibility settings are kept as the server's strings, not converted to
        // booleans.
        user.setWorkVisible(string(json, "work_visible"));
        user.setEducationVisible(string(json, "education_visible"));
        user.setLocationVisible(string(json, "location_visible"));
        user.setInvited(json.optBoolean("invited"));
        user.setJoined(json.optBoolean("joined"));
        return user;
    }

    /**
     * The context is not used; the call is the same as the one-argument form.
     */
    public static User parseUser(JSONObject json, Context context) throws JSONException {
        return parseUser(json);
    }

    public static User parse(JSONObject json) throws JSONException {
        return parseUser(json);
    }

    public static User fromJson(JSONObject json) throws JSONException {
        return parseUser(json);
    }

    /** Parses the users of a "who to follow" list and links each to the cache that lists them. */
    public static List<User> parseUsers(JSONArray users, FeedCache feedCache) throws JSONException {
        // Every user is stamped with the given cache's id, which links it to that follow list.
        // feedCache must not be null.
        List<User> list = new ArrayList<>();
        for (int i = 0; i < users.length(); i++) {
            User user = parseUser(users.getJSONObject(i));
            user.setFeedCacheId(feedCache.getId());
            list.add(user);
        }
        return list;
    }

    // ---- posts ----

    /** Reads a post into the stored copy when there is one, else into a new Post. */
    public static Post parsePost(JSONObject json, Post existing, Context context) throws JSONException {
        // Each field below is assigned, with absent keys becoming null, 0 or false. Reusing an
        // existing post therefore overwrites all of its values rather than merging with old ones.
        Post post = existing != null ? existing : new Post();
        // getLong makes the post id mandatory; a missing id throws and ends the parse.
        post.setId(json.getLong("id"));
        post.setTitle(string(json, "title"));
        post.setType(string(json, "type"));
        post.setDescription(string(json, "description"));
        post.setActivityOnDate(string(json, "activity_on_date"));
        post.setActivityOnTime(string(json, "activity_on_time"));
        post.setFormattedAddress(string(json, "formatted_address"));
        post.setWithText(string(json, "with_text"));
        post.setLikesCount(json.optInt("likes_count"));
        post.setLiked(json.optBoolean("liked"));
        post.setRepostsCount(json.optInt("reposts_count"));
        post.setReposted(json.optBoolean("reposted"));
        post.setRepostTxt(string(json, "repost_txt"));
        post.setCommentsCount(json.optInt("comments_count"));
        post.setDoersCount(json.optInt("doers_count"));
        // Kept as a nullable Boolean, so "not set" (null) is distinct from false.
        post.setDoStatus(json.isNull("do_status") ? null : json.getBoolean("do_status"));
        post.setDoRequestStatus(json.optBoolean("do_request_status"));
        post.setAcceptedRequests(json.optInt("accepted_requests"));
        // Null when the server sends none, as opposed to a count of 0.
        post.setPendingRequests(json.isNull("pending_requests") ? null : json.getInt("pending_requests"));
        post.setJoinRequestsCount(json.optInt("join_requests_count"));
        post.setInvitedToJoin(json.optBoolean("invited_to_join"));
        post.setTrending(json.optBoolean("trending"));
        post.setRecommended(json.optBoolean("recommended"));
        // The JSON numbers are passed to Date(long), which treats them as milliseconds since the
        // epoch.
        post.setUpdatedAt(json.isNull("updated_at") ? null : new Date(json.getLong("updated_at")));
        post.setCreatedAt(json.isNull("created_at") ? null : new Date(json.getLong("created_at")));
        post.setTrendingQuotient(json.isNull("trending_quotient") ? null : json.getDouble("trending_quotient"));
        post.setShareableLink(string(json, "shareable_link"));
        post.setPostPrivacy(string(json, "post_privacy"));
        post.setPostVisibility(string(json, "post_visibility"));
        post.setDistance(string(json, "distance"));
        post.setNearbyType(string(json, "nearby_type"));
        post.setDistanceString(string(json, "distance_string"));
        post.setTimeAndLocationString(string(json, "time_and_location_string"));
        post.setInterestCategoryId(json.isNull("interest_category_id") ? null : json.getLong("interest_category_id"));
        post.setOnlyDoersCanComment(string(json, "only_doers_can_comment"));
        post.setTagged(json.optBoolean("tagged"));
        post.setInvitedCount(json.optInt("invited_count"));
        post.setViewCount(json.optInt("views_count"));
        post.setPeopleDoingText(string(json, "people_doing_text"));
        post.setDurationText(string(json, "duration_text"));
        post.setRepeatText(string(json, "repeat_text"));
        // A missing tagged_users array yields an empty list, so getTaggedUsers on a parsed post is
        // not left at a previous value.
        List<User> taggedUsers = new ArrayList<>();
        JSONArray tagged = json.optJSONArray("tagged_users");
        for (int i = 0; tagged != null && i < tagged.length(); i++) {
            taggedUsers.add(parseUser(tagged.getJSONObject(i)));
        }
        post.setTaggedUsers(taggedUsers);
        return post;
    }

    /** Reads the server's copy of a feed element's post into that post. */
    public static Post parsePost(FeedElement feedElement, JSONObject response, Context context) throws JSONException {
        // The element's current post is filled in place, and then set back on the element. This
        // also covers an element that had no post, since a new Post is created in that case.
        Post post = parsePost(response, feedElement.getPost(), context);
        feedElement.setPost(post);
        return post;
    }

    /**
     * Does no parsing; it returns the element's post as it is. The context is not used.
     */
    public static Post toPost(FeedElement feedElement, Context context) {
        return feedElement.getPost();
    }

    /**
     * Each image is given the owning post's id, which links it to that post; the JSON's own post
     * field, if any, is not read.
     */
    public static List<PostImage> parsePostImages(JSONArray images, Post post) throws JSONException {
        List<PostImage> list = new ArrayList<>();
        for (int i = 0; i < images.length(); i++) {
            PostImage image = parsePostImage(images.getJSONObject(i));
            image.setPostId(post.getId());
            list.add(image);
        }
        return list;
    }

    public static PostImage parsePostImage(JSONObject json) throws JSONException {
        PostImage image = new PostImage(json.getLong("id"));
        image.setUrl(string(json, "url"));
        image.setThumbnailUrl(string(json, "thumbnail_url"));
        image.setOptimizedUrl(string(json, "optimized_url"));
        image.setHighResUrl(string(json, "high_res_url"));
        image.setColor(string(json, "color"));
        return image;
    }

    public static PostImage parseImage(JSONObject json) throws JSONException {
        return parsePostImage(json);
    }

    public static InterestCategory parseInterestCategory(JSONObject json) throws JSONException {
        // order stays null when absent, so callers sorting by it must allow for null.
        InterestCategory category = new InterestCategory(json.getLong("id"));
        category.setName(string(json, "name"));
        category.setOrder(json.isNull("order") ? null : json.getInt("order"));
        return category;
    }

    public static InterestCategory parseInterest(JSONObject json) throws JSONException {
        return parseInterestCategory(json);
    }

    // ---- formatting ----

    /** A verified user's name in bold, followed by the verified mark. */
    public static CharSequence formatName(String fullName, Context context) {
        // A null name becomes an empty string. The bold span covers only the name; then " ✔" is
        // appended and coloured. For "Ana", bold covers 0–3 and the colour covers 3–5. The mark is
        // added unconditionally, so whether to call this for a given user is up to the caller.
        SpannableStringBuilder name = new SpannableStringBuilder(fullName == null ? "" : fullName);
        name.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start = name.length();
        name.append(" \u2714");
        name.setSpan(new ForegroundColorSpan(VERIFIED_COLOR), start, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return name;
    }

    public static CharSequence parseName(String fullName, Context context) {
        return formatName(fullName, context);
    }

    public static CharSequence styleName(String fullName, Context context) {
        return formatName(fullName, context);
    }

    public static CharSequence getVerifiedName(String fullName, Context context) {
        return formatName(fullName, context);
    }

    public static CharSequence formatVerifiedName(String fullName, Context context) {
        return formatName(fullName, context);
    }

    public static CharSequence formatFullName(String fullName, Context context) {
        return formatName(fullName, context);
    }

    /** How long ago a time (milliseconds since the epoch) was, e.g. "5 minutes ago". */
    public static String formatTime(long time) {
        // Relative to the current clock at minute resolution, so the text only changes at minute
        // steps. A time in the future is rendered in the "in …" form.
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Alias of formatTime; TimeUtils.getTimeAgo also passes through here.
     */
    public static String getTimeAgo(long time) {
        return formatTime(time);
    }

    public static String getRelativeTime(long time) {
        return formatTime(time);
    }

    /** The profile's work, education and location that are set, one per line. */
    public static String formatBasicInfo(User user) {
        // Null or empty parts are skipped and a newline goes only between kept parts. Work "Chef",
        // no education and location "Oslo" give "Chef\nOslo"; all three missing give "".
        StringBuilder info = new StringBuilder();
        for (String part : new String[]{user.getWork(), user.getEducation(), user.getLocation()}) {
            if (part != null && !part.isEmpty()) {
                if (info.length() > 0) {
                    info.append('\n');
                }
                info.append(part);
            }
        }
        return info.toString();
    }

    /** The interests' names separated by commas; a trailing ellipsis when the list is cut short. */
    public static CharSequence formatInterests(List<InterestCategory> interests, boolean truncated) {
        // An empty list gives "", or just "…" when truncated is set.
        StringBuilder text = new StringBuilder();
        for (InterestCategory interest : interests) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(interest.getName());
        }
        if (truncated) {
            text.append("\u2026");
        }
        return text.toString();
    }

    /** The first max interests, then a clickable "+N more" that runs moreSpan. */
    public static CharSequence formatInterests(int max, List<InterestCategory> interests, ClickableSpan moreSpan) {
        // max must not be negative, or subList throws. With max 2 and interests A–E the result is
        // "A, B +3 more". start is length+1 so the clickable span skips the space and covers "+3
        // more".
        if (interests.size() <= max) {
            return formatInterests(interests, false);
        }
        SpannableStringBuilder text = new SpannableStringBuilder(formatInterests(interests.subList(0, max), false));
        int start = text.length() + 1;
        text.append(" +").append(String.valueOf(interests.size() - max)).append(" more");
        text.setSpan(moreSpan, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Missing and JSON-null keys both give null. getString turns a number or boolean value into
     * its text.
     */
    private static String string(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }
}
