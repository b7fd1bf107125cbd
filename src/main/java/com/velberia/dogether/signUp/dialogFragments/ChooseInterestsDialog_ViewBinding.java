/*
 * Binds ChooseInterestsDialog's continue button and header grid from an inflated view. Both views
 * are required, and unbind nulls them again.
 */
package com.velberia.dogether.signUp.dialogFragments;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.headerGridView.HeaderGridView;

public class ChooseInterestsDialog_ViewBinding<T extends ChooseInterestsDialog> implements Unbinder {
  protected T target;

  public ChooseInterestsDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.chooseInterest = Utils.findRequiredViewAsType(source, R.id.choose_interests_continue_button, "field 'chooseInterest'", Button.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.choose_interests_recycler_view, "field 'gridView'", HeaderGridView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.chooseInterest = null;
    target.gridView = null;

    // Dropping the target is what makes a later unbind call fail with IllegalStateException.
    this.target = null;
  }
}
