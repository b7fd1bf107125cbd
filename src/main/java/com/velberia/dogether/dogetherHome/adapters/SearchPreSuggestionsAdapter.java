/*
 * Shows a list of search suggestions that is built once in the constructor: recent texts come
 * first as type 0, then the strings of a JSON array as type 1. Each row shows its text with a
 * history icon for type 0 and a trending icon for any other type. Tapping a row waits
 * AppUtils.CLICK_DELAY, then saves the text through SessionManager and hands it to the listener.
 * The context used for that save is captured when a holder is created, so clicks depend on
 * createHolder having run.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.interfaces.SearchSuggestionListener;
import com.velberia.dogether.dogetherHome.models.SearchSuggestion;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchPreSuggestionsAdapter extends RecyclerView.Adapter<SearchPreSuggestionsAdapter.ViewHolder> {

    private ArrayList<SearchSuggestion> suggestions;

    private SearchSuggestionListener listener;

    private Context context;

    public SearchPreSuggestionsAdapter(ArrayList<String> recentTexts, JSONArray hashtags, SearchSuggestionListener listener){
        this.listener = listener;
        suggestions = new ArrayList<>();
        // A null or empty recent list adds nothing, and the given order is kept, so the first
        // recent text becomes row 0.
        if(recentTexts != null && recentTexts.size()!= 0) {
            //adding recent searches as suggestions (type 0)
            for (int i = 0; i < recentTexts.size(); i++) {
                SearchSuggestion suggestion = new SearchSuggestion();
                suggestion.setText(recentTexts.get(i));
                suggestion.setType(0);
                suggestions.add(suggestion);
            }
        }
        //adding trending searches as suggestions (type 1)
        try {
            // A null hashtags array throws on length() and the catch absorbs it, leaving only the
            // recent rows. If getString fails partway, entries added before the failure stay: with
            // three hashtags and a failure at index 1, only index 0 is added.
            for(int j = 0;j < hashtags.length();j++){
                SearchSuggestion suggestion = new SearchSuggestion();
                suggestion.setText(hashtags.getString(j));
                suggestion.setType(1);
                suggestions.add(suggestion);
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public SearchPreSuggestionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);

    }

    @Override
    public void onBindViewHolder(SearchPreSuggestionsAdapter.ViewHolder holder, int position) {
        bindHolder(holder,position);
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    public SearchPreSuggestionsAdapter.ViewHolder createHolder(ViewGroup parent, int viewType) {
        // The context is kept for the click handler in bindHolder, and each holder creation
        // overwrites it with the parent's context.
        this.context = parent.getContext();
        View suggestionsView = LayoutInflater.from(context).inflate(R.layout.universal_search_suggestion_item,parent,false);
        SearchPreSuggestionsAdapter.ViewHolder viewHolder = new SearchPreSuggestionsAdapter.ViewHolder(suggestionsView);
        return viewHolder;
    }

    public void bindHolder(SearchPreSuggestionsAdapter.ViewHolder holder, int position) {
        final SearchSuggestion suggestion = suggestions.get(position);
        // A new listener is set on every bind, so a recycled row reports the suggestion captured
        // for its current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Handler is created on the thread that runs onClick, so the save and the
                // callback run there after the delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //store the search text and pass it to the listener
                        SessionManager.getInstance(context).saveSearchText(suggestion.getText());
                        listener.onSuggestionSelected(suggestion.getText());
                    }
                }, AppUtils.CLICK_DELAY);

            }
        });

        holder.suggestedSearchText.setText(suggestion.getText());

        // Only type 0 gets the history icon; type 1 and any other value fall through to the
        // trending icon.
        switch (suggestion.getType()){
            case 0:
                holder.suggestedSearchType.setImageResource(R.drawable.discover_history);
                break;
            default:
                holder.suggestedSearchType.setImageResource(R.drawable.discover_trending);
                break;
        }
    }

    /**
     * The fields are filled by ButterKnife.bind in the constructor, so they cannot be private.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.search_suggestion_text)
        TextView suggestedSearchText;

        @BindView(R.id.search_suggestion_type)
        ImageView suggestedSearchType;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
        }
    }
}
