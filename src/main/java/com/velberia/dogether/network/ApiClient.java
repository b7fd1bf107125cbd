/*
 * Turns every backend call the app makes into an ApiRequest: each public method picks an HTTP
 * method, a path under the server base URL and an optional JSON body, and passes them on with the
 * session token and the caller's listeners. One shared instance holds the application context and
 * one Volley queue, which with() builds and rebuilds only when the application context changes.
 * Paged lists use one scheme: a first-page method names a list key, and the matching page method
 * later reads the next_url stored under that key through setNextUrl, so the first page has to be
 * fetched before any later one. Many public methods are aliases that return this or forward to one
 * request method.
 */
package com.velberia.dogether.network;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.dogetherHome.constants.AppConstants;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.hive.Post;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one client of its backend: a singleton over a Volley queue. Callers bind a context,
 * optionally name a service, call a request method and end with a terminal call on the returned
 * {@link ApiRequest}. Bodies and answers are JSON; the session's auth token goes in a header and
 * every HTTP error reaches the error listener with its status code untouched.
 */
public class ApiClient {

    /**
     * Created on the first getInstance() call and kept for the life of the process, so context,
     * queue and stored next URLs are shared by every screen.
     */
    private static ApiClient instance;

    /**
     * Application context (or the given context when it has none), set by with(). token(),
     * setNextUrl and nearbyPlace pass it to SessionManager, so with() has to run before them.
     */
    private Context context;
    // the screen that last bound the client, so that each profile screen pages its own posts
    private int caller;
    /**
     * Built by with(). getChats calls cancelAll on it, so getChats needs with() to have run first;
     * before that the queue is null.
     */
    private RequestQueue requestQueue;
    // next_url of the last page fetched, per list
    private final Map<String, String> nextUrls = new HashMap<>();

    /**
     * Synchronized so two threads calling at once cannot each create an instance; the other
     * methods are not synchronized.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Binds a screen: it always records the caller, but replaces the queue only when the
     * application context differs. Two activities of the same app share one application context,
     * so switching between them keeps the queue and changes only caller.
     */
    public ApiClient with(Context context) {
        // Identity hash of the given context, not of the application context, so two profile
        // screens get different keys, such as "profile" + 1234 and "profile" + 5678.
        caller = System.identityHashCode(context);
        // Falls back to the given context when getApplicationContext() returns null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A reference comparison, so only a different context object causes a rebuild. The old
        // queue is stopped before it is dropped; requests still waiting in it are not moved to the
        // new queue.
        if (this.context != appContext) {
            this.context = appContext;
            if (requestQueue != null) {
                requestQueue.stop();
            }
            requestQueue = Volley.newRequestQueue(appContext);
        }
        return this;
    }

    /**
     * Aliases of with(); each one records the caller and may rebuild the queue in the same way.
     */
    public ApiClient withContext(Context context) { return with(context); }
    public ApiClient setContext(Context context) { return with(context); }
    public ApiClient init(Context context) { return with(context); }
    public ApiClient forContext(Context context) { return with(context); }

    /**
     * Service-style accessors that all return this same instance, so a chain such as
     * getInstance().with(ctx).getFeedsApi().fetchHomeFeeds(...) reaches the methods below.
     */
    public ApiClient getApi() { return this; }
    public ApiClient getApiService() { return this; }
    public ApiClient getService() { return this; }
    public ApiClient getUserService() { return this; }
    public ApiClient getEventService() { return this; }
    public ApiClient getFeedsApi() { return this; }
    public ApiClient getUsersApi() { return this; }
    public ApiClient getUserApi() { return this; }
    public ApiClient getFeedsService() { return this; }
    public ApiClient getPostService() { return this; }
    public ApiClient requests() { return this; }
    public ApiClient request() { return this; }
    public ApiClient getRequests() { return this; }
    public ApiClient service() { return this; }
    public ApiClient posts() { return this; }
    public ApiClient users() { return this; }
    public ApiClient suggestedSections() { return this; }
    public ApiClient build() { return this; }

    /**
     * Package-private; within this class only getChats uses it.
     */
    RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Keeps next_url per list key and also writes it to the session, where each write replaces the
     * last, so the session holds only the latest next_url of any list. A null nextUrl is stored as
     * well, and next() then builds its request with a null URL.
     */
    void setNextUrl(String listKey, String nextUrl) {
        nextUrls.put(listKey, nextUrl);
        SessionManager.getInstance(context).setNextUrl(nextUrl);
    }

