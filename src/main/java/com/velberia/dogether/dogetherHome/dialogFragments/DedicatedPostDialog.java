/*
 * Shows one post with its comment thread full screen, loads both from the API and mirrors the
 * result into the local DAO session. After init or initWithCommentId sets postId, onViewCreated
 * injects dependencies and calls fetchPost. Its success listener runs bindPost, trims the comments
 * and calls showPost, which hands a state Bundle to DedicatedPostAdapter. Adapter callbacks for
 * joining, updating, deleting and replying write back into the shared post, postMembership and
 * comments fields and persist them. The comment box tracks @mentions through a TextWatcher, a
 * debounced user search and a tagging list, and sends text with @[id:name] markers.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.util.ExponentialBackOff;
import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.adapters.DedicatedPostAdapter;
import com.velberia.dogether.dogetherHome.adapters.TaggingUsersAdapter;
import com.velberia.dogether.dogetherHome.interfaces.CalendarEventCallback;
import com.velberia.dogether.dogetherHome.interfaces.ApiErrorCallback;
import com.velberia.dogether.dogetherHome.listeners.CommentDeleteListener;
import com.velberia.dogether.dogetherHome.listeners.CommentDeleteListener2;
import com.velberia.dogether.dogetherHome.listeners.PostUpdateListener;
import com.velberia.dogether.dogetherHome.interfaces.OnPostDeletedListener;
import com.velberia.dogether.dogetherHome.listeners.ReplyListener;
import com.velberia.dogether.dogetherHome.interfaces.PostUpdateCallback;
import com.velberia.dogether.dogetherHome.interfaces.JoinRequestResultListener;
import com.velberia.dogether.dogetherHome.interfaces.OnPostUpdatedListener;
import com.velberia.dogether.dogetherHome.models.TaggedUser;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.dogetherHome.fragments.CreateCalendarEventFragment;
import com.velberia.dogether.dogetherHome.fragments.JoinRequestFragment;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.hive.Post;
import com.velberia.dogether.hive.PostImage;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.CalendarEventTask;
import com.velberia.dogether.utils.EndlessScrollListener;
import com.velberia.dogether.utils.IntentExtras;
import com.velberia.dogether.utils.SessionManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Acts as the listener for its own helpers. DedicatedPostAdapter, TaggingUsersAdapter and
 * CalendarEventTask all receive this instance, so their callbacks land here and change the
 * fragment's shared state.
 */
public class DedicatedPostDialog extends DialogFragment implements View.OnLayoutChangeListener, CalendarEventCallback, ApiErrorCallback, CommentDeleteListener, CommentDeleteListener2, PostUpdateListener, OnPostDeletedListener, ReplyListener, PostUpdateCallback {

    @BindView(R.id.get_request_bottom_sheet)
    BottomSheetLayout dedicatedPostBottomSheetLayout;
    @BindView(R.id.no_internet_image)
    ImageView noInternetImage;
    @BindView(R.id.dedicated_post_recycler_view)
    RecyclerView dedicatedPostRecyclerView;
    @BindView(R.id.dedicated_post_progress_bar)
    LinearLayout progressBar;
    @BindView(R.id.dedicated_post_tagging_users_recycler_view)
    RecyclerView taggingUsersRecyclerView;
    @BindView(R.id.dedicated_activity_title)
    TextView dedicatedPostActivityTitle;
    @BindView(R.id.dedicated_post_comment_send_button)
    ImageView dedicatedPostSendCommentButton;
    @BindView(R.id.dedicated_post_new_comment)
    EditText dedicatedPostCommentField;
    @BindView(R.id.dedicated_post_no_internet_layout)
    ScrollView noInternetConnectionLayout;
    @BindView(R.id.dedicated_post_comments_layout)
    RelativeLayout dedicatedPostCommentsLayout;
    @BindView(R.id.dedicated_post_tagging_users_window)
    FrameLayout taggingUsersWindow;

    /**
     * Filled by the application component in onViewCreated. Every DAO read and write below depends
     * on it, so injection must happen before the fetch response arrives.
     */
    @Inject
    DaoSession dataManager;

    /**
     * Null until bindPost parses a response. showPost, createStateBundle, isRestrictedForUser and
     * several listeners dereference it, and onDismiss passes whatever it holds to the update
     * listener.
     */
    private Post post;
    Unbinder unbinder;
    private long postId;
    private Typeface typeface;
    /**
     * Set by onUserSelected when a user is picked from the tagging list. While true,
     * onLayoutChange skips its auto-scroll and afterTextChanged does not rewrite the field with
     * display text. It is cleared on send and when the field becomes blank.
     */
    private boolean mentionMode = false;
    private boolean fromProfileFeed = false;
    /**
     * Set by onPostDeleted just before dismiss, so onDismiss does not report a deleted post back
     * as updated.
     */
    private boolean postDismissed = false;
    /**
     * Read only by showPost. When false, no initial scroll happens, even if a focus comment was
     * requested.
     */
    private boolean scrollToLatest = false;
    /**
     * Server comment total. It is seeded from the parsed post in the fetch listener, then replaced
     * by the "count" value returned after each add or delete.
     */
    private int commentCount;
    /**
     * Length of the text before the latest edit, recorded in beforeTextChanged. afterTextChanged
     * compares against it to tell deletions from insertions.
     */
    private int previousTextLength;

    /**
     * -1 means no comment to focus. The value is sent with the post request, drives
     * findCommentPosition and reaches the adapter as the unread comment id.
     */
    private long focusCommentId;
    /**
     * List index computed by findCommentPosition. It stays at its previous value unless the focus
     * comment is found in the trimmed list.
     */
    private int scrollPosition;
    /**
     * Peek height from AppUtils, forwarded to the adapter through the state Bundle.
     */
    private float peekOffset = 0;
    /**
     * OAuth2 credential for the post scopes, with exponential back-off. addToCalendar rebuilds it
     * when no account was selected at creation.
     */
    private GoogleAccountCredential credential;

    /**
     * Derived in bindPost and saved across recreation in onSaveInstanceState. It is passed to the
     * adapter under "notif_type".
     */
    public String notificationType;
    /**
     * Feed entry linking the post to its creator. bindPost builds it; the update callbacks and the
     * join-request listener replace it; it is persisted alongside the post.
     */
    private FeedElement postMembership;

