/*
 * Shows suggested sections for a given radius in a full-window dialog and pages more in as the
 * list scrolls. loadFeed fetches the first page. Its listener stores the rows through greenDAO,
 * deletes stored feed elements whose DiscoverFeeds is false, and builds the adapter with
 * showSuggestions. Later pages arrive through onLoadMore or onRetry; they are stored, appended to
 * feedObjects and pushed into the existing adapter. feedObjects is the shared state written to the
 * saved Bundle and rebuilt into the list on recreation, and the radius from setRadius goes into
 * every request.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.Response;
import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.adapters.AllSuggestedSectionAdapter;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.hive.FeedElementDao;
import com.velberia.dogether.hive.PostImage;
import com.velberia.dogether.hive.SuggestedSection;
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

/**
 * Full-window list of suggested sections within radius. It pages through EndlessScrollListener and
 * restores every fetched page from saved state.
 */
public class AllSuggestedSectionDialog extends DialogFragment implements RetryListener, EndlessScrollListener.ScrollCallback
{
    /**
     * Filled by the app component in onViewCreated; every save and delete goes through it, and the
     * adapter receives it too.
     */
    @Inject
    DaoSession daoSession;
    @BindView(R.id.all_suggested_section_dialog_progress_bar) LinearLayout progressBar;
    @BindView(R.id.all_suggested_section_dialog_recycler) RecyclerView recyclerView;
    @BindView(R.id.all_suggested_section_dialog_no_internet_connection_layout) RelativeLayout noInternetConnectionLayout;
    @BindView(R.id.no_internet_image) ImageView noInternetImage;
    Unbinder unbinder;
    /**
     * Every suggested-section object received so far, first page plus appended pages; null until
     * the first non-empty response or a successful restore.
     */
    private JSONArray feedObjects;
    private AllSuggestedSectionAdapter adapter;
    /**
     * Created only in showSuggestions, so the first loadFeed call of a freshly created dialog
     * passes null to setScrollListener.
     */
    private EndlessScrollListener scrollListener;
    private double radius;

    public void setRadius(double radius)
    {
        this.radius = radius;
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 2: no-frame dialog style
        setStyle(2, R.style.Dogether_Theme);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.all_suggested_section_dialog_layout, container, false);

