/*
 * Binds the views of GroupChatSettingsDialog. It finds each required view in the inflated layout,
 * assigns the typed fields, and sends clicks on the image, title, leave, add and back views to the
 * single onClick(View) through debouncing listeners. The clickable views are kept in fields of
 * their own so that unbind() can detach their listeners and clear every reference.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.utils.RippleView;

public class GroupChatSettingsDialog_ViewBinding<T extends GroupChatSettingsDialog> implements Unbinder {

    /**
     * Set to null by unbind(), and that null marks the bindings as cleared.
     */
    protected T target;

    private View addParticipantsView;
    private View groupImageView;
    private View groupTitleView;
    private View leaveGroupView;
    private View backButtonView;

    public GroupChatSettingsDialog_ViewBinding(final T target, View source) {
        this.target = target;

        View view;

        // Utils.findRequiredViewAsType throws if the id is missing or has the wrong type. The
        // quoted description names the field in that error message.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.group_settings_recycler_view, "field 'recyclerView'", RecyclerView.class);

        view = Utils.findRequiredView(source, R.id.group_settings_group_image, "field 'groupPicture' and method 'onClick'");
        // One lookup serves both the field and the click binding. castView checks the type against
        // the field's declared class.
        target.groupPicture = Utils.castView(view, R.id.group_settings_group_image, "field 'groupPicture'", SelectableRoundedImageView.class);
        groupImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.group_settings_group_name_edit_text, "field 'groupTitleText' and method 'onClick'");
        target.groupTitleText = Utils.castView(view, R.id.group_settings_group_name_edit_text, "field 'groupTitleText'", TextView.class);
        groupTitleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.group_settings_leave_group_button, "field 'leaveGroupButton' and method 'onClick'");
        target.leaveGroupButton = Utils.castView(view, R.id.group_settings_leave_group_button, "field 'leaveGroupButton'", RippleView.class);
        leaveGroupView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.group_settings_add_participants_button, "field 'addParticipantsButton' and method 'onClick'");
        target.addParticipantsButton = Utils.castView(view, R.id.group_settings_add_participants_button, "field 'addParticipantsButton'", TextView.class);
        addParticipantsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        // The back button has no field. It is bound only for its click, which goes to the same
        // onClick.
        view = Utils.findRequiredView(source, R.id.group_settings_back_button, "method 'onClick'");
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind() throws instead of clearing the bindings again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        // The fragment's view fields are nulled, so it holds no views after unbinding.
        target.recyclerView = null;
        target.groupPicture = null;
        target.groupTitleText = null;
        target.leaveGroupButton = null;
        target.addParticipantsButton = null;

        // Each click listener is removed before its view reference is dropped. Every one of these
        // views must still be set here, because each is dereferenced.
        groupImageView.setOnClickListener(null);
        groupImageView = null;
        groupTitleView.setOnClickListener(null);
        groupTitleView = null;
        leaveGroupView.setOnClickListener(null);
        leaveGroupView = null;
        addParticipantsView.setOnClickListener(null);
        addParticipantsView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;

        // Clearing target last makes any later unbind() call fail the check above.
        this.target = null;
    }
}