    /**
     * Users array from the post response, set to an empty array when absent so createStateBundle
     * can serialise it. The join-request listener may swap in a longer list.
     */
    private JSONArray users;
    /**
     * Rebuilt from scratch by bindTaggingUsers for each page, so it holds only the latest page's
     * users.
     */
    private ArrayList<User> taggingUsersList;
    /**
     * Null until showTaggingUsers first runs, then recreated on every call. searchUsersForTagging
     * and fetchTaggingUsers pass it to sendPaged.
     */
    private EndlessScrollListener taggingScrollListener;

    private OnPostUpdatedListener postUpdateListener;
    private OnPostDeletedListener postDismissListener;
    private TaggingUsersAdapter taggingUsersAdapter;
    private DedicatedPostAdapter commentAdapter;

    /**
     * Draft comment text. onReply and onUserSelected write <b>name</b> markup into it, and
     * buildCommentMessage turns it into the message that is sent.
     */
    public String commentText;
    /**
     * Scratch output of setCommentText and buildCommentMessage: the draft with tagged names
     * wrapped in <b> tags.
     */
    public String formattedCommentText;
    /**
     * Comment JSON held by the fragment. It starts as the trimmed, reversed page from the fetch,
     * grows with each posted comment and shrinks with each delete.
     */
    private JSONArray comments;
    /**
     * Users mentioned in the draft. bindTaggingUsers filters them out of search results,
     * removeStaleTags drops any whose name left the text, and a blank field clears the list.
     */
    private List<TaggedUser> taggedUsers = new ArrayList<>();
    /**
     * Debounce timer for the mention search. A fresh one is scheduled after each qualifying edit;
     * onTextChanged and onDestroyView cancel the pending one.
     */
    private Timer searchTimer;

    /**
     * Opens the post with no focus comment. Call it before the dialog is shown, because
     * onViewCreated fetches using postId.
     */
    public void init(long postId, Context context) {
        this.postId = postId;
        focusCommentId = -1;
        peekOffset = AppUtils.getPeekHeight(context);
    }

    /**
     * Same as init, but the fetch carries commentId, and showPost can scroll to that comment when
     * scrollToLatest is set.
     */
    public void initWithCommentId(long postId, long commentId, Context context) {
        this.postId = postId;
        focusCommentId = commentId;
        peekOffset = AppUtils.getPeekHeight(context);
    }

    /**
     * Kept across recreation and passed to the adapter under FROM_PROFILE.
     */
    public void setProfileFeed(boolean isProfileFeed) {
        fromProfileFeed = isProfileFeed;
    }

    public void setPostUpdateListener(OnPostUpdatedListener postUpdateListener) {
        this.postUpdateListener = postUpdateListener;
    }

    /**
     * When this listener is set, a delete coming from the adapter forwards the id and closes the
     * dialog. Without it, onPostDeleted does nothing.
     */
    public void setPostDismissListener(OnPostDeletedListener postDismissListener) {
        this.postDismissListener = postDismissListener;
    }

    public void setScrollToLatest(boolean scrollToLatest) {
        this.scrollToLatest = scrollToLatest;
    }

