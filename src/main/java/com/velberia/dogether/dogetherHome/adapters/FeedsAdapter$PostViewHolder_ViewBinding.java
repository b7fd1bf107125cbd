/*
 * Connects a FeedsAdapter.PostViewHolder to the views of one inflated post row. The constructor
 * looks views up under the row's source view and stores them in the holder's fields. It also wires
 * each tappable view to the holder's single onClick(View), which branches on the view id. The base
 * binding handles the base holder's own fields first. Each view that got a listener is also kept
 * in a field here, so unbind can clear the holder's fields and remove those listeners, even when
 * the row's layout lacks some of the optional views.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.adapters.viewholders.BasePostViewHolder_ViewBinding;

/**
 * The type parameter lets this binding serve any PostViewHolder subtype, while the base class
 * binds the BasePostViewHolder fields of that same target.
 */
public class FeedsAdapter$PostViewHolder_ViewBinding<T extends FeedsAdapter.PostViewHolder> extends BasePostViewHolder_ViewBinding<T> {
  /**
   * Each of these fields holds a view only if findViewById found it in the row's layout; otherwise
   * it stays null. They exist so unbind can reach every view that received a click listener and
   * detach it.
   */
  private View viewRequestsLayout;

  private View viewInviteLayout;

  private View viewExperienceInviteLayout;

  private View viewShareExperienceLayout;

  private View viewOptionsButton;

  private View viewLikeButton;

  private View viewTitleText;

  private View viewDateText;

  private View viewMonthYearText;

  private View viewDayText;

  private View viewTimeLocationText;

  private View viewLikesCount;

  private View viewCommentsCount;

  private View viewCommentButton;

  private View viewPeopleDoingText;

  private View viewDoButton;

  private View viewProfileImage;

  private View viewTapToRetryLayout;

  private View viewSuggestedActivityImage;

