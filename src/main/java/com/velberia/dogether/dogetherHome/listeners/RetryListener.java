package com.velberia.dogether.dogetherHome.listeners;

/**
 * The "tap to retry" callback of a list's error footer.
 */
public interface RetryListener {

    void onRetry();
}