    /** Closes the post screen, as the host does when the feed behind it is reloaded. */
    public void close() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the app theme. onCreateDialog passes getTheme() into its Dialog, so this style
        // takes effect there.
        setStyle(2, R.style.Dogether_Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dedicated_post_layout, container, false);
        // Binds the @BindView fields and the @OnClick handler. The Unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, v);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // SOFT_INPUT_ADJUST_RESIZE lets the keyboard shrink the layout. That is the bottom-edge
        // change onLayoutChange reacts to by scrolling to the latest comment.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the two values written in onSaveInstanceState.
        if (savedInstanceState != null) {
            notificationType = savedInstanceState.getString("n_type");
            fromProfileFeed = savedInstanceState.getBoolean("profile_feed");
        }
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
        // Typeface handed to AppUtils.buildMentionText when mention spans are built in
        // setCommentText.
        typeface = TypefaceUtils.load(getContext().getAssets(), "fonts/openSansSemibold.ttf");
        credential = GoogleAccountCredential.usingOAuth2(getContext().getApplicationContext(),
                Arrays.asList(UserParser.PostScopes))
                .setBackOff(new ExponentialBackOff())
                .setSelectedAccountName(SessionManager.getInstance(getContext()).getGoogleAccountName());
        // Starts in the loading state: progress is visible, and the error layout and list stay
        // hidden until the fetch answers. The retry button repeats this sequence.
        progressBar.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<>(Arrays.asList(noInternetConnectionLayout, dedicatedPostRecyclerView)));
        fetchPost();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("n_type", notificationType);
        outState.putBoolean("profile_feed", fromProfileFeed);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Static flag from the create-post flow. When it is set, the dialog closes as soon as it
        // resumes.
        if (CreatePostState.closeOnResume) {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Cancels a pending mention search so its timer thread does not send a request after the
        // views are unbound.
        if (searchTimer != null)
            searchTimer.cancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back key first closes an open tagging window. It dismisses the dialog only when that
        // window is hidden or unbound.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (taggingUsersWindow != null && taggingUsersWindow.getVisibility() == View.VISIBLE) {
                    hideTaggingWindow();
                } else
                    super.onBackPressed();
            }
        };
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reports the current post to the host on every dismissal except after a delete, where
        // postDismissed is already true.
        if (!postDismissed && postUpdateListener != null)
            postUpdateListener.onPostUpdated(post);
        super.onDismiss(dialog);
    }

    /**
     * Called from showPost after a successful fetch. It sets up the list and the title and
     * attaches the comment watcher.
     */
    private void initPostViews() {
        dedicatedPostRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        dedicatedPostActivityTitle.setText(post.getTitle());
        dedicatedPostCommentField.addTextChangedListener(commentTextWatcher);
    }

    /**
     * createStateBundle reads post, comments and users, so this must run only after the fetch
     * listener has filled all three. It scrolls only when there is more than one item and
     * scrollToLatest is set: to scrollPosition when a focus comment exists, otherwise to the last
     * item.
     */
    private void showPost() {
        initPostViews();
        progressBar.setVisibility(View.GONE);
        dedicatedPostRecyclerView.setVisibility(View.VISIBLE);
        commentAdapter = new DedicatedPostAdapter(getContext(), createStateBundle());
        commentAdapter.setPostDeleteListener(this);
        commentAdapter.setPostUpdateListener(this);
        commentAdapter.setWithCountListener(this);
        commentAdapter.setReplyListener(this);
        commentAdapter.setCommentDeleteListener(this);
        dedicatedPostRecyclerView.setAdapter(commentAdapter);
        // A shrinking list, such as when the keyboard opens, then triggers the delayed scroll in
        // onLayoutChange.
        dedicatedPostRecyclerView.addOnLayoutChangeListener(this);
        commentAdapter.notifyDataSetChanged();
        if (commentAdapter.getItemCount() > 1 && scrollToLatest) {
            if (focusCommentId != -1) {
                dedicatedPostRecyclerView.scrollToPosition(scrollPosition);
            } else
                dedicatedPostRecyclerView.scrollToPosition(commentAdapter.getItemCount() - 1);
        }
    }

    /**
     * Builds a new adapter over the current taggingUsersList on each call, then replaces the
     * endless-scroll listener so it follows the new adapter.
     */
    private void showTaggingUsers() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        taggingUsersRecyclerView.setLayoutManager(layoutManager);
        taggingUsersAdapter = new TaggingUsersAdapter(taggingUsersList, getContext(), this);
        taggingUsersRecyclerView.setAdapter(taggingUsersAdapter);
        // Removing before adding leaves exactly one layout listener after repeated calls. The old
        // scroll listener is swapped out the same way.
        taggingUsersRecyclerView.removeOnLayoutChangeListener(this);
        taggingUsersRecyclerView.addOnLayoutChangeListener(this);
        if (taggingScrollListener != null)
            taggingUsersRecyclerView.removeOnScrollListener(taggingScrollListener);
        // When the list nears its end and the network is up, this loads the next page for the
        // mention query still in commentText. The fetch success listener adds that page.
        taggingScrollListener = new EndlessScrollListener(getContext(), layoutManager, taggingUsersAdapter, new EndlessScrollListener.ScrollCallback() {
            @Override
            public void onLoadMore() {
                if (AppUtils.isNetworkAvailable(getContext()))
                    fetchTaggingUsers(AppUtils.getMentionQuery(commentText));
            }
        }, "tagging_users_in_comments_dialog");
        taggingUsersRecyclerView.addOnScrollListener(taggingScrollListener);
        taggingUsersAdapter.notifyDataSetChanged();
    }

    /**
     * Overwrites postId with eventId; onError later uses it for the manual calendar sheet. With
     * Play Services and a stored Google account name, CalendarEventTask runs on the locally stored
     * post and gets this fragment as both callbacks. Otherwise CreateCalendarEventFragment opens
     * in the bottom sheet with a 200 dp peek. A NullPointerException, for example from a detached
     * fragment, is only logged.
     */
    public void addToCalendar(long eventId) {
        postId = eventId;
        try {
            if (AppUtils.isGooglePlayServicesAvailable(getActivity()) && SessionManager.getInstance(getContext()).getGoogleAccountName() != null) {
                // Rebuilds the credential when none was selected at creation, using the account
                // name the outer check just found to be present.
                if (credential.getSelectedAccountName() == null) {
                    credential = GoogleAccountCredential.usingOAuth2(getContext().getApplicationContext(), Arrays.asList(UserParser.PostScopes))
                            .setBackOff(new ExponentialBackOff())
                            .setSelectedAccountName(SessionManager.getInstance(getContext()).getGoogleAccountName());
                }
                new CalendarEventTask(credential, this, this).execute(dataManager.getPostDao().load(eventId));
            } else {
                dedicatedPostBottomSheetLayout.setPeekSheetTranslation(AppUtils.dpToPx(getContext(), 200));
                CreateCalendarEventFragment createCalendarEventFragment = new CreateCalendarEventFragment();
                createCalendarEventFragment.setEventId(eventId);
                createCalendarEventFragment.show(getChildFragmentManager(), R.id.get_request_bottom_sheet);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread so callers on any thread can show the toast.
     */
    void showToast(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The class comparison is exact, so only these two exception types take the special paths;
     * subclasses and other errors get the generic toast. A Play Services error shows the platform
     * dialog. A recoverable auth error falls back to the manual calendar sheet for postId. Null
     * and IllegalStateException failures are logged.
     */
    @Override
    public void onError(Exception e) {
        try {
            if (e != null && e.getClass().equals(GooglePlayServicesAvailabilityIOException.class))
                AppUtils.showPlayServicesErrorDialog(((GooglePlayServicesAvailabilityIOException) e).getConnectionStatusCode(), getActivity());
            else if (e != null && e.getClass().equals(UserRecoverableAuthIOException.class)) {
                dedicatedPostBottomSheetLayout.setPeekSheetTranslation(AppUtils.dpToPx(getContext(), 200));
                CreateCalendarEventFragment createCalendarEventFragment = new CreateCalendarEventFragment();
                createCalendarEventFragment.setEventId(postId);
                createCalendarEventFragment.show(getChildFragmentManager(), R.id.get_request_bottom_sheet);
            } else showToast("Something went wrong. Please try after some time.");
        } catch (NullPointerException | IllegalStateException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    /**
     * focusCommentId goes with the request, and is -1 when none was set.
     */
    private void fetchPost() {
        ApiClient.getInstance().with(getContext()).getApi()
                .getPost(postId, focusCommentId, createPostSuccessListener(), createPostErrorListener())
                .send();
    }

    private Response.Listener<JSONObject> createPostSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Fills post and postMembership and derives notificationType. It has to come
                    // before the commentCount read below.
                    if (response.has("post") && !response.isNull("post"))
                        bindPost(response.getJSONObject("post"));
                    if (response.has("comments") && !response.isNull("comments")) {
                        commentCount = post.getCommentCount();
                        // If the post reports zero comments, comments is an empty array, whatever
                        // the response carries.
                        if (commentCount != 0) {
                            adjustRecyclerPadding();
                            dedicatedPostCommentsLayout.setVisibility(View.VISIBLE);
                            // Example: a response with 11 comments yields 10. The response's tenth
                            // entry comes first and its first entry comes last.
                            comments = reverseLatestComments(response.getJSONArray("comments"));
                            if (commentCount > 0) {
                                // The position lookup runs on the trimmed, reversed array, which
                                // is what the adapter receives.
                                if (focusCommentId != -1)
                                    findCommentPosition();
                            }
                        } else
                            comments = new JSONArray();
                    } else
                        comments = new JSONArray();
                    // A missing or empty users array becomes a fresh empty array, so
                    // createStateBundle can serialise it.
                    if (response.has("users") && !response.isNull("users")) {
                        if (response.getJSONArray("users").length() != 0)
                            users = response.getJSONArray("users");
                        else users = new JSONArray();
                    } else users = new JSONArray();
                    showPost();
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Shows the error screen only while the list has at most one item. A failure with more content
     * already loaded leaves that content on screen.
     */
    private Response.ErrorListener createPostErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (commentAdapter == null || commentAdapter.getItemCount() <= 1)
                    showErrorState(error.networkResponse);
            }
        };
    }

    /**
     * params carries the "message" built by buildCommentMessage.
     */
    private void postComment(JSONObject params) {
        ApiClient.getInstance().with(getContext()).getApi().addComment(postId, params, createCommentSuccessListener(), createCommentErrorListener()).send();
    }

    /**
     * Appends the server's comment to both the local JSON and the adapter, scrolls to it and
     * persists the new count. Clearing the field fires afterTextChanged with blank text. That
     * hides the tagging window, clears taggedUsers and disables send until the user types again.
     */
    private Response.Listener<JSONObject> createCommentSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    comments.put(response.getJSONObject("comment"));
                    dedicatedPostCommentField.setText("");
                    dedicatedPostCommentField.setFocusable(true);
                    // The server's count replaces the local one; it is not incremented locally.
                    commentCount = response.getInt("count");
                    commentAdapter.setTotalComments(commentCount);
                    commentAdapter.addComments(new JSONArray().put(response.getJSONObject("comment")), false);
                    commentAdapter.notifyItemInserted(commentAdapter.getItemCount() - 1);
                    dedicatedPostRecyclerView.scrollToPosition(commentAdapter.getItemCount() - 1);
                    commentAdapter.refreshPost(post);
                    post.setCommentCount(commentCount);
                    post.update();
                    // Post and feed entry are updated in place, then inserted or replaced, so both
                    // tables carry the new count.
                    postMembership.setPost(post);
                    postMembership.update();
                    dataManager.getPostDao().insertOrReplace(post);
                    dataManager.getFeedElementDao().insertOrReplace(postMembership);
                    // Reset after setText so the next draft starts empty.
                    commentText = "";
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * A 401 logs the user out. For a 403, the body is decoded as UTF-8 JSON and its "errors"
     * string decides the outcome. Once the try reaches its end, the send button, which onClick
     * disabled, is re-enabled so the user can retry.
     */
    private Response.ErrorListener createCommentErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.statusCode == 401)
                            AppUtils.logout(getContext());
                        else if (error.networkResponse.statusCode == 403) {
                            // "only doers" shows the doers-only message. "disabled" or
                            // "Unauthorized" logs the user out. Both checks run, so one message
                            // can trigger both.
                            String response = new JSONObject(new String(error.networkResponse.data, "UTF-8")).getString("errors");
                            if (response.contains("only doers"))
                                AppUtils.showDoersOnlyMessage(getContext(), post.getType().equals("todo"));
                            if (response.contains("disabled") || response.contains("Unauthorized"))
                                AppUtils.logout(getContext());
                        }
                    }
                    dedicatedPostSendCommentButton.setImageDrawable(AppUtils.getDrawable(getContext(), R.drawable.btn_send_active));
                    dedicatedPostSendCommentButton.setClickable(true);
                } catch (JSONException | NullPointerException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Called from the search Timer's thread, started in afterTextChanged. The first page of
     * results replaces the tagging list.
     */
    private void searchUsersForTagging(String searchTerm) {
        ApiClient.getInstance().with(getContext()).getApi().searchUsers(searchTerm, true, createTagSearchSuccessListener(), createTagSearchErrorListener())
                .sendPaged(taggingScrollListener);
    }

    /**
     * Requests the next page for the same query. Its results go to addUsers instead of replacing
     * the list.
     */
    private void fetchTaggingUsers(String searchTerm) {
        ApiClient.getInstance().with(getContext()).getApi().loadMoreUsers(searchTerm, true,
                createTagFetchSuccessListener()).sendPaged(taggingScrollListener);
    }

    /**
     * A non-empty page, filtered by bindTaggingUsers, either opens the window (whose animation
     * ends in showTaggingUsers) or rebuilds the list if the window is already open. An empty page
     * closes the window.
     */
    private Response.Listener<JSONObject> createTagSearchSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getJSONArray("users").length() != 0) {
                        bindTaggingUsers(response.getJSONArray("users"));
                        if (taggingUsersWindow.getVisibility() == View.GONE)
                            showTaggingWindow();
                        else showTaggingUsers();
                    } else hideTaggingWindow();
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * After bindTaggingUsers, taggingUsersList holds only this page, so addUsers receives just the
     * new users.
     */
    private Response.Listener<JSONObject> createTagFetchSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getJSONArray("users").length() != 0) {
                        bindTaggingUsers(response.getJSONArray("users"));
                        taggingUsersAdapter.addUsers(taggingUsersList);
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Clears and hides only the inner list; the window frame keeps its visibility.
     */
    private Response.ErrorListener createTagSearchErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                taggingUsersRecyclerView.setAdapter(null);
                hideViews(new ArrayList<>(Collections.singleton(taggingUsersRecyclerView)));
            }
        };
    }

    /**
     * onCommentDelete passes in the comment's server id, the index removed from the local JSON and
     * the adapter, and a third value that reaches notifyItemRemoved.
     */
    private void deleteComment(int commentId, final int commentPosition, final int commentCount) {
        ApiClient.getInstance().with(getContext()).getApi()
                .deleteComment(commentId, createDeleteCommentSuccessListener(commentPosition, commentCount),
                        createDeleteCommentErrorListener())
                .send();
    }

    /**
     * Inside this listener the commentCount parameter shadows the field, so the field is reached
     * through DedicatedPostDialog.this, and notifyItemRemoved receives the parameter. The same
     * commentPosition is removed from the local JSON and from the adapter. Then the server's count
     * is written to the post and both DAOs.
     */
    private Response.Listener<JSONObject> createDeleteCommentSuccessListener(final int commentPosition, final int commentCount) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    DedicatedPostDialog.this.commentCount = response.getInt("count");
                    comments.remove(commentPosition);
                    commentAdapter.notifyItemRemoved(commentCount);
                    commentAdapter.removeComment(commentPosition);
                    post.setCommentCount(DedicatedPostDialog.this.commentCount);
                    post.update();
                    postMembership.setPost(post);
                    postMembership.update();
                    commentAdapter.refreshPost(post);
                    dataManager.getPostDao().insertOrReplace(post);
                    dataManager.getFeedElementDao().insertOrReplace(postMembership);
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Only shows a toast; local comments and counts stay unchanged.
     */
    private Response.ErrorListener createDeleteCommentErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), "Unable to delete comment", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Saves the creator, then parses the post against the stored row. The stored row's localData
     * is read before parsing and written back after, so it survives the refresh. It is null when
     * no row exists yet.
     */
    private void bindPost(JSONObject jsonPost) throws JSONException {
        ArrayList<PostImage> postImages = new ArrayList<>();
        JSONObject jsonCreatedBy = jsonPost.getJSONObject("created_by");
        JSONArray jsonImages = jsonPost.getJSONArray("images");
        User user = UserParser.parseUser(jsonCreatedBy);
        dataManager.getUserDao().insertOrReplace(user);
        String existingPostValue = null;
        if (dataManager.getPostDao().load(postId) != null)
            existingPostValue = dataManager.getPostDao().load(postId).getLocalData();
        post = UserParser.parsePost(jsonPost, dataManager.getPostDao().load(postId), getContext());
        post.setLocalData(existingPostValue);
        dataManager.getPostDao().insertOrReplace(post);
        if (user.getId() == AppUtils.getUserId(getContext()) && post.getJoinRequestCount() != null && post.getJoinRequestCount() > 0)
            notificationType = "join_req";
        else if (post.getType().equals("todo") && user.getId() == AppUtils.getUserId(getContext()) && post.getDate() != null && org.joda.time.format.DateTimeFormat.forPattern("dd#MMM''yy#EEE").parseDateTime(post.getDate()).plusDays(1).isBeforeNow())
            notificationType = "todo_completed";
        else if (post.getIsTagged() != null && post.getIsTagged())
            notificationType = "tag";
        else
            notificationType = null;
        postImages.addAll(UserParser.parsePostImages(jsonImages, post));
        // Builds the feed entry that ties the post to its creator at position 0. It becomes
        // postMembership, which later updates persist.
        FeedElement feedElement = new FeedElement();
        feedElement.setPost(post);
        feedElement.setPosition(0);
        feedElement.setActive(true);
        feedElement.setUser(user);
        feedElement.setUserId(user.getId());
        feedElement.setCreatorId(user.getId());
        postMembership = feedElement;
        dataManager.getFeedElementDao().insertOrReplace(feedElement);
        dataManager.getPostImageDao().insertOrReplaceInTx(postImages);
        dataManager.clear();
    }

    // Takes at most the first ten comments of the response, in reverse order
    private JSONArray reverseLatestComments(JSONArray mayHaveOneMoreComment) throws JSONException {
        JSONArray hasOnlyTenComments = new JSONArray();
        // Example: 12 entries give arrayLimit 9 and copy indices 9 down to 0. 4 entries copy 3
        // down to 0. An empty array gives -1 and an empty result.
        int arrayLimit = 0;
        if (mayHaveOneMoreComment.length() > 10)
            arrayLimit = 9;
        else arrayLimit = mayHaveOneMoreComment.length() - 1;
        for (int i = arrayLimit; i >= 0; i--) {
            hasOnlyTenComments.put(mayHaveOneMoreComment.get(i));
        }
        return hasOnlyTenComments;
    }

    /**
     * Turns a page of users into User entities and persists them. Anyone whose id is already in
     * taggedUsers is dropped, so a person cannot be picked twice.
     */
    private void bindTaggingUsers(JSONArray response) throws JSONException {
        taggingUsersList = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            JSONObject jsonTaggingUser = response.getJSONObject(i);
            boolean addUser = true;
            if (taggedUsers.size() != 0) {
                for (TaggedUser taggedUser : taggedUsers) {
                    if (jsonTaggingUser.getLong("id") == taggedUser.getId()) {
                        addUser = false;
                        break;
                    }
                }
            }
            if (addUser) {
                User taggingUser = UserParser.parseUser(jsonTaggingUser);
                String tagStatus;
                // isNull is also true when the key is absent, so a missing status counts as
                // "none".
                if (jsonTaggingUser.isNull("do_tag_status"))
                    tagStatus = "none";
                else
                    tagStatus = jsonTaggingUser.getString("do_tag_status");
                // "joined" and "invited" set the matching flag; any other status clears both.
                switch (tagStatus) {
                    case "joined":
                        taggingUser.setJoined(true);
                        taggingUser.setInvited(false);
                        break;
                    case "invited":
                        taggingUser.setJoined(false);
                        taggingUser.setInvited(true);
                        break;
                    default:
                        taggingUser.setJoined(false);
                        taggingUser.setInvited(false);
                        break;
                }
                taggingUsersList.add(taggingUser);
            }
        }
        dataManager.getUserDao().insertOrReplaceInTx(taggingUsersList);
        dataManager.clear();
    }

    /**
     * Acts only when a dismiss listener is set. postDismissed is raised before dismiss so that
     * onDismiss skips the update callback.
     */
    @Override
    public void onPostDeleted(long postId) {
        if (postDismissListener != null) {
            postDismissed = true;
            postDismissListener.onPostDeleted(postId);
            dismiss();
        }
    }

    /**
     * A joined user goes to the calendar flow for this post. Otherwise the join-request sheet
     * opens, sized by the count passed in.
     */
    @Override
    public void onWithCountChanged(boolean userJoined, int commentCount) {
        if (userJoined)
            addToCalendar(postId);
        else showJoinRequest(commentCount);
    }

    /**
     * Adopts the adapter's post and feed entry, saves each through update and insertOrReplace, and
     * redraws the list.
     */
    @Override
    public void onPostUpdated(FeedElement updatedPostUser, Post updatedPost, int listPosition) {
        post = updatedPost;
        updatedPost.update();
        postMembership = updatedPostUser;
        updatedPostUser.update();
        commentAdapter.notifyDataSetChanged();
        dataManager.getPostDao().insertOrReplace(updatedPost);
        dataManager.getFeedElementDao().insertOrReplace(updatedPostUser);
    }

    /**
     * Same as onPostUpdated, but also adopts the adapter's comment array. A NullPointerException
     * is logged.
     */
    @Override
    public void onCommentsUpdated(FeedElement updatedPostUser, Post updatedPost, JSONArray comments, int listPosition) {
        try {
            post = updatedPost;
            updatedPost.update();
            postMembership = updatedPostUser;
            updatedPostUser.update();
            this.comments = comments;
            commentAdapter.notifyDataSetChanged();
            dataManager.getPostDao().insertOrReplace(updatedPost);
            dataManager.getFeedElementDao().insertOrReplace(updatedPostUser);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReply(TaggedUser taggedUser) {
        try {
            if (!taggedUsers.contains(taggedUser))
                taggedUsers.add(taggedUser);
            if (commentText == null)
                commentText = "";
            if (commentText.length() == 1 && commentText.contains("@"))
                commentText = "<b>" + taggedUser.getName() + "</b>" + " ";
            else if (commentText.length() > 1 && commentText.contains("@"))
                commentText = commentText.split("@")[0] + "<b>" + taggedUser.getName() + "</b>" + " ";
            else
                commentText = commentText + "<b>" + taggedUser.getName() + "</b>" + " ";
            setCommentText(commentText);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives mention handling and the send button on every edit. That includes edits made by
     * setText inside this class.
     */
    TextWatcher commentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence text, int i, int i1, int i2) {
            previousTextLength = text.toString().length();
        }

        @Override
        public void onTextChanged(CharSequence text, int i, int i1, int i2) {
            // Cancelling on each keystroke debounces the search. Only an edit followed by 500 ms
            // with no further change reaches searchUsersForTagging.
            if (searchTimer != null)
                searchTimer.cancel();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Blank or whitespace-only text resets the mention state and disables send.
            if (editable.toString().trim().length() <= 0) {
                hideTaggingWindow();
                if (mentionMode)
                    mentionMode = false;
                taggedUsers.clear();
                dedicatedPostSendCommentButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_send_inactive));
                dedicatedPostSendCommentButton.setClickable(false);
            } else if (editable.toString().trim().length() == 201) {
                // At a trimmed length of 201, send is disabled and a centred toast appears.
                dedicatedPostSendCommentButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_send_inactive));
                dedicatedPostSendCommentButton.setClickable(false);
                Toast toast = Toast.makeText(getContext(), "Limit exceeded.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // Stores the draft. If the text shrank while tags exist, the tags are pruned.
                // Otherwise, mention syntax in the text adds its users, and outside mention mode
                // the field is rewritten with display text.
                commentText = editable.toString();
                if (previousTextLength > editable.toString().length() && taggedUsers.size() > 0)
                    removeStaleTags();
                else if (mentionMode || AppUtils.containsMentions(commentText)) {
                    if (taggedUsers == null || taggedUsers.size() == 0)
                        taggedUsers = new ArrayList<>();
                    taggedUsers.addAll(AppUtils.getMentionedUsers(commentText));
                    if (!mentionMode) {
                        // setCommentText calls setText, which re-enters this watcher with the
                        // rewritten text.
                        setCommentText(AppUtils.getMentionDisplayText(commentText));
                    }
                }
                // A pending @query schedules a search on a new Timer after 500 ms. The TimerTask
                // runs on the timer's background thread, not the UI thread. Without a query, the
                // tagging window closes.
                if (AppUtils.hasMentionQuery(commentText)) {
                    searchTimer = new Timer();
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            searchUsersForTagging(AppUtils.getMentionQuery(commentText));
                        }
                    }, 500);
                } else hideTaggingWindow();
                // Any other non-blank draft re-enables send.
                dedicatedPostSendCommentButton.setClickable(true);
                dedicatedPostSendCommentButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_send_active));
            }
        }
    };

    @Override
    public void onLayoutChange(View v, final int left, final int top, int right, final int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // This acts only when a watched view's bottom edge moves up and mention mode is off. The
        // action runs 100 ms later and scrolls to the latest comment.
        if (bottom < oldBottom && dedicatedPostRecyclerView != null && !mentionMode) {
            dedicatedPostRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The adapter's item count is read when the runnable runs, 100 ms after the
                    // layout change, not when it was posted.
                    dedicatedPostRecyclerView.smoothScrollToPosition(commentAdapter.getItemCount() - 1);
                }
            }, 100);
        }
    }

    /**
     * Ignored while already in mention mode. If the name is not yet in the draft, the draft is
     * replaced entirely by the bold name and a space. The user is recorded once, and the keyboard
     * opens on the comment field.
     */
    @Override
    public void onUserSelected(TaggedUser taggedUser) {
        if (!mentionMode) {
            mentionMode = true;
            if (commentText == null || !commentText.contains(taggedUser.getName())) {
                if (!taggedUsers.contains(taggedUser))
                    taggedUsers.add(taggedUser);
                commentText = "<b>" + taggedUser.getName() + "</b>" + " ";
                setCommentText(commentText);
                AppUtils.showKeyboard(getContext(), dedicatedPostCommentField);
                dedicatedPostCommentField.requestFocus();
            }
        }
    }

    /**
     * The first argument serves as the adapter index, both for the lookup and for the removal. The
     * second is forwarded as deleteComment's third argument.
     */
    @Override
    public void onCommentDelete(int commentId, int commentPosition) {
        deleteComment(commentAdapter.getComment(commentId).getId(), commentId, commentPosition);
    }

    /**
     * Back dismisses after AppUtils.CLICK_DELAY. Retry does nothing without a network; with one,
     * it restores the loading state and fetches again.
     */
    @OnClick({R.id.dedicated_post_back_button, R.id.retry_action_button, R.id.dedicated_post_comment_send_button})
    public void onClick(View clicked) {
        switch (clicked.getId()) {
            case R.id.dedicated_post_back_button:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, AppUtils.CLICK_DELAY);
                break;
            case R.id.retry_action_button:
                if (AppUtils.isNetworkAvailable(getContext())) {
                    progressBar.setVisibility(View.VISIBLE);
                    hideViews(new ArrayList<>(Arrays.asList(dedicatedPostRecyclerView, noInternetConnectionLayout)));
                    fetchPost();
                }
                break;
            case R.id.dedicated_post_comment_send_button:
                // A viewer restricted by isRestrictedForUser sees the doers-only message, and
                // nothing is sent.
                if (isRestrictedForUser()) {
                    AppUtils.showDoersOnlyMessage(getContext(), post.getType().equals("todo"));
                } else {
                    if (mentionMode)
                        mentionMode = false;
                    // The button stays disabled until the comment request answers. The error
                    // listener re-enables it; on success, clearing the field leaves it disabled
                    // until the next edit.
                    dedicatedPostSendCommentButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_send_inactive));
                    dedicatedPostSendCommentButton.setClickable(false);
                    JSONObject params = new JSONObject();
                    // If the put fails, the request still goes out without a "message" key.
                    try {
                        params.put("message", buildCommentMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    postComment(params);
                }
                break;
        }
    }

    /**
     * A null response means the server gave no reply and shows the no-internet image. 404 and 403
     * show the content-unavailable image; any other status shows the generic error image. A
     * NullPointerException from unbound views is logged.
     */
    private void showErrorState(NetworkResponse error) {
        int resourceId = R.drawable.no_internet;
        if (error != null) {
            if (error.statusCode == 404 || error.statusCode == 403)
                resourceId = R.drawable.content_unavailable;
            else resourceId = R.drawable.error_occured;
        }
        try {
            noInternetConnectionLayout.setVisibility(View.VISIBLE);
            noInternetImage.setImageDrawable(AppUtils.getDrawable(getContext(), resourceId));
            hideViews(new ArrayList<>(Arrays.asList(progressBar, dedicatedPostRecyclerView)));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips null entries and views that are already gone.
     */
    private void hideViews(ArrayList<View> views) {
        for (View view : views) {
            if (view != null)
                if (view.getVisibility() != View.GONE)
                    view.setVisibility(View.GONE);
        }
    }

    /**
     * Converts 16 dp to pixels, for example 32 px at a density of 2.0, and sets that as bottom
     * padding. The layout params are read and set back unchanged.
     */
    private void adjustRecyclerPadding() {
        int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dedicatedPostRecyclerView.getLayoutParams();
        dedicatedPostRecyclerView.setLayoutParams(params);
        dedicatedPostRecyclerView.setPadding(0, 0, 0, paddingPx);
    }

    /**
     * Snapshot of state for DedicatedPostAdapter. comments and users are serialised to strings
     * here, so later changes to those fields reach the adapter only through other calls. post,
     * comments and users must be non-null.
     */
    public Bundle createStateBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(IntentExtras.TOTAL_COMMENTS, commentCount);
        bundle.putString(IntentExtras.COMMENTS, comments.toString());
        bundle.putFloat(IntentExtras.PEEK_HEIGHT, peekOffset);
        bundle.putLong("post_id", post.getId());
        bundle.putInt(IntentExtras.TAGGED_COUNT, (int) post.getTaggedUsers().size());
        bundle.putString("notif_type", notificationType);
        bundle.putBoolean(IntentExtras.FROM_PROFILE, fromProfileFeed);
        bundle.putString(IntentExtras.DOERS, users.toString());
        bundle.putLong(IntentExtras.UNREAD_COMMENT_ID, focusCommentId);
        return bundle;
    }

    /**
     * True only for a "doers" audience with join status 0 when the viewer is not the feed entry's
     * creator. The creator is never restricted by this check.
     */
    private boolean isRestrictedForUser() {
        boolean isRestrictedForUser = false;
        if (post.getAudience() != null && post.getAudience().equals("doers") && post.getJoinStatus() != null && post.getJoinStatus() == 0)
            if (postMembership.getCreatorId() != AppUtils.getUserId(getContext()))
                isRestrictedForUser = true;
        return isRestrictedForUser;
    }

    /**
     * The peek height grows by 56 dp per comment above a 16 dp base, up to four: 3 gives 184 dp
     * and 4 gives 240 dp. Anything larger uses 296 dp, which is 16 plus five rows of 56.
     */
    private void showJoinRequest(int commentCount) {
        if (commentCount <= 4)
            dedicatedPostBottomSheetLayout.setPeekSheetTranslation(AppUtils.dpToPx(getContext(), 16 + commentCount * 56));
        else
            dedicatedPostBottomSheetLayout.setPeekSheetTranslation(AppUtils.dpToPx(getContext(), 296)); // height of five rows

        JoinRequestFragment mRequestsListFragment = new JoinRequestFragment();
        mRequestsListFragment.setEventId(post.getId());
        // Only onRequestsClosed acts; it rebuilds the join state from the sheet's final counts.
        mRequestsListFragment.setListener(new JoinRequestResultListener() {
            @Override
            public void onCountsUpdated(int taggedCount, int acceptedCount, int requestedCount, JSONArray taggedUsers) {
            }

            @Override
            public void onRequestsClosed(int remainingTaggedCount, int newAcceptedCount, int remainingRequestedCount, JSONArray remainingUsers) {
                String notifType = null;
                if (newAcceptedCount == 0 && remainingRequestedCount == 0 && remainingTaggedCount == 0) {
                    users = new JSONArray();
                    if (post.getType().equals("todo") && post.getDate() != null && org.joda.time.format.DateTimeFormat.forPattern("dd#MMM''yy#EEE").parseDateTime(post.getDate()).plusDays(1).isBeforeNow())
                        notifType = "todo_completed";
                } else {
                    if (users.length() < remainingUsers.length())
                        users = remainingUsers;
                    if (remainingTaggedCount != 0)
                        notifType = "join_req";
                    else if (post.getType().equals("todo") && post.getDate() != null && org.joda.time.format.DateTimeFormat.forPattern("dd#MMM''yy#EEE").parseDateTime(post.getDate()).plusDays(1).isBeforeNow())
                        notifType = "todo_completed";
                }
                // Reloads the post from the database before applying the new counts. The doer
                // count is set to the accepted count.
                post.refresh();
                post.setJoinRequestCount(remainingTaggedCount);
                post.setAcceptedCount(newAcceptedCount);
                post.setDoerCount(newAcceptedCount);
                post.setRequestedCount(remainingRequestedCount);
                post.update();
                // The post's last feed element becomes postMembership, and UserParser.toPost
                // rebuilds the post from it. Both are then persisted and pushed to the adapter.
                postMembership = post.getFeedElements().get(post.getFeedElements().size() - 1);
                postMembership.setPost(post);
                post = UserParser.toPost(postMembership, getContext());
                post.update();
                postMembership.setPost(post);
                postMembership.update();
                dataManager.getPostDao().insertOrReplace(post);
                dataManager.getFeedElementDao().insertOrReplace(postMembership);
                commentAdapter.updatePost(post, notifType, users);
            }
        });
        mRequestsListFragment.show(getChildFragmentManager(), R.id.get_request_bottom_sheet);
    }

    /**
     * Runs only when the window is hidden. The list is made transparent, emptied and pushed 150 dp
     * down. It fades in over 100 ms, then after 200 ms slides up over 800 ms with deceleration.
     * The adapter is built only at the end, and only if the list is still visible.
     */
    private void showTaggingWindow() {
        if (taggingUsersWindow != null && taggingUsersWindow.getVisibility() != View.VISIBLE) {
            taggingUsersWindow.setVisibility(View.VISIBLE);
            taggingUsersRecyclerView.setVisibility(View.VISIBLE);
            taggingUsersRecyclerView.setAlpha(0.f);
            taggingUsersRecyclerView.setAdapter(null);
            taggingUsersRecyclerView.setTranslationY(AppUtils.dpToPx(getContext(), 150));
            com.github.florent37.viewanimator.ViewAnimator.animate(new View[]{taggingUsersRecyclerView}).alpha(0.f, 1.f).duration(100).onStop(new com.github.florent37.viewanimator.AnimationListener.Stop() {
                @Override
                public void onStop() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            com.github.florent37.viewanimator.ViewAnimator.animate(new View[]{taggingUsersRecyclerView}).dp().translationY(150.f, 0.f).descelerate()
                                    .duration(800).start().onStop(new com.github.florent37.viewanimator.AnimationListener.Stop() {
                                @Override
                                public void onStop() {
                                    if (taggingUsersRecyclerView.getVisibility() == View.VISIBLE) {
                                        showTaggingUsers();
                                    }
                                }
                            });
                        }
                    }, 200);
                }
            }).start();
        }
    }

    /**
     * Hides only the outer window; the inner list keeps its visibility and adapter.
     */
    private void hideTaggingWindow() {
        hideViews(new ArrayList<>(Collections.singleton(taggingUsersWindow)));
    }

    /**
     * After a deletion, drops tagged users whose name no longer appears in the draft.
     */
    private void removeStaleTags() {
        ArrayList<Integer> unusedTags = new ArrayList<>();
        int removalCount = 0;
        if (taggedUsers.size() > 0) {
            // Example: with [Ann, Bo, Cy] and only Ann left in the text, indices 1 and 2 are
            // collected. Removing 2 then 1 leaves [Ann]. Removing 1 first would shift Cy to index
            // 1 and make index 2 out of range.
            for (int i = 0; i < taggedUsers.size(); i++) {
                TaggedUser user = taggedUsers.get(i);
                if (!commentText.contains(user.getName())) {
                    removalCount = 1;
                    unusedTags.add(i);
                }
            }
            if (removalCount != 0) {
                // remove from the end so earlier indices stay valid
                for (int index = unusedTags.size() - 1; index >= 0; index--) {
                    taggedUsers.remove((int) unusedTags.get(index));
                }
                // If tags remain, the field is reformatted. If none remain, it gets the plain text
                // with the cursor at the end.
                if (taggedUsers.size() > 0)
                    setCommentText(commentText);
                else {
                    dedicatedPostCommentField.setText(commentText);
                    dedicatedPostCommentField.setSelection(commentText.length());
                }
            }
        }
    }

    /**
     * Wraps each tagged name in <b> tags when it is not bold yet or its id differs from the
     * previous entry. It then sets the field to spans from AppUtils.buildMentionText; "hi Ann "
     * with Ann tagged becomes "hi <b>Ann</b> ". The parameter shadows the field, so the cursor
     * goes to the length of the commentText field, not of the text passed in.
     */
    private void setCommentText(String commentText) {
        formattedCommentText = commentText;
        TaggedUser taggedUser;
        TaggedUser prev = null;
        if (taggedUsers.size() > 0) {
            for (int i = 0; i < taggedUsers.size(); i++) {
                taggedUser = taggedUsers.get(i);
                if (i == 0)
                    prev = null;
                else
                    prev = taggedUsers.get(i - 1);
                if (!formattedCommentText.contains("<b>" + taggedUser.getName() + "</b>") || (prev != null && prev.getId() != taggedUser.getId()))
                    formattedCommentText = formattedCommentText.replace(taggedUser.getName(), "<b>" + taggedUser.getName() + "</b>");
            }
            // Wrapping an already bold name produces "<b><b>Ann</b></b>"; these two replacements
            // collapse it.
            formattedCommentText = formattedCommentText.replaceAll("<b><b>", "<b>");
            formattedCommentText = formattedCommentText.replaceAll("</b></b>", "</b>");
            dedicatedPostCommentField.setText(AppUtils.buildMentionText(formattedCommentText, getContext(), taggedUsers, typeface));
        } else
            dedicatedPostCommentField.setText(formattedCommentText);
        dedicatedPostCommentField.setSelection(this.commentText.length());
    }

    /**
     * Bolds every tagged name, strips all tags with a non-greedy pattern, then rewrites each
     * tagged name as @[id:name]. Example: "hi <b>Ann</b> " with Ann's id 7 becomes "hi Ann ", then
     * "hi @[7:Ann] ". With no tagged users, the draft is returned unchanged, markup included.
     */
    private String buildCommentMessage() {
        formattedCommentText = commentText;
        TaggedUser taggedUser;
        TaggedUser prev = null;
        for (TaggedUser user : taggedUsers) {
            if (!formattedCommentText.contains("<b>" + user.getName() + "</b>"))
                formattedCommentText = formattedCommentText.replace(user.getName(), "<b>" + user.getName() + "</b>");
        }
        String strippedMessage = formattedCommentText.replaceAll("\\<.*?\\>", "");
        if (taggedUsers.size() > 0) {
            for (int i = 0; i < taggedUsers.size(); i++) {
                taggedUser = taggedUsers.get(i);
                if (i == 0) prev = null;
                else prev = taggedUsers.get(i - 1);
                if (strippedMessage.contains(taggedUser.getName()) || prev != null && prev.getId() != taggedUser.getId())
                    strippedMessage = strippedMessage.replace(taggedUser.getName(), "@[" + taggedUser.getId() + ":" + taggedUser.getName() + "]");
            }
        } else strippedMessage = formattedCommentText;
        return strippedMessage;
    }

    // Finds the list position to scroll to for the focused comment
    private void findCommentPosition() throws JSONException {
        for (int i = 0; i < comments.length(); i++) {
            if (focusCommentId == comments.getJSONObject(i).getLong("id"))
            {
                // The offset is 2 when there are more than 10 comments and 1 otherwise. A match at
                // index 3 gives 5 with 15 comments and 4 with 8. The last matching id wins.
                if (commentCount > 10)
                    scrollPosition = i + 2;
                else scrollPosition = i + 1;
            }
        }
    }
}
