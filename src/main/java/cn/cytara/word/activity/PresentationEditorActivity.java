/*
 * Drives the slide editor screen that builds a presentation from a template or an outline, gates
 * saving behind an AI-usage check or a purchase, and runs the payment round trip. Each Retrofit
 * request goes out through requestWithLoading with a tag map. onReceiveSuccess wraps the response
 * body and that tag into a Message, chooses a MSG_ code from the body's class, and hands it to
 * messageHandler, whose branch stores the body in a field and starts the next request or a failure
 * path. The chains are: document load (OSS details, then cloud details by id); template setup
 * (page list, then page ids, then per-key page data); saving (user-apply check, then VIP popup or
 * cloud document creation); payment (order, pay info, H5 or native pay, then a status query on
 * resume). Responses, requestParams and the payment flags live in shared fields, so each chain
 * depends on the field written by the step before it.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioFolder;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.lib.bean.CreateDocBean;
import cc.norsavio.lib.bean.DocBean;
import cc.norsavio.lib.bean.DocDetailsBean;
import cc.norsavio.lib.bean.OrderCreateBean;
import cc.norsavio.lib.bean.OrderQueryBean;
import cc.norsavio.lib.bean.PayInfoBean;
import cc.norsavio.lib.bean.TemplatePageDataBean;
import cc.norsavio.lib.bean.TemplatePageListsBean;
import cc.norsavio.lib.bean.UserApplyDataBean;
import cc.norsavio.lib.bean.VipBean;
import cc.norsavio.lib.config.CommonConfig;
import cc.norsavio.lib.config.DeveloperConfig;
import cc.norsavio.lib.config.ProjectConfig;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.lib.utils.UserUtils;
import cc.norsavio.sharelib.bean.ShareIconBean;
import cc.norsavio.slideextlib.activity.BaseExtSlideActivity;
import cc.norsavio.slideextlib.bean.SlideOutlineBean;
import cc.norsavio.utilslib.utils.AesUtils;
import cc.norsavio.utilslib.utils.EncodingUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.ToastUtils;

import cn.cytara.word.R;
import cn.cytara.word.utils.HeaderUtils;
import cn.cytara.word.utils.RecordUtils;
import cn.cytara.word.view.BottomPayView;
import cn.cytara.word.view.VipTipsView;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * VipTipsView and BottomPayView report button taps back through the listener methods below. onBuy,
 * onOpenVip and onLogin serve the VIP popup. onAlipay and onWechatPay serve the bottom pay sheet.
 */
