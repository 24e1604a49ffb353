// Stand-in for com.longtu.base.util.ToastUtils, written from the project's callers; it is not the library's code.
package com.longtu.base.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
