/*
 * Connects JoinRequestFragment to its layout: the constructor finds join_request_recycler in
 * source and assigns it to recyclerView, failing if it is missing or not a RecyclerView. unbind
 * clears the field and throws if called a second time.
 */
package com.velberia.dogether.dogetherHome.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class JoinRequestFragment_ViewBinding<T extends JoinRequestFragment> implements Unbinder {
    protected T target;

    public JoinRequestFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.join_request_recycler, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.recyclerView = null;

        this.target = null;
    }
}
