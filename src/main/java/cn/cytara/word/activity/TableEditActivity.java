/*
 * Table editor screen that saves the document to the cloud and reloads cloud data through chained
 * network requests. Each request carries a tag map built by buildParamMap. onReceiveSuccess wraps
 * the response body and that tag into a map and posts it to messageHandler, which picks a branch
 * by the body's class. onReceiveError reads the tag's "key" entry to pick a fallback instead.
 * Loading starts in loadCloudData, falls back to loadDocDetails, and ends in showDataLoadError
 * when both fail. History is open only to VIP users; other users get a VipTipsView popup.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioFolder;
import cc.norsavio.doc.base.enums.SaveTypeEnum;
import cc.norsavio.lib.bean.CreateDocBean;
import cc.norsavio.lib.bean.DocBean;
import cc.norsavio.lib.bean.DocDetailsBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.lib.utils.UserUtils;
import cc.norsavio.sharelib.bean.ShareIconBean;
import cc.norsavio.utilslib.utils.KeyUtils;

import cn.cytara.word.utils.RecordUtils;
import cn.cytara.word.view.VipTipsView;

import com.lxj.xpopup.XPopup;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * <pre>
 *      desc：编辑器界面
 * </pre>
 */
public class TableEditActivity extends BaseTableEditActivity implements VipTipsView.OnVipListener {
    /**
     * Tag keys passed through buildParamMap; onReceiveError matches them back to choose the
     * fallback for each request.
     */
    public static final String KEY_CREATE_DOC = "CREATEDOC";
    public static final String KEY_OSS_DOC_INFO = "OSSDOCINFO";
    public static final String KEY_DOC_INFO = "DOCINFO";
    /**
     * Message codes are set in onReceiveSuccess from the body's class. A body of any other class keeps
     * what at 0 and falls to default.
     */
    public static final int MSG_CREATE_DOC = 30001;
    public static final int MSG_DOC = 30002;
    public static final int MSG_DOC_DETAILS = 30003;
    /**
     * Last bodies parsed by messageHandler; each is overwritten on every matching message, even
     * with null.
     */
    public CreateDocBean createDocBean;
    public DocBean docBean;
    public DocDetailsBean docDetailsBean;
    /**
     * Rebuilt on each successful response in onReceiveSuccess before it is sent to messageHandler.
     */
    public Message pendingMessage2;
    public VipTipsView vipTipsView;
    /**
     * Popup texts read by showVipTips; onHistoryClick resets them to these defaults before each
     * popup.
     */
    public String vipTitle = "非会员提醒";
    public String vipContent = "此功能会员用户独享使用";
    public String vipSubtitle = "";
    public String vipButtonText = "加入会员";

