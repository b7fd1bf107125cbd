package com.velberia.dogether.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The stand-in's posts, joins, likes, comments, feeds, search and suggested sections. */
final class PostRoutes {

    // a mention is @username, or @[id:name] as the app writes it
    private static final Pattern MENTION = Pattern.compile("@(?:\\[(\\d+):[^\\]]*\\]|(\\w+))");
    // the who-to-follow card's title, under which its "see all" asks for the suggested users
    static final String WHO_TO_FOLLOW = "Who to follow";

    private PostRoutes() {
    }

    static JSONObject handle(final Call c) {
        final Store s = c.store;
        if (c.is("GET /feeds/home")) {
            Store.User me = c.me();
            List<Store.Post> list = new ArrayList<>();
            for (Store.Post p : s.posts.values()) {
                if ((p.userId == me.id || me.following.contains(p.userId)) && s.canSee(me, p)) list.add(0, p);
            }
            JSONObject page = feed(c, me, list);
            JSONArray items = page.optJSONArray("feed_objects"), withCards = new JSONArray();
            // the first page of a feed with posts carries the follow cards: Facebook friends not
            // yet followed lead, the others to follow come after the first post
            List<Store.User> friends = new ArrayList<>(), others = new ArrayList<>();
            for (Store.User u : UserRoutes.others(s, me)) {
                if (u.facebookId == null) others.add(u);
                else if (!me.hiddenSuggestions.contains(u.id)) friends.add(u);
            }
            boolean cards = c.q("page") == null && items.length() > 0;
            // the Facebook friends' card names the list its "see all" opens: the user's Facebook friends
            if (cards && !friends.isEmpty()) withCards.put(UserRoutes.put(followCard(s, me, "facebook_friends", -me.id, "Facebook friends", friends), "search_query", "facebook_friends"));
            for (int i = 0; i < items.length(); i++) {
                withCards.put(items.opt(i));
                if (cards && i == 0 && !others.isEmpty()) withCards.put(followCard(s, me, "who_to_follow", me.id, WHO_TO_FOLLOW, others));
            }
            UserRoutes.put(page, "feed_objects", withCards);
            return page;
        }
        if (c.is("GET /feeds/nearby")) {
            final Store.User me = c.me();
            final double lat = c.q("lat") != null ? Double.parseDouble(c.q("lat")) : me.lat == null ? Double.NaN : me.lat;
            final double lng = c.q("lng") != null ? Double.parseDouble(c.q("lng")) : me.lng == null ? Double.NaN : me.lng;
            List<Store.Post> list = new ArrayList<>();
            if (!Double.isNaN(lat)) {
                for (Store.Post p : s.posts.values()) if (p.lat != null && s.canSee(me, p)) list.add(p);
                Collections.sort(list, new Comparator<Store.Post>() {
                    @Override
                    public int compare(Store.Post a, Store.Post b) {
                        return Double.compare(Store.distance(lat, lng, a.lat, a.lng), Store.distance(lat, lng, b.lat, b.lng));
                    }
                });
            }
            return feed(c, me, list);
        }
        if (c.is("GET /feeds/discover")) {
            Store.User me = c.me();
            double radius = c.q("r") != null ? Double.parseDouble(c.q("r")) : 50;
            List<Store.Post> list = new ArrayList<>();
            for (Store.Post p : s.posts.values()) {
                boolean near = me.lat == null || p.lat == null || Store.distance(me.lat, me.lng, p.lat, p.lng) <= radius;
                if (p.userId != me.id && !me.following.contains(p.userId) && near && s.canSee(me, p)) list.add(p);
            }
            byPopularity(s, list);
            JSONObject page = feed(c, me, list);
            UserRoutes.put(page, "see_all", list.size() > Call.PAGE);
            return UserRoutes.put(page, "r", me.lat == null ? JSONObject.NULL : (Object) radius);
        }
        if (c.is("GET /posts/search")) {
            Store.User me = c.me();
            String hashtag = c.q("hashtag");
            String q = c.q("q") == null ? "" : c.q("q").toLowerCase(Locale.US);
            List<Store.Post> list = new ArrayList<>();
            for (Store.Post p : s.posts.values()) {
                boolean hit = hashtag != null ? p.tags.contains(hashtag.toLowerCase(Locale.US))
                        : (p.title + " " + p.description).toLowerCase(Locale.US).contains(q);
                if (hit && s.canSee(me, p)) list.add(0, p);
            }
            return posts(c, me, "posts", list);
        }
        if (c.is("GET /posts/suggestions")) {
            Store.User me = c.me();
            Map<String, Integer> titles = new LinkedHashMap<>();
            for (Store.Post p : s.posts.values()) {
                if ("todo".equals(p.type) && s.canSee(me, p)) titles.put(p.title, titles.containsKey(p.title) ? titles.get(p.title) + 1 : 1);
            }
            return Store.obj("suggestions", ranked(titles, ""));
        }
        if (c.is("GET /search/suggestions")) {
            Store.User me = c.me();
            Map<String, Integer> tags = new LinkedHashMap<>();
            for (Store.Post p : s.posts.values()) {
                if (s.canSee(me, p)) for (String t : p.tags) tags.put(t, tags.containsKey(t) ? tags.get(t) + 1 : 1);
            }
            return Store.obj("suggestions", ranked(tags, "#"));
        }
        if (c.is("GET /sections")) {
            final Store.User me = c.me();
            double radius = c.q("radius") != null ? Double.parseDouble(c.q("radius")) : 50;
            List<Long> sections = new ArrayList<>();
            for (long id = 1; id <= Store.INTERESTS.length; id++) if (!cards(s, me, id, radius).isEmpty()) sections.add(id);
            final double r = radius;
            return c.page("feed_objects", sections, new Call.View<Long>() {
                @Override
                public Object json(Long id) {
                    return section(s, me, id, r);
                }
            });
        }
        if (c.is("GET /sections/{}")) {
            final Store.User me = c.me();
            long id = c.id(0);
            if (id < 1 || id > Store.INTERESTS.length) throw new Call.Reply(404, "section_not_found");
            JSONObject page = c.page("cards", cards(s, me, id, Double.MAX_VALUE), new Call.View<Store.Post>() {
                @Override
                public Object json(Store.Post p) {
                    return Store.obj("id", p.id, "title", p.title, "description", p.description, "images", Store.postImages(p));
                }
            });
            JSONObject sec = section(s, me, id, Double.MAX_VALUE);
            for (String key : new String[]{"id", "title", "shareable_url", "image", "description"}) UserRoutes.put(page, key, sec.opt(key));
            return page;
        }
        if (c.is("POST /posts")) {
            Store.User me = c.me();
            if (me.postingDisabled) throw new Call.Reply(403, "post_creation_disabled");
            Store.Post p = new Store.Post();
            p.id = s.newId();
            p.userId = me.id;
            p.createdAt = System.currentTimeMillis();
            s.posts.put(p.id, p);
            fill(c, me, p);
            return Store.obj("post", s.postJson(me, p));
        }
        if (c.is("PUT /posts/{}")) {
            Store.User me = c.me();
            Store.Post p = c.post(c.id(0));
            if (p.userId != me.id) throw new Call.Reply(403, "not_your_post");
            fill(c, me, p);
            return Store.obj("post", s.postJson(me, p));
        }
        if (c.is("GET /posts/{}")) {
            final Store.User me = c.me();
            Store.Post p = visible(c, me);
            List<Store.Comment> list = comments(s, p);
            JSONArray comments = new JSONArray();
            // newest first: the post screen shows the latest ten, oldest of them on top
            for (int i = list.size() - 1; i >= Math.max(0, list.size() - Call.PAGE); i--) comments.put(s.commentJson(me, list.get(i)));
            return Store.obj("post", s.postJson(me, p), "comments", comments, "users", s.postJson(me, p).opt("users"));
        }
        if (c.is("DELETE /posts/{}")) {
            Store.User me = c.me();
            Store.Post p = c.post(c.id(0));
            if (p.userId != me.id) throw new Call.Reply(403, "not_your_post");
            s.posts.remove(p.id);
            for (Store.Comment cm : comments(s, p)) s.comments.remove(cm.id);
            return new JSONObject();
        }
        if (c.is("POST /posts/{}/like")) {
            Store.User me = c.me();
            Store.Post p = visible(c, me);
            if (!p.likes.remove(me.id)) {
                p.likes.add(me.id);
                s.notify(p.userId, me, "like", "<b>" + me.fullName + "</b> liked your post " + p.title, p.id, null);
            }
            return Store.obj("liked", p.likes.contains(me.id), "likes_count", p.likes.size());
        }
        if (c.is("POST /posts/{}/join")) {
            Store.User me = c.me();
            Store.Post p = visible(c, me);
            if (p.userId == me.id) throw new Call.Reply(422, "own_post");
            String status = p.people.get(me.id);
            if ("joined".equals(status) || "pending".equals(status)) {
                p.people.remove(me.id);
            } else if ("invited".equals(status) || Store.isPublic(p)) {
                p.people.put(me.id, "joined");
            } else {
                p.people.put(me.id, "pending");
                s.notify(p.userId, me, "join_req", "<b>" + me.fullName + "</b> asked to join " + p.title, p.id, me.id);
            }
            return UserRoutes.put(s.postJson(me, p), "post", s.postJson(me, p));
        }
        if (c.is("PUT /posts/{}/tag")) {
            Store.User me = c.me();
            Store.Post p = c.post(c.id(0));
            if (!"invited".equals(p.people.get(me.id))) throw new Call.Reply(422, "not_invited");
            p.people.put(me.id, c.body().optBoolean("accepted") ? "joined" : "declined");
            return UserRoutes.put(s.postJson(me, p), "post", s.postJson(me, p));
        }
        if (c.is("GET /posts/{}/join_requests")) {
            Store.User me = c.me();
            Store.Post p = own(c, me);
            JSONObject page = UserRoutes.users(c, me, people(s, p, "pending"));
            return UserRoutes.put(page, "with_count", s.withCount(p));
        }
        if (c.is("PUT /posts/{}/join_requests/{}")) {
            Store.User me = c.me();
            Store.Post p = own(c, me);
            long userId = c.id(1);
            if (!"pending".equals(p.people.get(userId))) throw new Call.Reply(422, "no_request");
            p.people.put(userId, c.body().optBoolean("accepted") ? "joined" : "declined");
            JSONObject page = UserRoutes.users(c, me, people(s, p, "pending"));
            return UserRoutes.put(page, "with_count", s.withCount(p));
        }
        if (c.is("GET /posts/{}/doers")) {
            Store.User me = c.me();
            Store.Post p = visible(c, me);
            List<Store.User> list = people(s, p, "joined");
            list.add(0, s.users.get(p.userId));
            return tagged(c, me, p, list);
        }
        if (c.is("GET /posts/{}/invited")) {
            Store.User me = c.me();
            Store.Post p = visible(c, me);
            List<Store.User> list = people(s, p, "invited");
            list.addAll(people(s, p, "joined"));
            return tagged(c, me, p, list);
        }
        if (c.is("GET /posts/{}/users")) {
            Store.User me = c.me();
            Store.Post p = visible(c, me);
            List<Store.User> list = new ArrayList<>();
            for (Long id : p.people.keySet()) list.add(s.users.get(id));
            return tagged(c, me, p, list);
        }
        if (c.is("GET /posts/{}/taggable_users")) {
            Store.User me = c.me();
            long id = c.id(0);
            Store.Post p = id == 0 ? null : visible(c, me);
            String q = c.q("q") == null ? "" : c.q("q").toLowerCase(Locale.US).replace("@", "");
            boolean internal = "true".equals(c.q("internal"));
            List<Store.User> list = new ArrayList<>();
            for (Store.User u : s.users.values()) {
                boolean connected = me.following.contains(u.id) || u.following.contains(me.id);
                if (u.id != me.id && !s.blockedEitherWay(me, u) && (!internal || connected) && UserRoutes.matches(u, q)) list.add(u);
            }
            return tagged(c, me, p, list);
        }
        if (c.is("GET /posts/{}/likers")) {
            Store.User me = c.me();
            List<Store.User> list = new ArrayList<>();
            for (Long id : visible(c, me).likes) list.add(s.users.get(id));
            return UserRoutes.users(c, me, list);
        }
        if (c.is("GET /posts/{}/reposters")) {
            Store.User me = c.me();
            List<Store.User> list = new ArrayList<>();
            for (Store.Post r : s.repostsOf(visible(c, me))) list.add(s.users.get(r.userId));
            return UserRoutes.users(c, me, list);
        }
        if (c.is("GET /posts/{}/comments")) {
            final Store.User me = c.me();
            List<Store.Comment> list = comments(s, visible(c, me));
            Collections.reverse(list);
            return c.page("comments", list, new Call.View<Store.Comment>() {
                @Override
                public Object json(Store.Comment cm) {
                    return s.commentJson(me, cm);
                }
            });
        }
        if (c.is("POST /posts/{}/comments")) {
            Store.User me = c.me();
            Store.Post p = visible(c, me);
            if (me.commentingDisabled) throw new Call.Reply(403, "commenting is disabled for this account");
            if ("doers".equals(p.commentPermission) && !s.isDoer(me, p)) throw new Call.Reply(403, "only doers can comment on this post");
            String message = c.body().optString("message", "").trim();
            if (message.isEmpty()) throw new Call.Reply(422, "message_blank");
            Store.Comment cm = new Store.Comment();
            cm.id = s.newId();
            cm.postId = p.id;
            cm.userId = me.id;
            cm.message = message;
            cm.createdAt = System.currentTimeMillis();
            s.comments.put(cm.id, cm);
            s.notify(p.userId, me, "comment", "<b>" + me.fullName + "</b> commented on " + p.title, p.id, cm.id);
            Matcher m = MENTION.matcher(message.replaceAll("<[^>]+>", ""));
            while (m.find()) {
                Store.User mentioned = m.group(1) != null ? s.users.get(Long.parseLong(m.group(1))) : s.userByName(m.group(2));
                if (mentioned != null && mentioned.id != p.userId) {
                    s.notify(mentioned.id, me, "comment_mention", "<b>" + me.fullName + "</b> mentioned you in a comment", p.id, cm.id);
                }
            }
            return Store.obj("comment", s.commentJson(me, cm), "count", s.commentCount(p));
        }
        if (c.is("DELETE /comments/{}")) {
            Store.User me = c.me();
            Store.Comment cm = s.comments.get(c.id(0));
            if (cm == null) throw new Call.Reply(404, "comment_not_found");
            Store.Post p = c.post(cm.postId);
            if (cm.userId != me.id && p.userId != me.id) throw new Call.Reply(403, "forbidden");
            s.comments.remove(cm.id);
            return Store.obj("count", s.commentCount(p));
        }
        return null;
    }

