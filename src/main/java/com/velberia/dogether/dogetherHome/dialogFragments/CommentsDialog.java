/*
 * Shows a post's comments in a frameless full-screen dialog and lets the user post comments,
 * delete them, and mention other users. configure must be called before the dialog is shown,
 * because loading reads taskId and later checks read task. initViews starts loadComments. Its
 * listener reverses the server page into the shared comments array, and showComments builds a
 * CommentsAdapter from that array; further pages arrive through onLoadMore and are inserted at the
 * top. Typing goes through commentTextWatcher, which tracks taggedUsers, starts a user search 500
 * ms after typing stops, and rewrites the field with bold mention markup. On detach, a changed
 * count and up to ten recent comments go back to the CommentCountListener.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.adapters.CommentsAdapter;
import com.velberia.dogether.dogetherHome.adapters.TaggingUsersAdapter;
import com.velberia.dogether.dogetherHome.listeners.CommentCountListener;
import com.velberia.dogether.dogetherHome.listeners.CommentDeleteListener2;
import com.velberia.dogether.dogetherHome.listeners.LoadMoreListener;
import com.velberia.dogether.dogetherHome.interfaces.PostUpdateCallback;
import com.velberia.dogether.dogetherHome.listeners.ReplyListener;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.models.TaggedUser;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.Post;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.EndlessScrollListener;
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
 * Acts as the listener for its own adapters and views. The CommentsAdapter and TaggingUsersAdapter
 * receive this instance, and both recycler views get it as a layout-change listener.
 */