    /**
     * 消息
     */
    public Handler messageHandler = new Handler(Looper.myLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(@NonNull Message message) {
            // The handler is bound to the looper of the thread that constructs the activity, so
            // every branch runs there. Each message's obj is the map built in onReceiveSuccess,
            // with "body" and "tag" entries.
            switch (message.what) {
                case MSG_CREATE_DOC:
                    Map<String, Object> ct = (Map<String, Object>) message.obj;
                    boolean isReloadData = false;
                    if (ct != null) {
                        if (ct.containsKey("body")) {
                            createDocBean = (CreateDocBean) ct.get("body");
                            // A create counts as successful only with stateCode 0 and non-null
                            // data. Then the local record is updated with the local doc id and the
                            // id returned by the server.
                            if (createDocBean != null && createDocBean.getStateCode() == 0 && createDocBean.getData() != null) {
                                isReloadData = true;
                                //修改信息
                                DaoManager.getInstance(TableEditActivity.this).updateDocValue(doc.getId(), createDocBean.getData().getId());
                            }
                        }
                        // saveSheet gets the save type stored under the tag's "value" entry, and
                        // only when the doc already has a positive cloud id. This check is
                        // separate from the success flag, so saveSheet and handleSaveFailure can
                        // both run for one message.
                        if (doc.getCloudId() != null && doc.getCloudId() > 0) {
                            if (ct.containsKey("tag")) {
                                @SuppressWarnings("rawtypes")
                                Map pt = (Map) ct.get("tag");
                                if (pt != null && pt.containsKey("value")) {
                                    SaveTypeEnum st = (SaveTypeEnum) pt.get("value");
                                    saveSheet(st);
                                }
                            }
                        }
                    }

                    if (!isReloadData) {
                        handleSaveFailure();
                    }
                    break;
                case MSG_DOC:
                    Map<String, Object> dt = (Map<String, Object>) message.obj;
                    boolean isReloadData3 = false;
                    if (dt != null) {
                        if (dt.containsKey("body")) {
                            docBean = (DocBean) dt.get("body");
                            // Unlike the other two branches, a DocBean is accepted on any non-null
                            // body, with no stateCode check.
                            if (docBean != null) {
                                isReloadData3 = true;
                                loadCloudDiff(docBean.getPosition(), docBean.getMkey());
                            }
                        }
                    }
                    // Same fallback that onReceiveError uses for KEY_OSS_DOC_INFO, so an empty
                    // body and a failed request both lead to the detail lookup.
                    if (!isReloadData3) {
                        loadDocDetails();
                    }
                    break;
                case MSG_DOC_DETAILS:
                    Map<String, Object> dd = (Map<String, Object>) message.obj;
                    boolean isReloadData2 = false;
                    if (dd != null) {
                        if (dd.containsKey("body")) {
                            docDetailsBean = (DocDetailsBean) dd.get("body");
                            // Details need stateCode 0 and non-null data; their position and mkey
                            // then go to the same loadCloudDiff as the MSG_DOC branch.
                            if (docDetailsBean != null && docDetailsBean.getStateCode() == 0 && docDetailsBean.getData() != null) {
                                isReloadData2 = true;
                                loadCloudDiff(docDetailsBean.getData().getPosition(), docDetailsBean.getData().getMkey());
                            }
                        }
                    }
                    // Last step of the loading chain; no further request is made.
                    if (!isReloadData2) {
                        showDataLoadError();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取文档详情
     */
    private void loadDocDetails() {
        // Without a signed-in user the error is shown at once. With one, the KEY_DOC_INFO tag
        // sends a failure straight to showDataLoadError.
        if (UserConfig.currentUser != null) {
            requestWithLoading(askService.getDocDetails(doc.getCloudId().longValue()), "", 0, buildParamMap(KEY_DOC_INFO, ""));
        } else {
            showDataLoadError();
        }
    }

    /**
     * 保存表格
     */
    @Override
    public void saveWithType(SaveTypeEnum type) {
        // Params are replaced on every save, so no entry from an earlier save is carried over.
        requestParams = new HashMap<>();
        requestParams.put("k", doc.getKey());
        // An empty name is replaced by a generated file name. Names longer than 35 characters are
        // cut, so a 40-character name sends only its first 35.
        requestParams.put("name", TextUtils.isEmpty(doc.getName()) ? KeyUtils.buildFileName("表格") : (doc.getName().length() <= 35 ? doc.getName() : doc.getName().substring(0, 35)));
        requestParams.put("type", doc.getType() + "");
        NorsavioFolder folder = DaoManager.getInstance(this).getFolderById(doc.getFolderId());
        // Falls back to folder 1 when the folder is missing or has no positive cloud id.
        requestParams.put("folderId", (folder == null || folder.getCloudId() == null || folder.getCloudId() <= 0 ? 1 : folder.getCloudId()) + "");
        // The save type travels in the tag, so the MSG_CREATE_DOC branch can hand it back to
        // saveSheet once the create request returns.
        requestWithLoading(askService.createDoc(requestParams), "保存中...", 3, buildParamMap(KEY_CREATE_DOC, type));
    }

    @Override
    public void initUserInfo() {
        // Sets the login screen, reads cloud mode from shared settings, then applies the current
        // user's union id as the user key.
        setLoginActivityClass(QuickLoginActivity.class);
        setCloudDoc(SharedUtils.isCloud(this));
        refreshUnionId();
    }

    @Override
    public void setupWebView() {
        super.setupWebView();
        styleView.findViewByResId(cc.norsavio.sheetlib.R.id.llTopMenu).setBackgroundColor(ContextCompat.getColor(this, cc.norsavio.lib.R.color.barBackground));
        // The popup view is built here, so showVipTips relies on setupWebView having run first.
        vipTipsView = new VipTipsView(this);
        vipTipsView.setOnVipListener(this);
    }

    @Override
    public void onReceiveSuccess(@NonNull Response response, int type, Object tag) {
        super.onReceiveSuccess(response, type, tag);
        if (response.isSuccessful() && response.body() != null) {
            pendingMessage2 = new Message();
            Map<String, Object> params = new HashMap<>();
            params.put("body", response.body());
            params.put("tag", tag);
            pendingMessage2.obj = params;
            if (response.body() instanceof CreateDocBean) {
                pendingMessage2.what = MSG_CREATE_DOC;
            } else if (response.body() instanceof DocBean) {
                pendingMessage2.what = MSG_DOC;
            } else if (response.body() instanceof DocDetailsBean) {
                pendingMessage2.what = MSG_DOC_DETAILS;
            }
            messageHandler.sendMessage(pendingMessage2);
        } else {
            // A non-2xx reply or an empty body goes through onReceiveError with a null throwable,
            // so the same tag-keyed fallback applies.
            onReceiveError(null, type, tag);
        }
    }

    @Override
    public void onReceiveError(Throwable t, int type, Object tag) {
        //异常处理
        @SuppressWarnings("rawtypes")
        Map params = (Map) tag;
        // A null tag, a tag without "key", or a key matching no constant runs no fallback.
        if (params != null) {
            if (params.containsKey("key")) {
                String key = (String) params.get("key");
                if (!TextUtils.isEmpty(key)) {
                    if (key.equals(KEY_CREATE_DOC)) {
                        handleSaveFailure();
                    } else if (key.equals(KEY_OSS_DOC_INFO)) {
                        loadDocDetails();
                    } else if (key.equals(KEY_DOC_INFO)) {
                        showDataLoadError();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the union id on every resume, so a change to the current user while the screen
        // was hidden takes effect.
        refreshUnionId();
    }

    /**
     * 刷新用户id
     */
    private void refreshUnionId() {
        // Only a non-empty union id replaces the key; with no user signed in, the previous key
        // stays in place.
        if (UserConfig.currentUser != null && !TextUtils.isEmpty(UserConfig.currentUser.getUnionid())) {
            setUserKey(UserConfig.currentUser.getUnionid());
        }
    }

    @Override
    public void loadCloudData() {
        // With no signed-in user or no union id, nothing is requested and no fallback runs.
        if (UserConfig.currentUser != null && !TextUtils.isEmpty(UserConfig.currentUser.getUnionid())) {
            requestWithLoading(secondaryAskService.getDocDetails(UserConfig.currentUser.getUnionid()
                    , doc.getKey(), System.currentTimeMillis()), "", 0, buildParamMap(KEY_OSS_DOC_INFO, ""));
        }
    }

    @Override
    public void onShareItemClick(String key, ShareIconBean source) {
        try {
            // The record type comes from the share view's tag. Any exception, such as a null or
            // non-Integer tag, is caught and ignored, so no record is added.
            RecordUtils.addRecord(this, "share", (Integer) shareDocView.getTag());
        } catch (Exception e) {
        }
    }

    @Override
    public void onHistoryClick() {
        // A non-null active VIP opens the history and records it. Otherwise the popup texts are
        // reset and the members-only tip is shown.
        if (UserUtils.getActiveUserVip() != null) {
            super.onHistoryClick();
            RecordUtils.addRecord(this, "history", doc.getType());
        } else {
            vipTitle = "非会员提醒";
            vipContent = "此功能会员用户独享使用";
            vipSubtitle = "";
            vipButtonText = "加入会员";
            showVipTips();
        }
    }

    /**
     * 会员提醒
     */
    private void showVipTips() {
        vipTipsView.updateLoginSaveVisibility();
        vipTipsView.setTexts(vipTitle, vipContent, vipSubtitle, vipButtonText);
        // The buy button is hidden in this popup.
        vipTipsView.setBuyVisibility(View.GONE);
        new XPopup.Builder(this)
                .asCustom(vipTipsView)
                .show();
    }

    @Override
    public void onOpenVip() {
        intent = new Intent(this, RechargeVipActivity.class);
        intent.putExtra("source", "HR");
        startActivity(intent);
    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onBuy() {

    }
}
