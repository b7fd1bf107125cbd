/*
 * Wires the search screen's views into a UniversalSearchActivity and sends clicks on the clear,
 * back and retry buttons to the activity's single onClick. The constructor finds each view by id
 * in the source view, stores it in the target's fields, and keeps the three clickable views so
 * that unbind can detach their listeners later. Every lookup here is required, so a layout that
 * lacks any of these ids fails during construction. unbind may run only once per binding: it nulls
 * the target's view fields, removes the listeners and drops the target, and a second call throws
 * IllegalStateException.
 */
package com.velberia.dogether.dogetherHome.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;

public class UniversalSearchActivity_ViewBinding<T extends UniversalSearchActivity> implements Unbinder {
  /**
   * Activity being bound; unbind sets this to null, and a repeat unbind detects that.
   */
  protected T target;

  /**
   * Held only so unbind can remove the click listener set in the constructor.
   */
  private View clearButtonView;
  private View backButtonView;
  private View retryButtonView;

  public UniversalSearchActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is of another class; the
    // quoted string names the field in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.universal_search_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.searchQuery = Utils.findRequiredViewAsType(source, R.id.universal_search_autocomplete_textview, "field 'searchQuery'", EditText.class);
    View view;
    // The clear button is both a field and a click target, so the view is fetched once, cast for
    // the field, and the same object receives the listener.
    view = Utils.findRequiredView(source, R.id.universal_search_clear_button, "field 'clearButton' and method 'onClick'");
    target.clearButton = Utils.castView(view, R.id.universal_search_clear_button, "field 'clearButton'", ImageView.class);
    clearButtonView = view;
    // DebouncingOnClickListener drops rapid repeat clicks and forwards each accepted one to the
    // activity's onClick, which must tell the buttons apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.emptySearchLayout = Utils.findRequiredViewAsType(source, R.id.empty_search_layout, "field 'emptySearchLayout'", RelativeLayout.class);
    target.emptyScreenImage = Utils.findRequiredViewAsType(source, R.id.empty_screen_image_view, "field 'emptyScreenImage'", ImageView.class);
    target.noInternetConnectionLayout = Utils.findRequiredViewAsType(source, R.id.no_internet_connection_layout, "field 'noInternetConnectionLayout'", RelativeLayout.class);
    target.noInternetImageView = Utils.findRequiredViewAsType(source, R.id.no_internet_image, "field 'noInternetImageView'", ImageView.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.universal_search_progress_bar_layout, "field 'progressBarLayout'", RelativeLayout.class);
    // The back button is only a click target; no activity field is assigned for it.
    view = Utils.findRequiredView(source, R.id.universal_search_back_button, "method 'onClick'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.retry_action_button, "method 'onClick'");
    retryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.searchQuery = null;
    target.clearButton = null;
    target.emptySearchLayout = null;
    target.emptyScreenImage = null;
    target.noInternetConnectionLayout = null;
    target.noInternetImageView = null;
    target.progressBarLayout = null;

    // Removing listeners releases the anonymous listeners, which each hold the target activity.
    clearButtonView.setOnClickListener(null);
    clearButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    retryButtonView.setOnClickListener(null);
    retryButtonView = null;

    this.target = null;
  }
}
