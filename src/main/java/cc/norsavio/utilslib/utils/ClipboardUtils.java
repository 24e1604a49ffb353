/*
 * Reads and writes plain text on the system clipboard through a ClipboardManager that is looked up
 * once and cached in a static field.
 */
package cc.norsavio.utilslib.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardUtils {

    /**
     * Filled lazily by whichever method runs first, using that call's context; later calls reuse
     * it and ignore their own context.
     */
    public static ClipboardManager clipboardManager;

    /**
     * 获取剪贴板文本
     *
     * @param context 上下文
     */
    public static String getClipboardText(Context context) {
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        if (clipboardManager.hasPrimaryClip()) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                // Only the first item is read; an item whose getText is null gives null, as does
                // an absent or empty clip.
                CharSequence text = clipData.getItemAt(0).getText();
                return text == null ? null : text.toString();
            }
        }
        return null;
    }

    /**
     * 设置剪贴板文本
     *
     * @param context 上下文
     * @param text    剪贴板文本
     */
    public static void setClipboardText(Context context, String text) {
        // Null or empty text is ignored, so this method cannot clear the clipboard.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        ClipData clipData = ClipData.newPlainText(null, text);
        clipboardManager.setPrimaryClip(clipData);
    }
}
