/*
 * Lists one suggested section as a header row at position 0, then its cards read from the local
 * DAO, then a footer row at the end. The footer shows a loading spinner, a tap-to-retry layout or
 * an end-of-list message. loadCards reloads the cards from the database by section id with the
 * newest id first, and updateSection switches to another section and reloads the same way. The
 * footer reads a paging token from SessionManager: with no token it shows the end message, and
 * with a token the network state chooses between the spinner and the retry layout. Retry taps go
 * to the RetryListener, and card taps open a detail dialog for the card stored on the holder.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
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
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.dialogFragments.SuggestedSectionDetailDialog;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.SuggestedCard;
import com.velberia.dogether.hive.SuggestedCardDao;
import com.velberia.dogether.hive.SuggestedSection;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SuggestedSectionListAdapter extends RecyclerView.Adapter<SuggestedSectionListAdapter.ViewHolder> {

    private Context context;
    private long sectionId;
    private DaoSession daoSession;
    private SuggestedSection section;
    private List<SuggestedCard> cards;
    private RetryListener fragment;

    /**
     * These arrays are indexed by view type (0 header, 1 card, 2 footer), so both must keep this
     * order.
     */
    private int[] layoutIds = new int[]{R.layout.suggested_sections_list_item_1, R.layout.suggested_sections_list_item_2,
            R.layout.progress_bar_layout};

    private int[] layoutIds411dp = new int[]{R.layout.suggested_sections_list_item_1_411dp, R.layout.suggested_sections_list_item_2_411dp,
            R.layout.progress_bar_layout};

    public SuggestedSectionListAdapter(Context context, DaoSession session, long sectionId, RetryListener fragment) {
        this.context = context;
        this.daoSession = session;
        this.sectionId = sectionId;
        this.fragment = fragment;
        section = daoSession.getSuggestedSectionDao().load(sectionId);
        cards = new ArrayList<>();
        loadCards();
    }

    /**
     * This constructor loads neither a section nor cards. Until updateSection runs, sectionId is 0
     * and the list holds only the header and the footer.
     */
    public SuggestedSectionListAdapter(Context context, DaoSession session, RetryListener fragment) {
        this.context = context;
        this.daoSession = session;
        this.fragment = fragment;
        cards = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SuggestedSectionListAdapter.ViewHolder holder, int position) {
        bindHolder(holder, position);

    }

    @Override
    public int getItemCount() {
        // The two extra rows are the header and the footer, so three cards give a count of 5.
        return cards.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is checked first. With no cards the count is 2, so position 1 is the footer
        // and position 0 the header. With three cards, position 4 is the footer and positions 1 to
        // 3 are cards.
        if (position == cards.size() + 1) {
            return 2;
        } else if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view;
        // Any width other than exactly 360dp, narrower or wider, uses the 411dp layouts.
        if (AppUtils.getScreenWidthDp(context) != 360) {
            view = LayoutInflater.from(context).inflate(layoutIds411dp[viewType], parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(layoutIds[viewType], parent, false);
        }
        return new ViewHolder(view);
    }

    public void bindHolder(ViewHolder holder, int position) {
        // The type comes from the holder's current adapter position, so the position argument is
        // not consulted.
        switch (getItemViewType(holder.getAdapterPosition())) {
            case 0:
                if (section != null && section.getImage() != null) {
                    Glide.with(context).load(section.getImage().getThumbnailUrl() == null ?
                            section.getImage().getUrl() : section.getImage().getThumbnailUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH).into(holder.headerImage);
                    holder.headerImage.setBackgroundColor(Color.parseColor(section.getImage().getColor()));
                    // A line break is put before each " &", so "Food & Drink" displays as "Food"
                    // over "& Drink".
                    holder.headerText.setText(section.getTitle().replaceAll(" &", "\n&"));
                } else {
                    // If there is no section or no image, nothing is drawn; the section is
                    // reloaded by id so that a later bind of the header can draw it.
                    section = daoSession.getSuggestedSectionDao().load(sectionId);
                }
                break;
            case 1:

                // Card rows start at position 1, so position p shows card p-1. Only the first
                // image is used, with its thumbnail preferred over the full URL.
                SuggestedCard card = cards.get(holder.getAdapterPosition() - 1);
                holder.setCard(card);
                holder.listItemTitle.setText(card.getTitle());
                Glide.with(context).load((card.getImages().get(0).getThumbnailUrl() == null ?
                        card.getImages().get(0).getUrl() : card.getImages().get(0).getThumbnailUrl())).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH).into(holder.listItemImage);
                holder.listItemImage.setBackgroundColor(Color.parseColor(card.getImages().get(0).getColor()));
                break;
            case 2:
                String token = getSavedToken();
                // The footer's original text colors are saved once, so the gray set in the
                // no-cards branch can be undone after cards appear.
                if (holder.defaultTextColors == null) {
                    holder.defaultTextColors = holder.noMorePostsText.getTextColors();
                }
                //noinspection ConstantConditions
                if (cards.size() != 0 && cards != null) {
                    holder.noMorePostsText.setTextColor(holder.defaultTextColors);
                    // No token means there is no further page, so the end message shows. With a
                    // token, a connection shows the spinner and no connection shows the retry
                    // layout.
                    if (token == null) {
                        holder.noMorePostsText.setText(getNoMoreMessage());
                        holder.noMorePostsText.setVisibility(View.VISIBLE);
                        holder.hideViews(new ArrayList<>(Arrays.asList(holder.progressBar, holder.tapToRetryLayout)));
                    } else {
                        if (AppUtils.isNetworkAvailable(context)) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.hideViews(new ArrayList<>(Arrays.asList(holder.noMorePostsText,
                                    holder.tapToRetryLayout)));
                        } else {
                            holder.tapToRetryLayout.setVisibility(View.VISIBLE);
                            holder.hideViews(new ArrayList<>(Arrays.asList(holder.noMorePostsText,
                                    holder.progressBar)));
                        }
                    }
                } else {
                    // With no cards at all, the end message shows in a lighter gray and the
                    // spinner and retry layout are hidden.
                    holder.noMorePostsText.setText(getNoMoreMessage());
                    holder.noMorePostsText.setTextColor(context.getResources().getColor(R.color.grayLighter));
                    holder.noMorePostsText.setVisibility(View.VISIBLE);
                    holder.hideViews(new ArrayList<>(Arrays.asList(holder.progressBar, holder.tapToRetryLayout)));
                }
                break;
            default:
                break;
        }
    }

    /**
     * s must not be null, because its id becomes the key that loadCards queries by.
     */
    public void updateSection(SuggestedSection s) {
        this.section = s;
        this.sectionId = section.getId();
        loadCards();
    }

    public void loadCards() {
        cards.clear();
        // The session cache is cleared first, so the query builds card entities from the stored
        // rows instead of reusing ones cached by earlier loads.
        daoSession.clear();
        cards.addAll(daoSession.getSuggestedCardDao().queryBuilder().where(SuggestedCardDao.Properties.suggestedSectionId.eq(sectionId))
                .orderDesc(SuggestedCardDao.Properties.id).list());
        notifyDataSetChanged();
    }

    private String getSavedToken() {
        return SessionManager.getInstance(context).getSuggestedSectionsToken();
    }

    public String getNoMoreMessage() {
        return "No more suggestions to show";
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.suggested_section_list_header_image)
        ImageView headerImage;

        @BindView(R.id.suggested_section_list_header_text)
        TextView headerText;

        @BindView(R.id.suggested_section_list_item_imageview)
        ImageView listItemImage;

        @BindView(R.id.suggested_section_list_item_title)
        TextView listItemTitle;

        @BindView(R.id.no_more_posts_text)
        TextView noMorePostsText;

        @BindView(R.id.tap_to_retry_layout)
        LinearLayout tapToRetryLayout;

        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        /**
         * The card bound to this row, read when the row is tapped.
         */
        private SuggestedCard selectedCard;

        private ColorStateList defaultTextColors;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        void setCard(SuggestedCard c) {
            this.selectedCard = c;
        }

        @OnClick({R.id.tap_to_retry_layout, R.id.suggested_section_list_item})
        @Optional
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.suggested_section_list_item:
                    // Excludes the header, the footer, and a row whose position is -1 after
                    // removal.
                    if(getAdapterPosition()> 0 && getAdapterPosition() != cards.size() + 1) {
                        SuggestedSectionDetailDialog dialog = new SuggestedSectionDetailDialog();
                        dialog.setSection(selectedCard);
                        // This cast requires the adapter's context to be an AppCompatActivity.
                        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(),
                                DialogTags.SUGGESTED_SECTION_DETAIL);
                    }
                    break;
                case R.id.tap_to_retry_layout:
                    // The retry is requested even when offline; only with a network does the
                    // footer switch to the spinner.
                    fragment.onRetry();
                    if (AppUtils.isNetworkAvailable(context)) {
                        progressBar.setVisibility(View.VISIBLE);
                        tapToRetryLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Null entries are skipped, because a layout may lack some of these views.
         */
        private void hideViews(ArrayList<View> views) {
            for (View v : views) {
                if (v != null && v.getVisibility() != View.GONE) {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }
}
