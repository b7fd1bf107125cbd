package com.velberia.dogether.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The stand-in's chats, group chats, messages and notifications. */
final class ChatRoutes {

    private ChatRoutes() {
    }

    static JSONObject handle(final Call c) {
        final Store s = c.store;
        if (c.is("GET /chats")) {
            final Store.User me = c.me();
            List<Store.Chat> list = new ArrayList<>();
            for (Store.Chat chat : s.chats.values()) {
                if (chat.members.contains(me.id) && !chat.hiddenFor.contains(me.id)) list.add(chat);
            }
            Collections.sort(list, new Comparator<Store.Chat>() {
                @Override
                public int compare(Store.Chat a, Store.Chat b) {
                    return Long.compare(b.updatedAt, a.updatedAt);
                }
            });
            return c.page("chats", list, new Call.View<Store.Chat>() {
                @Override
                public Object json(Store.Chat chat) {
                    return s.chatJson(me, chat);
                }
            });
        }
        if (c.is("POST /chats")) {
            Store.User me = c.me();
            String title = c.body().optString("title", "").trim();
            if (title.isEmpty()) throw new Call.Reply(422, "title_blank");
            Store.Chat chat = new Store.Chat();
            chat.id = s.newId();
            chat.type = "group";
            chat.title = title;
            chat.imageUrl = c.body().optString("image_url", null);
            chat.adminId = me.id;
            chat.members.add(me.id);
            chat.updatedAt = System.currentTimeMillis();
            s.chats.put(chat.id, chat);
            addMembers(c, me, chat);
            return s.chatJson(me, chat);
        }
        if (c.is("GET /chats/{}")) {
            Store.User me = c.me();
            return s.chatJson(me, member(c, me));
        }
        if (c.is("PUT /chats/{}")) {
            Store.User me = c.me();
            Store.Chat chat = member(c, me);
            if (!"group".equals(chat.type)) throw new Call.Reply(422, "not_a_group");
            String title = c.body().optString("title", "").trim();
            if (title.isEmpty()) throw new Call.Reply(422, "title_blank");
            chat.title = title;
            if (!c.body().isNull("image_url")) chat.imageUrl = c.body().optString("image_url");
            chat.updatedAt = System.currentTimeMillis();
            return s.chatJson(me, chat);
        }
        if (c.is("DELETE /chats/{}")) {
            Store.User me = c.me();
            Store.Chat chat = member(c, me);
            chat.hiddenFor.add(me.id);
            if ("group".equals(chat.type)) leave(s, chat, me);
            return new JSONObject();
        }
        if (c.is("POST /chats/{}/members")) {
            Store.User me = c.me();
            Store.Chat chat = member(c, me);
            if (chat.adminId != me.id) throw new Call.Reply(403, "not_admin");
            addMembers(c, me, chat);
            return s.chatJson(me, chat);
        }
        if (c.is("DELETE /chats/{}/members/me")) {
            Store.User me = c.me();
            Store.Chat chat = member(c, me);
            if ("peer".equals(chat.type)) chat.optedOut.add(me.id);
            else leave(s, chat, me);
            return new JSONObject();
        }
        if (c.is("DELETE /chats/{}/members/{}")) {
            Store.User me = c.me();
            Store.Chat chat = member(c, me);
            if (chat.adminId != me.id) throw new Call.Reply(403, "not_admin");
            if (!chat.members.remove(c.id(1))) throw new Call.Reply(422, "not_a_member");
            return s.chatJson(me, chat);
        }
        if (c.is("POST /chats/{}/messages")) {
            Store.User me = c.me();
            Store.Chat chat = member(c, me);
            if (!chat.optedOut.isEmpty()) throw new Call.Reply(403, "chat_closed");
            return s.messageJson(post(s, chat, me, c.body().optString("text", c.body().optString("message", ""))));
        }
        if (c.is("GET /chats/{}/messages")) {
            final Store.User me = c.me();
            Store.Chat chat = member(c, me);
            List<Store.Message> list = new ArrayList<>(chat.messages);
            Collections.reverse(list);
            chat.readAt.put(me.id, System.currentTimeMillis());
            return c.page("messages", list, new Call.View<Store.Message>() {
                @Override
                public Object json(Store.Message m) {
                    JSONObject json = s.messageJson(m);
                    UserRoutes.put(json, "user", s.userJson(me, s.users.get(m.senderId)));
                    return json;
                }
            });
        }
        if (c.is("POST /messages")) {
            Store.User me = c.me();
            Store.User to = c.user(c.body().optLong("receiver_id"));
            if (to.id == me.id || s.blockedEitherWay(me, to)) throw new Call.Reply(403, "cannot_message");
            Store.Chat chat = null;
            for (Store.Chat x : s.chats.values()) {
                if ("peer".equals(x.type) && x.members.contains(me.id) && x.members.contains(to.id)) chat = x;
            }
            if (chat == null) {
                chat = new Store.Chat();
                chat.id = s.newId();
                chat.type = "peer";
                chat.members.add(me.id);
                chat.members.add(to.id);
                s.chats.put(chat.id, chat);
            }
            if (!chat.optedOut.isEmpty()) throw new Call.Reply(403, "chat_closed");
            chat.hiddenFor.clear();
            Store.Message m = post(s, chat, me, c.body().optString("message", c.body().optString("text", "")));
            return Store.obj("message", s.messageJson(m));
        }
        if (c.is("GET /notifications")) {
            final Store.User me = c.me();
            String type = c.q("type") == null ? "new" : c.q("type");
            List<Store.Notification> list = new ArrayList<>();
            for (Store.Notification n : s.notifications.values()) {
                if (n.userId != me.id) continue;
                boolean invite = n.type.equals("tag") && "invited".equals(status(s, n));
                boolean request = n.type.equals("join_req") && "pending".equals(status(s, n));
                if (type.equals("invited") ? invite : type.equals("requested") ? request : !invite && !request) list.add(0, n);
            }
            if (c.q("markreadbefore") != null && c.q("markreadbefore").matches("\\d+")) {
                long before = Long.parseLong(c.q("markreadbefore"));
                for (Store.Notification n : list) if (n.updatedAt <= before) n.read = true;
            }
            JSONObject page = c.page("notifications", list, new Call.View<Store.Notification>() {
                @Override
                public Object json(Store.Notification n) {
                    return s.notificationJson(n);
                }
            });
            if (type.equals("new")) {
                int unread = 0;
                for (Store.Notification n : list) if (!n.read) unread++;
                UserRoutes.put(page, "count", unread);
                UserRoutes.put(page, "requested", summary(s, me, "join_req", "pending"));
                UserRoutes.put(page, "invited", summary(s, me, "tag", "invited"));
            }
            return page;
        }
        if (c.is("PUT /notifications/{}")) {
            Store.User me = c.me();
            Store.Notification n = s.notifications.get(c.id(0));
            if (n == null || n.userId != me.id) throw new Call.Reply(404, "notification_not_found");
            n.read = c.body().optBoolean("read", true);
            return Store.obj("notification", s.notificationJson(n));
        }
        return null;
    }

