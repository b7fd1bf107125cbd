package com.velberia.dogether.signUp.dialogFragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.customLibraries.headerGridView.HeaderGridView;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.activities.EditProfileActivity;
import com.velberia.dogether.dogetherHome.session.SessionState;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.InterestCategory;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.signUp.adapters.InterestsAdapter;
import com.velberia.dogether.utils.AppUtils;

import java.util.ArrayList;
import java.util.Objects;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interest picker hosted by EditProfileActivity, which getEditProfileActivity casts to. Selections
 * live in static SessionState lists, so they outlive this dialog.
 */
public class ChooseInterestsDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    Unbinder unbinder;

    @BindView(R.id.choose_interests_continue_button)
    Button chooseInterest;
    @BindView(R.id.choose_interests_recycler_view)
    HeaderGridView gridView;

    @Inject
    User interestsStore;
    @Inject
    DaoSession hiveRepository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Dogether_Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choose_interests, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setSoftInputMode(2048);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        ((DogetherApplication) getActivity().getApplication()).getComponent().inject(this);

        // With nothing selected yet, every category of the injected user is preselected. The id
        // list and the category list are both filled so they stay in step.
        if (SessionState.selectedInterestCategories.size() == 0) {
            for (InterestCategory interestCategory : interestsStore.getInterestCategories()) {
                SessionState.selectedInterestIds.add(interestCategory.getId());
            }
            SessionState.selectedInterestCategories.addAll(interestsStore.getInterestCategories());
        }

        setupContinueButton();
        updateContinueVisibility();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public void setupContinueButton() {
        // Each view creation starts a network load, and the grid is built only when the response
        // arrives.
        fetchInterestCategories();
        chooseInterest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving runs AppUtils.CLICK_DELAY after the tap, not on the tap itself.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            saveInterests();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, AppUtils.CLICK_DELAY);
            }
        });
    }

    public void setupGridView() {

        final InterestsAdapter adapter = new InterestsAdapter(getActivity());

        // The header strip takes the leading grid positions, which onItemClick skips.
        gridView.addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.select_interests_strip, gridView, false));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        adapter.notifyDataSetChanged();

        // Only a successful load hides the loader here; the error listener hides it when the
        // request fails.
        getEditProfileActivity().hideLoader();
    }

    private void updateContinueVisibility() {
        // Continue is shown only while at least one id is selected.
        if (SessionState.selectedInterestIds.size() >= 1) {
            chooseInterest.setVisibility(View.VISIBLE);
        } else {
            chooseInterest.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        TextView textView = (TextView) view.findViewById(R.id.interests_category_item_name);
        // the first two positions belong to the header strip
        if (i > 1) {
            // A tap toggles the cell. An unselected id is added to both lists and the cell gets
            // the selected look; a selected id is removed from both lists.
            if (!SessionState.selectedInterestIds.contains(((HeaderGridView.HeaderItemAdapter) gridView.getAdapter()).getCategory(i).getId())) {
                SessionState.selectedInterestIds.add(((HeaderGridView.HeaderItemAdapter) gridView.getAdapter()).getCategory(i).getId());
                SessionState.selectedInterestCategories.add(((HeaderGridView.HeaderItemAdapter) gridView.getAdapter()).getCategory(i));
                ((ImageView) view.findViewById(
                        R.id.interest_category_checkbox)).setImageDrawable(getResources()
                        .getDrawable(R.drawable.interest_selected));

                textView.setBackgroundColor(Color.parseColor("#4DC12B39"));
            } else {
                SessionState.selectedInterestIds.remove(((HeaderGridView.HeaderItemAdapter) gridView.getAdapter()).getCategory(i).getId());

                // Categories are matched by id rather than by instance. The break stops iteration
                // right after the list is changed.
                for (InterestCategory interestCategory : SessionState.selectedInterestCategories) {
                    if (Objects.equals(interestCategory.getId(),
                            ((HeaderGridView.HeaderItemAdapter) gridView.getAdapter()).getCategory(i).getId())) {
                        SessionState.selectedInterestCategories.remove(interestCategory);
                        break;
                    }
                }

                ((ImageView) view.findViewById(
                        R.id.interest_category_checkbox)).setImageDrawable(getResources()
                        .getDrawable(R.drawable.interest_unselected));
                // "#00000000" is fully transparent, which clears the selected tint.
                textView.setBackgroundColor(Color.parseColor("#00000000"));
            }
        }
        // This also runs for header taps, where the selection is unchanged.
        updateContinueVisibility();
    }

    private void fetchInterestCategories() {
        getEditProfileActivity().showLoader();

        ApiClient.getInstance()
                .with(getContext())
                .loadInterestCategories(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // A missing "interest_categories" key throws, and the catch below
                            // swallows it; the grid is then never built.
                            JSONArray requestJson = response.getJSONArray("interest_categories");
                            populateInterests(requestJson);
                            setupGridView();
                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getEditProfileActivity().hideLoader();
                    }
                })
                .execute();
    }

    private void saveInterests() throws JSONException {
        // The selected ids are copied into a JSON array at save time, so later toggles do not
        // change it.
        SessionState.selectedInterestsJson = new JSONArray(SessionState.selectedInterestIds.toArray());
        // SessionState.interestsListener must be set before saving, or this call throws.
        SessionState.interestsListener.onInterestsSaved();
        dismiss();
    }

    private void populateInterests(JSONArray jsonArray) throws JSONException {
        ArrayList<InterestCategory> interestCategories = new ArrayList<>();

        // Stored categories are deleted first. If parsing fails partway, nothing is inserted, and
        // an empty array leaves none stored.
        hiveRepository.getInterestCategoryDao().deleteAll();
        for (int i = 0; i < jsonArray.length(); i++) {
            interestCategories.add(UserParser.parseInterestCategory(jsonArray.getJSONObject(i)));
        }
        hiveRepository.getInterestCategoryDao().insertInTx(interestCategories);
        // Clearing the DAO session drops cached entities, so later reads load the new rows.
        hiveRepository.clear();
    }

    private EditProfileActivity getEditProfileActivity() {
        return (EditProfileActivity) getActivity();
    }


}
