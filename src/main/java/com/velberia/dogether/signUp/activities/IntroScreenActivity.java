/*
 * Full-screen onboarding screen that shows four drawables in a swipeable pager with a row of dot
 * indicators and Next, Skip and Get started buttons. onCreate sets the window flags, binds views,
 * sets the default font and builds the pager and then the dots. Selecting a page switches between
 * two button states. On the last page, Next, Skip and the dots fade out and Get started fades in.
 * On any other page the reverse happens and the dot for that page is highlighted. Skip and Get
 * started clear the first-launch flag and open LoginActivity after 300 ms, while Next advances one
 * page after 300 ms.
 */
package com.velberia.dogether.signUp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.customViewPager.CustomViewPager;
import com.velberia.dogether.utils.DepthPageTransformer;
import com.velberia.dogether.utils.RippleView;
import com.velberia.dogether.utils.SessionManager;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class IntroScreenActivity extends AppCompatActivity {

    @BindView(R.id.intro_screen_image_slider)
    CustomViewPager imageSlider;
    @BindView(R.id.intro_screen_continue_button)
    RippleView getStartedButton;
    @BindView(R.id.intro_screen_next_button)
    RippleView nextButton;
    @BindView(R.id.intro_screen_skip_button)
    RippleView skipButton;
    @BindView(R.id.intro_screen_indicator)
    LinearLayout pagerIndicator;

    /**
     * Both the page count and the dot count come from this array's length, 4, so index 3 is the
     * page that triggers the get-started state.
     */
    int[] sliderImageIds = {R.drawable.intro_screen_1, R.drawable.intro_screen_2, R.drawable.intro_screen_3, R.drawable.intro_screen_4};

    private int indicatorCount;
    private ImageView[] indicatorViews;
    /**
     * Holds the latest fade started by showGetStartedState so showSliderState can cancel it
     * partway through.
     */
    private ViewAnimator stateAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView; here they are also set before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On API 19 and above, FLAG_LAYOUT_NO_LIMITS lets the layout extend beyond the screen
        // decorations.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_screen);
        // Binding must follow setContentView, since the @BindView fields are looked up in the
        // inflated layout.
        ButterKnife.bind(this);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/openSansRegular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        setupSlider();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context lets Calligraphy apply the default font path set in onCreate to
        // inflated text views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void setupSlider() {
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(this);
        imageSlider.setAdapter(pagerAdapter);
        imageSlider.setPageTransformer(false, new DepthPageTransformer());
        imageSlider.setScrollDurationFactor(2);
        // With four pages, a limit of 4 keeps every page attached, so pages are not destroyed and
        // re-inflated as the user swipes.
        imageSlider.setOffscreenPageLimit(4);
        imageSlider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the last index, 3, switches to the get-started state; on that page the dots
                // are not updated.
                if (imageSlider.getCurrentItem() == sliderImageIds.length - 1) {
                    showGetStartedState();
                } else {
                    showSliderState();
                    // Resets every dot, then marks only the selected one; for example, position 2
                    // highlights dot 2 and clears dots 0, 1 and 3.
                    for (int index = 0; index < indicatorCount; index++) {
                        indicatorViews[index].setImageDrawable(getResources().getDrawable(R.drawable.intro_screen_non_selected_item_dot));
                    }
                    indicatorViews[position].setImageDrawable(getResources().getDrawable(R.drawable.intro_screen_selected_item_dot));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs after the listener is registered; the listener reads indicatorViews and
        // indicatorCount, which are filled here.
        setupIndicators();
    }

    private void setupIndicators() {
        indicatorCount = sliderImageIds.length;
        indicatorViews = new ImageView[indicatorCount];
        for (int index = 0; index < indicatorCount; index++) {
            indicatorViews[index] = new ImageView(this);
            indicatorViews[index].setImageDrawable(getResources().getDrawable(R.drawable.intro_screen_non_selected_item_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels: 10 on the left and 10 on the right of each dot.
            params.setMargins(10, 0, 10, 0);
            pagerIndicator.addView(indicatorViews[index], params);
        }
        // The pager starts on page 0, so its dot starts selected.
        indicatorViews[0].setImageDrawable(getResources().getDrawable(R.drawable.intro_screen_selected_item_dot));
    }

    private void showGetStartedState() {
        // Fixes the starting alphas so the 100 ms fade always runs from fully visible, and Get
        // started stays transparent until its own fade-in.
        getStartedButton.setAlpha(0.0f);
        nextButton.setAlpha(1.0f);
        pagerIndicator.setAlpha(1.0f);
        skipButton.setAlpha(1.0f);
        stateAnimator = ViewAnimator.animate(nextButton, pagerIndicator, skipButton)
                .alpha(1f, 0f)
                .duration(100)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        // If the user has already swiped away from the last page, the controls are
                        // left as they are, and showSliderState restores them.
                        if (imageSlider.getCurrentItem() != sliderImageIds.length - 1) {
                            return;
                        }
                        nextButton.setVisibility(View.GONE);
                        skipButton.setVisibility(View.GONE);
                        pagerIndicator.setVisibility(View.GONE);
                        getStartedButton.setVisibility(View.VISIBLE);
                        // Stored again so a later showSliderState can cancel this 600 ms fade-in.
                        stateAnimator = ViewAnimator.animate(getStartedButton)
                                .alpha(0f, 1f).duration(600).start();
                    }
                }).start();
    }

    private void showSliderState() {
        // The animated path runs only when all four alphas match the finished get-started state
        // exactly. Any other mix stops a running fade and shows the slider controls with no animation.
        if (getStartedButton.getAlpha() == 1.0f
                && nextButton.getAlpha() == 0.0f
                && pagerIndicator.getAlpha() == 0.0f
                && skipButton.getAlpha() == 0.0f) {
            // Fades Get started out over 100 ms, then shows the three slider controls and fades
            // them in over 600 ms.
            ViewAnimator.animate(getStartedButton)
                    .alpha(1f, 0f)
                    .duration(100)
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            getStartedButton.setVisibility(View.GONE);
                            nextButton.setVisibility(View.VISIBLE);
                            skipButton.setVisibility(View.VISIBLE);
                            pagerIndicator.setVisibility(View.VISIBLE);
                            ViewAnimator.animate(nextButton, skipButton, pagerIndicator)
                                    .alpha(0f, 1f).duration(600).start();
                        }
                    }).start();
        } else {
            // Stops a fade started by showGetStartedState so it does not hide the controls
            // restored below.
            if (stateAnimator != null) {
                stateAnimator.cancel();
            }
            // Visibility and alpha are set directly, so the controls end fully shown even if an
            // interrupted fade left them partly transparent.
            getStartedButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.VISIBLE);
            pagerIndicator.setVisibility(View.VISIBLE);
            nextButton.setAlpha(1.0f);
            skipButton.setAlpha(1.0f);
            pagerIndicator.setAlpha(1.0f);
        }
    }

    /**
     * Each page is an inflated layout whose image Glide loads from sliderImageIds; the page view
     * itself is the key object ViewPager tracks.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        public ImagePagerAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return sliderImageIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view as its key, so an identity check is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching to the container, then added explicitly and returned as
            // the key.
            View imageLayout = inflater.inflate(R.layout.intro_screen_slider_image_layout, view, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.intro_screen_image);
            // Glide.with the activity ties the image load to the activity's lifecycle.
            Glide.with(IntroScreenActivity.this)
                    .load(sliderImageIds[position])
                    .into(imageView);
            view.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned as the key for this position.
            container.removeView((LinearLayout) object);
        }
    }

    /**
     * One handler serves all three buttons and dispatches on the clicked view's id.
     */
    @OnClick({R.id.intro_screen_continue_button, R.id.intro_screen_next_button, R.id.intro_screen_skip_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.intro_screen_continue_button:
            case R.id.intro_screen_skip_button:
                // The navigation runs 300 ms later on the main thread through a Handler created
                // here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the first-time-launch flag in SessionManager before leaving this
                        // screen.
                        SessionManager.getInstance(IntroScreenActivity.this).setFirstTimeLaunch(false);
                        Intent signInScreen = new Intent(IntroScreenActivity.this, LoginActivity.class);
                        // CLEAR_TOP and NEW_TASK are added to the login intent, and finish()
                        // removes this screen so Back does not return to it.
                        signInScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(signInScreen);
                        finish();
                    }
                }, 300);
                break;
            case R.id.intro_screen_next_button:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Smooth-scrolls forward one page; this fires onPageSelected, which
                        // updates the dots or switches to the get-started state.
                        imageSlider.setCurrentItem(imageSlider.getCurrentItem() + 1, true);
                    }
                }, 300);
                break;
        }
    }
}
