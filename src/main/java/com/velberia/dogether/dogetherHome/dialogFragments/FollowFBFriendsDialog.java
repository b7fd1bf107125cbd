/*
 * Shows a paged list of friends fetched from the server and stores each page's users in the local
 * database before display, with progress, empty and error layouts as alternatives. onViewCreated
 * binds the views, injects dataStore, and either restores the saved JSON list or calls
 * loadFriends. The first page's listener builds the adapter and an EndlessScrollListener.
 * Scrolling later reaches onLoadMore, whose refresh listener appends each page to friendsArray and
 * hands it to the adapter. Each state method makes one layout visible and hides the other three
 * through hideViews. setSource must be called before the view is created for the title and the
 * requests to use it.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.adapters.FollowFBFriendsAdapter;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.EndlessScrollListener;

import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********************************************************************************************************
 *
 * This class creates the Follow FB Friends dialog
 *
 ********************************************************************************************************/

public class FollowFBFriendsDialog extends DialogFragment implements RetryListener, EndlessScrollListener.ScrollCallback{

    Unbinder unbinder;

    @BindView(R.id.follow_fb_friends_title_text)
    TextView titleText;
    @BindView(R.id.follow_fb_friends_recycler)
    RecyclerView recyclerView;
    @BindView(R.id.follow_fb_friends_progress_bar_layout)
    LinearLayout progressBarLayout;
    @BindView(R.id.follow_fb_friends_no_internet_connection_layout)
    RelativeLayout noInternetConnectionLayout;
    @BindView(R.id.no_internet_image)
    ImageView noInternetImage;
    @BindView(R.id.follow_fb_friends_empty_layout)
    RelativeLayout emptyScreenLayout;

    /**
     * Supplied by the application's injector in onViewCreated; parseUsers writes through it, and
     * the adapter is given it.
     */
    @Inject
    DaoSession dataStore;

    private LinearLayoutManager layoutManager;
    private FollowFBFriendsAdapter adapter;
    /**
     * All users loaded so far. It is set from the first page or from saved state, grows with each
     * further page, and is written out in onSaveInstanceState.
     */
    private JSONArray friendsArray;
    /**
     * Null until showFriends first runs, so the first loadFriends passes null to
     * setScrollListener; afterwards it is replaced each time a new adapter is built.
     */
    private EndlessScrollListener scrollListener;

