/*
 * Lists suggested sections in a RecyclerView, followed by one extra footer card. loadSuggestions
 * reads section ids from a JSON array and loads each section from the local DAO session. Regular
 * rows show the section's image and name, and tapping the image opens a dialog for that section.
 * The footer shows end text, a spinner or a tap-to-retry layout, depending on the stored
 * suggestion state and network availability. Tapping retry with a network present asks the
 * RetryListener to fetch again.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.dialogFragments.DedicatedSuggestedSectionDialog;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.PostImage;
import com.velberia.dogether.hive.SuggestedSection;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllSuggestedSectionAdapter extends RecyclerView.Adapter {
  /**
   * Holds sections in JSON array order; an entry whose parse fails is skipped.
   */
  private ArrayList<SuggestedSection> suggestions;
  private DaoSession repository;
  private Context context;
  private RetryListener callback;

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder(((ViewHolder) holder), position);
  }

  /**
   * repository must be assigned before loadSuggestions runs, because loading reads from it.
   */
  public AllSuggestedSectionAdapter(JSONArray sections, Context context, DaoSession repository, RetryListener callback) {
    this.callback = callback;
    this.context = context;
    this.suggestions = new ArrayList<>();
    this.repository = repository;
    loadSuggestions(sections);
  }

  public void loadSuggestions(JSONArray sections) {
    // suggestions is not cleared here, so a second call appends to the rows already held.
    repository.clear();
    for (int n = 0; n < sections.length(); n++) {
      try {
        JSONObject jsonObject = sections.getJSONObject(n);
        SuggestedSection suggestedSection = repository.getSuggestedSectionDao().load(jsonObject.getLong("id"));
        suggestions.add(suggestedSection);
      } catch (JSONException | NullPointerException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public int getItemCount() {
    // Example: 3 sections give 4 items with the footer at position 3; an empty list gives 0 items
    // and no footer.
    return !suggestions.isEmpty() ? suggestions.size() + 1 : 0; //extra loading indicator card if there's atleast 1 item
  }

  @Override
  public int getItemViewType(int position) {
    // Only the position just past the last section is the footer (type 1); every other position is
    // a section row (type 0).
    return position == suggestions.size() ? 1 : 0;
  }

  public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    View v;
    switch (viewType) {
      case 1:
        v = LayoutInflater.from(context).inflate(R.layout.progress_bar_layout, parent, false);
        break;
      default:
        // A screen exactly 360dp wide uses the default row layout; any other width uses the 411dp
        // variant.
        v = LayoutInflater.from(context).inflate(AppUtils.getScreenWidthDp(context) != 360 ?
                R.layout.suggested_post_layout_411dp :
                R.layout.suggested_post_layout, parent, false);
        break;
    }

    return new ViewHolder(v);
  }

  public void bindViewHolder(ViewHolder viewHolder, int n) {
    //checks for where to persist loading indicator
    if (getItemViewType(viewHolder.getAdapterPosition()) == 1) {
      // A null stored state is treated as the end of suggestions; a non-null state means more may
      // come.
      String suggestionState = getStoredSuggestionState();

      //no suggestions, hide the whole footer
      if (suggestions.size() == 0 || suggestions == null) {
        viewHolder.hideViews(new ArrayList<>(Arrays.asList(viewHolder.tapToRetryLayout, viewHolder.progressBar, viewHolder.suggestionEndText)));
      } else {
        if (suggestionState == null) { //if suggestions end, show "keep checking out..." text
          viewHolder.suggestionEndText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
          viewHolder.suggestionEndText.setText("Keep checking out this space for more suggestions");
          viewHolder.suggestionEndText.setVisibility(View.VISIBLE);
          viewHolder.hideViews(new ArrayList<>(Arrays.asList(viewHolder.tapToRetryLayout, viewHolder.progressBar)));
        } else {
          // With a network present the spinner shows, presumably for a fetch in progress; without
          // one only the retry layout shows.
          if (AppUtils.isNetworkAvailable(context)) { //if there is network, attempt
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.hideViews(new ArrayList<>(Arrays.asList(viewHolder.tapToRetryLayout, viewHolder.suggestionEndText)));
          } else { //else show tap to retry layout
            viewHolder.tapToRetryLayout.setVisibility(View.VISIBLE);
            viewHolder.hideViews(new ArrayList<>(Arrays.asList(viewHolder.progressBar, viewHolder.suggestionEndText)));
          }
        }
      }
    } else {
      // Storing the section on the holder lets onClick open the dialog for the row that was
      // tapped.
      viewHolder.setSuggestion(suggestions.get(viewHolder.getAdapterPosition()));
      PostImage image = suggestions.get(viewHolder.getAdapterPosition()).getImage();
      Glide
              .with(context)
              .load(image.getHighResUrl() != null ? image.getHighResUrl() : image.getUrl())
              .diskCacheStrategy(DiskCacheStrategy.ALL)
              .priority(Priority.HIGH)
              .into(viewHolder.suggestedSectionImage);

      // The image's color string, parsed by Color.parseColor, fills the background behind the
      // image.
      viewHolder.suggestedSectionImage.setBackgroundColor(Color.parseColor(viewHolder.suggestion.getImage().getColor()));
      // Puts each ampersand on a new line: "Arts & Crafts" becomes "Arts\n& Crafts".
      viewHolder.suggestedSectionText.setText(viewHolder.suggestion.getName().replaceAll(" &", "\n&"));
    }
  }

  private String getStoredSuggestionState() {
    return SessionManager.getInstance(context).getSuggestionState();
  }

  /**
   * Serves both view types, so fields whose ids are absent from the inflated layout stay null.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.home_suggested_activity_image)
    ImageView suggestedSectionImage;
    @BindView(R.id.home_suggested_activity_text)
    TextView suggestedSectionText;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.no_more_posts_text)
    TextView suggestionEndText;
    @BindView(R.id.tap_to_retry_layout)
    LinearLayout tapToRetryLayout;

    SuggestedSection suggestion;


    public ViewHolder(View itemView) {
      super(itemView);

      ButterKnife.bind(this, itemView);
    }

    @OnClick({R.id.home_suggested_activity_image, R.id.tap_to_retry_layout})
    @Optional
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.tap_to_retry_layout:
          //if there is network, request again
          if (AppUtils.isNetworkAvailable(context)) {
            progressBar.setVisibility(View.VISIBLE);
            hideViews(new ArrayList<>(Arrays.asList(suggestionEndText, tapToRetryLayout)));
            callback.onRetry();
          }

          break;
        case R.id.home_suggested_activity_image:
          DedicatedSuggestedSectionDialog sectionDialog = new DedicatedSuggestedSectionDialog();
          sectionDialog.setSection(suggestion);
          // context must be an AppCompatActivity, or this cast throws.
          sectionDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), DialogTags.SUGGESTED_SECTION);
          break;
      }
    }

    /**
     * Skips null views, which were absent from the layout, as well as views that are already gone.
     */
    private void hideViews(ArrayList<View> elements) {
      for (View view: elements) {
        if (view != null && view.getVisibility() != View.GONE) {
          view.setVisibility(View.GONE);
        }
      }
    }

    private void setSuggestion(SuggestedSection suggestion) {
      this.suggestion = suggestion;
    }
  }
}
