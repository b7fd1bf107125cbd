/*
 * Shows a full-screen, frameless tutorial that pages through seven drawable slides, advancing on
 * its own seven seconds after each selection until the last slide. The dialog is its own page
 * listener and click handler. Selecting a page resets the auto-advance Timer and enables the
 * continue button only on the final slide, and scrolling from the sixth slide fades that button
 * in. The skip button dismisses at any time. The Timer fires on its own thread, so each advance is
 * posted to the UI thread, and the Timer is cancelled when the view is destroyed.
 */
package com.velberia.dogether.signUp.dialogFragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.flyco.roundview.RoundTextView;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.customViewPager.CustomViewPager;

import java.util.Timer;
import java.util.TimerTask;

public class TutorialDialog extends DialogFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    Unbinder unbinder;
    @BindView(R.id.tutorial_screen_image_slider)
    CustomViewPager imageSlider;
    @BindView(R.id.tutorial_screen_skip_button)
    ImageView skipButton;
    @BindView(R.id.tutorial_screen_continue_button)
    RoundTextView continueButton;
    /**
     * Seven slides, indexes 0 to 6; the 5 and 6 used in the page callbacks are the sixth and last
     * of these.
     */
    int[] slideImageIds = {
            R.drawable.wts_1,
            R.drawable.wts_2,
            R.drawable.wts_3,
            R.drawable.wts_4,
            R.drawable.wts_5,
            R.drawable.wts_6,
            R.drawable.wts_7
    };

    private Timer slideTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Dogether_TagUsers_Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tutorial_screen_layout, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setSoftInputMode(2048);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        skipButton.setOnClickListener(this);
        setupSlider();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops pending advances from touching the pager after its views are unbound.
        // slideTimer is set here because setupSlider creates one through onPageSelected(0).
        slideTimer.cancel();
        unbinder.unbind();
    }

    private void setupSlider() {
        TutorialImagePagerAdapter slideAdapter = new TutorialImagePagerAdapter(getContext());
        imageSlider.setAdapter(slideAdapter);
        imageSlider.setScrollDurationFactor(2);
        // A limit of 8 exceeds the 7 slides, so every slide stays instantiated once created.
        imageSlider.setOffscreenPageLimit(8);
        imageSlider.addOnPageChangeListener(this);
        // Called directly because adding the listener does not report the first page; this arms
        // the first 7-second timer and leaves continue without a click listener.
        onPageSelected(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tutorial_screen_skip_button:
            case R.id.tutorial_screen_continue_button:
                dismiss();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // fade the continue button in while scrolling towards the last slide
        if (position == 5) {
            // Halfway from slide index 5 to 6, positionOffset is 0.5, which gives alpha 0.5;
            // scrolling back the other way fades the button out again.
            continueButton.setAlpha(positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only on the last slide, index 6, does continue get this dialog as its listener, which
        // leads to dismiss in onClick; on other slides taps do nothing.
        continueButton.setOnClickListener(position == 6 ? this : null);

        // Each selection cancels the old Timer and starts a new one, so a manual swipe restarts
        // the 7-second wait.
        if (slideTimer != null) {
            slideTimer.cancel();
        }

        slideTimer = new Timer();
        // Checks the pager's current item rather than position. On the last slide the new Timer
        // gets no task, and the slideshow stops.
        if (imageSlider.getCurrentItem() != slideImageIds.length - 1) {
            slideTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the Timer's background thread, so the page change is
                    // posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                imageSlider.setCurrentItem(imageSlider.getCurrentItem() + 1);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, 7000);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public class TutorialImagePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public TutorialImagePagerAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return slideImageIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.tutorial_screen_slider_image_layout, container, false);
            ImageView tutorialImage = (ImageView) view.findViewById(R.id.tutorial_screen_image);

            // Glide loads the drawable by resource id and is tied to this dialog's lifecycle.
            Glide.with(TutorialDialog.this).load(Integer.valueOf(slideImageIds[position])).into(tutorialImage);
            container.addView(view);
            // The view itself is returned as the page key, which matches the identity check in
            // isViewFromObject.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the slide layout's root to be a LinearLayout.
            container.removeView((LinearLayout) object);
        }
    }
}
