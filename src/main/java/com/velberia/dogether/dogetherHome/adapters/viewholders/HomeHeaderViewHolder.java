package com.velberia.dogether.dogetherHome.adapters.viewholders;

import android.content.Context;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.optionsDialog.OptionsDialog;
import com.velberia.dogether.customLibraries.optionsDialog.OptionsDialogListener;
import com.velberia.dogether.dogetherHome.activities.MainActivity;

public class HomeHeaderViewHolder extends BaseViewHolder {

    @BindView(R.id.home_feeds_new_post_profile_picture)
    public SelectableRoundedImageView newPostStripProfileImage;

    public HomeHeaderViewHolder(View itemView, Context context) {
        super(itemView, context);

        ButterKnife.bind(this, itemView);
    }

    @Optional
    @OnClick(R.id.home_feeds_new_post_hint_text)
    public void createTodo() {
        ((MainActivity)context).fabCreateTodo.performClick();
    }


    @Optional
    @OnClick(R.id.home_feeds_new_post_more_button)
    public void showMoreOptions(){
        final OptionsDialog dialog = OptionsDialog.newInstance(
                new String[]{"Create a todo", "Share an experience"});

        dialog.setListener(new OptionsDialogListener() {
            @Override
            public void onOptionSelected(int id) {
                switch (id) {
                    case 0:
                        ((MainActivity)context).fabCreateTodo.performClick();
                        dialog.dismiss();
                        break;
                    default:
                        ((MainActivity)context).fabShareExp.performClick();
                        dialog.dismiss();
                        break;
                }
            }
        });

        // The tag names this dialog in the activity's fragment manager.
        dialog.show(((MainActivity) context).getSupportFragmentManager(), "more_option_for_new_post_dialog");

    }

}