    /** Sets a post's fields from a create or update body. */
    private static void fill(Call c, Store.User me, Store.Post p) {
        Store s = c.store;
        JSONObject b = c.body().optJSONObject("post") != null ? c.body().optJSONObject("post") : c.body();
        p.title = b.optString("title", p.title);
        if (p.title == null || p.title.trim().isEmpty()) throw new Call.Reply(422, "title_blank");
        p.type = b.optString("type", p.type == null ? "todo" : p.type);
        p.description = b.optString("description", p.description);
        p.date = b.optString("activity_on_date", b.optString("date", p.date));
        p.time = b.optString("activity_on_time", b.optString("time", p.time));
        p.privacy = b.optString("post_privacy", b.optString("privacy", b.optString("visibility", p.privacy)));
        p.commentPermission = b.optString("comment_permission", p.commentPermission);
        p.withText = b.optString("with_text", p.withText);
        JSONObject location = b.optJSONObject("location");
        JSONObject at = location != null ? location : b;
        if (at.has("lat") && at.has("lng")) {
            p.lat = at.optDouble("lat");
            p.lng = at.optDouble("lng");
        }
        p.address = at.optString("formatted_address", b.optString("location_name", p.address));
        long category = b.optLong("interest_category_id", b.optLong("category_id", 0));
        if (category > 0) p.categoryId = category;
        long repostOf = b.optLong("repost_of", b.optLong("original_post_id", 0));
        if (repostOf > 0) p.repostOf = c.post(repostOf).id;
        JSONArray images = b.optJSONArray("images");
        if (images == null) images = b.optJSONArray("image_urls");
        if (images != null) {
            p.images.clear();
            for (int i = 0; i < images.length(); i++) {
                JSONObject image = images.optJSONObject(i);
                p.images.add(image != null ? image.optString("url") : images.optString(i));
            }
        }
        List<Long> people = new ArrayList<>();
        for (String key : new String[]{"tagged_user_ids", "invited_user_ids", "user_ids"}) people.addAll(ids(b, key));
        for (Long id : ids(b, "removed_user_ids")) p.people.remove(id);
        for (Long id : people) {
            Store.User u = c.user(id);
            if (u.id != me.id && !p.people.containsKey(u.id)) {
                p.people.put(u.id, "invited");
                s.notify(u.id, me, "tag", "<b>" + me.fullName + "</b> invited you to " + p.title, p.id, null);
            }
        }
        p.tags = Store.hashtags(p.title, p.description);
        p.updatedAt = System.currentTimeMillis();
    }

