/*
 * Declares the Dagger component built from AppModule: each inject overload fills the @Inject
 * members of the instance passed in, and daoSession() hands the database session out directly. The
 * providers marked @Singleton (DaoSession, Database, MixpanelAPI, Tracker, RequestQueue) give one
 * instance per component. User and AsyncSession are provided anew on each injection.
 * DogetherApplication builds the component once and rebuilds it in resetSession; after that, new
 * injections get fresh singletons and a freshly read current user, while objects injected earlier
 * keep what they were given.
 */
package com.velberia.dogether.dogetherHome;

import com.velberia.dogether.createPost.activities.CreatePostActivity;
import com.velberia.dogether.createPost.activities.PhotoFiltersActivity;
import com.velberia.dogether.createPost.adapter.CreatePostAdapter;
import com.velberia.dogether.createPost.adapter.SelectedUsersAdapter;
import com.velberia.dogether.createPost.dialogFragments.SelectedUsersDialog;
import com.velberia.dogether.createPost.dialogFragments.TagUsersDialog;
import com.velberia.dogether.createPost.todoTutorial.fragments.PostInterestFragment;
import com.velberia.dogether.customLibraries.imageUpload.ImageUploadService;
import com.velberia.dogether.customLibraries.imageUpload.ProfileAndCoverPictureUploadService;
import com.velberia.dogether.dogetherHome.abstractClasses.ChatDialog;
import com.velberia.dogether.dogetherHome.abstractClasses.RequestedInvitedNotifications;
import com.velberia.dogether.dogetherHome.activities.EditProfileActivity;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.activities.UniversalSearchActivity;
import com.velberia.dogether.dogetherHome.adapters.CardFollowAdapter;
import com.velberia.dogether.dogetherHome.adapters.ChatAdapter;
import com.velberia.dogether.dogetherHome.adapters.CommentsAdapter;
import com.velberia.dogether.dogetherHome.adapters.DedicatedPostAdapter;
import com.velberia.dogether.dogetherHome.adapters.FeedsAdapter;
import com.velberia.dogether.dogetherHome.adapters.GroupSettingsUsersListAdapter;
import com.velberia.dogether.dogetherHome.adapters.InboxAdapter;
import com.velberia.dogether.dogetherHome.adapters.NotificationAdapter;
import com.velberia.dogether.dogetherHome.adapters.RequestedInvitedNotificationAdapter;
import com.velberia.dogether.dogetherHome.dialogFragments.AllSuggestedSectionDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.BlockedUserListDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.CommentsDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.CreateChatDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.CreateGroupChatDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.DedicatedPostDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.DedicatedSuggestedSectionDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.DoersInvitedListDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.FollowFBFriendsDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.FollowersListDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.FollowingsListDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.GroupChatSettingsDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.LikersListDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.NearByUserSuggestionListDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.NewGroupDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.PrivacySettingsDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.ProfilePictureView;
import com.velberia.dogether.dogetherHome.dialogFragments.RepostUsersListDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.SuggestedSectionDetailDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.TrendingUserListDialog;
import com.velberia.dogether.dogetherHome.dialogFragments.UserSearchListDialog;
import com.velberia.dogether.dogetherHome.fragments.CreateCalendarEventFragment;
import com.velberia.dogether.dogetherHome.fragments.DiscoverFragment;
import com.velberia.dogether.dogetherHome.fragments.DoersListFragment;
import com.velberia.dogether.dogetherHome.fragments.HomeFeedsFragment;
import com.velberia.dogether.dogetherHome.fragments.HomeFragment;
import com.velberia.dogether.dogetherHome.fragments.InboxFragment;
import com.velberia.dogether.dogetherHome.fragments.InvitedUsersFragment;
import com.velberia.dogether.dogetherHome.fragments.JoinRequestFragment;
import com.velberia.dogether.dogetherHome.fragments.NearByFeedsFragment;
import com.velberia.dogether.dogetherHome.fragments.NotificationFragment;
import com.velberia.dogether.dogetherHome.fragments.UserProfileFragment;
import com.velberia.dogether.dogetherHome.services.ChatService;
import com.velberia.dogether.gcm.GCMListenerService;
import com.velberia.dogether.signUp.activities.LoginActivity;
import com.velberia.dogether.signUp.dialogFragments.CappingReachedDialog;
import com.velberia.dogether.signUp.dialogFragments.ChooseInterestsDialog;
import com.velberia.dogether.signUp.adapters.InterestsAdapter;
import com.velberia.dogether.signUp.dialogFragments.OnBoardingDialog;
import com.velberia.dogether.signUp.fragments.ChooseInterests;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The dependency component: one inject method for each class that injects itself.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    /**
     * Dagger picks the overload by the argument's declared type. Passing a subclass that has no
     * overload of its own selects a supertype's overload, which fills only the members declared on
     * that supertype and above.
     */
    void inject(CreatePostActivity createPostActivity);

    void inject(PhotoFiltersActivity photoFiltersActivity);

    /**
     * Adapters come from the same component as their screens, so while it lives they share its one
     * DaoSession and RequestQueue.
     */
    void inject(CreatePostAdapter createPostAdapter);

    void inject(SelectedUsersAdapter selectedUsersAdapter);

    void inject(SelectedUsersDialog selectedUsersDialog);

    void inject(TagUsersDialog tagUsersDialog);

    void inject(PostInterestFragment postInterestFragment);

    /**
     * Services get the same singletons as screens. After resetSession, a service injected earlier
     * still holds the previous component's DaoSession until it is injected again.
     */
    void inject(ImageUploadService imageUploadService);

    void inject(ProfileAndCoverPictureUploadService profileAndCoverPictureUploadService);

    /**
     * ChatDialog is abstract, so its subclasses reach this overload unless they have one of their
     * own, and only members declared in ChatDialog and its supertypes are filled.
     */
    void inject(ChatDialog chatDialog);

    /**
     * The same holds for subclasses of this abstract type: members they declare themselves are
     * left unset by this call.
     */
    void inject(RequestedInvitedNotifications requestedInvitedNotifications);

    void inject(EditProfileActivity editProfileActivity);

    /**
     * Each User field injected runs provideCurrentUser, which reads SessionManager's user id at
     * that moment. A screen injected before a login keeps the User it got until it is injected
     * again.
     */
    void inject(MainActivity mainActivity);

    void inject(ProfileActivity profileActivity);

    void inject(UniversalSearchActivity universalSearchActivity);

    void inject(CardFollowAdapter cardFollowAdapter);

    void inject(ChatAdapter chatAdapter);

    void inject(CommentsAdapter commentsAdapter);

    void inject(DedicatedPostAdapter dedicatedPostAdapter);

    /**
     * FeedAdapter and FeedAdapter2 extend FeedsAdapter and have no overloads here. Injecting
     * either one lands on this overload and fills only FeedsAdapter's members.
     */
    void inject(FeedsAdapter feedsAdapter);

    void inject(GroupSettingsUsersListAdapter groupSettingsUsersListAdapter);

    void inject(InboxAdapter inboxAdapter);

    void inject(NotificationAdapter notificationAdapter);

    void inject(RequestedInvitedNotificationAdapter requestedInvitedNotificationAdapter);

    /**
     * AsyncSession is unscoped, so two dialogs, or two fields, never share one. A main-thread
     * listener set by one is not called for another's queries.
     */
    void inject(AllSuggestedSectionDialog allSuggestedSectionDialog);

    void inject(BlockedUserListDialog blockedUserListDialog);

    void inject(CommentsDialog commentsDialog);

    void inject(CreateChatDialog createChatDialog);

    void inject(CreateGroupChatDialog createGroupChatDialog);

    void inject(DedicatedPostDialog dedicatedPostDialog);

    void inject(DedicatedSuggestedSectionDialog dedicatedSuggestedSectionDialog);

    void inject(DoersInvitedListDialog doersInvitedListDialog);

    void inject(FollowFBFriendsDialog followFBFriendsDialog);

    void inject(FollowersListDialog followersListDialog);

    void inject(FollowingsListDialog followingsListDialog);

    void inject(GroupChatSettingsDialog groupChatSettingsDialog);

    void inject(LikersListDialog likersListDialog);

    void inject(NearByUserSuggestionListDialog nearByUserSuggestionListDialog);

    void inject(NewGroupDialog newGroupDialog);

    void inject(PrivacySettingsDialog privacySettingsDialog);

    void inject(ProfilePictureView profilePictureView);

    void inject(RepostUsersListDialog repostUsersListDialog);

    void inject(SuggestedSectionDetailDialog suggestedSectionDetailDialog);

    void inject(TrendingUserListDialog trendingUserListDialog);

    void inject(UserSearchListDialog userSearchListDialog);

    /**
     * Fragments injected here receive the same DaoSession as their host activity, as long as both
     * were injected from the same component.
     */
    void inject(CreateCalendarEventFragment createCalendarEventFragment);

    void inject(DiscoverFragment discoverFragment);

    void inject(DoersListFragment doersListFragment);

    void inject(HomeFeedsFragment homeFeedsFragment);

    void inject(HomeFragment homeFragment);

    void inject(InboxFragment inboxFragment);

    void inject(InvitedUsersFragment invitedUsersFragment);

    void inject(JoinRequestFragment joinRequestFragment);

    void inject(NearByFeedsFragment nearByFeedsFragment);

    void inject(NotificationFragment notificationFragment);

    void inject(UserProfileFragment userProfileFragment);

    void inject(ChatService chatService);

    /**
     * Any injection that needs a User requires SessionManager's user id, when set, to be a decimal
     * number. Otherwise Long.parseLong throws NumberFormatException during injection.
     */
    void inject(GCMListenerService gCMListenerService);

    /**
     * The login screen can be injected with no session. A null user id becomes 0, and if no stored
     * row has id 0 a bare User(0) is injected.
     */
    void inject(LoginActivity loginActivity);

    void inject(CappingReachedDialog cappingReachedDialog);

    void inject(ChooseInterestsDialog chooseInterestsDialog);

    void inject(InterestsAdapter interestsAdapter);

    void inject(OnBoardingDialog onBoardingDialog);

    /**
     * MixpanelAPI and the analytics Tracker are singletons, so every class here that injects them
     * sends through one client per component.
     */
    void inject(ChooseInterests chooseInterests);

    /** The database session, for the base screen's upkeep (sync and logout). */
    com.velberia.dogether.hive.DaoSession daoSession();
}
