/*
 * Header row for nearby posts whose location text and change button both forward taps to the
 * LocationPickerListener; the holder keeps no other state.
 */
package com.velberia.dogether.dogetherHome.adapters.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velberia.dogether.R;
import com.velberia.dogether.createPost.listeners.LocationPickerListener;

public class NearbyHeaderViewHolder extends BaseViewHolder {

    @BindView(R.id.nearby_feeds_location_text)
    public TextView nearByLocationText;

    private LocationPickerListener locationPicker;

    public NearbyHeaderViewHolder(View itemView, Context context, LocationPickerListener locationPicker) {
        super(itemView, context);
        this.locationPicker = locationPicker;
        ButterKnife.bind(this, itemView);
    }

    /**
     * Both views share one handler, so a tap on either opens the same location picker.
     */
    @OnClick({R.id.nearby_feeds_location_text, R.id.nearby_feeds_location_change_button})
    void openPickLocationActivity() {
        locationPicker.openLocationPicker();
    }
}
