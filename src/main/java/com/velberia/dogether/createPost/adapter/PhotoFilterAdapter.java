/*
 * Shows one preview per photo filter for a chosen image and reports which filter the user picks.
 * The constructor loads a thumbnail of the image at the given index in
 * CreatePostState.selectedImages, renders it once for each filter name and keeps the resulting
 * bitmaps. Binding only displays a stored bitmap and its name. A tap passes that bitmap and its
 * index to the filter listener, records the index and rebinds every row, so only the chosen row
 * has the selected background. The filter listener must be set before any row is tapped.
 */
package com.velberia.dogether.createPost.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.createPost.listeners.FilterSelectionListener;
import com.velberia.dogether.customLibraries.gpuFilter.FilterRenderer;
import com.velberia.dogether.customLibraries.gpuFilter.GPUFilter;
import com.velberia.dogether.utils.FilterUtils;
import com.velberia.dogether.utils.ImageUtils;

import java.util.ArrayList;

public class PhotoFilterAdapter extends RecyclerView.Adapter<PhotoFilterAdapter.ViewHolder> {
    private Context context;
    /**
     * Filled by registerFilters in the same order as filterNameIds, so the same index refers to
     * the same filter in both.
     */
    private FilterUtils.FilterMap filterMap = new FilterUtils.FilterMap();
    /**
     * Rendered previews, one per entry of filterNameIds and at the same index.
     */
    private ArrayList<Bitmap> filterBitmaps;
    /**
     * The row with the highlighted background. The constructor parameter with the same name
     * chooses the image, not this field, so the highlight starts at row 0.
     */
    private int selectedIndex = 0;
    private FilterSelectionListener filterListener;

    /**
     * Display names in row order; the length of this array sets both the item count and the number
     * of previews rendered.
     */
    private int[] filterNameIds = new int[]{
            R.string.text_filter_normal,
            R.string.text_filter_in1977,
            R.string.text_filter_amaro,
            R.string.text_filter_brannan,
            R.string.text_filter_early_bird,
            R.string.text_filter_hefe,
            R.string.text_filter_hudson,
            R.string.text_filter_inkwell,
            R.string.text_filter_lomofi,
            R.string.text_filter_lord_kelvin,
            R.string.text_filter_nashville,
            R.string.text_filter_rise,
            R.string.text_filter_sierra,
            R.string.text_filter_sutro,
            R.string.text_filter_toaster,
            R.string.text_filter_valencia,
            R.string.text_filter_walden,
            R.string.text_filter_xproii,
            R.string.text_filter_sepia,
            R.string.text_filter_vignette,
            R.string.text_filter_lookup
    };

    /**
     * selectedIndex here indexes CreatePostState.selectedImages and must point to an existing
     * image.
     */
    public PhotoFilterAdapter(Context context, int selectedIndex) {
        this.context = context;

        registerFilters();
        filterBitmaps = new ArrayList<>();

        // All filters are applied to this one thumbnail (size argument 100), not to the full
        // image.
        Bitmap currentThumbnail = ImageUtils.loadThumbnail(context, CreatePostState.selectedImages.get(selectedIndex), 100);

        //List of bitmaps for each filter
        FilterRenderer filterProcessor = null;
        // Each filter gets a new renderer with the same thumbnail. Row 0 gets a plain GPUFilter,
        // and every other row i uses the filter registered at position i.
        for (int i = 0; i < filterNameIds.length; i++) {
            filterProcessor = new FilterRenderer(context);
            filterProcessor.setImage(currentThumbnail);
            filterProcessor.setFilter((i == 0) ? new GPUFilter() : FilterUtils.createFilter(context, filterMap.filters.get(i)));
            this.filterBitmaps.add(filterProcessor.render());
        }
    }

    /**
     * The order of registration matters, because entry i must match filterNameIds[i]. The
     * constructor never reads entry 0, since row 0 uses a plain filter.
     */
    private void registerFilters() {
        filterMap.addFilter("default", FilterUtils.FilterType.I_1977);
        filterMap.addFilter("1977", FilterUtils.FilterType.I_1977);
        filterMap.addFilter("Amaro", FilterUtils.FilterType.I_AMARO);
        filterMap.addFilter("Brannan", FilterUtils.FilterType.I_BRANNAN);
        filterMap.addFilter("Earlybird", FilterUtils.FilterType.I_EARLYBIRD);
        filterMap.addFilter("Hefe", FilterUtils.FilterType.I_HEFE);
        filterMap.addFilter("Hudson", FilterUtils.FilterType.I_HUDSON);
        filterMap.addFilter("Inkwell", FilterUtils.FilterType.I_INKWELL);
        filterMap.addFilter("Lomo", FilterUtils.FilterType.I_LOMO);
        filterMap.addFilter("LordKelvin", FilterUtils.FilterType.I_LORDKELVIN);
        filterMap.addFilter("Nashville", FilterUtils.FilterType.I_NASHVILLE);
        filterMap.addFilter("Rise", FilterUtils.FilterType.I_RISE);
        filterMap.addFilter("Sierra", FilterUtils.FilterType.I_SIERRA);
        filterMap.addFilter("sutro", FilterUtils.FilterType.I_SUTRO);
        filterMap.addFilter("Toaster", FilterUtils.FilterType.I_TOASTER);
        filterMap.addFilter("Valencia", FilterUtils.FilterType.I_VALENCIA);
        filterMap.addFilter("Walden", FilterUtils.FilterType.I_WALDEN);
        filterMap.addFilter("Xproll", FilterUtils.FilterType.I_XPROII);
        filterMap.addFilter("Sepia", FilterUtils.FilterType.SEPIA);
        filterMap.addFilter("Vignette", FilterUtils.FilterType.VIGNETTE);
        filterMap.addFilter("Lookup (Amatorka)", FilterUtils.FilterType.LOOKUP_AMATORKA);
    }

    public void setFilterListener(FilterSelectionListener listener) {
        this.filterListener = listener;
    }

    @Override
    public int getItemCount() {
        return filterNameIds.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the stored context with the parent's context, which is then used for inflating
        // rows and for reading colors while binding.
        this.context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.photo_filter_layout, parent, false);
        ViewHolder holder = new PhotoFilterAdapter.ViewHolder(v);

        return  holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.filterType.setText(filterNameIds[position]);
        holder.filterImage.setImageBitmap(filterBitmaps.get(position));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the stored thumbnail preview, not a full-size render.
                filterListener.onFilterSelected(filterBitmaps.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                selectedIndex = holder.getAdapterPosition();
                // Rebinds every row so the row that was highlighted before loses its selected
                // background.
                notifyDataSetChanged();
            }
        });
        // The background color depends only on whether this row's position equals selectedIndex.
        holder.rootView.setBackgroundColor(context.getResources().getColor((holder.getAdapterPosition() == selectedIndex) ? R.color.photoFilterSelectedBackground : R.color.photoFilterUnselectedBackground));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.photo_filter_image)
        SelectableRoundedImageView filterImage;

        @BindView(R.id.photo_filter_type)
        TextView filterType;

        LinearLayout rootView;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            rootView = (LinearLayout)v;
        }
    }
}
