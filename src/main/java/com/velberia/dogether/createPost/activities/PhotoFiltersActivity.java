/*
 * Shows one selected post photo full screen and lets the user preview colour filters, an auto-fix
 * pass, rotation and cropping before saving. onCreate reads the photo's index from the intent,
 * logs an analytics event, fills filterRegistry and draws the photo with no filter. onStart then
 * builds the filter thumbnail list off the main thread, and each thumbnail tap lands in
 * selectFilter. Every filter change goes through applyFilters, which rebuilds a two-stage filter
 * group on the GPU view. Accepting saves the rendered image and returns its path and index to the
 * caller, while closing, or pressing back with no crop screen open, asks before discarding.
 */
package com.velberia.dogether.createPost.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velberia.dogether.R;
import com.velberia.dogether.createPost.adapter.PhotoFilterAdapter;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.createPost.fragments.CropFragment;
import com.velberia.dogether.createPost.listeners.FilterSelectionListener;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialog;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialogListener;
import com.velberia.dogether.customLibraries.gpuFilter.GPUFilter;
import com.velberia.dogether.customLibraries.gpuFilter.GPUFilterGroup;
import com.velberia.dogether.customLibraries.gpuFilter.GPUImageView;
import com.velberia.dogether.customLibraries.gpuFilter.Rotation;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.FilterUtils;
import com.velberia.dogether.utils.FilterUtils.FilterMap;
import com.velberia.dogether.utils.FilterUtils.FilterType;
import com.velberia.dogether.utils.ImageUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PhotoFiltersActivity extends AppCompatActivity implements View.OnClickListener, CropFragment.OnCropListener {
    /**
     * Index into CreatePostState.selectedImages of the photo being edited; it is also sent back in
     * the result so the caller knows which entry it belongs to.
     */
    private int currentPosition;
    private ConfirmDialog confirmDialog;
    /**
     * Filter chosen from the list; null only until initViews calls selectFilter(0).
     */
    private GPUFilter currentFilter;
    /**
     * Either the auto-fix filter group or a plain GPUFilter; null until the first applyFilters
     * call or toggle.
     */
    private GPUFilter autoFixFilter;
    /**
     * Advanced a quarter turn by each press of the rotate button.
     */
    private Rotation rotation = Rotation.NORMAL;
    @BindView(R.id.photo_filter_auto_fix)
    ToggleButton mAutoFix;
    @BindView(R.id.photo_filter_recycler_view)
    RecyclerView mFilterRecyclerView;
    @BindView(R.id.photo_filter_primary_view)
    GPUImageView photoFilterPrimary;
    /**
     * Filter choices looked up by the position a thumbnail tap reports; must be filled by
     * registerFilters before any non-zero selection.
     */
    private FilterMap filterRegistry = new FilterMap();
    /**
     * Read only for its width and height, which set the preview's aspect ratio.
     */
    private Bitmap originalBitmap;
    @Inject
    MixpanelAPI analyticsTracker;
    /**
     * Shared by both analytics events, so the Post Type set in onCreate also tags the Filters
     * Added event.
     */
    private HashMap<String, Object> analyticsProps = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No title bar, full screen
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        super.onCreate(savedInstanceState);
        // The window feature is requested above because Android rejects it once setContentView has
        // added content.
        setContentView(R.layout.activity_photo_filters);
        // Binding must happen before initViews, which uses photoFilterPrimary, and injection
        // before the analyticsTracker calls just below.
        ButterKnife.bind(this);
        ((DogetherApplication) getApplication()).getAppComponent().inject(this);
        // Defaults to the first selected image when the extra is missing.
        this.currentPosition = getIntent().getIntExtra("current_position", 0);
        this.analyticsTracker.identify("" + AppUtils.getDeviceId(this));
        this.analyticsProps.put("Post Type", CreatePostState.isTodo ? "Todo" : "Experience");
        this.analyticsTracker.trackMap("Create Post Filters Viewed", this.analyticsProps);
        registerFilters();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the activity builds and attaches a fresh thumbnail
        // adapter.
        loadFilterAdapter();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // With no fragment on the back stack, back asks whether to discard; otherwise it only
        // closes the crop fragment.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            confirmDiscard();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    private void initViews() {
        CalligraphyConfig.Builder builder = new CalligraphyConfig.Builder();
        builder.setDefaultFontPath("fonts/openSansRegular.ttf").setFontAttrId(R.attr.fontPath);
        CalligraphyConfig.initDefault(builder.build());
        this.originalBitmap = ImageUtils.loadBitmap(this, CreatePostState.selectedImages.get(this.currentPosition));
        // Width over height as floats, e.g. a 4000 by 3000 photo gives 1.333 so the view keeps a
        // 4:3 shape.
        this.photoFilterPrimary.setRatio(((float) this.originalBitmap.getWidth()) / ((float) this.originalBitmap.getHeight()));
        this.photoFilterPrimary.setImage(new File(CreatePostState.selectedImages.get(this.currentPosition)));
        // Index 0 is the unfiltered choice; because currentFilter is still null here, this call
        // always sets it and triggers the first render.
        selectFilter(0);
    }

    private void loadFilterAdapter() {
        // The position is passed to the background task, which hands it to the adapter.
        new FilterAdapterTask().execute(new Integer[]{Integer.valueOf(this.currentPosition)});
    }

    public void selectFilter(int index) {
        GPUFilter newFilter;
        // Position 0 maps to a plain GPUFilter, not to the registry entry at index 0.
        if (index == 0) {
            newFilter = new GPUFilter();
        } else {
            newFilter = FilterUtils.createFilter(this, this.filterRegistry.filters.get(index));
        }
        // Skips re-rendering when createFilter returns null or the new filter has the same class
        // as the current one; e.g. tapping position 0 while the plain filter is shown does
        // nothing.
        if (this.currentFilter != null && (newFilter == null || this.currentFilter.getClass().equals(newFilter.getClass()))) {
            return;
        }
        this.currentFilter = newFilter;
        applyFilters();
    }

    @Override
    @OnClick({R.id.photo_filter_auto_fix, R.id.photo_filter_accept_button, R.id.photo_filter_crop_image,
            R.id.photo_filter_rotate_image, R.id.photo_filter_close_button})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_filter_accept_button:
                // Accept and close run after AppUtils.CLICK_DELAY, posted to a Handler on the main
                // thread, rather than immediately.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PhotoFiltersActivity.this.saveImage();
                    }
                }, AppUtils.CLICK_DELAY);
                return;
            case R.id.photo_filter_auto_fix:
                // Checked picks the FILTER_GROUP filter; unchecked swaps in a plain GPUFilter, the
                // same kind applyFilters uses when none is set.
                this.autoFixFilter = this.mAutoFix.isChecked() ? FilterUtils.createFilter(this, FilterType.FILTER_GROUP) : new GPUFilter();
                applyFilters();
                return;
            case R.id.photo_filter_close_button:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PhotoFiltersActivity.this.confirmDiscard();
                    }
                }, AppUtils.CLICK_DELAY);
                return;
            case R.id.photo_filter_crop_image:
                openCropFragment();
                return;
            case R.id.photo_filter_rotate_image:
                rotateImage();
                return;
            default:
                return;
        }
    }

    private void openCropFragment() {
        // Replacing into fragment_container and adding to the back stack under CROP_TAG is what
        // lets onBackPressed and popBackStack close the crop screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, CropFragment.newInstance(), DialogTags.CROP_TAG).addToBackStack(DialogTags.CROP_TAG).commit();
    }

    public void popBackStack() {
        // Guarded so calling it with no crop screen open does nothing.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    private void rotateImage() {
        // Cycles a quarter turn per call: NORMAL to 90 to 180 to 270, and 270, caught by the
        // default branch, wraps back to NORMAL.
        switch (this.rotation) {
            case NORMAL:
                this.rotation = Rotation.ROTATION_90;
                break;
            case ROTATION_90:
                this.rotation = Rotation.ROTATION_180;
                break;
            case ROTATION_180:
                this.rotation = Rotation.ROTATION_270;
                break;
            default:
                this.rotation = Rotation.NORMAL;
                break;
        }
        // Only the view's rotation changes; originalBitmap stays as loaded.
        this.photoFilterPrimary.setRotation(this.rotation);
    }

    private void registerFilters() {
        // selectFilter looks entries up by position, so inserting or reordering entries shifts
        // which filter each position selects.
        this.filterRegistry.addFilter("default", FilterType.I_1977);
        this.filterRegistry.addFilter("1977", FilterType.I_1977);
        this.filterRegistry.addFilter("Amaro", FilterType.I_AMARO);
        this.filterRegistry.addFilter("Brannan", FilterType.I_BRANNAN);
        this.filterRegistry.addFilter("Earlybird", FilterType.I_EARLYBIRD);
        this.filterRegistry.addFilter("Hefe", FilterType.I_HEFE);
        this.filterRegistry.addFilter("Hudson", FilterType.I_HUDSON);
        this.filterRegistry.addFilter("Inkwell", FilterType.I_INKWELL);
        this.filterRegistry.addFilter("Lomo", FilterType.I_LOMO);
        this.filterRegistry.addFilter("LordKelvin", FilterType.I_LORDKELVIN);
        this.filterRegistry.addFilter("Nashville", FilterType.I_NASHVILLE);
        this.filterRegistry.addFilter("Rise", FilterType.I_RISE);
        this.filterRegistry.addFilter("Sierra", FilterType.I_SIERRA);
        this.filterRegistry.addFilter("sutro", FilterType.I_SUTRO);
        this.filterRegistry.addFilter("Toaster", FilterType.I_TOASTER);
        this.filterRegistry.addFilter("Valencia", FilterType.I_VALENCIA);
        this.filterRegistry.addFilter("Walden", FilterType.I_WALDEN);
        this.filterRegistry.addFilter("Xproll", FilterType.I_XPROII);
        this.filterRegistry.addFilter("Sepia", FilterType.SEPIA);
        this.filterRegistry.addFilter("Vignette", FilterType.VIGNETTE);
        this.filterRegistry.addFilter("Lookup (Amatorka)", FilterType.LOOKUP_AMATORKA);
    }

    // The auto-fix filter runs before the selected filter
    private void applyFilters() {
        // A fresh list and group are built on each call, so changing either filter only needs a
        // call here; a null autoFixFilter is replaced so the group always has two stages.
        List<GPUFilter> filters = new LinkedList<>();
        if (this.autoFixFilter == null) {
            this.autoFixFilter = new GPUFilter();
        }
        filters.add(this.autoFixFilter);
        filters.add(this.currentFilter);
        this.photoFilterPrimary.setFilter(new GPUFilterGroup(filters));
        // Without this request the view keeps drawing with the previous group until something else
        // triggers a render.
        this.photoFilterPrimary.requestRender();
    }

    @Override
    public void onImageCropped(Bitmap bitmap) {
        // The cropped bitmap replaces the displayed image, but the stored file path is unchanged,
        // so getImageFile still names the uncropped file.
        this.photoFilterPrimary.setImage(bitmap);
        this.photoFilterPrimary.getGPUImage().requestRender();
    }

    public File getImageFile() {
        return new File(CreatePostState.selectedImages.get(this.currentPosition));
    }

    private void confirmDiscard() {
        // A new dialog is built on each call; it cannot be cancelled, so the user must pick a
        // button.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        this.confirmDialog = dialog;
        this.confirmDialog.setTitle(null);
        this.confirmDialog.setCancelable(false);
        this.confirmDialog.setMessage("Do you really want to discard the changes?");
        this.confirmDialog.setPositiveText("Discard");
        this.confirmDialog.setNegativeText("Cancel");
        this.confirmDialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    // Finishing without setResult leaves the caller with the default cancelled
                    // result.
                    PhotoFiltersActivity.this.finish();
                } else {
                    dialog.dismiss();
                }
            }
        });
        this.confirmDialog.show();
    }

    public void saveImage() {
        // The file name uses the current time in milliseconds, so each save gets a new name; the
        // path reaches the caller only through this callback.
        this.photoFilterPrimary.saveToPictures("Images", "Fotoria_" + new GregorianCalendar().getTimeInMillis() + ".jpg", new GPUImageView.OnImageSavedListener() {
            @Override
            public void onImageSaved(String file) {
                PhotoFiltersActivity.this.returnResult(file);
            }
        });
    }

    public void returnResult(String file) {
        this.analyticsTracker.trackMap("Create Post Filters Added", this.analyticsProps);
        Bundle bundle = new Bundle();
        bundle.putString("new_image_path", file);
        bundle.putInt("position", this.currentPosition);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // -1 is Activity.RESULT_OK; the caller reads the new path and the position from the
        // extras.
        setResult(-1, intent);
        finish();
    }

    /**
     * Builds the thumbnail adapter off the main thread, then attaches it on the main thread in
     * onPostExecute.
     */
    public class FilterAdapterTask extends AsyncTask<Integer, Void, PhotoFilterAdapter> {
        @Override
        protected PhotoFilterAdapter doInBackground(Integer... params) {
            return createAdapter(params);
        }

        @Override
        protected void onPostExecute(PhotoFilterAdapter adapter) {
            setupRecycler(adapter);
        }

        protected PhotoFilterAdapter createAdapter(Integer... params) {
            // params[0] is the image position passed by loadFilterAdapter.
            return new PhotoFilterAdapter(PhotoFiltersActivity.this, params[0]);
        }

        protected void setupRecycler(PhotoFilterAdapter adapter) {
            // Orientation 0 is horizontal, and the list is not reversed.
            LinearLayoutManager layoutManager = new LinearLayoutManager(PhotoFiltersActivity.this, 0, false);
            PhotoFiltersActivity.this.mFilterRecyclerView.setLayoutManager(layoutManager);
            PhotoFiltersActivity.this.mFilterRecyclerView.setAdapter(adapter);
            // Each thumbnail tap forwards only its position to selectFilter; the bitmap argument
            // is ignored.
            adapter.setFilterListener(new FilterSelectionListener() {
                @Override
                public void onFilterSelected(Bitmap image, int position) {
                    PhotoFiltersActivity.this.selectFilter(position);
                }
            });
        }
    }
}
