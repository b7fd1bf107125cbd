package com.velberia.dogether.customLibraries.optionsDialog;

/**
 * The option picked in an options dialog.
 */
public interface OptionsDialogListener {

    void onOptionSelected(int position);
}
