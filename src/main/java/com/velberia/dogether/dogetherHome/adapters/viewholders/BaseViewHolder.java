/*
 * Base for the feed row holders. It keeps the Context given at construction and offers helpers
 * that set a whole list of views to GONE or VISIBLE. It also resolves drawables through AppUtils
 * against that context.
 */
package com.velberia.dogether.dogetherHome.adapters.viewholders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velberia.dogether.utils.AppUtils;

import java.util.ArrayList;

/**
 * The base of the feed rows: keeps the screen's context and shows or hides groups of views.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    protected Context context;

    public BaseViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    public void hideViews(ArrayList<? extends View> views) {
        // Null entries are skipped rather than failing, and an empty list changes nothing.
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void showViews(ArrayList<? extends View> views) {
        // Same null skipping as hideViews, with the views made visible instead.
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resolves the drawable id against the stored context, not the item view's.
     */
    protected Drawable getDrawable(int id) {
        return AppUtils.getDrawable(context, id);
    }
}
