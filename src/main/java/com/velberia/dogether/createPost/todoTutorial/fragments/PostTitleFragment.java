package com.velberia.dogether.createPost.todoTutorial.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velberia.dogether.R;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.createPost.todoTutorial.TodoTutorialActivity;
import com.velberia.dogether.createPost.todoTutorial.adapter.TodoSuggestionsAdapter;
import com.velberia.dogether.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PostTitleFragment extends Fragment implements TodoSuggestionsAdapter.OnSuggestionClickListener {
    @BindView(R.id.fragment_todo_tutorial_title_edittext)
    EditText titleText;
    @BindView(R.id.fragment_todo_tutorial_title_suggestions_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.fragment_todo_tutorial_title_suggestions_shuffle_button)
    ImageButton shuffleButton;
    TodoSuggestionsAdapter suggestionsAdapter;
    Unbinder unbinder;

    /**
     * The adapter is built with the fragment rather than with the view, so it outlives view
     * recreation; onViewCreated resets it and attaches it to each new RecyclerView.
     */
    public PostTitleFragment() {
        super();
        suggestionsAdapter = new TodoSuggestionsAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo_tutorial_title, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        titleText.addTextChangedListener(createTitleWatcher());

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(suggestionsAdapter);
        suggestionsAdapter.reset();

        // Loading suggestions on entry reuses the shuffle handler, which also keeps the shuffle
        // button disabled until the first request returns.
        shuffleSuggestions();
        AppUtils.showKeyboard(getContext(), titleText);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private TextWatcher createTitleWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A title of 2 to 79 characters enables the next button
                if (s.length() >= 2 && s.length() <= 79) {
                    getTodoTutorialActivity().nextButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    getTodoTutorialActivity().nextButton.setEnabled(true);
                    getTodoTutorialActivity().pageCompletion.put(PostTitleFragment.this.getClass(), true);
                }
                else if (s.length() == 80) {
                    Toast toast = Toast.makeText(getActivity(), "Limit exceeded. You may add description on the next screen.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    getTodoTutorialActivity().nextButton.setBackgroundColor(getResources().getColor(R.color.grayDark));
                    getTodoTutorialActivity().nextButton.setEnabled(false);
                    getTodoTutorialActivity().pageCompletion.put(PostTitleFragment.this.getClass(), false);
                }
                else {
                    getTodoTutorialActivity().nextButton.setBackgroundColor(getResources().getColor(R.color.grayDark));
                    getTodoTutorialActivity().nextButton.setEnabled(false);
                    getTodoTutorialActivity().pageCompletion.put(PostTitleFragment.this.getClass(), false);
                }

                // The title is stored whatever its length, so CreatePostState may hold a value
                // this page rejected.
                CreatePostState.title = s.toString();
            }
        };
    }

    private TodoTutorialActivity getTodoTutorialActivity() {
        return ((TodoTutorialActivity) getActivity());
    }

    @OnClick(R.id.fragment_todo_tutorial_title_suggestions_shuffle_button)
    void shuffleSuggestions() {
        // The button stays disabled until the request answers with success or error, so taps do
        // not start another load while one is pending.
        shuffleButton.setEnabled(false);

        ApiClient.getInstance().withContext(getActivity()).getPostService()
                .getTodoSuggestions(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The view may have been unbound by the time the response arrives, which
                        // leaves shuffleButton null. That NullPointerException is caught here
                        // along with a missing or malformed suggestions array, and both only print
                        // a stack trace.
                        try {
                            shuffleButton.setEnabled(true);

                            suggestionsAdapter.setSuggestions(response.getJSONArray("suggestions"));
                            // The listener is attached only after a successful load; from then on,
                            // suggestion clicks reach onSuggestionSelected.
                            suggestionsAdapter.listener = PostTitleFragment.this;
                        }
                        catch (JSONException|NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The null check covers an error that arrives after onDestroyView has
                        // cleared the bindings.
                        if (shuffleButton != null) {
                            shuffleButton.setEnabled(true);
                        }
                    }
                })
                .execute();
    }

    @Override
    public void onSuggestionSelected(String title) {
        // Setting the text triggers the title watcher, so a picked suggestion is validated and
        // stored just like typed input.
        titleText.setText(title);
    }
}
