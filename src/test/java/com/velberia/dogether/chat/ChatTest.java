/*
 * Drives the real chat dialogs and MainActivity under Robolectric, against a fresh stub server
 * that holds two users, with Ann logged in by default. Each test acts only through views. It then
 * checks the outcome twice: on screen with texts, visible and memberRow, which look views up by id
 * or text, and on the server through HTTP queries made with a user's token (chats, lastMessage,
 * memberIds). The private idle and waitFor move the main looper's clock on by 400 ms at each turn,
 * so the screens' delayed tasks and Volley's answers get delivered.
 */
package com.velberia.dogether.chat;

import static com.velberia.dogether.TestSupport.answer;
import static com.velberia.dogether.TestSupport.host;
import static com.velberia.dogether.TestSupport.startServer;
import static com.velberia.dogether.TestSupport.tap;
import static com.velberia.dogether.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velberia.dogether.R;
import com.velberia.dogether.TestSupport;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.dogetherHome.dialogFragments.CreateChatDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.GroupChatDialogFragment;
import com.velberia.dogether.dogetherHome.dialogFragments.GroupChatSettingsDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.MessageDialogFragment;
import com.velberia.dogether.dogetherHome.dialogFragments.NewGroupDialog;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.Chat;
import com.velberia.dogether.hive.ChatDao;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.Message;
import com.velberia.dogether.server.StubServer;
import com.velberia.dogether.utils.DialogTags;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The inbox, one-to-one and group chats, a new chat and a new group, between users the stub server holds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class ChatTest {

    /**
     * The stub server's address, kept here so that tearDown and the private call can still reach
     * it after a test points the app elsewhere.
     */
    private String server;
    /**
     * The users' tokens as StubServer.addUser returns them; each request made as that user sends
     * its token.
     */
    private String ann;
    private String bob;
    private long annId;
    private long bobId;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server, so chats and messages from an earlier test are never seen.
        server = startServer();
        ann = StubServer.addUser("ann", "Ann Archer");
        bob = StubServer.addUser("bob", "Bob Brown");
        annId = StubServer.userId("ann");
        bobId = StubServer.userId("bob");
        // The private logIn also stores Ann's own user record in the local database, as well as
        // setting the session.
        logIn(ann, annId);
    }

    @After
    public void tearDown() {
        // Restores the address that aFailedSend... moved to an unreachable port, before the server
        // stops.
        System.setProperty("dogether.server", server);
        StubServer.stop();
    }

    @Test
    public void aMessageOneSendsShowsInTheOthersInboxAndChat() throws Exception {
        // Bob's user record, fetched with Ann's token, is stored locally before his chat opens.
        storeUser(ann, bobId);
        AppCompatActivity host = host();
        MessageDialogFragment chat = new MessageDialogFragment();
        chat.setRecipient(0, bobId, "Bob Brown", null);
        show(host, chat, DialogTags.MESSAGE_DIALOG);
        assertEquals("Bob Brown", ((TextView) chat.getView().findViewById(R.id.inbox_chat_user_name)).getText().toString());

        // The same button sends the typed text; with an empty field it sends a thumbs-up instead.
        send(chat, "Hello Bob");
        // Polls the server as Bob until the chat titled with Ann's name has this text as its
        // subtitle.
        waitFor(() -> lastMessage(bob, "Ann Archer").equals("Hello Bob"));
        assertEquals(Collections.singletonList("Hello Bob"), texts(chat, R.id.current_user_first_text_message));

        // Bob, on his own phone, finds the chat unread in his inbox and opens it.
        switchTo(bob, bobId);
        // From here the activity reads Bob's session and an empty local database, so the inbox
        // comes only from the server.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView inbox = main.inboxFragment.getView().findViewById(R.id.inbox_recycler_view);
        // Waits for both an adapter with two items and at least one laid-out row, since
        // getChildAt(0) needs a row on screen.
        waitFor(() -> inbox.getAdapter() != null && inbox.getAdapter().getItemCount() == 2 && inbox.getChildCount() > 0);
        View row = inbox.getChildAt(0);
        assertEquals("Ann Archer", ((TextView) row.findViewById(R.id.inbox_user_name)).getText().toString());
        assertEquals("Hello Bob", ((TextView) row.findViewById(R.id.inbox_message)).getText().toString());
        // The chat is unread for Bob, so its indicator shows.
        assertEquals(View.VISIBLE, row.findViewById(R.id.inbox_unread_indicator).getVisibility());

        // tap also asserts that the overlay is shown and has a size, as a real finger would need.
        tap(row.findViewById(R.id.inbox_adapter_overlay));
        MessageDialogFragment bobsChat = (MessageDialogFragment) main.getSupportFragmentManager().findFragmentByTag(DialogTags.MESSAGE_DIALOG);
        waitFor(() -> texts(bobsChat, R.id.other_user_first_text_message).contains("Hello Bob"));
        assertEquals("Ann Archer", ((TextView) bobsChat.getView().findViewById(R.id.inbox_chat_user_name)).getText().toString());
    }

    @Test
    public void theInboxListsChatsUnreadFirstAndLeavesAGroupAndDeletesAChat() throws Exception {
        // Bob creates a group with Ann and also messages her directly, so Ann's inbox holds one
        // group and one peer chat.
        long groupId = call("POST", "/chats", bob, new JSONObject().put("title", "Hikers")
                .put("user_ids", new JSONArray(Collections.singletonList(annId)))).getLong("id");
        call("POST", "/messages", bob, new JSONObject().put("message", "Coffee?").put("receiver_id", annId));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView inbox = main.inboxFragment.getView().findViewById(R.id.inbox_recycler_view);
        // Three items with two rows laid out, one row for each chat.
        waitFor(() -> inbox.getAdapter() != null && inbox.getAdapter().getItemCount() == 3 && inbox.getChildCount() > 1);
        // two quick pulls to refresh keep the list, and so does a pull while the reply's chats are replaced
        RecyclerView.Adapter<?> before = inbox.getAdapter();
        // Two refreshes start back to back, then the looper runs one task at a time until
        // refreshing ends; a third refresh then has to replace the adapter while keeping all three
        // items.
        main.inboxFragment.swipeRefreshLayout.setRefreshing(true);
        main.inboxFragment.onRefresh();
        main.inboxFragment.onRefresh();
        while (main.inboxFragment.swipeRefreshLayout.isRefreshing()) shadowOf(Looper.getMainLooper()).runOneTask();
        // This refresh starts after the earlier ones have finished.
        main.inboxFragment.onRefresh();
        // A new adapter with the same count shows that the last refresh rebuilt the list rather
        // than emptying it.
        waitFor(() -> inbox.getAdapter() != before && inbox.getAdapter().getItemCount() == 3 && inbox.getChildCount() > 1);
        View peer = memberRow(inbox, "Bob Brown");
        View group = memberRow(inbox, "Hikers");
        assertEquals("Coffee?", ((TextView) peer.findViewById(R.id.inbox_message)).getText().toString());
        assertEquals(View.VISIBLE, peer.findViewById(R.id.inbox_unread_indicator).getVisibility());
        // Only the direct message from Bob is unread; the group has no messages for Ann.
        assertEquals(View.GONE, group.findViewById(R.id.inbox_unread_indicator).getVisibility());

        // A long press opens the options dialog; the tap on "leave" below answers its
        // confirmation.
        group.findViewById(R.id.inbox_adapter_overlay).performLongClick();
        idle();
        withText(((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("options_dialog")).getView(), "Leave group").performClick();
        clickDialogButton("leave");
        // Done once the server no longer lists Ann in the group, as Bob sees it, and the inbox row
        // shows the leave notice.
        waitFor(() -> !memberIds(bob, groupId).contains(annId) && withText(inbox, "Ann Archer left") != null);

        memberRow(inbox, "Bob Brown").findViewById(R.id.inbox_adapter_overlay).performLongClick();
        idle();
        withText(((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("options_dialog")).getView(), "Delete").performClick();
        clickDialogButton("delete");
        // After the delete, Ann has no chats left on the server, while the inbox still shows two
        // items.
        waitFor(() -> chats(ann).length() == 0 && inbox.getAdapter().getItemCount() == 2);
        // The group row stays in Ann's inbox after she leaves, with the leave notice as its last
        // message.
        assertEquals("Ann Archer left", ((TextView) inbox.getChildAt(0).findViewById(R.id.inbox_message)).getText().toString());
    }

    @Test
    public void aFailedSendMarksTheMessageForResendingAndResendDeliversIt() throws Exception {
        storeUser(ann, bobId);
        AppCompatActivity host = host();
        MessageDialogFragment chat = new MessageDialogFragment();
        chat.setRecipient(0, bobId, "Bob Brown", null);
        show(host, chat, DialogTags.MESSAGE_DIALOG);

        // The app now sends to a local port where the request cannot reach a server, so the send
        // fails.
        System.setProperty("dogether.server", "http://127.0.0.1:1");
        send(chat, "Are you there?");
        waitFor(() -> visible(chat, R.id.current_user_resend_button));
        // The message is still stored on the device, marked as not sent.
        Message stored = dao().getMessageDao().loadAll().get(0);
        assertFalse(stored.getSent());
        // This check uses the server field directly, so it still reaches the stub while the app
        // points elsewhere.
        assertEquals(0, chats(bob).length());

        System.setProperty("dogether.server", server);
        // With the app pointed back at the stub, resend is pressed on the last matching button.
        find(chat.getView(), R.id.current_user_resend_button).performClick();
        waitFor(() -> chats(bob).length() == 1);
        assertEquals("Are you there?", lastMessage(bob, "Ann Archer"));
        // The message counts as delivered once the server's id has been written back to the stored
        // row.
        waitFor(() -> dao().getMessageDao().loadAll().get(0).getMessageId() != null);
        assertTrue(dao().getMessageDao().loadAll().get(0).getSent());
        assertFalse(visible(chat, R.id.current_user_resend_button));
    }

    @Test
    public void aGroupChatSendsToTheGroupAndItsSettingsRemoveAMemberAndLeave() throws Exception {
        String cat = StubServer.addUser("cat", "Cat Cole");
        long catId = StubServer.userId("cat");
        // Ann creates the group, with Bob and Cat as its other members.
        long groupId = call("POST", "/chats", ann, new JSONObject().put("title", "Hikers")
                .put("user_ids", new JSONArray(Arrays.asList(bobId, catId)))).getLong("id");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView inbox = main.inboxFragment.getView().findViewById(R.id.inbox_recycler_view);
        // Two items, with the group's row laid out first.
        waitFor(() -> inbox.getAdapter() != null && inbox.getAdapter().getItemCount() == 2 && inbox.getChildCount() > 0);
        assertEquals("Hikers", ((TextView) inbox.getChildAt(0).findViewById(R.id.inbox_user_name)).getText().toString());
        tap(inbox.getChildAt(0).findViewById(R.id.inbox_adapter_overlay));
        GroupChatDialogFragment group = (GroupChatDialogFragment) main.getSupportFragmentManager().findFragmentByTag(DialogTags.GROUP_CHAT_DIALOG);
        assertEquals("Hikers", ((TextView) group.getView().findViewById(R.id.inbox_chat_user_name)).getText().toString());

        send(group, "Hike on Sunday?");
        // The group's message reaches Cat's server-side chat list, where the chat is titled with
        // the group name.
        waitFor(() -> lastMessage(cat, "Hikers").equals("Hike on Sunday?"));

        group.getView().findViewById(R.id.inbox_chat_more_button).performClick();
        idle();
        GroupChatSettingsDialog settings = (GroupChatSettingsDialog) main.getSupportFragmentManager().findFragmentByTag("group_chat_settings_dialog");
        RecyclerView members = settings.getView().findViewById(R.id.group_settings_recycler_view);
        // Three names, because the settings list includes Ann herself.
        waitFor(() -> texts(settings, R.id.create_chat_full_name).size() == 3);
        assertEquals(Arrays.asList("Ann Archer", "Bob Brown", "Cat Cole"), sorted(texts(settings, R.id.create_chat_full_name)));

        // A long press on Cat's row asks whether to remove her; "Remove" confirms.
        find(memberRow(members, "Cat Cole"), R.id.create_chat_item).performLongClick();
        clickDialogButton("Remove");
        waitFor(() -> memberIds(ann, groupId).size() == 2);
        assertFalse(memberIds(ann, groupId).contains(catId));

        settings.getView().findViewById(R.id.group_settings_leave_group_button).performClick();
        clickDialogButton("leave");
        // Leaving takes effect on both sides: the server drops Ann, and the local chat's status
        // becomes "opted_out".
        waitFor(() -> !memberIds(bob, groupId).contains(annId) && "opted_out".equals(dao().getChatDao().loadAll().get(0).getStatus()));
        idle();
        // A chat that Ann has left hides its message bar, so nothing more can be sent.
        assertEquals(View.GONE, group.getView().findViewById(R.id.inbox_chat_message_bar).getVisibility());
        assertEquals("opted_out", dao().getChatDao().loadAll().get(0).getStatus());
    }

    @Test
    public void aNewChatStartsWithASearchedUserAndSendsAThumbsUp() throws Exception {
        StubServer.addUser("cat", "Cat Cole");
        AppCompatActivity host = host();
        CreateChatDialog create = new CreateChatDialog();
        show(host, create, DialogTags.CREATE_CHAT);
        RecyclerView users = create.getView().findViewById(R.id.new_chat_contacts_recycler_view);
        // Waits for the first list to load, with two names in it.
        waitFor(() -> texts(create, R.id.create_chat_full_name).size() == 2);

        ((TextView) create.getView().findViewById(R.id.new_chat_contacts_search_button)).setText("bob");
        // Typing into the search field filters the list down to Bob alone.
        waitFor(() -> texts(create, R.id.create_chat_full_name).equals(Collections.singletonList("Bob Brown")));
        // Picking a user opens a one-to-one chat dialog in the same host.
        memberRow(users, "Bob Brown").performClick();
        idle();
        MessageDialogFragment chat = (MessageDialogFragment) host.getSupportFragmentManager().findFragmentByTag(DialogTags.MESSAGE_DIALOG);
        assertEquals("Bob Brown", ((TextView) chat.getView().findViewById(R.id.inbox_chat_user_name)).getText().toString());

        // With nothing typed the send button is the thumbs-up.
        chat.getView().findViewById(R.id.inbox_chat_thumbs_up_button).performClick();
        // On the server, the thumbs-up is stored as this message text.
        waitFor(() -> lastMessage(bob, "Ann Archer").equals("::like"));
        assertTrue(visible(chat, R.id.current_user_first_thumbs_up_message));
    }

    @Test
    public void aNewGroupIsCreatedFromTheNewChatScreenWithPickedMembersAndItsTitleEdited() throws Exception {
        String cat = StubServer.addUser("cat", "Cat Cole");
        long catId = StubServer.userId("cat");
        // Bob's message gives Ann's inbox one chat, so the new group later brings the count to
        // three.
        call("POST", "/messages", bob, new JSONObject().put("message", "Coffee?").put("receiver_id", annId));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView inbox = main.inboxFragment.getView().findViewById(R.id.inbox_recycler_view);
        waitFor(() -> inbox.getAdapter() != null && inbox.getAdapter().getItemCount() == 2);

        // the inbox's button opens the new-chat screen, which leads to naming a new group
        ((ViewPager) main.findViewById(R.id.main_activity_toolbar_viewpager)).setCurrentItem(2, false);
        // The inbox page has to be current for its create button to act.
        idle();
        main.findViewById(R.id.fab_create_message).performClick();
        idle();
        DialogFragment create = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(DialogTags.CREATE_CHAT);
        tap(withText(create.getView(), "New group"));
        idle();
        // Naming the group comes before picking its members.
        NewGroupDialog newGroup = (NewGroupDialog) main.getSupportFragmentManager().findFragmentByTag(DialogTags.NEW_GROUP_DIALOG);
        ((EditText) newGroup.getView().findViewById(R.id.new_group_title)).setText("Hikers");
        newGroup.getView().findViewById(R.id.new_group_accept_button).performClick();
        idle();
        DialogFragment pick = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(DialogTags.CREATE_GROUP_CHAT);
        RecyclerView users = pick.getView().findViewById(R.id.new_chat_contacts_recycler_view);
        waitFor(() -> texts(pick, R.id.search_users_list_full_name).containsAll(Arrays.asList("Bob Brown", "Cat Cole")));
        // Each pick is a click on the row's parent layout, which the selected count below
        // reflects.
        find(memberRow(users, "Bob Brown"), R.id.search_users_list_parent_layout).performClick();
        idle();
        find(memberRow(users, "Cat Cole"), R.id.search_users_list_parent_layout).performClick();
        // Shows the count of picked users; Ann is not counted here.
        assertEquals("Selected (2)", ((TextView) pick.getView().findViewById(R.id.new_chat_contacts_selected_count_text)).getText().toString());
        tap(pick.getView().findViewById(R.id.new_chat_next_button));

        // the server holds the group and its members; the dialogs close and the inbox shows it
        waitFor(() -> chats(cat).length() == 1);
        JSONObject created = chats(cat).getJSONObject(0);
        assertEquals("Hikers", created.getString("title"));
        // The server adds the creator to the group, so all three ids are members.
        assertEquals(Arrays.asList(annId, bobId, catId), sorted(memberIds(ann, created.getLong("id"))));
        // Waits until all three dialogs have closed and the inbox has gained the group's row.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(DialogTags.NEW_GROUP_DIALOG) == null
                && main.getSupportFragmentManager().findFragmentByTag(DialogTags.CREATE_CHAT) == null
                && main.getSupportFragmentManager().findFragmentByTag(DialogTags.CREATE_GROUP_CHAT) == null
                && inbox.getAdapter().getItemCount() == 3 && withText(inbox, "Hikers") != null);
        // The settings dialog takes the local row's id, so the chat is looked up by its server
        // chat id.
        Chat stored = dao().getChatDao().queryBuilder().where(ChatDao.Properties.chatId.eq(created.getLong("id"))).unique();

        // Editing the title from the group's settings saves it on the server.
        GroupChatSettingsDialog settings = new GroupChatSettingsDialog();
        settings.setGroupId(stored.getId());
        // A listener that does nothing, set before the dialog is shown.
        settings.setListener(() -> { });
        show(main, settings, "group_chat_settings_dialog");
        waitFor(() -> texts(settings, R.id.create_chat_full_name).size() == 3);
        // Tapping the name opens the same naming dialog, filled with the current title.
        settings.getView().findViewById(R.id.group_settings_group_name_edit_text).performClick();
        idle();
        NewGroupDialog edit = (NewGroupDialog) main.getSupportFragmentManager().findFragmentByTag(DialogTags.NEW_GROUP_DIALOG);
        EditText title = edit.getView().findViewById(R.id.new_group_title);
        assertEquals("Hikers", title.getText().toString());
        title.setText("Sunday hikers");
        edit.getView().findViewById(R.id.new_group_accept_button).performClick();
        // Done once the new title is on the server, as Cat sees it, and in the open settings view.
        waitFor(() -> chats(cat).getJSONObject(0).getString("title").equals("Sunday hikers")
                && ((TextView) settings.getView().findViewById(R.id.group_settings_group_name_edit_text)).getText().toString().equals("Sunday hikers"));
    }

    // ---- the user's side ----

    private void logIn(String token, long id) throws Exception {
        // Besides the session, the user's own record is stored locally.
        TestSupport.logIn(token, id);
        storeUser(token, id);
    }

    /** Another user on another phone: the local chats and messages are not theirs. */
    private void switchTo(String token, long id) throws Exception {
        // Deleting the local messages and chats and clearing the session keeps the earlier user's
        // data out of what the next screens read.
        dao().getMessageDao().deleteAll();
        dao().getChatDao().deleteAll();
        dao().clear();
        logIn(token, id);
    }

    private void storeUser(String token, long id) throws Exception {
        // Uses the private call, so the record comes from the server field and not from the app's
        // current address.
        dao().getUserDao().insertOrReplace(UserParser.parseUser(call("GET", "/users/" + id, token, null).getJSONObject("user")));
    }

    private static DaoSession dao() {
        return ((DogetherApplication) RuntimeEnvironment.getApplication()).getAppComponent().daoSession();
    }

    private static void show(AppCompatActivity host, DialogFragment dialog, String tag) {
        // show only commits the fragment; idle runs it, so getView() is ready on return.
        dialog.show(host.getSupportFragmentManager(), tag);
        idle();
    }

    private static void send(DialogFragment chat, String text) {
        ((EditText) chat.getView().findViewById(R.id.inbox_chat_new_message)).setText(text);
        // The thumbs-up button doubles as send; once text is typed, the click sends that text.
        chat.getView().findViewById(R.id.inbox_chat_thumbs_up_button).performClick();
        idle();
    }

    private static void clickDialogButton(String text) {
        // Adds one more 400 ms idle after TestSupport's own idle, so the work that follows the
        // dialog's answer gets to run.
        TestSupport.clickDialogButton(text);
        idle();
    }

    // ---- what the screen shows ----

    private static boolean visible(DialogFragment dialog, int id) {
        // True if any view with this id is visible, for example one message bubble out of several.
        for (View v : all(dialog.getView(), id)) {
            if (v.getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }

    private static List<String> texts(DialogFragment dialog, int id) {
        List<String> texts = new ArrayList<>();
        for (View v : all(dialog.getView(), id)) {
            // Only the view itself and its direct parent are checked, so a bubble inside a hidden
            // row container is skipped.
            if (v.getVisibility() == View.VISIBLE && ((View) v.getParent()).getVisibility() == View.VISIBLE) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    private static View memberRow(RecyclerView list, String name) {
        // Only rows the RecyclerView has laid out are searched, so a row scrolled off screen is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (withText(row, name) != null) return row;
        }
        // Throws rather than returning null, so a missing row fails at the place where it is
        // looked up.
        throw new AssertionError("no row " + name);
    }

    private static View find(View root, int id) {
        List<View> views = all(root, id);
        // Takes the last match in depth-first order, for example the newest message's button; null
        // if nothing matches.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    private static List<View> all(View root, int id) {
        List<View> found = new ArrayList<>();
        // Pre-order traversal: the root comes first, then each child's subtree in order.
        if (root.getId() == id) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    private static <T extends Comparable<T>> List<T> sorted(List<T> names) {
        // Sorts a copy, so the list from the screen or the server is left unchanged.
        List<T> copy = new ArrayList<>(names);
        Collections.sort(copy);
        return copy;
    }

    // ---- what the server stored ----

    private JSONArray chats(String token) throws Exception {
        // With no 200 answer, the private call yields an empty array, so this returns length 0
        // rather than throwing.
        return call("GET", "/chats", token, null).getJSONArray("chats");
    }

    private String lastMessage(String token, String title) throws Exception {
        JSONArray chats = chats(token);
        for (int i = 0; i < chats.length(); i++) {
            // Chats are matched by title; for a peer chat that is the other user's name.
            if (chats.getJSONObject(i).getString("title").equals(title)) return chats.getJSONObject(i).getString("subtitle");
        }
        // An empty string when no chat matches, so the equals checks inside waitFor stay false
        // instead of throwing.
        return "";
    }

    private List<Long> memberIds(String token, long chatId) throws Exception {
        List<Long> ids = new ArrayList<>();
        // The ids come from the chat's participants as the token's user sees them; an empty list
        // when the server refuses.
        JSONArray participants = call("GET", "/chats/" + chatId, token, null).getJSONArray("participants");
        for (int i = 0; i < participants.length(); i++) ids.add(participants.getJSONObject(i).getLong("id"));
        return ids;
    }

    private JSONObject call(String method, String path, String token, JSONObject body) throws Exception {
        // Always sends to the stub server, whatever the app is currently pointed at.
        HttpURLConnection connection = TestSupport.send(server, method, path, token, body);
        // Any status other than 200 gives empty chats and participants arrays instead of failing,
        // so polled conditions simply stay false.
        if (connection.getResponseCode() != 200) return new JSONObject().put("chats", new JSONArray()).put("participants", new JSONArray());
        return answer(connection);
    }

    private static void idle() {
        // Each turn moves the looper's clock on by 400 ms, so the screens' delayed tasks become
        // due.
        TestSupport.idle(400);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Same 10-second limit in real time as TestSupport.waitFor, with the clock moved on by 400
        // ms at each turn.
        TestSupport.waitFor(400, condition);
    }
}
