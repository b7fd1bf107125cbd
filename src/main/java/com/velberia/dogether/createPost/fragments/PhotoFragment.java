package com.velberia.dogether.createPost.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The camera tab. Its page is empty and see-through: the host draws the camera preview and the
 * capture controls under and around the pager.
 */
public class PhotoFragment extends Fragment {

    public interface PhotoSelectionListener {

    }

    public PhotoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