    private static Store.Chat member(Call c, Store.User me) {
        Store.Chat chat = c.store.chats.get(c.id(0));
        if (chat == null) throw new Call.Reply(404, "chat_not_found");
        if (!chat.members.contains(me.id)) throw new Call.Reply(403, "not_a_member");
        return chat;
    }

    private static void addMembers(Call c, Store.User me, Store.Chat chat) {
        for (Long id : c.ids("user_ids")) {
            Store.User u = c.user(id);
            if (c.store.blockedEitherWay(me, u)) throw new Call.Reply(403, "blocked");
            if (!chat.members.contains(u.id)) chat.members.add(u.id);
        }
        chat.updatedAt = System.currentTimeMillis();
    }

    private static void leave(Store s, Store.Chat chat, Store.User me) {
        chat.members.remove(me.id);
        if (chat.adminId == me.id && !chat.members.isEmpty()) chat.adminId = chat.members.get(0);
    }

    private static Store.Message post(Store s, Store.Chat chat, Store.User me, String text) {
        if (text.trim().isEmpty()) throw new Call.Reply(422, "message_blank");
        Store.Message m = new Store.Message();
        m.id = s.newId();
        m.chatId = chat.id;
        m.senderId = me.id;
        m.text = text;
        m.createdAt = System.currentTimeMillis();
        chat.messages.add(m);
        chat.updatedAt = m.createdAt;
        chat.readAt.put(me.id, m.createdAt);
        return m;
    }

    /** The answer still awaited for an invitation or a join request: the person's status on the post. */
    private static String status(Store s, Store.Notification n) {
        Store.Post p = n.nId == null ? null : s.posts.get(n.nId);
        if (p == null) return null;
        return p.people.get(n.type.equals("join_req") ? n.nId2 : n.userId);
    }

    private static Object summary(Store s, Store.User me, String type, String waiting) {
        int count = 0;
        Store.Notification latest = null;
        for (Store.Notification n : s.notifications.values()) {
            if (n.userId == me.id && n.type.equals(type) && waiting.equals(status(s, n))) {
                count++;
                latest = n;
            }
        }
        if (count == 0) return JSONObject.NULL;
        return Store.obj("count", count, "message", latest.message, "image", Store.image(latest.imageUrl), "updated_at", latest.updatedAt);
    }
}
