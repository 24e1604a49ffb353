/*
 * Hosts a two-tab document browser for one folder, with a cloud list on tab 0 and a local list on
 * tab 1, plus a create menu, a search entry and banner navigation. Intent extras give the folder
 * id and whether search and create are hidden, and the screens launched here are passed that
 * folder id. Creating or importing a document writes a record through DaoManager, opens an editor
 * and posts a HandleEventMsg half a second later. The activity receives that event through its own
 * EventBus subscription, hands it to the matching fragment and switches to that fragment's tab
 * when the fragment reports it consumed it. Importing requires a logged-in member and goes through
 * a file picker whose result is tracked by the waitingForFilePick flag.
 */
package cn.cytara.word.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.bean.CategoryBean;
import cc.norsavio.lib.bean.CategoryItemBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.UserUtils;
import cc.norsavio.utilslib.utils.FakeBoldUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.utilslib.utils.UriUtils;

import cn.cytara.word.R;
import cn.cytara.word.adapter.DocPagerAdapter;
import cn.cytara.word.fragment.MyCloudDocFragment;
import cn.cytara.word.fragment.MyLocalDocFragment;
import cn.cytara.word.utils.RecordUtils;
import cn.cytara.word.view.CreateDocsView;
import cn.cytara.word.view.VipTipsView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lxj.xpopup.XPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to the create popup for the chosen document type and to the member tips popup for its
 * join and buy actions; both popups are built once in onViewsReady and reused for each show.
 */
public class MyFolderDocsActivity extends BaseActivity implements CreateDocsView.OnCreateDocsListener, VipTipsView.OnVipListener {

    public RelativeLayout appBackLayout;
    public FloatingActionButton createFab;

    public TabLayout tabLayout;
    public ImageView searchIcon;
    public ViewPager2 docPager;
    public CreateDocsView createDocsView;
    public VipTipsView vipTipsView;

    public DocPagerAdapter docPagerAdapter;
    /**
     * fragments and tabTitles are filled in the same order, cloud then local, so list index, pager
     * page and tab position agree; isCloud and the tab selection in onEventBackgroundThread rely
     * on that order.
     */
    public List<Fragment> fragments;
    public List<String> tabTitles;
    public MyLocalDocFragment localDocFragment;
    public MyCloudDocFragment cloudDocFragment;

    /**
     * Texts handed to the tips popup by showVipTips; the IMPORT branch resets them to these same
     * values before each show.
     */
    public String vipTipsTitle = "非会员提醒";
    public String vipTipsContent = "此功能会员用户独享使用";
    public String vipTipsSubtitle = "";
    public String vipJoinButtonText = "加入会员";

    /**
     * Folder that new and imported documents are filed under and that is passed to the screens
     * launched here; replaced by the folderId extra, which falls back to 1 when absent.
     */
    public long folderId = 1;
    /**
     * Read from the isShow extra; when true, onInitFinished hides the search and create buttons.
     */
    public boolean showCreateEntry = false;

    /**
     * True while tab 0 (cloud) is selected; sent with the search request so the search screen
     * knows which list it covers.
     */
    public Boolean isCloud = true;
    /**
     * Set by pickFile so onLaunchResult only imports results that came from the file chooser.
     */
    public boolean waitingForFilePick = false;
    /**
     * Built by the field initializer with the no-argument constructor, so postDocEvent's delayed
     * runnables run on the looper of the thread that created the activity.
     */
    public Handler handler = new Handler();
    /**
     * Tag passed to the login prompts; onDialogConfirm matches on it to open the login screen.
     */
    public static final int REQUEST_CODE_LOGIN = 20001;

    @Override
    public void onBeforeInitTitle() {
        setContentView(R.layout.activity_my_folder_docs);
    }

