package com.velberia.dogether.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/** The stand-in's accounts, sessions, profiles, follows, blocks and user lists. */
final class UserRoutes {

    private static final Random RANDOM = new Random();

    private UserRoutes() {
    }

    static JSONObject handle(final Call c) {
        final Store s = c.store;
        if (c.is("GET /users/check_username")) {
            String name = c.q("username");
            if (name == null || name.trim().isEmpty() || s.userByName(name.trim()) != null) throw new Call.Reply(422, "username_taken");
            return Store.obj("available", true);
        }
        if (c.is("GET /users/check_email")) {
            String email = c.q("email");
            if (email == null || !email.contains("@")) throw new Call.Reply(422, "email_invalid");
            if (s.userByEmail(email) != null) throw new Call.Reply(409, "email_taken");
            // a free address gets its sign-up code (the verification page comes next)
            s.emailCodes.put(email.toLowerCase(Locale.US), String.format(Locale.US, "%04d", RANDOM.nextInt(10000)));
            return Store.obj("available", true);
        }
        if (c.is("POST /users/email_otp")) {
            String email = c.q("email") != null ? c.q("email") : c.body().optString("email", null);
            if (email == null || !email.contains("@")) throw new Call.Reply(422, "email_invalid");
            s.emailCodes.put(email.toLowerCase(Locale.US), String.format(Locale.US, "%04d", RANDOM.nextInt(10000)));
            return Store.obj("sent", true);
        }
        if (c.is("POST /users")) {
            return signUp(c, s);
        }
        if (c.is("POST /sessions")) {
            JSONObject b = c.body();
            Store.User u = null;
            for (Store.User x : s.users.values()) {
                if (b.has("facebook_id") && b.optString("facebook_id").equals(x.facebookId)) u = x;
            }
            if (u == null && b.has("email")) u = s.userByEmail(b.optString("email"));
            if (u == null && b.has("username")) u = s.userByName(b.optString("username"));
            if (u == null) throw new Call.Reply(404, "user_not_found");
            return Store.obj("user", s.userJson(u, u), "auth_token", s.newSession(u));
        }
        if (c.is("DELETE /sessions")) {
            c.me();
            s.tokens.remove(c.token());
            return new JSONObject();
        }
        if (c.is("PUT /users/{}/interests")) {
            Store.User me = c.me();
            if (me.id != c.id(0)) throw new Call.Reply(403, "forbidden");
            me.interests = validInterests(c.ids("interest_category_ids"));
            return Store.obj("profile", s.userJson(me, me));
        }
        if (c.is("PUT /users/{}/profile")) {
            Store.User me = c.me();
            if (!c.args.get(0).equals("me") && me.id != c.id(0)) throw new Call.Reply(403, "forbidden");
            JSONObject b = c.body();
            if (b.has("profile_picture_url")) me.picture = b.optString("profile_picture_url", null);
            if (b.has("cover_picture_url")) me.cover = b.optString("cover_picture_url", null);
            if (b.has("full_name")) me.fullName = b.optString("full_name");
            if (b.has("bio")) me.bio = b.isNull("bio") ? "" : b.optString("bio");
            if (b.optJSONArray("work") != null) me.work = b.optJSONArray("work");
            if (b.optJSONArray("education") != null) me.education = b.optJSONArray("education");
            // the edit screen sends the one entry picked, as an object
            if (b.optJSONObject("work") != null) me.work = new JSONArray().put(b.optJSONObject("work"));
            if (b.optJSONObject("education") != null) me.education = new JSONArray().put(b.optJSONObject("education"));
            JSONObject location = b.optJSONObject("location");
            if (location != null) {
                me.lat = location.optDouble("lat");
                me.lng = location.optDouble("lng");
                me.address = location.optString("formatted_address", null);
            }
            if (b.has("interest_category_ids")) me.interests = validInterests(c.ids("interest_category_ids"));
            // the profile, both whole and under "profile" and "user" (the picture upload reads profile_picture at the top)
            JSONObject profile = s.userJson(me, me);
            put(profile, "user", s.userJson(me, me));
            return put(profile, "profile", s.userJson(me, me));
        }
        if (c.is("PUT /users/me/settings")) {
            Store.User me = c.me();
            JSONObject b = c.body();
            me.workVisible = b.optString("work_visible", me.workVisible);
            me.educationVisible = b.optString("education_visible", me.educationVisible);
            me.locationVisible = b.optString("location_visible", me.locationVisible);
            me.anyoneCanFollow = b.optBoolean("anyone_can_follow", me.anyoneCanFollow);
            return Store.obj("work_visible", me.workVisible, "education_visible", me.educationVisible,
                    "location_visible", me.locationVisible, "anyone_can_follow", me.anyoneCanFollow);
        }
        if (c.is("GET /users/me/blocked")) {
            final Store.User me = c.me();
            List<Store.User> list = new ArrayList<>();
            for (Long id : me.blocked) list.add(s.users.get(id));
            return users(c, me, list);
        }
        if (c.is("GET /users/me/facebook_friends")) {
            // friends who use the app: every other account that signed in with Facebook
            Store.User me = c.me();
            List<Store.User> list = new ArrayList<>();
            for (Store.User u : s.users.values()) {
                if (u.facebookId != null && u.id != me.id && !me.hiddenSuggestions.contains(u.id) && !s.blockedEitherWay(me, u)) list.add(u);
            }
            return users(c, me, list);
        }
        if (c.is("DELETE /users/me/facebook_friends/{}")) {
            c.me().hiddenSuggestions.add(c.user(c.id(0)).id);
            return new JSONObject();
        }
        if (c.is("GET /users/search")) {
            Store.User me = c.me();
            String q = c.q("q") == null ? "" : c.q("q").toLowerCase(Locale.US).replace("@", "");
            List<Store.User> list = new ArrayList<>();
            for (Store.User u : s.users.values()) {
                if (u.id != me.id && !s.blockedEitherWay(me, u) && matches(u, q)) list.add(u);
            }
            return users(c, me, list);
        }
        if (c.is("GET /users/suggested")) {
            Store.User me = c.me();
            String subtitle = c.q("subtitle") == null ? "" : c.q("subtitle").toLowerCase(Locale.US);
            // under the who-to-follow card's title: everyone that card suggests
            boolean card = subtitle.equalsIgnoreCase(PostRoutes.WHO_TO_FOLLOW);
            List<Store.User> list = new ArrayList<>();
            for (Store.User u : others(s, me)) {
                boolean interest = false;
                for (Long id : u.interests) interest |= Store.INTERESTS[id.intValue() - 1].equalsIgnoreCase(subtitle);
                if (card ? u.facebookId == null : interest || matches(u, subtitle)) list.add(u);
            }
            return users(c, me, list);
        }
        if (c.is("GET /users/trending")) {
            Store.User me = c.me();
            List<Store.User> list = others(s, me);
            Collections.sort(list, new Comparator<Store.User>() {
                @Override
                public int compare(Store.User a, Store.User b) {
                    return s.followers(b).size() - s.followers(a).size();
                }
            });
            return users(c, me, list);
        }
        if (c.is("GET /users/nearby")) {
            final Store.User me = c.me();
            List<Store.User> list = new ArrayList<>();
            if (me.lat != null) {
                for (Store.User u : others(s, me)) if (u.lat != null) list.add(u);
                Collections.sort(list, new Comparator<Store.User>() {
                    @Override
                    public int compare(Store.User a, Store.User b) {
                        return Double.compare(Store.distance(me.lat, me.lng, a.lat, a.lng), Store.distance(me.lat, me.lng, b.lat, b.lng));
                    }
                });
            }
            return users(c, me, list);
        }
        if (c.is("GET /users/{}")) {
            Store.User me = c.me();
            Store.User u = c.user(c.id(0));
            if (s.blockedEitherWay(me, u)) throw new Call.Reply(403, "blocked");
            return Store.obj("user", s.userJson(me, u));
        }
        if (c.is("GET /users/{}/profile")) {
            final Store.User me = c.me();
            String key = c.args.get(0);
            Store.User u = key.matches("\\d+") ? s.users.get(Long.parseLong(key)) : s.userByName(key);
            if (u == null) throw new Call.Reply(404, "user_not_found");
            if (s.blockedEitherWay(me, u)) throw new Call.Reply(403, "blocked");
            List<Store.Post> list = new ArrayList<>();
            boolean visible = u.id == me.id || u.anyoneCanFollow || me.following.contains(u.id);
            for (Store.Post p : s.posts.values()) if (visible && p.userId == u.id && s.canSee(me, p)) list.add(0, p);
            JSONObject page = c.page("posts", list, new Call.View<Store.Post>() {
                @Override
                public Object json(Store.Post p) {
                    return s.postJson(me, p);
                }
            });
            return put(page, "user", s.userJson(me, u));
        }
        if (c.is("POST /users/{}/block")) {
            Store.User me = c.me();
            Store.User u = c.user(c.id(0));
            if (u.id == me.id || me.blocked.contains(u.id)) throw new Call.Reply(422, "already_blocked");
            me.blocked.add(u.id);
            me.following.remove(u.id);
            u.following.remove(me.id);
            me.requestedBy.remove(u.id);
            u.requestedBy.remove(me.id);
            return new JSONObject();
        }
        if (c.is("DELETE /users/{}/block")) {
            Store.User me = c.me();
            if (!me.blocked.remove(c.user(c.id(0)).id)) throw new Call.Reply(422, "not_blocked");
            return new JSONObject();
        }
        if (c.is("POST /users/{}/follow")) {
            Store.User me = c.me();
            Store.User u = c.user(c.id(0));
            if (u.id == me.id) throw new Call.Reply(422, "cannot_follow_self");
            if (s.blockedEitherWay(me, u)) throw new Call.Reply(403, "blocked");
            if (me.following.remove(u.id) || u.requestedBy.remove(me.id)) {
                // unfollowed, or the request withdrawn
            } else if (u.anyoneCanFollow) {
                me.following.add(u.id);
                s.notify(u.id, me, "follow_started", "<b>" + me.fullName + "</b> started following you", me.id, null);
            } else {
                u.requestedBy.add(me.id);
                s.notify(u.id, me, "follow_req", "<b>" + me.fullName + "</b> wants to follow you", me.id, null);
            }
            return Store.obj("follow_status", s.followStatus(me, u));
        }
        if (c.is("PUT /users/me/follow_requests/{}")) {
            Store.User me = c.me();
            Store.User u = c.user(c.id(0));
            if (!me.requestedBy.remove(u.id)) throw new Call.Reply(422, "no_request");
            boolean accepted = c.body().optBoolean("accepted");
            // the request's notification is answered: it becomes the new follower's, or goes
            for (Store.Notification n : new ArrayList<>(s.notifications.values())) {
                if (n.userId != me.id || !"follow_req".equals(n.type) || !Long.valueOf(u.id).equals(n.senderId)) continue;
                if (accepted) {
                    n.type = "follow_started";
                    n.message = "<b>" + u.fullName + "</b> started following you";
                } else {
                    s.notifications.remove(n.id);
                }
            }
            if (accepted) {
                u.following.add(me.id);
                s.notify(u.id, me, "follow_accept", "<b>" + me.fullName + "</b> accepted your follow request", me.id, null);
            }
            return Store.obj("follow_status", s.followStatus(u, me));
        }
        if (c.is("GET /users/{}/followers")) {
            Store.User me = c.me();
            return users(c, me, s.followers(c.user(c.id(0))));
        }
        if (c.is("GET /users/{}/followings")) {
            Store.User me = c.me();
            List<Store.User> list = new ArrayList<>();
            for (Long id : c.user(c.id(0)).following) list.add(s.users.get(id));
            return users(c, me, list);
        }
        return null;
    }

