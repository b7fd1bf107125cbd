/*
 * Shows one suggested section as a full-screen dialog listing its cards. The section is given in
 * one of two ways. setSection passes a stored object, leaves sourceScreen null and lets the
 * adapter load cached cards first. setSectionId passes only an id, sets sourceScreen and has the
 * section saved from the first server reply. onViewCreated injects the database session, binds
 * views, restores both values after recreation, builds the list and then requests the first page.
 * The reply handlers store cards in the database, reload the adapter from it and attach an
 * endless-scroll listener that asks for further pages through onLoadMore. The section field is
 * shared by all of these steps and is read back from the database after each save.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.adapters.SuggestedSectionListAdapter;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.PostImageDao;
import com.velberia.dogether.hive.PostImage;
import com.velberia.dogether.hive.SuggestedCard;
import com.velberia.dogether.hive.SuggestedSection;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.EndlessScrollListener;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;

import org.greenrobot.greendao.query.WhereCondition;
import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DedicatedSuggestedSectionDialog extends DialogFragment implements RetryListener,
        EndlessScrollListener.ScrollCallback {

    /**
     * Set in onViewCreated and released in onDestroyView.
     */
    Unbinder unbinder;
    @BindView(R.id.suggested_section_dedicated_dialog_recylerview) RecyclerView recyclerView;
    @Inject
    DaoSession daoSession;

    /**
     * Kept as a string but parsed with Long.parseLong wherever the adapter or the database needs a
     * key, so it must hold a decimal long.
     */
    private String sectionId;
    /**
     * Null means the section came through setSection and is already stored; "MainActivity" means
     * only the id was given. This value picks the adapter constructor and decides whether
     * saveSection runs on the first reply.
     */
    private String sourceScreen;
    private SuggestedSectionListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Replaced by a freshly loaded copy after each save, so later steps see what the database
     * holds rather than the object first passed in.
     */
    private SuggestedSection section = null;
    /**
     * Created only after the first non-empty page of cards arrives; until then loadSection passes
     * null to send.
     */
    private EndlessScrollListener scrollListener;

    /**
     * Calls section.getId(), so the section must be non-null with its id set; sourceScreen is
     * reset in case setSectionId ran earlier.
     */
    public void setSection(SuggestedSection section) {
        this.section = section;
        this.sectionId = section.getId().toString();
        this.sourceScreen = null;
    }

    /**
     * The section object is not set here; saveSection fills it in once the server answers.
     */
    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
        this.sourceScreen = "MainActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.suggested_section_recycler_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
        getDialog().getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setSoftInputMode(2048);
        // Views are bound before setupRecyclerView touches recyclerView.
        unbinder = ButterKnife.bind(this, view);
        // sectionId and sourceScreen survive recreation; a locally stored section is read back by
        // its id.
        if (savedInstanceState != null) {
            try {
                sectionId = savedInstanceState.getString("suggested_section_id");
                sourceScreen = savedInstanceState.getString("suggested_section_source");
                if (sourceScreen == null && sectionId != null) {
                    section = (SuggestedSection) daoSession.getSuggestedSectionDao().load(Long.parseLong(sectionId));
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // The adapter must exist before loadSection, because the reply handlers call adapter
        // methods.
        setupRecyclerView();
        loadSection();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Null values are left out of the bundle; getString then returns null on restore, which
        // recreates the same state.
        if (sectionId != null) {
            outState.putString("suggested_section_id", sectionId);
        }
        if (sourceScreen != null) {
            outState.putString("suggested_section_source", sourceScreen);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * With a stored section, the adapter is built for that section id and loads its cards at once,
     * so cached cards show before the network answers. With only an id, it is built without one.
     */
    private void setupRecyclerView() {
        try {
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            if (sourceScreen == null) {
                adapter = new SuggestedSectionListAdapter(getActivity(), daoSession, Long.parseLong(sectionId), this);
                adapter.loadCards();
            } else {
                adapter = new SuggestedSectionListAdapter(getActivity(), daoSession, this);
            }
            recyclerView.setAdapter(adapter);
        } catch (NullPointerException e) {
            e.printStackTrace();
            // The list cannot be built, so the dialog closes.
            dismissAllowingStateLoss();
        }
    }

    /**
     * Attached once the first page has cards; it gets the layout manager and adapter to track
     * scrolling and calls this dialog back for more pages.
     */
    private void setupScrollListener() {
        this.scrollListener = new EndlessScrollListener(getActivity(), layoutManager, adapter, this, DialogTags.SUGGESTED_SECTION);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @OnClick({R.id.suggested_section_dedicated_dialog_back_button, R.id.suggested_section_dedicated_dialog_share_text})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.suggested_section_dedicated_dialog_back_button:
                dismiss();
                break;
            case R.id.suggested_section_dedicated_dialog_share_text:
                // Sharing needs a section with a URL; in the id-only path this exists only after
                // saveSection has run.
                if (section != null && section.getShareableUrl() != null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, section.getShareableUrl());
                    shareIntent.setType("text/plain");
                    getContext().startActivity(shareIntent);
                }
                break;
        }
    }

    /**
     * Requests the section's first page, which createSectionListener handles.
     */
    private void loadSection() {
        ApiClient
            .getInstance()
            .with(getContext())
            .suggestedSections()
            .getSection(sectionId, createSectionListener())
            .send(scrollListener);
    }

    /**
     * Fetches a further page for the same section; called from onLoadMore and onRetry.
     */
    private void loadMoreCards() {
        ApiClient
            .getInstance()
            .with(getContext())
            .suggestedSections()
            .getMoreCards(sectionId, createMoreCardsListener())
            .send(scrollListener);
    }

    private Response.Listener<JSONObject> createSectionListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // In the id-only path the section is saved first, because resetCards and
                    // saveCards below need a non-null section.
                    if (sourceScreen != null) {
                        saveSection(response);
                    }
                    JSONArray cards = response.getJSONArray("cards");
                    SessionManager
                        .getInstance(getActivity())
                        .setNextUrl(response.isNull("next_url") ? null : response.getString("next_url"));
                    if (cards.length() != 0) {
                        // Resets the section's card list before the new cards are written.
                        section.resetCards();
                        saveCards(cards);
                        setupScrollListener();
                        // The count is taken before the reload so that the size of the insert
                        // range can be worked out.
                        int previousCount = adapter.getItemCount();
                        adapter.loadCards();
                        // Example: if getItemCount() returns 5 before and 8 after loadCards, the
                        // range passed starts at 4, where the footer was, and covers 3 items.
                        adapter.notifyItemRangeInserted(previousCount - 1, adapter.getItemCount() - previousCount);
                        // Rebinds the last row so the footer reflects the new state.
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.Listener<JSONObject> createMoreCardsListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray cards = response.getJSONArray("cards");
                    SessionManager
                        .getInstance(getActivity())
                        .setNextUrl(response.isNull("next_url") ? null : response.getString("next_url"));
                    // An empty page changes no rows, though next_url has still been updated above.
                    if (cards.length() != 0) {
                        saveCards(cards);
                        int previousCount = adapter.getItemCount();
                        adapter.loadCards();
                        // The same range arithmetic as for the first page: start at the old last
                        // position and count the rows added.
                        adapter.notifyItemRangeInserted(previousCount - 1, adapter.getItemCount() - previousCount);
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Builds a card entity and image entities for each card in the reply, then writes them in one
     * pass. First, stored images for these card ids are deleted, so images the server no longer
     * lists do not linger. Then images and cards are inserted or replaced in transactions. Needs a
     * non-null section.
     */
    private void saveCards(JSONArray cards) throws JSONException {
        ArrayList<SuggestedCard> sortedCards = new ArrayList<>();
        ArrayList<PostImage> sortedImages = new ArrayList<>();
        ArrayList<Long> cardIds = new ArrayList<>();
        for (int i = 0; i < cards.length(); i++) {
            JSONObject cardObject = cards.getJSONObject(i);
            // The server's id becomes the primary key, so a card sent again replaces its stored
            // row.
            SuggestedCard card = new SuggestedCard(cardObject.getLong("id"));
            card.setTitle(cardObject.getString("title"));
            card.setDescription(cardObject.getString("description"));
            // Both the key and the object are set, so the relation is usable without another
            // lookup.
            card.setSectionId(section.getId());
            card.setSection(section);
            JSONArray images = cardObject.getJSONArray("images");
            // Collected for the image delete below.
            cardIds.add(cardObject.getLong("id"));
            for (int j = 0; j < images.length(); j++) {
                PostImage image = UserParser.parseImage(images.getJSONObject(j));
                image.setSuggestedCardId(cardObject.getLong("id"));
                image.setSuggestedCard(card);
                sortedImages.add(image);
            }
            sortedCards.add(card);
        }
        // executeDeleteWithoutDetachingEntities deletes the rows in SQL but leaves cached entities
        // in the session, which the clear below then drops.
        daoSession
            .getPostImageDao()
            .queryBuilder()
            .where(
                PostImageDao
                    .Properties
                    .SuggestedCardId
                    .in(cardIds),
                new WhereCondition[0]
            )
            .buildDelete()
            .executeDeleteWithoutDetachingEntities();
        daoSession.getPostImageDao().insertOrReplaceInTx(sortedImages);
        daoSession.getSuggestedCardDao().insertOrReplaceInTx(sortedCards);
        // Clearing the identity scope makes the following load build a new section object from the
        // stored rows, including its new cards.
        daoSession.clear();
        section = (SuggestedSection) daoSession.getSuggestedSectionDao().load(section.getId());
    }

    /**
     * Builds the section entity from the first-page reply and stores it with its cover image. It
     * then reloads the section fresh and hands that object to the adapter.
     */
    private void saveSection(JSONObject response) throws JSONException {
        SuggestedSection sectionObject = new SuggestedSection(response.getLong("id"));
        sectionObject.setTitle(response.getString("title") == null ? "" : response.getString("title"));
        // An absent or JSON-null shareable_url stores null, and onClick then does nothing for the
        // share button.
        sectionObject.setShareableUrl(response.isNull("shareable_url") ? null : response.getString("shareable_url"));
        JSONObject image = response.getJSONObject("image");
        PostImage postImage = UserParser.parseImage(image);
        // The image id is read from the raw JSON object, not from the parsed PostImage.
        sectionObject.setImageId(image.getLong("id"));
        sectionObject.setImage(postImage);
        daoSession.getPostImageDao().insertOrReplace(postImage);
        daoSession.getSuggestedSectionDao().insertOrReplace(sectionObject);
        daoSession.clear();
        this.section = (SuggestedSection) daoSession.getSuggestedSectionDao().load(sectionObject.getId());
        adapter.updateSection(section);
    }

    @Override
    public void onLoadMore() {
        // Without a network, nothing is requested.
        if (AppUtils.isNetworkAvailable(getContext())) {
            loadMoreCards();
            Bundle bundle = new Bundle();
            bundle.putLong("user_id", AppUtils.getUserId(getActivity()));
        }
    }

    @Override
    public void onRetry() {
        if (AppUtils.isNetworkAvailable(getContext())) {
            loadMoreCards();
        }
    }
}
