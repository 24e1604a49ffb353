package cn.cytara.word.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.dblib.dao.NorsavioLocalDocInfo;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.filelib.utils.ParseUtils;
import cc.norsavio.filelib.web.JsCallbackReceiver;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.TemplateListsBean;
import cc.norsavio.lib.bean.TemplateThemeBean;
import cc.norsavio.lib.bean.TemplateThemeListsBean;
import cc.norsavio.lib.config.ProjectConfig;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.PatternUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.utilslib.utils.UriUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;
import cc.norsavio.viewlib.view.ClearEditText;
import cc.norsavio.viewlib.view.DeclarationUseView;
import cc.norsavio.viewlib.view.FlowLayout;

import cn.cytara.word.R;
import cn.cytara.word.adapter.TempRecommendsAdapter;
import cn.cytara.word.utils.MarkUtils;
import cn.cytara.word.view.MarkAiExportView;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class PresentationAiActivity extends BaseActivity implements OnRecyclerViewItemClickListener, MarkAiExportView.OnMarkAiExportListener, JsCallbackReceiver {
    public static final int THEME_LIST_WHAT = 20001;
    public static final int TEMPLATE_LIST_WHAT = 20002;

    public static final int LOGIN_REQUEST_CODE = 20003;
    public View viewStatus;
    public ImageView ivTopClose;
    public TextView tvLanguage;
    public LinearLayout llLanguage;
    public TextView tvLanguageBrain;
    public TextView tvLanguageZh;
    public TextView etLanguageEn;
    public ClearEditText etThemeContent;
    public ImageView ivAiUpload;
    public ImageView ivAiGenerate;
    public LinearLayout llUploadDoc;
    public ImageView ivUploadDocIcon;
    public TextView tvUploadDocName;
    public ImageView ivUploadDocClear;
    public FlowLayout flTopThemes;
    public FlowLayout flBottomThemes;
    public TextView tvTemplateMore;
    public RecyclerView recyclerTemplates;
    public long folderId;

    public int languageIndex = 0;//0自动,1中文,2英文
    public boolean select_doc_request = false;

    public String uploadDocPath;//上传单个文档的路径或者名称
    public String documentText;//文档解析的内容与用户输入的主题文字

    public int screenWidth;//屏幕宽度
    public int five_f;
    public String cloudDocId;//云笔记下的文档id

    public Message msg_back;
    public BasePopupView popupView;
    public MarkAiExportView exportView;
    public TemplateThemeListsBean themeTemplates;
    public TemplateListsBean templateLists;
    public TempRecommendsAdapter recommendsAdapter;
    public String presetTopic;

    public Handler messageHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 10002:
                    //隐藏加载框
                    hideLoadingPopup();
                    break;
                case THEME_LIST_WHAT:
                    themeTemplates = (TemplateThemeListsBean) msg.obj;
                    if (themeTemplates != null && themeTemplates.getStateCode() == 0 && themeTemplates.getData() != null && themeTemplates.getData().size() > 0) {
                        renderThemeCards();
                        DiskLruCacheUtils.write(PresentationAiActivity.this, "template_theme_key", new Gson().toJson(themeTemplates));
                    }
                    break;
                case TEMPLATE_LIST_WHAT:
                    templateLists = (TemplateListsBean) msg.obj;
                    if (templateLists != null && templateLists.getStateCode() == 0 && templateLists.getData() != null && templateLists.getData().size() > 0) {
                        recommendsAdapter = new TempRecommendsAdapter(PresentationAiActivity.this, templateLists.getData(), PresentationAiActivity.this);
                        recyclerTemplates.setAdapter(recommendsAdapter);

                        DiskLruCacheUtils.write(PresentationAiActivity.this, "template_ai_key", new Gson().toJson(templateLists));
                    }
                    break;
            }
        }
    };

    private void updateLanguageTabs() {
        tvLanguageBrain.setBackgroundResource(R.drawable.language_tag_border);
        tvLanguageZh.setBackgroundResource(R.drawable.language_tag_border);
        etLanguageEn.setBackgroundResource(R.drawable.language_tag_border);
        tvLanguageBrain.setTextColor(ContextCompat.getColor(this, cc.norsavio.lib.R.color.color555));
        tvLanguageZh.setTextColor(ContextCompat.getColor(this, cc.norsavio.lib.R.color.color555));
        etLanguageEn.setTextColor(ContextCompat.getColor(this, cc.norsavio.lib.R.color.color555));
        tvLanguageBrain.getPaint().setFakeBoldText(false);
        tvLanguageZh.getPaint().setFakeBoldText(false);
        etLanguageEn.getPaint().setFakeBoldText(false);

        TextView active = languageIndex == 2 ? etLanguageEn : languageIndex == 1 ? tvLanguageZh : tvLanguageBrain;
        active.setBackgroundResource(R.drawable.language_selected_tag_border);
        active.setTextColor(ContextCompat.getColor(this, R.color.theme_blue));
        active.getPaint().setFakeBoldText(true);

        tvLanguage.setText(languageIndex == 2 ? "英文" : languageIndex == 1 ? "中文" : "语言");
        tvLanguage.setVisibility(View.VISIBLE);
        llLanguage.setVisibility(View.GONE);
    }

    private void updateDocPreview(String path, Boolean isText) {
        if (!TextUtils.isEmpty(path)) {
            llUploadDoc.setVisibility(View.VISIBLE);
            tvUploadDocName.setText(path);
            if (isText) {
                ivUploadDocIcon.setImageResource(cc.norsavio.doc.base.R.mipmap.icon_norsavio_txt);
            } else if (path.toUpperCase().endsWith(".DOC") || path.toUpperCase().endsWith(".DOCX")) {
                ivUploadDocIcon.setImageResource(cc.norsavio.doc.base.R.mipmap.icon_norsavio_docx);
            } else if (path.toUpperCase().endsWith(".PDF")) {
                ivUploadDocIcon.setImageResource(cc.norsavio.doc.base.R.mipmap.icon_norsavio_pdf);
            } else if (path.toUpperCase().endsWith(".MD")) {
                ivUploadDocIcon.setImageResource(cc.norsavio.doc.base.R.mipmap.icon_norsavio_markdown);
            } else if (path.toUpperCase().endsWith(".TXT")) {
                ivUploadDocIcon.setImageResource(cc.norsavio.doc.base.R.mipmap.icon_norsavio_txt);
            } else {
                ivUploadDocIcon.setImageResource(cc.norsavio.doc.base.R.mipmap.icon_norsavio_unknown);
            }

            etThemeContent.setHint("输入更多描述内容");
        } else {
            llUploadDoc.setVisibility(View.GONE);
            etThemeContent.setHint("输入主题，生成PPT");
        }
    }

    @Override
    public void onUploadCloudDoc() {
        //上传云笔记
        if (UserConfig.currentUser == null) {
            showConfirmDialog("登录提醒", "您未登录，请先登录", "取消", "去登录", Color.parseColor("#282828"), LOGIN_REQUEST_CODE);
        } else {
            intent = new Intent(this, MyFolderManagerActivity.class);
            intent.putExtra("isCloud", true);
            intent.putExtra("isShow", true);

            launchForResult(intent);
        }
    }

    @Override
    public void onViewsReady() {
        viewStatus = findViewById(R.id.viewStatus);
        ivTopClose = findViewById(R.id.ivTopClose);
        tvLanguage = findViewById(R.id.tvLanguage);
        llLanguage = findViewById(R.id.llLanguage);
        tvLanguageBrain = findViewById(R.id.tvLanguageBrain);
        tvLanguageZh = findViewById(R.id.tvLanguageZh);
        etLanguageEn = findViewById(R.id.tvLanguageEn);
        etThemeContent = findViewById(R.id.etThemeContent);
        ivAiUpload = findViewById(R.id.ivAiUpload);
        ivAiGenerate = findViewById(R.id.ivAiGenerate);
        llUploadDoc = findViewById(R.id.llUploadDoc);
        ivUploadDocIcon = findViewById(R.id.ivUploadDocIcon);
        tvUploadDocName = findViewById(R.id.tvUploadDocName);
        ivUploadDocClear = findViewById(R.id.ivUploadDocClear);
        flTopThemes = findViewById(R.id.flTopThemes);
        flBottomThemes = findViewById(R.id.flBottomThemes);
        tvTemplateMore = findViewById(R.id.tvTemplateMore);
        recyclerTemplates = findViewById(R.id.recyclerTemplates);
        exportView = new MarkAiExportView(this);
    }

    public final void resetInputs() {
        uploadDocPath = "";
        cloudDocId = "";
        documentText = "";
        updateDocPreview("", false);
    }

    @Override
    public void onInitFinished() {
        etThemeContent.requestFocus();
        updateLanguageTabs();

        //加载模版活动主题
        loadThemeLists();
        //加载模版列表
        loadTemplateLists();

        //声明
        showDeclarationIfNeeded();
    }

    public final void loadTemplateLists() {
        /*获取模版列表*/
        String fileStr = DiskLruCacheUtils.read(this, "template_ai_key");
        if (!TextUtils.isEmpty(fileStr)) {
            msg_back = new Message();
            msg_back.what = TEMPLATE_LIST_WHAT;
            msg_back.obj = new Gson().fromJson(fileStr, TemplateListsBean.class);

            messageHandler.sendMessage(msg_back);
        }

        headers = new HashMap<>();
        headers.put("categoryId", "1");
        headers.put("editType", "6");
        headers.put("order", "recTime");
        headers.put("page", "1");
        headers.put("num", "20");
        headers.put("project", getPackageName());
        sendRequest(((ApiAskService) apiService).getTemplateLists(headers), TextUtils.isEmpty(fileStr) ? 1 : 0);
    }

    public final void loadThemeLists() {
        /*获取模版活动主题*/
        String fileStr = DiskLruCacheUtils.read(this, "template_theme_key");
        if (!TextUtils.isEmpty(fileStr)) {
            msg_back = new Message();
            msg_back.what = THEME_LIST_WHAT;
            msg_back.obj = new Gson().fromJson(fileStr, TemplateThemeListsBean.class);

            messageHandler.sendMessage(msg_back);
        }

        sendRequest(((ApiAskService) apiService).getTemplateThemeLists(), 0);
    }

    public final void showDeclarationIfNeeded() {
        if (!SharedUtils.isDeclaration(this)) {
            //启动声明弹窗
            SharedUtils.setDeclaration(this, true);
            //弹窗
            DeclarationUseView declarationUseView = new DeclarationUseView(this);
            declarationUseView.setDeclarationBtn(R.drawable.btn_agree_selector);
            new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .asCustom(declarationUseView)
                    .show();
        }
    }

    public final void startOutlineActivity() {
        if (SharedUtils.getVerCode(PresentationAiActivity.this) < ProjectConfig.maxLength && UserConfig.currentUser == null) {
            ToastUtils.showText(PresentationAiActivity.this, "请先登录");
            navigateTo(QuickLoginActivity.class);
        } else {
            intent = new Intent(PresentationAiActivity.this, OutlineGenerateActivity.class);
            String key = KeyUtils.generateMd5Key("OUTLINE");
            String name = "";
            if (!TextUtils.isEmpty(presetTopic)) {
                name = presetTopic;
                intent.putExtra("desc", name);
            } else {
                if (languageIndex > 0) {
                    intent.putExtra("language", languageIndex == 2 ? "英文" : "中文");
                }
                if (!TextUtils.isEmpty(documentText)) {
                    if (!TextUtils.isEmpty(etThemeContent.getText())) {
                        documentText = "【" + etThemeContent.getText().toString() + "】\n" + documentText;
                    }
                    intent.putExtra("text", documentText);
                    resetInputs();
                } else {
                    name = etThemeContent.getText().toString();
                    intent.putExtra("desc", etThemeContent.getText().toString());
                }
            }

            //插入数据库，7为大纲文档类型
            DaoManager daoManager = DaoManager.getInstance(PresentationAiActivity.this);
            long id = daoManager.addDocReturnId(key, TextUtils.isEmpty(name) ? KeyUtils.appendTimestamp("演示大纲") : name, 7, folderId);
            intent.putExtra("docId", id);
            launchIntent(intent);

            //发送新增文档的通知
            HandleEventMsg msg = new HandleEventMsg();
            msg.setData(key);
            msg.setWay(HandleEventMsg.Way.CLOUD);
            msg.setType(HandleEventMsg.Type.INSERT);
            EventBus.getDefault().post(msg);
        }
    }

    @Override
    public void onUploadLocalDoc() {
        select_doc_request = true;
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        String[] mimetypes = {"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/pdf", "text/plain", "text/markdown", "text/x-markdown"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        launchForResult(Intent.createChooser(intent, "选择文件"));
    }

    public final void loadCloudDocument() {
        if (TextUtils.isEmpty(cloudDocId)) {
            return;
        }

        DaoManager daoManager = DaoManager.getInstance(PresentationAiActivity.this);
        NorsavioDoc doc = daoManager.getDocByKey(cloudDocId);
        if (doc == null) {
            messageHandler.sendEmptyMessageDelayed(10002, 150);
            ToastUtils.showText(PresentationAiActivity.this, "选择文件不存在！");
            return;
        }

        if (doc.getType() == 1 || doc.getType() == 5) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String mdString = MarkUtils.loadMarkdownContent(PresentationAiActivity.this, cloudDocId);
                    mdString = mdString.replaceAll(" ", "");
                    mdString = mdString.replaceAll("\\.{2,}", " ");
                    documentText = PatternUtils.normalizeNewlines(mdString);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (documentText.length() < 100) {
                                messageHandler.sendEmptyMessageDelayed(10002, 150);
                                ToastUtils.showText(PresentationAiActivity.this, "文件内容需100字以上");
                                return;
                            }

                            if (documentText.length() > 15000) {
                                messageHandler.sendEmptyMessageDelayed(10002, 150);
                                ToastUtils.showText(PresentationAiActivity.this, "文件内容不能超过15000字");
                                return;
                            }

                            //创建大纲
                            startOutlineActivity();
                            messageHandler.sendEmptyMessageDelayed(10002, 150);
                        }
                    });
                }
            }).start();
        } else {
            messageHandler.sendEmptyMessageDelayed(10002, 150);
            ToastUtils.showText(PresentationAiActivity.this, "选择文件格式错误");
        }
    }

    public final void parseUploadedDocument() {
        if (TextUtils.isEmpty(uploadDocPath)) {
            return;
        }

        String mimeType = null;
        if (uploadDocPath.toUpperCase().endsWith(".DOC")) {
            mimeType = "application/msword";
        } else if (uploadDocPath.toUpperCase().endsWith(".DOCX")) {
            mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else if (uploadDocPath.toUpperCase().endsWith(".PDF")) {
            mimeType = "application/pdf";
        } else if (uploadDocPath.toUpperCase().endsWith(".MD") || uploadDocPath.toUpperCase().endsWith(".TXT")) {
            documentText = FileUtils.readFile(uploadDocPath, "utf-8").toString();
            generateFromDocumentText();
            mimeType = "";
        } else {
            messageHandler.sendEmptyMessageDelayed(10002, 150);
            ToastUtils.showText(PresentationAiActivity.this, "选择文件格式错误");
            return;
        }

        if (!TextUtils.isEmpty(mimeType)) {
            ParseUtils.parseFile(this, uploadDocPath, mimeType, this);
        }
    }

    public final void handleSelectedDocument(Intent data) {
        if (data == null) return;
        boolean isCloud = data.getBooleanExtra("isCloud", true);
        String key = data.getStringExtra("key");
        if (!TextUtils.isEmpty(key)) {
            if (isCloud) {
                DaoManager daoManager = DaoManager.getInstance(PresentationAiActivity.this);
                NorsavioDoc docLast = daoManager.getDocByKey(key);
                if (docLast != null) {
                    cloudDocId = key;
                    documentText = "";
                    uploadDocPath = "";
                    updateDocPreview(docLast.getName() + DocUtils.getDocSuffix(docLast.getType()), false);
                }
            } else {
                DaoManager daoManager = DaoManager.getInstance(PresentationAiActivity.this);
                NorsavioLocalDoc localDoc = daoManager.getLocalDocByKey(key);
                if (localDoc != null) {
                    NorsavioLocalDocInfo docInfo = daoManager.getLocalDocInfoByDocId(localDoc.getId());

                    StringBuilder path = new StringBuilder();
                    path.append(DocUtils.getDocPath(this, localDoc.getType()));
                    path.append(localDoc.getKey());
                    path.append("/");
                    path.append(localDoc.getName());
                    if (docInfo != null && !TextUtils.isEmpty(docInfo.getMemo())) {
                        path.append(".");
                        path.append(docInfo.getMemo());
                    } else {
                        path.append(DocUtils.getDocSuffix(localDoc.getType()));
                    }

                    uploadDocPath = path.toString();
                    if (!FileUtils.isFile(uploadDocPath)) {
                        ToastUtils.showText(PresentationAiActivity.this, "选择文件不存在！");
                        uploadDocPath = "";

                        return;
                    }

                    documentText = "";
                    cloudDocId = "";
                    updateDocPreview(localDoc.getName() + (docInfo != null && !TextUtils.isEmpty(docInfo.getMemo()) ? "." + docInfo.getMemo() : DocUtils.getDocSuffix(localDoc.getType())), false);
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {
        if (position < 0 || templateLists == null || templateLists.getData() == null || position > templateLists.getData().size() - 1) {
            return;
        }

        intent = new Intent(this, TempDetailsActivity.class);
        intent.putExtra("id", templateLists.getData().get(position).getId());
        intent.putExtra("folderId", folderId);
        launchIntent(intent);
    }

    @Override
    public void afterViewsReady() {
        Intent intent = getIntent();
        folderId = intent.getLongExtra("folderId", 1);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        five_f = (int) DisplayUtils.dp2px(PresentationAiActivity.this, 15f);
        //设置布局管理器
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerTemplates.setLayoutManager(layoutManager);

        //配置布局参数
        adjustLayoutSizes();
    }

    public final void generateFromDocumentText() {
        if (!TextUtils.isEmpty(documentText)) {
            documentText = documentText.replaceAll(" ", "");
            documentText = documentText.replaceAll("\\.{2,}", " ");
            documentText = PatternUtils.normalizeNewlines(documentText);
        }

        if (TextUtils.isEmpty(documentText)) {
            messageHandler.sendEmptyMessageDelayed(10002, 150);
            ToastUtils.showText(PresentationAiActivity.this, "文件内容不能为空");
            return;
        }

        if (documentText.length() < 50) {
            messageHandler.sendEmptyMessageDelayed(10002, 150);
            ToastUtils.showText(PresentationAiActivity.this, "文件内容需50字以上");
            return;
        }

        if (documentText.length() > 10000) {
            messageHandler.sendEmptyMessageDelayed(10002, 150);
            ToastUtils.showText(PresentationAiActivity.this, "文件内容不能超过10000字");
            return;
        }

        startOutlineActivity();
        messageHandler.sendEmptyMessageDelayed(10002, 150);
    }

    public final void dismissPopup() {
        if (popupView != null) {
            popupView.dismiss();
        }
    }

    public final void renderThemeCards() {
        if (themeTemplates == null || themeTemplates.getData() == null) {
            return;
        }

        //清除之前添加的主题，避免缓存与网络数据重复显示
        flTopThemes.removeAllViews();
        flBottomThemes.removeAllViews();

        LinearLayout.LayoutParams cardLayoutParams;
        CardView cardView;
        TextView tvTitle;
        FrameLayout.LayoutParams textLayoutParams;
        for (int i = 0; i < themeTemplates.getData().size(); i++) {
            cardLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cardLayoutParams.setMargins(i == 0 || i == 1 ? five_f : 5 * five_f / 15, 7 * five_f / 15, i == themeTemplates.getData().size() - 1 || i == themeTemplates.getData().size() - 2 ? five_f : 5 * five_f / 15, 7 * five_f / 15);

            cardView = new CardView(PresentationAiActivity.this);
            cardView.setLayoutParams(cardLayoutParams);
            cardView.setCardElevation(1.5f * five_f / 15f);
            cardView.setCardBackgroundColor(ContextCompat.getColor(PresentationAiActivity.this, cc.norsavio.marklib.R.color.white));
            cardView.setRadius(five_f);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                cardView.setOutlineSpotShadowColor(ContextCompat.getColor(PresentationAiActivity.this, cc.norsavio.viewlib.R.color.titleBlack));
            }

            //文字布局参数
            textLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            tvTitle = new TextView(PresentationAiActivity.this);
            if (!TextUtils.isEmpty(themeTemplates.getData().get(i).getName())) {
                tvTitle.setText(themeTemplates.getData().get(i).getName());
            }
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.5f);
            tvTitle.setTextColor(ContextCompat.getColor(PresentationAiActivity.this, cc.norsavio.viewlib.R.color.titleBlack));
            tvTitle.setPadding(five_f, 6 * five_f / 15, five_f, 6 * five_f / 15);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setLayoutParams(textLayoutParams);

            cardView.addView(tvTitle);

            if (i % 2 == 0) {
                flTopThemes.addView(cardView);
            } else {
                flBottomThemes.addView(cardView);
            }

            cardView.setTag(themeTemplates.getData().get(i));
            cardView.setOnClickListener(this);
        }
    }

    public final void adjustLayoutSizes() {
        LinearLayout.LayoutParams statusLayoutParams;
        //顶部状态栏
        statusLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getStatusBarHeight());
        viewStatus.setLayoutParams(statusLayoutParams);

        tvUploadDocName.setMaxWidth(screenWidth - 16 * five_f);
    }

    @Override
    public void onBeforeInitTitle() {
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        setContentView(R.layout.activity_presentation_ai);
    }

    @Override
    public void onBeforeRegisterLaunchers() {
        ivTopClose.setOnClickListener(this);
        tvLanguage.setOnClickListener(this);
        tvLanguageBrain.setOnClickListener(this);
        tvLanguageZh.setOnClickListener(this);
        etLanguageEn.setOnClickListener(this);
        tvTemplateMore.setOnClickListener(this);
        ivAiUpload.setOnClickListener(this);
        ivAiGenerate.setOnClickListener(this);
        ivUploadDocClear.setOnClickListener(this);

        exportView.setOnMarkAiExportListener(this);
    }

    @Override
    public void onLaunchResult(ActivityResult result) {
        if (result != null) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();

                if (select_doc_request) {
                    if (data == null) {
                        ToastUtils.showText(PresentationAiActivity.this, "选择文件错误！");
                        return;
                    }

                    uploadDocPath = UriUtils.getPathFromUri(this, data.getData());
                    dismissPopup();

                    if (!TextUtils.isEmpty(uploadDocPath)) {
                        if (FileUtils.isFile(uploadDocPath)) {
                            documentText = "";
                            cloudDocId = "";
                            updateDocPreview(uploadDocPath.substring(uploadDocPath.lastIndexOf("/") + 1), false);
                        } else {
                            ToastUtils.showText(PresentationAiActivity.this, "选择文件已损坏！");
                            uploadDocPath = "";

                            return;
                        }
                    }
                }
            } else if (result.getResultCode() == 10001) {
                //选择云笔记后返回
                Intent data = result.getData();
                if (data != null) {
                    dismissPopup();
                    handleSelectedDocument(data);
                }
            }
        }

        select_doc_request = false;
    }

    @Override
    public void onReceiveSuccess(Response response, int code, Object requestValue) {
        super.onReceiveSuccess(response, code, requestValue);

        if (response.isSuccessful()) {
            if (response.body() != null) {
                msg_back = new Message();
                msg_back.obj = response.body();

                if (response.body() instanceof TemplateThemeListsBean) {
                    msg_back.what = THEME_LIST_WHAT;
                } else if (response.body() instanceof TemplateListsBean) {
                    msg_back.what = TEMPLATE_LIST_WHAT;
                }

                messageHandler.sendMessage(msg_back);
            }
        }
    }

    @Override
    public void onDialogConfirm(int requestCode) {
        if (requestCode == LOGIN_REQUEST_CODE) {
            navigateTo(QuickLoginActivity.class);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivTopClose) {
            finish();
        } else if (v.getId() == R.id.tvLanguage) {
            if (llLanguage.getVisibility() == View.GONE) {
                llLanguage.setVisibility(View.VISIBLE);
                tvLanguage.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.tvLanguageBrain) {
            languageIndex = 0;
            updateLanguageTabs();
        } else if (v.getId() == R.id.tvLanguageZh) {
            languageIndex = 1;
            updateLanguageTabs();
        } else if (v.getId() == R.id.tvLanguageEn) {
            languageIndex = 2;
            updateLanguageTabs();
        } else if (v.getId() == R.id.tvTemplateMore) {
            intent = new Intent(this, SearchTempListsActivity.class);
            intent.putExtra("categoryId", 1);
            intent.putExtra("editType", 6);
            intent.putExtra("folderId", folderId);

            launchIntent(intent);
        } else if (v.getId() == R.id.ivAiUpload) {
            exportView.setInput(true);
            popupView = new XPopup.Builder(this).dismissOnTouchOutside(false).asCustom(exportView).show();
        } else if (v.getId() == R.id.ivAiGenerate) {//生成大纲
            presetTopic = "";
            if (!TextUtils.isEmpty(documentText)) {
                startOutlineActivity();
            } else if (!TextUtils.isEmpty(uploadDocPath)) {
                //解析本地文档
                showLoadingPopup("");
                parseUploadedDocument();
            } else if (!TextUtils.isEmpty(cloudDocId)) {
                //解析云笔记文档
                showLoadingPopup("");
                loadCloudDocument();
            } else if (TextUtils.isEmpty(etThemeContent.getText())) {
                ToastUtils.showText(this, "请输入撰写主题");
                return;
            } else {
                startOutlineActivity();
            }

            hideSoftInput();
        } else if (v.getId() == R.id.ivUploadDocClear) {
            resetInputs();
        } else if (v.getTag() != null && v.getTag() instanceof TemplateThemeBean) {
            TemplateThemeBean t = (TemplateThemeBean) v.getTag();
            if (t != null && !TextUtils.isEmpty(t.getName())) {
                presetTopic = t.getName();
                startOutlineActivity();
            }
        }
    }

    @JavascriptInterface
    @Override
    public void onMessage(String msg) {
        //判断是否转换成功
        if (TextUtils.isEmpty(msg)) {
            messageHandler.sendEmptyMessageDelayed(10002, 150);
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = new JSONObject(msg);

                    if (result.has("target") && result.has("data")) {
                        String type = result.getString("target");
                        String data = result.getString("data");
                        if (TextUtils.isEmpty(type) || (!TextUtils.isEmpty(data) && data.equals("err"))) {
                            messageHandler.sendEmptyMessageDelayed(10002, 150);
                            ToastUtils.showText(PresentationAiActivity.this, "文件读取错误！");
                            return;
                        }

                        //去除doc文档中的控制字符
                        if (type.equals("application/msword")) {
                            if (!TextUtils.isEmpty(data)) {
                                data = data.replaceAll("\u0013", "");
                                data = data.replaceAll("\u0014", "");
                                data = data.replaceAll("\u0015", "");
                                data = data.replaceAll("\u0001", "");
                                data = data.replaceAll("\u0003", "");
                                data = data.replaceAll("\u0004", "");

                                data = data.replaceAll("\u0013", "");
                                data = data.replaceAll("\u0014", "");
                                data = data.replaceAll("\u0015", "");
                                data = data.replaceAll("\u0001", "");
                                data = data.replaceAll("\u0003", "");
                                data = data.replaceAll("\u0004", "");
                            }
                        }

                        documentText = data;
                        generateFromDocumentText();
                    }
                } catch (JSONException e) {
                    messageHandler.sendEmptyMessageDelayed(10002, 150);
                }
            }
        });
    }

    @Override
    public void onSubmit(String text) {
        documentText = PatternUtils.normalizeNewlines(text);

        dismissPopup();
        uploadDocPath = "";
        cloudDocId = "";
        updateDocPreview(text, true);
    }
}
