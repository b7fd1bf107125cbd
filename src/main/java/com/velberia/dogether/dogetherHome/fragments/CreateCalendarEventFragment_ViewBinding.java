/*
 * Connects CreateCalendarEventFragment to its layout through ButterKnife. The constructor looks up
 * each required view, writes seven view fields on the fragment and attaches five debounced click
 * listeners. Continue, Dismiss and Cancel call closeBottomSheet, while Retry and OK call
 * createCalendarEvent. unbind nulls the fields, removes the listeners and clears target, so a
 * second unbind throws.
 */
package com.velberia.dogether.dogetherHome.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class CreateCalendarEventFragment_ViewBinding<T extends CreateCalendarEventFragment> implements Unbinder {
    /**
     * Non-null from construction until unbind. unbind uses it to detect a repeated call.
     */
    protected T target;

    private View continueButtonView;
    private View retryButtonView;
    private View dismissButtonView;
    private View cancelButtonView;
    private View okButtonView;

    /**
     * Utils.findRequiredView and findRequiredViewAsType fail if an id is missing from the layout
     * or has the wrong type. Binding therefore needs all eleven ids present.
     */
    public CreateCalendarEventFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.createEventConfirmationLayout = Utils.findRequiredViewAsType(source, R.id.create_calendar_event_confirmation_layout, "field 'createEventConfirmationLayout'", RelativeLayout.class);
        target.createEventStatusLayout = Utils.findRequiredViewAsType(source, R.id.create_calendar_event_status_layout, "field 'createEventStatusLayout'", RelativeLayout.class);
        target.createEventProgressBarLayout = Utils.findRequiredViewAsType(source, R.id.create_calendar_event_progress_bar_layout, "field 'createEventProgressBarLayout'", RelativeLayout.class);
        target.calendarEventStatus = Utils.findRequiredViewAsType(source, R.id.create_calendar_event_status_text, "field 'calendarEventStatus'", TextView.class);

        // One lookup serves both the button field and its click listener. The view is kept so
        // unbind can detach the listener.
        View view = Utils.findRequiredView(source, R.id.create_calendar_event_continue_button, "field 'calendarEventContinueButton' and method 'closeBottomSheet'");
        target.calendarEventContinueButton = Utils.castView(view, R.id.create_calendar_event_continue_button, "field 'calendarEventContinueButton'", Button.class);
        continueButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.closeBottomSheet();
            }
        });

        view = Utils.findRequiredView(source, R.id.create_calendar_event_retry_button, "field 'calendarEventRetryButton' and method 'createCalendarEvent'");
        target.calendarEventRetryButton = Utils.castView(view, R.id.create_calendar_event_retry_button, "field 'calendarEventRetryButton'", Button.class);
        retryButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.createCalendarEvent();
            }
        });

        view = Utils.findRequiredView(source, R.id.create_calendar_event_dismiss_button, "field 'calendarEventDismissButton' and method 'closeBottomSheet'");
        target.calendarEventDismissButton = Utils.castView(view, R.id.create_calendar_event_dismiss_button, "field 'calendarEventDismissButton'", Button.class);
        dismissButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.closeBottomSheet();
            }
        });

        // Cancel and OK only get click listeners. The fragment has no fields for them, so only the
        // local references here keep them.
        view = Utils.findRequiredView(source, R.id.create_calendar_event_cancel_button, "method 'closeBottomSheet'");
        cancelButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.closeBottomSheet();
            }
        });

        view = Utils.findRequiredView(source, R.id.create_calendar_event_ok_button, "method 'createCalendarEvent'");
        okButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.createCalendarEvent();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of failing later on the nulled view references.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.createEventConfirmationLayout = null;
        target.createEventStatusLayout = null;
        target.createEventProgressBarLayout = null;
        target.calendarEventStatus = null;
        target.calendarEventContinueButton = null;
        target.calendarEventRetryButton = null;
        target.calendarEventDismissButton = null;

        // Listeners are detached before the references are dropped, so a late tap cannot reach a
        // fragment whose fields are already null.
        continueButtonView.setOnClickListener(null);
        continueButtonView = null;
        retryButtonView.setOnClickListener(null);
        retryButtonView = null;
        dismissButtonView.setOnClickListener(null);
        dismissButtonView = null;
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
        okButtonView.setOnClickListener(null);
        okButtonView = null;

        this.target = null;
    }
}
