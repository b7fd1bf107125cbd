/*
 * Connects InterestFragment to its layout: the constructor looks up interests_recycler_view in
 * source and assigns it to gridView, failing with an exception if the view is missing or not a
 * HeaderGridView. unbind clears that field and may run only once.
 */
package com.velberia.dogether.dogetherHome.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.headerGridView.HeaderGridView;

public class InterestFragment_ViewBinding<T extends InterestFragment> implements Unbinder {
    protected T target;

    public InterestFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.gridView = Utils.findRequiredViewAsType(source, R.id.interests_recycler_view, "field 'gridView'", HeaderGridView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.gridView = null;

        this.target = null;
    }
}
