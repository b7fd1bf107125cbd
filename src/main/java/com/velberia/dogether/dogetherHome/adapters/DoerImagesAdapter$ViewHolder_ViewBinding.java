/*
 * Connects a DoerImagesAdapter.ViewHolder to the views of one inflated cell and releases them in
 * unbind. The profile picture and the "more" count text are stored in the holder and, when
 * present, route clicks to its onClick through debouncing listeners. The doer tick is stored but
 * gets no listener. A view absent from the cell's layout leaves its field null and gets no
 * listener, and a second unbind call throws.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;

public class DoerImagesAdapter$ViewHolder_ViewBinding<T extends DoerImagesAdapter.ViewHolder> implements Unbinder {
  protected T target;

  private View profilePictureView;

  private View moreDoersCountView;

  public DoerImagesAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.doers_profile_picture);
    target.doersProfilePicture = Utils.castView(view, R.id.doers_profile_picture, "field 'doersProfilePicture'", SelectableRoundedImageView.class);
    if (view != null) {
      profilePictureView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }
    target.doersTick = Utils.findOptionalViewAsType(source, R.id.doers_tick, "field 'doersTick'", ImageView.class);
    view = source.findViewById(R.id.more_doers_count);
    target.moreDoersCount = Utils.castView(view, R.id.more_doers_count, "field 'moreDoersCount'", TextView.class);
    if (view != null) {
      moreDoersCountView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.doersProfilePicture = null;
    target.doersTick = null;
    target.moreDoersCount = null;

    // Listeners are detached before the stored views are dropped, so the views stop calling into
    // the released holder.
    if (profilePictureView != null) {
      profilePictureView.setOnClickListener(null);
      profilePictureView = null;
    }
    if (moreDoersCountView != null) {
      moreDoersCountView.setOnClickListener(null);
      moreDoersCountView = null;
    }

    this.target = null;
  }
}
