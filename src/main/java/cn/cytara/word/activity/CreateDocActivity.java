/*
 * Screen for starting a document. It lists server templates, opens a template's details on tap,
 * creates and opens a blank record, routes to other creation screens, and imports a Word file that
 * members pick from storage. Template loading goes from loadTemplates through sendRequest to
 * onReceiveSuccess, which wraps the body in a Message for listHandler; the handler fills the
 * shared templates list and refreshes the adapter. The pickingFile flag is set just before the
 * file chooser starts, and onLaunchResult reads it to tell that the result is a picked file.
 */
package cn.cytara.word.activity;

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

/**
 * Acts as the template list's item-click listener, the receiver of the new-document callbacks and
 * the VIP popup's listener, so each callback below runs on this activity.
 */
public class CreateDocActivity extends BaseActivity implements OnRecyclerViewItemClickListener, OnNewDocListener,
        VipTipsView.OnVipListener {

    //部分控件
    private Button openVipButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView templateRecycler;
    private VipTipsView vipTipsView;

    //文档列表
    public static final int TEMPLATE_LIST_MSG = 20001;

    private DocTempListsAdapter adapter;
    /**
     * Holds the last template response that listHandler handled.
     */
    private TemplateListsBean templateLists;
    /**
     * One list instance is shared with the adapter, so it is only ever cleared or appended in
     * place and never reassigned.
     */
    private List<TemplateBean> templates;
    private Message replyMessage;
    /**
     * Texts read by showVipTips; onMoreClick resets them to these defaults before each showing.
     */
    private String vipTitle = "非会员提醒", vipContent = "此功能会员用户独享使用", vipExtraText = "", vipButtonText = "加入会员";
    /**
     * page is sent as the "page" header and pageSize as "num"; a refresh sets page back to 1,
     * which makes the handler replace the list rather than append.
     */
    private int page = 1, pageSize = 40;
    /**
     * Target folder for every document created or imported here, and passed on to the screens this
     * one launches.
     */
    private long folderId;
    /**
     * True only from the moment the file chooser is launched until the next launch result arrives.
     */
    private boolean pickingFile = false;
    public static final int REQUEST_LOGIN = 20002;

    @Override
    public void onBeforeInitTitle() {
        setContentView(R.layout.activity_create_doc);
    }

    @Override
    public void onViewsReady() {
        openVipButton = findViewById(R.id.btnOpenVip);
        refreshLayout = findViewById(R.id.swipeRefresh);
        templateRecycler = findViewById(R.id.recyclerTemplates);

        vipTipsView = new VipTipsView(this);
    }

    @Override
    public void afterViewsReady() {
        // Falls back to folder 1 when the caller passes no folderId.
        folderId = getIntent().getLongExtra("folderId", 1);

        setTopTitle(getString(R.string.new_create_doc));
        topTitleView.setAppMore("导入");
        topTitleView.setAppMoreSize(15);
        topTitleView.setAppMoreColor(ContextCompat.getColor(this, cc.norsavio.lib.R.color.color444));

        layoutManager = new LinearLayoutManager(this);
        templateRecycler.setLayoutManager(layoutManager);

        // Places the refresh spinner between 0 and 120 px from the top.
        refreshLayout.setProgressViewOffset(false, 0, 120);
        refreshLayout.setColorSchemeColors(
                ContextCompat.getColor(this, R.color.tab_press),
                ContextCompat.getColor(this, R.color.theme_blue_pressed)
        );
        templates = new ArrayList<>();
        // The adapter gets the shared templates list, so notifyDataSetChanged after in-place edits
        // is enough to update the view.
        adapter = new DocTempListsAdapter(this, templates, 3, this, this);
        templateRecycler.setAdapter(adapter);
    }

    @Override
    public void onBeforeRegisterLaunchers() {
        openVipButton.setOnClickListener(this);
        vipTipsView.setOnVipListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After 500 ms, page returns to 1 and loading restarts, so the response clears old
                // items before adding new ones.
                listHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        loadTemplates(0);
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onInitFinished() {
        // First load uses request code 2; onReceiveSuccess does not branch on the code, so the
        // result is handled the same way as a refresh.
        loadTemplates(2);
    }

    @Override
    public void onDialogConfirm(int requestCode) {
        if (requestCode == REQUEST_LOGIN) {
            navigateTo(QuickLoginActivity.class);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores positions outside the list, for example a click that arrives while the list is
        // being cleared.
        if (position >= 0 && position < templates.size()) {
            intent = new Intent(this, TempDetailsActivity.class);
            intent.putExtra("id", templates.get(position).getId());
            intent.putExtra("folderId", folderId);
            launchIntent(intent);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    public void onNewPptDoc() {
        String docKey = KeyUtils.generateMd5Key("DOC");
        // Stores a record under a fresh key with a timestamped name, type 1 and the current
        // folder; the returned id is what the editor receives.
        long docId = DaoManager.getInstance(this).addDocReturnId(docKey, KeyUtils.appendTimestamp("文档"), 1, folderId);

        intent = new Intent(this, MarkdownEditActivity.class);
        intent.putExtra("docId", docId);
        launchIntent(intent);

        // Tells subscribers that a cloud-side document with this key was inserted.
        HandleEventMsg msg = new HandleEventMsg();
        msg.setData(docKey);
        msg.setWay(HandleEventMsg.Way.CLOUD);
        msg.setType(HandleEventMsg.Type.INSERT);
        EventBus.getDefault().post(msg);

        //延时关闭当前页面
        listHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 800);
    }

    @Override
    public void onMoreClick() {
        // Three cases: with no user, a login dialog whose confirm goes to QuickLoginActivity
        // through onDialogConfirm; with an active VIP, the file chooser; otherwise, the VIP popup.
        if (UserConfig.currentUser == null) {
            showConfirmDialog("登录提醒", "您未登录，请先登录", "取消",
                    "去登录", Color.parseColor("#282828"), REQUEST_LOGIN);
        } else if (UserUtils.getActiveUserVip() != null) {//会员
            // Must be set before launching, or onLaunchResult would not treat the result as a
            // picked file.
            pickingFile = true;
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");   //设置类型，这里是任意类型
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                    "application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document"});
            intent.addCategory(Intent.CATEGORY_OPENABLE);//打开文件管理的意图
            launchForResult(Intent.createChooser(intent, "选择文件"));
        } else {
            // showVipTips reads these fields, so they are reset here before it is called.
            vipTitle = "非会员提醒";
            vipContent = "此功能会员用户独享使用";
            vipExtraText = "";
            vipButtonText = "加入会员";

            showVipTips();
        }
    }

    @Override
    public void onNewExcelDoc() {
        intent = new Intent(this, PresentationAiActivity.class);
        intent.putExtra("folderId", folderId);
        launchIntent(intent);
    }

    public void onDocOption() {

    }

    @Override
    public void onNewWordDoc() {
        intent = new Intent(this, SearchTempActivity.class);
        intent.putExtra("categoryId", 2);
        intent.putExtra("folderId", folderId);
        launchIntent(intent);
    }

    private void loadTemplates(int requestCode) {
        // A new map is built on each call; only page changes between calls.
        headers = new HashMap<>();
        headers.put("categoryId", "2");

        headers.put("order", "recTime");
        headers.put("page", page + "");
        headers.put("num", pageSize + "");
        headers.put("project", getPackageName());
        sendRequest(((ApiAskService) apiService).getTemplateLists(headers), requestCode);
    }

    @Override
    public void onNewMarkdownDoc() {
        intent = new Intent(this, SearchTempListsActivity.class);
        intent.putExtra("categoryId", 2);
        intent.putExtra("folderId", folderId);
        launchIntent(intent);
    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onBuy() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOpenVip:
                navigateTo(RechargeVipActivity.class);
                break;
        }
    }

    /**
     * 显示非会员提醒
     */
    private void showVipTips() {
        // Configures the popup with the current texts and the buy button hidden, then shows it
        // through XPopup.
        vipTipsView.updateLoginSaveVisibility();
        vipTipsView.setTexts(vipTitle, vipContent, vipExtraText, vipButtonText);
        vipTipsView.setBuyVisibility(View.GONE);

        new XPopup.Builder(this)
                .asCustom(vipTipsView)
                .show();
    }

    @Override
    public void onLaunchResult(ActivityResult result) {
        // Only an OK result with data is imported; the flag is cleared on every path, including
        // cancel and the null-data return.
        if (result != null && result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (pickingFile) {
                if (data == null) {
                    ToastUtils.showText(this, "选择文件错误！");
                    return;
                }
                // The content URI is turned into a file path; an empty or invalid path is rejected
                // by importDocFile.
                importDocFile(UriUtils.getPathFromUri(this, data.getData()));
            }
        }
        pickingFile = false;
    }

    /**
     * 导入Word文件并打开编辑
     */
    private void importDocFile(String filePath) {
        if (TextUtils.isEmpty(filePath) || !FileUtils.isFile(filePath)) {
            ToastUtils.showText(this, "选择文件不存在或已损坏！");
            return;
        }
        File file = new File(filePath);
        // Limit is 9 × 1024 × 1024 = 9,437,184 bytes; anything larger only gets a notice dialog.
        if (file.length() > 9 * 1024 * 1024) {
            showConfirmDialog("操作提醒", "选择文件限制9MB以内", "",
                    "确定", Color.parseColor("#282828"), -1);
            return;
        }

        String fileName = file.getName();
        // Strips only an extension whose dot is past the first character: "report.v2.docx" gives
        // "report.v2", while ".docx" stays unchanged.
        if (!TextUtils.isEmpty(fileName) && fileName.lastIndexOf('.') > 0)
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));

        String nameKey = KeyUtils.generateMd5Key("DOC");
        // Each import gets its own directory named by a fresh key, so two files with the same name
        // never overwrite each other.
        String docDir = getFilesDir().getPath() + "/assets/norsavio/doc/docx/" + nameKey + "/";
        if (!FileUtils.isDirectory(docDir))
            FileUtils.createParentDir(docDir);

        if (TextUtils.isEmpty(fileName)) fileName = KeyUtils.buildFileName("分页文档");
        // The extension comes from the source path, ignoring case: "a.doc" gives ".DOC", and
        // anything else, ".docx" included, gives ".DOCX".
        String fileNewPath = docDir + fileName +
                (filePath.toUpperCase().endsWith(".DOC") ? ".DOC" : ".DOCX");
        boolean isSuccess = FileUtils.copyFile(filePath, fileNewPath);

        if (isSuccess) {
            // A local record of type 2; only an id above 0 counts as created.
            long docId = DaoManager.getInstance(this).addLocalDocId(nameKey, fileName, 2, folderId);
            if (docId > 0) {
                // Stores the extension without its dot, as "DOC" or "DOCX".
                DaoManager.getInstance(this).updateLocalDocInfoString(docId,
                        (filePath.toUpperCase().endsWith(".DOC") ? ".DOC" : ".DOCX").substring(1));
                DaoManager.getInstance(this).updateLocalDocFlag(docId, true);
                DaoManager.getInstance(this).updateLocalDocStatus(docId, true);

                intent = new Intent(this, KdocEditActivity.class);
                intent.putExtra("docId", docId);
                launchIntent(intent);

                HandleEventMsg msg = new HandleEventMsg();
                msg.setData(nameKey);
                msg.setWay(HandleEventMsg.Way.LOCAL);
                msg.setType(HandleEventMsg.Type.INSERT);
                EventBus.getDefault().post(msg);
            } else {
                ToastUtils.showText(this, "导入文件失败！");
            }
        } else {
            ToastUtils.showText(this, "导入文件失败！");
        }
        // Runs after both the success and the failure branches, but not after the early returns
        // for a missing or oversized file.
        RecordUtils.addRecord(CreateDocActivity.this, "import", 2);
    }

    @Override
    public void onOpenVip() {
        intent = new Intent(this, RechargeVipActivity.class);
        intent.putExtra("source", "ID");
        launchIntent(intent);
    }

    /**
     * Created during field initialization, so it runs on the looper of the thread that builds the
     * activity; the delayed refresh and finish runnables use it too.
     */
    private final Handler listHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case TEMPLATE_LIST_MSG:
                    // On page 1, old items are removed and the list scrolls to the top before the
                    // new page is added.
                    if (page == 1) {//获取文档列表
                        templates.clear();
                        adapter.notifyDataSetChanged();
                        templateRecycler.scrollToPosition(0);
                    }

                    templateLists = (TemplateListsBean) msg.obj;
                    // Appends only when stateCode is 0 and data is present; the spinner is stopped
                    // either way.
                    if (templateLists != null && templateLists.getStateCode() == 0
                            && templateLists.getData() != null) {
                        templates.addAll(templateLists.getData());
                        adapter.notifyDataSetChanged();
                    }

                    refreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    @Override
    public void onReceiveSuccess(Response result, int requestCode, Object extra) {
        super.onReceiveSuccess(result, requestCode, extra);
        if (result.isSuccessful()) {
            if (result.body() != null) {
                // A new Message is built per response, and what is set only for TemplateListsBean;
                // any other body keeps what at 0, which the handler ignores.
                replyMessage = new Message();
                replyMessage.obj = result.body();
                if (result.body() instanceof TemplateListsBean) {
                    replyMessage.what = TEMPLATE_LIST_MSG;
                }
                listHandler.sendMessage(replyMessage);
            }
        }
    }

}
