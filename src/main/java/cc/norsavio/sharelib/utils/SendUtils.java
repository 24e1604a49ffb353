package cc.norsavio.sharelib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a document file to other apps through the app's FileProvider (authority
 * "<package>.file.provider").
 */
public class SendUtils {

    public static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".file.provider", file);
    }

    /**
     * The file's content URI, readable by the app packageName.
     */
    public static Uri getShareUri(Context context, File file, String packageName) {
        Uri uri = getUri(context, file);
        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }

    /**
     * MIME type from the file extension, or any type when it is unknown.
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        String extension = name.lastIndexOf(".") > -1 ? name.substring(name.lastIndexOf(".") + 1).toLowerCase() : "";
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return TextUtils.isEmpty(mimeType) ? "*/*" : mimeType;
    }

    /**
     * Shares the file with an app the user chooses.
     */
    public static void shareFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, getUri(context, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "分享"));
    }

    /**
     * Opens the file in another app the user chooses.
     */
    public static void sendFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(context, file), getMimeType(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "其他应用打开"));
    }
}
