/*
 * Shows a suggested activity card full screen, with its title, its description and either one
 * image or an auto-cycling slider, and lets the user turn the card into a to-do. The create button
 * stores the title in the shared CreatePostState and opens CreatePostActivity. When the dialog
 * resumes with a calendar event pending, the new post goes to Google Calendar through
 * CalendarEventTask or is offered in a bottom sheet. The card comes from setSection on first show,
 * and from the database by id after recreation. Task failures come back through onError and
 * messages through showMessage.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.ExponentialBackOff;
import com.velberia.dogether.R;
import com.velberia.dogether.createPost.activities.CreatePostActivity;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.interfaces.ApiErrorCallback;
import com.velberia.dogether.dogetherHome.interfaces.CalendarEventCallback;
import com.velberia.dogether.dogetherHome.fragments.CreateCalendarEventFragment;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.PostImage;
import com.velberia.dogether.hive.SuggestedCard;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.CalendarEventTask;
import com.velberia.dogether.utils.IntentExtras;
import com.velberia.dogether.utils.SessionManager;

import java.util.Arrays;

import javax.inject.Inject;

public class SuggestedSectionDetailDialog extends DialogFragment implements CalendarEventCallback, ApiErrorCallback {

    @BindView(R.id.suggested_section_detail_bottom_sheet)
    BottomSheetLayout bottomSheetLayout;

    @BindView(R.id.suggested_section_detail_slider)
    SliderLayout imageSliderView;

    @BindView(R.id.suggested_section_detail_title)
    TextView title;

    @BindView(R.id.suggested_section_detail_description)
    TextView description;

    @BindView(R.id.suggested_section_detail_invite_text)
    TextView inviteText;

    @BindView(R.id.suggested_section_detail_single_image)
    ImageView singleImageView;

    /**
     * Injected in onViewCreated, and also in onCreate on recreation so the card can be loaded
     * there; before injection it is null.
     */
    @Inject
    DaoSession dataStore;

    // used to create Google Calendar events
    private GoogleAccountCredential credential;
    /**
     * Must be non-null by onCreateView and onSaveInstanceState, which both read it.
     */
    private SuggestedCard section;

    Unbinder unbinder;

    /**
     * Must be called before the view is created, because onCreateView reads section through
     * populateViews. A recreated dialog loads it back from the database instead.
     */
    public void setSection(SuggestedCard section) {
        this.section = section;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus a full-screen light theme, so the dialog covers the whole screen.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);

        // recreated: the card is loaded back by the id saved in onSaveInstanceState
        if (savedInstanceState != null) {
            ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
            // The key matches the one written in onSaveInstanceState; greenDAO's load returns null
            // if no card has that id.
            section = dataStore.getSuggestedCardDao().load(savedInstanceState.getLong("suggested_card_id"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Any width other than exactly 360dp, wider or narrower, gets the 411dp layout.
        if (AppUtils.getScreenWidthDp(getContext()) != 360) {
            view = inflater.inflate(R.layout.suggested_section_detail_dialog_411dp, container, false);
        } else {
            view = inflater.inflate(R.layout.suggested_section_detail_dialog, container, false);
        }
        unbinder = ButterKnife.bind(this, view);
        // requestFeature only works before the dialog's content is set, which DialogFragment does
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setSoftInputMode(2048);
        // Runs after binding because it writes to the bound views; on first show dataStore is not
        // yet injected, so it must not be used here.
        populateViews();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // inject dependencies
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
    }

    /**
     * Acts only when onClick started a post (pendingCalendarEvent) and addToCalendar is set.
     * showCalendarForEvent and onError clear the pending flag, so the branch does not run again on
     * later resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        // returning from CreatePostActivity: add the created post to the calendar
        if (CreatePostState.pendingCalendarEvent && CreatePostState.addToCalendar) {
            // With Play Services and a stored account, the post goes to the Calendar API directly;
            // otherwise the user picks from the bottom sheet.
            if (AppUtils.isGooglePlayServicesAvailable(getActivity())
                    && SessionManager.getInstance(getContext()).getGoogleAccountName() != null) {
                // populateViews already built the credential with the stored account name; it is
                // rebuilt here only if that name was null then and has been stored since.
                if (credential.getSelectedAccountName() == null) {
                    credential = GoogleAccountCredential
                            .usingOAuth2(getContext().getApplicationContext(), Arrays.asList(UserParser.PostScopes))
                            .setBackOff(new ExponentialBackOff())
                            .setSelectedAccountName(SessionManager.getInstance(getContext()).getGoogleAccountName());
                }
                // The dialog is passed twice, once for each callback interface it implements, and
                // the post is loaded by the id CreatePostActivity left in CreatePostState.
                new CalendarEventTask(credential, this, this)
                        .execute(dataStore.getPostDao().load(CreatePostState.postId));
            } else {
                showCalendarForEvent(CreatePostState.postId);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the card's id is saved; onCreate reloads the card from the database with it.
        outState.putLong("suggested_card_id", section.getId());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields and the create button listener; a second unbind for the
        // same view would throw.
        unbinder.unbind();
    }

    /**
     * Chooses by image count: with 0 images the slider is hidden and the single view stays empty,
     * 1 image fills the single view, and 2 or more build one slide each.
     */
    private void populateViews() {

        title.setText(section.getTitle());

        description.setText(section.getDescription());

        inviteText.setText("Interested in this activity?");

        if (section.getImages().size() <= 1) {
            imageSliderView.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
            imageSliderView.stopAutoCycle();
            imageSliderView.setVisibility(View.GONE);
            if (!section.getImages().isEmpty()) {
                // The optimized URL is used when present, otherwise the original; slides follow
                // the same rule.
                Glide.with(getContext())
                        .load(section.getImages().get(0).getOptimizedUrl() == null ?
                                section.getImages().get(0).getUrl() : section.getImages().get(0).getOptimizedUrl())
                        .into(singleImageView);
                // Color.parseColor throws IllegalArgumentException for a color string it cannot
                // parse.
                singleImageView.setBackgroundColor(Color.parseColor(section.getImages().get(0).getColor()));
            }
        } else {
            singleImageView.setVisibility(View.GONE);
            for (PostImage image : section.getImages()) {

                SectionImageSlide slide = new SectionImageSlide(getActivity());
                Bundle bundle = new Bundle();
                // SectionImageSlide.getView reads these two keys back from the slide's bundle.
                bundle.putString("url", image.getOptimizedUrl() == null ? image.getUrl() : image.getOptimizedUrl());
                bundle.putString("color", image.getColor());
                slide.bundle(bundle);

                imageSliderView.addSlider(slide);
                imageSliderView.setPresetTransformer(SliderLayout.Transformer.Default);
                imageSliderView.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                imageSliderView.setCustomAnimation(new DescriptionAnimation());
                // These settings are reapplied on every pass, so the values that stay are the ones
                // from the last pass; 4000 ms is how long each slide shows before auto-cycling.
                imageSliderView.setDuration(4000);
            }
        }

        //get credential to create calendar event
        credential = GoogleAccountCredential
                .usingOAuth2(getContext().getApplicationContext(), Arrays.asList(UserParser.PostScopes))
                .setBackOff(new ExponentialBackOff())
                .setSelectedAccountName(SessionManager.getInstance(getContext()).getGoogleAccountName());
    }

    /**
     * Stores the title for CreatePostActivity to pick up through CreatePostState, then starts that
     * activity after 400 ms with the screen height. isTodo and pendingCalendarEvent are set just
     * before the start, and onResume acts on them when the user comes back.
     */
    @OnClick(R.id.suggested_section_detail_create_todo_button)
    public void onClick() {
        CreatePostState.title = title.getText().toString();
        // A Handler built without a Looper uses the calling thread's looper, here the main thread
        // that delivered the click.
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putInt(IntentExtras.SCREEN_HEIGHT, AppUtils.getScreenHeight(getContext()));
                Intent intent = new Intent(getContext(), CreatePostActivity.class);
                intent.putExtras(bundle);
                CreatePostState.isTodo = true;
                CreatePostState.pendingCalendarEvent = true;
                startActivity(intent);
            }
        }, 400);
    }

    /**
     * After 2000 ms, raises the bottom sheet peek to 200dp and shows CreateCalendarEventFragment
     * for the given post id. The flags change only after the sheet is shown: if a
     * NullPointerException comes first, it is logged and pendingCalendarEvent stays true, so the
     * next onResume tries again.
     */
    public void showCalendarForEvent(final long eventId) {
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    bottomSheetLayout.setPeekSheetTranslation(AppUtils.dpToPx(getContext(), 200));
                    CreateCalendarEventFragment fragment = new CreateCalendarEventFragment();
                    fragment.setEventId(eventId);
                    fragment.show(getChildFragmentManager(), R.id.suggested_section_detail_bottom_sheet);
                    CreatePostState.pendingCalendarEvent = false;
                    CreatePostState.addToCalendar = true;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, 2000);
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    /**
     * Classes are compared with equals, so only these exact classes match and subclasses get the
     * generic toast. A recoverable auth failure opens the same bottom sheet as
     * showCalendarForEvent, without the delay, and clears the pending flag the same way.
     */
    @Override
    public void onError(Exception e) {
        try {
            if (e != null && e.getClass().equals(GooglePlayServicesAvailabilityIOException.class)) {
                AppUtils.showPlayServicesErrorDialog(((GooglePlayServicesAvailabilityIOException) e).getConnectionStatusCode(), getActivity());
            } else if (e != null && e.getClass().equals(UserRecoverableAuthIOException.class)) {
                bottomSheetLayout.setPeekSheetTranslation(AppUtils.dpToPx(getContext(), 200));
                CreateCalendarEventFragment fragment = new CreateCalendarEventFragment();
                fragment.setEventId(CreatePostState.postId);
                fragment.show(getChildFragmentManager(),
                        R.id.suggested_section_detail_bottom_sheet);
                CreatePostState.pendingCalendarEvent = false;
                CreatePostState.addToCalendar = true;
            } else {
                showToast("Something went wrong. Please try after some time.");
            }
        } catch (NullPointerException | IllegalStateException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * runOnUiThread lets callbacks that arrive on any thread show the toast on the main thread.
     */
    void showToast(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * One slider page: each instance builds its own image view from the url and color that
     * populateViews put in its bundle. It is an inner class so it can reach the dialog's activity
     * for Glide.
     */
    public class SectionImageSlide extends BaseSliderView {

        public SectionImageSlide(Context context) {
            super(context);
        }

        @Override
        public View getView() {
            // Uses the same 360dp rule as onCreateView to pick the layout.
            View view = LayoutInflater.from(getContext()).inflate(AppUtils.getScreenWidthDp(getContext()) != 360 ?
                    R.layout.image_slider_layout_411dp :
                    R.layout.image_slider_layout, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image_slider_layout_imageview);

            // Caches both source and resized images on disk (DiskCacheStrategy.ALL) and loads at
            // high priority.
            Glide.with(SuggestedSectionDetailDialog.this.getActivity()).load(getBundle().getString("url"))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).into(imageView);
            imageView.setBackgroundColor(Color.parseColor(getBundle().getString("color")));
            bindEventAndShow(view, imageView);
            return view;
        }
    }
}
