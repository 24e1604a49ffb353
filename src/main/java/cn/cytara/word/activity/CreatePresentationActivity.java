/*
 * Lets the user start a new presentation. It shows templates loaded page by page from a remote
 * template service, and offers routes to a blank deck, an AI screen, template searches and a file
 * import. Network replies reach onReceiveSuccess, are wrapped in a Message and handled on
 * messageHandler, which fills the shared templates list behind the adapter. Import first checks
 * login and membership, then opens a file picker. The pickingFile flag ties the picker result to
 * importPresentation, which copies the file into app storage and registers it as a local document.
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

public class CreatePresentationActivity extends BaseActivity implements OnRecyclerViewItemClickListener, OnNewDocListener, VipTipsView.OnVipListener {

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView templatesRecycler;
    public VipTipsView vipTipsView;
    public Button openVipButton;
    /**
     * Created once in afterViewsReady and passed to the adapter. It is only cleared and appended
     * in place, so notifyDataSetChanged sees the same list.
     */
    public List<TemplateBean> templates;
    public DocTempListsAdapter adapter;
    public long folderId;
    public String vipPopupTitle = "非会员提醒";
    public String vipPopupContent = "此功能会员用户独享使用";
    public String vipPopupSubtitle = "";
    public String vipPopupButtonText = "加入会员";

    public TemplateListsBean templateListsResult;
    /**
     * Sent as the page header. When it is 1, the handler treats the reply as a fresh load and
     * clears the list first.
     */
    public int page = 1;
    public int pageSize = 40;
    public Message responseMessage;

    public static final int REQUEST_LOGIN = 20002;
    public static final int MSG_TEMPLATES_LOADED = 20001;
    /**
     * Set only just before the file picker launches and cleared after every result, so other
     * launcher results are not treated as imports.
     */
    public boolean pickingFile = false;

    /**
     * Built on the looper of the thread that creates the activity, so list and refresh updates run
     * on that thread, not the network callback.
     */
    public Handler messageHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_TEMPLATES_LOADED) {

                // A refresh resets page to 1, so old items are dropped and the list scrolls to the
                // top rather than repeating entries.
                if (page == 1) {
                    templates.clear();
                    adapter.notifyDataSetChanged();
                    templatesRecycler.scrollToPosition(0);
                }
                templateListsResult = (TemplateListsBean) msg.obj;
                // Only state code 0 with data adds items. After a failed first page the list stays
                // cleared.
                if (templateListsResult != null && templateListsResult.getStateCode() == 0) {
                    if (templateListsResult.getData() != null) {
                        templates.addAll(templateListsResult.getData());
                        adapter.notifyDataSetChanged();
                    }
                }
                // Stops the spinner whatever the outcome, including error replies.
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public void onBeforeInitTitle() {
        setContentView(R.layout.activity_create_presentation);
    }

    @Override
    public void onViewsReady() {
        openVipButton = findViewById(R.id.btnOpenVip);
        refreshLayout = findViewById(R.id.swipeRefresh);
        templatesRecycler = findViewById(R.id.recyclerTemplates);
        vipTipsView = new VipTipsView(this);
    }

    @Override
    public void afterViewsReady() {
        // Defaults to 1 when the caller passes no folder. The value is passed on to every created
        // document and follow-up screen.
        folderId = getIntent().getLongExtra("folderId", 1);

        setTopTitle(getString(R.string.new_create_slide));

        topTitleView.setAppMore("导入");
        topTitleView.setAppMoreSize(15f);
        topTitleView.setAppMoreColor(ContextCompat.getColor(this, cc.norsavio.lib.R.color.color444));

        layoutManager = new LinearLayoutManager(this);
        templatesRecycler.setLayoutManager(layoutManager);

        refreshLayout.setProgressViewOffset(false, 0, 120);
        refreshLayout.setColorSchemeColors(
                ContextCompat.getColor(this, R.color.tab_press),
                ContextCompat.getColor(this, R.color.theme_blue_pressed)
        );

        templates = new ArrayList<>();
        // The activity serves as both the item-click and the new-document listener for the
        // adapter.
        adapter = new DocTempListsAdapter(this, templates, 3, this, this);
        templatesRecycler.setAdapter(adapter);
    }

    @Override
    public void onBeforeRegisterLaunchers() {
        openVipButton.setOnClickListener(this);
        vipTipsView.setOnVipListener(this);

        // 通过OnRefreshListener接口来监听刷新事件
        refreshLayout.setOnRefreshListener(() -> {
            // 开始刷新
            messageHandler.postDelayed(() -> {
                page = 1;
                fetchTemplates(0);
            }, 500);
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onNewWordDoc() {
        intent = new Intent(this, SearchTempActivity.class);
        intent.putExtra("categoryId", 1);
        intent.putExtra("editType", 6);
        intent.putExtra("folderId", folderId);
        launchIntent(intent);
    }

    @Override
    public void onNewPptDoc() {
        // 创建文档
        String msgKey = KeyUtils.generateMd5Key("SLIDE");
        // The md5 key is stored with the new record and sent in the event below, so listeners can
        // match the two.
        long docId = DaoManager.getInstance(this).addDocReturnId(msgKey, KeyUtils.appendTimestamp("演示"), 3, folderId);
        intent = new Intent(this, PresentationEditorActivity.class);
        intent.putExtra("docId", docId);
        launchIntent(intent);

        // 记录创建文件
        HandleEventMsg eventMsg = new HandleEventMsg();
        eventMsg.setData(msgKey);
        eventMsg.setWay(HandleEventMsg.Way.CLOUD);
        eventMsg.setType(HandleEventMsg.Type.INSERT);
        EventBus.getDefault().post(eventMsg);

        // Closes this screen 800 ms after launching the editor instead of at once.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 800);
    }

    @Override
    public void onNewExcelDoc() {
        // Despite the callback name, this opens the AI presentation screen and forwards folderId.
        intent = new Intent(this, PresentationAiActivity.class);
        intent.putExtra("folderId", folderId);
        launchIntent(intent);
    }

    @Override
    public void onNewMarkdownDoc() {
        // Uses the same extras as onNewWordDoc but opens the template list search screen.
        intent = new Intent(this, SearchTempListsActivity.class);
        intent.putExtra("categoryId", 1);
        intent.putExtra("editType", 6);
        intent.putExtra("folderId", folderId);
        launchIntent(intent);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnOpenVip) {
            navigateTo(RechargeVipActivity.class);
        }
    }

    @Override
    public void onOpenVip() {
        // 跳转向开通VIP页面
        intent = new Intent(this, RechargeVipActivity.class);
        intent.putExtra("source", "ID");
        launchIntent(intent);
    }

    @Override
    public void onBuy() {

    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onDialogConfirm(int requestCode) {
        // Only the login prompt from onMoreClick uses this code. The size warning passes -1 and is
        // ignored here.
        if (requestCode == REQUEST_LOGIN) {
            navigateTo(QuickLoginActivity.class);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onItemClick(View view, int position) {
        // Guards against positions that are stale after a refresh has cleared or shrunk the list.
        if (position < 0 || position >= templates.size()) {
            return;
        }

        intent = new Intent(this, TempDetailsActivity.class);
        intent.putExtra("id", templates.get(position).getId());
        intent.putExtra("folderId", folderId);
        launchIntent(intent);
    }

    @Override
    public void onMoreClick() {
        if (UserConfig.currentUser == null) {
            showConfirmDialog(
                    "登录提醒",
                    "您未登录，请先登录",
                    "取消",
                    "去登录",
                    Color.parseColor("#282828"), REQUEST_LOGIN);
        } else {
            // A logged-in user without an active membership gets the popup. Its texts are reset
            // each time before it is shown.
            if (UserUtils.getActiveUserVip() == null) {
                vipPopupTitle = "非会员提醒";
                vipPopupContent = "此功能会员用户独享使用";
                vipPopupSubtitle = "";
                vipPopupButtonText = "加入会员";

                showVipPopup();
            } else {
                // 选择要导入的演示文稿
                pickingFile = true;
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                // The wildcard type with EXTRA_MIME_TYPES limits the picker to .ppt and .pptx
                // documents. CATEGORY_OPENABLE asks for files that can be opened as streams.
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES,
                        new String[] { "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation" });
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                launchForResult(Intent.createChooser(intent, "选择文件"));
            }
        }
    }

    @Override
    public void onInitFinished() {
        fetchTemplates(2);
    }

    @Override
    public void onLaunchResult(ActivityResult result) {
        // A cancelled or failed pick skips the import but still clears the flag below.
        if (result != null && result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();

            if (pickingFile) {
                if (data == null) {
                    ToastUtils.showText(this, "选择文件错误！");
                    return;
                }

                //处理结果
                String filePath = UriUtils.getPathFromUri(this, data.getData());
                importPresentation(filePath);
            }
        }

        pickingFile = false;
    }

    @Override
    public void onReceiveSuccess(Response response, int requestCode, Object tag) {
        super.onReceiveSuccess(response, requestCode, tag);

        // Only successful replies with a body are forwarded. A body that is not a
        // TemplateListsBean keeps what at 0, and the handler ignores it.
        if (response.isSuccessful() && response.body() != null) {
            responseMessage = new Message();
            responseMessage.obj = response.body();
            if (response.body() instanceof TemplateListsBean) {
                responseMessage.what = MSG_TEMPLATES_LOADED;
            }

            messageHandler.sendMessage(responseMessage);
        }
    }

    /**
     * Query values travel as request headers. page and pageSize are turned into strings for them.
     */
    private void fetchTemplates(int requestCode) {
        headers = new HashMap<>();
        headers.put("categoryId", "1");
        headers.put("editType", "6");
        headers.put("order", "recTime");
        headers.put("page", "" + page);
        headers.put("num", "" + pageSize);
        headers.put("project", getPackageName());

        sendRequest(((ApiAskService) apiService).getTemplateLists(headers), requestCode);
    }

    private void showVipPopup() {
        vipTipsView.updateLoginSaveVisibility();
        vipTipsView.setTexts(vipPopupTitle, vipPopupContent, vipPopupSubtitle, vipPopupButtonText);
        // Hides the buy option, so the popup only offers joining membership.
        vipTipsView.setBuyVisibility(View.GONE);

        new XPopup.Builder(this)
                .asCustom(vipTipsView)
                .show();
    }

    private void importPresentation(String asrFile) {
        // Rejects empty paths and paths that are not regular files before any size or copy work.
        if (TextUtils.isEmpty(asrFile) || !FileUtils.isFile(asrFile)) {
            ToastUtils.showText(this, "选择文件不存在或已损坏！");
            return;
        }

        File woFile = new File(asrFile);
        // 限定最大9MB
        if (woFile.length() > 1024 * 1024 * 9) {
            showConfirmDialog(
                    "操作提醒",
                    "选择文件限制9MB以内",
                    "",
                    "确定",
                    Color.parseColor("#282828"), -1);
            return;
        }

        String fileName = woFile.getName();
        // Strips the extension only when the dot is not the first character. "deck.v2.pptx"
        // becomes "deck.v2", while ".pptx" stays whole.
        if (!TextUtils.isEmpty(fileName) && fileName.lastIndexOf(".") > 0) {
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
        }

        String msgKey = KeyUtils.generateMd5Key("SLIDE");

        // Each import gets its own folder under the app files directory, named by its new md5 key.
        String destFileParent = getFilesDir().getPath() + "/assets/norsavio/doc/pptx/" + msgKey + "/";
        if (!FileUtils.isDirectory(destFileParent)) {
            FileUtils.createParentDir(destFileParent);
        }

        String pptName = fileName;
        // An empty base name falls back to a timestamped default name.
        if (TextUtils.isEmpty(pptName)) {
            pptName = KeyUtils.appendTimestamp("演示");
        }

        // 复制文件
        if (FileUtils.copyFile(asrFile, destFileParent
                + pptName + (asrFile.toUpperCase().endsWith(".PPT") ? ".PPT" : ".PPTX"))) {

            long docId = DaoManager.getInstance(this).addLocalDocId(msgKey, pptName, 3, folderId);
            // A non-positive id means the local record was not created, so no editor opens and no
            // event is posted.
            if (docId > 0) {
                // 记录文件类型
                DaoManager.getInstance(this).updateLocalDocInfoString(docId, (asrFile.toUpperCase().endsWith(".PPT") ? ".PPT" : ".PPTX").substring(1));
                // 记录文件状态
                DaoManager.getInstance(this).updateLocalDocFlag(docId, true);
                DaoManager.getInstance(this).updateLocalDocStatus(docId, true);
                // 跳转到编辑界面
                intent = new Intent(this, KdocEditActivity.class);
                intent.putExtra("docId", docId);
                launchIntent(intent);

                // 记录创建文件
                HandleEventMsg eventMsg = new HandleEventMsg();
                eventMsg.setData(msgKey);
                // Marked LOCAL, unlike the CLOUD event sent for blank decks in onNewPptDoc.
                eventMsg.setWay(HandleEventMsg.Way.LOCAL);
                eventMsg.setType(HandleEventMsg.Type.INSERT);
                EventBus.getDefault().post(eventMsg);
            } else {
                ToastUtils.showText(this, "导入文件失败！");
            }
        } else {
            ToastUtils.showText(this, "导入文件失败！");
        }

        // Runs for every import that gets past the early returns, including failed copies.
        RecordUtils.addRecord(this, "import", 3);

    }
}