    private static List<Long> ids(JSONObject b, String key) {
        List<Long> list = new ArrayList<>();
        JSONArray a = b.optJSONArray(key);
        if (a != null) for (int i = 0; i < a.length(); i++) list.add(a.optLong(i));
        return list;
    }

    private static Store.Post visible(Call c, Store.User me) {
        Store.Post p = c.post(c.id(0));
        if (!c.store.canSee(me, p)) throw new Call.Reply(403, "forbidden");
        return p;
    }

    private static Store.Post own(Call c, Store.User me) {
        Store.Post p = c.post(c.id(0));
        if (p.userId != me.id) throw new Call.Reply(403, "not_your_post");
        return p;
    }

    private static List<Store.Comment> comments(Store s, Store.Post p) {
        List<Store.Comment> list = new ArrayList<>();
        for (Store.Comment cm : s.comments.values()) if (cm.postId == p.id) list.add(cm);
        return list;
    }

    private static List<Store.User> people(Store s, Store.Post p, String status) {
        List<Store.User> list = new ArrayList<>();
        for (Map.Entry<Long, String> e : p.people.entrySet()) if (e.getValue().equals(status)) list.add(s.users.get(e.getKey()));
        return list;
    }

    /** Users with their do_tag_status on the post (null for none). */
    private static JSONObject tagged(Call c, final Store.User me, final Store.Post p, List<Store.User> list) {
        final Store s = c.store;
        return c.page("users", list, new Call.View<Store.User>() {
            @Override
            public Object json(Store.User u) {
                String status = p == null ? null : p.id != 0 && u.id == p.userId ? "joined" : p.people.get(u.id);
                return UserRoutes.put(s.userJson(me, u), "do_tag_status", status == null ? "none" : status);
            }
        });
    }

