package com.velberia.dogether.createPost.todoTutorial.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.velberia.dogether.R;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.createPost.todoTutorial.TodoTutorialActivity;
import com.velberia.dogether.customLibraries.locationPicker.PickLocation;

public class PostLocationFragment extends Fragment {

    @BindView(R.id.todo_tutorial_text_field)
    EditText locationTextField;

    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_todo_tutorial_location, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        // The field is not focusable, so a tap fires pickLocation instead of bringing up a
        // keyboard.
        locationTextField.setFocusable(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.todo_tutorial_text_field)
    void pickLocation() {
        Intent i = new Intent(getActivity(), PickLocation.class);
        // 10002 is the request code that onActivityResult matches to recognise this pick.
        startActivityForResult(i, 10002);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK
                && requestCode == 10002
                && resultCode == Activity.RESULT_OK) {
            // The extras carry the place text under "results" and the coordinates under "lat" and
            // "lng". Missing coordinates fall back to 0.0, and a missing text falls back to null.
            Bundle results = data.getExtras();
            locationTextField.setText(results.getString("results"));

            CreatePostState.latitude = results.getDouble("lat", 0.0);
            CreatePostState.longitude = results.getDouble("lng", 0.0);
            CreatePostState.location = results.getString("results", null);

            getTutorialActivity().nextButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            getTutorialActivity().nextButton.setEnabled(true);
            getTutorialActivity().pageCompletion.put(this.getClass(), true);
        }
    }

    private TodoTutorialActivity getTutorialActivity() {
        return (TodoTutorialActivity) getActivity();
    }
}
