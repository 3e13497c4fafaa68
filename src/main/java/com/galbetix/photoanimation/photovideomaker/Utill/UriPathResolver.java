package com.galbetix.photoanimation.photovideomaker.Utill;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.net.URISyntaxException;

/**
 * Finds the file behind a picked media Uri: a file Uri, a media-store Uri or a media document.
 */
public final class UriPathResolver {
    /** The file path, or null when the provider knows no file for the Uri. */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            throw new URISyntaxException(uri.toString(), "not a file or content Uri");
        }
        Uri table = uri;
        String selection = null;
        String[] args = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A media document id is "<type>:<row id>", e.g. "video:31".
            String[] id = DocumentsContract.getDocumentId(uri).split(":");
            if (id.length < 2) return null;
            table = "image".equals(id[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : "audio".equals(id[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.MediaColumns._ID + "=?";
            args = new String[]{id[1]};
        }
        try (Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }
}