    private static JSONObject posts(Call c, final Store.User me, String key, List<Store.Post> list) {
        final Store s = c.store;
        return c.page(key, list, new Call.View<Store.Post>() {
            @Override
            public Object json(Store.Post p) {
                return s.postJson(me, p);
            }
        });
    }

    /** Feed objects: each post wrapped as {type:"post", id, post}. */
    private static JSONObject feed(Call c, final Store.User me, List<Store.Post> list) {
        final Store s = c.store;
        return c.page("feed_objects", list, new Call.View<Store.Post>() {
            @Override
            public Object json(Store.Post p) {
                return Store.obj("type", "post", "id", p.id, "post", s.postJson(me, p));
            }
        });
    }

    private static JSONObject followCard(Store s, Store.User me, String type, long id, String title, List<Store.User> users) {
        JSONArray list = new JSONArray();
        for (Store.User u : users) list.put(s.userJson(me, u));
        return Store.obj("type", type, "id", id, "title", title, "see_all", false, "users", list);
    }

    private static void byPopularity(final Store s, List<Store.Post> list) {
        Collections.sort(list, new Comparator<Store.Post>() {
            @Override
            public int compare(Store.Post a, Store.Post b) {
                return (b.likes.size() + s.commentCount(b) + b.people.size()) - (a.likes.size() + s.commentCount(a) + a.people.size());
            }
        });
    }