    /**
     * Read on every request build, so a server change in AppUtils affects only requests built
     * after it.
     */
    private static String baseUrl() {
        return AppUtils.getServerUrl();
    }

    /**
     * A null value becomes an empty string, so a query such as "?q=" is still sent. Uri.encode
     * escapes reserved characters, for example "a b&c" becomes "a%20b%26c", so the value cannot
     * split into more parameters.
     */
    private static String enc(String value) {
        return Uri.encode(value == null ? "" : value);
    }

    /**
     * Read fresh for each request, so a login or logout changes the header of later requests
     * without rebuilding the client.
     */
    private String token() {
        return SessionManager.getInstance(context).getAuthToken();
    }

    /**
     * Passes a null list key, so the answer is not recorded as a page of any list.
     */
    private ApiRequest call(int method, String path, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return new ApiRequest(this, method, baseUrl() + path, body, token(), null, listener, errorListener);
    }

    /** First page of a list; its next_url is kept under listKey. */
    private ApiRequest list(String listKey, String path, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The list key travels with the request so that a page's next_url can be stored under it.
        return new ApiRequest(this, Request.Method.GET, baseUrl() + path, null, token(), listKey, listener, errorListener);
    }

    /** The page after the last one fetched for listKey (nothing is sent past the end). */
    private ApiRequest next(String listKey, Response.Listener<JSONObject> listener) {
        // Passes a null error listener, so failed page loads made through this overload reach no
        // listener here.
        return next(listKey, listener, null);
    }

    private ApiRequest next(String listKey, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // nextUrls.get gives null when no first page was recorded under this key, for instance
        // when a different screen was bound for a profile key.
        return new ApiRequest(this, Request.Method.GET, nextUrls.get(listKey), null, token(), listKey, listener, errorListener);
    }

    // accounts

    public ApiRequest checkUsername(String username, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // For example, "a b" becomes "/users/check_username?username=a%20b"; a null username sends
        // an empty value.
        return call(Request.Method.GET, "/users/check_username?username=" + enc(username), null, listener, errorListener);
    }

    public ApiRequest checkEmail(String email, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return call(Request.Method.GET, "/users/check_email?email=" + enc(email), null, listener, errorListener);
    }

    public ApiRequest resendEmailOtp(String email, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A POST with the email only in the query and no body.
        return call(Request.Method.POST, "/users/email_otp?email=" + enc(email), null, listener, errorListener);
    }

    /** Registers an account; the answer holds the new user's id and auth token. */
    public ApiRequest signUp(JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return call(Request.Method.POST, "/users", body, listener, errorListener);
    }

    /** Logs in by facebook_id, email or username; 404 when no such user. */
    public ApiRequest login(JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return call(Request.Method.POST, "/sessions", body, listener, errorListener);
    }

    public ApiRequest logout(Response.ErrorListener errorListener) {
        // Only an error listener is passed, so a successful logout reports to no listener.
        return call(Request.Method.DELETE, "/sessions", null, null, errorListener);
    }

    public ApiRequest joinWaitlist(JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return call(Request.Method.POST, "/waitlist", body, listener, errorListener);
    }

    public ApiRequest sendFeedback(JSONObject feedback) {
        // Both listeners are null, so the result is neither delivered nor reported; the returned
        // request still has to be sent.
        return call(Request.Method.POST, "/feedback", feedback, null, null);
    }

    public ApiRequest report(JSONObject report, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return call(Request.Method.POST, "/reports", report, listener, errorListener);
    }

    // referral postbacks, recorded by the backend for the ad network named in the install referrer

    public void sendAirloyal(MixpanelAPI mixpanel) {
        // Unlike most methods here, this sends the request at once and returns nothing, so callers
        // cannot attach listeners. The same holds for the two methods below.
        call(Request.Method.POST, "/postbacks/airloyal", null, null, null).send();
    }

    public void sendCandyAdz(MixpanelAPI mixpanel) {
        call(Request.Method.POST, "/postbacks/candyadz", null, null, null).send();
    }

    public void sendPaisa(MixpanelAPI mixpanel) {
        call(Request.Method.POST, "/postbacks/paisa", null, null, null).send();
    }

    // interests and profile

    public ApiRequest fetchInterestCategories(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return call(Request.Method.GET, "/interest_categories", null, listener, errorListener);
    }

