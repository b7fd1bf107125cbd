/*
 * Shows suggested post titles in a RecyclerView, backed by a JSONArray of strings that starts with
 * three built-in entries. The constructor and reset fill those entries, and setSuggestions swaps
 * in another array. getItemCount and bindSuggestion read whichever array is current. Tapping a row
 * reads the string at the holder's adapter position and passes it to the public listener, which
 * callers assign directly.
 */
package com.velberia.dogether.createPost.todoTutorial.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velberia.dogether.R;

import org.json.JSONArray;
import org.json.JSONException;

public class TodoSuggestionsAdapter extends RecyclerView.Adapter<TodoSuggestionsAdapter.ViewHolder> {

    private JSONArray suggestions;
    /**
     * Null until a caller assigns it. A tap with no listener lands in the NullPointerException
     * catch in onSuggestionClicked and is only logged.
     */
    public OnSuggestionClickListener listener;

    @Override
    public TodoSuggestionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(TodoSuggestionsAdapter.ViewHolder holder, int position) {
        bindSuggestion((ViewHolder) holder, position);
    }

    public interface OnSuggestionClickListener {
        void onSuggestionSelected(String suggestedText);
    }

    public TodoSuggestionsAdapter() {
        suggestions = new JSONArray();
        suggestions.put("Let's hit the mountains\uD83D\uDDFB");
        suggestions.put("Poker Players around? \u2665\ufe0f\u2663\ufe0f\u2666\ufe0f\u2660\ufe0f");
        suggestions.put("Super Pizza Challenge?");
    }

    /**
     * newSuggestions must not be null, because getItemCount and binding read it directly. The
     * removed and inserted ranges follow the sizes of the old and new arrays.
     */
    /** Back to the built-in suggestions, shown until the server's arrive. */
    public void reset() {
        suggestions = new JSONArray();
        suggestions.put("Let's hit the mountains\uD83D\uDDFB");
        suggestions.put("Poker Players around? \u2665\ufe0f\u2663\ufe0f\u2666\ufe0f\u2660\ufe0f");
        suggestions.put("Super Pizza Challenge?");
        // A full refresh, because the previous array may differ from the built-in one in both
        // length and content.
        notifyDataSetChanged();
    }

    public void setSuggestions(JSONArray newSuggestions) {
        // Removal is reported while suggestions still holds the old array, so the range matches
        // the old size. For example, old length 3 and new length 5 send remove(0, 3), then
        // insert(0, 5).
        notifyItemRangeRemoved(0, suggestions.length());
        suggestions = newSuggestions;
        notifyItemRangeInserted(0, suggestions.length());
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.todo_suggestion_list_item, parent, false);
        return new ViewHolder(view);
    }

    public void bindSuggestion(TodoSuggestionsAdapter.ViewHolder holder, int position) {
        try {
            // If getString throws, the exception is printed and the recycled holder keeps the text
            // from its previous position.
            String suggestedText = suggestions.getString(position);
            holder.suggestedText.setText(suggestedText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return suggestions.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.todo_suggestions_list_item_textview)
        TextView suggestedText;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.todo_suggestions_list_item_textview)
        void onSuggestionClicked() {
            try {
                // getAdapterPosition returns NO_POSITION (-1) while the item is being removed.
                // getString(-1) then throws a JSONException, which is caught and logged.
                listener.onSuggestionSelected(suggestions.getString(getAdapterPosition()));
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
