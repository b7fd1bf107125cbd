/*
 * Binds the nearby header's location text field and attaches the same click handler to it and to
 * the change button, which gets no field of its own. Both views are kept so unbind can remove
 * their listeners; unbind throws if the bindings were already cleared.
 */
package com.velberia.dogether.dogetherHome.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class NearbyHeaderViewHolder_ViewBinding<T extends NearbyHeaderViewHolder> implements Unbinder {
  protected T target;

  private View locationTextView;

  private View locationChangeButtonView;

  public NearbyHeaderViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A single required lookup serves the field and the click, so the message names both and a
    // missing view throws.
    view = Utils.findRequiredView(source, R.id.nearby_feeds_location_text, "field 'nearByLocationText' and method 'openPickLocationActivity'");
    target.nearByLocationText = Utils.castView(view, R.id.nearby_feeds_location_text, "field 'nearByLocationText'", TextView.class);
    locationTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openPickLocationActivity();
      }
    });
    // Looked up only for its click, the button is kept in a field so unbind can detach it.
    locationChangeButtonView = Utils.findRequiredView(source, R.id.nearby_feeds_location_change_button, "method 'openPickLocationActivity'");
    locationChangeButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openPickLocationActivity();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nearByLocationText = null;

    locationTextView.setOnClickListener(null);
    locationTextView = null;
    locationChangeButtonView.setOnClickListener(null);
    locationChangeButtonView = null;

    this.target = null;
  }
}
