/*
 * Customizes the inherited report screen after its views exist: it sets the config prefix, makes
 * the title bold at size 19 with 62 dp side margins, and applies the theme button background.
 */
package cn.cytara.word.activity;

import cc.norsavio.baselib.activity.ReportActivity;
import cc.norsavio.utilslib.utils.DisplayUtils;

import cn.cytara.word.R;

public class MyReportActivity extends ReportActivity {

    @Override
    public void afterViewsReady() {
        super.afterViewsReady();

        configPrefix = "norsavio";

        topTitleView.setTitleBold();
        topTitleView.setAppTitleSize(19);
        int margin = (int) DisplayUtils.dp2px(this, 62);
        topTitleView.setTitleAlignment(15, margin, margin);

        submitButton.setBackgroundResource(R.drawable.btn_theme_selector);
    }
}
