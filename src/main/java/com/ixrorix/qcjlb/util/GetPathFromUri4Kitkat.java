/*
 * Turns an image URI into a file path, case by case. External-storage document URIs are rebuilt
 * from their id. Media document URIs and plain content URIs are looked up through the provider's
 * _data column. File URIs give their path directly. Every other case returns null.
 */
package com.ixrorix.qcjlb.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/** Turns a picked image's URI (a KitKat document URI included) into a file path. */
public class GetPathFromUri4Kitkat {

    public static String getPath(final Context context, final Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // A document id reads type:rest. For example, "primary:DCIM/a.jpg" splits into
            // "primary" and "DCIM/a.jpg".
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                if ("primary".equalsIgnoreCase(split[0])) {
                    // That example becomes the external storage directory plus "/DCIM/a.jpg". Ids
                    // on volumes other than primary fall through to null.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                Uri contentUri = null;
                // Only image ids get a table. For other media types contentUri stays null, and
                // getDataColumn returns null.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                // For the id "image:42", this queries the image row whose _id is 42.
                return getDataColumn(context, contentUri, "_id=?", new String[] {split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Query errors are printed and turn into null. The finally block closes the cursor on
            // every path.
            cursor = context.getContentResolver().query(uri, new String[] {"_data"}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
