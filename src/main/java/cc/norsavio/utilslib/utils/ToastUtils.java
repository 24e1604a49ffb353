/*
 * Shows Android toast messages built from literal text, string resources or format strings. Each
 * overload first resolves its text, doing the resource lookup and String.format where needed. It
 * then calls showToast, which builds the toast with Toast.makeText and shows it at once. Overloads
 * without a duration argument use Toast.LENGTH_SHORT.
 */
package cc.norsavio.utilslib.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showResourceText(Context context, int resId) {
        showToast(context, context.getResources().getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showResourceText(Context context, int resId, int duration) {
        showToast(context, context.getResources().getText(resId), duration);
    }

    public static void showFormattedResourceText(Context context, int resId, int duration, Object... params) {
        // getString returns a plain String for String.format, so any styling in the resource is
        // lost. showResourceText instead passes on the styled CharSequence that getText returns.
        String text = String.format(context.getResources().getString(resId), params);
        showToast(context, text, duration);
    }

    public static void showFormattedResourceText(Context context, int resId, Object... params) {
        String text = String.format(context.getResources().getString(resId), params);
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showText(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration)
                .show();
    }

    public static void showFormattedText(Context context, String text, int duration, Object... params) {
        showToast(context, String.format(text, params), duration);
    }

    public static void showFormattedText(Context context, String text, Object... params) {
        showToast(context, String.format(text, params), Toast.LENGTH_SHORT);
    }
}
