package com.velberia.dogether.dogetherHome.interfaces;

import android.content.Context;

/**
 * Reports a network or load error of a page to its host (code: 0 home, 1 discover, 3 notifications).
 */
public interface ErrorCallback {

    void onError(Context context, int code);
}
