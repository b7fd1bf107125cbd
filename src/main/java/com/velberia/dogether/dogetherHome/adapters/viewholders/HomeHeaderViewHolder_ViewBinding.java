/*
 * Binds the header's profile image optionally, and attaches debounced click listeners to the hint
 * text and the more button only when those views exist. A header layout without them therefore
 * binds without error. unbind nulls the image field, detaches whichever listeners were attached,
 * and throws if it is called a second time.
 */
package com.velberia.dogether.dogetherHome.adapters.viewholders;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

public class HomeHeaderViewHolder_ViewBinding<T extends HomeHeaderViewHolder> implements Unbinder {

    protected T target;

    private View newPostHintView;
    private View moreButtonView;

    public HomeHeaderViewHolder_ViewBinding(final T target, View source) {
        this.target = target;

        target.newPostStripProfileImage = Utils.findOptionalViewAsType(source, R.id.home_feeds_new_post_profile_picture, "field 'newPostStripProfileImage'", SelectableRoundedImageView.class);

        // The hint text is stored only so its listener can be removed later; no holder field
        // receives it.
        View newPost = source.findViewById(R.id.home_feeds_new_post_hint_text);
        if (newPost != null) {
            newPostHintView = newPost;
            newPost.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.createTodo();
                }
            });
        }

        View more = source.findViewById(R.id.home_feeds_new_post_more_button);
        if (more != null) {
            moreButtonView = more;
            more.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.showMoreOptions();
                }
            });
        }
    }

    @Override
    public void unbind() {

        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.newPostStripProfileImage = null;


        // These null checks match the constructor, which attached listeners only to views that
        // were found.
        if (newPostHintView != null) {
            newPostHintView.setOnClickListener(null);
            newPostHintView = null;
        }

        if (moreButtonView != null) {
            moreButtonView.setOnClickListener(null);
            moreButtonView = null;
        }

        this.target = null;
    }
}
