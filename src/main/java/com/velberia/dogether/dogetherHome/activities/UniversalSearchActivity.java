/*
 * Runs a search screen in one of two modes, chosen by whether the launching intent carries a
 * "hashtag_query" extra: a hashtag search, or a free-text search driven by the edit text. While
 * the user types, a 500 ms debounced user lookup fills a users-only list. Submitting or picking a
 * suggestion runs a full search: users first, then posts. Results are stored through the
 * DaoSession as search-flagged feed elements and shown by a SearchResultsAdapter built on a
 * background task. Scrolling to the end fetches more post pages, and each FeedLoadTask result is
 * appended to that adapter. The fields query, users, posts, userList and feedElements carry state
 * between these callbacks, so each first-page listener resets the lists before results are added.
 */
package com.velberia.dogether.dogetherHome.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.tasks.FeedLoadTask;
import com.velberia.dogether.dogetherHome.adapters.SearchPreSuggestionsAdapter;
import com.velberia.dogether.dogetherHome.adapters.SearchResultsAdapter;
import com.velberia.dogether.dogetherHome.adapters.UniversalSearchUsersListAdapter;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.interfaces.SearchSuggestionListener;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.FeedCache;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.hive.FeedElementDao;
import com.velberia.dogether.hive.InterestCategory;
import com.velberia.dogether.hive.Post;
import com.velberia.dogether.hive.PostImage;
import com.velberia.dogether.hive.PostInterest;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.EndlessScrollListener;
import com.velberia.dogether.utils.SessionManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniversalSearchActivity extends BaseActivity
        implements FeedLoadTask.FeedLoadListener, RetryListener, SearchSuggestionListener, EndlessScrollListener.ScrollCallback {

    @BindView(R.id.universal_search_query)
    EditText searchQuery;
    @BindView(R.id.empty_search_layout)
    RelativeLayout emptySearchLayout;
    @BindView(R.id.no_internet_layout)
    RelativeLayout noInternetConnectionLayout;
    @BindView(R.id.universal_search_clear_button)
    ImageView clearButton;
    @BindView(R.id.empty_download_image)
    ImageView emptyScreenImage;
    @BindView(R.id.no_internet_image)
    ImageView noInternetImageView;
    @BindView(R.id.universal_search_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.universal_search_progress_layout)
    RelativeLayout progressBarLayout;

    /**
     * Users gathered for the current full or hashtag search. Response listeners reset it, then
     * saveFeedElements and onFeedLoaded add to it, and it is re-saved in full on each page.
     */
    ArrayList<User> userList;
    /**
     * Feed elements for the current search. They accumulate across pages the same way as userList.
     */
    ArrayList<FeedElement> feedElements;

    @Inject
    DaoSession daoSession;

    @Inject
    MixpanelAPI mixpanel;

    /**
     * The "posts" array of the most recent response. onFeedLoaded uses its length to compute the
     * inserted item range, so it must belong to the page just loaded.
     */
    private JSONArray posts;
    /**
     * Null until a hashtag extra or a selected suggestion sets it. The retry button treats null as
     * "only suggestions were requested".
     */
    private String query;
    /**
     * Recent searches from SessionManager, reread each time the pre-suggestions are shown.
     */
    private ArrayList<String> previousSearches;
    /**
     * The server's "suggestions" array, shown together with previousSearches while the box is
     * empty.
     */
    private JSONArray suggestions;
    /**
     * The "users" array from the full search. postsListener compares its length with the posts
     * count, and the results adapter receives it.
     */
    private JSONArray users;
    /**
     * Debounce timer for live user lookups. It is cancelled on every text change and in onDestroy.
     */
    private Timer searchTimer;
    /**
     * Replaced each time a results adapter is installed. Requests are also queued with it through
     * enqueueWith.
     */
    private EndlessScrollListener scrollListener;
    /**
     * Self-references handed to adapters and listeners, since inside the anonymous classes below
     * "this" would mean the anonymous object.
     */
    private EndlessScrollListener.ScrollCallback scrollCallback = this;
    private SearchPreSuggestionsAdapter preSuggestionsAdapter;
    private SearchResultsAdapter searchResultsAdapter;
    private UniversalSearchUsersListAdapter usersAdapter;
    private RetryListener retryListener = this;
    /**
     * Backing list for the live users lookup. saveUsers clears and refills it, and its contents
     * are then passed to usersAdapter.
     */
    private ArrayList<User> searchUsers = new ArrayList<>();
    private SearchSuggestionListener suggestionListener = this;
    /**
     * Computed in onTextChanged and read in afterTextChanged for the same edit.
     */
    private boolean searchEnabled = true;
    /**
     * Set before the text is changed from code so the TextWatcher starts no live lookup. It is
     * cleared when results are installed or the empty layout is hidden.
     */
    private boolean suppressSearch = false;
    /**
     * Set only in onCreate. It decides which paging endpoint onLoadMore calls.
     */
    private boolean isHashtagQuery = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_universal_search);
        ButterKnife.bind(this);
        // The hashtag extra selects the mode. Without it, the screen starts in free-text mode.
        query = getIntent().getStringExtra("hashtag_query");
        ((DogetherApplication) getApplication()).getAppComponent().inject(this);
        if (query != null) {
            isHashtagQuery = true;
            // Records the hashtag in the recent searches, just as a submitted text query is
            // recorded.
            SessionManager.getInstance(this).addRecentSearch(query);
            searchHashtag();

        } else {
            isHashtagQuery = false;
            setupSearch();
        }
        // Appending "" turns the user id into the string identify expects. timeEvent starts the
        // timer that the trackMap call in onDestroy ends.
        mixpanel.identify(AppUtils.getUserId(this) + "");
        mixpanel.timeEvent("Screen Tracking");
    }

    @Override
    public void onBackPressed() {
        // With text present, back acts like the clear button, which resets to pre-suggestions
        // after a delay. Only an empty box closes the screen.
        if (!searchQuery.getText().toString().equals(""))
            clearButton.performClick();
        else
            finish();
    }

    /**
     * Empty override that does not call super, so no instance state is saved for this screen.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        // Ends the "Screen Tracking" timed event started in onCreate, tagged with this class's
        // simple name.
        HashMap<String, Object> map = new HashMap<>();
        map.put("Screen Name", getClass().getSimpleName());
        mixpanel.trackMap("Screen Tracking", map);
        // A debounced lookup still pending would otherwise fire after the screen is gone.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        super.onDestroy();
    }

    private void setupSearch() {
        // The progress layout stays up until the suggestions listener or the error listener
        // replaces it.
        progressBarLayout.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<View>(Arrays.asList(recyclerView, noInternetConnectionLayout)));
        loadSuggestions();
        // One users adapter is created here and reused by every live lookup.
        usersAdapter = new UniversalSearchUsersListAdapter(this);
        searchQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handled = false;
                // Needs at least 2 raw characters that are not all whitespace, plus the keyboard's
                // search action. For example "a" fails, "  " fails, and "ab" passes.
                if (view.getText().length() >= 2 && view.getText().toString().trim().length() > 0 && actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The untrimmed text goes into the recent searches, while onSuggestionSelected
                    // receives the trimmed text.
                    SessionManager.getInstance(UniversalSearchActivity.this).addRecentSearch(searchQuery.getText().toString());
                    onSuggestionSelected(searchQuery.getText().toString().trim());
                    handled = true;
                }
                return handled;
            }
        });
        searchQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Cancelling on every keystroke means only text left unchanged for 500 ms reaches
                // the server.
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
                String text = charSequence.toString().trim();
                // Disabled when the trimmed text has 1 character or fewer, while suppressed, or
                // for a single-word hashtag. For example "#run" is disabled and "#run club" is
                // enabled. The length test runs first, so charAt never sees an empty string.
                searchEnabled = !(text.length() <= 1 || suppressSearch || (text.charAt(0) == '#' && !text.contains(" ")));
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // If the empty layout was showing, this also clears suppressSearch.
                hideEmptySearchLayout();
                // An emptied box goes back to the cached previous searches and suggestions without
                // a new request.
                if (editable.length() <= 0) {
                    preSuggestionsAdapter = new SearchPreSuggestionsAdapter(previousSearches, suggestions, suggestionListener);
                    recyclerView.setAdapter(preSuggestionsAdapter);
                    preSuggestionsAdapter.notifyDataSetChanged();
                } else if (editable.length() > 1 && searchEnabled) {
                    // A new Timer is created each time because a cancelled java.util.Timer cannot
                    // schedule more tasks.
                    searchTimer = new Timer();
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Sends the lowercased, trimmed text. Passing typing = true routes the
                            // reply to searchUsersListener.
                            loadUsers(editable.toString().toLowerCase().trim(), true);
                        }
                    }, 500 /*delay in milliseconds*/);
                }
            }
        });
        AppUtils.showKeyboard(this, searchQuery);
        searchQuery.requestFocus();
    }

    /**
     * No TextWatcher is attached in hashtag mode, so the setText call below starts no live lookup.
     */
    private void searchHashtag() {
        progressBarLayout.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<View>(Arrays
                .asList(recyclerView, emptySearchLayout, noInternetConnectionLayout)));
        searchQuery.setText(query);
        loadHashtagResults();
    }

    /**
     * Rereads recent searches so that searches added since the last display appear.
     */
    private void showPreSuggestions() {
        recyclerView.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<View>(Arrays.asList(noInternetConnectionLayout,
                emptySearchLayout, progressBarLayout)));
        previousSearches = SessionManager.getInstance(this).getRecentSearches();
        // A fresh layout manager is set because setupAdapter installs its own for the results
        // list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        preSuggestionsAdapter = new SearchPreSuggestionsAdapter(previousSearches, suggestions, suggestionListener);
        recyclerView.setAdapter(preSuggestionsAdapter);
        preSuggestionsAdapter.notifyDataSetChanged();
    }

    /**
     * The parameter shadows the field. The adapter is built on SuggestionsLoadTask and installed
     * when that task finishes.
     */
    private void loadSearchResults(String query) {
        recyclerView.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<View>(Arrays.asList(noInternetConnectionLayout,
                emptySearchLayout, progressBarLayout)));
        new UniversalSearchActivity.SuggestionsLoadTask().execute(query);
    }

    private void loadSuggestions() {
        ApiClient.getInstance().with(this).getService()
                .getSearchSuggestions(suggestionsListener(), suggestionsErrorListener())
                .enqueueWith(scrollListener);
    }

    private Response.Listener<JSONObject> suggestionsListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing "suggestions" key throws JSONException, which is caught and
                    // logged, leaving the progress layout in place.
                    suggestions = response.getJSONArray("suggestions");
                    // With no suggestions at all, the empty-search image is shown instead of an
                    // empty list.
                    if (suggestions.length() == 0) {
                        hideProgressDialog();
                        showEmptySearchLayout();
                    } else {
                        showPreSuggestions();
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener suggestionsErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error only replaces the screen when no results are on display. A null
                // networkResponse means no reply arrived and shows the no-internet image;
                // otherwise the generic error image is shown.
                if (searchResultsAdapter == null || searchResultsAdapter.getResultCount() == 0) {
                    showConnectionError(error.networkResponse == null);
                }
                hideProgressDialog();
                error.printStackTrace();
            }
        };
    }

    /**
     * Uses the query field, which onSuggestionSelected or retry set before the users step led
     * here.
     */
    private void loadPostsForCurrentQuery() {
        ApiClient.getInstance().with(this).getService()
                .searchPosts(query, postsListener(), postsErrorListener())
                .enqueueWith(scrollListener);
    }

    /**
     * Fetches the next page for the given text. Only a success listener is given, so failures are
     * not reported here.
     */
    private void loadPostsForQuery(String query) {
        ApiClient.getInstance().with(this).getService()
                .getMoreSearchPosts(query, postsPageListener())
                .enqueueWith(scrollListener);
    }

    /**
     * Handles the first post page of a full search, after the users step has filled users.
     */
    private Response.Listener<JSONObject> postsListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    mixpanel.track("Search Queried", response);
                    posts = null;
                    posts = response.getJSONArray("posts");
                    // Three outcomes: no users and no posts shows the empty layout; users only
                    // builds the results adapter directly; any posts go through FeedLoadTask, and
                    // onFeedLoaded builds the adapter afterwards.
                    if (posts.length() == 0 && users.length() == 0) {
                        hideProgressDialog();
                        showEmptySearchLayout();
                    } else if (!(users.length() == 0) && posts.length() == 0) {
                        loadSearchResults(query);
                    } else if (!(posts.length() == 0)) {
                        // The 0 here marks the first page, and the page listeners pass 1 instead.
                        // onFeedLoaded treats a Long value of 0 in its map as the first page.
                        new FeedLoadTask(UniversalSearchActivity.this,
                                daoSession, FeedLoadTask.FeedLoadType.UNIVERSAL_SEARCH,
                                query, 0, UniversalSearchActivity.this)
                                .executeOnExecutor(AppUtils.getExecutor(), response);
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Handles later pages of a full search. An empty page triggers nothing, so the adapter is left
     * as it was.
     */
    private Response.Listener<JSONObject> postsPageListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    posts = response.getJSONArray("posts");
                    // Only a non-empty page starts a FeedLoadTask, which then appends rows through
                    // onFeedLoaded.
                    if (!(posts.length() == 0)) {
                        new FeedLoadTask(UniversalSearchActivity.this,
                                daoSession, FeedLoadTask.FeedLoadType.UNIVERSAL_SEARCH,
                                query, 1, UniversalSearchActivity.this)
                                .executeOnExecutor(AppUtils.getExecutor(), response);
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener postsErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (searchResultsAdapter == null || searchResultsAdapter.getResultCount() == 0) {
                    showConnectionError(error.networkResponse == null);
                }
                hideProgressDialog();
                error.printStackTrace();
            }
        };
    }

    private void loadHashtagResults() {
        // Every '#' is stripped before sending, so "#run" is requested as "run".
        ApiClient.getInstance().with(this).getService()
                .searchHashtag(query.replace("#", ""), hashtagResultsListener(),
                        hashtagErrorListener())
                .enqueueWith(scrollListener);
    }

    /**
     * The parameter shadows the field and has its '#' characters stripped the same way.
     */
    private void loadPostsForHashtag(String query) {
        ApiClient.getInstance().with(this).getService()
                .getMoreHashtagPosts(query.replace("#", ""), hashtagPageListener())
                .enqueueWith(scrollListener);
    }

    /**
     * Clears earlier search-flagged feed elements and starts new lists, so onFeedLoaded appends to
     * this hashtag's results only.
     */
    private Response.Listener<JSONObject> hashtagResultsListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    clearCachedFeeds();
                    userList = new ArrayList<>();
                    feedElements = new ArrayList<>();
                    mixpanel.track("Search Queried", response);
                    posts = null;
                    posts = response.getJSONArray("posts");
                    if (posts.length() == 0) {
                        hideProgressDialog();
                        showEmptySearchLayout();
                    } else {
                        new FeedLoadTask(UniversalSearchActivity.this,
                                daoSession, FeedLoadTask.FeedLoadType.UNIVERSAL_SEARCH,
                                query, 0, UniversalSearchActivity.this)
                                .executeOnExecutor(AppUtils.getExecutor(), response);
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Later hashtag pages follow the same rule as postsPageListener: only a non-empty page is
     * loaded.
     */
    private Response.Listener<JSONObject> hashtagPageListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    posts = response.getJSONArray("posts");
                    if (!(posts.length() == 0)) {
                        new FeedLoadTask(UniversalSearchActivity.this,
                                daoSession, FeedLoadTask.FeedLoadType.UNIVERSAL_SEARCH,
                                query, 1, UniversalSearchActivity.this)
                                .executeOnExecutor(AppUtils.getExecutor(), response);
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener hashtagErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stored search elements and userList are dropped even on failure. feedElements is
                // left as it was.
                clearCachedFeeds();
                userList = new ArrayList<>();
                if (searchResultsAdapter == null || searchResultsAdapter.getResultCount() == 0) {
                    showConnectionError(error.networkResponse == null);
                }
                hideProgressDialog();
                error.printStackTrace();
            }
        };
    }

    /**
     * contactMap is the text searched for. typing = true selects searchUsersListener with no error
     * listener; false selects usersListener plus usersErrorListener. Either way, the request is
     * queued with plain enqueue rather than enqueueWith.
     */
    private void loadUsers(final String contactMap, boolean typing) {
        ApiClient.getInstance().with(this).getService()
                .searchUsers(contactMap, typing, typing ? searchUsersListener() : usersListener(),
                        !typing ? usersErrorListener() : null)
                .enqueue();
    }

    /**
     * First step of a full search. Posts are always requested afterwards, whether or not any users
     * matched.
     */
    private Response.Listener<JSONObject> usersListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    clearCachedFeeds();
                    feedElements = new ArrayList<>();
                    userList = new ArrayList<>();
                    users = response.getJSONArray("users");
                    if (!(users.length() == 0)) {
                        // Matching users are stored as one search feed element before the posts
                        // request goes out.
                        saveFeedElements(users);
                    }
                    loadPostsForCurrentQuery();
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * A failed users step does not stop the search. It continues to the posts step as if no users
     * had matched.
     */
    private Response.ErrorListener usersErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                feedElements = new ArrayList<>();
                userList = new ArrayList<>();
                users = new JSONArray();
                loadPostsForCurrentQuery();
            }
        };
    }

    /**
     * A live lookup result replaces whatever list was showing with the users adapter.
     */
    private Response.Listener<JSONObject> searchUsersListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    recyclerView.setVisibility(View.VISIBLE);
                    hideViews(new ArrayList<View>(Arrays.asList(
                            noInternetConnectionLayout, emptySearchLayout, progressBarLayout)));
                    recyclerView.setAdapter(usersAdapter);
                    // saveUsers must run first because it refills searchUsers, which is then
                    // copied into the adapter.
                    saveUsers(response.getJSONArray("users"));
                    usersAdapter.clearItems();
                    usersAdapter.addItems(searchUsers);
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @SuppressWarnings("Convert2streamapi")
    private void saveUsers(JSONArray users) throws JSONException {
        searchUsers.clear();
        User user;
        ArrayList<User> usersList = new ArrayList<>();
        for (int i = 0; i < users.length(); i++) {
            JSONObject object = users.getJSONObject(i);
            user = daoSession.getUserDao().
                    load(object.getLong("id"));
            if (user == null)
                user = UserParser.parseUser(object);
            usersList.add(user);
        }
        searchUsers.addAll(usersList);
        daoSession.getUserDao().insertOrReplaceInTx(usersList);
    }

    /**
     * Wraps every user in the given array in one FeedElement of type 1, linked to a new FeedCache.
     * Callers pass the users array here.
     */
    private void saveFeedElements(JSONArray posts) throws JSONException {
        ArrayList<InterestCategory> interestCategoryArrayList = new ArrayList<>();
        ArrayList<PostInterest> postInterestArrayList = new ArrayList<>();

        FeedElement feedElement = new FeedElement();
        FeedCache feedCache = new FeedCache();
        // The cache row is inserted first so it has an id for the feed element to reference.
        daoSession.getWhoToFollowDao().insertOrReplace(feedCache);
        feedCache.refresh();
        feedElement.setFeedCacheId(feedCache.getId());
        feedElement.setFeedCache(feedCache);
        feedElement.setType(1);
        // Parsed users are tied to the new cache and appended to the shared userList.
        userList.addAll(UserParser.parseUsers(posts, feedCache));
        // The SearchFeeds flag is what clearCachedFeeds later matches on. The element also records
        // the current query field.
        feedElement.setSearchFeeds(true);
        feedElement.setSearchQuery(query);
        feedElements.add(feedElement);

        daoSession.getUserDao().insertOrReplaceInTx(userList);
        daoSession.getInterestCategoryDao().insertOrReplaceInTx(interestCategoryArrayList);
        daoSession.getPostInterestDao().insertOrReplaceInTx(postInterestArrayList);
        daoSession.getFeedElementDao().insertOrReplaceInTx(feedElements);
        // Clearing the session's entity cache makes later loads read from the database rather than
        // from objects held in memory.
        daoSession.clear();
    }

    /**
     * Deletes every feed element flagged as a search result. It is called before each new first
     * page so earlier searches do not mix in.
     */
    public void clearCachedFeeds() {
        daoSession.getFeedElementDao()
                .queryBuilder()
                .where(FeedElementDao.Properties.SearchFeeds.eq(true))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    @OnClick({R.id.universal_search_back_button, R.id.universal_search_clear_button, R.id.retry_action_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.universal_search_back_button:
                exitWithAnimation();
                break;
            case R.id.universal_search_clear_button:
                //Clear the search edit text and show the pre-suggestions again
                clearSearchQuery();
                break;
            case R.id.retry_action_button:
                // Retry repeats the last request (suggestions, hashtag search, or the full
                // users-then-posts search), and only when a network is available.
                if (AppUtils.isNetworkAvailable(this)) {
                    // Retry chooses what to repeat from query: suggestions when null, the hashtag
                    // search for a single-word "#" query, and the full users-then-posts search
                    // otherwise.
                    if (query == null)
                        loadSuggestions();
                    else if (query.startsWith("#") && !query.contains(" "))
                        loadHashtagResults();
                    else
                        loadUsers(query, false);
                }

        }
    }

    @Override
    public void onRetry() {
        onLoadMore();
    }

    @Override
    public void onLoadMore() {
        // Hashtag mode pages by the query field, and text mode pages by the current text in the
        // box. Nothing is requested while offline.
        if (AppUtils.isNetworkAvailable(this)) {
            if (isHashtagQuery) {
                loadPostsForHashtag(query);
            } else {
                loadPostsForQuery(searchQuery.getText().toString());
            }
        }
    }

    @Override
    public void onSuggestionSelected(String suggestion) {
        // suppressSearch is set before setText, so the resulting TextWatcher callbacks start no
        // live lookup. The list is detached while the new search loads.
        AppUtils.hideKeyboard(this, searchQuery);
        query = suggestion.trim();
        suppressSearch = true;
        searchQuery.setText(suggestion);
        showProgressDialog();
        recyclerView.setAdapter(null);
        // Uses the same single-word hashtag rule as onTextChanged and retry. For example "#run"
        // takes the hashtag path and "run fast" runs the full search.
        if (query.charAt(0) == '#' && !query.contains(" "))
            loadHashtagResults();
        else
            loadUsers(query, false);
    }

    @Override
    public void onFeedLoaded(HashMap<Class, Object> map) {
        userList.addAll((ArrayList<User>) map.get(User.class));
        feedElements.addAll((ArrayList<FeedElement>) map.get(FeedElement.class));

        daoSession.getUserDao().insertOrReplaceInTx(userList);
        daoSession.getPostDao().insertOrReplaceInTx((ArrayList<Post>) map.get(Post.class));
        daoSession.getPostImageDao().insertOrReplaceInTx((ArrayList<PostImage>) map.get(PostImage.class));
        daoSession.getFeedElementDao().insertOrReplaceInTx(feedElements);

        //Load the search results if the feed loaded is the first page
        if ((Long) map.get(Long.class) == 0) {
            loadSearchResults(query);
        } else {
            // For later pages, the loader row is removed and only the new rows are announced. For
            // example, a count of 30 after a 10-post page announces items 20 through 29.
            searchResultsAdapter.removeLoader();
            searchResultsAdapter.notifyItemRangeInserted(searchResultsAdapter.getItemCount() - posts.length(),
                    posts.length());
        }
    }

    private void exitWithAnimation() {
        // Waits AppUtils.CLICK_DELAY, then behaves like a back press, so text present is cleared
        // rather than closing the screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, AppUtils.CLICK_DELAY);
    }

    private void clearSearchQuery() {
        // After the delay, the emptied text triggers the watcher's empty branch, and
        // showPreSuggestions then reloads recent searches into a fresh list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchQuery.setText("");
                showPreSuggestions();
            }
        }, AppUtils.CLICK_DELAY);
    }

    /**
     * Builds the results adapter in doInBackground and installs it on the UI thread in
     * onPostExecute.
     */
    private class SuggestionsLoadTask extends AsyncTask<String, Void, SearchResultsAdapter> {

        @Override
        protected SearchResultsAdapter doInBackground(String... strings) {
            return buildAdapter(strings);
        }

        @Override
        protected void onPostExecute(SearchResultsAdapter adapter) {
            setupAdapter(adapter);
        }

        protected SearchResultsAdapter buildAdapter(String... strings) {
            UniversalSearchActivity.this.hideProgressDialog();
            // strings[0] is the query passed to execute. The adapter also receives the current
            // users array and the retry listener.
            return new SearchResultsAdapter(UniversalSearchActivity.this, strings[0], retryListener, users);
        }

        /**
         * Each result set gets a new layout manager and scroll listener. The old scroll listener
         * is removed first so only one keeps requesting pages.
         */
        protected void setupAdapter(SearchResultsAdapter adapter) {
            LinearLayoutManager linearLayoutManager =
                    new LinearLayoutManager(UniversalSearchActivity.this,
                            LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            if (scrollListener != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
            scrollListener = new EndlessScrollListener(UniversalSearchActivity.this, (LinearLayoutManager) linearLayoutManager, adapter, scrollCallback, DialogTags.UNIVERSAL_SEARCH);
            recyclerView.addOnScrollListener(scrollListener);
            adapter.removeLoader();
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Kept so the error listeners can check whether results are on display. Clearing
            // suppressSearch lets typing start live lookups again.
            searchResultsAdapter = adapter;
            suppressSearch = false;
        }
    }

    private void hideEmptySearchLayout() {
        // Acts only when the empty layout is actually visible.
        if (emptySearchLayout != null && emptySearchLayout.getVisibility() == View.VISIBLE) {
            emptySearchLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            suppressSearch = false;
        }
    }

    private void showEmptySearchLayout() {
        // Views not yet bound would throw NullPointerException here, which is caught and logged.
        try {
            emptyScreenImage.setImageDrawable(AppUtils.getDrawable(this, R.drawable.no_search));
            emptySearchLayout.setVisibility(View.VISIBLE);
            hideViews(new ArrayList<View>(Arrays.asList(noInternetConnectionLayout, progressBarLayout, recyclerView)));

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void showConnectionError(boolean noInternet) {
        try {
            // The image is chosen by the flag: no_internet when no reply arrived, error_occured
            // otherwise.
            noInternetImageView.setImageDrawable(AppUtils.getDrawable(this, noInternet ? R.drawable.no_internet : R.drawable.error_occured));
            noInternetConnectionLayout.setVisibility(View.VISIBLE);
            hideViews(new ArrayList<View>(Arrays.asList(emptySearchLayout, recyclerView, progressBarLayout)));

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void hideViews(ArrayList<View> views) {
        for (View view : views) {
            // Null views are skipped, and visibility is changed only on views not already GONE.
            if (view != null && view.getVisibility() != View.GONE)
                view.setVisibility(View.GONE);
        }
    }
}
