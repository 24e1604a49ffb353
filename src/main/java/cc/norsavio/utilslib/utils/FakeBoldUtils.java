/*
 * Makes a TextView's text look bold by turning on fake-bold rendering in its paint, without
 * changing its typeface.
 */
package cc.norsavio.utilslib.utils;

import android.text.TextPaint;
import android.widget.TextView;

public class FakeBoldUtils {
    /**
     * 设置粗体文字
     *
     * @param textView 目标TextView
     */
    public static void setFakeBold(TextView textView) {
        TextPaint textPaint = textView.getPaint();
        textPaint.setFakeBoldText(true);
    }
}
