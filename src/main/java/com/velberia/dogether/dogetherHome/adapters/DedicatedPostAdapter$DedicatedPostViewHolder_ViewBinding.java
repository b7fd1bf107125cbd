/*
 * Binds the views of a dedicated-post row holder onto the holder's fields and routes their clicks
 * to the holder's single onClick. The constructor first runs the base post binding, then fills
 * eight holder fields. Required lookups throw when the inflated layout lacks the id. The doers
 * text and the join-request and share-experience layouts use a plain findViewById, so they may
 * stay null. Every clickable view that exists gets a debouncing listener and is remembered in a
 * private field, and unbind clears the holder fields and detaches exactly those remembered
 * listeners.
 */
package com.velberia.dogether.dogetherHome.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.adapters.viewholders.BasePostViewHolder_ViewBinding;

/**
 * The type parameter lets this binding fill any DedicatedPostViewHolder subtype, and the base
 * binding receives the same target.
 */
public class DedicatedPostAdapter$DedicatedPostViewHolder_ViewBinding<T extends DedicatedPostAdapter.DedicatedPostViewHolder> extends BasePostViewHolder_ViewBinding<T> {
  /**
   * Each of these fields holds a view that received a click listener here, or stays null when the
   * layout did not contain that id; unbind walks them to detach listeners.
   */
  private View viewDoersText;

  private View viewRequestsLayout;

  private View viewShareExperienceLayout;

  private View viewOptionsButton;

  private View viewLikeButton;

  private View viewLikesCount;

  private View viewLoadMoreComments;

  private View viewCommentsCount;

  private View viewCommentButton;

  private View viewPeopleDoingText;

  private View viewDoButton;

  private View viewProfileImage;

  private View viewExperienceTagAccept;

  private View viewTagAccept;

  private View viewExperienceTagDecline;

  private View viewTagDecline;

  private View viewLocationText;

