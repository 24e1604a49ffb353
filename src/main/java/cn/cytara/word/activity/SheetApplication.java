/*
 * Registers LoginActivity and VipRechargeActivity in CommonUtils at startup for shared code to
 * open, and starts CrashReport with the device model only when SharedUtils reports that the
 * agreement was accepted.
 */
package cn.cytara.word.activity;

import android.os.Build;

import org.privevio.lib.base.BaseApplication;
import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class SheetApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtils.lcls= LoginActivity.class;//登录界面
        CommonUtils.vcls= VipRechargeActivity.class;//VIP界面

        if(SharedUtils.getAgreement(this)){
            CrashReport.setDeviceModel(getApplicationContext(), Build.MODEL);
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }
    }
}
