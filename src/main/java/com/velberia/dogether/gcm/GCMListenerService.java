/*
 * Turns each GCM push into stored data and a system notification. onMessageReceived reads
 * notif_type, type and the id fields from the bundle and derives a notification id per type. It
 * passes chat pushes to handleChatMessage and the JSON of other pushes to saveNotification, then
 * picks a display style from the numeric type. Both handlers write through the injected greenDAO
 * session and send app-wide broadcasts so open screens reload. Static flags in IntentExtras,
 * AppConstants and UserParser are read or changed on the way, and image downloads use blocking
 * Glide calls.
 */
package com.velberia.dogether.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat.BigPictureStyle;
import android.support.v4.app.NotificationCompat.BigTextStyle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.gcm.GcmListenerService;
import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.dogetherHome.constants.AppConstants;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.Chat;
import com.velberia.dogether.hive.ChatDao;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.MessageDao;
import com.velberia.dogether.hive.Message;
import com.velberia.dogether.hive.Notification2;
import com.velberia.dogether.hive.PostImage;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.ImageUtils;
import com.velberia.dogether.utils.IntentExtras;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

import org.greenrobot.greendao.DaoException;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMListenerService extends GcmListenerService implements RequestListener<String, GlideDrawable> {

    @Inject
    DaoSession daoSession;

    /**
     * Injection runs on every message, so daoSession is set before either handler uses it.
     */
    @Override
    public void onMessageReceived(String arg0, Bundle data) {
        ((DogetherApplication) getApplicationContext()).getAppComponent().inject(this);
        // All four ints start at -1, meaning absent. id gates saveNotification and typeInt selects
        // the display style; -1 matches neither.
        int id = -1, typeInt = -1, notifId = -1, notifIntID2 = -1;
        String notifType = null;
        try {

            notifType = data.getString("notif_type");
            // Chat pushes carry no numeric type, so typeInt stays -1 and no style below is shown
            // for them; their notification comes from handleChatMessage.
            if (notifType == null || notifType.equals("chat_message")) {
                typeInt = -1;
                id = -1;
            } else {
                // Fields are parsed in order. A missing or non-numeric type throws
                // NumberFormatException before any id is read, so every value stays -1. A missing
                // notif_id becomes -1, which skips saveNotification.
                typeInt = Integer.parseInt(data.getString("type"));
                id = Integer.parseInt(data.getString("notif_id") == null ? "-1" : data.getString("notif_id"));
                notifId = data.getString("n_id") != null ? Integer.parseInt(data.getString("n_id")) : -1;
                notifIntID2 = data.getString("n_id2") != null ? Integer.parseInt(data.getString("n_id2")) : -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each notification type gets its own id range so notifications don't replace each other
        if (notifType != null) {
            // A switch on a null String would throw NullPointerException, hence the check above.
            // Per-object types multiply n_id by 100 and add a suffix, so one object gets a
            // separate id for each type. For example, n_id 42 gives 4200 for like, 4201 for
            // comment, 4202 for repost, 4203 for join_req and 4204 for tag_accepted. A missing
            // n_id gives -100 for like. n_id above 21474836 makes the product wrap around int.
            // Types not listed keep the raw n_id.
            switch (notifType) {
                case "chat_message":
                    handleChatMessage(data);
                    // handleChatMessage posts its own notification under id 500; this -1 is never
                    // shown, because typeInt is -1 for chat pushes.
                    notifId = -1;
                    break;
                case "nearby":
                    // nearby and misc use fixed ids, so a new one replaces the one already shown
                    // of the same kind.
                    notifId = 10000;
                    break;
                case "new_message":
                    notifId = -1;
                    break;
                case "misc":
                    notifId = 32768;
                    break;
                case "like":
                    notifId = (notifId * 100);
                    break;
                case "repost":
                    notifId = (notifId * 100) + 2;
                    break;
                case "comment":
                    notifId = (notifId * 100) + 1;
                    break;
                case "comment_mention":
                    // comment_mention uses n_id2 as it is, with no per-type suffix.
                    notifId = notifIntID2;
                    break;
                case "join_req":
                    notifId = (notifId * 100) + 3;
                    break;
                case "tag_accepted":
                    notifId = (notifId * 100) + 4;
                    break;
            }
        } else {
            notifId = -1;
        }
        // A push is stored only if it has a notif_id and a notif_object JSON string. Malformed
        // JSON is logged, and the notification is still shown.
        if (id != -1) {
            if (data.getString("notif_object") != null)
                try {
                    JSONObject notifObject = new JSONObject(data.getString("notif_object"));
                    saveNotification(notifObject);
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
        }

        // Types 0 and 1 share the plain text style. notifType cannot be null here, because typeInt
        // is parsed only when notifType is set. new_message pushes are stored above but get no
        // system notification. Any other type value shows nothing.
        switch (typeInt) {
            case 0:
            case 1:
                if (!notifType.equals("new_message"))
                    showNotification(data, notifId);
                break;
            case 2:
                showBigPictureNotification(data, notifId);
                break;
            case 3:
                showTestNotification();
                break;
            case 4:
                showShareNotification(data, notifId);
                break;
        }
    }

    /**
     * Builds a big-text notification that opens MainActivity with all of the push's extras.
     * Without an image URL, the large icon comes from a bundled drawable. With one, Glide
     * downloads it synchronously at 512 by 256; if that fails, image stays null when it reaches
     * ImageUtils.getLargeIcon.
     */
    private void showNotification(final Bundle data, int notifId) {
        Bitmap image = null;
        try {
            if (data.getString("image") == null) {
                image = ((BitmapDrawable) getResources().getDrawable(data.getString("notif_type").equals("nearby") ? R.drawable.status_bar_do_icon : R.drawable.default_profile_image)).getBitmap();
            } else {
                image = Glide.with(this).load(data.getString("image"))
                        .asBitmap()
                        .into(512, 256)
                        .get();
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // notifId doubles as the request code. Extras are ignored when pending intents are
        // matched, so distinct ids keep each notification's extras apart; FLAG_ONE_SHOT lets each
        // one be sent once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifId, intent, PendingIntent.FLAG_ONE_SHOT);

        // Html.fromHtml strips the markup so the notification shows plain text.
        String message = Html.fromHtml(data.getString("message")).toString();

        BigTextStyle bigTextStyle = new BigTextStyle();
        bigTextStyle.bigText(message);
        bigTextStyle.setBigContentTitle("Dogether");

        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The vibration pattern 0, 100, 1000 means no delay, a 100 ms buzz, then 1000 ms off.
        NotificationCompat.Builder notificationBuilder =
                (NotificationCompat.Builder) new NotificationCompat.Builder(this).
                        setSmallIcon(R.drawable.notification_icon)
                        .setLargeIcon(ImageUtils.getLargeIcon(image)).setContentTitle("Dogether")
                        .setContentText(message).setStyle(bigTextStyle)
                        .setColor(getApplicationContext().getResources().getColor(R.color.colorAccent))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[]{0, 100, 1000})
                        .setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifId, notificationBuilder.build());
    }


    /**
     * Shows the big_picture image when expanded, with the title and message. If the download
     * fails, it falls back to showNotification with the same bundle and id, so the push still
     * appears as text.
     */
    private void showBigPictureNotification(final Bundle data, int notifID) {
        Bitmap image = null;
        try {
            image = Glide.with(this).load(data.getString("big_picture"))
                    .asBitmap()
                    .into(512, 256)
                    .get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            showNotification(data, notifID);
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifID, intent, PendingIntent.FLAG_ONE_SHOT);
        String message = Html.fromHtml(data.getString("message")).toString();
        String title = Html.fromHtml(data.getString("title")).toString();
        BigPictureStyle bigPictureStyle = new BigPictureStyle();
        bigPictureStyle.bigPicture(image);
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(message);
        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The large icon here is always the bundled status bar drawable, never the push's image.
        NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(
                this).setSmallIcon(R.drawable.notification_icon).setColor(getApplicationContext().getResources().getColor(R.color.upload_status_background)).setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.status_bar_do_icon)).getBitmap())
                .setStyle(bigPictureStyle)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{0, 100, 1000})
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifID, builder.build());

    }

    /**
     * Fixed id 3 is both the request code and the notification id, so each test push replaces the
     * previous one. Tapping the notification or its action opens MainActivity with no extras.
     */
    private void showTestNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent = PendingIntent.getActivity(this, 3, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        BigPictureStyle bigPictureStyle = new BigPictureStyle();
        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                (NotificationCompat.Builder) new NotificationCompat.Builder(this).
                        setSmallIcon(com.velberia.dogether.R.drawable.notification_icon).
                        setLargeIcon(ImageUtils.getLargeIcon(null)).setContentTitle("Big Picture and Action Notification").
                        setContentText("This is test of big picture style and action notification.").
                        setStyle(bigPictureStyle)
                        .setColor(getApplicationContext().getResources().getColor(R.color.colorAccent))
                        .setSound(defaultSoundUri)
                        .addAction(R.drawable.btn_todo_doing, "go to main", intent)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{0, 100, 1000})
                        .setContentIntent(intent);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(3, notificationBuilder.build());
    }

    /**
     * Uses the same image and content intent as showNotification and adds a Share Experience
     * action with icon 0. Both pending intents use notifId as their request code. They stay
     * distinct because the SHARE_EXPERIENCE action counts in matching, while extras do not.
     */
    private void showShareNotification(final Bundle data, int notifId) {
        Bitmap image = null;
        try {
            if (data.getString("image") == null) {
                image = ((BitmapDrawable) getResources().getDrawable(data.getString("notif_type").equals("nearby") ? R.drawable.status_bar_do_icon : R.drawable.default_profile_image)).getBitmap();
            } else {
                image = Glide.with(this).load(data.getString("image"))
                        .asBitmap()
                        .into(512, 256)
                        .get();
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifId, intent, PendingIntent.FLAG_ONE_SHOT);
        String message = Html.fromHtml(data.getString("message")).toString();

        Intent shareIntent = new Intent(this, MainActivity.class);
        shareIntent.setAction("SHARE_EXPERIENCE");
        shareIntent.putExtras(data);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        BigTextStyle bigTextStyle = new BigTextStyle();
        bigTextStyle.bigText(message);
        bigTextStyle.setBigContentTitle("Dogether");

        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                (NotificationCompat.Builder) new NotificationCompat.Builder(this).
                        setSmallIcon(R.drawable.notification_icon)
                        .setLargeIcon(ImageUtils.getLargeIcon(image))
                        .setStyle(bigTextStyle)
                        .setContentTitle("Dogether")
                        .setContentText(message)
                        .setColor(getApplicationContext().getResources().getColor(R.color.colorAccent))
                        .setSound(defaultSoundUri)
                        .addAction(0, "Share Experience", PendingIntent.getActivity(this, notifId, shareIntent, PendingIntent.FLAG_ONE_SHOT))
                        .setAutoCancel(true)
                        .setVibrate(new long[]{0, 100, 1000})
                        .setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifId, notificationBuilder.build());
    }

    /**
     * Upserts one Notification2 row from the push's JSON: a row with the same id is loaded and
     * overwritten, otherwise a new one is made. id, notif_type, message, read and updated_at are
     * required and are all read before any write. If one is missing, JSONException is logged and
     * nothing is stored.
     */
    private void saveNotification(JSONObject notification) {
        ArrayList<Notification2> list = new ArrayList<>();
        ArrayList<PostImage> imageArrayList = new ArrayList<>();
        try {
            JSONObject jsonImage = null;
            if (!notification.isNull("image")) {
                jsonImage = notification.getJSONObject("image");
            }
            Notification2 notification2 = daoSession.getNotificationDao().load(notification.getLong("id"));             //Checking if record already exists
            if (notification2 == null) {                                                            // Instantiating new object if entry already doesn't exists
                notification2 = new Notification2();
            }
            notification2.setId(notification.getLong("id"));
            notification2.setNotifType(notification.getString("notif_type"));
            notification2.setMessage(notification.getString("message"));
            notification2.setRead(notification.getBoolean("read"));

            // n_id is optional; when it is null, an existing row keeps its previous object id.
            if (!notification.isNull("n_id")) {
                notification2.setObjectId(notification.getLong("n_id"));
            }
            // updated_at is treated as milliseconds since the epoch.
            notification2.setUpdatedAt(new Date(notification.getLong("updated_at")));
            if (jsonImage != null) {
                // The image row is written before the notification, so imageId points to a stored
                // PostImage.
                PostImage image = UserParser.parsePostImage(jsonImage);
                daoSession.getPostImageDao().insertOrReplace(image);
                notification2.setImageId(image.getId());
                imageArrayList.add(image);
            }
            list.add(notification2);
            daoSession.getPostImageDao().insertOrReplaceInTx(imageArrayList);
            daoSession.getNotificationDao().insertOrReplaceInTx(list);

            // join_req and tag send update_notifications, and every other type sends
            // mark_notification_read. Both are app-wide broadcasts with no extras.
            sendNotificationBroadcast(getApplicationContext(), isActionType(notification.getString("notif_type")));

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            if (!IntentExtras.feedsParserErrorReported) {
                IntentExtras.feedsParserErrorReported = true;
                throw new SQLiteException("FeedsParser Exception Caught");
            } else e.printStackTrace();
        }
    }

    /**
     * Stores a chat push from the JSON in the object extra. It upserts the Chat, the sender User
     * and the Message, broadcasts refreshes, and posts one summary notification under id 500 when
     * chat notifications are on. A JSONException or DaoException is logged and ends processing at
     * that point, possibly after some rows were already written.
     */
    private void handleChatMessage(final Bundle data) {
        // Clearing the session's entity cache makes the loads below read current rows rather than
        // cached objects.
        daoSession.clear();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data.getString("object"));
            // The sender id comes from sender_id, else from sender.id, else 0. A value of 0 marks
            // a message with no sender.
            long sender_id[] = {0};
            try {
                sender_id[0] = jsonObject.getLong("sender_id");
            } catch (JSONException e1) {
                try {
                    sender_id[0] = jsonObject.getJSONObject("sender").getLong("id");
                } catch (JSONException e2) {
                    sender_id[0] = 0;
                }
            }
            // Pushes that echo the user's own messages are dropped, unless both ids are 0.
            if (sender_id[0] == AppUtils.getUserId(this))
                if (sender_id[0] != 0)
                    return;

            Chat chat = null;
            long count;
            // If several rows share chat_id, the first listed row is used, because unique() would
            // throw DaoException. With zero rows or one row, unique() returns null or that row.
            if ((count = daoSession.getChatDao().queryBuilder().where(ChatDao.Properties.chatId.eq(jsonObject.getLong("chat_id")))
                    .count()) > 1) {
                chat = daoSession.getChatDao().queryBuilder().where(ChatDao.Properties.chatId.eq(jsonObject.getLong("chat_id")))
                        .build().list().get(0);
            } else {
                chat = daoSession.getChatDao().queryBuilder().where(ChatDao.Properties.chatId.eq(jsonObject.getLong("chat_id")))
                        .unique();
            }

            // A new chat takes the pending color index from AppConstants, which is then reset to
            // -1, and starts active.
            if (chat == null) {
                chat = new Chat();
                chat.setChatId(jsonObject.getLong("chat_id"));
                chat.setColorIndex(AppConstants.getChatColorIndex());
                AppConstants.chatColorIndex = -1;
                chat.setStatus("active");
            }

            // Any type other than peer is handled as a group.
            if (jsonObject.getString("type").equals("peer")) {
                chat.setType("peer");

                // Peer chats read sender_id directly, so a push that has only sender.id throws
                // JSONException here and stops. A missing sender is created with the username
                // shown with a leading @, and full_name falling back to the bare username.
                User user = daoSession.getUserDao().load(jsonObject.getLong("sender_id"));
                if (user == null) {
                    user = new User(jsonObject.getLong("sender_id"));
                    user.setUsername("@" + jsonObject.getString("username"));
                    user.setFullName(jsonObject.isNull("full_name") ? jsonObject.getString("username") : jsonObject.getString("full_name"));
                    user.setProfilePicture(jsonObject.optJSONObject("profile_picture") == null ? null : jsonObject.optJSONObject("profile_picture").optString("url"));
                    daoSession.getUserDao().insertOrReplace(user);
                    // The new user is dropped from the session cache; the local variable still
                    // holds it.
                    daoSession.clear();
                }
                chat.setTitle(user.getFullName());
                chat.setPicture(user.getProfilePicture());
                chat.setPeerId(user.getId());
                chat.setLastMessage(jsonObject.getString("message"));
            } else {
                chat.setType("group");
                chat.setTitle(jsonObject.getString("title"));
                chat.setPicture(jsonObject.isNull("group_picture") ? null : jsonObject.getJSONObject("group_picture").getString("url"));
                String peer_user = null;
                if (!jsonObject.isNull("sender_id"))
                    peer_user = jsonObject.isNull("full_name") ? "@" + jsonObject.getString("username") : jsonObject.getString("full_name");
                // Group previews put the sender first: with full_name null and username ab, the
                // preview is @ab: hello. Without sender_id only the text remains.
                chat.setLastMessage((peer_user != null ? peer_user + ": " : "") + jsonObject.getString("message"));

                // An added or removed id equal to the current user's reopens or closes the chat
                // for them. removed is checked last, so it wins if both match.
                if (jsonObject.has("added") && jsonObject.getLong("added") == AppUtils.getUserId(this))
                    chat.setStatus("active");
                if (jsonObject.has("removed") && jsonObject.getLong("removed") == AppUtils.getUserId(this)) {
                    chat.setStatus("removed");
                }
            }
            // Every push marks the chat unseen and sets its time to the message's created_at, in
            // milliseconds.
            chat.setSeen(false);
            chat.setUpdatedAt(new Date(jsonObject.getLong("created_at")));
            // insertOrReplace gives a new chat its row key, which the message takes as its chatId
            // below.
            daoSession.getChatDao().insertOrReplace(chat);

            // Messages are upserted by the server's message_id, so a repeated push overwrites the
            // same row.
            Message message = daoSession.getMessageDao().queryBuilder().where(MessageDao.Properties.MessageId.eq(jsonObject.getLong("message_id")))
                    .unique();
            if (message == null)
                message = new Message();
            message.setMessageId(jsonObject.getLong("message_id"));
            message.setChat(chat);
            message.setChatId(chat.getId());
            message.setSystemMessage(false);
            message.setCreatedAt(new Date(jsonObject.getLong("created_at")));
            // Group messages without sender_id are stored as system messages, with text prefixed
            // by ::system::.
            if (chat.getType().equals("group")) {
                if (!jsonObject.isNull("sender_id")) {
                    User user = daoSession.getUserDao().load(jsonObject.getLong("sender_id"));
                    if (user == null) {
                        user = new User(jsonObject.getLong("sender_id"));
                        user.setUsername("@" + jsonObject.getString("username"));
                        user.setFullName(jsonObject.isNull("full_name") ? jsonObject.getString("username") : jsonObject.getString("full_name"));
                        user.setProfilePicture(jsonObject.optJSONObject("profile_picture") == null ? null : jsonObject.optJSONObject("profile_picture").optString("url"));
                        daoSession.getUserDao().insertOrReplace(user);
                        daoSession.clear();
                    }
                    message.setSenderName(jsonObject.isNull("full_name") ? "@" + jsonObject.getString("username")
                            : jsonObject.getString("full_name"));
                    message.setSenderId(user.getId());
                    message.setText(jsonObject.getString("message"));
                } else {
                    message.setText("::system::" + jsonObject.getString("message"));
                    message.setSystemMessage(true);
                }
            } else {
                // Peer messages use sender_id directly and need no user row.
                message.setSenderId(jsonObject.getLong("sender_id"));
                message.setSenderName(jsonObject.isNull("full_name") ? "@" + jsonObject.getString("username") :
                        jsonObject.getString("full_name"));
                message.setText(jsonObject.getString("message"));
            }
            message.setReceived(true);
            message.setChat(chat);

            daoSession.getMessageDao().insertOrReplace(message);

            // These are sent after all the writes, so receivers reload data that already includes
            // this message.
            getApplicationContext().sendBroadcast(new Intent("refresh_inbox_chats"));
            getApplicationContext().sendBroadcast(new Intent("refresh_chat_messages"));
            getApplicationContext().sendBroadcast(new Intent("new_chat_notification"));

            // The counts cover every chat and message in the database, not only this push's chat.
            // Id 500 and request code 40 are fixed, so each chat push replaces the previous
            // summary. NEW_TASK with CLEAR_TASK opens MainActivity on a fresh task.
            if (UserParser.showChatNotifications) {
                long unseenChat = daoSession.getChatDao().queryBuilder().where(ChatDao.Properties.seen.eq(false))
                        .count();
                long unseenMessage = daoSession.getMessageDao().queryBuilder().where(MessageDao.Properties.Seen.eq(false))
                        .count();
                Intent notifIntent = new Intent(this, MainActivity.class);
                Bundle notifbundle = new Bundle();
                notifbundle.putString("notif_type", "chat");
                notifbundle.putString("n_id", "500");
                notifIntent.putExtras(notifbundle);
                notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent intent = PendingIntent.getActivity(this, 40, notifIntent, 0);
                Uri defaultSoundUri = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(this).setContentTitle("Dogether").setOngoing(false).setAutoCancel(true).setColor(getApplicationContext().getResources().getColor(R.color.upload_status_background)).setContentIntent(intent).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.status_bar_do_icon))
                        .setSmallIcon(R.drawable.notification_icon)
                        .setVibrate(new long[]{0, 100, 1000}).setSound(defaultSoundUri);

                // A sender-less message equal to the user's own full name followed by was added
                // gets its own text. This needs the user's own row to exist; otherwise getFullName
                // is called on null, and that NullPointerException is not caught here.
                if (sender_id[0] == 0 && jsonObject.getString("message")
                        .equals(daoSession.getUserDao().load(AppUtils.getUserId(this)).getFullName() + " was added")) {
                    builder.setContentText("You were added in a group");
                    Notification notification = builder.build();
                    manager.notify(500, notification);
                    return;
                }
                // Other sender-less messages post nothing. For example, 3 unseen messages in 1
                // chat gives 3 new messages in 1 chat, and 1 in 2 gives 1 new message in 2 chats.
                if (sender_id[0] != 0) {
                    String message1 = (unseenMessage > 1 ? unseenMessage + " new messages in " : unseenMessage + " new message in ") + unseenChat + (unseenChat > 1 ? " chats" : " chat");
                    builder.setContentText(message1);
                    Notification notification = builder.build();
                    manager.notify(500, notification);
                }
            }

        } catch (JSONException | DaoException e) {
            e.printStackTrace();
        }
    }

    private boolean isActionType(String notif_type) {
        return notif_type.equals("join_req") || notif_type.equals("tag");
    }

    void sendNotificationBroadcast(Context context, boolean isUpdateNotification) {
        Intent intent = new Intent();
        if (isUpdateNotification)
            intent.setAction("update_notifications");
        else
            intent.setAction("mark_notification_read");
        context.sendBroadcast(intent);
    }

    @Override
    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        return false;
    }
}
