/*
 * Turns a places autocomplete buffer into a RecyclerView list of two-line rows. The constructor
 * copies every prediction into a PlacePrediction once, so the rows never read the buffer again.
 * Binding fills a row's two text views and attaches a click handler that looks up the row's
 * current position and passes that prediction to the listener. The listener is read at click time,
 * so it can be set or replaced after the rows are bound.
 */
package com.velberia.dogether.customLibraries.locationPicker;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.velberia.dogether.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The places predicted for the location search, one row each; a tapped row goes to the listener.
 * The predictions are copied out of the buffer, which its owner releases.
 */
public class PlaceAutocompleteAdapter extends RecyclerView.Adapter<PlaceAutocompleteAdapter.PredictionHolder> {

    public interface OnPlaceClickListener {
        void onPlaceClick(View view, int position, PlacePrediction prediction);
    }

    private final List<PlacePrediction> predictions = new ArrayList<>();
    private OnPlaceClickListener onPlaceClickListener;

    public PlaceAutocompleteAdapter(AutocompletePredictionBuffer buffer) {
        // Every entry is read here, so the buffer must still be unreleased when the adapter is
        // constructed.
        for (int i = 0; i < buffer.getCount(); i++) {
            predictions.add(new PlacePrediction(buffer.get(i)));
        }
    }

    public void setOnPlaceClickListener(OnPlaceClickListener onPlaceClickListener) {
        this.onPlaceClickListener = onPlaceClickListener;
    }

    @Override
    public PredictionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PredictionHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.place_autocomplete_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final PredictionHolder holder, int position) {
        PlacePrediction prediction = predictions.get(position);
        holder.primaryText.setText(prediction.getPrimaryText());
        holder.secondaryText.setText(prediction.getSecondaryText());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than taken from the bind call, because
                // a bound holder can move. NO_POSITION means the row is being removed or the data
                // changed without a new layout, and the tap is then dropped.
                int at = holder.getAdapterPosition();
                if (onPlaceClickListener != null && at != RecyclerView.NO_POSITION) {
                    onPlaceClickListener.onPlaceClick(v, at, predictions.get(at));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return predictions.size();
    }

    static class PredictionHolder extends RecyclerView.ViewHolder {
        final TextView primaryText;
        final TextView secondaryText;

        PredictionHolder(View itemView) {
            super(itemView);
            // The holder finds both text views once, so binding a row never searches the view
            // tree; the ids come from place_autocomplete_item.
            primaryText = (TextView) itemView.findViewById(R.id.place_autocomplete_primary_text);
            secondaryText = (TextView) itemView.findViewById(R.id.place_autocomplete_secondary_text);
        }
    }
}