    private static JSONObject signUp(Call c, Store s) {
        JSONObject b = c.body();
        String username = b.optString("username", "").trim();
        String email = b.optString("email", null);
        if (username.isEmpty() || s.userByName(username) != null) throw new Call.Reply(422, "username_taken");
        if (email != null && s.userByEmail(email) != null) throw new Call.Reply(409, "email_taken");
        String facebookId = b.optString("facebook_id", null);
        // an address Facebook gave needs no code; one typed in (sent with its code) does
        if (facebookId == null || b.has("email_otp")) {
            String code = email == null ? null : s.emailCodes.get(email.toLowerCase(Locale.US));
            String given = b.optString("email_otp", b.optString("otp", ""));
            if (code == null || !code.equals(given)) throw new Call.Reply(422, "email_otp_invalid");
            s.emailCodes.remove(email.toLowerCase(Locale.US));
        }
        if (s.users.size() >= s.signUpCap) {
            // sign-up is capped: the answer names the attempt, for the waitlist
            Call.Reply capped = new Call.Reply(403, "sign_up_capped");
            put(capped.body, "uid", "w" + s.newId());
            throw capped;
        }
        Store.User u = s.addUser(username, email, b.optString("full_name", username));
        u.facebookId = facebookId;
        u.gender = b.optString("gender", null);
        u.birthday = b.optString("birthday", null);
        u.picture = b.optString("profile_picture_url", null);
        JSONObject location = b.optJSONObject("location");
        if (location != null) {
            u.lat = location.optDouble("lat");
            u.lng = location.optDouble("lng");
            u.address = location.optString("formatted_address", null);
        }
        s.notify(u.id, null, "welcome", "Hi <b>" + u.fullName + "</b>, welcome to Dogether", null, null);
        return Store.obj("user", s.userJson(u, u), "id", u.id, "auth_token", s.newSession(u));
    }

    private static List<Long> validInterests(List<Long> ids) {
        for (Long id : ids) if (id < 1 || id > Store.INTERESTS.length) throw new Call.Reply(422, "unknown_interest_category");
        return ids;
    }

    static boolean matches(Store.User u, String q) {
        return q.isEmpty() || u.username.toLowerCase(Locale.US).contains(q) || u.fullName.toLowerCase(Locale.US).contains(q);
    }

    /** Everyone but me, those I follow and those blocked either way. */
    static List<Store.User> others(Store s, Store.User me) {
        List<Store.User> list = new ArrayList<>();
        for (Store.User u : s.users.values()) {
            if (u.id != me.id && !me.following.contains(u.id) && !s.blockedEitherWay(me, u)) list.add(u);
        }
        return list;
    }

    static JSONObject users(Call c, final Store.User me, List<Store.User> list) {
        final Store s = c.store;
        return c.page("users", list, new Call.View<Store.User>() {
            @Override
            public Object json(Store.User u) {
                return s.userJson(me, u);
            }
        });
    }

    static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONArray array(List<?> values) {
        return new JSONArray(values);
    }
}
