/*
 * Stand-in for Google Play services' ErrorDialogFragment (an outside service): shows the error
 * dialog for the code in its "dialog_error" argument.
 */
package com.google.android.gms.common;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class ErrorDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int errorCode = getArguments() == null ? 0 : getArguments().getInt("dialog_error");
        return GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), errorCode, 0);
    }
}
