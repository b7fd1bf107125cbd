package com.velberia.dogether.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Everything the backend stand-in knows, in memory: accounts, sessions, posts, comments, chats,
 * notifications, uploads and places, and the JSON views of them that the app reads.
 */
final class Store {

    static final class User {
        long id;
        String username, email, fullName, bio = "", gender, birthday, facebookId, picture, cover, address;
        Double lat, lng;
        JSONArray work = new JSONArray(), education = new JSONArray();
        List<Long> interests = new ArrayList<>();
        String workVisible = "public", educationVisible = "public", locationVisible = "public";
        boolean anyoneCanFollow = true;
        // the backend can turn off post creation for an account; creating then answers 403
        boolean postingDisabled;
        boolean commentingDisabled;
        final Set<Long> following = new HashSet<>(), requestedBy = new HashSet<>(), blocked = new HashSet<>(), hiddenSuggestions = new HashSet<>();
    }

    static final class Post {
        long id, userId, createdAt, updatedAt;
        String title, type, description, date, time, address, privacy = "pub", commentPermission = "public", withText;
        Double lat, lng;
        Long categoryId, repostOf;
        List<String> images = new ArrayList<>(), tags = new ArrayList<>();
        // user id -> "invited", "joined", "pending" or "declined"
        final Map<Long, String> people = new LinkedHashMap<>();
        final Set<Long> likes = new HashSet<>();
    }

    static final class Comment {
        long id, postId, userId, createdAt;
        String message;
    }

    static final class Message {
        long id, chatId, senderId, createdAt;
        String text;
    }

    static final class Chat {
        long id, adminId, updatedAt;
        String type, title, imageUrl;
        final List<Long> members = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        final Map<Long, Long> readAt = new HashMap<>();
        final Set<Long> hiddenFor = new HashSet<>(), optedOut = new HashSet<>();
    }

    static final class Notification {
        long id, userId, updatedAt;
        Long nId, nId2, senderId;
        String type, message, imageUrl;
        boolean read;
    }

    static final class Place {
        String id, name, address, locality, sublocality, country;
        double lat, lng;
    }

    static final String[] INTERESTS = {"Adventure", "Food", "Music", "Sports", "Travel", "Movies", "Art", "Fitness", "Books", "Gaming"};

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, String> emailCodes = new HashMap<>();
    // accounts past this many are refused at sign-up (StubServer.setSignUpCap)
    int signUpCap = Integer.MAX_VALUE;
    final Map<Long, Post> posts = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final Map<Long, Chat> chats = new LinkedHashMap<>();
    final Map<Long, Notification> notifications = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, String> uploadTypes = new HashMap<>();
    final List<Place> places = new ArrayList<>();
    final List<JSONObject> feedback = new ArrayList<>(), reports = new ArrayList<>(), waitlist = new ArrayList<>(), postbacks = new ArrayList<>();
    // Google Calendar's part: the events its client inserted, each {calendar_id, account, event}
    final List<JSONObject> calendarEvents = new ArrayList<>();
    private long nextId = 1;

    long newId() {
        return nextId++;
    }

    // accounts

