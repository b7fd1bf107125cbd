package com.velberia.dogether.dogetherHome.listeners;

/**
 * Told when a child dialog was dismissed, so the host refreshes itself.
 */
public interface DismissListener {

    void onDialogDismissed();
}