  public DedicatedPostAdapter$DedicatedPostViewHolder_ViewBinding(final T target, View source) {
    // The base post views are bound first, so the fields the holder inherits are set before the
    // dedicated-post fields below.
    super(target, source);

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has the wrong class; the
    // quoted field name goes into that error message.
    target.dedicatedPostContentText = Utils.findRequiredViewAsType(source, R.id.dedicated_post_content_text, "field 'dedicatedPostContentText'", TextView.class);
    target.dedicatedPostRequestText = Utils.findRequiredViewAsType(source, R.id.dedicated_post_request_text, "field 'dedicatedPostRequestText'", TextView.class);
    // This view is optional. findViewById may return null, and castView then leaves the field null
    // while still checking the class of a view that was found.
    view = source.findViewById(R.id.dedicated_post_doers_text);
    target.dedicatedPostDoersText = Utils.castView(view, R.id.dedicated_post_doers_text, "field 'dedicatedPostDoersText'", TextView.class);
    // The listener is attached and the view remembered only when the layout has the view, so
    // unbind never touches an absent view.
    if (view != null) {
      viewDoersText = view;
      // A debouncing listener collapses rapid repeated taps into one call.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // Every bound view forwards to the same holder onClick, which tells the views apart by
          // id.
          target.onClick(p0);
        }
      });
    }
    // The doers list is required in every dedicated-post layout, unlike the doers text above it.
    target.doersRecyclerView = Utils.findRequiredViewAsType(source, R.id.dedicated_post_doers_recycler, "field 'doersRecyclerView'", RecyclerView.class);
    view = source.findViewById(R.id.dedicated_post_requests_layout);
    target.dedicatedPostJoinRequestLayout = Utils.castView(view, R.id.dedicated_post_requests_layout, "field 'dedicatedPostJoinRequestLayout'", RelativeLayout.class);
    if (view != null) {
      viewRequestsLayout = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    // The share-experience layout follows the same optional pattern as the join-request layout:
    // its field may end up null and it is clickable only when present.
    view = source.findViewById(R.id.dedicated_post_share_experience_layout);
    target.dedicatedPostShareExperienceLayout = Utils.castView(view, R.id.dedicated_post_share_experience_layout, "field 'dedicatedPostShareExperienceLayout'", RelativeLayout.class);
    if (view != null) {
      viewShareExperienceLayout = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    // Both invite layouts are required fields but get no listener here, because only their accept
    // and decline children are clickable.
    target.dedicatedPostInviteRequestLayout = Utils.findRequiredViewAsType(source, R.id.dedicated_post_invite_layout, "field 'dedicatedPostInviteRequestLayout'", RelativeLayout.class);
    target.dedicatedPostExpInviteRequestLayout = Utils.findRequiredViewAsType(source, R.id.dedicated_post_experience_invite_layout, "field 'dedicatedPostExpInviteRequestLayout'", RelativeLayout.class);
    // From here on the views have no holder field; they are only looked up to attach a click
    // listener, and each is skipped when the layout lacks it.
    view = source.findViewById(R.id.post_options_button);
    if (view != null) {
      viewOptionsButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.post_like_button);
    if (view != null) {
      viewLikeButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.post_likes_count);
    if (view != null) {
      viewLikesCount = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.dedicated_load_more_comments);
    if (view != null) {
      viewLoadMoreComments = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.post_comments_count);
    if (view != null) {
      viewCommentsCount = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.dedicated_post_comment_button);
    if (view != null) {
      viewCommentButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.post_people_doing_text);
    if (view != null) {
      viewPeopleDoingText = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.do_button);
    if (view != null) {
      viewDoButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.post_profile_image);
    if (view != null) {
      viewProfileImage = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    // The accept and decline controls for both tag kinds are wired separately, and onClick maps
    // each accept pair and each decline pair to the same action.
    view = source.findViewById(R.id.dedicated_post_experience_tag_accept_ripple);
    if (view != null) {
      viewExperienceTagAccept = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.dedicated_post_tag_accept_ripple);
    if (view != null) {
      viewTagAccept = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.dedicated_post_experience_tag_decline_ripple);
    if (view != null) {
      viewExperienceTagDecline = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.dedicated_post_tag_decline_ripple);
    if (view != null) {
      viewTagDecline = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.post_time_location_text);
    if (view != null) {
      viewLocationText = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
  }

  /**
   * The target is kept in a local before super.unbind runs, so the holder fields below can still
   * be cleared after the base binding has done its own cleanup.
   */
  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    // Clearing the holder fields stops a recycled or detached holder from keeping its old views
    // alive.
    target.dedicatedPostContentText = null;
    target.dedicatedPostRequestText = null;
    target.dedicatedPostDoersText = null;
    target.doersRecyclerView = null;
    target.dedicatedPostJoinRequestLayout = null;
    target.dedicatedPostShareExperienceLayout = null;
    target.dedicatedPostInviteRequestLayout = null;
    target.dedicatedPostExpInviteRequestLayout = null;

    // Only the views that received a listener are detached and forgotten; the null checks cover
    // views absent from the inflated layout.
    if (viewDoersText != null) {
      viewDoersText.setOnClickListener(null);
      viewDoersText = null;
    }
    if (viewRequestsLayout != null) {
      viewRequestsLayout.setOnClickListener(null);
      viewRequestsLayout = null;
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
    if (viewLikesCount != null) {
      viewLikesCount.setOnClickListener(null);
      viewLikesCount = null;
    }
    if (viewLoadMoreComments != null) {
      viewLoadMoreComments.setOnClickListener(null);
      viewLoadMoreComments = null;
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
    if (viewExperienceTagAccept != null) {
      viewExperienceTagAccept.setOnClickListener(null);
      viewExperienceTagAccept = null;
    }
    if (viewTagAccept != null) {
      viewTagAccept.setOnClickListener(null);
      viewTagAccept = null;
    }
    if (viewExperienceTagDecline != null) {
      viewExperienceTagDecline.setOnClickListener(null);
      viewExperienceTagDecline = null;
    }
    if (viewTagDecline != null) {
      viewTagDecline.setOnClickListener(null);
      viewTagDecline = null;
    }
    if (viewLocationText != null) {
      viewLocationText.setOnClickListener(null);
      viewLocationText = null;
    }
  }
}
