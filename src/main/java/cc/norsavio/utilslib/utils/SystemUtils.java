/*
 * Reads values from the context's current theme by resolving an attribute, and formats resolved
 * colour attributes as "#RRGGBB" strings.
 */
package cc.norsavio.utilslib.utils;

import android.content.Context;
import android.util.TypedValue;

public class SystemUtils {

    public static int getThemeAttrValue(Context context, int attrResId) {
        int value = resolveThemeAttrData(context, attrResId);
        return value;
    }

    public static String getThemeColorHex(Context context, int attrResId) {
        int color = getThemeAttrValue(context, attrResId);
        // Masking with 0xFFFFFF drops the alpha byte, so 0xFF3366CC formats as "#3366CC".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    public static int resolveThemeAttrData(Context context, int attributeResourceId) {
        TypedValue typedValue = new TypedValue();
        // resolveRefs true follows references to their final value; the boolean result is ignored,
        // so an unresolved attribute leaves data at its default of 0.
        context.getTheme().resolveAttribute(attributeResourceId, typedValue, true);
        return typedValue.data;
    }
}