    public ApiRequest interestCategories(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Alias of fetchInterestCategories, like loadInterestCategories below.
        return fetchInterestCategories(listener, errorListener);
    }

    public ApiRequest loadInterestCategories(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return fetchInterestCategories(listener, errorListener);
    }

    /** Sign-up sets the interests before the session is saved, so the token comes with the call. */
    public ApiRequest updateInterests(long userId, JSONObject body, String authToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return new ApiRequest(this, Request.Method.PUT, baseUrl() + "/users/" + userId + "/interests", body, authToken, null, listener, errorListener);
    }

    public ApiRequest put(String accessToken, JSONObject profile, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Like updateInterests, it takes the token as an argument instead of reading it from the
        // session.
        return new ApiRequest(this, Request.Method.PUT, baseUrl() + "/users/me/profile", profile, accessToken, null, listener, errorListener);
    }

    public ApiRequest updateUser(JSONObject privacy, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The given object becomes the whole body of the settings update.
        return call(Request.Method.PUT, "/users/me/settings", privacy, listener, errorListener);
    }

    public ApiRequest getUser(long userId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return call(Request.Method.GET, "/users/" + userId, null, listener, errorListener);
    }

    public ApiRequest getProfile(Object profileIdOrUsername, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // String.valueOf accepts either an id or a username, and the value is then encoded: id 42
        // gives "/users/42/profile". The key ends in caller, so each bound screen keeps its own
        // next page of posts.
        return list("profile" + caller, "/users/" + enc(String.valueOf(profileIdOrUsername)) + "/profile", listener, errorListener);
    }

    public ApiRequest getProfilePosts(Response.Listener<JSONObject> listener) {
        // Finds the next page only when the same screen was bound by with() for both calls, since
        // caller is part of the key.
        return next("profile" + caller, listener);
    }

    // follows and blocks

    /** Follows, unfollows, or asks to follow a private account; the server answers the new follow_status. */
    public ApiRequest toggleFollow(User user, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Only user.getId() is sent; the path is the same whatever the current follow state.
        return call(Request.Method.POST, "/users/" + user.getId() + "/follow", null, listener, errorListener);
    }

    public ApiRequest changeFollowStatus(User user, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Alias of toggleFollow, like toggleFollowStatus below.
        return toggleFollow(user, listener, errorListener);
    }

    public ApiRequest toggleFollowStatus(User user, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return toggleFollow(user, listener, errorListener);
    }

    public ApiRequest blockUser(long userId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return call(Request.Method.POST, "/users/" + userId + "/block", null, listener, errorListener);
    }

    public ApiRequest unblockUser(long userId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return call(Request.Method.DELETE, "/users/" + userId + "/block", null, listener, errorListener);
    }

    public ApiRequest getBlockedUsers(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A single "blocked" key, since there is only the signed-in user's block list.
        return list("blocked", "/users/me/blocked", listener, errorListener);
    }

    public ApiRequest getMoreBlockedUsers(Response.Listener<JSONObject> listener) {
        return next("blocked", listener);
    }

    public ApiRequest getFollowers(long userId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The key includes the user id, as in "followers7", so the followers of different users
        // page independently; the followings lists below do the same.
        return list("followers" + userId, "/users/" + userId + "/followers", listener, errorListener);
    }

    public ApiRequest getMoreFollowers(long userId, Response.Listener<JSONObject> listener) {
        return next("followers" + userId, listener);
    }

    public ApiRequest getFollowings(long userId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return list("followings" + userId, "/users/" + userId + "/followings", listener, errorListener);
    }

    public ApiRequest getFollowingsPage(long userId, Response.Listener<JSONObject> listener) {
        return next("followings" + userId, listener);
    }

    public ApiRequest getFacebookFriends(String source, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The source appears in both the key and the query, so each source keeps its own next
        // page.
        return list("fb" + source, "/users/me/facebook_friends?source=" + enc(source), listener, errorListener);
    }

    public ApiRequest getMoreFacebookFriends(String source, Response.Listener<JSONObject> listener) {
        return next("fb" + source, listener);
    }

    public ApiRequest removeFbSuggestion(long userId, Response.Listener<JSONObject> listener) {
        // No error listener is passed, so a failed removal reports to no listener.
        return call(Request.Method.DELETE, "/users/me/facebook_friends/" + userId, null, listener, null);
    }

    // user lists and search

