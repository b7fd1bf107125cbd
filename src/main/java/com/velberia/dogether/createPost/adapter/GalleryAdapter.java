/*
 * Shows gallery images in a grid and lets the user pick up to ten. selectedPaths starts as a copy
 * of CreatePostState.selectedImages and then changes with each tap; every bind sets the check
 * indicator from it, so recycled cells show the correct state. A long press opens that single
 * image in a viewer dialog. The context must be an AppCompatActivity for the dialog and a
 * SelectGalleryCamera for the proceed button, because the handlers cast it to both.
 */
package com.velberia.dogether.createPost.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velberia.dogether.R;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.createPost.activities.SelectGalleryCamera;
import com.velberia.dogether.createPost.models.GalleryItem;
import com.velberia.dogether.dogetherHome.dialogFragments.ImageViewerDialog;
import com.velberia.dogether.utils.AppUtils;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private Context context;
    private ArrayList<GalleryItem> items;
    /**
     * Paths picked on this screen, in tap order. After each tap the proceed button on
     * SelectGalleryCamera is shown only while this list is non-empty.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();

    public GalleryAdapter(ArrayList<GalleryItem> items, Context context) {
        this.items = items;
        this.context = context;
        Bundle tracking = new Bundle();
        tracking.putLong("user_id", AppUtils.getUserId(context));
        //Retain the previous state
        for (int i = 0; i < CreatePostState.selectedImages.size(); i++) {
            // Copies the shared selection element by element, so earlier picks appear checked
            // again when this screen is reopened.
            selectedPaths.add(CreatePostState.selectedImages.get(i));
        }
    }

    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the base grid item only when the screen width is exactly 360dp; any other width
        // uses the 411dp variant.
        View view = LayoutInflater.from(parent.getContext()).inflate((AppUtils.getScreenWidthDp(context) != 360f) ? R.layout.gallery_4x4_grid_item_411dp : R.layout.gallery_4x4_grid_item, parent, false);
        GalleryAdapter.ViewHolder holder = new GalleryAdapter.ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final GalleryAdapter.ViewHolder holder, int position) {
        // The cell's path is captured once here, and both listeners below use it.
        final String path = items.get(holder.getAdapterPosition()).getPath();

        Glide.with(context).load(path)
                .diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).into(holder.imageview);
        // Both listeners are set again on every bind because each one captures the path of the
        // item currently bound to this cell.
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ArrayList<String> imageList = new ArrayList<>();

                imageList.add(path);
                ImageViewerDialog dialog = new ImageViewerDialog();
                dialog.addImages(imageList, false);
                dialog.show(((AppCompatActivity)context).getSupportFragmentManager(), "image_viewer_dialog");
                return true;
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below ten picks, a tap toggles the cell based on its indicator's visibility. At
                // exactly ten, the only tap that works is deselecting a checked cell, which brings
                // the count to 9; tapping an unchecked cell shows a toast and changes nothing.
                if (selectedPaths.size() < 10) {
                    if (holder.selectIndicator.getVisibility() == View.INVISIBLE) {
                        holder.selectIndicator.setVisibility(View.VISIBLE);
                        selectedPaths.add(path);
                    }
                    else {
                        holder.selectIndicator.setVisibility(View.INVISIBLE);
                        selectedPaths.remove(path);
                    }
                }
                else if (selectedPaths.size() == 10 && holder.selectIndicator.getVisibility() == View.VISIBLE){
                    holder.selectIndicator.setVisibility(View.INVISIBLE);
                    selectedPaths.remove(path);
                }
                else {
                    Toast toast = Toast.makeText(context, "Can't select more than 10 pictures", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                ((SelectGalleryCamera)context).proceedButton.setVisibility(selectedPaths.size() != 0 ? View.VISIBLE : View.GONE);
            }
        });
        // Sets the indicator from the selection, because a recycled cell may still show the state
        // of the item it held before.
        if (selectedPaths != null) {
            if (selectedPaths.contains(path)) {
                holder.selectIndicator.setVisibility(View.VISIBLE);
            }
            else {
                holder.selectIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.gallery_4x4_grid_item_photo)
        ImageView imageview;

        @BindView(R.id.gallery_4x4_grid_item_check_indicator)
        ImageView selectIndicator;

        View rootView;

        public ViewHolder(View view) {
            super(view);
            rootView = view;
            ButterKnife.bind(this, view);
        }
    }
}
