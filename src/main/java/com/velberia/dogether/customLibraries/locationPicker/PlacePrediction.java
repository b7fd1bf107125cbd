package com.velberia.dogether.customLibraries.locationPicker;

import com.google.android.gms.location.places.AutocompletePrediction;

/**
 * One predicted place of the location search: its id and its two lines of text.
 */
public class PlacePrediction {

    private final String placeId;
    private final String primaryText;
    private final String secondaryText;

    public PlacePrediction(AutocompletePrediction prediction) {
        placeId = prediction.getPlaceId();
        primaryText = prediction.getPrimaryText(null).toString();
        secondaryText = prediction.getSecondaryText(null).toString();
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }
}
