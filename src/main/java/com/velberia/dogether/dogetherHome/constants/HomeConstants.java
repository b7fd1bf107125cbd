package com.velberia.dogether.dogetherHome.constants;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.velberia.dogether.dogetherHome.parsers.UserParser;

/**
 * Permission texts, the Google Calendar scopes of an event, and the file path of a picked image.
 */
public final class HomeConstants {

    public static final String PERMISSION_MESSAGE = UserParser.PERMISSION_MESSAGE;

    public static final String[] PostScopes = UserParser.PostScopes;

    private HomeConstants() {
    }

    /** The file path behind a content or file uri, or null. */
    public static String getPathFromUri(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }
}
