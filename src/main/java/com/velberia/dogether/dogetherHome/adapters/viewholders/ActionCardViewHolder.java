/*
 * Shows an action card that can be dismissed or tapped. Dismissing records the dismissal in
 * SessionManager and then tells the listener, if one is set, which position was dismissed. Tapping
 * the image, the button or the text opens the edit-profile screen; the click wiring to these two
 * methods comes from the matching view binding.
 */
package com.velberia.dogether.dogetherHome.adapters.viewholders;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.activities.EditProfileActivity;
import com.velberia.dogether.dogetherHome.listeners.ActionCardListener;
import com.velberia.dogether.utils.SessionManager;

public class ActionCardViewHolder extends BaseViewHolder {

    @BindView(R.id.action_card_button)
    public TextView actionButton;

    @BindView(R.id.action_card_dimiss_button)
    public ImageView dismissButton;

    @BindView(R.id.action_card_imageview)
    public ImageView cardImage;

    @BindView(R.id.action_card_textview)
    public TextView cardText;

    private ActionCardListener listener;
    private int position;

    @OnClick(R.id.action_card_dimiss_button)
    void dismiss() {
        // The dismissal is saved before the listener is told, so it is recorded even when no
        // listener is set.
        SessionManager.getInstance(context).setActionCardDismissed(true);
        if (listener != null) {
            listener.onDismiss(position);
        }
    }

    @OnClick({R.id.action_card_imageview, R.id.action_card_button, R.id.action_card_textview})
    void cardAction(View view) {
        // All three bound ids lead to the same action, so the branch only filters out views that
        // are not part of the card.
        switch (view.getId()) {
            case R.id.action_card_imageview:
            case R.id.action_card_button:
            case R.id.action_card_textview:
                //take to edit profile page
                Intent intent = new Intent(context, EditProfileActivity.class);
                context.startActivity(intent);
                break;
        }
    }

    protected ActionCardViewHolder() {
        super(null, null);
    }
}
