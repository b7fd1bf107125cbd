package com.velberia.dogether.customLibraries.dialogs;

/**
 * The answer of a confirm dialog.
 */
public interface ConfirmDialogListener {

    void onResult(boolean positive);
}
