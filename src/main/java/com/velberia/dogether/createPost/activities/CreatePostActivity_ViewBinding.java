/*
 * Connects the create-post layout to a CreatePostActivity. The constructor looks up each required
 * view by id and stores it in the activity's fields. It also attaches debounced click listeners
 * that call createPost for the accept button and showPrivacyChangeDialog for the privacy button.
 * unbind reverses this by clearing the fields and detaching both listeners, and it may run only
 * once per binding.
 */
package com.velberia.dogether.createPost.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.utils.RippleView;

public class CreatePostActivity_ViewBinding<T extends CreatePostActivity> implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; a null value marks the binding as already
     * cleared.
     */
    protected T target;
    /**
     * Kept only so unbind can remove the click listener the constructor attached.
     */
    private View acceptButtonView;
    private View privacyButtonView;

    public CreatePostActivity_ViewBinding(final T target, View view) {
        this.target = target;
        target.recyclerView = Utils.findRequiredViewAsType(view, R.id.create_experience_recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.backButton = Utils.findRequiredViewAsType(view, R.id.todo_experience_back_button, "field 'backButton'", ImageView.class);
        target.addMorePhotosButton = Utils.findRequiredViewAsType(view, R.id.create_experience_todo_add_more_ripple_button, "field 'addMorePhotosButton'", RippleView.class);
        // Looked up as a plain View first because the same view both fills a field and gets a
        // click listener; castView then requires it to be an ImageButton.
        View acceptButton = Utils.findRequiredView(view, R.id.create_todo_accept_button, "field 'createTodoAcceptButton' and method 'createPost'");
        target.createTodoAcceptButton = Utils.castView(acceptButton, R.id.create_todo_accept_button, "field 'createTodoAcceptButton'", ImageButton.class);
        this.acceptButtonView = acceptButton;
        acceptButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.createPost();
            }
        });
        target.textView = Utils.findRequiredViewAsType(view, R.id.create_todo_experience_title, "field 'textView'", TextView.class);
        // The privacy button has no field in the activity, only a click handler, so it is held
        // just in privacyButtonView for later detaching.
        View privacyButton = Utils.findRequiredView(view, R.id.create_experience_todo_privacy_change_button, "method 'showPrivacyChangeDialog'");
        this.privacyButtonView = privacyButton;
        privacyButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.showPrivacyChangeDialog();
            }
        });
    }

    @Override
    public void unbind() {
        // Copying target to a local and checking it makes a second unbind fail with
        // IllegalStateException before any listener view is touched.
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.recyclerView = null;
        target.backButton = null;
        target.addMorePhotosButton = null;
        target.createTodoAcceptButton = null;
        target.textView = null;
        this.acceptButtonView.setOnClickListener(null);
        this.acceptButtonView = null;
        this.privacyButtonView.setOnClickListener(null);
        this.privacyButtonView = null;
        this.target = null;
    }
}
