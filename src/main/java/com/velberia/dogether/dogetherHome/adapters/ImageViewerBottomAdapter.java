/*
 * Shows a list of images that Glide loads from path strings, and marks the selected one with a
 * thin red border. A tap on a row records that row's position in selectedPosition, reports it to
 * the listener set through setListener, and rebinds every row so the border moves to the tapped
 * image. onBindViewHolder reads selectedPosition on each bind, so the border follows whatever
 * value the field holds when rows are next bound.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.listeners.ImageSelectionListener;

import java.util.ArrayList;

public class ImageViewerBottomAdapter extends RecyclerView.Adapter<ImageViewerBottomAdapter.ViewHolder> {

    /**
     * Starts at 1, so before any tap the second image carries the border, and with a single image
     * no row does. The field is public, but a change made from outside shows only after the
     * adapter is notified.
     */
    public int selectedPosition = 1;
    private ArrayList<String> imagePaths = new ArrayList<>();
    private Context context;
    private ImageSelectionListener listener;

    /**
     * Stores the caller's list reference, replacing the empty list from the field initializer.
     * Items added to it later appear only after the adapter is notified.
     */
    public ImageViewerBottomAdapter(ArrayList<String> imagePaths, Context context)
    {
        this.imagePaths = imagePaths;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.image_viewer_bottom_recyclerview_item_imageview)
        SelectableRoundedImageView imageView;

        public ViewHolder(View view)
        {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * The selection is stored before the listener runs and before notifyDataSetChanged() is called, so every row
         * binds with the new value. setListener must have been called before the first tap,
         * because listener is used without a null check.
         */
        @OnClick(R.id.image_viewer_bottom_recyclerview_item_imageview)
        void onImageSelected()
        {
            selectedPosition = getAdapterPosition();
            listener.onImageSelected(getAdapterPosition());
            ImageViewerBottomAdapter.this.notifyDataSetChanged();
        }
    }

    public void setListener(ImageSelectionListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    @Override
    public ImageViewerBottomAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_viewer_recycler_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewerBottomAdapter.ViewHolder holder, int position) {

        // The path is picked by the holder's adapter position, the same value the border check
        // below compares with selectedPosition.
        String imagePath = imagePaths.get(holder.getAdapterPosition());
        Glide.with(context).load(imagePath)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .into(holder.imageView);

        // Example: with selectedPosition 1, row 1 gets a 1dp border in the fixed red and every
        // other row gets width 0.
        if (selectedPosition == holder.getAdapterPosition()) {
            holder.imageView.setBorderWidthDP(1);
            holder.imageView.setBorderColor(Color.parseColor("#C12B39"));
        }
        else {
            // Only the width is reset, so the color set earlier stays on a recycled view, but with
            // width 0 nothing is drawn.
            holder.imageView.setBorderWidthDP(0);
        }
    }
}