    public ApiRequest searchUsers(String query, boolean typing, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The key holds the raw query text, so each search text pages separately. typing goes only
        // into the URL, so a typing search and a full search for the same text share one key.
        return list("users" + query, "/users/search?q=" + enc(query) + "&typing=" + typing, listener, errorListener);
    }

    public ApiRequest getUsers(String query, boolean typing, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return searchUsers(query, typing, listener, errorListener);
    }

    /** The next page of searchUsers; a caller holding the next URL itself passes that instead of the query. */
    public ApiRequest getMoreUsers(String queryOrUrl, boolean typing, Response.Listener<JSONObject> listener) {
        // Any value starting with "http", which includes "https", is taken as a full next-page URL
        // and fetched as is. Its list key is null, so that page's next_url is not stored.
        if (queryOrUrl != null && queryOrUrl.startsWith("http")) {
            return new ApiRequest(this, Request.Method.GET, queryOrUrl, null, token(), null, listener, null);
        }
        // Otherwise the value is the original search text, and it has to match the query given to
        // searchUsers exactly for the key to be found.
        return next("users" + queryOrUrl, listener);
    }

    public ApiRequest fetchNextUsers(String query, boolean typing, Response.Listener<JSONObject> listener) {
        // Alias of getMoreUsers, like loadMoreUsers below.
        return getMoreUsers(query, typing, listener);
    }

    public ApiRequest loadMoreUsers(String query, boolean typing, Response.Listener<JSONObject> listener) {
        return getMoreUsers(query, typing, listener);
    }

    public ApiRequest searchTaggableUsers(String query, long postId, boolean internalAudience, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The key joins post id and query: post 5 and "an" give "taggable5an". The page method
        // below has to receive the same pair to continue this list.
        return list("taggable" + postId + query, "/posts/" + postId + "/taggable_users?q=" + enc(query) + "&internal=" + internalAudience, listener, errorListener);
    }

    public ApiRequest loadMoreTaggableUsers(String query, long postId, boolean internalAudience, Response.Listener<JSONObject> listener) {
        return next("taggable" + postId + query, listener);
    }

    public ApiRequest getSuggestedUsers(String subtitle, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The subtitle is both the key suffix and an encoded query parameter, so each suggestion
        // group pages separately.
        return list("suggested" + subtitle, "/users/suggested?subtitle=" + enc(subtitle), listener, errorListener);
    }

    public ApiRequest getMoreSuggestedUsers(String subtitle, Response.Listener<JSONObject> listener) {
        return next("suggested" + subtitle, listener);
    }

    public ApiRequest getTrendingUsers(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A single "trending" key shared by every screen that lists trending users.
        return list("trending", "/users/trending", listener, errorListener);
    }

    public ApiRequest getMoreTrendingUsers(Response.Listener<JSONObject> listener) {
        return next("trending", listener);
    }

    public ApiRequest getNearbyUserSuggestions(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return list("nearbyUsers", "/users/nearby", listener, errorListener);
    }

    // posts

    /** Creates a post from the draft in CreatePostState. */
    public ApiRequest create(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // draft() is read while the request is built, so edits made to CreatePostState after this
        // call do not reach this request.
        return call(Request.Method.POST, "/posts", draft(), listener, errorListener);
    }

    /** Saves the draft in CreatePostState over the post being edited. */
    public ApiRequest update(long postId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return call(Request.Method.PUT, "/posts/" + postId, draft(), listener, errorListener);
    }

