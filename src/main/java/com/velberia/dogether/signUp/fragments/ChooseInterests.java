/*
 * Sign-up step where the user picks interest categories. Once the view exists, it injects the
 * database, DAO session and analytics, asks the server for the category list, stores that list
 * locally and then builds the header grid. Taps on grid cells add or remove category ids in the
 * shared SessionState.selectedInterestIds, and that count decides whether the continue button
 * shows. Continue sends the chosen ids to the server. The reply's profile and categories are then
 * written locally, the session credentials are saved, and the user goes to MainActivity while the
 * sign-up activity finishes. saveInProgress keeps one save active at a time.
 */
package com.velberia.dogether.signUp.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.headerGridView.HeaderGridView;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.dogetherHome.session.SessionState;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.InterestCategory;
import com.velberia.dogether.hive.DaoMaster;
import com.velberia.dogether.hive.PostInterest;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.signUp.activities.SignUpActivity;
import com.velberia.dogether.signUp.adapters.InterestsAdapter;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.SessionManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ChooseInterests extends Fragment implements AdapterView.OnItemClickListener {

    @BindView(R.id.choose_interests_continue_button)
    Button chooseInterest;
    @BindView(R.id.choose_interests_recycler_view)
    HeaderGridView gridView;

    @Inject
    MixpanelAPI analytics;
    @Inject
    org.greenrobot.greendao.database.Database database;
    @Inject
    DaoSession daoSession;
    Unbinder unbinder;
    /**
     * Set when a continue tap is accepted. Every failure path clears it: no network, a JSON error,
     * a request error or a bad reply. A successful save leaves it set because the activity
     * finishes.
     */
    private boolean saveInProgress = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_choose_interests, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before setup, because setupViews and updateContinueButton use gridView
        // and chooseInterest right away.
        unbinder = ButterKnife.bind(this, view);

        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);

        // Injection must come first: the fetch started here stores categories through daoSession
        // and database when its reply arrives.
        setupViews();
        // Sets the button from ids already in SessionState; with none, it stays hidden until a
        // cell is tapped.
        updateContinueButton();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the view fields bound in onViewCreated.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The selection lives in shared static state and on the activity, so leaving this fragment
        // discards both and a later visit starts with nothing chosen.
        getSignUpActivity().interestsArray = new JSONArray();
        SessionState.selectedInterestIds.clear();
    }

    public void setupViews() {
        // Lets the grid take part in nested scrolling with an enclosing scrolling parent.
        ViewCompat.setNestedScrollingEnabled(gridView, true);

        //Fetch Interests Categories
        fetchInterestCategories();

        //Call save API with hits from interests choice
        chooseInterest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save runs after AppUtils.CLICK_DELAY, and connectivity is checked only when
                // it runs. Taps are ignored while a save is pending or running.
                if (saveInProgress)
                    return;
                saveInProgress = true;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            if(AppUtils.isNetworkAvailable(getContext()))
                                saveInterests();
                            else {
                                // Clearing the flag lets the user tap again once connectivity
                                // returns.
                                saveInProgress = false;
                                AppUtils.showNoInternetMessage(getContext());
                            }
                        } catch (JSONException e) {
                            // A JSON error while building the request body also frees the button
                            // for another try.
                            saveInProgress = false;
                            e.printStackTrace();
                        }
                    }
                }, AppUtils.CLICK_DELAY);
            }
        });
    }

    //Populate the Grid View
    public void populateGrid(){
        // Called only from the fetch success path, after the fetched categories have been saved
        // locally.
        InterestsAdapter chooseInterestsAdapter = new InterestsAdapter(getActivity());
        View listHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.select_interests_strip,
                gridView, false);

        // The header strip is added before the adapter is set, and this fragment handles the cell
        // taps.
        gridView.addHeaderView(listHeaderView);
        gridView.setAdapter(chooseInterestsAdapter);
        gridView.setOnItemClickListener(this);
        chooseInterestsAdapter.notifyDataSetChanged();

        // Closes the progress that fetchInterestCategories showed when it started.
        getSignUpActivity().hideProgress();
    }

    //Show the continue button only when at least one interest is selected
    private void updateContinueButton(){
        // One selected id is enough to show continue. At zero the button is GONE, not just
        // invisible, so it takes no layout space.
        if(SessionState.selectedInterestIds.size() >= 1)
            chooseInterest.setVisibility(View.VISIBLE);
        else
            chooseInterest.setVisibility(View.GONE);
    }

    private void fetchInterestCategories(){
        // The category array is stored before the grid is built. A missing key or a null reply
        // throws, which hides progress without building the grid.
        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject not_interested) {
                try {
                    JSONArray interestCategories = not_interested.getJSONArray("interest_categories");
                    saveInterestCategories(interestCategories);
                    populateGrid();
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    getSignUpActivity().hideProgress();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only hides progress; the grid stays empty and nothing retries.
                getSignUpActivity().hideProgress();
            }
        };

        // Progress is shown before the request and hidden by whichever callback runs.
        getSignUpActivity().showProgress();
        ApiClient.getInstance()
                .with(getContext())
                .fetchInterestCategories(response, errorListener)
                .execute();
    }

    private void saveInterests() throws JSONException {
        getSignUpActivity().showProgress();

        // Request body example: selected ids 4 and 9 give {"interest_category_ids": [4, 9]}, in
        // the order the id collection yields them.
        JSONObject attemptObj = new JSONObject();
        attemptObj.put("interest_category_ids", new JSONArray(SessionState.selectedInterestIds.toArray()));
        ApiClient.getInstance()
                .with(getContext())
                .updateInterests(getSignUpActivity().userId, attemptObj, getSignUpActivity().authToken, createSaveResponseListener(), new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        saveInProgress = false;
                        getSignUpActivity().hideProgress();
                        showError("Could not save changes");
                    }
                })
                .execute();
    }

    private Response.Listener<JSONObject> createSaveResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Credentials are stored first, so they stay saved even if parsing the profile
                    // below throws.
                    SessionManager.getInstance(getSignUpActivity()).save(getSignUpActivity().authToken);
                    SessionManager.getInstance(getSignUpActivity()).save(getSignUpActivity().userId);
                    if (getSignUpActivity().secondaryToken != null)
                        SessionManager.getInstance(getSignUpActivity()).saveSecondaryToken(getSignUpActivity().secondaryToken);
                    JSONObject sessionObj = response.getJSONObject("profile");
                    User sessionUser = getSignUpActivity().parseUser(sessionObj);
                    // insertOrReplace writes the user row whether or not a row with that key
                    // already exists.
                    daoSession.getUserDao().insertOrReplace(sessionUser);
                    JSONArray interestCategoryJson = sessionObj.getJSONArray("interest_categories");
                    ArrayList<InterestCategory> interestCategories = new ArrayList<>();
                    ArrayList<PostInterest> postInterests = new ArrayList<>();

                    // The whole profile object is sent as the analytics event's properties.
                    analytics.track("Sign Up Interests Updated", sessionObj);
                    
                    // Clears the user's cached to-many lists, so later reads load the rows written
                    // below instead of stale ones.
                    sessionUser.resetInterestCategories();
                    sessionUser.resetPostInterests();

                    for(int j = 0 ; j < interestCategoryJson.length(); j++){
                        InterestCategory temp = UserParser.parseInterestCategory(interestCategoryJson.getJSONObject(j));
                        interestCategories.add(temp);
                        // Each category gets a join row that ties this user's id to the category
                        // id, with its own id left null. Example: categories 4 and 9 give rows
                        // (null, userId, 4) and (null, userId, 9).
                        postInterests.add(new PostInterest(null, sessionUser.getId(), temp.getId()));
                    }

                    // Each list is written in its own single transaction.
                    daoSession.getInterestCategoryDao().insertOrReplaceInTx(interestCategories);
                    daoSession.getPostInterestDao().insertOrReplaceInTx(postInterests);

                    // Clears the session's identity cache so entities loaded later come from the
                    // database.
                    daoSession.clear();

                    getSignUpActivity().hideProgress();
                    Intent goHome = new Intent(getActivity(), MainActivity.class);
                    // CLEAR_TOP with NEW_TASK starts MainActivity in a task cleared of activities
                    // above it, and the intent carries the action "sign_up_action".
                    goHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    goHome.setAction("sign_up_action");
                    startActivity(goHome);
                    getSignUpActivity().finish();
                } catch (JSONException | NullPointerException e) {
                    // A parse failure after the credentials were saved frees the button for
                    // another try and shows the same message as a request error.
                    saveInProgress = false;
                    e.printStackTrace();
                    getSignUpActivity().hideProgress();
                    showError("Could not save changes");
                }
            }
        };
    }

    private void saveInterestCategories(JSONArray interestsList) throws JSONException {
        ArrayList<InterestCategory> categories = new ArrayList<>();
        // With true, tables are created only when missing, so this call keeps existing data. The
        // category table is then emptied so the stored list matches the reply exactly.
        DaoMaster.createAllTables(database, true);

        daoSession.getInterestCategoryDao().deleteAll();

        // An empty reply array leaves the category table empty.
        for(int i = 0; i< interestsList.length(); i++){
            JSONObject categoryJson = interestsList.getJSONObject(i);
            InterestCategory category = UserParser.parseInterestCategory(categoryJson);
            categories.add(category);
        }

        daoSession.getInterestCategoryDao().insertOrReplaceInTx(categories);

        daoSession.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final int pos = position;
        final View tempView = view;
        TextView selectedTextView = (TextView) view.findViewById(R.id.interests_category_item_name);
        // Positions 0 and 1 toggle nothing. From position 2 upward, the tapped category's id is
        // removed if present and added if absent, and the checkbox drawable and label background
        // switch with it.
        if(position > 1) {
            if (SessionState.selectedInterestIds.contains(((HeaderGridView.HeaderItemAdapter) gridView.getAdapter()).getCategory(pos)
                    .getId())) {
                // Remove the Interest ID from the Array List
                SessionState.selectedInterestIds.remove(((HeaderGridView.HeaderItemAdapter) gridView.getAdapter()).getCategory(pos)
                        .getId());
                // Switch out the Selected Image with Unselected Image
                final ImageView imageView = (ImageView) tempView.findViewById(R.id.interest_category_checkbox);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.interest_unselected));
                // A fully transparent background marks an unselected label.
                selectedTextView.setBackgroundColor(Color.parseColor("#00000000"));
            } else {
                // Add the Interest ID to the Array List
                SessionState.selectedInterestIds.add(((HeaderGridView.HeaderItemAdapter) gridView.getAdapter()).getCategory(pos)
                        .getId());
                // Switch out the Unselected Image with Selected Image
                final ImageView imageView = (ImageView) tempView.findViewById(R.id.interest_category_checkbox);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.interest_selected));
                selectedTextView.setBackgroundColor(Color.parseColor("#4DC12B39"));
            }
        }
        // Runs for every tap, positions 0 and 1 included, so the button always follows the current
        // count.
        updateContinueButton();
    }


    public void showError(String message) {
        // A null message falls back to a generic text.
        Toast.makeText(getActivity(), message == null ? "Something went wrong." : message, Toast.LENGTH_SHORT).show();
    }

    public SignUpActivity getSignUpActivity() {
        // The fragment must be hosted by SignUpActivity, which holds the sign-up data read here.
        return (SignUpActivity) getActivity();
    }

}
