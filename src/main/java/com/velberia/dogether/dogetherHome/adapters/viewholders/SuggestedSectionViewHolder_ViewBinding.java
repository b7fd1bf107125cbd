/*
 * Connects SuggestedSectionViewHolder's fields and click handlers to views in an item layout, and
 * undoes that in unbind. Each of the three views is looked up with findViewById and may be absent.
 * Only views that are found get a click listener and are remembered for unbinding. The image and
 * the text both route to openSuggestedSection, and the see-all text routes to
 * openAllSuggestedSectionDialog. unbind may run once: a second call throws IllegalStateException
 * because target is already null.
 */
package com.velberia.dogether.dogetherHome.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class SuggestedSectionViewHolder_ViewBinding<T extends SuggestedSectionViewHolder> implements Unbinder
{
    protected T target;

    /**
     * Kept only so unbind can remove the listener set here; stays null when the layout has no such
     * view.
     */
    private View imageClickView;

    private View textClickView;

    private View seeAllView;

    public SuggestedSectionViewHolder_ViewBinding(final T target, View view)
    {
        this.target = target;

        View view1;
        view1 = view.findViewById(R.id.home_suggested_activity_image);
        target.suggestedActivityImage = Utils.castView(view1, R.id.home_suggested_activity_image, "field 'suggestedActivityImage'", ImageView.class);
        if (view1 != null)
        {
            imageClickView = view1;
            // DebouncingOnClickListener drops quick repeat clicks before calling doClick, so one
            // tap leads to one dialog.
            view1.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override public void doClick(View view)
                {
                    target.openSuggestedSection();
                }
            });
        }
        view1 = view.findViewById(R.id.home_suggested_activity_text);
        target.suggestedActivityText = Utils.castView(view1, R.id.home_suggested_activity_text, "field 'suggestedActivityText'", TextView.class);
        if (view1 != null)
        {
            textClickView = view1;
            view1.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override public void doClick(View view)
                {
                    target.openSuggestedSection();
                }
            });
        }

        view1 = view.findViewById(R.id.suggested_section_see_all_text);
        if (view1 != null)
        {
            seeAllView = view1;
            view1.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override public void doClick(View view)
                {
                    target.openAllSuggestedSectionDialog();
                }
            });
        }
    }

    @Override public void unbind()
    {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The view fields are cleared even when they were never found, while the listener removal
        // below is guarded per view.
        target.suggestedActivityImage = null;
        target.suggestedActivityText = null;

        if (imageClickView != null)
        {
            imageClickView.setOnClickListener(null);
            imageClickView = null;
        }

        if (textClickView != null)
        {
            textClickView.setOnClickListener(null);
            textClickView = null;
        }

        if (seeAllView != null)
        {
            seeAllView.setOnClickListener(null);
            seeAllView = null;
        }

        this.target = null;
    }
}
