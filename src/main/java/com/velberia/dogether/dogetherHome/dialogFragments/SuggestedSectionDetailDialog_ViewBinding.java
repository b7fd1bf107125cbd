/*
 * Connects SuggestedSectionDetailDialog to its inflated layout. The constructor fills the dialog's
 * six view fields by id, checking each view's type, and gives the create to-do button a debounced
 * click that calls onClick. unbind undoes all of this and can run only once per binding.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.slider.library.SliderLayout;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.velberia.dogether.R;

public class SuggestedSectionDetailDialog_ViewBinding<T extends SuggestedSectionDetailDialog> implements Unbinder {
  protected T target;

  private View createTodoButton;

  public SuggestedSectionDetailDialog_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class; the text
    // names the field in that error.
    target.bottomSheetLayout = Utils.findRequiredViewAsType(source, R.id.suggested_section_detail_bottom_sheet, "field 'bottomSheetLayout'", BottomSheetLayout.class);
    target.imageSliderView = Utils.findRequiredViewAsType(source, R.id.suggested_section_detail_slider, "field 'imageSliderView'", SliderLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.suggested_section_detail_title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.suggested_section_detail_description, "field 'description'", TextView.class);
    target.inviteText = Utils.findRequiredViewAsType(source, R.id.suggested_section_detail_invite_text, "field 'inviteText'", TextView.class);
    target.singleImageView = Utils.findRequiredViewAsType(source, R.id.suggested_section_detail_single_image, "field 'singleImageView'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.suggested_section_detail_create_todo_button, "method 'onClick'");
    createTodoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, so each binding must be unbound exactly once,
    // as onDestroyView does.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bottomSheetLayout = null;
    target.imageSliderView = null;
    target.title = null;
    target.description = null;
    target.inviteText = null;
    target.singleImageView = null;

    // Removing the listener means the button no longer holds the dialog, which the listener
    // captures as target.
    createTodoButton.setOnClickListener(null);
    createTodoButton = null;

    this.target = null;
  }
}