        // requestFeature has to run before the dialog's content is set, which DialogFragment does
        // after this view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setSoftInputMode(2048);

        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // unbinder is kept for onDestroyView(). Injection fills daoSession before any response tries to save
        // through it.
        unbinder = ButterKnife.bind(this, view);
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);

        // If restoring fails below, the exception is logged and the feed is loaded again.
        showLoading();

        if (savedInstanceState != null)
        {
            try
            {
                // feedObjects holds every page loaded so far, so all of them come back here. A
                // missing key makes getString return null, and that failure lands in the catch.
                feedObjects = new JSONArray(savedInstanceState.getString("suggested_section_array"));
                showSuggestions();
            }
            catch (JSONException | NullPointerException e)
            {
                e.printStackTrace();
                loadFeed();
            }
        }
        else
        {
            loadFeed();
        }
    }

    @Override public void onSaveInstanceState(Bundle outState)
    {
        // Only a loaded feed is saved; when nothing is saved, the restore path in onViewCreated
        // hits its catch and fetches again.
        if (feedObjects != null)
        {
            outState.putString("suggested_section_array", feedObjects.toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override public void onDestroyView()
    {
        super.onDestroyView();
        // After this the bound view fields are null, so a network listener finishing later reaches
        // null views; the response listeners and showErrorState catch the resulting
        // NullPointerException.
        unbinder.unbind();
    }

    private void showLoading()
    {
        progressBar.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<View>(Arrays.asList(recyclerView, noInternetConnectionLayout)));
    }

    public void showSuggestions()
    {
        recyclerView.setVisibility(View.VISIBLE);
        hideViews(new ArrayList<View>(Arrays.asList(progressBar, noInternetConnectionLayout)));
        // A new adapter is built over the whole feedObjects array each time, so a restore shows
        // every saved page at once.
        adapter = new AllSuggestedSectionAdapter(feedObjects, getContext(), daoSession, this);
        // 1: vertical orientation
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), 1, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The previous listener is removed so that only one EndlessScrollListener drives paging
        // after the list is rebuilt.
        if (scrollListener != null)
        {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new EndlessScrollListener(getContext(), layoutManager, adapter, this, DialogTags.ALL_SUGGESTED_SECTION);
        recyclerView.addOnScrollListener(scrollListener);
        adapter.notifyDataSetChanged();
    }

    private void loadFeed()
    {
        ApiClient.getInstance().withContext(getContext()).getRequests().getSuggestedSections(radius, createFeedResponseListener(), createErrorListener()).setScrollListener(scrollListener);
    }

    private void loadMoreSuggestions()
    {
        // Unlike loadFeed, this passes no error listener, so a failed page request never switches
        // to the error screen.
        ApiClient.getInstance().withContext(getContext()).getRequests().getMoreSuggestedSections(radius, createLoadMoreResponseListener()).setScrollListener(scrollListener);
    }

    private Response.Listener<JSONObject> createFeedResponseListener()
    {
        return new Response.Listener<JSONObject>()
        {
            @Override public void onResponse(JSONObject response)
            {
                try
                {
                    // A missing feed_objects key throws JSONException, which is only logged and
                    // leaves the progress bar showing.
                    if (response.getJSONArray("feed_objects").length() != 0)
                    {
                        feedObjects = response.getJSONArray("feed_objects");
                        // Rows are stored before clearUnseenElements runs its delete, and the list
                        // is then drawn from the JSON rather than from the database.
                        saveFeedElements(feedObjects);
                        clearUnseenElements();
                        showSuggestions();
                    }
                    else
                    {
                        // An empty first page hides only the progress bar; showLoading already hid
                        // the list and the error layout, so the dialog shows nothing else.
                        progressBar.setVisibility(View.GONE);
                    }
                }
                catch (JSONException | NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.Listener<JSONObject> createLoadMoreResponseListener()
    {
        return new Response.Listener<JSONObject>()
        {
            @Override public void onResponse(JSONObject response)
            {
                try
                {
                    if (response.getJSONArray("feed_objects").length() != 0)
                    {
                        JSONArray page = response.getJSONArray("feed_objects");
                        saveFeedElements(page);
                        // feedObjects gets this page added, so every page is saved on rotation.
                        for (int i = 0; i < page.length(); i++)
                        {
                            feedObjects.put(page.get(i));
                        }
                        adapter.loadSuggestions(page);
                        // If getItemCount() returns 11 and 5 objects arrived, the arguments are 5 and 5.
                        adapter.notifyItemRangeInserted(adapter.getItemCount() - page.length() - 1, page.length());
                        // The minus one in the insert range keeps the adapter's final position out
                        // of it; that final position is refreshed here instead.
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    }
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
            @Override public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                // The error screen replaces the list only when there is no adapter or its getItemCount() is
                // 1. Otherwise the failure is only logged.
                if (adapter == null || adapter.getItemCount() == 1)
                {
                    // A null error.networkResponse picks the no-internet image; anything else picks the generic
                    // error image.
                    showErrorState(error.networkResponse == null);
                }
            }
        };
    }

    /**
     * Converts each JSON object to greenDAO entities and writes them in three insert-or-replace
     * transactions. Only objects whose type is "suggested" get an id, a SuggestedSection and a
     * PostImage; any other object still adds a FeedElement with only inHomeFeed set. Because the
     * writes follow the loop, a JSONException on any object, such as a missing image, writes
     * nothing for the whole page.
     */
    private void saveFeedElements(JSONArray feeds) throws JSONException
    {
        ArrayList<PostImage> images = new ArrayList<>();
        ArrayList<FeedElement> feedElements = new ArrayList<>();
        ArrayList<SuggestedSection> suggestedSections = new ArrayList<>();
        for (int i = 0; i < feeds.length(); i++)
        {
            JSONObject feedElement = feeds.getJSONObject(i);
            FeedElement element = new FeedElement();
            if (feedElement.getString("type").equals("suggested"))
            {
                SuggestedSection suggestedSection = new SuggestedSection(feedElement.getLong("id"));
                // A null title is stored as an empty string, while a null shareable_url stays
                // null.
                suggestedSection.setTitle(feedElement.isNull("title") ? "" : feedElement.getString("title"));
                suggestedSection.setShareableUrl(feedElement.isNull("shareable_url") ? null : feedElement.getString("shareable_url"));
                JSONObject imageObject = feedElement.getJSONObject("image");
                PostImage image = UserParser.parsePostImage(imageObject);
                suggestedSection.setImageId(imageObject.getLong("id"));
                suggestedSection.setImage(image);
                element.setId(feedElement.getLong("id"));
                element.setSuggestedSection(suggestedSection);
                // 5 is the element type of a suggested section
                element.setType(Integer.valueOf(5));
                images.add(image);
                suggestedSections.add(suggestedSection);
            }
            element.setInHomeFeed(false);
            feedElements.add(element);
        }
        // Images are written first, then sections that hold an image id, then feed elements that
        // hold a section, so referenced rows are stored before the rows pointing at them.
        daoSession.getPostImageDao().insertOrReplaceInTx(images);
        daoSession.getSuggestedSectionDao().insertOrReplaceInTx(suggestedSections);
        daoSession.getFeedElementDao().insertOrReplaceInTx(feedElements);
    }

    public void clearUnseenElements()
    {
        // Deletes, in one query, every stored feed element whose DiscoverFeeds is false;
        // executeDeleteWithoutDetachingEntities leaves any such objects already cached in the
        // session untouched.
        daoSession.getFeedElementDao().queryBuilder().where(FeedElementDao.Properties.DiscoverFeeds.eq(false)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @OnClick({R.id.all_suggested_section_dialog_back_arrow, R.id.retry_action_button}) public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.retry_action_button:
                // Without a network nothing happens and the error screen stays up.
                if (AppUtils.isNetworkAvailable(getContext()))
                {
                    progressBar.setVisibility(View.VISIBLE);
                    hideViews(new ArrayList<View>(Arrays.asList(recyclerView, noInternetConnectionLayout)));
                    loadFeed();
                }
                break;

            case R.id.all_suggested_section_dialog_back_arrow:
                // Dismissal is delayed by AppUtils.CLICK_DELAY, posted to the Handler of the
                // thread handling the click.
                new Handler().postDelayed(new Runnable()
                {
                    @Override public void run()
                    {
                        dismiss();
                    }
                }, AppUtils.CLICK_DELAY);

                break;
            default:
                break;
        }

    }

    /**
     * onRetry is the RetryListener callback and onLoadMore the ScrollCallback one; both ask for
     * the next page, never the first, and both skip the request when AppUtils reports no network.
     */
    @Override public void onRetry()
    {
        if (AppUtils.isNetworkAvailable(getContext()))
        {
            loadMoreSuggestions();
        }
    }

    @Override public void onLoadMore()
    {
        if (AppUtils.isNetworkAvailable(getContext()))
        {
            loadMoreSuggestions();
        }
    }

    private void showErrorState(boolean noInternetConnection)
    {
        // The catch covers views already nulled by unbind in onDestroyView when a late error
        // response arrives.
        try
        {
            noInternetImage.setImageDrawable(AppUtils.getDrawable(getContext(),
                    (noInternetConnection) ? R.drawable.no_internet : R.drawable.error_occured));
            noInternetConnectionLayout.setVisibility(View.VISIBLE);            hideViews(new ArrayList<View>(Arrays.asList(progressBar, recyclerView)));
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    private void hideViews(ArrayList<View> viewsToHide)
    {
        for (View view : viewsToHide)
        {
            // Null views and views already GONE are skipped, so callers can pass any of the
            // layouts without checks.
            if (view != null && view.getVisibility() != View.GONE)
            {
                view.setVisibility(View.GONE);
            }
        }
    }

}
