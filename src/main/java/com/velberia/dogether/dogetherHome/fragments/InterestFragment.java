/*
 * Shows a list of interest categories as a grid in a bottom sheet, with a header strip naming
 * whose interests they are. setInterests must supply the categories and the name before the view
 * is created, because onViewCreated binds the grid and immediately builds the adapter from those
 * fields. onDestroyView releases the binding made in onViewCreated.
 */
package com.velberia.dogether.dogetherHome.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.flipboard.bottomsheet.commons.BottomSheetFragment;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.headerGridView.HeaderGridView;
import com.velberia.dogether.hive.InterestCategory;
import com.velberia.dogether.signUp.adapters.InterestsAdapter;

import java.util.List;

public class InterestFragment extends BottomSheetFragment {
    @BindView(R.id.interests_recycler_view)
    HeaderGridView gridView;
    private List<InterestCategory> interests;
    private String userName;
    Unbinder unbinder;

    /**
     * Only stores the values; populateGrid reads them once, so calling this after the view exists
     * does not change what is shown.
     */
    public void setInterests(List<InterestCategory> interests, String userName) {
        this.interests = interests;
        this.userName = userName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_interests, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        populateGrid();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void populateGrid(){
        InterestsAdapter adapter = new InterestsAdapter(interests,getContext());

        // The grid is the parent only for layout parameters; attachToRoot is false so the header
        // is attached just once, through addHeaderView.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.users_interests_strip,gridView,false);
        gridView.addHeaderView(header);

        // The cast requires the strip layout's root to be a TextView; string concatenation turns a
        // null userName into "null's interests".
        TextView textView = (TextView)header;
        textView.setText(userName+"'s interests");

        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