public class CommentsDialog extends android.support.v4.app.DialogFragment implements

        SwipeRefreshLayout.OnRefreshListener,
        RetryListener,
        LoadMoreListener,
        ReplyListener,
        PostUpdateCallback,
        View.OnLayoutChangeListener{

    /**
     * Set in onViewCreated and released in onDestroyView; the bound views must not be used after
     * that.
     */
    Unbinder unbinder;
    /**
     * Injected from the application component in onViewCreated after the views are bound; it is
     * used only to store users returned by the mention search.
     */
    @Inject
    DaoSession daoSession;
    @BindView(R.id.comments_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.send_button)
    ImageView mCommentButton;
    @BindView(R.id.user_comment_edittext)
    EditText mCommentContent;

    @BindView(R.id.tagging_users_window)
    FrameLayout taggingUsersWindow;

    @BindView(R.id.tagging_user_list)
    RecyclerView taggingUsersRecyclerView;


    @BindView(R.id.progress_bar)
    LinearLayout progressBar;
    @BindView(R.id.empty_content_layout)
    ScrollView emptyScreenLayout;
    @BindView(R.id.no_internet_connection_layout)
    ScrollView noInternetConnectionLayout;
    @BindView(R.id.no_internet_image)
    ImageView noInternetImage;
    @BindView(R.id.empty_content_image)
    ImageView emptyScreenImageView;
    /**
     * Set only by configure; its comment permission, join status and type decide the doers-only
     * checks before and after posting.
     */
    private Post task;
    private int userId;
    private Typeface typeface;
    private CommentCountListener listener;
    private long taskId;
    private CommentsAdapter commentsAdapter;
    /**
     * commentText holds the field's current text, or the mention string built by onReply and
     * onUserSelected; markedUpText is scratch space for the bold-tag version.
     */
    private String commentText, markedUpText;
    /**
     * Null while a first or next page is loading. Otherwise it holds the loaded comments with the
     * newest at the end, since posted comments are appended there and updateRecentComments takes
     * the tail.
     */
    private JSONArray comments;
    /**
     * Snapshot of comments taken before a further page is requested, so the new page can be placed
     * in front of it.
     */
    private JSONArray loadedComments;
    /**
     * onDetach compares commentCount with initialCommentCount to decide whether to report.
     * previousTextLength is recorded before each edit so afterTextChanged can tell that text was
     * deleted.
     */
    private int commentCount, initialCommentCount, previousTextLength;
    /**
     * Becomes true once a suggestion is picked; while true, further picks are ignored, typed
     * mentions are not re-marked, and keyboard-open scrolling is skipped. Sending or clearing the
     * field resets it.
     */
    private boolean tagSelected =false;

    /**
     * Users currently mentioned in the comment; it is matched against the text by user name and
     * used to build the outgoing message.
     */
    private List<TaggedUser> taggedUsers = new ArrayList<>();
    /**
     * Latest filtered page of search results; it excludes users who are already tagged.
     */
    private ArrayList<User> taggableUsers;
    private TaggingUsersAdapter taggingUsersAdapter;
    /**
     * Recreated on every showTaggingUsers call so it binds to the current adapter and layout
     * manager.
     */
    private EndlessScrollListener taggingUsersPaginator;
    /**
     * Holds the pending mention search. Each keystroke cancels it and creates a new one, so a
     * search runs only after 500 ms without typing.
     */
    private Timer debounceTimer;

    /**
     * Must run before the dialog is shown, because task.getPostId() is read here.
     * initialCommentCount keeps the starting count so onDetach can tell whether posts or deletes
     * changed it.
     */
    public void configure(Post task, int userId, CommentCountListener listener, int commentCount) {
        this.task = task;
        this.listener = listener;
        this.userId = userId;
        this.taskId = task.getPostId();
        this.commentCount = commentCount;
        initialCommentCount = commentCount ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // style 2: dialog without frame
        setStyle(2, R.style.Dogether_Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comments_dialog, null);
        // The title feature has to be requested before the window content is installed, which is
        // why this happens while the view is inflated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // ADJUST_RESIZE shrinks the layout when the keyboard opens, which delivers the smaller
        // bottom edge that onLayoutChange reacts to.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes first because injection and initViews both rely on the bound fields;
        // initViews immediately touches the views and starts the network load.
        unbinder = ButterKnife.bind(this, view);
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
        // This font is passed to AppUtils.buildMentionText to style mentioned names.
        typeface = TypefaceUtils.load(getContext().getAssets(), "fonts/openSansSemibold.ttf");
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the timer stops a pending search from running after the views have been
        // unbound.
        unbinder.unbind();
        if(debounceTimer != null){
            debounceTimer.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reports only if an adapter was built and the count changed. When recentComments was
        // filled by a post or delete, it is sent with the count; otherwise only the count is sent.
        if(listener!=null && commentsAdapter!=null && commentCount!= initialCommentCount){
            if(recentComments!=null){
                listener.onCommentsLoaded(recentComments, commentCount);
            }else{
                listener.onCommentsCountChanged(commentCount);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Back closes an open tagging window first; a second press closes the dialog.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                    if(taggingUsersWindow != null && taggingUsersWindow.getVisibility() == View.VISIBLE){
                        hideTaggingWindow();
                    }else  {
                        super.onBackPressed();
                    }
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // comments is null during a load, and the resulting NullPointerException is caught so
            // saving still succeeds.
            outState.putString("comments_array", comments.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        // The loading indicator shows and both fallback screens are hidden until the first
        // response decides which view to show.
        progressBar.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<View>(Arrays.asList(emptyScreenLayout, noInternetConnectionLayout)));
        // Send stays disabled until the text watcher sees non-blank text.
        mCommentButton.setClickable(false);
        mCommentContent.addTextChangedListener(commentTextWatcher);
        loadComments();
    }

    @OnClick({R.id.comments_back_button, R.id.retry_action_button, R.id.send_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comments_back_button:
                // Dismisses after AppUtils.CLICK_DELAY rather than at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, AppUtils.CLICK_DELAY);

                break;

            case R.id.retry_action_button:
                // Without a network, retry does nothing and the error screen stays.
                if (AppUtils.isNetworkAvailable(getContext())) {
                    progressBar.setVisibility(View.VISIBLE);
                    hideViews(new ArrayList<View>(Arrays.asList(emptyScreenLayout, noInternetConnectionLayout)));
                    loadComments();
                }
                break;

            case R.id.send_button:
                if (AppUtils.isNetworkAvailable(getContext())) {
                    // Clearing tagSelected lets the next suggestion pick go through.
                    if(tagSelected){
                            tagSelected =false;
                    }
                    // Send is disabled until the outcome is known. The error listener re-enables
                    // it, and after a successful post, clearing the field keeps it disabled.
                    mCommentButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_send_inactive));
                    mCommentButton.setClickable(false);
                    JSONObject bodyJson = new JSONObject();
                    try {
                        // If buildMessageBody throws, for example because commentText is null, the
                        // body is sent without a message field.
                        bodyJson.put("message", buildMessageBody());
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }

                    // The doers-only rule is checked locally, and the request is not sent when it
                    // applies.
                    if (isDoerRestricted()) {
                        AppUtils.showDoersOnlyMessage(getContext(), task.getType().equals("todo"));
                    } else {
                        postComment(bodyJson);
                    }
                } else {
                    AppUtils.showNoInternetMessage(getContext());
                }
                break;
        }
    }


    private void loadComments() {
        // Nulling comments marks a load in progress; the listener replaces it with the new page.
        comments = null;
        ApiClient.getInstance().with(getContext()).requests().getComments(taskId, createCommentsListener(), createCommentsErrorListener()).execute();
    }

    private void loadNextComments() {
        // Keeps the current array only if a previous load finished, so the next response can
        // append it after the new page.
        if (comments != null) {
            loadedComments = comments;
        }
        comments = null;
        ApiClient.getInstance().with(getContext()).requests().getNextComments(taskId, createMoreCommentsListener()).execute();
    }

    private void searchTaggableUsers(String query) {
        ApiClient.getInstance().with(getContext()).requests().searchUsers(query, true, createTaggingUsersListener(), createTaggingUsersErrorListener()).executeWith(taggingUsersPaginator);
    }

    private void loadMoreTaggableUsers(String url) {
        ApiClient.getInstance().with(getContext()).requests().getMoreUsers(url, true, createMoreTaggingUsersListener()).executeWith(taggingUsersPaginator);
    }

    private Response.Listener<JSONObject> createCommentsListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Stores the next page link, or null when the server sends none.
                    SessionManager.getInstance(getContext()).setCommentsNextUrl(response.isNull("next_url") ? null : response.getString("next_url"));
                    // Reverses the page so the newest comment ends up last. For example, a page
                    // [c, b, a] becomes [a, b, c].
                    comments = reverseComments(response.getJSONArray("comments"));
                    // An empty page shows the empty screen without creating an adapter, so
                    // onDetach will not report for it.
                    if (comments.length() != 0) {
                        showComments(false);
                    } else {
                        showEmptyState();
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener createCommentsErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 401 logs the user out.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppUtils.logout(getContext());
                } else {
                    // Otherwise the error screen appears only when nothing is shown yet (no
                    // adapter, or an adapter data size of 1) or the response is a 403.
                    if (commentsAdapter == null || commentsAdapter.getDataSize() == 1 || (error.networkResponse != null && error.networkResponse.statusCode == 403))
                        showError(error.networkResponse);
                }
                error.printStackTrace();
            }
        };
    }

    private Response.Listener<JSONObject> createMoreCommentsListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    SessionManager.getInstance(getContext()).setCommentsNextUrl(response.isNull("next_url") ? null : response.getString("next_url"));
                    // Merges the pages. A new page [y, x] with earlier [a, b] gives [x, y] after
                    // reversal, then [x, y, a, b].
                    comments = reverseComments(response.getJSONArray("comments"));
                    for (int i = 0; loadedComments != null && i < loadedComments.length(); i++) {
                        comments.put(loadedComments.get(i));
                    }
                    // The adapter gets the same reversed page with the flag true, and the rows are
                    // reported as inserted at positions 0 through n-1.
                    commentsAdapter.addComments(reverseComments(response.getJSONArray("comments")), true);
                    commentsAdapter.notifyItemRangeInserted(0, response.getJSONArray("comments").length());

                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void postComment(JSONObject bodyJson) {
        ApiClient.getInstance().with(getContext()).requests().postComment(taskId, bodyJson, createPostCommentListener(), createPostCommentErrorListener()).execute();
    }

    private Response.Listener<JSONObject> createPostCommentListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Posting the first comment while the empty or error screen is showing builds
                    // the list first.
                    if (noInternetConnectionLayout.getVisibility() == View.VISIBLE || emptyScreenLayout.getVisibility() == View.VISIBLE) {
                        showComments(false);
                    }
                    comments.put(response.getJSONObject("comment"));
                     mCommentContent.setText("");
                    mCommentContent.setFocusable(true);
                    // The server's count replaces the local one, so the value reported in onDetach
                    // matches the server.
                    commentCount = response.getInt("count");
                    commentsAdapter.addComments(new JSONArray().put(response.getJSONObject("comment")), false);

                    // adapter position of the newly added comment
                    int position;
                    // The adapter index of the new comment shifts by one depending on whether the
                    // adapter holds a session token.
                    if(commentsAdapter.getSessionToken()!=null) {
                        position = commentsAdapter.getDataSize();
                    }else{
                        position = commentsAdapter.getDataSize() -1 ;
                    }

                    commentsAdapter.notifyItemInserted(position);
                    mRecyclerView.scrollToPosition(position);

                    // Resets commentText and refreshes the last-ten snapshot that onDetach will
                    // report.
                    commentText = "";
                    updateRecentComments();
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener createPostCommentErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.statusCode == 401)
                            AppUtils.logout(getContext());
                        else if (error.networkResponse.statusCode == 403) {
                            // A 403 body is read as JSON with an "errors" string. Both message
                            // checks run independently, so one response can trigger both notices.
                            String errorMsg = new JSONObject(new String(error.networkResponse.data, "UTF-8")).getString("errors");
                            if (errorMsg.contains("only doers")) {
                                AppUtils.showDoersOnlyMessage(getContext(), task.getType().equals("todo"));
                            }
                            if (errorMsg.contains("disabled") || errorMsg.toLowerCase().contains("not allowed")) {
                                AppUtils.showCommentingDisabledMessage(getContext());
                            }
                        }
                    }

                    // For any handled error, the send button becomes active again so the user can
                    // retry.
                    mCommentButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_send_active));
                    mCommentButton.setClickable(true);
                } catch (JSONException | NullPointerException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * position indexes the comments array and the adapter data; realPosition is the row position
     * used for the removal animation.
     */
    private void deleteComment(final int id, final int position, final int realPosition) {
        ApiClient.getInstance().with(getContext()).requests().deleteComment(id, createDeleteCommentListener(position, realPosition), createDeleteCommentErrorListener()).execute();
    }

    private Response.Listener<JSONObject> createDeleteCommentListener(final int position, final int realPosition) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    commentCount = response.getInt("count");
                    // The comment is removed from the local array first, then from the adapter, so
                    // later snapshots leave it out.
                    comments.remove(position);
                    commentsAdapter.notifyItemRemoved(realPosition);
                    commentsAdapter.removeComment(position);
                    // When the last comment is removed, recentComments is cleared. On close, onDetach()
                    // then reports only the new count.
                    if (commentCount == 0) {
                        recentComments = null;
                        showEmptyState();
                    }
                    // Reports at once when the removed comment was near the end. For example, a
                    // count of 25 with position 18 gives 7, which is under 10, so the listener
                    // receives the new tail.
                    if (commentCount != 0 && commentCount - position < 10 && commentCount - position >= 0) {
                        updateRecentComments();
                        listener.onCommentsLoaded(recentComments, commentCount);
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener createDeleteCommentErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 401 logs out, and the toast still shows afterwards.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                    AppUtils.logout(getContext());

                Toast.makeText(getContext(), "Unable to delete comment", Toast.LENGTH_SHORT).show();
            }
        };
    }

    private Response.Listener<JSONObject> createTaggingUsersListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A non-empty result is filtered first. The window animates open if it was
                    // gone; otherwise only the list is rebuilt. An empty result closes the window.
                    if (response.getJSONArray("users").length() != 0) {
                        setTaggableUsers(response.getJSONArray("users"));
                         if(taggingUsersWindow.getVisibility() == View.GONE){
                          showTaggingWindow();
                         }else{
                          showTaggingUsers();
                         }
                    }else{
                        hideTaggingWindow();
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.Listener<JSONObject> createMoreTaggingUsersListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getJSONArray("users").length() != 0) {
                        setTaggableUsers(response.getJSONArray("users"));
                        // Further pages are filtered the same way and appended to the existing
                        // adapter.
                        taggingUsersAdapter.addUsers(taggableUsers);
                    }

                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener createTaggingUsersErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a search error, the list is emptied and hidden.
                taggingUsersRecyclerView.setAdapter(null);
                hideViews(new ArrayList<View>(Collections.singleton(taggingUsersRecyclerView)));
            }
        };
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the first page; showComments then replaces the adapter.
        loadComments();
    }

    @Override
    public void onRetry() {
        // A retry from the adapter repeats the further-page load.
        onLoadMore();
    }

    @Override
    public void onLoadMore() {
        if (AppUtils.isNetworkAvailable(getContext())) {
            loadNextComments();
        }
    }

    @Override
    public void onReply(TaggedUser user){
        try{
            if(!taggedUsers.contains(user)){
                taggedUsers.add(user);
            }

            if(commentText == null){
                commentText = "";
            }
            if(commentText.length() ==1 && commentText.contains("@")){
                commentText = "<b>"+user.getUserName()+"</b> ";
            }else if (commentText.length() > 1 && commentText.contains("@")) {
                commentText = commentText.split("@")[0] + "<b>"+user.getUserName()+"</b> ";
            }else{
                commentText = commentText + "<b>"+user.getUserName()+"</b> ";
            }
            applyMentionMarkup(commentText);
        }catch(IndexOutOfBoundsException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onLayoutChange(View view, final int left, final int top, final int right, final int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A smaller bottom edge means the keyboard opened. After 100 ms, the list scrolls to its
        // last item, unless a suggestion was just picked.
        if (bottom < oldBottom && !tagSelected) {
            if( mRecyclerView !=null){
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (commentsAdapter != null && commentsAdapter.getItemCount() > 0) {
                        mRecyclerView.smoothScrollToPosition(commentsAdapter.getItemCount() - 1);
                    }
                }
            }, 100);
            }
        }
    }

    @Override
    public void onUserSelected(TaggedUser user){
        // Only the first pick counts until tagSelected is reset. If the name is already in the
        // text, the pick changes nothing but still sets the flag.
        if(!tagSelected) {
            tagSelected =true;
            if(commentText!=null && commentText.contains(user.getUserName())){
                // do nothing
            }else {
                if (!taggedUsers.contains(user)) {
                    taggedUsers.add(user);
                }
                // Replaces the whole comment with just the mention and a trailing space.
                commentText = "<b>" + user.getUserName() + "</b> ";
                applyMentionMarkup(commentText);
                AppUtils.showKeyboard(getContext(), mCommentContent);
                mCommentContent.requestFocus();
            }
        }

    }

    TextWatcher commentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records the length before the edit so afterTextChanged can detect a deletion.
            previousTextLength = s.toString().length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
              // Each keystroke cancels the pending search; this is the debounce.
              if (debounceTimer != null) {
                debounceTimer.cancel();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Blank text closes the tagging window, forgets all tags and disables send.
            if (s.toString().trim().length() <= 0) {
                hideTaggingWindow();
                if (tagSelected)
                        tagSelected = false;

                taggedUsers.clear();
                mCommentButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_send_inactive));
                mCommentButton.setClickable(false);
            } else if (s.toString().trim().length() == 201) {
                mCommentButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_send_inactive));
                mCommentButton.setClickable(false);
                Toast toast = Toast.makeText(getContext(), "Limit exceeded.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            } else {
                commentText = s.toString();

                // A shorter text with existing tags may have cut into a mentioned name, so tags
                // whose names are gone are dropped.
                if (previousTextLength > s.toString().length() && taggedUsers.size() > 0) {
                    removeUntaggedUsers();
                } else if(tagSelected ||  AppUtils.containsMentions(commentText)){
                    if(taggedUsers==null || taggedUsers.size()==0){
                        taggedUsers = new ArrayList<>();
                    }
                    taggedUsers.addAll( AppUtils.getMentionedUsers(commentText));
                    // Typed mentions are re-marked only when they did not come from a picked
                    // suggestion.
                    if(!tagSelected) applyMentionMarkup( AppUtils.getMentionDisplayText(commentText));
                }

                // When the text contains a pending mention query, the search runs on the timer's
                // thread 500 ms later; otherwise the window closes.
                if( AppUtils.hasMentionQuery(commentText)){
                    debounceTimer = new Timer();
                    debounceTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            searchTaggableUsers( AppUtils.getMentionQuery(commentText));
                        }
                    }, 500);
                }else{
                    hideTaggingWindow();
                }

                mCommentButton.setClickable(true);
                mCommentButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_send_active));
            }
        }
    };

    /**
     * Rebuilds taggableUsers from a result page. It skips any user whose id is already tagged and
     * maps do_tag_status to the joined and invited flags. A missing or unknown status clears both
     * flags.
     */
    private void setTaggableUsers(JSONArray users) throws JSONException{
        taggableUsers = new ArrayList<>();

        for(int i=0; i< users.length(); i++){
            boolean applicable=true;
            JSONObject jsonUser = users.getJSONObject(i);

            if(taggedUsers.size()!=0){
                for(TaggedUser taggedUser : taggedUsers){
                    if(jsonUser.getLong("id")==taggedUser.getUserId()){
                        applicable =false;
                        break;
                    }
                }
            }

            if(applicable) {
                User user = UserParser.parseUser(jsonUser);
                String inviteStatus = jsonUser.isNull("do_tag_status") ? "none" : jsonUser.getString("do_tag_status");
                switch (inviteStatus) {
                    case "joined":
                        user.setJoined(true);
                        user.setInvited(false);
                        break;
                    case "invited":
                        user.setJoined(false);
                        user.setInvited(true);
                        break;
                    default:
                        user.setJoined(false);
                        user.setInvited(false);
                        break;
                }
                taggableUsers.add(user);
            }
        }
        // Writes the filtered users in one transaction, then clears the session's cached entities.
        daoSession.getUserDao().insertOrReplaceInTx(taggableUsers);
        daoSession.clear();
    }

    /**
     * Rebuilds the layout manager and adapter from comments on every call. It also re-attaches the
     * delete and reply listeners and the layout listener.
     */
    private void showComments(boolean scrollToBottom) {
        mRecyclerView.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<View>(Arrays.asList(progressBar, emptyScreenLayout, noInternetConnectionLayout)));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        commentsAdapter = new CommentsAdapter(comments, userId, scrollToBottom, this, getContext(), this);
        commentsAdapter.setReplyListener(this);
        mRecyclerView.setAdapter(commentsAdapter);
        mRecyclerView.addOnLayoutChangeListener(this);

        commentsAdapter.setCommentRemovedListener(new CommentDeleteListener2() {
            @Override
            public void onCommentDelete(int position, int realPosition) {
                // Looks up the comment id by its data position, then asks the server to delete it.
                deleteComment(commentsAdapter.getComment(position).getId(), position, realPosition);
            }
        });
        commentsAdapter.notifyDataSetChanged();

        // Jumps to the last row so the newest comment is visible when there is more than one item.
        if (commentsAdapter.getItemCount() > 1) {
            try {
                mRecyclerView.scrollToPosition(commentsAdapter.getItemCount() - 1);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the suggestion adapter from taggableUsers. Listeners are removed before being
     * added, so repeated calls do not stack them.
     */
    private void showTaggingUsers() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        taggingUsersRecyclerView.setLayoutManager(linearLayoutManager);
        taggingUsersAdapter = new TaggingUsersAdapter(taggableUsers, getContext(), this);
        taggingUsersRecyclerView.setAdapter(taggingUsersAdapter);
        taggingUsersRecyclerView.removeOnLayoutChangeListener(this);
        taggingUsersRecyclerView.addOnLayoutChangeListener(this);
        if (taggingUsersPaginator != null) {
            taggingUsersRecyclerView.removeOnScrollListener(taggingUsersPaginator);
        }
        taggingUsersPaginator = new EndlessScrollListener(getContext(), linearLayoutManager, taggingUsersAdapter, new EndlessScrollListener.ScrollCallback() {
            @Override
            public void onLoadMore() {
                if ( AppUtils.isNetworkAvailable(getContext())) {
                    // Further suggestion pages use the mention query currently in commentText.
                    loadMoreTaggableUsers( AppUtils.getMentionQuery(commentText));
                }
            }
        }, "tagging_users_in_comments_dialog");
        taggingUsersRecyclerView.addOnScrollListener(taggingUsersPaginator);
        taggingUsersAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the no-comments image, hides the loading and error screens, and leaves the list as it
     * is.
     */
    private void showEmptyState() {
        try {
            emptyScreenImageView.setImageDrawable( AppUtils.getDrawable(getContext(), R.drawable.no_comments));
            emptyScreenLayout.setVisibility(View.VISIBLE);
            hideViews(new ArrayList<View>(Arrays.asList(progressBar, noInternetConnectionLayout)));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the error image: a missing response (for example, no connection) gives the no-internet
     * image, a 403 gives content unavailable, and anything else gives the generic error.
     */
    private void showError(NetworkResponse error) {
        int image;

        if (error == null) {
            image = R.drawable.no_internet;
        } else if (error.statusCode == 403) {
            image = R.drawable.content_unavailable;
        } else {
            image = R.drawable.error_occured;
        }

        try {
            noInternetImage.setImageDrawable( AppUtils.getDrawable(getContext(), image));
            noInternetConnectionLayout.setVisibility(View.VISIBLE);
            hideViews(new ArrayList<View>(Arrays.asList(progressBar, emptyScreenLayout)));

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new reversed array and leaves the input unchanged; the local name shadows the
     * recentComments field.
     */
    private JSONArray reverseComments(JSONArray jsonArray) throws JSONException {
        JSONArray recentComments = new JSONArray();
        for (int i = jsonArray.length() - 1; i >= 0; i--) {
            recentComments.put(jsonArray.get(i));
        }
        return recentComments;
    }

    /**
     * Null until a post or a qualifying delete fills it; the delete listener nulls it again when
     * the count reaches zero.
     */
    private JSONArray recentComments = null;

    private void updateRecentComments() {
        try {
            recentComments = new JSONArray();
            // Keeps at most the last ten. For 14 comments, start is 4, so indices 4 to 13 are
            // copied.
            int start = comments.length() > 10 ? comments.length() - 10 : 0;
            for (int i = start; i < comments.length(); i++)
                recentComments.put(comments.get(i));
        } catch (JSONException | NullPointerException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets each non-null view to GONE, skipping views that are already gone.
     */
    private void hideViews(ArrayList<View> views) {
        for (View view : views) {
            if (view != null && view.getVisibility() != View.GONE)
                view.setVisibility(View.GONE);
        }
    }

    private boolean isDoerRestricted() {
        // True when only doers may comment, the join status is 0, and the configured userId
        // differs from the stored user id.
        return task.getCommentPermission() != null && task.getCommentPermission().equals("doers") && task.getJoinStatus() != null && task.getJoinStatus() == 0 && userId != AppUtils.getUserId(getContext());
    }

    private void showTaggingWindow() {
        // Opens in stages: a 100 ms fade-in, a 200 ms pause, then an 800 ms slide up from 150 dp.
        // The list is filled only if it is still visible when the slide ends. The adapter is
        // cleared first so old suggestions do not show during the animation.
        if(taggingUsersWindow !=null && taggingUsersWindow.getVisibility()!=View.VISIBLE) {
            taggingUsersWindow.setVisibility(View.VISIBLE);
            taggingUsersRecyclerView.setVisibility(View.VISIBLE);
            taggingUsersRecyclerView.setAlpha(0.0F);
            taggingUsersRecyclerView.setAdapter(null);
            taggingUsersRecyclerView.setTranslationY( AppUtils.dpToPx(getContext(), 150.0F));
            ViewAnimator.animate(new View[]{taggingUsersRecyclerView}).alpha(0.0F, 1.0F).duration(100L).onStop(new AnimationListener.Stop() {
                @Override
                public void onStop() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViewAnimator.animate(new View[]{taggingUsersRecyclerView}).dp().translationY(150.0F, 0.0F).descelerate().duration(800L).start().onStop(new AnimationListener.Stop() {
                                @Override
                                public void onStop() {
                                    if(taggingUsersRecyclerView.getVisibility()==View.VISIBLE) {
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

    private void hideTaggingWindow(){
        hideViews(new ArrayList<View>(Collections.singleton(taggingUsersWindow)));
    }

    /**
     * Collects the indices of tagged users whose names no longer appear in commentText.
     */
    private void removeUntaggedUsers(){
        List<Integer> untagged = new ArrayList<>();
        if(taggedUsers.size()>0){
            boolean invalidate =false;
            for(int i=0; i< taggedUsers.size(); i++){
                TaggedUser taggedUser = taggedUsers.get(i);
                if(!commentText.contains(taggedUser.getUserName())){
                    untagged.add(i);
                    invalidate =true;
                }
            }

            if(invalidate){
                // remove from the highest index down so earlier removals don't shift later ones
                for(int i = untagged.size() - 1; i >= 0; i--){
                    taggedUsers.remove((int) untagged.get(i));
                }

                // If some tags remain, the markup is rebuilt; otherwise the text is set plain with
                // the cursor at its end.
                if(taggedUsers.size()>0) {
                    applyMentionMarkup(commentText);
                }else{
                    mCommentContent.setText(commentText);
                    mCommentContent.setSelection(commentText.length());
                }
            }
        }
    }

    /**
     * Wraps each tagged name in bold tags and shows the styled text from
     * AppUtils.buildMentionText. With no tags, the text is set as is. Either way, the cursor goes
     * to commentText.length().
     */
    private void applyMentionMarkup(String text){
        markedUpText = text;
        if(taggedUsers.size()>0){
            for(int i=0; i< taggedUsers.size(); i++){
                TaggedUser previousTag = null;
                TaggedUser taggedUser = taggedUsers.get(i);
                if(i!=0){
                    previousTag = taggedUsers.get(i-1 );
                }
                // A name is wrapped when it is not yet bold, or when the previous tag has a
                // different id. String.replace wraps every occurrence, which is why doubled tags
                // are collapsed afterwards.
                if(!markedUpText.contains("<b>"+taggedUser.getUserName()+"</b>") || (previousTag !=null &&  previousTag.getUserId() != taggedUser.getUserId())) {
                    markedUpText = markedUpText.replace(taggedUser.getUserName(), "<b>"+taggedUser.getUserName()+"</b>");
                }
            }

            // Collapses doubled tags. For example, "<b><b>ann</b></b>" becomes "<b>ann</b>".
            markedUpText = markedUpText.replaceAll("<b><b>", "<b>");
            markedUpText = markedUpText.replaceAll("</b></b>", "</b>");
            mCommentContent.setText( AppUtils.buildMentionText(markedUpText, getContext(), taggedUsers, typeface));
        }else{
            mCommentContent.setText(markedUpText);
        }
        mCommentContent.setSelection(commentText.length());
    }

    /**
     * Bolds any plain tagged names and strips every tag to get plainBody. With no tagged users,
     * the text is returned as it stands. Otherwise each name becomes "@[id:name]", so "hi
     * <b>ann</b> " with id 7 becomes "hi @[7:ann] ".
     */
    private String buildMessageBody()  {
        markedUpText = commentText;

        for(TaggedUser taggedUser : taggedUsers) {
            if (!markedUpText.contains("<b>"+taggedUser.getUserName()+"</b>")) {
                markedUpText = markedUpText.replace(taggedUser.getUserName(), "<b>"+taggedUser.getUserName()+"</b>");
            }
        }
        // The lazy pattern removes each "<...>" separately, so the text between tags survives.
        String plainBody = markedUpText.replaceAll("\\<.*?\\>", "");

        if(taggedUsers.size() <=0){
            return markedUpText;
        }

        for(int i=0; i< taggedUsers.size(); i++){
            TaggedUser taggedUser = taggedUsers.get(i);
            TaggedUser previousTag = null;
            if(i!=0){
                previousTag = taggedUsers.get(i-1);
            }

            if(plainBody.contains(taggedUser.getUserName()) || (previousTag !=null && previousTag.getUserId() != taggedUser.getUserId())){
                plainBody = plainBody.replace(taggedUser.getUserName(), "@["+taggedUser.getUserId()+":"+taggedUser.getUserName()+"]");
            }
        }
        return plainBody;
    }
}
