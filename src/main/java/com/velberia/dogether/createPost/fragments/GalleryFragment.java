/*
 * Shows gallery items in a vertical grid with four columns and spacing between the cells.
 * onCreateView chooses one of two layouts by screen width and then sets up the grid. The host
 * supplies the data by calling showGalleryItems, which builds a new adapter on every call. The
 * host must implement the empty OnGalleryListener interface; onAttach stores it and onDetach
 * clears it.
 */
package com.velberia.dogether.createPost.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.velberia.dogether.R;
import com.velberia.dogether.createPost.adapter.GalleryAdapter;
import com.velberia.dogether.createPost.models.GalleryItem;
import com.velberia.dogether.customLibraries.gridSpacing.GridSpacingDecoration;
import com.velberia.dogether.utils.AppUtils;

import java.util.ArrayList;

public class GalleryFragment extends Fragment {

    Unbinder unbinder;
    @BindView(R.id.gallery_fragment_recycler_view) RecyclerView photoGrid;

    public interface OnGalleryListener{

    }

    /**
     * Public and replaced on every showGalleryItems call, so outside references to it can become
     * stale.
     */
    public GalleryAdapter adapter;

    public GalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!=null){

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a width of exactly 360 dp uses fragment_gallery; any other width, such as 411 or
        // 320, uses fragment_gallery_411dp.
        View view = inflater.inflate(AppUtils.getScreenWidthDp(getContext())==360?R.layout.fragment_gallery:R.layout.fragment_gallery_411dp, container, false);
        unbinder = ButterKnife.bind(this, view);
        setupGrid();
        return view;
    }

    private void setupGrid(){
        photoGrid.setLayoutManager(new GridLayoutManager(getContext(),4,GridLayoutManager.VERTICAL,false));
        // The decoration's span count of 4 must match the GridLayoutManager's 4 columns, or the
        // spacing lands in the wrong cells.
        photoGrid.addItemDecoration(new GridSpacingDecoration(4, getContext().getResources().getDimensionPixelSize(R.dimen.grid_spacing),false));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnGalleryListener) {
            listener = (OnGalleryListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private OnGalleryListener listener;

    /**
     * If photoGrid is null, before onCreateView or after unbind, setAdapter throws; the exception
     * is caught and printed, but adapter still holds the new instance.
     */
    public void showGalleryItems(ArrayList<GalleryItem> galleryItems){
        try{
            adapter = new GalleryAdapter(galleryItems,getActivity());
            photoGrid.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }catch (NullPointerException ex){
            ex.printStackTrace();
        }

    }

}