    /**
     * Compared with DialogTags.FACEBOOK_FRIENDS_TAG to pick the title, and passed unchanged to
     * both friend requests.
     */
    private String source;

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, R.style.Dogether_Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout_ attributes of the root element are not applied.
        View view = inflater.inflate(R.layout.follow_fb_friends_layout, null);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setSoftInputMode(2048);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding and injection both have to finish before setupViews and any load, since those
        // read the views and dataStore.
        unbinder = ButterKnife.bind(this,view);

        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);

        setupViews();
        if(savedInstanceState != null) {
            try {
                // A missing or unparsable saved list is logged and the friends are loaded again.
                friendsArray = new JSONArray(savedInstanceState.getString("fb_friends_list"));
                // The restored list goes straight to showFriends without parseUsers, because its
                // users were written to dataStore when first fetched.
                showFriends();
            } catch (JSONException | NullPointerException e){
                e.printStackTrace();
                loadFriends();
            }
        }
        else{
            loadFriends();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved until a page has arrived. After a refresh, friendsArray holds every
        // page loaded so far.
        if(friendsArray != null)
            outState.putString("fb_friends_list", friendsArray.toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void setupViews(){
        ArrayList<View> allViews;

        // One vertical manager is made here and reused by every showFriends call.
        layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);

        progressBarLayout.setVisibility(View.VISIBLE);

        allViews = new ArrayList<>(Arrays.asList(recyclerView, emptyScreenLayout,noInternetConnectionLayout));

        hideViews(allViews);

        // With no source set, the title keeps its layout text; any value other than the Facebook
        // tag gets the second title.
        if(source != null)
            titleText.setText(source.equals(DialogTags.FACEBOOK_FRIENDS_TAG)?"Follow Facebook friends":"Your friends on Joinly");
    }

    private void showFriends() {
        ArrayList<View> allViews;

        recyclerView.setVisibility(View.VISIBLE);

        allViews = new ArrayList<>(Arrays.asList(progressBarLayout,noInternetConnectionLayout, emptyScreenLayout));

        hideViews(allViews);

        recyclerView.setLayoutManager(layoutManager);
        // A new adapter is built from the whole friendsArray each time, which is how a
        // first-loaded or restored list is displayed.
        adapter = new FollowFBFriendsAdapter(getContext(), friendsArray, dataStore,this);

        recyclerView.setAdapter(adapter);

        // The old scroll listener is removed before a new one is added; otherwise repeated calls
        // would stack listeners on the same RecyclerView.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new EndlessScrollListener(getContext(), layoutManager, adapter, this, DialogTags.FB_FRIENDS_LIST_TAG);
        recyclerView.addOnScrollListener(scrollListener);

        adapter.notifyDataSetChanged();
    }

    private void showEmptyState() {
        ArrayList<View> allViews;

        emptyScreenLayout.setVisibility(View.VISIBLE);

        allViews = new ArrayList<>(Arrays.asList(progressBarLayout,recyclerView, noInternetConnectionLayout));

        hideViews(allViews);
    }

    /**
     * Requests the first page. On success createLoadSuccessListener chooses between the list and
     * the empty state; failures go to createErrorListener.
     */
    private void loadFriends() {
        ApiClient.getInstance().with(getContext()).requests().getFacebookFriends(source, createLoadSuccessListener(), createErrorListener()).setScrollListener(scrollListener);
    }

    /**
     * Requests the next page; only a success listener is passed from here.
     */
    private void refreshFriends() {
        ApiClient.getInstance().with(getContext()).requests().getMoreFacebookFriends(source, createRefreshSuccessListener()).setScrollListener(scrollListener);
    }

    private Response.Listener<JSONObject> createLoadSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The first page replaces friendsArray outright, so a retry starts from a
                    // fresh list.
                    friendsArray = response.getJSONArray("users");
                    if(friendsArray.length() != 0) {
                        // Users go into dataStore before the adapter, which is also given
                        // dataStore, is built.
                        parseUsers(friendsArray);
                        showFriends();
                    }else{
                        showEmptyState();
                    }

                } catch (JSONException | NullPointerException e) {
                    // A reply without a users array is only logged, and the views stay as they
                    // were, with the progress layout still showing.
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.Listener<JSONObject> createRefreshSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // An empty page changes nothing. Otherwise the page is stored, appended to
                    // friendsArray so saved state holds everything, and then passed to
                    // adapter.loadFriends. Example: 20 loaded users plus a 20-user page leaves
                    // friendsArray with 40 entries.
                    JSONArray page = response.getJSONArray("users");
                    if(page.length() != 0) {
                        parseUsers(page);
                        for (int i = 0; i < page.length(); i++) {
                            friendsArray.put(page.get(i));
                        }
                        adapter.loadFriends(page);
                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // With no adapter yet, the error layout replaces the progress layout. The image
                // chosen depends on whether error.networkResponse is null.
                if(adapter == null || adapter.getItemCount() == 1)
                    showErrorState(error.networkResponse == null);
            }
        };
    }

    /**
     * Parses every entry with UserParser and writes them all in one insert-or-replace batch. An
     * entry that is not a JSON object throws JSONException before anything is written.
     */
    public void parseUsers(JSONArray jsonArray) throws JSONException {
        ArrayList<User> users = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            User user = UserParser.parseUser(jsonArray.getJSONObject(i));
            users.add(user);
        }

        dataStore.getUserDao().insertOrReplaceInTx(users);
    }

    @OnClick({R.id.follow_fb_friends_back_ripple_button, R.id.retry_action_button})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.follow_fb_friends_back_ripple_button:
                // Dismissal waits AppUtils.CLICK_DELAY on a Handler bound to the current thread's
                // looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, AppUtils.CLICK_DELAY);
                break;
            case R.id.retry_action_button:
                // Retry does nothing while offline; otherwise it returns to the progress layout
                // and repeats the first-page load.
                if(AppUtils.isNetworkAvailable(getContext())) {
                    ArrayList<View> viewsToHide;

                    progressBarLayout.setVisibility(View.VISIBLE);

                    viewsToHide = new ArrayList<>(Arrays.asList(noInternetConnectionLayout, recyclerView,emptyScreenLayout));

                    hideViews(viewsToHide);

                    loadFriends();
                }
                break;
        }
    }

    @Optional
    @OnClick(R.id.invite_facebook_friends_card_invite_button)
    void openInviteDialog(){
        // The invite is shown only when the Facebook SDK's AppInviteDialog reports that it can be
        // shown.
        if (com.facebook.share.widget.AppInviteDialog.canShow()) {
            com.facebook.share.model.AppInviteContent content = new com.facebook.share.model.AppInviteContent.Builder()
                    .setApplinkUrl(AppUtils.INVITE_APP_LINK)
                    .setPreviewImageUrl(AppUtils.INVITE_IMAGE_URL)
                    .build();
            com.facebook.share.widget.AppInviteDialog.show(getActivity(), content);
        }
    }

    /**
     * onRetry and onLoadMore both fetch the next page when online; this object is handed to the
     * adapter and to the scroll listener as their callback.
     */
    @Override
    public void onRetry() {
        if(AppUtils.isNetworkAvailable(getContext()))
            refreshFriends();
    }

    @Override
    public void onLoadMore() {
        if(AppUtils.isNetworkAvailable(getContext()))
            refreshFriends();
    }

    private void showErrorState(boolean isNoInternet) {
        // Views are nulled on unbind, so an error arriving after onDestroyView() would hit null fields; the
        // catch only logs that.
        try {
            ArrayList<View> viewsToHide;

            noInternetConnectionLayout.setVisibility(View.VISIBLE);
            noInternetImage.setImageDrawable(AppUtils.getDrawable(getContext(), isNoInternet?R.drawable.no_internet:R.drawable.error_occured));

            viewsToHide = new ArrayList<>(Arrays.asList(progressBarLayout, recyclerView, emptyScreenLayout));

            hideViews(viewsToHide);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Null views, which appear after unbind, are skipped, and so are views that are already GONE.
     */
    private void hideViews(ArrayList<View> views){
        for(View view : views)
            if(view != null && view.getVisibility() != View.GONE)
                view.setVisibility(View.GONE);
    }
}