  /**
   * The super call binds the base holder's fields before any lookup in this class runs. Everything
   * this constructor does afterwards only writes view fields on target and attaches listeners; it
   * reads no data.
   */
  public FeedsAdapter$PostViewHolder_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // These three views are required. findRequiredViewAsType throws if the id is missing or the
    // view has another type, naming the quoted field in its message, so every post layout given to
    // this holder must contain them.
    target.homePostNearByLocationLayout = Utils.findRequiredViewAsType(source, R.id.home_post_location_layout, "field 'homePostNearByLocationLayout'", RelativeLayout.class);
    target.homePostNearByStatusIcon = Utils.findRequiredViewAsType(source, R.id.home_post_location_status_icon, "field 'homePostNearByStatusIcon'", ImageView.class);
    target.homePostNearByStatusTop = Utils.findRequiredViewAsType(source, R.id.home_post_location_status_title, "field 'homePostNearByStatusTop'", TextView.class);
    // This is an optional lookup. findViewById may return null, and castView passes null through
    // while still type-checking a view it does find. For layouts without this id the field is
    // therefore null, which matches its @Nullable declaration on the holder.
    view = source.findViewById(R.id.home_post_requests_layout);
    target.homePostJoinRequestLayout = Utils.castView(view, R.id.home_post_requests_layout, "field 'homePostJoinRequestLayout'", RelativeLayout.class);
    // Only a view that exists gets a listener and is remembered for unbind.
    if (view != null) {
      viewRequestsLayout = view;
      // DebouncingOnClickListener drops any further click on any debounced view until a runnable
      // it posts re-enables clicks, and hands accepted clicks to doClick. Every listener in this
      // constructor forwards to the same target.onClick, which tells the views apart by id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    view = source.findViewById(R.id.home_post_invite_layout);
    target.homePostInviteRequestLayout = Utils.castView(view, R.id.home_post_invite_layout, "field 'homePostInviteRequestLayout'", RelativeLayout.class);
    if (view != null) {
      viewInviteLayout = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    view = source.findViewById(R.id.home_post_experience_invite_layout);
    target.homePostExperienceInviteLayout = Utils.castView(view, R.id.home_post_experience_invite_layout, "field 'homePostExperienceInviteLayout'", RelativeLayout.class);
    if (view != null) {
      viewExperienceInviteLayout = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    view = source.findViewById(R.id.home_post_share_experience_layout);
    target.homePostShareExperienceLayout = Utils.castView(view, R.id.home_post_share_experience_layout, "field 'homePostShareExperienceLayout'", RelativeLayout.class);
    if (view != null) {
      viewShareExperienceLayout = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    // The dividers are fetched with no type cast and get no listener. Either may be null when the
    // layout lacks it, and the holder's @Nullable fields allow that.
    target.extraDivider = source.findViewById(R.id.extra_divider);
    target.normalDivider = source.findViewById(R.id.normal_divider);
    // From here on, views are looked up only to attach click handling. This class does not store
    // them into holder fields; the holder's own uses of views such as postDateText rely on fields
    // from its base class.
    view = source.findViewById(R.id.post_options_button);
    if (view != null) {
      viewOptionsButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    view = source.findViewById(R.id.post_like_button);
    if (view != null) {
      viewLikeButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    view = source.findViewById(R.id.post_title_text);
    if (view != null) {
      viewTitleText = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    view = source.findViewById(R.id.post_date_text);
    if (view != null) {
      viewDateText = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    view = source.findViewById(R.id.post_month_year_text);
    if (view != null) {
      viewMonthYearText = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    view = source.findViewById(R.id.post_day_text);
    if (view != null) {
      viewDayText = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    view = source.findViewById(R.id.post_time_location_text);
    if (view != null) {
      viewTimeLocationText = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    view = source.findViewById(R.id.post_likes_count);
    if (view != null) {
      viewLikesCount = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    view = source.findViewById(R.id.post_comments_count);
    if (view != null) {
      viewCommentsCount = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    view = source.findViewById(R.id.home_post_comment_button);
    if (view != null) {
      viewCommentButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    view = source.findViewById(R.id.post_people_doing_text);
    if (view != null) {
      viewPeopleDoingText = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    view = source.findViewById(R.id.do_button);
    if (view != null) {
      viewDoButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    view = source.findViewById(R.id.post_profile_image);
    if (view != null) {
      viewProfileImage = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    // These last two ids are listened to as well, but the holder's onClick has no case for either.
    // Their clicks fall to its default branch and do nothing.
    view = source.findViewById(R.id.tap_to_retry_layout);
    if (view != null) {
      viewTapToRetryLayout = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
    view = source.findViewById(R.id.home_suggested_activity_image);
    if (view != null) {
      viewSuggestedActivityImage = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClick(clickedView);
        }
      });
    }
  }

  /**
   * Detaches the row in two steps. It clears every holder field this class set, then removes each
   * listener it attached and drops the stored view. After this the holder no longer reaches these
   * views and the views no longer call back into the holder.
   */
  @Override
  public void unbind() {
    // target is copied into a local before super.unbind runs, so the clearing below still reaches
    // the holder whatever the base unbind does with its own reference.
    T target = this.target;

    super.unbind();

    // Nulling these fields lets the row's views be released even while the holder object itself is
    // still referenced.
    target.homePostNearByLocationLayout = null;
    target.homePostNearByStatusIcon = null;
    target.homePostNearByStatusTop = null;
    target.homePostJoinRequestLayout = null;
    target.homePostInviteRequestLayout = null;
    target.homePostExperienceInviteLayout = null;
    target.homePostShareExperienceLayout = null;
    target.extraDivider = null;
    target.normalDivider = null;

    // Each null check mirrors the constructor: a view missing from the layout never got a
    // listener, so there is nothing to remove and no field to clear.
    if (viewRequestsLayout != null) {
      viewRequestsLayout.setOnClickListener(null);
      viewRequestsLayout = null;
    }
    if (viewInviteLayout != null) {
      viewInviteLayout.setOnClickListener(null);
      viewInviteLayout = null;
    }
    if (viewExperienceInviteLayout != null) {
      viewExperienceInviteLayout.setOnClickListener(null);
      viewExperienceInviteLayout = null;
    }
    if (viewShareExperienceLayout != null) {
      viewShareExperienceLayout.setOnClickListener(null);
      viewShareExperienceLayout = null;
    }
    if (viewOptionsButton != null) {
      viewOptionsButton.setOnClickListener(null);
      viewOptionsButton = null;
    }
    if (viewLikeButton != null) {
      viewLikeButton.setOnClickListener(null);
      viewLikeButton = null;
    }
    if (viewTitleText != null) {
      viewTitleText.setOnClickListener(null);
      viewTitleText = null;
    }
    if (viewDateText != null) {
      viewDateText.setOnClickListener(null);
      viewDateText = null;
    }
    if (viewMonthYearText != null) {
      viewMonthYearText.setOnClickListener(null);
      viewMonthYearText = null;
    }
    if (viewDayText != null) {
      viewDayText.setOnClickListener(null);
      viewDayText = null;
    }
    if (viewTimeLocationText != null) {
      viewTimeLocationText.setOnClickListener(null);
      viewTimeLocationText = null;
    }
    if (viewLikesCount != null) {
      viewLikesCount.setOnClickListener(null);
      viewLikesCount = null;
    }
    if (viewCommentsCount != null) {
      viewCommentsCount.setOnClickListener(null);
      viewCommentsCount = null;
    }
    if (viewCommentButton != null) {
      viewCommentButton.setOnClickListener(null);
      viewCommentButton = null;
    }
    if (viewPeopleDoingText != null) {
      viewPeopleDoingText.setOnClickListener(null);
      viewPeopleDoingText = null;
    }
    if (viewDoButton != null) {
      viewDoButton.setOnClickListener(null);
      viewDoButton = null;
    }
    if (viewProfileImage != null) {
      viewProfileImage.setOnClickListener(null);
      viewProfileImage = null;
    }
    if (viewTapToRetryLayout != null) {
      viewTapToRetryLayout.setOnClickListener(null);
      viewTapToRetryLayout = null;
    }
    if (viewSuggestedActivityImage != null) {
      viewSuggestedActivityImage.setOnClickListener(null);
      viewSuggestedActivityImage = null;
    }
  }
}
