/*
 * Hosts the sign-up pages listed in SignUpActivity.fragments in a non-swipeable pager, moving
 * forward through goToNextPage and backward through the back key. It registers itself as the
 * activity's signUpCallback, so verification input and submissions are forwarded to the
 * EmailVerificationFragment on the current page, and it can open CappingReachedDialog on request.
 * Page changes start or stop an OtpCountdown. The fragments list belongs to the activity and is
 * shared by the adapter and by every page check here, so indexes from getCurrentItem must match
 * it.
 */
package com.velberia.dogether.signUp.dialogFragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.timer.OtpCountdown;
import com.velberia.dogether.customLibraries.customViewPager.NonSwipeableViewpager;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.adapters.CreatePostPagerAdapter;
import com.velberia.dogether.dogetherHome.session.SessionState;
import com.velberia.dogether.signUp.activities.SignUpActivity;
import com.velberia.dogether.signUp.callbacks.SignUpCallback;
import com.velberia.dogether.signUp.fragments.ChooseInterests;
import com.velberia.dogether.signUp.fragments.EmailVerificationFragment;
import com.velberia.dogether.signUp.fragments.OneScreenSignUpFragment;
import com.velberia.dogether.utils.DialogTags;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;

import javax.inject.Inject;

public class OnBoardingDialog extends DialogFragment implements OtpCountdown.OtpCountdownListener,
        SignUpCallback {

    Unbinder unbinder;
    @BindView(R.id.onboarding_viewpager)
    NonSwipeableViewpager onBoardingViewPager;

    /**
     * Set once a page that is neither email verification nor one-screen sign-up is selected; after
     * that, verification input and submissions are ignored.
     */
    protected boolean onOtherPage = false;


    OtpCountdown screenHelper;

    CreatePostPagerAdapter pagerAdapter;
    @Inject
    MixpanelAPI mixpanelTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Dogether_SignUp_Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.onboarding_layout, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);

        pagerAdapter = new CreatePostPagerAdapter(getChildFragmentManager(), getSignUpActivity().fragments);
        onBoardingViewPager.setAdapter(pagerAdapter);
        // A limit of 10 keeps up to ten pages on each side alive, so sign-up pages keep their
        // instances while the user moves between them.
        onBoardingViewPager.setOffscreenPageLimit(10);
        // Registering as signUpCallback lets the activity forward verification input, submissions
        // and capping requests to this dialog.
        getSignUpActivity().signUpCallback = this;

        screenHelper = new OtpCountdown(this);

        onBoardingViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (getSignUpActivity().fragments.get(onBoardingViewPager.getCurrentItem()) instanceof EmailVerificationFragment) {
                    ((EmailVerificationFragment) getSignUpActivity().fragments
                            .get(onBoardingViewPager.getCurrentItem())).onPageShown();
                    hideSoftKeyboard();
                } else if (getSignUpActivity().fragments.get(onBoardingViewPager.getCurrentItem()) instanceof OneScreenSignUpFragment) {
                    ((OneScreenSignUpFragment) getSignUpActivity().fragments
                            .get(onBoardingViewPager.getCurrentItem())).submitted = false;
                    showSoftKeyboard();

                } else {
                    onOtherPage = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The event carries the activity's email, uid and gender as they are when the view is
        // created.
        final HashMap<String, Object> analyticsProperties = new HashMap<>();
        analyticsProperties.put("Email", getSignUpActivity().email);
        analyticsProperties.put("UID", getSignUpActivity().uid);
        analyticsProperties.put("Gender", getSignUpActivity().gender);

        mixpanelTracker.trackMap("Sign Up Started", analyticsProperties);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back is routed through handleBackNavigation instead of closing the dialog directly.
        final Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                handleBackNavigation();
            }
        };

        return dialog;
    }


    public void goToNextPage() {
        // Throws when the pager is absent, since it is bound as an optional view, or is already on
        // the last page. For example, with 4 pages, current item 3 throws, while item 2 moves to 3
        // with animation.
        if ((onBoardingViewPager == null) || (onBoardingViewPager.getCurrentItem() == getSignUpActivity().fragments.size() - 1)) {
            throw new NullPointerException("Got jacked!");
        }
        onBoardingViewPager.setCurrentItem(onBoardingViewPager.getCurrentItem() + 1, true);
    }

    private void handleBackNavigation() {
        // On page 0, back leaves sign-up. On a ChooseInterests page it first clears
        // SessionState.selectedInterestIds and then leaves. On any other page, for example page 2,
        // it animates back to page 1.
        if (onBoardingViewPager.getCurrentItem() != 0) {
            if (getSignUpActivity().fragments.get(onBoardingViewPager.getCurrentItem()) instanceof ChooseInterests) {
                SessionState.selectedInterestIds.clear();
                getSignUpActivity().closeSignUp();
                dismiss();
            } else {
                onBoardingViewPager.setCurrentItem(onBoardingViewPager.getCurrentItem() - 1, true);
            }
        } else {
            getSignUpActivity().closeSignUp();
            dismiss();
        }
    }

    public SignUpActivity getSignUpActivity() {
        return (SignUpActivity) getActivity();
    }

    @Override
    public void showCappingDialog() {
        // Posting to the main looper lets callers on any thread request the dialog. It is shown on
        // the activity's fragment manager, not on this dialog's child manager.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new CappingReachedDialog().show(getActivity().getSupportFragmentManager(), DialogTags.CAPPING_REACHED);
            }
        });
    }

    @Override
    public void onVerificationInput(String editTextValue) {
        // Input is forwarded only when the current page is an EmailVerificationFragment and no
        // other kind of page has been selected yet.
        if (!onOtherPage) {
            if (getSignUpActivity().fragments.get(onBoardingViewPager.getCurrentItem()) instanceof EmailVerificationFragment) {
                ((EmailVerificationFragment) getSignUpActivity().fragments.get(onBoardingViewPager.getCurrentItem())).setInput(editTextValue);
            }
        }
    }

    @Override
    public void onVerificationSubmitted() {
        if (!onOtherPage) {
            if (getSignUpActivity().fragments.get(onBoardingViewPager.getCurrentItem()) instanceof EmailVerificationFragment) {
                // The countdown is stopped before the fragment handles the submission.
                showSoftKeyboard();
                ((EmailVerificationFragment) getSignUpActivity().fragments.get(onBoardingViewPager.getCurrentItem())).onSubmitted();
            }
        }
    }

    /**
     * Starts screenHelper when its canStart check allows it; called whenever an email verification
     * page is selected.
     */
    public void hideSoftKeyboard() {
        if (screenHelper.canStart()) {
            screenHelper.start();
        }
    }

    /**
     * Stops screenHelper; called when the one-screen sign-up page is shown and before a
     * verification submission is handled.
     */
    private void showSoftKeyboard() {
        screenHelper.stop();
    }


}
