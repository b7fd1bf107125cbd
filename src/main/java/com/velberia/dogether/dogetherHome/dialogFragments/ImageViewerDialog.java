/*
 * Full-screen image viewer with two modes, chosen by imagesLoaded when onViewCreated() calls
 * showImages(). In the gallery mode a ViewPager shows every url and a horizontal thumbnail strip
 * follows it: a thumbnail tap moves the pager, and a page change moves the strip's selection. In
 * the single mode one ZoomageView shows the first url, with a progress bar until Glide delivers
 * it. setImages() or addImages() must fill the url list before the view is created. Images load
 * through Glide with full disk caching and high priority, and the pager pages also get a GPU
 * filter transformation.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.gpuFilter.transformations.GpuFilterTransformation;
import com.velberia.dogether.customLibraries.zoomView.ZoomageView;
import com.velberia.dogether.dogetherHome.adapters.ImageViewerBottomAdapter;
import com.velberia.dogether.dogetherHome.listeners.ImageSelectionListener;
import com.velberia.dogether.hive.PostImage;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerDialog extends DialogFragment implements ViewPager.OnPageChangeListener, RequestListener<String, GlideDrawable>, ImageSelectionListener {

    @BindView(R.id.image_slider_list_view) ViewPager sliderLayout;
    @BindView(R.id.image_slider_list_recyclerView) RecyclerView recyclerView;

    @BindView(R.id.image_view) ZoomageView imageView;
    @BindView(R.id.single_image_progress_bar) ProgressBar singleImageProgressbar;

    /**
     * Urls in display order. The thumbnail adapter, the pager adapter and the single-image mode
     * all read this same list.
     */
    private ArrayList<String> imageUrls;

    /**
     * Index of the image to open on. Both the pager and the thumbnail strip start there.
     */
    private int currentPosition;

    /**
     * True selects the gallery with thumbnails, and false selects the single zoomable image.
     */
    private boolean imagesLoaded = false;

    private ImageViewerBottomAdapter bottomAdapter;

    public ImageViewerDialog() {
        imageUrls = new ArrayList<>();
    }

    public void setImages(int position, List<PostImage> imageList) {
        currentPosition = position;

        for (int index = 0; index < imageList.size(); index++) {
            // A local path wins over the remote url. An image with local path "/a.jpg" and a url
            // shows "/a.jpg", and one with no local path shows its url.
            imageUrls.add(imageList.get(index).getLocalPath() == null ? imageList.get(index).getUrl(): imageList.get(index).getLocalPath());
        }

        imagesLoaded = true;
    }

    /**
     * The urls are appended to any already present, and the flag is set to the passed value. With
     * false, the single-image mode shows index 0 of the whole list, not necessarily the first url
     * added here.
     */
    public void addImages(ArrayList<String> imageList, boolean loading) {
        imageUrls.addAll(imageList);

        imagesLoaded = loading;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_DialogWhenLarge_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_image_view_recycler, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.ImageViewerDialog;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        showImages();
    }

    public void showImages() {

        if (imagesLoaded) {

            bottomAdapter = new ImageViewerBottomAdapter(imageUrls, getContext());
            // The highlighted thumbnail is set before the adapter is attached, so the first draw
            // already marks the starting image.
            bottomAdapter.selectedPosition = currentPosition;

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

            recyclerView.setLayoutManager(layoutManager);
            layoutManager.setReverseLayout(false);
            recyclerView.setAdapter(bottomAdapter);
            bottomAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(currentPosition);

            // Thumbnail taps come back through onImageSelected().
            bottomAdapter.setListener(this);

            sliderLayout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

            ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(getContext());
            sliderLayout.setAdapter(imagePagerAdapter);
            // The start page is set before this dialog is registered as page listener, so the
            // initial jump does not run onPageSelected(). The strip was already set above.
            sliderLayout.setCurrentItem(currentPosition);
            sliderLayout.addOnPageChangeListener(this);
            // 5 dp is turned into pixels for the page gap. At a density of 2.0 that is 10 px.
            sliderLayout.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
            sliderLayout.setPageMarginDrawable(R.drawable.image_slider_drawable);
        } else {
            sliderLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            singleImageProgressbar.setVisibility(View.VISIBLE);

            try {
                // With no urls, get(0) throws. The exception is caught, and the catch then calls
                // dismissAllowingStateLoss().
                Glide.with(getContext())
                        .load(imageUrls.get(0))
                        .listener(this)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH)
                        .into(imageView);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                e.printStackTrace();
                dismissAllowingStateLoss();
            }
        }

    }

    @Override
    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        // Returning false lets Glide put the image into the view itself. This listener only hides
        // the progress bar.
        singleImageProgressbar.setVisibility(View.GONE);

        return false;
    }

    @Override
    public void onImageSelected(int position) {
        // setCurrentItem() with smooth scrolling calls onPageSelected(), and that keeps the strip
        // in step.
        sliderLayout.setCurrentItem(position, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The highlight moves to the new page, every thumbnail is redrawn, and the strip scrolls
        // so the selected one is visible.
        bottomAdapter.selectedPosition = position;
        bottomAdapter.notifyDataSetChanged();

        recyclerView.scrollToPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Inner pager adapter that reads the outer imageUrls directly, so its page count always equals
     * the list's size.
     */
    public class ImagePagerAdapter extends PagerAdapter implements RequestListener<String, GlideDrawable> {

        private LayoutInflater inflater;

        private ProgressBar progressBar;

        ImagePagerAdapter(Context context){
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its root view, so it is compared by identity.
            return (view == object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = inflater.inflate(R.layout.image_slider_view, container, false);

            final ZoomageView imageView = (ZoomageView) imageLayout.findViewById(R.id.image_slider_viewpager_imageView);
            progressBar = (ProgressBar) imageLayout.findViewById(R.id.slider_imageview_progress_bar);
            // Each Glide callback needs the bar of its own page. The progressBar field is
            // overwritten by every later instantiateItem(), so a final local copy is captured.
            final ProgressBar pageProgressBar = progressBar;

            Glide.with(getContext())
                    .load(imageUrls.get(position))
                    .transform(new GpuFilterTransformation(getContext()))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            pageProgressBar.setVisibility(View.GONE);

                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .into(imageView);


            // The page is added to the container before it is returned, as PagerAdapter expects of
            // instantiateItem().
            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast needs the root of image_slider_view to be a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            progressBar.setVisibility(View.GONE);

            return false;
        }
    }
}
