/*
 * Sets up process-wide state at startup: it stores the internal files path, points the shared
 * login and VIP screen hooks at this app's activities, creates a code id if none is stored, opens
 * the disk cache, ensures the root folder exists and starts the sync thread.
 */
package cn.cytara.word.activity;

import android.text.TextUtils;

import cc.norsavio.dblib.dao.DaoManager;
import org.privevio.lib.base.BaseApplication;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import com.telririx.doclib.utils.CommonUtils;

public class NorsavioApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AppPath = getFilesDir().getPath();
        CommonUtils.lcls = LoginActivity.class;//登录界面
        CommonUtils.vcls = VipRechargeActivity.class;//VIP界面

        // A new code id is generated only when none is stored, so the saved one is kept on later
        // launches.
        if (TextUtils.isEmpty(SharedUtils.getCodeId(this))) {
            SharedUtils.setCodeId(this, KeyUtils.generateMd5Key("CODE"));
        }
        DiskLruCacheUtils.initDiskLruCache(getApplicationContext(), "",
                157286400L);
        DaoManager.getInstance(this).ensureRootFolder();
        cn.cytara.word.dao.DaoManager.getInstance(this).startSyncThread(this);
    }
}
