/*
 * Connects NewGroupDialog's annotated fields and click handler to its layout; ButterKnife.bind
 * looks up a class named after the target plus _ViewBinding. The constructor finds each required
 * view by id and assigns it to the target. It also routes clicks on the back, accept and picture
 * views to target.onClick. unbind reverses this and may run only once.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.utils.RippleView;

public class NewGroupDialog_ViewBinding<T extends NewGroupDialog> implements Unbinder {

    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    protected T target;

    /**
     * The clickable views are kept so unbind can remove the listeners it attached.
     */
    private View backView;
    private View nextView;
    private View pictureView;

    public NewGroupDialog_ViewBinding(final T target, View source) {

        this.target = target;
        // findRequiredView throws IllegalStateException when the id is missing from the layout;
        // the quoted text names the field in that message.
        target.bottomSheetLayout = Utils.findRequiredViewAsType(source, R.id.new_group_bottom_sheet, "field 'bottomSheetLayout'", BottomSheetLayout.class);
        View backView = Utils.findRequiredView(source, R.id.new_group_back_button, "field 'backButton' and method 'onClick'");
        target.backButton = Utils.castView(backView, R.id.new_group_back_button, "field 'backButton'", RippleView.class);
        this.backView = backView;
        // The debouncing wrapper suppresses rapid repeat clicks before they reach target.onClick.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        View nextView = Utils.findRequiredView(source, R.id.new_group_accept_button, "field 'nextButton' and method 'onClick'");
        target.nextButton = Utils.castView(nextView, R.id.new_group_accept_button, "field 'nextButton'", RippleView.class);
        this.nextView = nextView;
        nextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.groupTitleEditText = Utils.findRequiredViewAsType(source, R.id.new_group_title, "field 'groupTitleEditText'", EditText.class);
        View pictureView = Utils.findRequiredView(source, R.id.new_group_picture, "field 'groupPictureIcon' and method 'onClick'");
        target.groupPictureIcon = Utils.castView(pictureView, R.id.new_group_picture, "field 'groupPictureIcon'", SelectableRoundedImageView.class);
        this.pictureView = pictureView;
        pictureView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.titleText = Utils.findRequiredViewAsType(source, R.id.new_group_title_text, "field 'titleText'", TextView.class);
    }

    @Override
    public void unbind() {

        T target = this.target;
        if (target == null) {
            // A second unbind, or one after the target was cleared, fails fast instead of touching
            // null views.
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.bottomSheetLayout = null;
        target.backButton = null;
        target.nextButton = null;
        target.groupTitleEditText = null;
        target.groupPictureIcon = null;
        target.titleText = null;

        backView.setOnClickListener(null);
        backView = null;
        nextView.setOnClickListener(null);
        nextView = null;
        pictureView.setOnClickListener(null);
        pictureView = null;

        this.target = null;
    }
}