    /** Public posts of one interest category within radius km of the user, most popular first. */
    private static List<Store.Post> cards(Store s, Store.User me, long category, double radius) {
        List<Store.Post> list = new ArrayList<>();
        for (Store.Post p : s.posts.values()) {
            boolean near = me.lat == null || p.lat == null || Store.distance(me.lat, me.lng, p.lat, p.lng) <= radius;
            if (p.categoryId != null && p.categoryId == category && Store.isPublic(p) && near && s.canSee(me, p)) list.add(p);
        }
        byPopularity(s, list);
        return list;
    }

    private static JSONObject section(Store s, Store.User me, long id, double radius) {
        String cover = null;
        for (Store.Post p : cards(s, me, id, radius)) if (cover == null && !p.images.isEmpty()) cover = p.images.get(0);
        String name = Store.INTERESTS[(int) id - 1];
        return Store.obj("type", "suggested", "id", id, "title", name, "description", name + " near you",
                "shareable_url", "/sections/" + id, "image", sectionImage(2000000000L + id, cover));
    }

    /** A section's or card's picture as the sections screens read it: an id of its own and a backdrop colour. */
    static JSONObject sectionImage(long id, String url) {
        return Store.obj("id", id, "url", url, "thumbnail_url", url, "optimized_url", url, "high_res_url", url, "color", "#8FB9A8");
    }

    private static JSONArray ranked(final Map<String, Integer> counts, String prefix) {
        List<String> keys = new ArrayList<>(counts.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return counts.get(b) - counts.get(a);
            }
        });
        JSONArray out = new JSONArray();
        for (int i = 0; i < Math.min(10, keys.size()); i++) out.put(prefix + keys.get(i));
        return out;
    }
}
