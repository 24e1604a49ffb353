/*
 * Shows a pull-to-refresh list of spreadsheet templates and offers ways to start a sheet: open a
 * template, jump to search screens, create a blank sheet, or import a local .xls/.xlsx file.
 * Template requests go out through sendRequest. onReceiveSuccess wraps each successful body in a
 * Message for the handler, which fills the templates list the adapter displays. Import first
 * checks login, then an active VIP, and only then launches a system file picker whose result
 * returns in onLaunchResult. Creating a blank sheet and a successful import both add a doc row,
 * open TableEditActivity and post an INSERT HandleEventMsg on EventBus.
 */
package cn.cytara.word.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.TemplateBean;
import cc.norsavio.lib.bean.TemplateListsBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.UserUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.utilslib.utils.UriUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;

import cn.cytara.word.R;
import cn.cytara.word.adapter.DocTempListsAdapter;
import cn.cytara.word.listener.OnNewDocListener;
import cn.cytara.word.utils.RecordUtils;
import cn.cytara.word.view.VipTipsView;

import com.lxj.xpopup.XPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class CreateTableActivity extends BaseActivity implements OnRecyclerViewItemClickListener, OnNewDocListener, VipTipsView.OnVipListener {
    /**
     * Message code for a template list response; handleMessage ignores messages with any other
     * code.
     */
    public static final int MSG_TEMPLATES_LOADED = 20001;
    public RecyclerView templateList;

    /**
     * List shared with the adapter, created in afterViewsReady, so handleMessage and onItemClick
     * rely on that step having run. The adapter constructor casts it to ArrayList, so it must stay
     * one.
     */
    public List<TemplateBean> templates;
    public DocTempListsAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public Button vipButton;
    public long folderId;

    /**
     * Body of the latest template response, stored even when it is null or carries a failure state
     * code.
     */
    public TemplateListsBean lastResponse;
    /**
     * These four texts feed showVipTips, and onMoreClick sets them again before each popup.
     */
    public String vipPopupTitle = "非会员提醒";
    public String vipPopupContent = "此功能会员用户独享使用";
    public String vipPopupSubtitle = "";
    public String vipPopupButton = "加入会员";
    public VipTipsView vipTipsView;

    // 分页信息
    public int page = 1;
    /**
     * Sent as "num" with "page" in every template request; page is only ever set to 1 here, so at
     * most 40 templates are listed.
     */
    public int pageSize = 40;

    public Message message;
    /**
     * Bound to the looper of the thread that constructs the activity, so handleMessage and the
     * delayed runnables posted below run there and may touch views.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_TEMPLATES_LOADED) {
                // A page-1 response replaces the list: it is cleared and scrolled to the top
                // before new items are appended.
                if (page == 1) {
                    templates.clear();
                    adapter.notifyDataSetChanged();
                    templateList.scrollToPosition(0);
                }
                lastResponse = (TemplateListsBean) msg.obj;
                // Items are appended only when the state code is 0 and data is non-null; otherwise
                // a page-1 load leaves the list empty, and the spinner is still stopped below.
                if (null != lastResponse && lastResponse.getStateCode() == 0 && null != lastResponse.getData()) {
                    templates.addAll(lastResponse.getData());
                    adapter.notifyDataSetChanged();
                }
                refreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Set just before the file picker launches and reset in onLaunchResult, so only that launch's
     * result is treated as an import.
     */
    public boolean isExcelFlag = false;
    /**
     * Passed to showConfirmDialog and matched in onDialogConfirm to open the login screen.
     */
    public final static int REQUEST_CODE_LOGIN = 20002;

    @Override
    public void onBeforeInitTitle() {
        setContentView(R.layout.activity_create_table);
    }

    @Override
    public void onBeforeInitLoading() {

    }

    @Override
    public void onViewsReady() {
        vipButton = findViewById(R.id.btnOpenVip);
        refreshLayout = findViewById(R.id.swipeRefresh);
        templateList = findViewById(R.id.recyclerTemplates);
        vipTipsView = new VipTipsView(this);
    }

    @Override
    public void afterViewsReady() {
        // Falls back to folder 1 when the caller passes no folderId; the value is forwarded to
        // every screen launched from here.
        folderId = getIntent().getLongExtra("folderId", 1L);
        setTopTitle(getString(R.string.new_create_sheet));
        topTitleView.setAppMore("导入");
        topTitleView.setAppMoreSize(15);
        topTitleView.setAppMoreColor(ContextCompat.getColor(CreateTableActivity.this, cc.norsavio.lib.R.color.color444));
        layoutManager = new LinearLayoutManager(CreateTableActivity.this);
        templateList.setLayoutManager(layoutManager);
        refreshLayout.setProgressViewOffset(false, 0, 120);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.tab_press), ContextCompat.getColor(this, R.color.theme_blue_pressed));
        templates = new ArrayList<>();
        // This activity is passed twice, as item click listener and as new-doc listener, which is
        // how onItemClick and the onNew...Doc methods get called.
        adapter = new DocTempListsAdapter(CreateTableActivity.this, (ArrayList<TemplateBean>) templates, 3, this, this);
        templateList.setAdapter(adapter);
    }

    @Override
    public void onBeforeRegisterLaunchers() {
        vipButton.setOnClickListener(this);
        vipTipsView.setOnVipListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After 500 ms the page resets to 1 and the list reloads with tag 0; the first
                // load uses tag 2.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        fetchTemplates(0);
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onInitFinished() {
        // 获取模板列表
        fetchTemplates(2);
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores positions outside the current list, such as a click arriving after a refresh
        // cleared it.
        if (position >= 0 && position < templates.size()) {
            intent = new Intent(CreateTableActivity.this, TempDetailsActivity.class);
            intent.putExtra("id", templates.get(position).getId());
            intent.putExtra("folderId", folderId);
            launchIntent(intent);
        }
    }

    @Override
    public void onNewWordDoc() {
        intent = new Intent(CreateTableActivity.this, SearchTempActivity.class);
        intent.putExtra("categoryId", 3);
        intent.putExtra("folderId", folderId);
        launchIntent(intent);
    }

    @Override
    public void onNewExcelDoc() {
        intent = new Intent(CreateTableActivity.this, PresentationAiActivity.class);
        intent.putExtra("folderId", folderId);
        launchIntent(intent);
    }

    @Override
    public void onNewMarkdownDoc() {
        intent = new Intent(CreateTableActivity.this, SearchTempListsActivity.class);
        intent.putExtra("categoryId", 3);
        intent.putExtra("folderId", folderId);
        launchIntent(intent);
    }

    @Override
    public void onNewPptDoc() {
        // The same generated key is stored as the doc key and sent as the event data, so event
        // receivers can match the new row.
        String docKeyFlag = KeyUtils.generateMd5Key("SHEET");
        // Type 4 and a timestamped title; the returned row id is what the editor receives as
        // docId.
        long docId = DaoManager.getInstance(CreateTableActivity.this).addDocReturnId(docKeyFlag, KeyUtils.appendTimestamp("表格"), 4, folderId);
        // 直接打开空白表格
        intent = new Intent(CreateTableActivity.this, TableEditActivity.class);
        intent.putExtra("themeColor", "#1fbb7d");
        intent.putExtra("docId", docId);
        launchIntent(intent);
        HandleEventMsg handleEventMsg = new HandleEventMsg();
        handleEventMsg.setData(docKeyFlag);
        handleEventMsg.setWay(HandleEventMsg.Way.CLOUD);
        handleEventMsg.setType(HandleEventMsg.Type.INSERT);
        EventBus.getDefault().post(handleEventMsg);
        // 延时关闭
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CreateTableActivity.this.finish();
            }
        }, 800);
    }

    @Override
    public void onMoreClick() {
        // 导入文档
        // 选择文档
        if (UserConfig.currentUser == null) {
            // Login is checked before VIP status; the dialog's confirm button leads to
            // onDialogConfirm with REQUEST_CODE_LOGIN.
            showConfirmDialog("登录提醒", "您未登录，请先登录", "取消", "去登录", Color.parseColor("#282828"), REQUEST_CODE_LOGIN);
            return;
        }
        if (null == UserUtils.getActiveUserVip()) {
            // 弹出会员提示
            vipPopupTitle = "非会员提醒";
            vipPopupContent = "此功能会员用户独享使用";
            vipPopupSubtitle = "";
            vipPopupButton = "加入会员";
            showVipTips();
        } else {
            isExcelFlag = true;
            intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"});
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            launchForResult(Intent.createChooser(intent, "选择文件"));
        }
    }

    @Override
    public void onLaunchResult(ActivityResult result) {
        // The flag is cleared below on every result, including cancellation, since the early
        // return only happens on the OK path.
        if (null != result && result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (isExcelFlag) {
                if (null == data) {
                    ToastUtils.showText(CreateTableActivity.this, "选择文件错误！");
                    return;
                }
                // The content Uri is turned into a file path; importSheetFile rejects an empty
                // result.
                String filePath = UriUtils.getPathFromUri(CreateTableActivity.this, data.getData());
                importSheetFile(filePath);
            }
        }
        // 还原标识
        isExcelFlag = false;
    }

    @Override
    public void onReceiveSuccess(Response response, int tag, Object extra) {
        super.onReceiveSuccess(response, tag, extra);
        // Only successful, non-null bodies are forwarded; a body that is not a TemplateListsBean
        // is still sent with what 0 and ignored by the handler.
        if (response.isSuccessful()) {
            if (null != response.body()) {
                message = new Message();
                message.obj = response.body();
                if (response.body() instanceof TemplateListsBean) {
                    // 模板列表
                    message.what = MSG_TEMPLATES_LOADED;
                }
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Query: category "3", ordered by recTime, current page and page size, plus this app's package
     * name; the tag is handed to sendRequest.
     */
    private void fetchTemplates(int tag) {
        headers = new HashMap<>();
        headers.put("categoryId", "3");
        headers.put("order", "recTime");
        headers.put("page", "" + page);
        headers.put("num", "" + pageSize);
        headers.put("project", getPackageName());
        sendRequest(((ApiAskService) apiService).getTemplateLists(headers), tag);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnOpenVip) {
            navigateTo(RechargeVipActivity.class);
        }
    }

    private void showVipTips() {
        vipTipsView.updateLoginSaveVisibility();
        vipTipsView.setTexts(vipPopupTitle, vipPopupContent, vipPopupSubtitle, vipPopupButton);
        // 隐藏会员购买按钮
        vipTipsView.setBuyVisibility(View.GONE);
        new XPopup.Builder(CreateTableActivity.this)
                .asCustom(vipTipsView)
                .show();
    }

    @Override
    public void onOpenVip() {
        // 开通vip
        intent = new Intent(CreateTableActivity.this, RechargeVipActivity.class);
        intent.putExtra("source", "ID");
        launchIntent(intent);
    }

    @Override
    public void onDialogConfirm(int requestCode) {
        if (requestCode == REQUEST_CODE_LOGIN) {
            navigateTo(QuickLoginActivity.class);
        }
    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onBuy() {

    }

    /**
     * 导入Excel表格
     * @param tempFilePath {String} 导入本地文件路径
     */
    private void importSheetFile(String tempFilePath) {
        // Stops when the path is empty or does not point to an existing file.
        if (TextUtils.isEmpty(tempFilePath) || !FileUtils.isFile(tempFilePath)) {
            ToastUtils.showText(this, "选择文件不存在或已损坏！");
            return;
        }
        // 判断文件容量：不允许超过9MB：9437184
        File importFile = new File(tempFilePath);
        // The limit is 9 × 1024 × 1024 = 9437184 bytes: a file of exactly that size passes, one
        // byte more is rejected. Request code -1 matches nothing in onDialogConfirm.
        if (importFile.length() > 1024 * 1024 * 9) {
            showConfirmDialog("操作提醒", "选择文件限制9MB以内", "", "确定", Color.parseColor("#282828"), -1);
            return;
        }
        // 原始文件名
        String originFileName = importFile.getName();
        // Strips only the last extension, and only when the dot is not the first character:
        // "plan.v2.xlsx" becomes "plan.v2", while ".xlsx" is left unchanged.
        if (!TextUtils.isEmpty(originFileName) && originFileName.lastIndexOf(".") > 0) {
            originFileName = originFileName.substring(0, originFileName.lastIndexOf('.'));
        }
        // 新文件标识
        String needDocLocalId = KeyUtils.generateMd5Key("SHEET");
        // Each import gets its own directory named by the new key, so two imports with the same
        // file name do not overwrite each other.
        String localPath = getFilesDir().getPath() + "/assets/norsavio/doc/xlsx/" + needDocLocalId + "/";
        if (!FileUtils.isDirectory(localPath)) {
            FileUtils.createParentDir(localPath);
        }
        if (TextUtils.isEmpty(originFileName)) {
            originFileName = KeyUtils.buildFileName("表格");
        }
        // The extension is chosen from the source path case-insensitively: "/sdcard/Budget.xls" is
        // copied to localPath + "Budget.XLS", and anything else, including ".xlsx", gets ".XLSX".
        boolean writeResult = FileUtils.copyFile(tempFilePath, localPath + originFileName + (tempFilePath.toUpperCase().endsWith(".XLS") ? ".XLS" : ".XLSX"));
        if (writeResult) {
            // 写入数据库
            long docId = DaoManager.getInstance(CreateTableActivity.this).addDocReturnId(needDocLocalId, originFileName, 4, folderId);
            // Only a positive row id counts as a successful insert.
            if (docId > 0) {
                intent = new Intent(CreateTableActivity.this, TableEditActivity.class);
                intent.putExtra("themeColor", "#1fbb7d");
                intent.putExtra("docId", docId);
                intent.putExtra("isImport", true);
                launchIntent(intent);
                HandleEventMsg handleEventMsg = new HandleEventMsg();
                handleEventMsg.setData(needDocLocalId);
                handleEventMsg.setWay(HandleEventMsg.Way.CLOUD);
                handleEventMsg.setType(HandleEventMsg.Type.INSERT);
                EventBus.getDefault().post(handleEventMsg);
            } else {
                ToastUtils.showText(this, "导入文件失败！");
            }
        } else {
            ToastUtils.showText(this, "导入文件失败！");
        }
        // Recorded whenever the size check is passed, even if the copy or the insert failed; the
        // early returns above skip it.
        RecordUtils.addRecord(this, "import", 4);
    }

}
