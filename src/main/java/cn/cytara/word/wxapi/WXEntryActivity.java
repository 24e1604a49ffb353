package cn.cytara.word.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cc.norsavio.lib.config.ProjectConfig;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives WeChat open SDK callbacks. A sign-in answer leaves its code in
 * ProjectConfig.lastLaunchInfo and its error code in ProjectConfig.launchCount, which
 * LoginActivity reads when it resumes; the notes app's sign-in (state "WordLine") leaves them in
 * its UserContants.wxCode and wxErrCode; then this activity closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI wxApi;

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp && "WordLine".equals(((SendAuth.Resp) baseResp).state)) {
            // The notes app's sign-in (org.privevio LoginActivity asks with this state).
            org.privevio.lib.utils.UserContants.wxErrCode = baseResp.errCode;
            org.privevio.lib.utils.UserContants.wxCode = ((SendAuth.Resp) baseResp).code;
        } else if (baseResp instanceof SendAuth.Resp) { // 微信授权
            ProjectConfig.launchCount = baseResp.errCode;
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                ProjectConfig.lastLaunchInfo = ((SendAuth.Resp) baseResp).code;
            }
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.handleIntent(getIntent(), this);
    }
}
