/*
 * Editor screen built on BaseKdocActivity. It supplies the web and quick-login screens, opens
 * PresentationAiActivity for the doc's folder after login, logs shares, and passes the current
 * user's unionid to the base class on every resume.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.text.TextUtils;

import cc.norsavio.kdoclib.activity.BaseKdocActivity;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.sharelib.bean.ShareIconBean;

import cn.cytara.word.utils.RecordUtils;

/**
 * 文档编辑页
 *
 */
public class KdocEditActivity extends BaseKdocActivity {

    @Override
    public void initComponents() {
        setWebClass(MyWebBrowseActivity.class);
        setQuickLoginClass(QuickLoginActivity.class);
    }


    @Override
    public void onLoginResult(String code) {
        Intent intent = new Intent(this, PresentationAiActivity.class);
        intent.putExtra("folderId", localDoc.getFolderId());
        startActivity(intent);
    }

    @Override
    public void onShareItemClick(String appPackage, ShareIconBean icon) {
        try {
            // The share is logged with the share view's tag as the doc type. Any exception from
            // the cast or from RecordUtils is swallowed, so no record is kept and the screen
            // carries on.
            RecordUtils.addRecord(this, "share", (Integer) shareDocView.getTag());
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a login finished in another screen reaches the editor. Nothing
        // is set while there is no user or its unionid is empty.
        syncUnionId();
    }

    /**
     * 同步用户id
     */
    public final void syncUnionId() {
        if (null != UserConfig.currentUser && !TextUtils.isEmpty(UserConfig.currentUser.getUnionid())) {
            setLoginUser(UserConfig.currentUser.getUnionid());
        }
    }
}