    @Override
    public void onViewsReady() {
        appBackLayout = (RelativeLayout) findViewById(R.id.rlAppBack);
        createFab = (FloatingActionButton) findViewById(R.id.fabCreate);
        tabLayout = (TabLayout) findViewById(R.id.tabDocIndicator);
        searchIcon = (ImageView) findViewById(R.id.ivSearch);
        docPager = (ViewPager2) findViewById(R.id.viewDocPager);
        createDocsView = new CreateDocsView(this);
        vipTipsView = new VipTipsView(this);
    }

    @Override
    public void onInitFinished() {
        // A non-positive folder id or a true showCreateEntry hides both search and create; the
        // fields are read as they stand when this runs, so with the defaults 1 and false both
        // buttons stay visible.
        if (folderId <= 0 || showCreateEntry) {
            searchIcon.setVisibility(View.GONE);
            createFab.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterViewsReady() {
        // Without extras the folder stays 1 and the create entry stays visible.
        folderId = getIntent().getLongExtra("folderId", 1);
        showCreateEntry = getIntent().getBooleanExtra("isShow", false);
        // Registered here and unregistered in onDestroy; while registered, onEventBackgroundThread
        // receives posted objects, including this activity's own delayed events.
        EventBus.getDefault().register(this);
        tabTitles = new ArrayList<>();
        tabTitles.add("云端");
        tabTitles.add("本地");
        localDocFragment = new MyLocalDocFragment();
        cloudDocFragment = new MyCloudDocFragment();
        fragments = new ArrayList<>();
        fragments.add(cloudDocFragment);
        fragments.add(localDocFragment);
        docPagerAdapter = new DocPagerAdapter(this, fragments);
        // The adapter has to be set before setupTabs, because TabLayoutMediator.attach requires
        // the pager to already have an adapter.
        docPager.setAdapter(docPagerAdapter);
        setupTabs();
    }

    @Override
    public void onBeforeRegisterLaunchers() {
        // Clicks on these three views all go to onClick, which tells them apart by view id.
        appBackLayout.setOnClickListener(this);
        createFab.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        createDocsView.setOnCreateDocsListener(this);
        vipTipsView.setOnVipListener(this);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the cloud tab; every other position counts as local.
                isCloud = Boolean.valueOf(tab.getPosition() == 0);
                if (tab.getCustomView() != null) {
                    // Custom views are the TextViews built in setupTabs; the selected tab gets the
                    // dark title color and fake bold, the unselected one below gets the grey color
                    // and normal weight, the same two looks setupTabs starts with.
                    TextView tabView = (TextView) tab.getCustomView();
                    if (tabView != null) {
                        tabView.setTextColor(ContextCompat.getColor(MyFolderDocsActivity.this, cc.norsavio.viewlib.R.color.titleBlack));
                        tabView.getPaint().setFakeBoldText(true);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView tabView = (TextView) tab.getCustomView();
                    if (tabView != null) {
                        tabView.setTextColor(ContextCompat.getColor(MyFolderDocsActivity.this, cc.norsavio.lib.R.color.colorBBB));
                        tabView.getPaint().setFakeBoldText(false);
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlAppBack) {
            finish();
            return;
        }
        if (v.getId() == R.id.fabCreate) {
            // The create popup closes on a tap outside but not on the back key; the chosen type
            // comes back through onDocTypeSelected.
            new XPopup.Builder(this)
                    .dismissOnBackPressed(Boolean.FALSE)
                    .dismissOnTouchOutside(Boolean.TRUE)
                    .asCustom(createDocsView)
                    .show();
            return;
        }
        if (v.getId() == R.id.ivSearch) {
            // Search needs a logged-in user; otherwise a confirm dialog tagged REQUEST_CODE_LOGIN
            // is shown and confirming it opens the login screen.
            if (UserConfig.currentUser == null) {
                this.showConfirmDialog("登录提醒", "您未登录，请先登录", "取消",
                        "去登录", Color.parseColor("#282828"), REQUEST_CODE_LOGIN);
                return;
            }
            this.intent = new Intent(this, SearchDocsActivity.class);
            // isCloud reflects whichever tab was selected at tap time.
            this.intent.putExtra("isCloud", this.isCloud);
            this.intent.putExtra("folderId", this.folderId);
            this.launchIntent(this.intent);
            return;
        }
    }

    @Override
    public void onDocTypeSelected(CreateDocsView.CreateDocType docType) {
        // Each launching branch passes folderId so the new document lands in this folder; PDF is
        // created right here by openNewDoc, the other types are left to their own screens.
        switch (docType) {
            case PDF:
                openNewDoc(5);
                return;
            case PPTX:
                this.intent = new Intent(this, CreatePresentationActivity.class);
                this.intent.putExtra("folderId", this.folderId);
                this.launchIntent(this.intent);
                return;
            case DOCX:
                this.intent = new Intent(this, CreateDocActivity.class);
                this.intent.putExtra("folderId", this.folderId);
                this.launchIntent(this.intent);
                return;
            case XLSX:
                this.intent = new Intent(this, CreateTableActivity.class);
                this.intent.putExtra("folderId", this.folderId);
                this.launchIntent(this.intent);
                return;
            case AIPPT:
                this.intent = new Intent(this, PresentationAiActivity.class);
                this.intent.putExtra("folderId", this.folderId);
                this.launchIntent(this.intent);
                return;
            case TEMPLATE:
                this.intent = new Intent(this, SearchTempListsActivity.class);
                // The template list opens on category 2.
                this.intent.putExtra("categoryId", 2);
                this.intent.putExtra("folderId", this.folderId);
                this.launchIntent(this.intent);
                return;
            case IMPORT:
                // Import is gated twice: a user must be logged in (20001 equals
                // REQUEST_CODE_LOGIN, so confirming opens login) and UserUtils.getActiveUserVip
                // must return a membership; only then does pickFile run.
                if (UserConfig.currentUser == null) {
                    this.showConfirmDialog("登录提醒", "您未登录，请先登录", "取消",
                            "去登录", Color.parseColor("#282828"), 20001);
                    return;
                }
                if (UserUtils.getActiveUserVip() != null) {
                    pickFile();
                    return;
                }
                // Non-members get the tips popup, with the default texts restored before it is
                // shown.
                vipTipsTitle = "非会员提醒";
                vipTipsContent = "此功能会员用户独享使用";
                vipTipsSubtitle = "";
                vipJoinButtonText = "加入会员";
                showVipTips();
                return;
            default:
        }
    }

    private void showVipTips() {
        // The buy button is hidden, which matches the empty onBuy below; the join button leads to
        // onOpenVip.
        vipTipsView.updateLoginSaveVisibility();
        vipTipsView.setTexts(vipTipsTitle, vipTipsContent, vipTipsSubtitle, vipJoinButtonText);
        vipTipsView.setBuyVisibility(View.GONE);
        new XPopup.Builder(this).asCustom(vipTipsView).show();
    }


    @Override
    public void onOpenVip() {
        // Opens the membership purchase screen with source ID.
        this.intent = new Intent(this, RechargeVipActivity.class);
        this.intent.putExtra("source", "ID");
        this.launchIntent(this.intent);
    }

    @Override
    public void onBuy() {
    }

    public void pickFile() {//选择文档文件
        // Flag set before launching so onLaunchResult can tell this result apart from other
        // results arriving through launchForResult.
        this.waitingForFilePick = true;
        this.intent = new Intent(Intent.ACTION_GET_CONTENT);
        this.intent.setType("*/*");
        this.intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword", // .doc
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .docx
                "application/vnd.ms-powerpoint", // .ppt
                "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .pptx
                "application/vnd.ms-excel", // .xls
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xlsx
                "application/pdf" // .pdf
        });
        this.intent.addCategory(Intent.CATEGORY_OPENABLE);
        this.launchForResult(Intent.createChooser(this.intent, "选择文件"));
    }

    @Override
    public void onLaunchResult(ActivityResult result) {
        // Only an OK result while a pick is pending leads to an import; UriUtils turns the
        // returned content Uri into a file path, and an empty path is caught at the top of
        // importFile.
        if (result != null && result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (this.waitingForFilePick) {
                if (data != null) {
                    this.importFile(UriUtils.getPathFromUri(this, data.getData()));
                } else {
                    ToastUtils.showText(this, "选择文件错误！");
                    return;
                }
            }
        }
        // Reached after a cancelled result, a result with no pending pick, or a finished import,
        // clearing the flag for the next launch.
        this.waitingForFilePick = false;
    }

    /**
     * Copies a picked document into app storage, registers it in the database and opens the
     * matching editor, then records the import.
     */
    private void importFile(String filePath) {
        String docType = "", suffix = "";
        long docId;
        // An empty path or one that is not a file stops with a toast before anything is copied or
        // recorded.
        if (TextUtils.isEmpty(filePath) || !FileUtils.isFile(filePath)) {
            ToastUtils.showText(this, "选择文件不存在或已损坏！");
            return;
        }
        File file = new File(filePath);
        // The limit is 9 * 1024 * 1024 = 9437184 bytes; a larger file gets an info dialog tagged
        // -1, which onDialogConfirm ignores.
        if (file.length() > (9 * 1024 * 1024)) {
            this.showConfirmDialog("操作提醒", "选择文件限制9MB以内", "", "确定",
                    Color.parseColor("#282828"), -1);
            return;
        }

        String uploadPath = getFilesDir().getPath();
        String docName = file.getName();
        int doctype = 0;
        // The suffix is the upper-cased text after the last dot, so Report.pdf gives name Report
        // and suffix PDF; a name whose only dot is at index 0, such as .pdf, keeps its full name
        // and an empty suffix, filled in further down.
        if (!TextUtils.isEmpty(docName)) {
            if (docName.lastIndexOf(".") > 0) {
                suffix = docName.toUpperCase().substring(docName.lastIndexOf(".") + 1);
                docName = docName.substring(0, docName.lastIndexOf("."));
            }
        }
        // The kind is chosen from the path's extension regardless of case; doctype 4, 3, 2 and 5
        // go with sheet, slide, document and PDF here, and each gets its own key and storage
        // folder.
        if (filePath.toUpperCase().endsWith(".XLSX") || filePath.toUpperCase().endsWith(".XLS")) {//表格文件
            doctype = 4;
            docType = KeyUtils.generateMd5Key("SHEET");
            uploadPath += "/assets/norsavio/doc/xlsx/";
        } else if (filePath.toUpperCase().endsWith(".PPTX") || filePath.toUpperCase().endsWith(".PPT")) {//幻灯片
            doctype = 3;
            docType = KeyUtils.generateMd5Key("SLIDE");
            uploadPath += "/assets/norsavio/doc/pptx/";
        } else if (filePath.toUpperCase().endsWith(".DOCX") || filePath.toUpperCase().endsWith(".DOC")) {//文档
            doctype = 2;
            docType = KeyUtils.generateMd5Key("DOC");
            uploadPath += "/assets/norsavio/doc/docx/";
        } else if (filePath.toUpperCase().endsWith(".PDF")) {//PDF
            doctype = 5;
            docType = KeyUtils.generateMd5Key("PDF");
            uploadPath += "/assets/norsavio/doc/pdf/";
        }
        // Any other extension leaves docType empty, so the import ends silently with no copy,
        // toast or record.
        if (TextUtils.isEmpty(docType) || TextUtils.isEmpty(uploadPath)) {
            return;
        }
        // An empty name gets a timestamped label for its kind from DocUtils.
        if (TextUtils.isEmpty(docName)) {
            docName = KeyUtils.appendTimestamp(DocUtils.getDocTypeLabel(doctype));
        }
        // For the .pdf case above, the suffix comes from DocUtils.getDocSuffix(5), upper-cased
        // with its first character dropped; an empty result ends the import.
        if (TextUtils.isEmpty(suffix)) {
            String docSuffix = DocUtils.getDocSuffix(doctype);
            if (TextUtils.isEmpty(docSuffix)) {
                return;
            }
            suffix = docSuffix.toUpperCase().substring(1);
        }
        //复制文件
        if (!FileUtils.isDirectory(uploadPath + docType + "/")) {
            // Creates the folder chain for the key folder when it does not exist yet, so the copy
            // below has a target directory.
            FileUtils.createParentDir(uploadPath + docType + "/");
        }
        // The copy goes to <filesDir>/assets/norsavio/doc/<kind>/<key>/<name>.<SUFFIX>, for example
        // .../doc/pdf/<key>/Report.PDF.
        if (FileUtils.copyFile(filePath, uploadPath + docType + "/" + docName + "." + suffix)) {
            // Spreadsheets are added through addDocReturnId and opened in TableEditActivity with
            // an isImport flag and a cloud insert event; all other kinds become local documents
            // opened in KdocEditActivity with a local insert event.
            if (filePath.toUpperCase().endsWith(".XLSX") || filePath.toUpperCase().endsWith(".XLS")) {//表格文件
                docId = DaoManager.getInstance(this).addDocReturnId(docType, docName, 4, this.folderId);
                // A non-positive id from DaoManager counts as a failed insert and only shows a
                // toast; the copied file stays in place either way.
                if (docId > 0) {
                    intent = new Intent(this, TableEditActivity.class);
                    intent.putExtra("themeColor", "#1fbb7d");
                    intent.putExtra("docId", docId);
                    intent.putExtra("isImport", true);
                    this.launchIntent(intent);
                    // The event carries the storage key and fires 500 ms later, after the editor
                    // has been launched.
                    postDocEvent(docType, HandleEventMsg.Way.CLOUD, HandleEventMsg.Type.INSERT);
                } else {
                    ToastUtils.showText(this, "导入文件失败！");
                }
            } else {//文档
                docId = DaoManager.getInstance(this).addLocalDocId(docType, docName, doctype, this.folderId);
                if (docId > 0) {
                    // The local record gets the suffix, then its flag and status set to true,
                    // before the editor opens on that id.
                    DaoManager.getInstance(this).updateLocalDocInfoString(docId, suffix);
                    DaoManager.getInstance(this).updateLocalDocFlag(docId, true);
                    DaoManager.getInstance(this).updateLocalDocStatus(docId, true);
                    intent = new Intent(this, KdocEditActivity.class);
                    intent.putExtra("docId", docId);
                    this.launchIntent(intent);
                    postDocEvent(docType, HandleEventMsg.Way.LOCAL, HandleEventMsg.Type.INSERT);
                } else {
                    ToastUtils.showText(this, "导入文件失败！");
                }
            }
        } else {
            // A failed copy shows a toast, and the import record below is still written.
            ToastUtils.showText(this, "导入文件失败！");
        }
        //记录导入操作
        RecordUtils.addRecord(this, "import", doctype);
    }

    /**
     * Maps a banner's numeric type to a screen; a null banner or an unlisted type does nothing,
     * and the key-driven types also need a positive key id.
     */
    public void handleBannerClick(BannerItemBean bannerItem) {
        if (bannerItem != null) {
            switch (bannerItem.getType()) {
                case 16:
                    // Type 16 finds the category holding the item with the banner's key id; for
                    // example key 12 listed under category 3 sends categoryId 3 and categoryItemId
                    // 12. The search stops at the first match with a positive category id, and
                    // with no match the intent carries no categoryId.
                    if (bannerItem.getKeyId() > 0 && UserConfig.categoryList != null) {
                        this.intent = new Intent(this, SearchTempListsActivity.class);
                        int categoryId = 0;
                        for (CategoryBean category : UserConfig.categoryList) {
                            if ((category != null && category.getItems() != null) && category
                                    .getItems().size() > 0) {
                                for (CategoryItemBean categoryItem : category.getItems()) {
                                    if (categoryItem != null && categoryItem.getId() == bannerItem
                                            .getKeyId()) {
                                        categoryId = category.getId();
                                        this.intent.putExtra("categoryId", categoryId);
                                        break;
                                    }
                                }
                            }
                            if (categoryId > 0) {
                                break;
                            }
                        }
                        this.intent.putExtra("folderId", this.folderId);
                        this.intent.putExtra("categoryItemId", bannerItem.getKeyId());
                        this.launchIntent(this.intent);
                        return;
                    }
                    return;
                // Type 7 opens template details for the key id, type 6 opens the template list for
                // that category, and type 17 does the same with editType 6.
                case 7:
                    if (bannerItem.getKeyId() > 0) {
                        this.intent = new Intent(this, TempDetailsActivity.class);
                        this.intent.putExtra("id", bannerItem.getKeyId());
                        this.intent.putExtra("folderId", this.folderId);
                        this.launchIntent(this.intent);
                        return;
                    }
                    return;
                case 6:
                    if (bannerItem.getKeyId() > 0) {
                        this.intent = new Intent(this, SearchTempListsActivity.class);
                        this.intent.putExtra("categoryId", bannerItem.getKeyId());
                        this.intent.putExtra("folderId", this.folderId);
                        this.launchIntent(this.intent);
                        return;
                    }
                    return;
                case 17:
                    if (bannerItem.getKeyId() > 0) {
                        this.intent = new Intent(this, SearchTempListsActivity.class);
                        this.intent.putExtra("categoryId", bannerItem.getKeyId());
                        this.intent.putExtra("editType", 6);
                        this.intent.putExtra("folderId", this.folderId);
                        this.launchIntent(this.intent);
                        return;
                    }
                    return;
                // Type 9 opens the banner URL, 18 the AI presentation screen and 1 the membership
                // purchase screen.
                case 9:
                    this.openWebUrl(bannerItem.getUrl());
                    return;
                case 18:
                    this.intent = new Intent(this, PresentationAiActivity.class);
                    this.intent.putExtra("folderId", this.folderId);
                    this.launchIntent(this.intent);
                    return;
                case 1:
                    this.navigateTo(RechargeVipActivity.class);
                    return;
                default:
            }
        }
    }

    private void openWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        this.intent = new Intent(this, MyWebBrowseActivity.class);
        // An address ending in /appassess.html gets ?name= plus the app_name string appended, so
        // that page receives the app's name; other addresses pass through unchanged.
        if (url.endsWith("/appassess.html")) {
            this.intent.putExtra("url", url + "?name=" + getString(R.string.app_name));
        } else {
            this.intent.putExtra("url", url);
        }
        this.launchIntent(this.intent);
    }

    /**
     * Only PDF reaches this from onDocTypeSelected, with doctype 5: the key comes from
     * generateMd5Key of PDF, the title is a timestamped PDF label, and since 5 is not 4 the
     * document opens in MarkdownEditActivity. Doctype 4 would open TableEditActivity with the
     * green theme color, and any value besides 1, 4 and 5 takes the MARK key.
     */
    private void openNewDoc(int doctype) {
        String docView = "";
        String docType = "";
        if (doctype == 1) {
            docType = "DOC";
            docView = KeyUtils.appendTimestamp("文档");
            docType = KeyUtils.generateMd5Key(docType);
        } else if (doctype == 5) {
            docType = "PDF";
            docView = KeyUtils.appendTimestamp("PDF");
            docType = KeyUtils.generateMd5Key(docType);
        } else if (doctype == 4) {
            docType = "SHEET";
            docView = KeyUtils.appendTimestamp("表格");
            docType = KeyUtils.generateMd5Key(docType);
        } else {
            docType = "MARK";
            docView = KeyUtils.appendTimestamp("文档");
            docType = KeyUtils.generateMd5Key(docType);
        }
        long docId = DaoManager.getInstance(this).addDocReturnId(docType, docView, doctype, this.folderId);
        this.intent = new Intent(this, doctype == 4 ? TableEditActivity.class : MarkdownEditActivity.class);
        if (doctype == 4) {
            this.intent.putExtra("themeColor", "#1fbb7d");
        }
        this.intent.putExtra("docId", docId);
        this.launchIntent(this.intent);
        // The cloud list hears about the new document after the delay.
        postDocEvent(docType, HandleEventMsg.Way.CLOUD, HandleEventMsg.Type.INSERT);
    }

    /**
     * 延迟触发事件
     */
    public final void postDocEvent(final String tempId, final HandleEventMsg.Way way, final HandleEventMsg.Type type) {
        // The 500 ms delay runs on handler's looper; once posted, the event reaches this
        // activity's onEventBackgroundThread while it is registered.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HandleEventMsg event = new HandleEventMsg();
                event.setData(tempId);
                event.setWay(way);
                event.setType(type);
                EventBus.getDefault().post(event);
            }
        }, 500);
    }


    @Override
    public void onLogin() {
    }

    @Override
    public void onDialogConfirm(int from) {
        // Only the login prompts act on confirm; the size dialog's -1 falls through and does
        // nothing.
        if (from == REQUEST_CODE_LOGIN) {
            navigateTo(QuickLoginActivity.class);
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in afterViewsReady.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on an EventBus background thread, so the fragment calls and tab switch are moved to the
     * UI thread; objects that are not HandleEventMsg, or that have no way set, are dropped.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(final Object message) {
        if (message != null && message instanceof HandleEventMsg) {
            final HandleEventMsg event = (HandleEventMsg) message;

            if (event.getWay() != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // CLOUD events go to the cloud fragment and any other way to the local
                        // one, each only once it is added; a true return means the event was
                        // consumed and the matching tab, 0 or 1, is selected.
                        if (event.getWay() == HandleEventMsg.Way.CLOUD) {
                            if (MyFolderDocsActivity.this.cloudDocFragment != null && MyFolderDocsActivity.this.cloudDocFragment.isAdded()) {
                                if (MyFolderDocsActivity.this.cloudDocFragment.handleDocEvent(event)) {//事件被消耗
                                    tabLayout.getTabAt(0).select();
                                }
                            }
                        } else {
                            if (MyFolderDocsActivity.this.localDocFragment != null && MyFolderDocsActivity.this.localDocFragment.isAdded()) {
                                if (MyFolderDocsActivity.this.localDocFragment.handleEvent(event)) {//事件被消耗
                                    tabLayout.getTabAt(1).select();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Gives each tab the mediator creates a custom TextView at 18sp with the DocTabButton
     * appearance in grey; position 0 starts dark and fake bold because the pager opens on page 0,
     * and one shared LayoutParams makes each view fill its tab.
     */
    public final void setupTabs() {
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // TabLayoutMediator automatically synchronizes TabLayout and ViewPager2
        new TabLayoutMediator(tabLayout, docPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // The range check skips a position without a title, so an adapter with more pages
                // than tabTitles leaves those tabs without a custom view.
                if (position >= 0 && position < tabTitles.size()) {
                    TextView tabView = new TextView(MyFolderDocsActivity.this);
                    TextViewCompat.setTextAppearance(tabView, R.style.DocTabButton);
                    tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tabView.setGravity(Gravity.CENTER);
                    tabView.setTextColor(ContextCompat.getColor(MyFolderDocsActivity.this, cc.norsavio.lib.R.color.colorBBB));

                    if (position == 0) {
                        tabView.setTextColor(ContextCompat.getColor(MyFolderDocsActivity.this,
                                cc.norsavio.viewlib.R.color.titleBlack));
                        FakeBoldUtils.setFakeBold(tabView);
                    }

                    tabView.setText(tabTitles.get(position));
                    tabView.setLayoutParams(layoutParams);
                    tab.setCustomView(tabView);
                }
            }
        }).attach();
    }
}
