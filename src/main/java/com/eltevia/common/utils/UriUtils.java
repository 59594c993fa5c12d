/*
 * Resolves a uri to a file path by its scheme; any other scheme, such as http, yields null.
 */
package com.eltevia.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {
    /** The file behind a file:// uri, or the MediaStore file of a content:// uri; null if none. */
    public static String getFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            // The DATA column holds the file path, and try-with-resources closes the cursor on
            // every return.
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                // A failing provider, such as one that refuses permission or lacks the column,
                // reads as no path.
                return null;
            }
        }
        return null;
    }
}
