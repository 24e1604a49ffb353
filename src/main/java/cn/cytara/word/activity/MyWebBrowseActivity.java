/*
 * Web browser screen that turns two kinds of links reported by the base class into app-store
 * pages, using the package id after the last "id=". It also colors the progress bar and styles the
 * title bar.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cc.norsavio.baselib.activity.WebBrowseActivity;
import cc.norsavio.utilslib.utils.DisplayUtils;

import cn.cytara.word.R;

public class MyWebBrowseActivity extends WebBrowseActivity {

    @Override
    public void onAipptUrl(String aipptUrl) {
        if (!TextUtils.isEmpty(aipptUrl)) {
            // Case-insensitively skips URLs ending in "package" or in this app's own package name,
            // so the user is not sent to this app's listing.
            if (!aipptUrl.toLowerCase().endsWith("package") && !aipptUrl.toLowerCase().endsWith(getPackageName())) {
                int index = aipptUrl.indexOf("id=");
                if (index >= 0 && !aipptUrl.endsWith("id=")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + aipptUrl.substring(aipptUrl.lastIndexOf("id=") + 3))));
                }
            }
        }
    }

    @Override
    public void onAitoolsUrl(String aipptUrl) {
        // Same handling as onAipptUrl, applied to the second link kind.
        if (!TextUtils.isEmpty(aipptUrl)) {
            if (!aipptUrl.toLowerCase().endsWith("package") && !aipptUrl.toLowerCase().endsWith(getPackageName())) {
                int index = aipptUrl.indexOf("id=");
                if (index >= 0 && !aipptUrl.endsWith("id=")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + aipptUrl.substring(aipptUrl.lastIndexOf("id=") + 3))));
                }
            }
        }
    }

    @Override
    public void onInitFinished() {
        super.onInitFinished();

        // White is the first progress color and the tab-press color the second; the title then
        // gets the same bold, size 19, 62 dp margin styling as the report screen.
        setProgressColors(Color.WHITE, ContextCompat.getColor(this, R.color.tab_press));

        topTitleView.setTitleBold();
        topTitleView.setAppTitleSize(19);
        int margin = (int) DisplayUtils.dp2px(this, 62);
        topTitleView.setTitleAlignment(15, margin, margin);
    }
}
