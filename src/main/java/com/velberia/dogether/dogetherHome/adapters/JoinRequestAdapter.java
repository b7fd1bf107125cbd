/*
 * Shows a list of users asking to join, followed by one footer row that shows a loading spinner or
 * a tap-to-retry prompt. Each holder keeps the User it was last bound to. Tapping the picture or
 * name opens that user's profile, while accept or decline swaps the buttons for a progress layout
 * and sends the answer through ApiClient. A successful answer may remove the row and passes the
 * server's new counts to the count listener; a failed one restores the buttons. The footer's retry
 * tap calls the RetryListener, and addRequests appends a page and rebinds the footer.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.dogetherHome.activities.ProfileActivity;
import com.velberia.dogether.dogetherHome.interfaces.JoinRequestResultListener;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.IntentExtras;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinRequestAdapter extends RecyclerView.Adapter<JoinRequestAdapter.ViewHolder>
{
    private Context context;
    /**
     * The constructor replaces this default with the caller's list itself, so addRequests and
     * removals also change the caller's list.
     */
    private ArrayList<User> requests = new ArrayList<>();
    private RequestQueue requestQueue;
    /**
     * Passed to respondToJoinRequest together with the requester's id.
     */
    private long userId;
    /**
     * Set through setCountListener and called after every successful answer. If it is still null,
     * the call throws a NullPointerException that the catch logs.
     */
    private JoinRequestResultListener countListener;
    private RetryListener homeHandler;

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Every field is nullable because the same holder binds both the request row and the
         * footer, and each layout lacks the other's views.
         */
        @Nullable
        @BindView(R.id.join_request_profile_image)
        SelectableRoundedImageView joinRequestProfileImage;
        @Nullable
        @BindView(R.id.join_request_user_name)
        TextView joinRequestUserName;
        @Nullable
        @BindView(R.id.join_request_full_name)
        TextView joinRequestFullName;
        @Nullable
        @BindView(R.id.join_request_accept_decline_layout)
        RelativeLayout acceptDeclineLayout;
        @Nullable
        @BindView(R.id.join_request_progress_layout)
        RelativeLayout progressBarLayout;
        @Nullable
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @Nullable
        @BindView(R.id.tap_to_retry_layout)
        LinearLayout tapToRetryLayout;

        /**
         * Set by bindItem; the profile, accept and decline taps read it.
         */
        private User request;

        public ViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindItem(int position)
        {
            request = requests.get(position);
        }

        @Optional
        @OnClick({R.id.join_request_profile_image, R.id.join_request_user_name,
                R.id.join_request_accept_button, R.id.join_request_decline_button,
                R.id.tap_to_retry_layout})
        public void onClick(View view)
        {
            switch(view.getId())
            {
                case R.id.join_request_profile_image:
                case R.id.join_request_user_name:
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra(IntentExtras.PROFILE_ID, request.getId());
                    context.startActivity(intent);
                    break;
                case R.id.join_request_accept_button:
                    // The buttons are swapped for the progress layout before the request goes out,
                    // so they can't be tapped again while it runs; the error listener swaps them
                    // back.
                    progressBarLayout.setVisibility(View.VISIBLE);
                    hideViews(new ArrayList<>(Collections.singleton(acceptDeclineLayout)));
                    respondToRequest(request.getId(), true, getAdapterPosition());
                    break;
                case R.id.join_request_decline_button:
                    progressBarLayout.setVisibility(View.VISIBLE);
                    hideViews(new ArrayList<>(Collections.singleton(acceptDeclineLayout)));
                    respondToRequest(request.getId(), false, getAdapterPosition());
                    break;
                case R.id.tap_to_retry_layout:
                    // The retry listener is always told; the spinner replaces the retry prompt
                    // only when a network is available.
                    homeHandler.onRetry();
                    if(AppUtils.isNetworkAvailable(context))
                    {
                        progressBar.setVisibility(View.VISIBLE);
                        hideViews(new ArrayList<>(Collections.singleton(tapToRetryLayout)));
                    }
                    break;
            }
        }

        private void respondToRequest(long tagId, boolean toAccept, int position)
        {
            // The response and error listeners built below receive the outcome on this holder.
            ApiClient.getInstance().with(context).requests()
                    .respondToJoinRequest(toAccept, userId, tagId,
                            createResponseListener(position), createErrorListener()).send();

        }

        private Response.Listener<JSONObject> createResponseListener(final int position)
        {
            // The answered User is captured now and found again with indexOf when the response
            // arrives, because rows can shift or the holder can be rebound to another request in
            // the meantime.
            final User answered = request;
            return new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    try
                    {
                        // Rows stay in place when the server reports zero pending requests.
                        // A request no longer in the list is not removed.
                        int current = requests.indexOf(answered);
                        if(response.getJSONObject("with_count").getInt("pending_requested") != 0 && current != -1)
                        {
                            requests.remove(current);
                            JoinRequestAdapter.this.notifyItemRemoved(current);
                        }
                        // The new pending, accepted and pending-tagged counts and the users array
                        // go to the count listener; a missing key throws JSONException, which is
                        // logged.
                        countListener.onCountsUpdated(response.getJSONObject("with_count").getInt("pending_requested"),
                                        response.getJSONObject("with_count").getInt("accepted"), response.getJSONObject("with_count").getInt("pending_tagged"), response.getJSONArray("users"));
                    }
                    catch (JSONException | NullPointerException e)
                    {
                        e.printStackTrace();
                    }
                }
            };
        }

        private Response.ErrorListener createErrorListener()
        {
            return new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // On failure the accept and decline buttons return and the progress layout is
                    // hidden, so the request can be answered again.
                    acceptDeclineLayout.setVisibility(View.VISIBLE);
                    hideViews(new ArrayList<>(Collections.singleton(progressBarLayout)));
                }
            };
        }

        /**
         * Null entries are skipped, so views missing from the footer layout can be passed without
         * a check.
         */
        private void hideViews(ArrayList<View> viewsToHide)
        {
            for(View view: viewsToHide)
            {
                if(view != null && view.getVisibility() != View.GONE)
                    view.setVisibility(View.GONE);
            }
        }

    }

    public void setCountListener(JoinRequestResultListener listener)
    {
        countListener = listener;
    }

    public JoinRequestAdapter(ArrayList<User> requests, Context context, long userId, RetryListener handler)
    {
        this.context = context;
        this.requests = requests;
        this.userId = userId;
        this.homeHandler = handler;
        requestQueue = Volley.newRequestQueue(context);
    }

    @Override
    public int getItemViewType(int position)
    {
        // The last position is the footer (type 1) and every other position is a request row (type
        // 0); with 3 requests there are 4 rows and position 3 is the footer.
        return position == getItemCount() - 1?1:0;
    }

    /**
     * An empty list gives 0 rows, so no footer is shown either.
     */
    @Override
    public int getItemCount()
    {
        // one extra footer row for the loading / retry state
        return requests.size() != 0 ? requests.size() + 1: 0;
    }

    @Override
    public JoinRequestAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        int layoutToInflate = 0;

        // Any type other than 0 inflates the footer layout.
        switch(viewType)
        {
            case 0:
                layoutToInflate = R.layout.join_request_item_layout;
                break;
            default:
                layoutToInflate = R.layout.progress_bar_layout;
                break;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(layoutToInflate, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(JoinRequestAdapter.ViewHolder holder, int position)
    {
        try
        {
            // The row is chosen by holder.getAdapterPosition rather than by the position argument.
            if(getItemViewType(holder.getAdapterPosition()) == 0)
            {
                int position1 = holder.getAdapterPosition();
                User request = requests.get(position1);
                holder.bindItem(position1);

                // A null image URL falls back to the default profile drawable.
                Glide.with(context).load(request.getProfileImageUrl() == null? R.drawable.default_profile_image: request.getProfileImageUrl())
                        .into(holder.joinRequestProfileImage);
                holder.joinRequestFullName.setText(request.getFullName());
                holder.joinRequestUserName.setText(request.getUsername());
                // Recycled holders may still show the progress layout from an earlier answer, so
                // it is hidden and the accept and decline buttons are shown on every bind.
                holder.hideViews(new ArrayList<>(Collections.singleton(holder.progressBarLayout)));
                holder.acceptDeclineLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                String authToken = getAuthToken();
                // When there are no requests or getAuthToken returns null, the footer hides its
                // spinner and leaves the retry prompt as it was.
                if(requests.size() == 0 || requests == null || authToken == null)
                {
                    holder.hideViews(new ArrayList<>(Collections.singleton(holder.progressBar)));
                }
                else
                {
                    // Otherwise the footer shows the spinner while online and the retry prompt
                    // while offline.
                    if(AppUtils.isNetworkAvailable(context))
                    {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.hideViews(new ArrayList<>(Collections.singleton(holder.tapToRetryLayout)));
                    }
                    else
                    {
                        holder.tapToRetryLayout.setVisibility(View.VISIBLE);
                        holder.hideViews(new ArrayList<>(Collections.singleton(holder.progressBar)));
                    }
                }
            }
        }
        catch (NullPointerException e)
        {
            // A null view or field met anywhere during binding is only logged, leaving the row
            // partly bound.
            e.printStackTrace();
        }
    }

    /**
     * For a first page of 5, start is 0 and all 6 rows, footer included, are inserted. For 3 more
     * after 5, rows 5 to 7 are inserted and the footer moves to 8. The footer is then rebound so
     * that its spinner or retry state reflects the new data.
     */
    public void addRequests(ArrayList<User> requests)
    {
        int start = this.requests.size();
        this.requests.addAll(requests);
        notifyItemRangeInserted(start, start == 0 ? getItemCount() : requests.size());
        notifyItemChanged(getItemCount() - 1);
    }

    private String getAuthToken()
    {
        // Reads getNextPage from the session; a null result makes the footer show no spinner.
        return SessionManager.getInstance(context).getNextPage();
    }
}
