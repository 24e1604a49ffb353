package cn.cytara.word.wxapi;

import cc.norsavio.lib.config.ProjectConfig;

import com.telririx.doclib.utils.UserContants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Receives WeChat open SDK pay callbacks (WXEntryActivity's set-up). A pay answer sets
 * ProjectConfig.debugFlag, which the pay screens (RechargeVipActivity, MyOrderPayActivity,
 * PresentationEditorActivity) read when they resume, to ask the server whether the order was paid,
 * and the old version's UserContants.wxPay, which its OrderActivity and VipRechargeActivity read in
 * the same way; then this activity closes.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) { // 微信支付
            ProjectConfig.debugFlag = true;
            UserContants.wxPay = true;
        }
        finish();
    }
}
