package com.velberia.dogether.createPost.todoTutorial.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.velberia.dogether.R;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.createPost.todoTutorial.TodoTutorialActivity;

public class PostDetailsFragment extends Fragment {

    @BindView(R.id.todo_tutorial_text_field)
    EditText descriptionTextField;

    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_todo_tutorial_description, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        descriptionTextField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs before each change, so an edit that empties the field leaves the page
                // incomplete. afterTextChanged restores completion only for non-empty text.
                getTutorialActivity().pageCompletion.put(PostDetailsFragment.this.getClass(), false);
                getTutorialActivity().nextButton
                        .setBackgroundColor(getResources().getColor(R.color.grayDark));
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // When the field is emptied, CreatePostState.description keeps its previous value
                // even though the page is now incomplete.
                if(editable.length() > 0) {
                    CreatePostState.description = editable.toString();
                    getTutorialActivity().pageCompletion.put(PostDetailsFragment.this.getClass(), true);
                    getTutorialActivity().nextButton
                            .setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }

                // The toast fires from 2000 characters on, once for each further change. The text
                // itself is not cut or blocked here.
                if(editable.length() > 1999) {
                    Toast toast = Toast.makeText(getActivity(), "You have exceeded the max character limit.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.todo_tutorial_skip_screen_button)
    void skipThisScreen() {
        // Moves on without setting any completion flag or description in this method.
        getTutorialActivity().goToNextPage();
    }

    private TodoTutorialActivity getTutorialActivity() {
        return (TodoTutorialActivity) getActivity();
    }
}