    /**
     * Turns the checked JSONException into an unchecked IllegalStateException, so create and
     * update throw at the call and no request is built from a partial body.
     */
    private static JSONObject draft() {
        try {
            return CreatePostState.buildPayload();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public ApiRequest likePost(Post post, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Only the post id is used; the same POST serves whatever the current like state.
        return call(Request.Method.POST, "/posts/" + post.getId() + "/like", null, listener, errorListener);
    }

    public ApiRequest toggleLike(Post post, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return likePost(post, listener, errorListener);
    }

    /** Joins the element's post, asks to join a private one, or leaves it when already in. */
    public ApiRequest joinPost(FeedElement feedElement, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The path uses the element's post id, not an id of the element itself.
        return call(Request.Method.POST, "/posts/" + feedElement.getPostId() + "/join", null, listener, errorListener);
    }

    public ApiRequest toggleJoin(FeedElement feedElement, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return joinPost(feedElement, listener, errorListener);
    }

    public ApiRequest getPost(long postId, long focusCommentId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // focusCommentId is always sent; a value of 0 gives "?focus_comment_id=0".
        return call(Request.Method.GET, "/posts/" + postId + "?focus_comment_id=" + focusCommentId, null, listener, errorListener);
    }

    public ApiRequest deletePost(long postId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return call(Request.Method.DELETE, "/posts/" + postId, null, listener, errorListener);
    }

    public ApiRequest respondToTag(boolean accepted, long postId, Response.Listener<JSONObject> listener) {
        // The body is a single flag, {"accepted": true} or {"accepted": false}. No error listener
        // is passed.
        return call(Request.Method.PUT, "/posts/" + postId + "/tag", flag("accepted", accepted), listener, null);
    }

    public ApiRequest getPendingRequests(long postId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The same path as getJoinRequests below, but sent through call, so no next_url is
        // recorded for it.
        return call(Request.Method.GET, "/posts/" + postId + "/join_requests", null, listener, errorListener);
    }

    public ApiRequest getJoinRequests(long postId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The key "joinRequests" + postId is separate from the "requestedNotifications" key used
        // by the notification list of join requests.
        return list("joinRequests" + postId, "/posts/" + postId + "/join_requests", listener, errorListener);
    }

    /** The next page of getJoinRequests(postId, ...): the sheet appends it. */
    public ApiRequest getJoinRequests(long postId, Response.Listener<JSONObject> listener) {
        return next("joinRequests" + postId, listener);
    }

    public ApiRequest respondToJoinRequest(boolean accept, long postId, long userId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The requester's id goes in the path, and the decision goes in an {"accepted": ...} body.
        return call(Request.Method.PUT, "/posts/" + postId + "/join_requests/" + userId, flag("accepted", accept), listener, errorListener);
    }

    public ApiRequest getDoers(long postId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Keyed by post id, like the invited, selected, liker and reposter lists below.
        return list("doers" + postId, "/posts/" + postId + "/doers", listener, errorListener);
    }

    public ApiRequest getNextDoers(long postId, Response.Listener<JSONObject> listener) {
        return next("doers" + postId, listener);
    }

    public ApiRequest getInvitedUsers(long postId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return list("invited" + postId, "/posts/" + postId + "/invited", listener, errorListener);
    }

    /** The next page of getInvitedUsers(postId, ...): the list appends it. */
    public ApiRequest getInvitedUsers(long postId, Response.Listener<JSONObject> listener) {
        return next("invited" + postId, listener);
    }

    public ApiRequest getSelectedUsers(long postId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The path ends in "/users" while the key is "selected" + postId; the two-argument
        // overload below continues it.
        return list("selected" + postId, "/posts/" + postId + "/users", listener, errorListener);
    }

    public ApiRequest getSelectedUsers(long postId, Response.Listener<JSONObject> listener) {
        return next("selected" + postId, listener);
    }

    public ApiRequest getLikers(long postId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return list("likers" + postId, "/posts/" + postId + "/likers", listener, errorListener);
    }

    public ApiRequest getMoreLikers(long postId, Response.Listener<JSONObject> listener) {
        return next("likers" + postId, listener);
    }

    public ApiRequest getReposters(long postId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return list("reposters" + postId, "/posts/" + postId + "/reposters", listener, errorListener);
    }

    public ApiRequest getReposters(long postId, Response.Listener<JSONObject> listener) {
        // Overload told apart from the first-page method only by its missing error listener.
        return next("reposters" + postId, listener);
    }

    public ApiRequest getTodoSuggestions(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Not paged: it goes through call, so no next_url is recorded.
        return call(Request.Method.GET, "/posts/suggestions", null, listener, errorListener);
    }

    // comments

    public ApiRequest addComment(long postId, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return call(Request.Method.POST, "/posts/" + postId + "/comments", body, listener, errorListener);
    }

    public ApiRequest postComment(long postId, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return addComment(postId, body, listener, errorListener);
    }

    public ApiRequest deleteComment(long commentId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Comments are deleted by their own id, with no post id in the path.
        return call(Request.Method.DELETE, "/comments/" + commentId, null, listener, errorListener);
    }

    public ApiRequest getComments(long postId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Keyed by post id, so each post's comment thread pages on its own.
        return list("comments" + postId, "/posts/" + postId + "/comments", listener, errorListener);
    }

    public ApiRequest getNextComments(long postId, Response.Listener<JSONObject> listener) {
        return next("comments" + postId, listener);
    }

    // feeds and search

    public ApiRequest fetchHomeFeeds(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return list("home", "/feeds/home", listener, errorListener);
    }

    public ApiRequest fetchNextHomeFeeds(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Unlike most page methods it passes the caller's error listener along.
        return next("home", listener, errorListener);
    }

    public ApiRequest getNearbyFeeds(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The place parameters follow the path directly: a picked place at lat 12.5 and lng 77.25
        // gives "/feeds/nearby?lat=12.5&lng=77.25", and with no picked place the path is just
        // "/feeds/nearby".
        return list("nearby", "/feeds/nearby" + nearbyPlace(), listener, errorListener);
    }

    /** The place picked for the nearby feed as lat/lng parameters; none while it follows the profile location. */
    private String nearbyPlace() {
        // Read from the session on each call, so picking a new place affects the next first-page
        // fetch.
        SessionManager session = SessionManager.getInstance(context);
        // Only the place name is checked for null; when a name is set, the coordinates are
        // appended as the session returns them.
        return session.getNearbyLocationName() == null ? ""
                : "?lat=" + session.getNearbyLatitude() + "&lng=" + session.getNearbyLongitude();
    }

    public ApiRequest getMoreNearbyFeeds(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Passes the error listener along, like fetchNextHomeFeeds.
        return next("nearby", listener, errorListener);
    }

    public ApiRequest getDiscoverFeeds(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return list("discover", "/feeds/discover", listener, errorListener);
    }

    public ApiRequest getNextDiscoverFeeds(Response.Listener<JSONObject> listener) {
        return next("discover", listener);
    }

    public ApiRequest searchPosts(String query, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Text searches use the "posts" key prefix and hashtag searches below use "hashtag", so
        // the same word pages separately in each.
        return list("posts" + query, "/posts/search?q=" + enc(query), listener, errorListener);
    }

    public ApiRequest getMoreSearchPosts(String query, Response.Listener<JSONObject> listener) {
        return next("posts" + query, listener);
    }

    public ApiRequest searchHashtag(String hashtag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return list("hashtag" + hashtag, "/posts/search?hashtag=" + enc(hashtag), listener, errorListener);
    }

    public ApiRequest getMoreHashtagPosts(String hashtag, Response.Listener<JSONObject> listener) {
        return next("hashtag" + hashtag, listener);
    }

    public ApiRequest getSearchSuggestions(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return call(Request.Method.GET, "/search/suggestions", null, listener, errorListener);
    }

    public ApiRequest getSuggestedSections(double radius, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The radius is appended as a double, for example 5.0 gives "/sections?radius=5.0". It is
        // not part of the key, so every radius shares the one "sections" slot.
        return list("sections", "/sections?radius=" + radius, listener, errorListener);
    }

    public ApiRequest getMoreSuggestedSections(double radius, Response.Listener<JSONObject> listener) {
        return next("sections", listener);
    }

    public ApiRequest getSection(String sectionId, Response.Listener<JSONObject> listener) {
        // Section ids are encoded in the path and used raw in the key. No error listener is
        // passed.
        return list("section" + sectionId, "/sections/" + enc(sectionId), listener, null);
    }

    public ApiRequest getMoreCards(String sectionId, Response.Listener<JSONObject> listener) {
        return next("section" + sectionId, listener);
    }

    // notifications

    public ApiRequest fetchNotifications(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The URL is used exactly as given, without the base URL, and with no list key, so the
        // caller has to supply a full URL and keep track of paging itself.
        return new ApiRequest(this, Request.Method.GET, url, null, token(), null, listener, errorListener);
    }

    public ApiRequest fetchPage(String url, Response.Listener<JSONObject> listener) {
        // fetchNotifications with no error listener.
        return fetchNotifications(url, listener, null);
    }

    /** Marks the notification read: it was opened, or (followAccepted) its follow request was accepted. */
    public ApiRequest sendNotificationAction(boolean followAccepted, long notificationId, Response.Listener<JSONObject> listener) {
        // The body is always {"read": true}, built by flag().
        return call(Request.Method.PUT, "/notifications/" + notificationId, flag("read", true), listener, null);
    }

    public ApiRequest getInvitedNotifications(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The type filter is in the query, and the invited and requested lists each have their own
        // key.
        return list("invitedNotifications", "/notifications?type=invited", listener, errorListener);
    }

    public ApiRequest getMoreInvitedNotifications(Response.Listener<JSONObject> listener) {
        return next("invitedNotifications", listener);
    }

    public ApiRequest getJoinRequests(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Told apart from getJoinRequests(long, ...) only by its parameter list; it lists
        // join-request notifications under "requestedNotifications".
        return list("requestedNotifications", "/notifications?type=requested", listener, errorListener);
    }

    public ApiRequest getMoreJoinRequests(Response.Listener<JSONObject> listener) {
        return next("requestedNotifications", listener);
    }

    // chats

    /** The inbox's first page; it replaces one still on its way, so two syncs of the inbox never overlap. */
    public ApiRequest getChats(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The cancel runs before the new request is built, so the new request is not cancelled by
        // it.
        getRequestQueue().cancelAll("chats");
        return list("chats", "/chats", listener, errorListener);
    }

    public ApiRequest getMoreChats(Response.Listener<JSONObject> listener) {
        return next("chats", listener);
    }

    /** Creates a group chat from the group draft in AppConstants. */
    public ApiRequest createGroupChat(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The body is read from the static group draft at call time, so that draft has to be
        // filled before this call.
        JSONObject body = new JSONObject();
        try {
            body.put("title", AppConstants.groupTitle);
            body.put("image_url", AppConstants.groupImageUrl);
            // The selected ids become a JSON array under "user_ids".
            body.put("user_ids", new JSONArray(AppConstants.selectedUserIds));
        } catch (JSONException e) {
            // Rethrown unchecked, so no request is built from a partial body.
            throw new IllegalStateException(e);
        }
        return call(Request.Method.POST, "/chats", body, listener, errorListener);
    }

    /** Adds the users picked in the group draft to a group chat. */
    public ApiRequest addGroupMembers(long chatId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            // Only the selected ids are sent; the title and image in the draft are ignored here.
            body.put("user_ids", new JSONArray(AppConstants.selectedUserIds));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return call(Request.Method.POST, "/chats/" + chatId + "/members", body, listener, errorListener);
    }

    /** Saves the edited group draft in AppConstants (title; the uploaded picture, null to keep it) and answers the group. */
    public ApiRequest getGroup(long chatId, Response.Listener<JSONObject> listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("title", AppConstants.groupTitle);
            // org.json drops a key whose value is put as null, so a null picture path leaves
            // image_url out of the body.
            body.put("image_url", AppConstants.groupPicturePath);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // A PUT with no error listener, so a failed save reports to no listener.
        return call(Request.Method.PUT, "/chats/" + chatId, body, listener, null);
    }

    public ApiRequest getGroupDetails(long chatId, Response.Listener<JSONObject> listener) {
        // A plain GET of the chat with no body and no error listener.
        return call(Request.Method.GET, "/chats/" + chatId, null, listener, null);
    }

    public ApiRequest leaveGroup(long chatId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // "me" in the path stands for the signed-in user, whose token goes with the request.
        return call(Request.Method.DELETE, "/chats/" + chatId + "/members/me", null, listener, errorListener);
    }

    public ApiRequest removeMember(long chatId, long userId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The member to remove is named by id in the path.
        return call(Request.Method.DELETE, "/chats/" + chatId + "/members/" + userId, null, listener, errorListener);
    }

    public ApiRequest sendDirectMessage(JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The given body is sent unchanged.
        return call(Request.Method.POST, "/messages", body, listener, errorListener);
    }

    /** The chat's messages, newest first; its next_url leads to the older ones. */
    public ApiRequest getChatMessages(long chatId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The key "messages" has no chat id, so all chats share one slot and getMoreChatMessages
        // continues whichever chat's page was recorded last.
        return list("messages", "/chats/" + chatId + "/messages", listener, errorListener);
    }

    public ApiRequest getMoreChatMessages(Response.Listener<JSONObject> listener) {
        return next("messages", listener);
    }

    public ApiRequest sendGroupMessage(long chatId, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Group messages name the chat in the path, while direct messages above post to
        // "/messages".
        return call(Request.Method.POST, "/chats/" + chatId + "/messages", body, listener, errorListener);
    }

    /**
     * Builds a one-key body such as {"accepted": false} or {"read": true}.
     */
    private static JSONObject flag(String key, boolean value) {
        JSONObject body = new JSONObject();
        try {
            body.put(key, value);
        } catch (org.json.JSONException ignored) {
            // a boolean always goes in
        }
        return body;
    }
}