    User userByName(String username) {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(username)) return u;
        }
        return null;
    }

    User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    User addUser(String username, String email, String fullName) {
        User u = new User();
        u.id = newId();
        u.username = username;
        u.email = email;
        u.fullName = fullName != null ? fullName : username;
        users.put(u.id, u);
        return u;
    }

    String newSession(User u) {
        String token = Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(System.nanoTime());
        tokens.put(token, u.id);
        return token;
    }

    String followStatus(User viewer, User u) {
        if (viewer == null) return "none";
        if (viewer.following.contains(u.id)) return "following";
        if (u.requestedBy.contains(viewer.id)) return "requested";
        return "none";
    }

    boolean blockedEitherWay(User a, User b) {
        return a.blocked.contains(b.id) || b.blocked.contains(a.id);
    }

    List<User> followers(User u) {
        List<User> list = new ArrayList<>();
        for (User other : users.values()) {
            if (other.following.contains(u.id)) list.add(other);
        }
        return list;
    }

    int postCount(User u) {
        int n = 0;
        for (Post p : posts.values()) if (p.userId == u.id) n++;
        return n;
    }

    // posts

    boolean canSee(User viewer, Post p) {
        User author = users.get(p.userId);
        if (viewer.id == p.userId) return true;
        if (author == null || blockedEitherWay(viewer, author)) return false;
        if (p.people.containsKey(viewer.id)) return true;
        if ("tag".equals(p.privacy)) return false;
        if ("fol".equals(p.privacy)) return viewer.following.contains(p.userId);
        return true;
    }

    /** Privacy codes: "pub" everyone, "fol" the author's followers, "tag" only the people on the post. */
    static boolean isPublic(Post p) {
        return !"fol".equals(p.privacy) && !"tag".equals(p.privacy);
    }

    boolean isDoer(User u, Post p) {
        return u.id == p.userId || "joined".equals(p.people.get(u.id));
    }

    int commentCount(Post p) {
        int n = 0;
        for (Comment c : comments.values()) if (c.postId == p.id) n++;
        return n;
    }

    int count(Post p, String status) {
        int n = 0;
        for (String s : p.people.values()) if (s.equals(status)) n++;
        return n;
    }

    List<Post> repostsOf(Post p) {
        List<Post> list = new ArrayList<>();
        for (Post other : posts.values()) if (p.id == (other.repostOf == null ? -1 : other.repostOf)) list.add(other);
        return list;
    }

    static List<String> hashtags(String... texts) {
        List<String> tags = new ArrayList<>();
        Matcher m = Pattern.compile("#(\\w+)").matcher(String.join(" ", nonNull(texts)));
        while (m.find()) if (!tags.contains(m.group(1).toLowerCase())) tags.add(m.group(1).toLowerCase());
        return tags;
    }

    private static String[] nonNull(String[] texts) {
        String[] out = new String[texts.length];
        for (int i = 0; i < texts.length; i++) out[i] = texts[i] == null ? "" : texts[i];
        return out;
    }

    /** Great-circle distance in km. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    Notification notify(long userId, User sender, String type, String message, Long nId, Long nId2) {
        if (sender != null && sender.id == userId) return null;
        Notification n = new Notification();
        n.id = newId();
        n.userId = userId;
        n.type = type;
        n.message = message;
        n.nId = nId;
        n.nId2 = nId2;
        n.senderId = sender == null ? null : sender.id;
        n.imageUrl = sender == null ? null : sender.picture;
        n.updatedAt = System.currentTimeMillis();
        notifications.put(n.id, n);
        return n;
    }

    // JSON views

    static Object nul(Object value) {
        return value == null ? JSONObject.NULL : value;
    }

    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], nul(keyValues[i + 1]));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static Object image(String url) {
        return url == null ? JSONObject.NULL : obj("url", url, "url_360", url, "url_1080", url, "is_silhouette", false);
    }

    JSONObject interestJson(long id) {
        return obj("id", id, "name", INTERESTS[(int) id - 1], "order", id);
    }

    JSONArray interestsJson(List<Long> ids) {
        JSONArray a = new JSONArray();
        for (Long id : ids) a.put(interestJson(id));
        return a;
    }

    JSONObject userJson(User viewer, User u) {
        return obj("id", u.id, "username", u.username, "full_name", u.fullName, "email", u.email, "bio", u.bio,
                "gender", u.gender, "birthday", u.birthday, "profile_picture", image(u.picture), "cover_picture", image(u.cover),
                "location", u.address, "address", u.address, "work", describe(u.work, "desig", "name"),
                "education", describe(u.education, "degree", "name", "concentration"),
                "interest_categories", interestsJson(u.interests), "followers_count", followers(u).size(),
                "following_count", u.following.size(), "posts_count", postCount(u), "follow_status", followStatus(viewer, u),
                "is_private", !u.anyoneCanFollow, "anyone_can_follow", u.anyoneCanFollow, "work_visible", u.workVisible,
                "education_visible", u.educationVisible, "location_visible", u.locationVisible,
                "shareable_url", "/users/" + u.username, "do_tag_status", null);
    }

    /** The first entry of a work or education list as the profile shows it: its set fields, joined by commas. */
    static String describe(JSONArray entries, String... keys) {
        JSONObject entry = entries.optJSONObject(0);
        if (entry == null) return null;
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            String value = entry.isNull(key) ? "" : entry.optString(key);
            if (!value.isEmpty()) text.append(text.length() > 0 ? ", " : "").append(value);
        }
        return text.length() > 0 ? text.toString() : null;
    }

    /** A post's images, each with an id of its own, which the readers store it under. */
    static JSONArray postImages(Post p) {
        JSONArray images = new JSONArray();
        for (int i = 0; i < p.images.size(); i++) images.put(PostRoutes.sectionImage(1000000000L + p.id * 100 + i, p.images.get(i)));
        return images;
    }

    JSONObject postJson(User viewer, Post p) {
        User author = users.get(p.userId);
        JSONArray images = postImages(p);
        JSONArray people = new JSONArray();
        for (Map.Entry<Long, String> e : p.people.entrySet()) {
            try {
                people.put(userJson(viewer, users.get(e.getKey())).put("do_tag_status", e.getValue()));
            } catch (JSONException ex) {
                throw new IllegalStateException(ex);
            }
        }
        String mine = p.people.get(viewer.id);
        boolean reposted = false;
        for (Post r : repostsOf(p)) reposted |= r.userId == viewer.id;
        JSONObject location = p.lat == null ? null : obj("lat", p.lat, "lng", p.lng, "formatted_address", p.address);
        Double km = p.lat == null || viewer.lat == null ? null : distance(viewer.lat, viewer.lng, p.lat, p.lng);
        return obj("id", p.id, "title", p.title, "type", p.type, "description", p.description,
                "activity_on_date", shown(p.date, "dd/MM/uuuu", "dd'#'MMM''yy'#'EEE"), "activity_on_time", shown(p.time, "HH:mm", "hh:mm a"), "formatted_address", p.address, "location", location,
                "with_text", p.withText, "likes_count", p.likes.size(), "liked", p.likes.contains(viewer.id),
                "reposts_count", repostsOf(p).size(), "reposted", reposted, "repost_of", p.repostOf,
                "comments_count", commentCount(p), "doers_count", count(p, "joined"),
                "do_status", isDoer(viewer, p), "do_request_status", "pending".equals(mine),
                "invited_to_join", "invited".equals(mine), "do_tag_status", mine == null ? "none" : mine, "tagged", "joined".equals(mine),
                "invited_count", count(p, "invited"), "people_doing_text", peopleDoingText(viewer, p),
                "accepted_requests", count(p, "joined"), "pending_requests", viewer.id == p.userId ? count(p, "pending") : null,
                "join_requests_count", count(p, "pending"), "post_privacy", p.privacy, "post_visibility", p.privacy,
                "interest_category_id", p.categoryId, "interest_category", p.categoryId == null ? null : interestJson(p.categoryId),
                "only_doers_can_comment", "doers".equals(p.commentPermission), "comment_permission", p.commentPermission, "tags", new JSONArray(p.tags),
                "distance", km == null ? null : String.format(java.util.Locale.US, "%.1f", km),
                "shareable_link", "/posts/" + p.id, "created_at", p.createdAt, "updated_at", p.updatedAt,
                "created_by", author == null ? null : userJson(viewer, author), "images", images, "users", people,
                "with_count", withCount(p));
    }

    /**
     * The line under a post: who joined it, else how many are invited; for its author, while
     * nobody is on it, an invitation to add people.
     */
    String peopleDoingText(User viewer, Post p) {
        boolean todo = "todo".equals(p.type);
        List<String> names = new ArrayList<>();
        for (Map.Entry<Long, String> e : p.people.entrySet()) if (e.getValue().equals("joined")) names.add(users.get(e.getKey()).fullName);
        int invited = count(p, "invited");
        if (names.isEmpty() && invited > 0) return invited + (invited == 1 ? " person" : " people") + " invited";
        if (names.isEmpty()) return viewer.id != p.userId ? null : todo ? "Invite people to do this with you" : "Tag the people you did this with";
        String who = names.get(0) + (names.size() == 2 ? " and " + names.get(1) : names.size() > 2 ? " and " + (names.size() - 1) + " others" : "");
        return todo ? who + (names.size() == 1 ? " is" : " are") + " doing this" : "With " + who;
    }

    /** A post's date or time, kept as the create form sends it ("10/10/2030", "18:30"), in the form the app's feeds read ("10#Oct'30#Thu", "06:30 PM"); none when unset. */
    static String shown(String sent, String sentForm, String shownForm) {
        if (sent == null || sent.isEmpty()) return null;
        return DateTimeFormatter.ofPattern(shownForm, Locale.US).format(DateTimeFormatter.ofPattern(sentForm, Locale.US).parse(sent));
    }

    JSONObject withCount(Post p) {
        return obj("pending_requested", count(p, "pending"), "accepted", count(p, "joined"), "pending_tagged", count(p, "invited"));
    }

    JSONObject commentJson(User viewer, Comment c) {
        return obj("id", c.id, "post_id", c.postId, "message", c.message, "created_at", c.createdAt, "user", userJson(viewer, users.get(c.userId)));
    }

    JSONObject notificationJson(Notification n) {
        User sender = n.senderId == null ? null : users.get(n.senderId);
        return obj("id", n.id, "notif_type", n.type, "message", n.message, "read", n.read, "n_id", n.nId, "n_id2", n.nId2,
                "sender_id", n.senderId, "image", image(n.imageUrl), "updated_at", n.updatedAt,
                "sender", sender == null ? null : userJson(users.get(n.userId), sender));
    }

    JSONObject chatJson(User viewer, Chat c) {
        User peer = null;
        if ("peer".equals(c.type)) {
            for (Long id : c.members) if (id != viewer.id) peer = users.get(id);
        }
        Message last = c.messages.isEmpty() ? null : c.messages.get(c.messages.size() - 1);
        Long readAt = c.readAt.get(viewer.id);
        boolean read = last == null || last.senderId == viewer.id || (readAt != null && readAt >= last.createdAt);
        JSONArray participants = new JSONArray();
        for (Long id : c.members) participants.put(userJson(viewer, users.get(id)));
        String title = peer != null ? peer.fullName : c.title;
        String picture = peer != null ? peer.picture : c.imageUrl;
        // Only a peer chat carries a "user": the inbox reads its presence as a peer chat.
        JSONObject json = obj("id", c.id, "type", c.type, "title", title, "subtitle", last == null ? "" : last.text,
                "image", image(picture), "read", read, "status", c.optedOut.isEmpty() ? "active" : "opted_out",
                "updated_at", c.updatedAt, "user", peer == null ? null : userJson(viewer, peer),
                "group_title", c.title, "group_image", image(c.imageUrl), "admin_id", c.adminId, "participants", participants);
        if (peer == null) json.remove("user");
        return json;
    }

    JSONObject messageJson(Message m) {
        return obj("id", m.id, "chat_id", m.chatId, "sender_id", m.senderId, "text", m.text, "message", m.text, "created_at", m.createdAt);
    }
}
