/*
 * Turns Android Uris into filesystem paths. Before Android 10, getPathFromUri rebuilds paths for
 * external-storage documents or reads the legacy "_data" column through queryDataColumn, choosing
 * by provider authority. From Android 10 it copies the content into the app's external cache with
 * copyContentToCache and returns the path of that copy. getDataPath is a simpler standalone lookup
 * of the data column, and the authority checks compare a Uri's authority against fixed provider
 * names.
 */
package cc.norsavio.utilslib.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UriUtils {

    /**
     * Returns the "_data" value of the first row that matches the selection. It returns null when
     * the query gives no cursor, no rows, or a column that cannot be read, and it swallows errors
     * from reading the column.
     */
    public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    return cursor.getString(cursor.getColumnIndexOrThrow(column));
                } catch (Exception e) {

                }
            }
        } finally {
            // Runs even when the value is returned from inside the try, so the cursor is closed on
            // every path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        if (context == null || uri == null) return null;
        // Document Uris on releases before Android 10 are decoded per provider; every other Uri
        // goes to the else branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {// 如果是外部存储文档
                String docId = DocumentsContract.getDocumentId(uri);
                // Document ids look like "type:relative/path". For "primary:DCIM/a.jpg", type is
                // "primary" and split[1] is "DCIM/a.jpg", giving the external storage root plus
                // "/DCIM/a.jpg". Other volume types fall through to the final null.
                String[] split = docId.split(":");
                String type = split[0];
                // 主要目录
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {// 如果是下载目录文档uri
                String id = DocumentsContract.getDocumentId(uri);
                try {
                    // The document id is parsed as a numeric row id and appended to the public
                    // downloads Uri. A non-numeric id throws NumberFormatException, and the method
                    // returns null.
                    return queryDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)), null, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return null;
                }
            } else if (isMediaDocument(uri)) {// 如果是多媒体文档
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];

                // 筛选多媒体类型
                Uri contentUri = null;
                // The type prefix picks the MediaStore collection, and the part after the colon
                // becomes the _id argument. For example, "image:42" queries Images with _id=42.
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else {// Android 10及以上，或者不是Document类型的uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 the content is copied rather than resolved, so the path returned
                // points to a cache copy, not to the source file.
                return copyContentToCache(context, uri);
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                if (isGooglePhotosUri(uri)) {
                    // Google Photos Uris are answered with their last path segment, without any
                    // query.
                    return uri.getLastPathSegment();
                } else {
                    return queryDataColumn(context, uri, null, null);
                }
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                // file Uris already carry their path; every other scheme reaches the final null.
                return uri.getPath();
            }
        }
        return null;
    }

    /**
     * Unlike getPathFromUri, this ignores API level and document providers. A Uri with no scheme
     * or the file scheme returns its path, a content Uri returns the data column of its first row,
     * and any other scheme returns null.
     */
    public static String getDataPath(Context context, Uri uri) {
        if (uri == null) return null;
        String path = null;
        String scheme = uri.getScheme();
        if (scheme == null) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] projection = {MediaStore.Images.ImageColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // getColumnIndex returns -1 when the provider lacks the column, which leaves
                    // path null instead of throwing.
                    int colum = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (colum > -1) {
                        path = cursor.getString(colum);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }

    /**
     * @return Whether the Uri authority is DownloadManager 该uri是否为downloads的uri
     */
    public static boolean isDownloadsDocument(Uri uri) {
        // Calling equals on the literal makes a null authority give false rather than throw.
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * @return Whether the Uri authority is ExternalStorageProvider
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * @return Whether the Uri authority is Google Photos.
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * @return Whether the Uri authority is MediaProvider
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static String copyContentToCache(Context context, Uri uri) {
        File file = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            file = new File(uri.getPath());
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver contentResolver = context.getContentResolver();
            try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    String displayName = nameIndex < 0 ? null : cursor.getString(nameIndex);
                    if (displayName == null) return null;
                    // 只保留文件名，防止跳出缓存目录
                    displayName = new File(displayName).getName();
                    // Opening the FileOutputStream truncates any cache file of the same name, so
                    // content sharing a display name overwrites the earlier copy.
                    try (InputStream is = contentResolver.openInputStream(uri);
                         FileOutputStream fos = new FileOutputStream(new File(context.getExternalCacheDir().getAbsolutePath(), displayName))) {
                        android.os.FileUtils.copy(is, fos);
                        // file is assigned only after the copy completes, so an IOException leaves
                        // it null and the method returns null.
                        file = new File(context.getExternalCacheDir().getAbsolutePath(), displayName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return file == null ? null : file.getAbsolutePath();
    }
}
