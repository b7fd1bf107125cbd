/*
 * Shows the pending join requests for an event in a bottom sheet and keeps three counts in step
 * with the server and the adapter. The first-page response stores the counts and the next-page URL
 * in SessionManager, then shows the list or dismisses the sheet when nothing is pending. Later
 * pages, requested through onLoadMore or onRetry, are appended to the adapter. The adapter reports
 * each change through onCountsUpdated, and onDetach hands the last counts and pendingJson to the
 * listener set by setListener.
 */
package com.velberia.dogether.dogetherHome.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.flipboard.bottomsheet.commons.BottomSheetFragment;
import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.adapters.JoinRequestAdapter;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.dogetherHome.interfaces.JoinRequestResultListener;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.Post;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.EndlessScrollListener;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinRequestFragment extends BottomSheetFragment implements RetryListener, JoinRequestResultListener, EndlessScrollListener.ScrollCallback {
    @BindView(R.id.join_request_recycler)
    RecyclerView recyclerView;
    /**
     * Holds only the latest parsed page, because parseUsers replaces it on each call.
     */
    private ArrayList<User> users = new ArrayList<>();
    private JoinRequestAdapter adapter;
    private EndlessScrollListener endlessScrollListener;
    @Inject
    DaoSession hiveStore;
    private long eventId;
    /**
     * These three counts are overwritten together, either by a server response or by
     * onCountsUpdated, and onDetach reports whatever was set last.
     */
    private int pendingRequestedCount;
    private int acceptedCount;
    private int pendingTaggedCount;
    private JSONArray usersJson;
    private JoinRequestResultListener listener;
    Unbinder unbinder;
    /**
     * Filled only by onCountsUpdated; onViewCreated resets it to an empty array.
     */
    private JSONArray pendingJson;

    /**
     * Must be set before onDetach() runs, because listener is called there without a null check.
     */
    public void setListener(JoinRequestResultListener listener) {
        this.listener = listener;
    }

    /**
     * Must be set before onViewCreated for a fresh sheet, since the first request and the Post
     * lookup both use it; a restored sheet reads it back from the bundle.
     */
    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_join_request, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
        unbinder = ButterKnife.bind(this, view);

        if(savedInstanceState!=null){
            // The saved id takes priority; the current field value is only the fallback when the
            // key is absent.
            eventId = savedInstanceState.getLong("event_id", eventId);
            try{
                usersJson = new JSONArray(savedInstanceState.getString("users_list"));
                parseUsers(usersJson);
                showList();
            }catch (JSONException | NullPointerException e){
                e.printStackTrace();
            }
        }else {
            fetchUsers();
        }

        // Volley delivers the first-page response later on the main thread, so on a fresh sheet
        // the server's accepted count overwrites this stored one; on the restore path the stored
        // value stands until the adapter reports.
        Post post = hiveStore.getPostDao().load(eventId);
        acceptedCount = post.getAcceptedCount();
        // Reset after the restore path, so a recreated sheet reports an empty array until
        // onCountsUpdated runs again.
        pendingJson = new JSONArray();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDetach() {// report the latest counts to the listener
        listener.onRequestsClosed(pendingRequestedCount, acceptedCount, pendingTaggedCount,pendingJson);
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // usersJson holds every page parsed so far, so a restored sheet shows all loaded requests.
        outState.putLong("event_id", eventId);
        outState.putString("users_list",usersJson.toString());
        super.onSaveInstanceState(outState);
    }

    private void showList() {
        adapter = new JoinRequestAdapter(users, getContext(), eventId,this);
        adapter.setCountListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        endlessScrollListener = new EndlessScrollListener(getContext(), layoutManager, adapter, this, DialogTags.JOIN_REQUESTS);
        recyclerView.addOnScrollListener(endlessScrollListener);
        adapter.notifyDataSetChanged();
    }

    private void fetchUsers() {
        // Reset before the first page so parseUsers appends that page to a fresh array.
        usersJson = new JSONArray();
        ApiClient.getInstance().with(getContext()).getEventService().getJoinRequests(eventId,
                firstPageListener(),
                errorListener())
                .setScrollListener(endlessScrollListener);
    }

    private void refreshUsers() {
        ApiClient.getInstance().with(getContext()).getEventService().getJoinRequests(eventId,
                refreshListener())
                .setScrollListener(endlessScrollListener);
    }

    private Response.Listener<JSONObject> firstPageListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {// store next url and counts; show the list when requests are pending
                try {
                    SessionManager.getInstance(getContext())
                            .setNextUrl(response.isNull("next_url")?null:response.getString("next_url"));
                    pendingRequestedCount = response.getJSONObject("with_count").getInt("pending_requested");
                    acceptedCount = response.getJSONObject("with_count").getInt("accepted");
                    pendingTaggedCount = response.getJSONObject("with_count").getInt("pending_tagged");


                    // The users array is read only when pending_requested is nonzero.
                    if(pendingRequestedCount!=0){
                        parseUsers(response.getJSONArray("users"));
                        showList();
                    }else {
                        // no pending requests
                        JoinRequestFragment.this.dismiss();
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.Listener<JSONObject> refreshListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    SessionManager.getInstance(getContext())
                            .setNextUrl(response.isNull("next_url")?null:response.getString("next_url"));
                    pendingRequestedCount = response.getJSONObject("with_count").getInt("pending_requested");
                    acceptedCount = response.getJSONObject("with_count").getInt("accepted");
                    pendingTaggedCount = response.getJSONObject("with_count").getInt("pending_tagged");


                    // parseUsers appends this page to usersJson and leaves users holding only this
                    // page, which is then handed to addRequests.
                    parseUsers(response.getJSONArray("users"));
                    adapter.addRequests(users);
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every error, including a network failure, goes straight to dismissAllowingStateLoss() without an error
                // screen.
                JoinRequestFragment.this.dismissAllowingStateLoss();
            }

        };
    }

    private void parseUsers(JSONArray usersArray) throws JSONException {
        users = new ArrayList<>();
        for (int i = 0; i < usersArray.length(); i++) {
            JSONObject userObject = usersArray.getJSONObject(i);
            // Identity check: on restore the saved array itself is parsed, so nothing is added
            // twice. A server page is a different object, so with 15 saved entries and a page of
            // 10, usersJson grows to 25.
            if (usersArray != usersJson) {
                usersJson.put(userObject);
            }

            // reuse the stored user when present
            User user = hiveStore.getUserDao().load(userObject.getLong("id"));
            // Only the id is read from the JSON for a user already in the store; other users are
            // parsed. Both kinds are written back in one transaction below.
            if (user == null) {
                user = UserParser.parse(userObject);
                users.add(user);
            } else {
                users.add(user);
            }
        }

        hiveStore.getUserDao().insertOrReplaceInTx(users);
    }

    @Override
    public void onCountsUpdated(int pendingRequestCount, int acceptedCount, int pendingTaggedCount,JSONArray pendingJson) {
        // All four values take the adapter's figures, which is what onDetach later reports.
        this.pendingJson = pendingJson;
        this.pendingRequestedCount = pendingRequestCount;
        this.acceptedCount = acceptedCount;
        this.pendingTaggedCount=pendingTaggedCount;
        // When the last pending request has been handled, the adapter is detached before dismissAllowingStateLoss() runs.
        if(pendingRequestCount == 0){
            recyclerView.setAdapter(null);
            dismissAllowingStateLoss();
        }
    }


    @Override
    public void onRequestsClosed(int pendingRequestCount, int acceptedCount, int pendingTaggedCount,JSONArray pendingJson) {

    }


    @Override
    public void onRetry() {
        if(AppUtils.isNetworkAvailable(getContext())){
            refreshUsers();
        }
    }

    @Override
    public void onLoadMore() {
        if(AppUtils.isNetworkAvailable(getContext())){
            refreshUsers();
        }
    }
}
