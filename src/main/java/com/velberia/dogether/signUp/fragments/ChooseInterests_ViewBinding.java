/*
 * Fills ChooseInterests' continue button and grid fields from views found by id in the fragment's
 * root, and clears them on unbind. The fragment calls unbind from onDestroyView, once per bind.
 */
package com.velberia.dogether.signUp.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.headerGridView.HeaderGridView;

public class ChooseInterests_ViewBinding<T extends ChooseInterests> implements Unbinder {
    protected T target;

    public ChooseInterests_ViewBinding(T target, View source) {
        this.target = target;

        target.chooseInterest = Utils.findRequiredViewAsType(source, R.id.choose_interests_continue_button, "field 'chooseInterest'", Button.class);
        target.gridView = Utils.findRequiredViewAsType(source, R.id.choose_interests_recycler_view, "field 'gridView'", HeaderGridView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Calling unbind after the fields were cleared throws, since target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.chooseInterest = null;
        target.gridView = null;

        this.target = null;
    }
}
