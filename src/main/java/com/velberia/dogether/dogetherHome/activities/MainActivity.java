/*
 * Hosts the signed-in main screen: a five-page ViewPager (home, discover, inbox, notifications,
 * profile) driven by an icon tab bar, with floating buttons that change with the page and with the
 * home sub-page. onCreate injects dependencies and routes deep links. onResume registers a
 * broadcast receiver, acts on notification extras and on the shared CreatePostState flags left by
 * post creation, and starts the chat service; onPause unregisters the receiver and stops that
 * service. Broadcasts from other components update badges, upload progress and feeds.
 * Calendar-event requests go to a background task when a Google account and network are present,
 * else to a bottom sheet, and errors from that task fall back the same way.
 */
package com.velberia.dogether.dogetherHome.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flyco.tablayout.CommonTabLayout;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.createPost.activities.CreatePostActivity;
import com.velberia.dogether.createPost.activities.SelectGalleryCamera;
import com.velberia.dogether.customLibraries.imageUpload.ImageUploadService;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.adapters.CreatePostPagerAdapter;
import com.velberia.dogether.dogetherHome.interfaces.ApiErrorCallback;
import com.velberia.dogether.dogetherHome.interfaces.CalendarEventCallback;
import com.velberia.dogether.dogetherHome.interfaces.ErrorCallback;
import com.velberia.dogether.dogetherHome.interfaces.OnPostUpdatedListener;
import com.velberia.dogether.dogetherHome.models.TabItem;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.dogetherHome.dialogFragments.CreateChatDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.DedicatedPostDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.DedicatedSuggestedSectionDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.SuggestedSectionDetailDialog;
import com.velberia.dogether.dogetherHome.fragments.CreateCalendarEventFragment;
import com.velberia.dogether.dogetherHome.fragments.DiscoverFragment;
import com.velberia.dogether.dogetherHome.fragments.HomeFragment;
import com.velberia.dogether.dogetherHome.fragments.InboxFragment;
import com.velberia.dogether.dogetherHome.fragments.NotificationFragment;
import com.velberia.dogether.dogetherHome.fragments.UserProfileFragment;
import com.velberia.dogether.dogetherHome.services.ChatService;
import com.velberia.dogether.hive.ChatDao;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.NotificationDao;
import com.velberia.dogether.hive.Post;
import com.velberia.dogether.hive.PostImage;
import com.velberia.dogether.hive.SuggestedSection;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.CalendarEventTask;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.IntentExtras;
import com.velberia.dogether.utils.SessionManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Implements the click listener for every floating button, the calendar callback and both error
 * callbacks, so dialogs, fragments and CalendarEventTask can all report back to this activity.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, CalendarEventCallback,
        ErrorCallback, ApiErrorCallback {

    /**
     * The pager's page index is the tab index: 0 home, 1 discover, 2 inbox, 3 notifications, 4
     * profile, in the order initFragments adds the fragments.
     */
    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    @BindView(R.id.main_toolbar_type_tab_layout)
    CommonTabLayout toolbarTabLayout;

    @BindView(R.id.fab_create_message)
    FloatingActionButton fabCreateNewMessage;

    /**
     * Shown only on home sub-pages other than 0; tapping it asks the home fragment to refresh
     * nearby feeds.
     */
    @BindView(R.id.fab_change_location)
    public FloatingActionButton fabChangeLocation;

    @BindView(R.id.fab_plus_button)
    public FloatingActionMenu fabPlusButton;

    /**
     * A single button drawn in the menu's place on home feeds; clicking it hides itself and then
     * clicks the real menu.
     */
    @BindView(R.id.dublicate_fab_plus_button)
    public FloatingActionButton duplicateFabPlus;


    @BindView(R.id.fab_create_todos)
    public FloatingActionButton fabCreateTodo;

    @BindView(R.id.fab_share_exp)
    public FloatingActionButton fabShareExp;

    /**
     * Host for CreateCalendarEventFragment when a calendar event cannot be created through the
     * Google account.
     */
    @BindView(R.id.bottom_sheet_layout_create_event)
    BottomSheetLayout createCalendarEventBottomSheetLayout;

    /**
     * Injected only when the user is logged in at onCreate, so it can be null; onResume checks it
     * before touching the badges.
     */
    @Inject
    public DaoSession daoSession;

    @Inject
    com.google.android.gms.analytics.Tracker analyticsTracker;

    @Inject
    MixpanelAPI mixpanel;

    /**
     * The page fragments are public so the receiver, dialogs and lifecycle code here can reach
     * into them directly, mostly homeFragment and its homeViewPager.
     */
    public HomeFragment homeFragment;

    public InboxFragment inboxFragment;

    public DiscoverFragment discoverFragment;

    public UserProfileFragment userProfileFragment;

    public NotificationFragment notificationFragment;

    /**
     * Filled once by initFragments; its order fixes pager positions and which icon pair each tab
     * gets.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private ArrayList<com.flyco.tablayout.listener.CustomTabEntity> tabItems = new ArrayList<>();

    /**
     * Indexed by tab position in setupTabs, so both icon arrays must keep the same order and
     * length as fragments.
     */
    private int[] selectedIcons = {
            R.drawable.home_select,
            R.drawable.discover_select,
            R.drawable.inbox_select,
            R.drawable.notification_select,
            R.drawable.profile_select
    };

    private int[] deselectedIcons = {
            R.drawable.home_deselect,
            R.drawable.discover_deselect,
            R.drawable.inbox_deselect,
            R.drawable.notification_deselect,
            R.drawable.profile_deselect
    };

    /**
     * Built at field initialisation, registered in onResume and unregistered in onPause, so
     * broadcasts are handled only while the activity is in front.
     */
    private BroadcastReceiver receiver = createReceiver();
    /**
     * Holds the delayed refresh for the last selected page; each page change cancels it before
     * scheduling a new one.
     */
    public Timer refreshTimer;
    @BindView(R.id.imgNotification)
    FrameLayout messageNotify;
    @BindView(R.id.imgNotificationFlag)
    FrameLayout notificationNotify;
    /**
     * Non-null when the activity was opened from a deep link or with a cameFrom extra;
     * onBackPressed then finishes with RESULT_OK instead of switching tabs.
     */
    private String cameFrom = null;
    private CreateChatDialog createChatDialog;
    private com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential credential;
    /**
     * Last event id passed to a calendar request, kept so onError can offer the bottom sheet for
     * the same post when authorization fails.
     */
    private long pendingEventId;
    /**
     * Created lazily by the receiver and reset to null in onResume and onPause, so each resume
     * builds a fresh snackbar.
     */
    public Snackbar progressSnackbar;
    /**
     * Set true at each onResume and cleared when a post dialog opens or a created post is being
     * shown; it gates the feed reload at the end of onResume.
     */
    private boolean isActive;

    private BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Actions without a name are ignored; every named action here is one of those
                // onResume adds to the filter.
                if (intent.getAction() != null) {

                    if (intent.getAction().equals("mark_notification_read") ||
                            intent.getAction().equals("update_notifications")) {
                        updateNotificationBadge();
                    } else if (intent.getAction().equals("update_post_progress")) {

                        try {
                            // show_snackbar false dismisses the progress bar; when no
                            // progress_value is sent, the text defaults to the uploading message.
                            boolean snackBar = intent.getBooleanExtra("show_snackbar", false);
                            String value = "Uploading images...";
                            if(intent.hasExtra("progress_value")) {
                                value = intent.getStringExtra("progress_value");
                            }
                            // Duration -2 is Snackbar.LENGTH_INDEFINITE, so the bar stays until a
                            // later broadcast dismisses it. An existing bar only gets new text
                            // when it is to be shown.
                            if (progressSnackbar == null)
                                progressSnackbar = Snackbar.make(findViewById(R.id.main_activity_coordinater_layout), value, -2);
                            else if(snackBar) {
                                progressSnackbar.setText(value);
                            }
                            if (snackBar) {
                                progressSnackbar.show();
                            } else {
                                progressSnackbar.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (intent.getAction().equals("post_created")) {
                        // Waits 2000 ms before refreshing feeds; a null homeFragment at that point
                        // is caught and only logged.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    homeFragment.updateFeeds(true, true, !CreatePostState.skipAnimation);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 2000);
                    } else if (intent.getAction().equals("near_by_notification")) {
                        // Switches the home pager to its nearby page and refreshes when that pager
                        // is on screen; otherwise it sends the same action again, to be received
                        // and checked once more.
                        if (homeFragment.homeViewPager != null && homeFragment.homeViewPager.isShown()) {
                            homeFragment.homeViewPager.setCurrentItem(1);
                            homeFragment.updateFeeds(true, false, false);
                        } else {
                            sendBroadcast(new Intent("near_by_notification"));
                        }
                    } else if (intent.getAction().equals("new_chat_notification")) {
                        updateChatNotification();
                    } else if (intent.getAction().equals("post_create_disabled")) {
                        AppUtils.showPostCreateDisabled(MainActivity.this);
                    } else if (intent.getAction().equals("new_post_home_feeds_bottom_sheet")) {
                        onCalendarEventRequested(CreatePostState.postId);
                    } else if (intent.getAction().equals("update_home_feeds")) {
                        // Same pattern as the nearby case: refresh now if the home pager is on
                        // screen, else send the action again.
                        if (homeFragment.homeViewPager != null && homeFragment.homeViewPager.isShown()) {
                            homeFragment.updateFeeds(false, true, false);
                        } else {
                            sendBroadcast(new Intent("update_home_feeds"));
                        }
                    } else if (intent.getAction().equals("update_nearby_feeds")) {
                        if (homeFragment.homeViewPager != null && homeFragment.homeViewPager.isShown()) {
                            homeFragment.updateFeeds(false, false, false);
                        } else {
                            sendBroadcast(new Intent("update_nearby_feeds"));
                        }
                    }

                }

            }
        };
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before ButterKnife.bind, or the bound views would not be found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        // Without a login, injection is skipped and the fields daoSession, analyticsTracker and
        // mixpanel stay null, as do the page fragments.
        if (isLoggedIn()) {
            ((DogetherApplication) getApplication()).initComponent();
            ((DogetherApplication) getApplication()).getAppComponent().inject(this);
            // Both analytics clients are keyed to the stored user id before any event is sent from
            // this activity.
            analyticsTracker.set("&uid", AppUtils.getUserId(this) + "");
            mixpanel.identify("" + AppUtils.getUserId(this));
            setupViewPager();
            Intent intent = getIntent();
            if (intent.getDataString() != null) {
                // Set before parsing, so back finishes this activity even when the link cannot be
                // routed.
                cameFrom = "ExternalIntent";
                try {
                    // Keeps the part after the separator and splits it into segments; for
                    // "posts/123?x=1" the segments are ["posts", "123?x=1"] and the post id is
                    // "123".
                    String link = intent.getDataString().split(AppUtils.DEEP_LINK_SEPARATOR)[1];
                    String[] separated = link.split("/");
                    switch (separated[0]) {
                        case "posts":
                            // openPostDialog parses the id with Long.parseLong inside this try, so
                            // a non-numeric post id is caught below too.
                            openPostDialog(separated[1].split("\\?")[0], false);
                            break;
                        case "suggested_sections":
                            String sectionId = separated[1].split("\\?")[0];
                            // The dialog parses the id only later, outside this catch.
                            Long.parseLong(sectionId);
                            openSuggestedSection(sectionId);
                            break;
                        // Any first segment other than posts or suggested_sections is treated as a
                        // profile link, and its second segment, without the query, is passed on
                        // as the username.
                        default:
                            openProfile(separated[1].split("\\?")[0]);
                            break;
                    }
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException ignored) {

                }

            } else if (intent.getStringExtra("cameFrom") != null) {

                // Any caller-supplied cameFrom value also makes back finish this activity.
                cameFrom = intent.getStringExtra("cameFrom");

            }
            // Sign-up and sign-in tracking need daoSession, so they run only inside this logged-in
            // branch.
            if (intent.getAction() != null && intent.getAction().equals("sign_up_action")) {
                trackSignUp();
            }

            if (intent.getAction() != null && intent.getAction().equals("sign_in_action")) {
                trackSignIn();
            }

        }

        // Built even when not logged in; the account name may be null, in which case the calendar
        // methods rebuild the credential later.
        credential = com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(UserParser.PostScopes))
                .setBackOff(new ExponentialBackOff())
                .setSelectedAccountName(SessionManager.getInstance(this).getGoogleAccountName());

    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Marks this resume as allowed to reload feeds at the end, unless a later step in this
        // method clears it.
        isActive = true;
        // Drops any snackbar bound to the previous view so the receiver makes a new one.
        progressSnackbar = null;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_notifications");
        intentFilter.addAction("mark_notification_read");
        intentFilter.addAction("update_post_progress");
        intentFilter.addAction("post_created");
        intentFilter.addAction("near_by_notification");
        intentFilter.addAction("new_chat_notification");
        intentFilter.addAction("post_create_disabled");
        intentFilter.addAction("new_post_home_feeds_bottom_sheet");
        intentFilter.addAction("update_home_feeds");
        intentFilter.addAction("update_nearby_feeds");

        // Registered before the calendar broadcast below, so that broadcast can reach this
        // receiver.
        registerReceiver(receiver, intentFilter);

        // As the profile does on its resume, a todo created meanwhile is offered for the calendar: by the
        // suggestion's detail that started it (its onResume reads both flags), else by the receiver above.
        CreatePostState.addToCalendar = CreatePostState.isPostCreated && CreatePostState.isTodo;
        CreatePostState.pendingCalendarEvent = CreatePostState.pendingCalendarEvent && CreatePostState.addToCalendar;
        if (CreatePostState.addToCalendar && !CreatePostState.pendingCalendarEvent) {
            sendBroadcast(new Intent("new_post_home_feeds_bottom_sheet"));
        }

        // Notification 10 is cancelled only when the upload service's transfer list exists and is
        // empty.
        if (ImageUploadService.transferIds != null && ImageUploadService.transferIds.size() == 0) {
            cancelNotification(10);
        }


        Intent fromIntent = getIntent();

        try {
            // && binds tighter than ||, so the block runs when an n_id extra exists or when
            // notif_type is nearby; with no extras at all the nearby check throws and the catch
            // below ends the block.
            if (fromIntent.getExtras() != null && fromIntent.getExtras().getString("n_id") != null || fromIntent.getExtras().getString("notif_type").equals("nearby")) {
                // A missing n_id becomes -1, which only the nearby case reaches; for other types
                // the id is a post, user or section id.
                long notifId = Long.parseLong(fromIntent.getExtras().getString("n_id") == null ? "-1" : fromIntent.getExtras().getString("n_id"));
                String notifType = fromIntent.getExtras().getString("notif_type", "not_assigned");
                switch (notifType) {

                    case "like":
                    case "repost":
                    case "comment":
                    case "new_post":
                    case "tag_accepted":
                    case "upcoming_todo":
                    case "todo_completed":
                    case "edit_post_doers":
                    case "comment_mention":
                    case "join_req_accepted":
                        // With the share action the notification is cleared and the picker opens
                        // in place of the post dialog.
                        if (fromIntent.getAction() != null && fromIntent.getAction().equals("SHARE_EXPERIENCE")) {
                            cancelNotification(Integer.parseInt("" + notifId));
                            openSelectGalleryCamera();
                            break;
                        }

                        // A new_post notification opens the post without touching the badge or the
                        // notification list.
                        if(!notifType.equals("new_post")){
                            updateNotificationBadge();

                            if (notificationFragment != null && !notificationFragment.isLoading()) {
                                notificationFragment.loadNotifications(false);
                            }
                        }

                        // A mention with a second id opens the post at that comment; otherwise
                        // plain comments scroll to the latest entry.
                        if (notifType.equals("comment_mention") && fromIntent.getExtras().getString("n_id2") != null) {
                            openPostDialogById("" + notifId, Long.parseLong(fromIntent.getExtras().getString("n_id2")));
                        } else {
                            openPostDialog("" + notifId, notifType.equals("comment"));
                        }
                        break;
                    case "tag":
                    case "join_req":
                        updateNotificationBadge();

                        if (notificationFragment != null && !notificationFragment.isLoading()) {
                            // Unlike the other cases this one reloads with true; what the flag
                            // selects is decided inside NotificationFragment.
                            notificationFragment.loadNotifications(true);
                        }
                        openPostDialog("" + notifId, false);
                        break;
                    case "follow_accept":
                    case "follow_started":
                    case "facebook_friend":
                        updateNotificationBadge();

                        if (notificationFragment != null && !notificationFragment.isLoading()) {
                            notificationFragment.loadNotifications(false);
                        }
                        // For follow types the id is a user id and opens that profile.
                        Intent openProfile = new Intent(this, ProfileActivity.class);
                        openProfile.putExtra(IntentExtras.PROFILE_ID, notifId);
                        startActivity(openProfile);
                        break;
                    case "follow_req":

                        if (!notificationFragment.isLoading()) {
                            notificationFragment.openFollowRequests();
                        }
                        // Page 3 is the notification tab; the switch is done without animation.
                        mViewPager.setCurrentItem(3, false);
                        break;
                    case "new_suggested_section":
                        // The section and its image are stored locally from the extras before the
                        // dialog shows them, and the session cache is then cleared.
                        SuggestedSection section = new SuggestedSection(Long.valueOf(notifId));

                        daoSession.getSuggestedSectionDao().insertOrReplace(section);
                        section.setTitle(fromIntent.getExtras().getString("section_title"));
                        PostImage postImage = null;
                        postImage = new PostImage();
                        postImage.setUrl(fromIntent.getExtras().getString("big_picture"));
                        postImage.setColor("#EEEEEE");
                        daoSession.getPostImageDao().insertOrReplace(postImage);
                        section.setPostImage(postImage);
                        section.setUrl(fromIntent.getExtras().getString("url"));

                        // Written a second time so the title, image and url set after the first
                        // insert are stored.
                        daoSession.getSuggestedSectionDao().insertOrReplace(section);
                        daoSession.clear();
                        DedicatedSuggestedSectionDialog suggestedSectionDialog = new DedicatedSuggestedSectionDialog();
                        suggestedSectionDialog.setSection(section);
                        suggestedSectionDialog.show(getSupportFragmentManager(), DialogTags.SUGGESTED_SECTION);
                        break;
                    case "chat":
                        // Page 2 is the inbox tab.
                        mViewPager.setCurrentItem(2, true);
                        break;
                    case "nearby":
                        if (homeFragment != null) {
                            sendBroadcast(new Intent("near_by_notification"));
                        }
                        break;
                }

                // Removing notif_type stops a later resume with the same intent from repeating
                // this routing, except when n_id is still present.
                fromIntent.removeExtra("notif_type");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // A requested upload is started here once; both flags are cleared first so it is not
        // restarted on the next resume.
        if(CreatePostState.uploadRequested) {
            CreatePostState.uploadStarted = false;
            CreatePostState.uploadRequested = false;

            Intent serviceIntent = new Intent(getApplicationContext(), ImageUploadService.class);
            serviceIntent.addCategory(ImageUploadService.serviceTag);
            // The service is started with this action, the service tag as a category, and the
            // selected images and title as extras.
            serviceIntent.setAction("com.velberia.dogether.CustomLibraries.action.startforeground");
            serviceIntent.putExtras(buildImageUploadBundle());
            startService(serviceIntent);
        }

        // After a post is created, any open post dialog closes, the home tab shows, and feeds
        // refresh 2000 ms later.
        if (CreatePostState.isPostCreated) {

            DedicatedPostDialog postDialog = (DedicatedPostDialog) getSupportFragmentManager().findFragmentByTag(DialogTags.POST);
            if (postDialog != null && postDialog.isVisible()) {
                mViewPager.setCurrentItem(0, false);
                postDialog.close();
            }
            CreatePostState.isPostCreated = false;

            // Clearing isActive skips the immediate reload at the end of this method, since the
            // delayed refresh covers it.
            isActive = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The first argument is true when the post flow recorded no origin or
                        // recorded External.
                        homeFragment.updateFeeds(CreatePostState.cameFrom == null || CreatePostState.cameFrom.equals("External"), true, true);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }, 2000);
        }

        // daoSession is null when injection was skipped, so the badge queries run only after a
        // logged-in onCreate.
        if (daoSession != null) {
            updateNotificationBadge();
        }
        if (notificationFragment != null && !notificationFragment.isLoading()) {
            notificationFragment.loadNotifications(false);
        }

        if (daoSession != null) {
            updateChatNotification();
        }

        // The live chat connection runs while the main screen is in front; onPause stops it.
        if (SessionManager.getInstance(this).isLoggedIn()) {
            startService(new Intent(this, ChatService.class));
        }

        long lastTime = SessionManager.getInstance(this).getLastActiveTime();
        // Sends once per new calendar day: last active 23:00 and now 00:30 the next day gives one
        // day. A lastTime of 0 counts as many days and also sends.
        if (analyticsTracker != null && org.joda.time.Days.daysBetween(new org.joda.time.LocalDate(lastTime).toDateTimeAtStartOfDay(), new org.joda.time.LocalDate().toDateTimeAtStartOfDay()).getDays() > 0)
            analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("User Activity")
                    .setValue(AppUtils.getUserId(this))
                    .build());
        if (lastTime != 0) {
            // After SESSION_TIMEOUT of inactivity the timestamp resets and syncData runs; a first
            // run with no stored time only records the time.
            if ((new Date().getTime() - lastTime) >= AppUtils.SESSION_TIMEOUT) {
                SessionManager.getInstance(this).resetLastActiveTime();
                try {
                    syncData();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } else {
            SessionManager.getInstance(this).resetLastActiveTime();
        }

        // Reloads whichever home sub-page is visible, 0 with true and 1 with false, unless this
        // resume already cleared isActive.
        if(isActive && homeFragment != null && homeFragment.isVisible() && homeFragment.homeViewPager != null){
           if(homeFragment.homeViewPager.getCurrentItem() == 0 && homeFragment.homeFeedsFragment != null && homeFragment.homeFeedsFragment.isVisible()){
                  homeFragment.reloadFeeds(true);
           }
            else if(homeFragment.homeViewPager.getCurrentItem() == 1 && homeFragment.nearByFeedsFragment != null && homeFragment.nearByFeedsFragment.isVisible()){
               homeFragment.reloadFeeds(false);
           }
        }
    }

    @Override
    public void onBackPressed() {
        // Back order: leave when opened from outside, else return to the home tab, else close the
        // open menu, else send the task to the background without finishing.
        if (cameFrom != null) {
            setResult(RESULT_OK);
            finish();
        } else if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0);
        } else if (fabPlusButton.isOpened()) {
            fabPlusButton.close(true);
        } else {
            moveTaskToBack(true);
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onPause()
     */
    @Override
    protected void onPause() {
        // Pairs with registerReceiver in onResume; while paused no broadcasts reach this activity.
        unregisterReceiver(receiver);

        if (progressSnackbar != null && progressSnackbar.isShown()) {
            progressSnackbar.dismiss();
            progressSnackbar = null;
        }
        // The chat service is stopped only when the session holds a live chat connection.
        if (SessionManager.getInstance(this).getChatConnection() != null) {
            stopService(new Intent(this, ChatService.class));
        }
        super.onPause();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Sends queued Mixpanel events before the activity goes away; mixpanel is null when the
        // user was not logged in.
        if (mixpanel != null) {
            mixpanel.flush();
        }
        super.onDestroy();
    }


    /**
     * Creates the five page fragments, wires the three that report network errors back here, and
     * adds them in tab order.
     */
    private void initFragments() {
        homeFragment = new HomeFragment();
        discoverFragment = new DiscoverFragment();
        userProfileFragment = new UserProfileFragment();
        inboxFragment = new InboxFragment();
        notificationFragment = new NotificationFragment();

        homeFragment.setListener((ErrorCallback) this);
        discoverFragment.setNetworkStateListener((ErrorCallback) this);
        notificationFragment.setCallback((ErrorCallback) this);
        fragments.add(homeFragment);
        fragments.add(discoverFragment);
        fragments.add(inboxFragment);
        fragments.add(notificationFragment);
        fragments.add(userProfileFragment);
    }

    /**
     * Hooks every floating button to onClick, fills the pager and tabs, and keeps tab, buttons and
     * screen tracking in step with page changes.
     */
    private void setupViewPager() {

        duplicateFabPlus.setOnClickListener(this);

        fabPlusButton.setOnClickListener(this);

        fabCreateNewMessage.setOnClickListener(this);

        fabPlusButton.setClosedOnTouchOutside(true);

        fabCreateTodo.setOnClickListener(this);
        fabShareExp.setOnClickListener(this);

        fabChangeLocation.setOnClickListener(this);

        initFragments();

        mViewPager.setAdapter(new CreatePostPagerAdapter(getSupportFragmentManager(), fragments));
        // A limit of 5 keeps all five pages alive, so the fields pointing at them keep referring
        // to live fragments.
        mViewPager.setOffscreenPageLimit(5);

        setupTabs();
        final HashMap<String, Object> screenTracking = new HashMap<>();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                         @Override
                         public void onPageScrolled(int i, float v, int i1) {

                         }

                         @Override
                         public void onPageSelected(final int position) {

                             toolbarTabLayout.setCurrentTab(position);

                             // On the home tab the buttons follow the home sub-page; when that
                             // pager is not ready, the generic page rules apply.
                             if (position == 0) {
                                 if (homeFragment != null && homeFragment.homeViewPager != null) {
                                     updateFabsForHome(homeFragment.homeViewPager.getCurrentItem());
                                 } else {
                                     updateFabsForPage(position);
                                 }
                             } else {
                                 updateFabsForPage(position);
                             }

                             if (refreshTimer != null) {
                                 refreshTimer.cancel();
                             }
                             refreshTimer = new Timer();


                             // Runs 4000 ms later on the timer's thread: inbox asks for a chat
                             // refresh by broadcast, profile reloads its picture. Other pages
                             // schedule nothing useful.
                             refreshTimer.schedule(new TimerTask() {
                                 @Override
                                 public void run() {

                                     switch (position) {
                                         case 2:
                                             sendBroadcast(new Intent("refresh_inbox_chats"));
                                             break;
                                         case 4:
                                             userProfileFragment.refreshProfilePicture();
                                             break;
                                     }
                                 }
                             }, 4000);

                             // Times non-home screens: entering Discover starts the timer, moving
                             // to Inbox sends a Discover event, and visits to home are not sent
                             // separately but counted in the next event.
                             if (position != 0) {
                                 if (screenTracking.containsKey("Screen Name")) {
                                     mixpanel.trackMap("Screen Tracking", screenTracking);
                                 }
                                 mixpanel.timeEvent("Screen Tracking");
                                 screenTracking.put("Screen Name", fragments.get(position).getClass().getSimpleName());
                             }
                         }

                         @Override
                         public void onPageScrollStateChanged(int i) {

                         }
                     }

        );

    }

    /**
     * One tab per fragment, each with the icon pair at the same index.
     */
    private void setupTabs() {
        for (int i = 0; i < fragments.size(); i++) {
            tabItems.add(new TabItem(selectedIcons[i], deselectedIcons[i]));
        }
        toolbarTabLayout.setTabData(tabItems);

        toolbarTabLayout.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab taps mirror onPageSelected's button logic, so buttons update even when
                // selecting the current page triggers no page change.
                mViewPager.setCurrentItem(position);
                if (position == 0) {
                    if (homeFragment != null && homeFragment.homeViewPager != null) {
                        updateFabsForHome(homeFragment.homeViewPager.getCurrentItem());
                    } else {
                        updateFabsForPage(position);
                    }
                } else {
                    updateFabsForPage(position);
                }
            }

            @Override
            public void onTabReselect(int position) {
                switch (position) {
                    case 1:
                        if (discoverFragment.recyclerView != null) {
                            // Reselecting discover scrolls to the top; from far down it first
                            // jumps to item 8, so the smooth scroll covers at most eight items.
                            if (discoverFragment.layoutManager.findFirstVisibleItemPosition() >= 8) {
                                discoverFragment.recyclerView.scrollToPosition(8);
                            }
                            if (discoverFragment.layoutManager.findFirstVisibleItemPosition() != 0) {
                                discoverFragment.recyclerView.smoothScrollToPosition(0);
                            }
                        }
                        break;
                }
            }
        });
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dublicate_fab_plus_button:
                // Hides this single button and, 120 ms later, clicks the real menu it was drawn
                // over.
                if (view.getVisibility() == View.VISIBLE) {
                    duplicateFabPlus.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {


                            fabPlusButton.performClick();
                        }
                    }, 120);
                }
                break;
            case R.id.fab_plus_button:
                // When the menu is clicked while the single button is hidden, that button
                // reappears 120 ms later.
                if (duplicateFabPlus != null && duplicateFabPlus.getVisibility() == View.GONE) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            duplicateFabPlus.setVisibility(View.VISIBLE);
                        }
                    }, 120);
                }
                break;

            case R.id.fab_share_exp:
                // The menu closes with animation and the next screen opens 400 ms later.
                fabPlusButton.close(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Bundle userInfo = new Bundle();
                        userInfo.putLong(IntentExtras.PROFILE_ID, AppUtils.getUserId(MainActivity.this));
                        openSelectGalleryCamera();
                    }
                }, 400);

                break;
            case R.id.fab_create_todos:
                fabPlusButton.close(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Bundle userInfo = new Bundle();
                        userInfo.putLong(IntentExtras.PROFILE_ID, AppUtils.getUserId(MainActivity.this));
                        Intent matchIntent = new Intent(MainActivity.this, CreatePostActivity.class);
                        CreatePostState.isTodo = true;
                        CreatePostState.skipAnimation = false;
                        startActivity(matchIntent);
                    }
                }, 400);
                break;
            case R.id.fab_change_location:
                if (homeFragment != null) {

                    homeFragment.refreshNearByFeeds();
                }
                break;
            case R.id.fab_create_message:
                createChatDialog = new CreateChatDialog();
                createChatDialog.show(getSupportFragmentManager(), DialogTags.CREATE_CHAT);
                break;
        }
    }

    /**
     * Hides the message button on every home sub-page; sub-page 0 shows the plus button and the
     * menu, others show the location button. Shows are posted 120 ms after the hides start.
     */
    private void updateFabsForHome(int position) {
        duplicateFabPlus.clearAnimation();
        fabCreateNewMessage.clearAnimation();
        fabChangeLocation.clearAnimation();

        if (isFabVisible(fabCreateNewMessage))
            hideFab(fabCreateNewMessage, null);

        if (position == 0) {//Home Feeds

            if (isFabVisible(fabChangeLocation)) {
                hideFab(fabChangeLocation, null);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    duplicateFabPlus.setVisibility(View.VISIBLE);
                    showFab(duplicateFabPlus, fabPlusButton);
                }
            }, 120);
        } else {
            if (isFabVisible(duplicateFabPlus)) {
                hideFab(duplicateFabPlus, fabPlusButton);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fabChangeLocation.setVisibility(View.VISIBLE);
                    showFab(fabChangeLocation, null);
                }
            }, 120);

        }
    }

    /**
     * Hides the plus and location buttons on every non-home page and shows the message button only
     * on the inbox page, 2.
     */
    protected void updateFabsForPage(int position) {
        duplicateFabPlus.clearAnimation();
        fabCreateNewMessage.clearAnimation();
        fabChangeLocation.clearAnimation();

        if (isFabVisible(duplicateFabPlus))
            hideFab(duplicateFabPlus, fabPlusButton);

        if (isFabVisible(fabChangeLocation)) {
            hideFab(fabChangeLocation, null);
        }

        if (position == 2) {//Inbox Fragment
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fabCreateNewMessage.setVisibility(View.VISIBLE);
                    showFab(fabCreateNewMessage, null);
                }
            }, 120);

        } else {
            if (isFabVisible(fabCreateNewMessage)) {
                hideFab(fabCreateNewMessage, null);
            }
        }
    }

    /**
     * Counts INVISIBLE as visible; only GONE or a null button returns false.
     */
    public boolean isFabVisible(FloatingActionButton fab){
        if (fab != null && fab.getVisibility() != View.GONE) {
            return true;
        }
        return false;
    }

    /**
     * Grows the button from its centre over 200 ms; when a menu is given, the menu becomes visible
     * as the animation ends.
     */
    public void showFab(FloatingActionButton fab, final FloatingActionMenu fabMenu) {

        Animation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());

        if (fabMenu != null) {
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    fabMenu.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        fab.startAnimation(scaleAnimation);
    }

    /**
     * Use to hide fab
     *
     * @param fab The FloatingActionButton to hide
     */
    public void hideFab(final FloatingActionButton fab, final FloatingActionMenu fabMenu) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setDuration(150);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (fabMenu != null) {
                    fabPlusButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fab.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fab.startAnimation(scaleAnimation);
    }

    @Override
    public void onError(Context context, int fragmentTag) {
        // fragmentTag is compared with the pager position, so the snackbar appears only for the
        // page the user is looking at.
        if (mViewPager.getCurrentItem() == fragmentTag) {
            // Duration 0 is Snackbar.LENGTH_LONG; Retry always refreshes the home feeds, whichever
            // page reported the error.
            Snackbar snackbar = Snackbar.make(
                    findViewById(R.id.main_activity_coordinater_layout),
                    "No internet connection",
                    0)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            homeFragment.updateFeeds(true, true, false);
                        }
                    });

            View sbView = snackbar.getView();
            sbView.setBackgroundColor(getResources().getColor(R.color.grayDarker));

            // Restyles the snackbar's built-in text and action views in white with the app font on
            // a dark background.
            TextView textButton = (TextView) sbView.findViewById(R.id.snackbar_action);
            textButton.setTypeface(TypefaceUtils.load(getResources().getAssets(), "fonts/openSansRegular.ttf"));
            textButton.setTextColor(Color.WHITE);

            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            textView.setTypeface(TypefaceUtils.load(getResources().getAssets(), "fonts/openSansRegular.ttf"));


            snackbar.show();
        }
    }

    /* Open camera section for share experience Dialog */
    private void openSelectGalleryCamera(){
        Intent selectGalleryIntent = new Intent(this, SelectGalleryCamera.class);
        selectGalleryIntent.putExtra("first_time", true);
        CreatePostState.isTodo = false;
        startActivity(selectGalleryIntent);
    }

    private void openPostDialog(String postId, boolean scrollToLatest) {
        // Clearing isActive stops onResume from also reloading feeds when it opened this dialog.
        isActive = false;
        DedicatedPostDialog postDialog = new DedicatedPostDialog();
        postDialog.init(Long.parseLong(postId), this);
        postDialog.setScrollToLatest(scrollToLatest);
        // When the post changes in the dialog, both feeds are told to refresh through the
        // receiver.
        postDialog.setPostUpdateListener(new OnPostUpdatedListener() {
            @Override
            public void onPostUpdated(Post post) {

                sendBroadcast(new Intent("update_home_feeds"));
                sendBroadcast(new Intent("update_nearby_feeds"));
            }
        });
        postDialog.show(getSupportFragmentManager(), DialogTags.POST);
    }

    private void openPostDialogById(String postId, long commentId) {
        isActive = false;
        DedicatedPostDialog postDialog = new DedicatedPostDialog();
        // Opens the post at the given comment and scrolls to it.
        postDialog.initWithCommentId(Long.parseLong(postId), commentId, this);
        postDialog.setScrollToLatest(true);
        postDialog.setPostUpdateListener(new OnPostUpdatedListener() {
            @Override
            public void onPostUpdated(Post post) {

                sendBroadcast(new Intent("update_home_feeds"));
                sendBroadcast(new Intent("update_nearby_feeds"));
            }
        });
        postDialog.show(getSupportFragmentManager(), DialogTags.POST);
    }

    private void openProfile(String username) {
        Intent openProfile = new Intent(this, ProfileActivity.class);
        openProfile.putExtra(IntentExtras.USERNAME, username);
        startActivity(openProfile);
    }

    private void openSuggestedSection(String sectionId) {
        DedicatedSuggestedSectionDialog suggestedSectionDialog = new DedicatedSuggestedSectionDialog();
        // The id is passed as a string; onCreate checks it parses as a long before calling here.
        suggestedSectionDialog.setSectionId(sectionId);
        suggestedSectionDialog.show(getSupportFragmentManager(), DialogTags.SUGGESTED_SECTION);
    }

    public void updateChatNotification() {
        // Counts chats not yet seen; zero hides the message badge, any other count shows it.
        if (daoSession.getChatDao().queryBuilder().where(ChatDao.Properties.seen.eq(false)).count() == 0) {
            hideNotifyBadge(true);
        } else {
            showNotifyBadge(true);
        }
    }

    public void updateNotificationBadge() {
        // Counts unread notifications to choose the notification badge state, like
        // updateChatNotification does for chats.
        if (daoSession.getNotificationDao().queryBuilder().where(NotificationDao.Properties.read.eq(false)).count() == 0) {
            hideNotifyBadge(false);
        } else {
            showNotifyBadge(false);
        }
    }

    /**
     * isMessage picks the chat badge, otherwise the notification badge; an unbound view is caught
     * and only logged.
     */
    public void showNotifyBadge(boolean isMessage) {
        try {
            if (isMessage) {
                messageNotify.setVisibility(View.VISIBLE);
            } else {
                notificationNotify.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void hideNotifyBadge(boolean isMessage) {
        try {
            if (isMessage) {
                // INVISIBLE hides the badge but keeps its layout space.
                messageNotify.setVisibility(View.INVISIBLE);
            } else {
                notificationNotify.setVisibility(View.INVISIBLE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the selected image list and title from CreatePostState to ImageUploadService.
     */
    private Bundle buildImageUploadBundle(){
        Bundle outBundle = new Bundle();
        outBundle.putStringArrayList("all_images", CreatePostState.selectedImages);
        outBundle.putString("title", CreatePostState.title);
        return outBundle;
    }

    private void cancelNotification(int id) {
        ((NotificationManager) this.getSystemService(NOTIFICATION_SERVICE)).cancel(id);
    }

    /**
     * Tags crash reports and a session event with the stored user's id, email and username.
     */
    private void setCrashlyticsUser() {
        if ("release".equals("release")) {
            User loggedInUser = daoSession.getUserDao().load(AppUtils.getUserId(this));
            Crashlytics.setUserIdentifier(String.valueOf(loggedInUser.getId()));
            Crashlytics.setUserEmail(loggedInUser.getEmail());
            Crashlytics.setUserName(loggedInUser.getUsername());
            Answers.getInstance().logCustom(new CustomEvent("Session Created")
                    .putCustomAttribute("username", loggedInUser.getUsername())
                    .putCustomAttribute("user_id", loggedInUser.getId()));
        }
    }

    private void trackSignUp() {
        User user = daoSession.getUserDao().load(AppUtils.getUserId(this));
        com.google.android.gms.analytics.HitBuilders.EventBuilder trackingBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
        trackingBuilder.setCategory("Onboarding");
        trackingBuilder.setAction("Sign Up");
        trackingBuilder.setValue(0L);
        Map<String, String> trackParams = new HashMap<>();
        trackParams.put("af_user_name",  user.getUsername());
        trackParams.put("af_user_id", user.getId()+"");
        trackParams.put("af_user_email", user.getEmail());
        trackParams.put("Address", user.getAddress());
        trackParams.put("Click Moment Id", AppUtils.getClickMomentId(this));
        trackParams.put("Refferer Uri", SessionManager.getInstance(this).getReferrerUri());
        trackParams.put("I.P Address", AppUtils.getIpAddress());
        if (SessionManager.getInstance(this).getReferrerUri() != null) {
            // The event value is 1 when a referrer is stored and 0 otherwise.
            trackingBuilder.setValue(1L);

            // The first of these substrings found in the referrer chooses the event name; the
            // first three matches also notify the server through ApiClient before logging, and any
            // other referrer is logged as Other.
            if (SessionManager.getInstance(this).getReferrerUri().contains("airloyal")) {
                ApiClient.getInstance().with(this).sendAirloyal(mixpanel);
                Answers.getInstance().logCustom(new CustomEvent("Sign Up - Ladoo")
                        .putCustomAttribute("Username", user.getUsername()));
                // Mixpanel gets a copy of the same parameters that are later attached to the
                // Analytics event.
                mixpanel.trackMap("Sign Up - Laddoo", new HashMap(trackParams));
            } else if (SessionManager.getInstance(this).getReferrerUri().contains("candy")) {
                ApiClient.getInstance().with(this).sendCandyAdz(mixpanel);
                Answers.getInstance().logCustom(new CustomEvent("Sign Up - CandyAdz")
                        .putCustomAttribute("Username", user.getUsername()));
                mixpanel.trackMap("Sign Up - CandyAdz", new HashMap(trackParams));

            } else if(SessionManager.getInstance(this).getReferrerUri().contains("paisa")){
                ApiClient.getInstance().with(this).sendPaisa(mixpanel);
                Answers.getInstance().logCustom(new CustomEvent("Sign Up - Paisa")
                        .putCustomAttribute("Username", user.getUsername()));
                mixpanel.trackMap("Sign Up - Paisa", new HashMap(trackParams));
            }
            else if(SessionManager.getInstance(this).getReferrerUri().contains("taskbucks")){
                Answers.getInstance().logCustom(new CustomEvent("Sign Up - TaskBucks")
                        .putCustomAttribute("Username", user.getUsername()));
                mixpanel.trackMap("Sign Up - TaskBucks", new HashMap(trackParams));
            }

            else if(SessionManager.getInstance(this).getReferrerUri().contains("mxpresso")){
                Answers.getInstance().logCustom(new CustomEvent("Sign Up - Mxpresso")
                        .putCustomAttribute("Username", user.getUsername()));
                mixpanel.trackMap("Sign Up - Mxpresso", new HashMap(trackParams));
            }

            else if(SessionManager.getInstance(this).getReferrerUri().contains("adathe")){
                Answers.getInstance().logCustom(new CustomEvent("Sign Up - Adatha")
                        .putCustomAttribute("Username", user.getUsername()));
                mixpanel.trackMap("Sign Up - Adatha", new HashMap(trackParams));
            }

            else if(SessionManager.getInstance(this).getReferrerUri().contains("expletus")){
                Answers.getInstance().logCustom(new CustomEvent("Sign Up - Expletus")
                        .putCustomAttribute("Username", user.getUsername()));
                mixpanel.trackMap("Sign Up - Expletus", new HashMap(trackParams));
            }

            else {
                Answers.getInstance().logCustom(new CustomEvent("Sign Up - Other")
                        .putCustomAttribute("Username", user.getUsername()));
                mixpanel.trackMap("Sign Up - Other", new HashMap(trackParams));
            }
        } else {
            Answers.getInstance().logCustom(new CustomEvent("Sign Up - Organic").putCustomAttribute("Username", user.getUsername()));
            mixpanel.trackMap("Sign Up - Organic", new HashMap(trackParams));
        }
        trackingBuilder.setAll(trackParams);

        trackingBuilder.setLabel(user.getUsername());
        analyticsTracker.send(trackingBuilder.build());

        setCrashlyticsUser();

        // Clears the new-user flag so sign-up tracking is tied to this first visit.
        SessionManager.getInstance(this).setNewUser(false);

        fabCreateTodo.performClick();
    }

    /**
     * Same as sign-up tracking with fewer parameters and no referrer branching; the value is still
     * 1 when a referrer is stored.
     */
    private void trackSignIn() {
        User user = daoSession.getUserDao().load(AppUtils.getUserId(this));
        final com.google.android.gms.analytics.HitBuilders.EventBuilder trackingBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
        trackingBuilder.setCategory("Onboarding");
        trackingBuilder.setAction("Sign In");
        trackingBuilder.setValue(0L);
        Map<String, String> trackParams = new HashMap<>();
        trackParams.put("af_user_name",  user.getUsername());
        trackParams.put("af_user_id", user.getId()+"");
        trackParams.put("af_user_email", user.getEmail());
        trackParams.put("Address", user.getAddress());
        if (SessionManager.getInstance(this).getReferrerUri() != null) {
            trackingBuilder.setValue(1L);
        }
        trackingBuilder.setAll(trackParams);
        trackingBuilder.setLabel(user.getUsername());
        analyticsTracker.send(trackingBuilder.build());

        Answers.getInstance().logCustom(new CustomEvent("Sign In").putCustomAttribute("Username", user.getUsername()));
        mixpanel.trackMap("Sign In", new HashMap(trackParams));

        setCrashlyticsUser();
    }

    /**
     * This tracks wether user requested to add an event or not.
     *
     * @param eventId : Indicates the event Id
     */
    public void onCalendarEventRequested(long eventId) {
        // Stored first so that onError can reuse the id if the task reports an authorization
        // error.
        pendingEventId = eventId;
        try {
            // Acts only on home feeds, tab 0 and sub-page 0; the else below belongs to the inner
            // if, so on other pages the request is dropped.
            if (mViewPager.getCurrentItem() == 0 && homeFragment.homeViewPager.getCurrentItem() == 0)
                if (AppUtils.isNetworkAvailable(this) && SessionManager.getInstance(this).getGoogleAccountName() != null) {

                    // Rebuilds the credential from the session account when the one made in
                    // onCreate had no account name.
                    if (credential.getSelectedAccountName() == null) {
                        credential = com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(UserParser.PostScopes)).setBackOff(new ExponentialBackOff()).setSelectedAccountName(SessionManager.getInstance(this).getGoogleAccountName());
                    }
                    // Loads the post by id locally and hands it to the background task, which
                    // reports back through this activity's callbacks.
                    new CalendarEventTask(credential, this, this).execute(new Post[]{daoSession
                            .getPostDao().load(eventId)});
                } else {
                    // Without network or a Google account, the bottom sheet is raised 200 dp to
                    // host the manual event form.
                    createCalendarEventBottomSheetLayout
                            .setPeekSheetTranslation(AppUtils.dpToPx(this, 200));
                    CreateCalendarEventFragment createCalendarEventFragment = new CreateCalendarEventFragment();
                    createCalendarEventFragment.setEventId(eventId);
                    createCalendarEventFragment.show(getSupportFragmentManager(), R.id.create_event_bottom_sheet);

                }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * This tracks wether user requested to add an event or not.
     *
     * @param eventId : Indicates the event Id
     */
    public void onSuggestedSectionSelected(long eventId) {
        // Like onCalendarEventRequested but with no page check; the fallback goes to the suggested
        // section detail dialog if it is showing.
        pendingEventId = eventId;
        try {

            if (AppUtils.isNetworkAvailable(this) && SessionManager.getInstance(this).getGoogleAccountName() != null) {

                if (credential.getSelectedAccountName() == null) {
                    credential = com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(UserParser.PostScopes)).setBackOff(new ExponentialBackOff()).setSelectedAccountName(SessionManager.getInstance(this).getGoogleAccountName());
                }
                new CalendarEventTask(credential, this, this).execute(new Post[]{daoSession
                        .getPostDao().load(eventId)});
            } else {
                SuggestedSectionDetailDialog suggestedSectionDetailDialog = (SuggestedSectionDetailDialog) getSupportFragmentManager().findFragmentByTag(DialogTags.SUGGESTED_SECTION_DETAIL);

                    if (suggestedSectionDetailDialog != null && suggestedSectionDetailDialog.isVisible())
                        suggestedSectionDetailDialog.showCalendarForEvent(eventId);
                }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Prompt toast message for every type of error
     *
     * @param message Message to be shown
     */
    public void showToast(final String message) {
        // Posts to the UI thread so the error callbacks can call it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onError(Exception error) {
        try {
            // Matches exact classes only, so subclasses of these exceptions fall through to the
            // generic toast, as does a null error.
            if (error != null && error.getClass().equals(GooglePlayServicesAvailabilityIOException.class)) {
                AppUtils.showPlayServicesErrorDialog(((GooglePlayServicesAvailabilityIOException) error).getConnectionStatusCode(),
                        this);
            } else if (error != null && error.getClass().equals(UserRecoverableAuthIOException.class)) {
                // An authorization failure opens the manual bottom sheet for the stored event id,
                // but only on home feeds.
                if (mViewPager.getCurrentItem() == 0 && homeFragment.homeViewPager.getCurrentItem() == 0) {
                    createCalendarEventBottomSheetLayout.setPeekSheetTranslation(AppUtils.dpToPx(this, 200));
                    CreateCalendarEventFragment createCalendarEventFragment = new CreateCalendarEventFragment();
                    createCalendarEventFragment.setEventId(pendingEventId);
                    createCalendarEventFragment.show(getSupportFragmentManager(), R.id.create_event_bottom_sheet);
                }
            } else {
                showToast("Something went wrong. Please try after some time.");
            }
        } catch (NullPointerException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMessage(String message) {
        // Messages from the calendar task are shown as short toasts.
        showToast(message);
    }
}
