/*
 * Puts a string on the system clipboard as plain text, and returns false without copying when
 * either the clipboard service or the text is null.
 */
package com.velberia.dogether.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Copies text to the clipboard.
 */
public final class ClipboardUtils {

    private ClipboardUtils() {
    }

    /** Whether the text was copied. */
    public static boolean copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || text == null) {
            return false;
        }
        // The clip's label is "text"; the new clip replaces the current primary clip.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }
}
