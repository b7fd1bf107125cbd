/*
 * Connects an action card holder to its card view. For each of the four views the constructor
 * finds it by id as a required view, casts it into the holder field, keeps it in a private field
 * and attaches a debouncing click listener. The listeners on the button, image and text call
 * cardAction() with the tapped view; the listener on the dismiss button calls dismiss(). unbind()
 * clears the holder fields, removes every listener and can run only once.
 */
package com.velberia.dogether.dogetherHome.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class ActionCardViewHolder_ViewBinding<T extends ActionCardViewHolder> implements Unbinder {
    protected T target;

    /**
     * These references outlive the holder fields so unbind() can still detach each listener after
     * the fields are cleared.
     */
    private View actionButtonView;
    private View dismissButtonView;
    private View cardImageView;
    private View cardTextView;

    public ActionCardViewHolder_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The description text names both the field and the method, so a missing view is reported
        // for both uses.
        view = Utils.findRequiredView(source, R.id.action_card_button, "field 'actionButton' and method 'cardAction'");
        target.actionButton = Utils.castView(view, R.id.action_card_button, "field 'actionButton'", TextView.class);
        actionButtonView = view;
        // ButterKnife's DebouncingOnClickListener drops a click that arrives before it re-enables
        // itself after the previous one, which keeps a quick double tap from opening the screen
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The tapped view is passed along so cardAction() can switch on its id.
                target.cardAction(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.action_card_dimiss_button, "field 'dismissButton' and method 'dismiss'");
        target.dismissButton = Utils.castView(view, R.id.action_card_dimiss_button, "field 'dismissButton'", ImageView.class);
        dismissButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // dismiss() takes no view, so the tapped view is not forwarded.
                target.dismiss();
            }
        });
        view = Utils.findRequiredView(source, R.id.action_card_imageview, "field 'cardImage' and method 'cardAction'");
        target.cardImage = Utils.castView(view, R.id.action_card_imageview, "field 'cardImage'", ImageView.class);
        cardImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cardAction(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.action_card_textview, "field 'cardText' and method 'cardAction'");
        target.cardText = Utils.castView(view, R.id.action_card_textview, "field 'cardText'", TextView.class);
        cardTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cardAction(v);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Calling unbind() a second time throws rather than dereferencing the already cleared view
        // fields below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.actionButton = null;
        target.dismissButton = null;
        target.cardImage = null;
        target.cardText = null;

        // Each listener is removed before its view reference is dropped, so a late click can no
        // longer reach the released holder.
        actionButtonView.setOnClickListener(null);
        actionButtonView = null;
        dismissButtonView.setOnClickListener(null);
        dismissButtonView = null;
        cardImageView.setOnClickListener(null);
        cardImageView = null;
        cardTextView.setOnClickListener(null);
        cardTextView = null;

        this.target = null;
    }
}