public class PresentationEditorActivity extends BasePresentationEditorActivity implements VipTipsView.OnVipListener, BottomPayView.OnPayListener {
    /**
     * Message.what values that onReceiveSuccess picks from the response body type. REQ_ABANDON_DOC
     * sits in the same number range but is used as a pendingAction, never as a message code.
     */
    public static final int MSG_USER_APPLY = 20000;
    public static final int MSG_CREATE_DOC = 20001;
    public static final int MSG_DOC = 20002;
    public static final int MSG_DOC_DETAILS = 20003;
    public static final int MSG_TEMPLATE_PAGES = 20004;
    public static final int MSG_TEMPLATE_PAGE_LISTS = 20005;
    public static final int MSG_TEMPLATE_PAGE_DATA = 20006;
    public static final int MSG_ORDER_CREATE = 20007;//订单创建
    public static final int MSG_PAY_INFO = 20008;//支付
    public static final int MSG_ORDER_QUERY = 20009;//查询订单状态
    public static final int REQ_ABANDON_DOC = 20010;
    /**
     * Each request's tag carries one of these under "key". onReceiveError matches it to pick the
     * failure path for that request.
     */
    public static final String USER_APPLY_KEY = "USERAPPLY";
    public static final String CREATE_DOC_KEY = "CREATEDOC";
    public static final String OSS_DOC_INFO_KEY = "OSSDOCINFO";
    public static final String DOC_INFO_KEY = "DOCINFO";
    public static final String TEMPLATE_PAGES_KEY = "TEMPLATEPAGES";
    public static final String TEMPLATE_PAGE_NUMBER_KEY = "TEMPLATEPAGENUMBER";
    public static final String TEMPLATE_PAGE_DATA_KEY = "TEMPLATEPAGEDATA";
    public static final String ORDER_CREATE_KEY = "ORDERCREATE";//订单创建
    public static final String PAY_INFO_KEY = "PAYINFO";//支付信息
    public static final String ORDER_QUERY_KEY = "ORDERQUERY";
    /**
     * Last user-apply response. showVipPopup, showVipTips and onBuy all read it, so it must be set
     * before the VIP popup's buttons are used.
     */
    public UserApplyDataBean userApplyData;
    public CreateDocBean createDoc;
    public VipTipsView vipTipsView;
    /**
     * Replaced by a fresh Message on every successful response before it is sent to
     * messageHandler.
     */
    public Message message;
    public BottomPayView bottomPayView;
    public TemplatePageListsBean templatePageLists;
    /**
     * Template page ids in slide order, taken from the MSG_TEMPLATE_PAGE_LISTS response and
     * consumed by buildSlideOutlines.
     */
    public List<Integer> pageIds;
    public TemplatePageDataBean templatePageData;
    public DocBean docBean;
    public DocDetailsBean docDetails;
    /**
     * Kept across payment attempts. While its status is not 1, requestOrderCreate reuses it
     * instead of creating a new order. A paid status query sets the status to 1.
     */
    public OrderCreateBean orderCreate;
    public PayInfoBean payInfo;
    public OrderQueryBean orderQuery;
    /**
     * The VIP tips popup from showVipTips, kept so onBuy and requestOrderCreate can dismiss it.
     */
    public BasePopupView popupView2;
    /**
     * Template page indexes already assigned during applyTemplatePages. findPageIndex uses it to
     * prefer pages not yet used.
     */
    public Map<Integer, Boolean> usedPages;
    public IWXAPI wxApi;
    /**
     * Popup texts, overwritten by showVipPopup or showRestoreConfirm just before showVipTips reads
     * them. An empty buyText hides the buy button.
     */
    public String popupTitle = "非会员使用提醒";
    public String popupDesc = "加入会员，全平台资源免费使用";
    public String buyText = "购买保存";
    public String vipText = "开通会员";
    /**
     * Either "ali" or "wx". It selects the merchant, the pay request path and whether native pay
     * or the wrapped H5 URL is used.
     */
    public String payWay = "ali";
    /**
     * Set from the launching intent's "use" extra. It adds "use"=1 to the template request for
     * outline documents.
     */
    public boolean useFlag = false;
    /**
     * Set after a native pay request is sent; read and cleared by onResume.
     */
    public boolean wxPaySent = false;
    /**
     * True only while a status query was started by the user. This lets MSG_ORDER_QUERY toast the
     * result, while silent queries show nothing.
     */
    public boolean payPending = false;
    /**
     * Set when the H5 pay page is opened, so the next onResume shows the pay reminder dialog.
     */
    public boolean h5PaySent = false;
    /**
     * Marks that the reminder dialog was closed through one of its buttons, so its dismiss
     * callback skips the silent status query.
     */
    public boolean popupOpen = false;
    /**
     * Built on the thread that constructs the activity, which is the main thread, so every case
     * may touch views. Each message carries the "body" and "tag" entries set in onReceiveSuccess.
     */
    public Handler messageHandler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            Map<String, Object> map;
            // Each branch sets result to true only for a usable body. Otherwise it runs that
            // branch's failure handler. Later branches reset it because they share this local.
            Boolean result = false;
            Map<String, Object> tag;
            switch (msg.what) {
                case MSG_USER_APPLY://是否可使用ai
                    map = (Map<String, Object>) msg.obj;
                    if (map != null && map.containsKey("body")) {
                        userApplyData = (UserApplyDataBean) map.get("body");
                        // A response counts as success only when its state code is 0 and it has
                        // data. Any other code falls through to onRequestFailed.
                        if (userApplyData != null && userApplyData.getStateCode() == 0) {
                            if (userApplyData.getData() != null) {
                                result = true;
                                tag = (Map<String, Object>) map.get("tag");
                                if (tag != null && tag.containsKey("value")) {
                                    int val1 = (int) tag.get("value");
                                    // The int in the tag's "value" is the page index from the
                                    // request. If the tag lacks it, result is still true but no
                                    // popup is shown.
                                    showVipPopup(val1);
                                }
                            }
                        }
                    }
                    if (!result) {
                        onRequestFailed();
                    }
                    break;
                case MSG_CREATE_DOC://创建云文档
                    map = (Map<String, Object>) msg.obj;
                    result = false;
                    if (map != null) {
                        if (map.containsKey("body")) {
                            createDoc = (CreateDocBean) map.get("body");
                            if (createDoc != null && createDoc.getStateCode() == 0) {
                                if (createDoc.getData() != null) {
                                    result = true;
                                    // Stores the new cloud document id against the local document
                                    // id.
                                    DaoManager.getInstance(PresentationEditorActivity.this).updateDocValue(currentDoc.getId(), createDoc.getData().getId());
                                }
                            }
                        }
                        // Slides are refreshed only when the current document already has a
                        // positive cloud id and the tag holds an index. This check runs whether or
                        // not the creation just above succeeded.
                        if ((currentDoc.getCloudId() != null && currentDoc.getCloudId() > 0) && map.containsKey("tag") && (tag = (Map<String, Object>) map.get("tag")) != null && tag.containsKey("value")) {
                            int arg1 = (int) tag.get("value");
                            refreshSlides(arg1);
                        }
                    }
                    if (!result) {
                        onRequestFailed();
                    }
                    break;
                case MSG_DOC_DETAILS://根据云文档id获取详情
                    map = (Map<String, Object>) msg.obj;
                    result = false;
                    if (map != null && map.containsKey("body")) {
                        docDetails = (DocDetailsBean) map.get("body");
                        if (docDetails != null && docDetails.getStateCode() == 0) {
                            if (docDetails.getData() != null) {
                                result = true;
                                // Opens the document from the position and mkey returned by the
                                // cloud-details lookup. A failure here ends in showLoadError, the
                                // last fallback.
                                openDoc(docDetails.getData().getPosition(), docDetails.getData().getMkey());
                            }
                        }
                    }
                    if (!result) {
                        showLoadError();
                    }
                    break;
                case MSG_DOC://从oss中获取详情
                    map = (Map<String, Object>) msg.obj;
                    result = false;
                    if (map != null && map.containsKey("body")) {
                        docBean = (DocBean) map.get("body");
                        if (docBean != null) {
                            result = true;
                            openDoc(docBean.getPosition(), docBean.getMkey());
                        }
                    }
                    if (!result) {
                        // If the OSS lookup gives no body, the code falls back to the lookup by
                        // cloud id.
                        reloadDocDetails();
                    }
                    break;
                case MSG_TEMPLATE_PAGES://获取模板信息
                    map = (Map<String, Object>) msg.obj;
                    result = false;
                    if (map != null && map.containsKey("body")) {
                        templatePageLists = (TemplatePageListsBean) map.get("body");
                        if (templatePageLists != null && templatePageLists.getStateCode() == 0) {
                            // A template with no pages counts as a failure, and the new document
                            // is deleted.
                            if ((templatePageLists.getData() != null && templatePageLists.getData().getPages() != null && templatePageLists.getData().getPages().size() > 0)) {
                                result = true;
                                // With an outline document, outline slides are matched to template
                                // pages. Without one, the template path continues only if the
                                // server's apply flag allows it.
                                if (outlineDoc != null) {
                                    applyTemplatePages();
                                } else {
                                    if (templatePageLists.getData().getApply() != null && templatePageLists.getData().getApply().isApply()) {
                                        requestTemplatePageNumbers();
                                    } else {
                                        deleteDocument();
                                    }
                                }
                            }
                        }
                    }
                    if (!result) {
                        deleteDocument();
                    }
                    break;
                case MSG_TEMPLATE_PAGE_LISTS://获取模版页码
                    map = (Map<String, Object>) msg.obj;
                    result = false;
                    if (map != null && map.containsKey("body")) {
                        // Any List body is routed here by onReceiveSuccess and is read as the list
                        // of page ids.
                        pageIds = (List<Integer>) map.get("body");
                        if (pageIds != null && pageIds.size() > 0) {
                            result = true;
                            buildSlideOutlines();
                        }
                    }
                    if (!result) {
                        deleteDocument();
                    }
                    break;
                case MSG_TEMPLATE_PAGE_DATA://获取模板数据
                    map = (Map<String, Object>) msg.obj;
                    result = false;
                    // Starts empty, so a response whose tag lacks "value" fails and deletes the
                    // document.
                    String k = "";
                    if (map != null) {
                        if (map.containsKey("tag") && (tag = (Map<String, Object>) map.get("tag")) != null && tag.containsKey("value")) {
                            k = tag.get("value").toString();
                        }
                        if (map.containsKey("body")) {
                            templatePageData = (TemplatePageDataBean) map.get("body");
                            if (templatePageData != null && !TextUtils.isEmpty(k)) {
                                result = true;
                                if (!TextUtils.isEmpty(templatePageData.getElements())) {
                                    // k is both the page key this request was made for and the key
                                    // passed to AesUtils.decrypt for the elements.
                                    templatePageData.setElements(AesUtils.decrypt(k, templatePageData.getElements()));
                                }
                                // Replaces the empty placeholder that buildSlideOutlines stored
                                // for this key, so only data that has arrived is non-empty.
                                jsonByKey.put(k, new Gson().toJson(templatePageData));
                                // The outline path pushes the JSON right away. The template path
                                // schedules a delayed reload, which lets other page-data responses
                                // arrive first.
                                if (outlineDoc != null) {
                                    pushJsonPayload();
                                } else {
                                    postDelayedReload();
                                }
                            }
                        }
                    }
                    if (!result) {
                        deleteDocument();
                    }
                    break;
                case MSG_ORDER_CREATE:
                    map = (Map<String, Object>) msg.obj;
                    if (map != null && map.containsKey("body")) {
                        orderCreate = (OrderCreateBean) map.get("body");
                        if (orderCreate.getStateCode() == 0) {
                            if (orderCreate.getData() != null) {
                                requestPayInfo();
                                // Breaking here skips dismissLoading, so the loading indicator
                                // stays up while the pay-info request runs.
                                break;
                            }
                        } else {
                            ToastUtils.showText(PresentationEditorActivity.this, "订单支付失败，请重试！");
                        }
                    }
                    // Reached for a failed state code, a missing body, or an order without data.
                    dismissLoading();
                    break;
                case MSG_PAY_INFO:
                    map = (Map<String, Object>) msg.obj;
                    if (map != null && map.containsKey("body")) {
                        payInfo = (PayInfoBean) map.get("body");
                        if (payInfo.getStateCode() == 0) {
                            if (payInfo.getData().getPay() != null) {
                                // An H5 URL wins over native pay. Native pay is used only for "wx"
                                // with a partner id. An "ali" response without an H5 URL only
                                // dismisses the loading.
                                if (!TextUtils.isEmpty(payInfo.getData().getPay().getH5_url())) {//h5支付
                                    openH5Pay();
                                } else {
                                    if (payWay.toLowerCase().equals("wx") && !TextUtils.isEmpty(payInfo.getData().getPay().getPartnerid())) {//微信支付
                                        launchWxPay();
                                    }
                                }
                            }
                        } else {
                            ToastUtils.showText(PresentationEditorActivity.this, "订单支付失败，请重试！");
                        }
                    }
                    dismissLoading();
                    break;
                case MSG_ORDER_QUERY:
                    map = (Map<String, Object>) msg.obj;
                    if (map != null && map.containsKey("body")) {
                        orderQuery = (OrderQueryBean) map.get("body");
                        if (orderQuery != null && orderQuery.getStateCode() == 0) {
                            if (orderQuery.getData() != null) {
                                if (orderQuery.getData().getStatus() == 1) {
                                    // Records the paid order id against the document and marks the
                                    // cached order paid, so the next purchase creates a new order.
                                    DaoManager.getInstance(PresentationEditorActivity.this).updateDocInfoProgress(currentDoc.getId(), orderQuery.getData().getId());
                                    if (orderCreate != null && orderCreate.getData() != null) {
                                        orderCreate.getData().setStatus(1);
                                    }
                                    // Queries the user did not start, such as the one after the
                                    // reminder dialog is dismissed, stay silent.
                                    if (payPending) {
                                        ToastUtils.showText(PresentationEditorActivity.this, "支付成功");
                                    }
                                } else {
                                    if (payPending) {
                                        ToastUtils.showText(PresentationEditorActivity.this, "未支付，请重新支付！");
                                    }
                                }
                            }
                        }
                    }
                    // Reset whatever the outcome, so a later automatic query cannot toast.
                    payPending = false;
                    dismissLoading();
                    break;
            }
        }
    };

    /**
     * Passes the user's unionid to setPropagator. Runs at setup and again on every resume, and
     * does nothing when no user or unionid is present.
     */
    private void loadUnionDocs() {
        if (UserConfig.currentUser != null && !TextUtils.isEmpty(UserConfig.currentUser.getUnionid())) {
            setPropagator(UserConfig.currentUser.getUnionid());
        }
    }

    /**
     * Second-stage document load by cloud id. With no user logged in, it goes straight to the load
     * error.
     */
    private void reloadDocDetails() {
        if (UserConfig.currentUser != null) {
            requestWithLoading(askService.getDocDetails(currentDoc.getCloudId()), "", 0, buildParamMap(DOC_INFO_KEY, ""));
        } else {
            showLoadError();
        }
    }

    /**
     * Shown after returning from the H5 pay page. It asks whether payment finished, then queries
     * the order or reopens the pay page.
     */
    private void showPayReminderDialog() {
        // XPopup's primary color is global, so it is set to red for this dialog and put back to
        // #282828 in onDismiss.
        XPopup.setPrimaryColor(Color.parseColor("#fd3456"));
        new XPopup.Builder(this)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        super.onDismiss(popupView);
                        XPopup.setPrimaryColor(Color.parseColor("#282828"));
                        // After dismissal, popupOpen tells whether a button already handled the
                        // dialog. Only a dismissal without a button runs a silent query, with
                        // action 0 and payPending false, then the flag is cleared.
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!popupOpen) {
                                    queryOrderStatus(0);
                                }
                                popupOpen = false;
                            }
                        }, 100);
                    }
                })
                .asConfirm("支付提醒",
                        "确认支付是否已完成？",
                        "重新支付", "支付已完成",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Confirming that payment is done makes the query user-driven, so
                                // MSG_ORDER_QUERY toasts success or failure.
                                popupOpen = true;
                                payPending = true;
                                queryOrderStatus(1);
                            }
                        },
                        new OnCancelListener() {
                            @Override
                            public void onCancel() {//重新支付
                                // The cancel button is the "pay again" action. It reopens the same
                                // H5 pay URL without creating a new order.
                                popupOpen = true;
                                openH5Pay();
                            }
                        },
                        false)
                .show();
    }

    /**
     * For "wx", the H5 URL is wrapped in the base pay page. For example, base B and URL H become
     * B?payUrl= plus the URL-encoded form of H&redirect_url=B. Other pay ways open H directly.
     */
    private void openH5Pay() {
        launchIntent = new Intent(this, MyWebPayActivity.class);
        if (payWay.toLowerCase().equals("wx")) {
            launchIntent.putExtra("url", SharedUtils.getBaseWxPayUrl(this) + "?payUrl=" + EncodingUtils.urlEncode(payInfo.getData().getPay().getH5_url() + "&redirect_url=" + SharedUtils.getBaseWxPayUrl(this)));
        } else {
            launchIntent.putExtra("url", payInfo.getData().getPay().getH5_url());
        }
        startActivity(launchIntent);
        // Set after startActivity, so the reminder dialog appears when this screen resumes.
        h5PaySent = true;
    }

    /**
     * Builds the native pay request from the pay-info fields. It needs wxApi, which onSaveComplete
     * creates and registers.
     */
    private void launchWxPay() {
        if (wxApi.isWXAppInstalled()) {
            PayReq req = new PayReq();
            req.appId = "YOUR_WECHAT_APP_ID";
            req.partnerId = payInfo.getData().getPay().getPartnerid();
            req.prepayId = payInfo.getData().getPay().getPrepayid();
            req.packageValue = payInfo.getData().getPay().getPackageValue();
            req.nonceStr = payInfo.getData().getPay().getNoncestr();
            req.timeStamp = payInfo.getData().getPay().getTimestamp();
            req.sign = payInfo.getData().getPay().getSign();
            wxApi.sendReq(req);
            // Lets onResume know a native payment may have happened.
            wxPaySent = true;
        } else {
            ToastUtils.showText(this, "未安装微信");
        }
    }

    /**
     * Starting point of both pay buttons, after payWay is set. It closes the VIP popup, then
     * reuses or creates an order.
     */
    private void requestOrderCreate() {
        if (popupView2 != null) {
            popupView2.dismiss();
        }
        //已有未支付订单时直接获取支付信息
        if (orderCreate != null && orderCreate.getData() != null && orderCreate.getData().getStatus() != 1) {
            // requestPayInfo passes an empty loading text, so the indicator is shown here for the
            // reuse path.
            showLoading();
            requestPayInfo();
            return;
        }
        // requestParams is a shared field, so each request builds a fresh map. Otherwise keys left
        // from an earlier request, such as "tokens", would leak into this one.
        requestParams = new HashMap<>();
        requestParams.put("id", currentDocInfo.getTag() + "");
        requestParams.put("type", "18");
        requestParams.put("project", getPackageName());
        requestParams.put("source", getString(R.string.app_name) + "HW");
        requestParams.put("k", currentDoc.getKey());
        requestParams.put("tokens", currentDoc.getSyncTime());
        requestWithLoading(askService.orderCreate(
                requestParams, HeaderUtils.buildHeaders(this)
        ), "创建中...", 3, buildParamMap(ORDER_CREATE_KEY, ""));
    }

    /**
     * Does nothing when there is no cached order or payWay is empty. Otherwise it asks for pay
     * parameters for the cached order's id and number.
     */
    private void requestPayInfo() {
        if (orderCreate != null && orderCreate.getData() != null && !TextUtils.isEmpty(payWay)) {
            requestParams = new HashMap<>();
            requestParams.put("id", orderCreate.getData().getId() + "");
            requestParams.put("no", orderCreate.getData().getNo());
            // MWEB asks for H5 pay parameters and APP for native ones, depending on the stored
            // pay-wap setting.
            requestParams.put("tradeType", SharedUtils.getPayWap(this) ? "MWEB" : "APP");//h5支付方式
            requestParams.put("project", getPackageName());
            requestWithLoading(askService.getPayInfo(payWay, payWay.toLowerCase().equals("wx") ? SharedUtils.getWxMerchant(this) : SharedUtils.getAliMerchant(this), requestParams), "", 0, buildParamMap(PAY_INFO_KEY, ""));
        }
    }

    /**
     * action is passed through as requestWithLoading's code. The reminder dialog uses 1 after a
     * confirm and 0 for the silent query on dismissal.
     */
    private void queryOrderStatus(int action) {
        if (orderCreate != null && orderCreate.getData() != null && !TextUtils.isEmpty(payWay)) {
            requestParams = new HashMap<>();
            requestParams.put("id", orderCreate.getData().getId() + "");
            requestParams.put("no", orderCreate.getData().getNo());
            requestWithLoading(askService.orderQuery(payWay, payWay.toLowerCase().equals("wx") ? SharedUtils.getWxMerchant(this) : SharedUtils.getAliMerchant(this), requestParams), "", action, buildParamMap(ORDER_QUERY_KEY, ""));
        }
    }

    /**
     * One-time setup. It reads the intent flag, applies the save and request settings, and creates
     * the VIP and pay views and the pay API handle before any popup or payment can use them.
     */
    @Override
    public void onSaveComplete() {
        useFlag = getIntent().getBooleanExtra("use", false);
        checkSaveConfig(SharedUtils.isCloud(this));
        checkRequestConfig(SharedUtils.isWebp(this));
        setLoadingFlag(true);
        loadUnionDocs();
        setActivityClass(QuickLoginActivity.class);
        setTitleBgColor("#fbfbfb");
        aigcBean.setContentProducer(DeveloperConfig.developerNames.get("a1"));
        vipTipsView = new VipTipsView(this);
        vipTipsView.setOnVipListener(this);

        bottomPayView = new BottomPayView(this);
        bottomPayView.setOnPayListener(this);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Starts the document load chain with the OSS lookup. Without a user and unionid, no request
     * is made.
     */
    @Override
    public void onDataLoaded() {
        if (UserConfig.currentUser != null && !TextUtils.isEmpty(UserConfig.currentUser.getUnionid())) {
            requestWithLoading(secondaryAskService.getDocDetails(UserConfig.currentUser.getUnionid(), currentDoc.getKey(), System.currentTimeMillis()), "", 0, buildParamMap(OSS_DOC_INFO_KEY, ""));
        }
    }

    /**
     * Entry to saving. Outline-based template documents with no recorded progress go through the
     * VIP and user-apply check. Any other document is created in the cloud directly.
     */
    @Override
    public void onPageSelected(int idx) {
        if (UserConfig.currentUser != null) {
            // All three must hold to need the check: a positive template tag, a positive outline
            // mark, and a null or zero progress.
            if (currentDocInfo.getTag() != null && currentDocInfo.getTag() > 0 && currentDocInfo.getMark() != null && currentDocInfo.getMark() > 0 && (currentDocInfo.getProgress() == null || currentDocInfo.getProgress() == 0)) {
                Map<String, Object> userVip = UserUtils.getBestVipMap(this, CommonConfig.tagRestore);
                // A missing or incomplete VIP map means the server decides, through
                // requestUserApply.
                if (userVip == null || !userVip.containsKey("userVip") || userVip.get("userVip") == null || !userVip.containsKey("vip") || userVip.get("vip") == null) {
                    requestUserApply(idx);
                } else {
                    VipBean vip = (VipBean) userVip.get("vip");
                    // A VIP whose valid time is below 948672000 is still checked by the server.
                    // Only a value at or above it skips to creation and records the "ai" usage.
                    if (vip == null || vip.getVaildTime() < 948672000) {
                        requestUserApply(idx);
                    } else {
                        requestCreateDoc(idx);
                        RecordUtils.addRecord(this, "ai", currentDoc.getType());
                    }
                }
            } else {
                requestCreateDoc(idx);
            }
        }
    }

    /**
     * The share view's tag is cast to Integer for the record, and the exception is swallowed when
     * it is missing or of another type.
     */
    @Override
    public void onShareItemClick(String label, ShareIconBean bean) {
        try {
            RecordUtils.addRecord(this, "share", (Integer) shareView.getTag());
        } catch (Exception e) {
            //分享视图的tag不可用时不记录
        }
    }

    /**
     * Fetches template page data for key k. The same k goes into the tag, where
     * MSG_TEMPLATE_PAGE_DATA reads it back as the decryption key and the map key.
     */
    @Override
    public void showErrorMessage(String k) {
        requestWithLoading(secondaryAskService.getTemplateData(k, System.currentTimeMillis()), "", 0, buildParamMap(TEMPLATE_PAGE_DATA_KEY, k));
    }

    /**
     * First step of template setup. The "type" is "18" when an outline mark is present and "7"
     * otherwise.
     */
    @Override
    public void requestTemplatePages() {
        requestParams = new HashMap<>();
        requestParams.put("id", "" + currentDocInfo.getTag());
        requestParams.put("project", getPackageName());
        requestParams.put("type", currentDocInfo.getMark() != null && currentDocInfo.getMark() > 0 ? "18" : "7");
        if (currentDocInfo.getMark() != null && currentDocInfo.getMark() > 0 && useFlag) {
            requestParams.put("use", "1");
        }
        requestWithLoading(askService.getTemplatePageLists(requestParams, HeaderUtils.buildHeaders(this)), "", 0, buildParamMap(TEMPLATE_PAGES_KEY, ""));
    }

    /**
     * Sets the pending action before asking, so handlePendingAction can tell the abandon
     * confirmation apart from other confirm dialogs.
     */
    @Override
    public void onLogin() {
        pendingAction = REQ_ABANDON_DOC;
        showConfirmDialog("操作提醒", "确定要放弃当前生成PPT？", "取消", "放弃", Color.parseColor("#fd3456"), false);
    }

    /**
     * 支付宝
     */
    @Override
    public void onAlipay() {
        payWay = "ali";
        requestOrderCreate();
    }

    /**
     * 微信支付
     */
    @Override
    public void onWechatPay() {
        payWay = "wx";
        requestOrderCreate();
    }

    /**
     * 开通会员
     */
    @Override
    public void onOpenVip() {
        // The "source" extra is "HR" when the popup's tag is 0 and "Ai" otherwise.
        // showRestoreConfirm always uses tag 0.
        launchIntent = new Intent(this, RechargeVipActivity.class);
        launchIntent.putExtra("source", vipTipsView != null && vipTipsView.getTag() != null && (int) vipTipsView.getTag() == 0 ? "HR" : "Ai");
        startActivity(launchIntent);
    }

    /**
     * 购买
     */
    @Override
    public void onBuy() {
        // When the server allowed usage, buying means saving. The cloud document is created with
        // the page index kept in the popup's tag. Otherwise the pay sheet opens.
        if (userApplyData != null && userApplyData.getData() != null) {
            if (userApplyData.getData().isApply()) {
                if (vipTipsView != null && vipTipsView.getTag() != null) {
                    requestCreateDoc((int) vipTipsView.getTag());
                    RecordUtils.addRecord(this, "ai", currentDoc.getType());
                }
                if (popupView2 != null) {
                    popupView2.dismiss();//关闭弹窗
                }
            } else {
                new XPopup.Builder(this).isDestroyOnDismiss(true).asCustom(bottomPayView).show();
            }
        }
    }

    @Override
    public void onReceiveError(Throwable t, int code, Object tag) {
        if (tag != null) {
            Map<String, Object> tagMap = (Map<String, Object>) tag;
            if (tagMap.containsKey("key")) {
                String key = (String) tagMap.get("key");
                if (!TextUtils.isEmpty(key)) {
                    if (key.equals(USER_APPLY_KEY)) {
                        onRequestFailed();
                    } else if (key.equals(CREATE_DOC_KEY)) {
                        onRequestFailed();
                    } else if (key.equals(OSS_DOC_INFO_KEY)) {
                        reloadDocDetails();
                    } else if (key.equals(DOC_INFO_KEY)) {
                        showLoadError();
                    } else if (key.equals(TEMPLATE_PAGES_KEY)) {
                        deleteDocument();
                    } else if (key.equals(TEMPLATE_PAGE_NUMBER_KEY)) {
                        deleteDocument();
                    } else if (key.equals(TEMPLATE_PAGE_DATA_KEY)) {
                        deleteDocument();
                    } else if (key.equals(ORDER_CREATE_KEY)) {
                        showOrderFailure();
                    } else if (key.equals(PAY_INFO_KEY)) {
                        showOrderFailure();
                    } else if (key.equals(ORDER_QUERY_KEY)) {
                        // Only the order-query case moves to the UI thread itself. The other cases
                        // call their handlers on the calling thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Posts to the UI thread because it is reached from onReceiveError as well as from the UI.
     */
    public final void showOrderFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(PresentationEditorActivity.this, "订单支付失败，请重试！");
                dismissLoading();
            }
        });
    }

    @Override
    public void onReceiveSuccess(Response response, int code, Object tag) {
        super.onReceiveSuccess(response, code, tag);
        // Non-successful responses and empty bodies take the error path with a null throwable.
        if (response.isSuccessful() && response.body() != null) {
            message = new Message();
            Map<String, Object> map = new HashMap<>();
            map.put("body", response.body());
            map.put("tag", tag);
            message.obj = map;
            // The MSG_ code is chosen by the body's runtime class. A body matching none leaves
            // what at 0, which the handler's switch ignores.
            if (response.body() instanceof UserApplyDataBean) {//用户vip状态
                message.what = MSG_USER_APPLY;
            } else if (response.body() instanceof CreateDocBean) {//创建云文档
                message.what = MSG_CREATE_DOC;
            } else if (response.body() instanceof DocBean) {//oss文档详情
                message.what = MSG_DOC;
            } else if (response.body() instanceof DocDetailsBean) {//根据云文档id获取详情
                message.what = MSG_DOC_DETAILS;
            } else if (response.body() instanceof TemplatePageListsBean) {//获取模板信息
                message.what = MSG_TEMPLATE_PAGES;
            } else if (response.body() instanceof List) {//获取模版页码
                message.what = MSG_TEMPLATE_PAGE_LISTS;
            } else if (response.body() instanceof TemplatePageDataBean) {//获取页数据
                message.what = MSG_TEMPLATE_PAGE_DATA;
            } else if (response.body() instanceof OrderCreateBean) {
                message.what = MSG_ORDER_CREATE;
            } else if (response.body() instanceof PayInfoBean) {
                message.what = MSG_PAY_INFO;
            } else if (response.body() instanceof OrderQueryBean) {
                message.what = MSG_ORDER_QUERY;
            }
            messageHandler.sendMessage(message);
        } else {
            // A failed status or empty body reaches onReceiveError with a null throwable.
            onReceiveError(null, code, tag);
        }
    }

    @Override
    public void showRestoreConfirm() {
        if (UserUtils.getActiveUserVip() != null) {//vip会员
            super.showRestoreConfirm();
            RecordUtils.addRecord(this, "history", currentDoc.getType());
        } else {
            popupTitle = "非会员提醒";
            popupDesc = "此功能会员用户独享使用";
            // An empty buyText makes showVipTips hide the buy button, leaving only the membership
            // action.
            buyText = "";
            vipText = "加入会员";
            showVipTips(0);
        }
    }

    @Override
    public void handlePendingAction() {
        super.handlePendingAction();
        if (pendingAction == REQ_ABANDON_DOC) {
            DaoManager.getInstance(this).updateDocStatus(currentDoc.getId(), false);
            DaoManager.getInstance(this).updateDocFolder(currentDoc.getId(), 0L);
            HandleEventMsg handleEventMsg = new HandleEventMsg();
            handleEventMsg.setType(HandleEventMsg.Type.ABAN);
            handleEventMsg.setWay(SharedUtils.isCloud(this) ? HandleEventMsg.Way.CLOUD : HandleEventMsg.Way.LOCAL);
            handleEventMsg.setData(currentDoc.getKey());
            EventBus.getDefault().post(handleEventMsg);
            finish();
        }
    }

    /**
     * Acts on the user-apply response for page idx. Usage allowed: a VIP expiring within 7 days
     * gets a warning popup, anyone else gets the document created. Usage refused: a toast or a
     * purchase popup.
     */
    public final void showVipPopup(int idx) {
        if (userApplyData != null && userApplyData.getData() != null) {
            if (userApplyData.getData().isApply()) {//可使用ai
                // Example: expireDay 3 with a VIP shows that it ends in 3 days. Saving stays
                // possible because onBuy sees apply as true. expireDay 10 proceeds straight to
                // creation.
                if (userApplyData.getData().getVip() != null && userApplyData.getData().getExpireDay() <= 7) {//vip，当前过期时间一周内
                    dismissLoading();
                    popupTitle = "Ai会员使用提醒";
                    popupDesc = "您的Ai会员将于" + userApplyData.getData().getExpireDay() + "天后到期";
                    buyText = "继续保存";
                    vipText = "续费会员";
                    showVipTips(idx);
                } else {
                    // When the response carries an order, its id is recorded as the document's
                    // progress before creating.
                    if (userApplyData.getData().getOrder() != null) {
                        DaoManager.getInstance(this).updateDocInfoProgress(currentDoc.getId(), userApplyData.getData().getOrder().getId());
                    }
                    requestCreateDoc(idx);
                    RecordUtils.addRecord(this, "ai", currentDoc.getType());
                }
            } else {//不可使用ai
                dismissLoading();
                if (userApplyData.getData().getVip() != null) {//vip
                    // A VIP whose valid time is at or above 948672000 but whose usage was refused
                    // gets only a retry toast, with no popup.
                    if (userApplyData.getData().getVip().getVaildTime() >= 948672000) {
                        ToastUtils.showText(this, "您的操作过于频繁，请稍后再试！");
                    } else {
                        popupTitle = "Ai会员使用提醒";
                        // A positive count says that many generations were used up today. Zero
                        // says the account has no AI access.
                        if (userApplyData.getData().getVip().getNum() > 0) {
                            popupDesc = "今日" + userApplyData.getData().getVip().getNum() + "次生成已使用完毕";
                        } else {
                            popupDesc = "当前账号无Ai功能使用权";
                        }
                        if (userApplyData.getData().getPay() != null) {
                            // The price from the pay data is appended to the buy label when
                            // present.
                            buyText = "购买保存 ¥" + userApplyData.getData().getPay().getTotal();
                        } else {
                            buyText = "购买保存";
                        }
                        vipText = "升级Ai会员";
                        showVipTips(idx);
                    }
                } else {
                    popupTitle = "非Ai会员提醒";
                    popupDesc = "加入Ai会员，智能生成免费使用";
                    if (userApplyData.getData().getPay() != null) {
                        buyText = "购买保存 ¥" + userApplyData.getData().getPay().getTotal();
                    } else {
                        buyText = "购买保存";
                    }
                    vipText = "开通Ai会员";
                    showVipTips(idx);
                }
            }
        }
    }

    /**
     * Fills the popup from the text fields and stores idx in its tag. onBuy and onOpenVip read
     * that tag back.
     */
    public final void showVipTips(int idx) {
        vipTipsView.updateLoginSaveVisibility();
        vipTipsView.setTexts(popupTitle, popupDesc, buyText, vipText);
        vipTipsView.setBuyVisibility(!TextUtils.isEmpty(buyText) ? View.VISIBLE : View.GONE);
        vipTipsView.setLoginDesc("本次生成不满足，请");
        vipTipsView.setLoginText("放弃", cc.norsavio.lib.R.color.color888);
        // The login/save row is shown only when the server refused usage.
        if (userApplyData != null && userApplyData.getData() != null && !userApplyData.getData().isApply()) {
            vipTipsView.setLoginSaveVisible(true);
        }
        vipTipsView.setTag(idx);
        popupView2 = new XPopup.Builder(this)
                .asCustom(vipTipsView)
                .show();
    }

    /**
     * Asks for the template's page ids in slide order. The response arrives as a List and is
     * routed to MSG_TEMPLATE_PAGE_LISTS.
     */
    public final void requestTemplatePageNumbers() {
        requestWithLoading(secondaryAskService.getTemplatePageNumbers(currentDocInfo.getTag(), System.currentTimeMillis()), "", 0, buildParamMap(TEMPLATE_PAGE_NUMBER_KEY, ""));
    }

    /**
     * Creates the cloud copy of the current document. idx is carried in the tag so the slides can
     * be refreshed once it succeeds.
     */
    private void requestCreateDoc(int idx) {
        requestParams = new HashMap<>();
        requestParams.put("k", currentDoc.getKey());
        // An empty name becomes a timestamped default. A 50-character name is cut to its first 35
        // characters, and 35 or fewer are kept as is.
        requestParams.put("name", TextUtils.isEmpty(currentDoc.getName()) ? KeyUtils.appendTimestamp("演示") : (currentDoc.getName().length() <= 35 ? currentDoc.getName() : currentDoc.getName().substring(0, 35)));
        requestParams.put("type", currentDoc.getType() + "");
        NorsavioFolder chapter = DaoManager.getInstance(this).getFolderById(currentDoc.getFolderId());
        // Falls back to folder 1 when the local folder is missing or has no positive cloud id.
        requestParams.put("folderId", (chapter != null && chapter.getCloudId() != null && chapter.getCloudId() > 0 ? chapter.getCloudId() : 1L) + "");
        if (currentDoc.getSyncTime() > 0) {
            requestParams.put("tokens", currentDoc.getSyncTime() + "");
        }
        if (currentDocInfo.getTag() != null && currentDocInfo.getTag() > 0) {
            requestParams.put("templateId", currentDocInfo.getTag() + "");
            requestParams.put("createType", currentDocInfo.getMark() != null && currentDocInfo.getMark() > 0 ? "18" : "7");//创建方式
        }
        // For outline-based documents, the outline's cloud id is sent only when that outline has
        // already been synced.
        if (currentDocInfo.getMark() != null && currentDocInfo.getMark() > 0) {//大纲
            NorsavioDoc outlineDoc = DaoManager.getInstance(this).getDocById(currentDocInfo.getMark());
            if (outlineDoc != null && outlineDoc.getCloudId() != null && outlineDoc.getCloudId() > 0) {
                requestParams.put("outlineId", outlineDoc.getCloudId() + "");
            }
        }
        requestWithLoading(askService.createDoc(requestParams), "保存中...", 3, buildParamMap(CREATE_DOC_KEY, idx));
    }

    /**
     * Asks the server whether this user may use AI for this template. The response lands in
     * MSG_USER_APPLY with idx in the tag.
     */
    public final void requestUserApply(int idx) {
        requestParams = new HashMap<>();
        requestParams.put("type", "18");
        requestParams.put("id", "" + currentDocInfo.getTag());
        if (currentDoc.getSyncTime() > 0) {
            requestParams.put("tokens", currentDoc.getSyncTime() + "");
        }
        requestParams.put("k", currentDoc.getKey());
        requestWithLoading(askService.userApply(requestParams), "保存中...", 3, buildParamMap(USER_APPLY_KEY, idx));
    }

    /**
     * Matches each loaded outline slide to a template page by slide type and element count, then
     * sets the page key and, if masters exist, a master key. It finishes by loading the current
     * slide.
     */
    public final void applyTemplatePages() {
        if (templatePageLists.getData().getPages() != null && templatePageLists.getData().getPages().size() != 0) {
            usedPages = new HashMap<>();
            loadOutline();
            //按已放置的类型3页数轮换母版
            int masterIdx = 0;
            int masterId;
            int idx;
            int cnt = outlines.size();
            for (int i = 0; i < cnt; i++) {
                // An outline without elements is matched as having zero nodes.
                idx = findPageIndex(outlines.get(i).getType(), outlines.get(i).getElements() != null ? outlines.get(i).getElements().size() : 0);
                // When no page fits, the outline keeps its key, gets no master, and does not
                // advance masterIdx even if it is type 3.
                if (idx >= 0) {
                    usedPages.put(idx, true);
                    outlines.get(i).setK(templatePageLists.getData().getPages().get(idx).getK());
                    if (templatePageLists.getData().getMasters() != null && templatePageLists.getData().getMasters().size() > 0) {
                        if (outlines.get(i).getType() == 4) {
                            if (templatePageLists.getData().getInfo() != null && templatePageLists.getData().getInfo().getExtType() == 1) {
                                // Rotating masters: with 3 masters and 4 type-3 slides placed
                                // before this one, 4 % 3 = 1 picks the second master.
                                outlines.get(i).setMk(templatePageLists.getData().getMasters().get(masterIdx % templatePageLists.getData().getMasters().size()).getK());
                            } else {
                                // Otherwise the master comes from the page-to-master links. A
                                // missing link or an unknown master id leaves the master key
                                // unset.
                                masterId = findMasterIdForPage(templatePageLists.getData().getPages().get(idx).getId());
                                if (masterId > 0) {
                                    int masterIndex = findMasterIndex(masterId);
                                    if (masterIndex >= 0) {
                                        outlines.get(i).setMk(templatePageLists.getData().getMasters().get(masterIndex).getK());
                                    }
                                }
                            }
                        } else {
                            masterId = findMasterIdForPage(templatePageLists.getData().getPages().get(idx).getId());
                            if (masterId > 0) {
                                int masterIndex = findMasterIndex(masterId);
                                if (masterIndex >= 0) {
                                    outlines.get(i).setMk(templatePageLists.getData().getMasters().get(masterIndex).getK());
                                }
                            }
                        }
                    }
                    if (outlines.get(i).getType() == 3) {
                        masterIdx++;
                    }
                }
            }
            loadCurrentSlide();
        }
    }

    /**
     * Builds one outline per page id, in order. It requests each distinct page or master key once,
     * then schedules a reload while the data responses arrive.
     */
    public final void buildSlideOutlines() {
        if (templatePageLists != null && templatePageLists.getData().getPages() != null && templatePageLists.getData().getPages().size() != 0) {
            if (pageIds != null && pageIds.size() != 0) {
                outlines = new ArrayList<>();
                jsonByKey = new HashMap<>();
                for (Integer id : pageIds) {
                    int templatePageListsSize;
                    SlideOutlineBean outlineBean = new SlideOutlineBean();
                    templatePageListsSize = templatePageLists.getData().getPages().size();
                    for (int l = 0; l < templatePageListsSize; l++) {
                        if (id != templatePageLists.getData().getPages().get(l).getId()) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(templatePageLists.getData().getPages().get(l).getK())) {
                            outlineBean.setK(templatePageLists.getData().getPages().get(l).getK());
                            // The empty placeholder marks the key as requested, so a key shared by
                            // several pages is fetched only once.
                            if (!jsonByKey.containsKey(templatePageLists.getData().getPages().get(l).getK())) {
                                jsonByKey.put(templatePageLists.getData().getPages().get(l).getK(), "");
                                showErrorMessage(templatePageLists.getData().getPages().get(l).getK());
                            }
                        }
                        int masterId = findMasterIdForPage(templatePageLists.getData().getPages().get(l).getId());
                        if (masterId > 0) {
                            int masterIdx1 = findMasterIndex(masterId);
                            if (masterIdx1 >= 0 && !TextUtils.isEmpty(templatePageLists.getData().getMasters().get(masterIdx1).getK())) {
                                outlineBean.setMk(templatePageLists.getData().getMasters().get(masterIdx1).getK());
                                if (!jsonByKey.containsKey(templatePageLists.getData().getMasters().get(masterIdx1).getK())) {
                                    jsonByKey.put(templatePageLists.getData().getMasters().get(masterIdx1).getK(), "");
                                    showErrorMessage(templatePageLists.getData().getMasters().get(masterIdx1).getK());
                                }
                            }
                        }
                        // Only the first page with a matching id is used.
                        break;
                    }
                    // Added even when no page matched, so outlines keeps the same size and order
                    // as pageIds.
                    outlines.add(outlineBean);
                }
                postDelayedReload();
            }
        }
    }

    /**
     * Returns the index of a template page for a slide type and node count, or -1. Types other
     * than 2 and 4 take the first page of that type. Type 2 also returns on the first exact count
     * match.
     */
    public final int findPageIndex(int type, int nodeNum) {
        int nodeNumSize = templatePageLists.getData().getPages().size();
        int nodeNum1 = nodeNum;
        int pageIndex = -1;
        int node1 = nodeNum;
        int node2 = nodeNum;
        int node3 = nodeNum;
        int index = -1;
        int index1 = -1;
        int index2 = -1;
        List<Integer> usedPageIndexs = new ArrayList<>();
        List<Integer> unUsedPageIndexs = new ArrayList<>();
        // For type 4, exact matches are split into unused and used lists. The nearest counts below
        // and above are tracked separately for unused pages (pageIndex, index1) and used pages
        // (index, index2).
        for (int j = 0; j < nodeNumSize; j++) {
            if (templatePageLists.getData().getPages().get(j).getType() == type) {
                switch (type) {
                    case 2:
                        if (templatePageLists.getData().getPages().get(j).getNodeNum() == nodeNum) {
                            return j;
                        }
                    case 4:
                        if (templatePageLists.getData().getPages().get(j).getNodeNum() == nodeNum) {
                            if (!usedPages.containsKey(j)) {
                                unUsedPageIndexs.add(j);
                            } else {
                                usedPageIndexs.add(j);
                            }
                        }
                        if (templatePageLists.getData().getPages().get(j).getNodeNum() < nodeNum) {
                            if (!usedPages.containsKey(j)) {
                                // nodeNum1 starting equal to nodeNum means nothing found yet. The
                                // first smaller count replaces it, and later ones must be larger,
                                // so the largest count below the target wins.
                                if (templatePageLists.getData().getPages().get(j).getNodeNum() > nodeNum1 || nodeNum == nodeNum1) {
                                    nodeNum1 = templatePageLists.getData().getPages().get(j).getNodeNum();
                                    pageIndex = j;
                                }
                            } else {
                                if (templatePageLists.getData().getPages().get(j).getNodeNum() > node1 || nodeNum == node1) {
                                    node1 = templatePageLists.getData().getPages().get(j).getNodeNum();
                                    index = j;
                                }
                            }
                        }
                        if (templatePageLists.getData().getPages().get(j).getNodeNum() > nodeNum) {
                            if (!usedPages.containsKey(j)) {
                                // Same idea mirrored: the smallest count above the target wins.
                                if (templatePageLists.getData().getPages().get(j).getNodeNum() < node2 || nodeNum == node2) {
                                    node2 = templatePageLists.getData().getPages().get(j).getNodeNum();
                                    index1 = j;
                                }
                            } else {
                                if (templatePageLists.getData().getPages().get(j).getNodeNum() < node3 || nodeNum == node3) {
                                    node3 = templatePageLists.getData().getPages().get(j).getNodeNum();
                                    index2 = j;
                                }
                            }
                        }
                        break;
                    // Pages of other types match on type alone.
                    default:
                        return j;
                }
            }
        }
        //优先随机取节点数相同且未使用的页，其次取最接近的未使用页，最后取已使用的页
        int unUsedCnt = unUsedPageIndexs.size();
        // Example: unused counts 2, 3, 5, 6 and target 4. There is no exact match, so the search
        // records 3 below and 5 above, and returns the index of 5.
        if (unUsedCnt > 0) {
            return unUsedPageIndexs.get(BaseExtSlideActivity.random.nextInt(unUsedCnt));
        }
        // Used pages are considered only when no unused page lies on either side. A random used
        // exact match is tried first, then the nearest used page above, then the nearest used page
        // below.
        if (index1 <= -1 && pageIndex <= -1) {
            int usedCnt = usedPageIndexs.size();
            if (usedCnt > 0) {
                return usedPageIndexs.get(BaseExtSlideActivity.random.nextInt(usedCnt));
            }
            return index2 <= -1 ? index : index2;
        }
        // The nearest unused larger page is preferred over the nearest unused smaller one.
        return index1 <= -1 ? pageIndex : index1;
    }

    /**
     * Returns the position in the masters list of the master with this id, or -1 when there are no
     * masters or no match.
     */
    public final int findMasterIndex(int idx) {
        if (templatePageLists.getData().getMasters() != null && templatePageLists.getData().getMasters().size() != 0) {
            for (int i = 0, l = templatePageLists.getData().getMasters().size(); i < l; i++) {
                if (templatePageLists.getData().getMasters().get(i).getId() == idx) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Looks up the first link for this page id and returns its master id. It returns 0 when there
     * are no links or no link matches, and callers treat 0 as no master.
     */
    public final int findMasterIdForPage(int idx) {
        if (templatePageLists.getData().getConns() == null || templatePageLists.getData().getConns().size() == 0) {
            return 0;
        }
        int masterId = 0;
        for (int i = 0, l = templatePageLists.getData().getConns().size(); i < l; i++) {
            if (templatePageLists.getData().getConns().get(i).getPageId() == idx) {
                masterId = templatePageLists.getData().getConns().get(i).getMasterId();
                break;
            }
        }
        return masterId;
    }

    /**
     * Runs after returning from a pay screen. It restarts the union setup, then checks payment
     * based on the flags set when the payment was sent.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadUnionDocs();
        // Cleared first, so only the query scheduled below can toast.
        payPending = false;
        // A native payment is checked only when ProjectConfig.debugFlag is set. The query runs
        // after 100 ms as a user-driven query with action 1.
        if (wxPaySent && ProjectConfig.debugFlag) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    payPending = true;
                    queryOrderStatus(1);
                }
            }, 100);
        }
        // Returning from the H5 page asks the user instead of querying right away.
        if (h5PaySent) {//从h5支付页返回
            showPayReminderDialog();//弹框提醒
        }
        // All pay flags are cleared, so each payment triggers at most one check on the next
        // resume.
        ProjectConfig.debugFlag = false;
        wxPaySent = false;
        h5PaySent = false;
    }
}
