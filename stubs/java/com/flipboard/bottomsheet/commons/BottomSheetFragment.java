/*
 * Stand-in for Flipboard's bottomsheet-commons BottomSheetFragment, which the registry does not
 * serve. A support Fragment whose view is shown as the sheet of the BottomSheetLayout with the id
 * given to show(): the layout is looked up in the parent fragment's view, else in the activity.
 * Dismissing the sheet removes the fragment, and dismiss() dismisses the sheet.
 */
package com.flipboard.bottomsheet.commons;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.flipboard.bottomsheet.BottomSheetLayout;

public class BottomSheetFragment extends Fragment implements BottomSheetLayout.OnSheetDismissedListener {

    private int bottomSheetLayoutId;
    private BottomSheetLayout bottomSheetLayout;
    private boolean dismissing;

    public void show(FragmentManager manager, int bottomSheetLayoutId) {
        this.bottomSheetLayoutId = bottomSheetLayoutId;
        manager.beginTransaction().add(this, String.valueOf(bottomSheetLayoutId)).commit();
    }

    public void dismiss() {
        if (bottomSheetLayout != null && bottomSheetLayout.isSheetShowing()) {
            bottomSheetLayout.dismissSheet();
        } else {
            removeSelf();
        }
    }

    /** As dismiss(); the fragment's removal never waits for saved state. */
    public void dismissAllowingStateLoss() {
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (bottomSheetLayout != null) {
            return;
        }
        bottomSheetLayout = findBottomSheetLayout();
        View sheet = getView();
        if (bottomSheetLayout == null || sheet == null) {
            return;
        }
        if (sheet.getParent() != null) {
            ((ViewGroup) sheet.getParent()).removeView(sheet);
        }
        bottomSheetLayout.addOnSheetDismissedListener(this);
        bottomSheetLayout.showWithSheetView(sheet);
    }

    @Override
    public void onDismissed(BottomSheetLayout layout) {
        if (layout == bottomSheetLayout) {
            removeSelf();
        }
    }

    private BottomSheetLayout findBottomSheetLayout() {
        Fragment parent = getParentFragment();
        View found = null;
        if (parent != null && parent.getView() != null) {
            found = parent.getView().findViewById(bottomSheetLayoutId);
        }
        if (found == null && getActivity() != null) {
            found = getActivity().findViewById(bottomSheetLayoutId);
        }
        return found instanceof BottomSheetLayout ? (BottomSheetLayout) found : null;
    }

    private void removeSelf() {
        if (dismissing || getFragmentManager() == null) {
            return;
        }
        dismissing = true;
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
