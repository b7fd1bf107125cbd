package com.velberia.dogether.createPost.todoTutorial.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.velberia.dogether.R;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.createPost.todoTutorial.TodoTutorialActivity;
import com.velberia.dogether.customLibraries.privacy.PrivacyDialog;

public class PostPrivacyFragment extends Fragment {
    @BindView(R.id.todo_tutorial_text_field)
    TextView privacyText;
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo_tutorial_privacy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding sets privacyText and the click handler; onDestroyView must unbind exactly once
        // per bind, because a second unbind throws.
        unbinder = ButterKnife.bind(this, view);
        getTodoTutorialActivity().pageCompletion.put(getClass(), true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.todo_tutorial_text_field)
    void showPrivacyChangeDialog() {
        new PrivacyDialog(getActivity(), new PrivacyDialog.PrivacyListener() {
            @Override
            public void onPrivacySelected(String visibility, String gender) {
                // Both values go into static state, so they outlive this fragment, and the summary
                // below reads them back from there rather than from the listener arguments.
                CreatePostState.privacy = visibility;
                CreatePostState.privacyNote = gender;

                updatePrivacyText();
            }
        }).show();
    }

    private TodoTutorialActivity getTodoTutorialActivity() {
        return ((TodoTutorialActivity) getActivity());
    }

    // Builds a readable summary from the stored visibility and gender codes
    private void updatePrivacyText() {
        String visibilityString;
        // Unknown codes fall to the defaults: privacy "fol" with note "male" yields "Followers,
        // Visible to male", while "xyz" with "any" yields "Public, Visible to all".
        switch (CreatePostState.privacy) {
            case "tag":
                visibilityString = "Tagged";
                break;
            case "fol":
                visibilityString = "Followers";
                break;
            default:
                visibilityString = "Public";
        }

        String genderString;
        switch (CreatePostState.privacyNote) {
            case "male":
                genderString = visibilityString + ", Visible to male";
                break;
            case "female":
                genderString = visibilityString + ", Visible to female";
                break;
            default:
                genderString = visibilityString + ", Visible to all";
        }
        privacyText.setText(genderString);
        getTodoTutorialActivity().nextButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        getTodoTutorialActivity().pageCompletion.put(getClass(), true);
    }
}
