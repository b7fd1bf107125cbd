package com.velberia.dogether.dogetherHome.listeners;

/**
 * Told when an action card was dismissed.
 */
public interface ActionCardListener {

    void onDismiss(int position);
}
