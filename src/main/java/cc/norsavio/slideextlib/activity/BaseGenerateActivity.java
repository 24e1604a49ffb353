/*
 * Shows a generated markdown outline as a list of line entries, restores the newest stored copy,
 * and saves edits to the cache, local files and cloud storage. getData checks the document;
 * loadOutlineCandidates then picks the newest of the cache, the JSON file and the backup file, and
 * either hands off to loadCloudDocument or calls applyOutline, which shows the outline or calls
 * startGeneration. Remote responses pass through uiHandler, which decrypts them and falls back
 * from cloud to backup to local. appendMarkLines fills generateDataList, onOutlineGenerated
 * finalizes it, and saveOutline joins the entries again and acts on its action flag. The saving
 * flag blocks overlapping saves until MSG_SAVE_FINISHED clears it.
 */
package cc.norsavio.slideextlib.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.converter.scalars.ScalarsConverterFactory;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioUser;
import cc.norsavio.doc.base.bean.AIGCBean;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.doc.base.event.SaveEventMsg;
import cc.norsavio.obslib.api.ObsAskService;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.bean.HuaweiTokenBean;
import cc.norsavio.obslib.callback.OSSResultHandleCallback;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.obslib.utils.HuaweiObsUtils;
import cc.norsavio.obslib.utils.SharedObsUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.slideextlib.R;
import cc.norsavio.slideextlib.adapter.GenerateAdapter;
import cc.norsavio.slideextlib.bean.GenerateDataBean;
import cc.norsavio.slideextlib.bean.OutlineDataBean;
import cc.norsavio.utilslib.utils.ActivityUtils;
import cc.norsavio.utilslib.utils.AesUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.NetworkUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.viewlib.view.TopTitleView;

import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 *文案生成Activity，
 */
public abstract class BaseGenerateActivity extends AppCompatActivity implements View.OnClickListener, TopTitleView.OnTopTitleListener, ShareDocView.OnShareDocListener
{

    //handler动作识别号 开始
    //保存时的动作识别号
    public static final int ACTION_SAVE = 1;
    //程序进入后台时的动作识别号
    public static final int ACTION_BACKGROUND = 2;
    //分享的时候的动作识别号
    public static final int ACTION_SHARE = 3;
    //返回退出时的动作识别号
    public static final int ACTION_EXIT = 4;
    //登录提醒时的动作识别号
    public static final int ACTION_LOGIN = 5;

    //滚动到顶部
    public static final int MSG_SCROLL_TOP = 40001;
    //生成结束通知，更新UI
    public static final int MSG_GENERATE_FINISHED = 40002;
    //保存结束
    public static final int MSG_SAVE_FINISHED = 40003;
    //关闭加载弹层
    public static final int MSG_DISMISS_LOADING = 40004;
    //云端大纲数据返回
    public static final int MSG_OUTLINE_DATA = 40005;
    //备份大纲数据返回
    public static final int MSG_MKEY_DATA = 40006;
    //handler动作识别号 结束

    //数据类型标识-云端连接
    public static final String KEY_DATA_TYPE = "KEYDATA";

    //数据类型标识-云管理连接
    public static final String MKEY_DATA_TYPE = "MKEYDATA";

    //主标题栏
    public TopTitleView topTitleView;

    //id
    public long docId;

    //模板id
    public int templateId;

    //当前登录用户
    public String userAccount;

    //第三方传递的标题
    public String docTitle;

    //第三方传递的文本
    public String docText;

    //第三方传递的言语
    public String language;

    //本地最近一次更新的大纲
    public OutlineDataBean localOutline;

    //版本更新次数
    public int outlineVersion = 0;

    //云端更新的大纲
    public OutlineDataBean fetchedOutline;

    //登录跳转的Activity
    public Class targetActivityClass;

    //保存文档的类型
    public boolean cloudMode = true;

    //文档实体对象
    public NorsavioDoc doc;

    //主题是否发生改变
    public Boolean themeChanged = false;

    //文档已完成
    public Boolean generateFinished = false;

    //正在保存
    public Boolean saving = false;

    //生成数据存储的路径
    public String dataDirPath;

    //使用时markdown保存的目录
    public String docDirPath;

    //主题色
    public String themeColor = "#ff6454";

    //是否是分享过来的数据
    public Boolean shareMode = false;

    //第一次生成标记
    public long generatedLength = 0;

    //编辑的更新标记
    public long editedLength = 0;

    //滚动列表
    public RecyclerView generateRecycler;

    //生成列表适配器
    public GenerateAdapter generateAdapter;

    //生成列表数据源
    public List<GenerateDataBean> generateDataList;

    //加载布局
    public LinearLayout loadingLayout;

    //生成进度文本
    public TextView loadingText;

    //底部操作布局
    public LinearLayout bottomHandleLayout;

    //主题编辑布局
    public RelativeLayout themeEditLayout;

    //主题编辑图标
    public ImageView themeEditIcon;

    //主题编辑文本
    public TextView themeEditText;

    //模版编辑布局
    public RelativeLayout templateSelectLayout;

    //模版选择图标
    public ImageView templateSelectIcon;

    //模版选择图标文本
    public TextView templateSelectText;

    //大模型生成提醒🔔
    public TextView aiGenerateRemindView;

    //加载弹层
    public LoadingPopupView loadingPopup;

    //分享文档视图
    public ShareDocView shareDocView;

    //主题输入弹层
    public BasePopupView themePopup;

    //弹层确认后待处理的动作
    public int pendingAction = -1;

    //记录上一次保存的markdown
    public String lastSavedMark;

    //上一次所在位置的数据
    public GenerateDataBean currentGenerateData;

    //要保存的大纲内容
    public OutlineDataBean editedOutline;

    //AIGC属性
    public AIGCBean aigcInfo;

    //请求
    public OkHttpClient okHttpClient;
    /**
     * Built in initNetwork, which getData calls before loadOutlineCandidates, so these request
     * objects exist before any fetch is enqueued.
     */
    public Retrofit retrofit;
    public ObsAskService obsAskService;
    /**
     * Holds only the latest message built in enqueueFetch; each successful response replaces it
     * with a new Message.
     */
    public Message pendingMessage;

    /**
     * Set by fetchRemoteOutline. When non-empty it makes fetchBackupOrLocal try the backup source,
     * and it takes the place of the document's mkey as the backup file name.
     */
    public String remoteKey;

    /**
     * The activity is constructed on the main thread, so Looper.myLooper() is the main looper and
     * every case below runs on the UI thread. Fetch results and delayed flag resets, including
     * those sent from the upload thread, come here for that reason.
     */
    public Handler uiHandler = new Handler(Looper.myLooper())
    {
        @Override
        public void handleMessage(@NonNull Message msg)
        {
            switch (msg.what)
            {
                //滚动到顶部
                case MSG_SCROLL_TOP:
                {
                    generateRecycler.smoothScrollToPosition(0);
                    break;
                }

                //生成结束通知，更新UI
                case MSG_GENERATE_FINISHED:
                {
                    // Outside share mode the bottom actions appear, plus the AI reminder when the
                    // document was never uploaded (null or zero cloud id). In share mode the
                    // outline is instead saved with ACTION_SHARE, which writes the files and then
                    // opens the share popup.
                    if (!shareMode)
                    {
                        if (doc.getCloudId() == null || doc.getCloudId() == 0)
                        {
                            aiGenerateRemindView.setVisibility(View.VISIBLE);
                        }

                        bottomHandleLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        saveOutline(ACTION_SHARE);
                    }

                    break;
                }

                //保存结束
                case MSG_SAVE_FINISHED:
                {
                    // Clearing the guard through a delayed message means a second saveOutline call
                    // returns early until the first one's delay has passed.
                    saving = false;
                    break;
                }

                //关闭加载弹层
                case MSG_DISMISS_LOADING:
                {
                    dismissLoading();
                    break;
                }

                // Body of the cloud outline file requested by fetchRemoteOutline, parsed as
                // OutlineDataBean JSON; its mark is stored encrypted and is decrypted with the
                // document key before use.
                case MSG_OUTLINE_DATA:
                {
                    String obj = msg.obj.toString();

                    OutlineDataBean outlineDataBean = null;
                    if (!TextUtils.isEmpty(obj))
                    {
                        try
                        {
                            // A body that is not valid JSON leaves outlineDataBean null and takes
                            // the same fallback as an empty body.
                            outlineDataBean = new Gson().fromJson(obj, OutlineDataBean.class);
                        }
                        catch (JsonSyntaxException e)
                        {
                            // not an outline: handled below like an empty one
                        }

                        if (outlineDataBean != null)
                        {
                            if (!TextUtils.isEmpty(outlineDataBean.getMark()))
                            {
                                outlineDataBean.setMark(AesUtils.decrypt(doc.getKey(), outlineDataBean.getMark()));
                            }
                        }
                    }

                    // A usable cloud outline becomes fetchedOutline, is written to the local JSON
                    // file when no local outline exists, and is shown. Otherwise the backup source
                    // is tried next, or the local outline when there is no backup key.
                    if (outlineDataBean != null)
                    {
                        fetchedOutline = outlineDataBean;
                        saveFetchedOutline();
                        applyOutline();
                    }
                    else
                    {
                        fetchBackupOrLocal();
                    }
                    break;
                }


                default:
                {
                    // Backup outline body requested by fetchBackupOutline, parsed and decrypted
                    // exactly like MSG_OUTLINE_DATA. Because it is the last remote source, a
                    // failure falls straight back to the local outline.
                    if (msg.what == MSG_MKEY_DATA)
                    {
                        String obj = msg.obj.toString();

                        OutlineDataBean outlineDataBean = null;
                        if (!TextUtils.isEmpty(obj))
                        {
                            try
                            {
                                outlineDataBean = new Gson().fromJson(obj, OutlineDataBean.class);
                            }
                            catch (JsonSyntaxException e)
                            {
                                // not an outline: handled below like an empty one
                            }

                            if (outlineDataBean != null)
                            {
                                if (!TextUtils.isEmpty(outlineDataBean.getMark()))
                                {
                                    outlineDataBean.setMark(AesUtils.decrypt(doc.getKey(), outlineDataBean.getMark()));
                                }
                            }
                        }

                        if (outlineDataBean != null)
                        {
                            fetchedOutline = outlineDataBean;
                            saveFetchedOutline();
                            applyOutline();
                        }
                        else
                        {
                            // No remote source remains, so the chain ends with the local outline
                            // or a load error.
                            applyLocalOutline();
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Registered on ProcessLifecycleOwner in bindEvents, so onStop fires when the whole app goes
     * to the background, not when this activity alone stops. onDestroy removes it because the
     * process-wide lifecycle would otherwise keep a reference to this activity.
     */
    public DefaultLifecycleObserver processLifecycleObserver = new DefaultLifecycleObserver()
    {
        @Override
        public void onStop(@NonNull LifecycleOwner owner)
        {
            DefaultLifecycleObserver.super.onStop(owner);

            //程序放后台时需要处理
            if (generateFinished)
            {
                // Only a finished outline is saved. ACTION_BACKGROUND reaches the final branch of
                // saveOutline, which keeps the cache and file writes and uploads nothing.
                saveOutline(ACTION_BACKGROUND);
            }
        }
    };

    /**
     * 初始化基础数据
     * @param savedInstanceState If the activity is being re-initialized after
     *     previously being shut down then this Bundle contains the data it most
     *     recently supplied in {@link #onSaveInstanceState}.  <b><i>Note: Otherwise it is null.</i></b>
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI looks up its views. initUI must in turn run before
        // getData, which writes to loadingText and templateSelectText and attaches the adapter to
        // generateRecycler; bindEvents adds the listeners last.
        setContentView(R.layout.activity_base_generate);
        //初始化UI
        initUI();
        //获取数据
        getData();

        //绑定监听
        bindEvents();

    }

    private void initUI()
    {
        topTitleView = findViewById(R.id.topTitleView);
        generateRecycler = findViewById(R.id.recyclerGenerates);
        loadingLayout = findViewById(R.id.llLoadingGenerate);
        loadingText = findViewById(R.id.tvLoadingGenerate);
        bottomHandleLayout = findViewById(R.id.llBottomHandle);
        themeEditLayout = findViewById(R.id.rlThemeEdit);
        themeEditIcon = findViewById(R.id.ivThemeEdit);
        themeEditText = findViewById(R.id.tvThemeEdit);
        templateSelectLayout = findViewById(R.id.rlTemplateSelect);
        templateSelectIcon = findViewById(R.id.ivTemplateSelect);
        templateSelectText = findViewById(R.id.tvTemplateSelect);
        aiGenerateRemindView = findViewById(R.id.tvAiGenerateRemind);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        generateRecycler.setLayoutManager(linearLayoutManager);
        // With the item animator set to null, the change and insert notifications from
        // appendMarkLines update rows without animation.
        generateRecycler.setItemAnimator(null);
        templateSelectText.getPaint().setFakeBoldText(true);
        themeEditText.getPaint().setFakeBoldText(true);

        bottomHandleLayout.setVisibility(View.GONE);
        aiGenerateRemindView.setVisibility(View.GONE);

        //初始化加载动画
        loadingPopup = new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).asLoading("加载中...", LoadingPopupView.Style.Spinner);
        //初始化分享视图
        shareDocView = new ShareDocView(this);

        //基于自身边框，产生另外圆角背景
        int typeWidth = (int) DisplayUtils.dp2px(this, 30);
        // The stroke scales with the 30dp corner size. At a density of 3, typeWidth is 90 px and
        // the stroke is 5 * 90 / 120 = 3 px after integer division.
        int stroke = 5 * typeWidth / 120;
        GradientDrawable borderGradientDrawable = new GradientDrawable();
        // These drawables read themeColor as it stands during onCreate. A later setThemeColor call
        // reaches only adapters built afterwards, such as the one in resetGenerate, and leaves
        // these backgrounds unchanged.
        borderGradientDrawable.setStroke(stroke, Color.parseColor(themeColor));
        borderGradientDrawable.setCornerRadius(typeWidth);
        themeEditLayout.setBackground(borderGradientDrawable);

        themeEditIcon.setColorFilter(Color.parseColor(themeColor));
        themeEditText.setTextColor(Color.parseColor(themeColor));

        //状态改变
        StateListDrawable stateListDrawable = new StateListDrawable();
        //正常
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(themeColor));
        gradientDrawable.setCornerRadius(typeWidth);

        // A negated state id matches any state in which pressed is absent, so this entry is the
        // default and the pressed entry below covers touches.
        int stateNormal = -android.R.attr.state_pressed;
        stateListDrawable.addState(new int[]{stateNormal}, gradientDrawable);

        //点击
        GradientDrawable gradientPressDrawable = new GradientDrawable();
        // Inserting b5 after the hash turns a #RRGGBB color into Color.parseColor's #AARRGGBB form
        // with an alpha channel: the default #ff6454 becomes #b5ff6454, a translucent version of
        // the same color for the pressed state.
        String backColor = themeColor.replace("#", "#b5");
        gradientPressDrawable.setColor(Color.parseColor(backColor));
        gradientPressDrawable.setCornerRadius(typeWidth);
        int statePress = android.R.attr.state_pressed;
        stateListDrawable.addState(new int[]{statePress}, gradientPressDrawable);

        templateSelectLayout.setBackground(stateListDrawable);
    }

    private void getData()
    {
        aigcInfo = new AIGCBean();

        Intent intent = getIntent();
        // A missing extra gives docId 0; getDocById then supplies the doc that is checked below.
        docId = intent.getLongExtra("docId", 0);
        templateId = intent.getIntExtra("templateId", 0);
        shareMode = intent.getBooleanExtra("isShare", false);

        docTitle = intent.getStringExtra("desc");
        docText = intent.getStringExtra("text");
        language = intent.getStringExtra("language");
        doc = DaoManager.getInstance(this).getDocById(docId);
        // The screen needs a stored document with a non-empty key and type 7 or 8; anything else
        // shows an error toast and finishes. The key names the cache entry, the JSON file, the
        // markdown folder and the remote files, and it decrypts remote marks.
        if (doc == null || TextUtils.isEmpty(doc.getKey()) || (doc.getType() != 7 && doc.getType() != 8))
        {
            ToastUtils.showText(this, "数据错误！");
            finish();
            return;
        }

        // The check runs only once userAccount is set, which happens in setContentPropagator. That
        // method repeats the check, so the order of the two calls does not matter.
        checkUserPermission();

        //加载相关信息
        if (TextUtils.isEmpty(docTitle) && TextUtils.isEmpty(docText))
        {
            // With neither a title nor text there is nothing to generate from, so the loading text
            // says data is loading.
            loadingText.setText("数据加载中");
        }


        // A positive templateId means a template is already chosen, so the button offers to edit
        // it instead of selecting one.
        if (templateId > 0)
        {
            templateSelectText.setText(R.string.generate_edit_template);
        }
        else
        {
            templateSelectText.setText(R.string.generate_select_template);
        }

        aigcInfo.setLabel(1);

        // Each AIGC field is filled only while it is still empty, so values set earlier on
        // aigcInfo are kept. The document key is the default for both the produce and propagate
        // ids.
        if (TextUtils.isEmpty(aigcInfo.getProduceID()))
        {
            aigcInfo.setProduceID(doc.getKey());
        }

        if (TextUtils.isEmpty(aigcInfo.getContentPropagator()) && !TextUtils.isEmpty(userAccount))
        {
            aigcInfo.setContentPropagator(userAccount);
        }

        if (TextUtils.isEmpty(aigcInfo.getPropagateID()))
        {
            aigcInfo.setPropagateID(doc.getKey());
        }

        //数据与Markdown保存的目录
        dataDirPath = getFilesDir().getPath() + "/assets/norsavio/data/data/";

        // dataDirPath is shared by all documents, whose JSON files are told apart by key or mkey.
        // docDirPath is one folder per document key and holds the markdown file named after the
        // document. Both are created when missing.
        docDirPath = getFilesDir().getPath() + "/assets/norsavio/doc/md/" + doc.getKey() + "/";
        if (!FileUtils.isDirectory(dataDirPath))
        {
            FileUtils.createParentDir(dataDirPath);
        }

        if (!FileUtils.isDirectory(docDirPath))
        {
            FileUtils.createParentDir(docDirPath);
        }

        // The adapter shares this list instance, so appendMarkLines changes the list in place and
        // only sends notifications. resetGenerate clears the same list and attaches a fresh
        // adapter.
        generateDataList = new ArrayList<>();
        generateAdapter = new GenerateAdapter(this, generateDataList, themeColor);
        generateRecycler.setAdapter(generateAdapter);

        //初始化
        initNetwork();

        //然后查询数据
        loadOutlineCandidates();

        // Back presses are routed to onBackClick instead of closing the activity directly, so
        // unfinished generation and unsaved outlines are handled first.
        OnBackPressedDispatcher onBackPressedDispatcher = this.getOnBackPressedDispatcher();
        onBackPressedDispatcher.addCallback(this, new OnBackPressedCallback(true)
        {
            @Override
            public void handleOnBackPressed()
            {
                onBackClick();
            }
        });
    }

    private void bindEvents()
    {
        themeEditLayout.setOnClickListener(this);
        templateSelectLayout.setOnClickListener(this);

        topTitleView.setOnTopTitleListener(this);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(processLifecycleObserver);

        shareDocView.setOnShareDocListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // The template button saves first with ACTION_SAVE. saveOutline then calls openEditor,
        // unless the document was never uploaded and syncWithCloud takes over.
        if (view.getId() == R.id.rlThemeEdit)
        {
            showThemeInputPopup();
        }
        else if (view.getId() == R.id.rlTemplateSelect)
        {
            saveOutline(ACTION_SAVE);
        }
    }

    /**
     * 主题名称输入弹层
     */
    public final void showThemeInputPopup()
    {
        // autoDismiss is off, so an empty entry keeps the popup open; only a valid confirm
        // dismisses it explicitly.
        themePopup = new XPopup.Builder(this).autoOpenSoftInput(Boolean.TRUE).autoDismiss(Boolean.FALSE).asInputConfirm("主题名称", null, docTitle, "请输入职业、撰写主题", new OnInputConfirmListener()
        {
            @Override
            public void onConfirm(String text)
            {
                if (TextUtils.isEmpty(text))
                {
                    ToastUtils.showText(BaseGenerateActivity.this, "请输入职业、撰写主题");
                    return;
                }

                // A new theme renames the document and clears its status, so the next save counts
                // as changed. The list is then emptied and generation restarts from the new title.
                docTitle = text;
                DaoManager.getInstance(BaseGenerateActivity.this).renameDoc(docId, docTitle);
                DaoManager.getInstance(BaseGenerateActivity.this).updateDocStatus(docId, false);
                loadingText.setText(getString(R.string.loading_generate));
                //重新生成
                resetGenerate();
                themeChanged = false;
                generateFinished = false;
                startGeneration();
                themePopup.dismiss();
            }
        }, new OnCancelListener()
        {
            @Override
            public void onCancel()
            {

            }
        }, 0, 35).show();
    }

    /**
     * 销毁回调
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Removing the process-wide observer keeps later background events from saving through
        // this destroyed activity.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(processLifecycleObserver);

    }

    @Override
    public void onBackClick()
    {
        // Before generation finishes, a local-only document (null or zero cloud id) asks whether
        // to abandon, with ACTION_EXIT pending so that confirming deletes it; for a document with
        // a cloud id the press is ignored. After generation, saveOutline saves the outline and
        // handles the exit.
        if (!generateFinished)
        {
            if (doc.getCloudId() == null || doc.getCloudId() == 0)
            {
                pendingAction = ACTION_EXIT;
                showConfirmPopup("操作提醒", "您确定要放弃当前操作吗？", "取消", "确定", Color.parseColor("#282828"), false);
            }
        }
        else
        {
            saveOutline(ACTION_EXIT);
        }

    }

    /**
     * 分享弹出层
     */
    private void showSharePopup()
    {
        // Posted 150 ms later on uiHandler. The share view gets the document type as its tag and
        // the path of the markdown file that saveOutline wrote under docDirPath.
        uiHandler.postDelayed(new Runnable()
                              {
                                  @Override
                                  public void run()
                                  {
                                      shareDocView.setTag(doc.getType());
                                      shareDocView.setFilePath(docDirPath + doc.getName() + ".MD");
                                      new XPopup.Builder(BaseGenerateActivity.this).dismissOnBackPressed(true).dismissOnTouchOutside(true).asCustom(shareDocView).show();
                                  }
                              }
                , 150);
    }

    /**
     * 有大纲时展示大纲，否则开始生成
     */
    public final void applyOutline()
    {
        // fetchedOutline is used only when no local copy was found. Otherwise the newest local
        // copy chosen in loadOutlineCandidates wins, and the fetched one only supplies its version
        // and last saved mark.
        if (localOutline == null && fetchedOutline != null)
        {
            localOutline = fetchedOutline;
        }

        // With no outline anywhere, generation starts from the title or text passed in the intent;
        // with neither, the screen closes.
        if (localOutline == null)
        {
            if (!TextUtils.isEmpty(docTitle) || !TextUtils.isEmpty(docText))
            {
                //进行文案生成
                startGeneration();
            }
            else
            {
                ToastUtils.showText(this, "参数错误！");
                finish();
            }
        }
        else
        {
            // A stored outline keeps the database name as its title. outlineVersion feeds
            // writeOutlineFile, which stores version + 1, so a fetched ver 3 makes the next file
            // ver 4. lastSavedMark lets saveOutline skip rewriting files when the text is
            // unchanged.
            docTitle = doc.getName();
            if (fetchedOutline != null)
            {
                outlineVersion = fetchedOutline.getVer();

                lastSavedMark = fetchedOutline.getMark();
            }

            if (!TextUtils.isEmpty(localOutline.getMark()))
            {
                // Flag 1 adds the whole mark and refreshes the adapter with one
                // notifyDataSetChanged; onOutlineGenerated then runs 300 ms later on uiHandler.
                appendMarkLines(localOutline.getMark(), 1);

                uiHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        //显示添加
                        onOutlineGenerated();
                    }
                }, 300);
            }
            else
            {
                showLoadError();
            }
        }
    }


    /**
     * 清空列表，重新显示加载
     */
    public void resetGenerate()
    {
        // The list scrolls to the top while it still has rows, before it is cleared. The new
        // adapter also picks up the current themeColor.
        if (generateDataList.size() > 0)
        {
            generateRecycler.scrollToPosition(0);
        }
        generateDataList.clear();
        generateAdapter = new GenerateAdapter(this, generateDataList, themeColor);
        generateRecycler.setAdapter(generateAdapter);
        //显示加载
        loadingLayout.setVisibility(View.VISIBLE);

        bottomHandleLayout.setVisibility(View.GONE);
        aiGenerateRemindView.setVisibility(View.GONE);
    }

    /**
     * 设置目标Activity
     *
     * @param targetActivityClass Activity.class
     */
    public void setTargetActivity(Class targetActivityClass)
    {
        this.targetActivityClass = targetActivityClass;
    }

    /**
     * 操作提醒弹层
     *
     * @param title       标题
     * @param content     内容
     * @param cancelText  取消文本
     * @param sureText    确定文本
     * @param buttonColor 按钮底色
     * @param onlySure    只有确定按钮
     */
    public void showConfirmPopup(final String title, final String content, final String cancelText, final String sureText, final int buttonColor, final boolean onlySure)
    {
        // XPopup's primary color is global, so the requested button color is set just for this
        // popup. It is reset to #282828 on dismiss and again after 800 ms.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                XPopup.setPrimaryColor(buttonColor);
                new XPopup.Builder(BaseGenerateActivity.this).setPopupCallback(new SimpleCallback()
                {

                    @Override
                    public void onDismiss(BasePopupView popupView)
                    {
                        super.onDismiss(popupView);
                        // Dismissal clears the pending action in every case, including a dismissal
                        // without a button press.
                        pendingAction = -1;

                        XPopup.setPrimaryColor(Color.parseColor("#282828"));
                    }
                }).asConfirm(title, content, cancelText, sureText, new OnConfirmListener()
                {
                    @Override
                    public void onConfirm()
                    {
                        // handlePendingAction and handleCancelChoice read pendingAction before it
                        // is reset to -1, so callers must set it before showing the popup, as
                        // onBackClick and saveOutline do.
                        handlePendingAction();
                        pendingAction = -1;
                    }
                }, new OnCancelListener()
                {
                    @Override
                    public void onCancel()
                    {
                        handleCancelChoice(cancelText);
                        pendingAction = -1;
                    }
                }, onlySure).show();
            }
        });

        // A second reset 800 ms later restores the default color even while this popup is still
        // showing, so popups created in the meantime use #282828.
        uiHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        }, 800);
    }

    /**
     * 保存
     */
    public void saveOutline(int actionFlag)
    {
        // Entries are joined with a newline between them and none after the last: "# T", "## A"
        // and "x" give "# T\n## A\nx". An empty result returns before the saving flag is touched.
        int docNums = generateDataList.size();
        String mark = "";
        for (int i = 0; i < docNums; i++)
        {
            String dataMark = generateDataList.get(i).getMark();
            dataMark = i < docNums - 1 ? dataMark + "\n" : dataMark;
            mark += dataMark;
        }

        if (TextUtils.isEmpty(mark))
        {
            return;
        }

        //如果正在保存，不进行任何操作
        if (saving)
        {
            return;
        }
        else
        {
            // Only one save runs at a time. The flag is cleared by MSG_SAVE_FINISHED, sent with a
            // delay from each branch below or from the upload callbacks, and is set false directly
            // before syncWithCloud.
            saving = true;
        }

        // The joined text is always written to the disk cache with a timestamp in seconds;
        // loadOutlineCandidates reads this source first.
        editedOutline = new OutlineDataBean();
        editedOutline.setMark(mark);
        editedOutline.setTimeStamp(System.currentTimeMillis() / 1000);
        DiskLruCacheUtils.write(this, doc.getKey(), new Gson().toJson(editedOutline));

        // The JSON and markdown files are rewritten only when the text differs from the last saved
        // mark or the document status is false. Before writing, the stored status is cleared and
        // the flag reset in the database.
        if (TextUtils.isEmpty(lastSavedMark) || !lastSavedMark.equals(mark) || !doc.getStatus())
        {
            if (doc.getStatus())
            {
                DaoManager.getInstance(this).updateDocStatus(docId, false);
            }

            DaoManager.getInstance(this).updateDocFlag(docId, false);
            writeOutlineFile();
        }

        // writeOutlineFile already calls writeAigcHeader, which sets the flag. This call therefore
        // writes the markdown only when the document's flag reads false or the file is missing.
        String docFilePath = docDirPath + doc.getName() + ".MD";
        if (!doc.getFlag() || !FileUtils.isFile(docFilePath))
        {
            writeAigcHeader();
        }

        //保存编辑
        if (actionFlag == ACTION_SAVE)
        {
            // Only a document whose status is false is saved further; with a true status, control
            // goes straight to opening the editor.
            if (!doc.getStatus())
            {
                if (cloudMode)
                {
                    // Cloud saving needs an account and a connection. Without them nothing is
                    // uploaded, and the editor still opens below.
                    if (!TextUtils.isEmpty(userAccount) && NetworkUtils.hasInternetConnection(this))
                    {
                        //尚未上传过云端
                        if (doc.getCloudId() == null || doc.getCloudId() == 0)
                        {
                            // A never-uploaded document goes to syncWithCloud with the guard
                            // cleared first, and the method returns without opening the editor.
                            saving = false;

                            syncWithCloud(actionFlag);
                            return;
                        }
                        else
                        {
                            // For an uploaded document the upload runs on a worker thread. With
                            // ACTION_SAVE, a failed upload only ends the guard and closes the
                            // loading popup, with no message.
                            runUploadInBackground(actionFlag);
                        }
                    }
                }
                //更新成功标识
                else
                {
                    // Local mode counts as saved at once: a CHANGE event is posted, the status is
                    // set true, and the mark is kept for the next comparison.
                    sendSaveEvent(SaveEventMsg.Type.CHANGE);

                    DaoManager.getInstance(this).updateDocStatus(docId, true);

                    lastSavedMark = editedOutline.getMark();
                }
            }

            // openEditor is called only while a BaseGenerateActivity is the current activity, so
            // the editor is not opened from behind another screen.
            Activity curActivity = ActivityUtils.getCurrentActivity();
            if (curActivity != null && curActivity instanceof BaseGenerateActivity)
            {
                openEditor();
            }

            uiHandler.sendEmptyMessageDelayed(MSG_SAVE_FINISHED, 150);
            //保存返回
        }
        else if (actionFlag == ACTION_EXIT)
        {
            // Exit with a false status in cloud mode: offline shows a network notice and stays. A
            // never-uploaded document asks a logged-out user to log in (pendingAction
            // ACTION_LOGIN, where the cancel text 放弃 discards it) or syncs for a logged-in one. An
            // uploaded document shows the loading popup and uploads, and finishUploadSuccess
            // closes the screen.
            if (!doc.getStatus())
            {
                if (cloudMode)
                {
                    //无网络提醒
                    if (!NetworkUtils.hasInternetConnection(this))
                    {
                        showConfirmPopup("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true);
                        uiHandler.sendEmptyMessageDelayed(MSG_SAVE_FINISHED, 50);
                    }
                    else
                    {
                        //尚未上传过云端
                        if (doc.getCloudId() == null || doc.getCloudId() == 0)
                        {
                            //未登录
                            if (TextUtils.isEmpty(userAccount))
                            {
                                pendingAction = ACTION_LOGIN;
                                showConfirmPopup("登录提醒", "您未登录，请登录进行保存", "放弃", "去登录", Color.parseColor("#282828"), false);
                                uiHandler.sendEmptyMessageDelayed(MSG_SAVE_FINISHED, 50);
                            }
                            //已登录
                            else
                            {
                                saving = false;
                                syncWithCloud(actionFlag);
                            }
                        }
                        else
                        {
                            if (loadingPopup != null && loadingPopup.isDismiss())
                            {
                                showLoadingText("保存中...");
                            }

                            // The guard is released after 1500 ms whatever the upload result, so a
                            // slow upload does not block later saves; a success still finishes the
                            // activity when it arrives.
                            runUploadInBackground(actionFlag);
                            //强制推迟一下结束保存标记
                            uiHandler.sendEmptyMessageDelayed(MSG_SAVE_FINISHED, 1500);
                        }
                    }
                }
                else
                {
                    // Local mode exit: the mark is recorded as saved, the guard ends and the
                    // activity closes.
                    sendSaveEvent(SaveEventMsg.Type.CHANGE);
                    DaoManager.getInstance(this).updateDocStatus(docId, true);

                    lastSavedMark = editedOutline.getMark();
                    uiHandler.sendEmptyMessageDelayed(MSG_SAVE_FINISHED, 150);
                    finish();
                }
            }
            else
            {
                // A true status means nothing needs uploading, so the activity closes right away.
                uiHandler.sendEmptyMessageDelayed(MSG_SAVE_FINISHED, 50);
                finish();
            }
        }
        else if (actionFlag == ACTION_SHARE)
        {
            // The popup appears only in share mode. The files were written above, so the shared
            // markdown matches the list.
            if (shareMode)
            {
                showSharePopup();
            }

            uiHandler.sendEmptyMessageDelayed(MSG_SAVE_FINISHED, 50);
        }
        else
        {
            // ACTION_BACKGROUND and any other flag keep only the cache and file writes above.
            uiHandler.sendEmptyMessageDelayed(MSG_SAVE_FINISHED, 50);
        }
    }

    public final void runUploadInBackground(int actionFlag)
    {
        // A new plain thread per call, so uploadOutline starts off the UI thread; its follow-up
        // methods use uiHandler or runOnUiThread for UI work.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                uploadOutline(actionFlag);
            }
        }).start();
    }

    /**
     * 本地没有大纲时，把云端大纲写入本地文件
     */
    public final void saveFetchedOutline()
    {
        // The fetched outline is written as the local JSON file, replacing any old file, only when
        // no local outline existed. Its mark was already decrypted in uiHandler, so the file holds
        // plain text like the files writeOutlineFile writes.
        if (fetchedOutline != null && localOutline == null)
        {
            String outlineFilePath = dataDirPath + doc.getKey() + ".JSON";
            if (FileUtils.isFile(outlineFilePath))
            {
                FileUtils.deleteFile(outlineFilePath);
            }

            FileUtils.writeText(outlineFilePath, new Gson().toJson(fetchedOutline), false);
        }
    }

    /**
     * 是模式是否是云模式
     *
     * @return 是否是云模式
     */
    public boolean isCloudMode()
    {
        return cloudMode;
    }

    /**
     * 设置是否是云模式
     *
     * @param cloudMode 是否是云模式
     */
    public void setCloudMode(boolean cloudMode)
    {
        this.cloudMode = cloudMode;
    }

    /**
     * 第一轮获取数据
     */
    public final void fetchBackupOrLocal()
    {
        // Second stage of the remote chain: a backup key, either remoteKey or the document's mkey,
        // leads to fetchBackupOutline; otherwise the local outline is used.
        if (!TextUtils.isEmpty(remoteKey) || !TextUtils.isEmpty(doc.getMkey()))
        {
            fetchBackupOutline();
        }
        else
        {
            applyLocalOutline();
        }
    }

    /**
     * 第二轮获取数据
     */
    public final void applyLocalOutline()
    {
        // Last stage: a local outline is shown if there is one; otherwise the load fails and the
        // activity closes.
        if (localOutline != null)
        {
            applyOutline();
        }
        else
        {
            //显示加载失败，关闭等待。
            showLoadError();
        }
    }

    /**
     * 同步云端数据
     *
     * @param actionFlag 当前操作标识
     */
    public abstract void syncWithCloud(int actionFlag);

    /**
     * 开始生成文案
     */
    public abstract void startGeneration();

    /**
     * 处理取消选择
     *
     * @param cancelText 取消文案
     */
    public void handleCancelChoice(final String cancelText)
    {
        // Only the login prompt's cancel button, recognized by its text 放弃, discards the document;
        // any other cancel does nothing.
        if (pendingAction == ACTION_LOGIN)
        {
            if (cancelText.equals("放弃"))
            {
                discardDocument();
            }
        }
    }

    /**
     * 删除文章
     */
    private void discardDocument()
    {
        // Abandoning clears the status and moves the document with moveDoc, then posts an ABAN
        // event with the document key and closes.
        DaoManager.getInstance(this).updateDocStatus(docId, false);

        //更新回收等级
        DaoManager.getInstance(this).moveDoc(docId, 0);

        sendHandleEvent(HandleEventMsg.Type.ABAN);
        finish();
    }

    /**
     * event事件
     *
     * @param flag 事件类型
     */
    public final void sendHandleEvent(HandleEventMsg.Type flag)
    {
        HandleEventMsg eventMsg = new HandleEventMsg();
        eventMsg.setType(flag);

        // Way reports cloud or local mode, and the data is the document key.
        eventMsg.setWay(cloudMode ? HandleEventMsg.Way.CLOUD : HandleEventMsg.Way.LOCAL);

        eventMsg.setData(doc.getKey());
        EventBus.getDefault().post(eventMsg);
    }

    /**
     * 写入大纲数据
     */
    public final void writeOutlineFile()
    {
        // Needs editedOutline, which saveOutline or onOutlineGenerated sets; without it nothing is
        // written.
        if (editedOutline == null)
        {
            return;
        }

        String outlineFilePath = dataDirPath + doc.getKey() + ".JSON";
        if (FileUtils.isFile(outlineFilePath))
        {
            FileUtils.deleteFile(outlineFilePath);
        }

        // The stored version is one above the loaded one: a loaded ver 3 writes ver 4.
        // outlineVersion itself is not changed here.
        editedOutline.setVer(outlineVersion + 1);
        FileUtils.writeText(outlineFilePath, new Gson().toJson(editedOutline), false);

        writeAigcHeader();
    }

    public final void writeAigcHeader()
    {
        // The bean is nested under the key AIGC, so the front matter line reads AIGC:
        // {"AIGC":{...}}. It sits between --- lines, with a blank line before the mark.
        Map<String, AIGCBean> aigcMap = new HashMap<>();
        aigcMap.put("AIGC", aigcInfo);
        Gson gson = new Gson();
        String dataJson = gson.toJson(aigcMap);
        String aigc = "---\nAIGC: " + dataJson + "\n" + "---\n\n";

        // Overwrites the markdown file named after the document. editedOutline must be non-null
        // here, and both callers ensure this.
        FileUtils.writeText(docDirPath + doc.getName() + ".MD", aigc + editedOutline.getMark(), false);

        DaoManager.getInstance(this).updateDocFlag(docId, true);
    }

    public final void sendSaveEvent(SaveEventMsg.Type flag)
    {
        // Receivers get the document key, the change type, cloudMode as pending, the document type
        // as count and the version of editedOutline, which must be set before this call.
        SaveEventMsg saveEventMsg = new SaveEventMsg();
        saveEventMsg.setDocKey(doc.getKey());
        saveEventMsg.setType(flag);
        saveEventMsg.setPending(cloudMode);
        saveEventMsg.setCount(doc.getType());
        saveEventMsg.setVersion(editedOutline.getVer());
        EventBus.getDefault().post(saveEventMsg);
    }

    public void setThemeColor(final String color)
    {
        // Empty input keeps the current color. The color must be set before onCreate runs initUI
        // and getData to reach the buttons and the first adapter.
        if (!TextUtils.isEmpty(color))
        {
            themeColor = color;
        }
    }

    /**
     * 设置内容发布者
     *
     * @param propagator 内容发布者
     */
    public void setContentPropagator(final String propagator)
    {
        // userAccount becomes the path segment of the remote outline files and the default content
        // propagator; an existing propagator is kept.
        userAccount = propagator;
        if (aigcInfo != null)
        {
            if (TextUtils.isEmpty(aigcInfo.getContentPropagator()))
            {
                aigcInfo.setContentPropagator(userAccount);
            }
        }

        checkUserPermission();
    }

    private void checkUserPermission()
    {
        // Applies only to documents owned by a positive user id. When that user is missing or its
        // UnionID differs from userAccount, the screen shows a toast and finishes.
        if (doc != null && !TextUtils.isEmpty(userAccount) && doc.getUserId() != null && doc.getUserId() > 0)
        {
            NorsavioUser user = DaoManager.getInstance(this).getUserById(doc.getUserId());
            if (user == null || !user.getUnionID().equals(userAccount))
            {
                ToastUtils.showText(this, "无权操作！");
                finish();
            }
        }
    }

    /**
     * 设置加载弹层文本
     */
    public void showLoadingText(final String text)
    {
        // Sets the title; hideLoadingPopup then shows the popup if it is currently dismissed, so
        // the new title becomes visible.
        if (loadingPopup != null)
        {
            loadingPopup.setTitle(TextUtils.isEmpty(text) ? "" : text);
        }

        hideLoadingPopup();
    }

    public void hideLoadingPopup()
    {
        // Shows the popup only when it is dismissed, so repeated calls do not show it twice.
        if (loadingPopup != null && loadingPopup.isDismiss())
        {
            loadingPopup.show();
        }
    }

    public void setTemplateBackground(int id)
    {
        templateSelectLayout.setBackgroundResource(id);
    }

    public void setThemeBackground(int backId, int colorId)
    {
        themeEditLayout.setBackgroundResource(backId);
        themeEditIcon.setColorFilter(ContextCompat.getColor(this, colorId));
        themeEditText.setTextColor(ContextCompat.getColor(this, colorId));
    }

    public abstract void onDocumentDeleted();

    /**
     * 将数据上传到oss接口
     *
     * @param actionFlag 动作标识
     */
    public final void uploadOutline(int actionFlag)
    {
        // Both editedOutline and a token are needed. If either is missing, every action except
        // ACTION_SAVE reports a save failure; ACTION_SAVE simply returns.
        if (editedOutline == null)
        {
            if (actionFlag != ACTION_SAVE)
            {
                showSaveFailure();
            }
            return;
        }

        AliOssStsTokenBean ossStsTokenBean = TokenUtils.getAliOssStsToken(this, "data");
        if (ossStsTokenBean == null)
        {
            if (actionFlag != ACTION_SAVE)
            {
                showSaveFailure();
            }
        }
        else
        {
            // The uploaded copy keeps the version and timestamp but encrypts the mark with the
            // document key. uiHandler decrypts it with the same key when fetchRemoteOutline reads
            // data.outline/<account>/<key>.JSON back.
            OutlineDataBean outlineDataBean = new OutlineDataBean();
            outlineDataBean.setVer(editedOutline.getVer());
            outlineDataBean.setTimeStamp(editedOutline.getTimeStamp());
            if (!TextUtils.isEmpty(editedOutline.getMark()))
            {
                outlineDataBean.setMark(AesUtils.encrypt(doc.getKey(), editedOutline.getMark()));
            }

            AliOssUtils.upload(this, "data", ossStsTokenBean, "data.outline/" + userAccount + "/" + doc.getKey() + ".JSON", new Gson().toJson(outlineDataBean).getBytes(StandardCharsets.UTF_8), new OSSResultHandleCallback()
            {
                @Override
                public void onError(int operationType, OSSRequest request, Exception error)
                {
                    super.onError(operationType, request, error);
                    finishUploadFailure(actionFlag);
                }

                @Override
                public void onSuccess(OSSRequest request, OSSResult result)
                {
                    super.onSuccess(request, result);
                    finishUploadSuccess(actionFlag);
                }
            });
        }
    }

    /**
     * 上传失败处理
     *
     * @param actionFlag 标识
     */
    public final void finishUploadFailure(int actionFlag)
    {
        // An exit failure shows the failure toast and the user stays on the screen; other actions
        // only end the guard and close the loading popup.
        if (actionFlag == ACTION_EXIT)
        {
            showSaveFailure();
        }
        else
        {
            uiHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 50);
            uiHandler.sendEmptyMessageDelayed(MSG_SAVE_FINISHED, 50);
        }
    }

    /**
     * 上传成功处理
     *
     * @param actionFlag 标识
     */
    public final void finishUploadSuccess(int actionFlag)
    {
        // A successful upload posts a CHANGE event, marks the document saved, keeps the mark and
        // ends the guard; for an exit the activity then closes.
        sendSaveEvent(SaveEventMsg.Type.CHANGE);

        DaoManager.getInstance(this).updateDocStatus(docId, true);

        lastSavedMark = editedOutline.getMark();

        uiHandler.sendEmptyMessageDelayed(MSG_SAVE_FINISHED, 50);
        uiHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 50);

        if (actionFlag == ACTION_EXIT)
        {
            finish();
        }
    }

    /**
     * 显示数据保存失败
     */
    public void showSaveFailure()
    {
        // Handler messages and runOnUiThread make this callable from the upload thread.
        uiHandler.sendEmptyMessageDelayed(MSG_SAVE_FINISHED, 50);
        uiHandler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 50);

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ToastUtils.showText(BaseGenerateActivity.this, getString(R.string.save_data_fail));
            }
        });
    }

    public void handlePendingAction()
    {
        // Confirming exit before generation finished posts DEL and deletes the document.
        // onDocumentDeleted runs only if generatedLength plus editedLength is positive, so 0 + 0
        // skips it. After generation, confirming saves with ACTION_EXIT instead.
        if (pendingAction == ACTION_EXIT)
        {
            if (!generateFinished)
            {
                //删除数据
                sendHandleEvent(HandleEventMsg.Type.DEL);

                DaoManager.getInstance(this).deleteDoc(docId);

                if (generatedLength + editedLength > 0)
                {
                    //删除数据
                    onDocumentDeleted();
                }
                finish();
            }
            else
            {
                saveOutline(ACTION_EXIT);
            }
        }
        else if (pendingAction == ACTION_LOGIN)
        {
            // Confirming login opens the activity set through setTargetActivity; with none set,
            // nothing happens.
            if (targetActivityClass != null)
            {
                Intent intent = new Intent(this, targetActivityClass);
                startActivity(intent);
            }
        }
    }

    public abstract void openEditor();

    public void fetchRemoteOutline(String remote)
    {
        remoteKey = remote;

        // The base URL comes from stored settings unless the OSS token carries its own. The path
        // matches the upload path in uploadOutline, and the timestamp query makes each URL unique,
        // so a cached copy of an earlier response is not returned.
        String baseUrl = SharedObsUtils.getDataBaseUrl(this);
        //有OSS地址时优先使用
        AliOssStsTokenBean ossStsTokenBean = AliOssUtils.getToken(this, "data", false);
        if (ossStsTokenBean != null && !TextUtils.isEmpty(ossStsTokenBean.getBaseUrl()))
        {
            baseUrl = ossStsTokenBean.getBaseUrl();
        }

        baseUrl += "data.outline/" + userAccount + "/" + doc.getKey() + ".JSON";
        baseUrl += "?v=" + System.currentTimeMillis();

        //获取云端大纲
        Call<String> callFile = obsAskService.getFile(baseUrl, new HashMap<>());
        enqueueFetch(callFile, KEY_DATA_TYPE);
    }

    public final void fetchBackupOutline()
    {
        // The Huawei token's backups URL replaces the stored backup base URL when present. The
        // file read is data.mkey/<account>/<remoteKey or mkey>.JSON.
        HuaweiTokenBean huaweiTokenBean = HuaweiObsUtils.getToken(this, "data", false, false);
        String backupsBaseUrl = SharedObsUtils.getBackupsBaseUrl(this);
        if (huaweiTokenBean != null && huaweiTokenBean.getBackups() != null && !TextUtils.isEmpty(huaweiTokenBean.getBackups().getBaseUrl()))
        {
            backupsBaseUrl = huaweiTokenBean.getBackups().getBaseUrl();
        }
        //获取备份大纲
        String baseUrl = backupsBaseUrl + "data.mkey" + "/" + userAccount + "/" + (TextUtils.isEmpty(remoteKey) ? doc.getMkey() : remoteKey) + ".JSON";
        Call<String> callFile = obsAskService.getFile(baseUrl, new HashMap<>());
        enqueueFetch(callFile, MKEY_DATA_TYPE);
    }

    private void enqueueFetch(Call<String> callFile, final String key)
    {
        callFile.enqueue(new Callback<String>()
        {
            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                // Each failure moves one step down the chain: cloud falls to backup-or-local, and
                // backup falls to local.
                if (!TextUtils.isEmpty(key))
                {
                    if (key.equals(KEY_DATA_TYPE))
                    {
                        fetchBackupOrLocal();
                    }
                    else if (key.equals(MKEY_DATA_TYPE))
                    {
                        applyLocalOutline();
                    }
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                // Only a successful response with a non-empty body is passed on; any other
                // response is treated as a failure with a null throwable.
                if (response != null && response.isSuccessful() && !TextUtils.isEmpty(response.body()))
                {
                    if (!TextUtils.isEmpty(key))
                    {
                        // The body is handed to uiHandler, so parsing, decryption and display
                        // happen on the UI thread.
                        pendingMessage = new Message();
                        pendingMessage.obj = response.body();

                        if (key.equals(KEY_DATA_TYPE))
                        {
                            pendingMessage.what = MSG_OUTLINE_DATA;
                        }
                        else if (key.equals(MKEY_DATA_TYPE))
                        {
                            pendingMessage.what = MSG_MKEY_DATA;
                        }

                        uiHandler.sendMessage(pendingMessage);
                    }
                }
                else
                {
                    this.onFailure(call, null);
                }
            }
        });
    }

    /*
     *********************************************************************
     *分享回调
     *********************************************************************
     */

    @Override
    public void onMoreClick()
    {

    }

    public final void initNetwork()
    {
        //用OkHttp实现网络请求
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        // The scalars converter returns the body as a plain String. Connect, read and write each
        // have a 60 second limit.
        retrofit = new Retrofit.Builder().baseUrl(SharedObsUtils.getBaseUrl(this))
                .addConverterFactory(ScalarsConverterFactory.create()).client(okHttpClient).build();
        obsAskService = retrofit.create(ObsAskService.class);
    }

    public final void loadOutlineCandidates()
    {
        //先读取缓存数据
        String diskData = DiskLruCacheUtils.read(this, doc.getKey());
        //然后读取本地大纲文件
        String dataFilePath = dataDirPath + doc.getKey() + ".JSON";

        // Three candidates are read: the disk cache entry and the JSON file under the document
        // key, and the JSON file under mkey, whose encrypted mark is decrypted here. The newest
        // timestamp wins, and ties go to the earlier source in the order cache, file, mkey file.
        OutlineDataBean tempData = null;
        OutlineDataBean fileDataBean = null;
        OutlineDataBean remoteDataBean = null;

        if (!TextUtils.isEmpty(diskData))
        {
            tempData = new Gson().fromJson(diskData, OutlineDataBean.class);
        }

        //读取文件
        if (FileUtils.isFile(dataFilePath))
        {
            String filePrintString = FileUtils.readFile(dataFilePath, "UTF-8").toString();
            if (!TextUtils.isEmpty(filePrintString))
            {
                fileDataBean = new Gson().fromJson(filePrintString, OutlineDataBean.class);
            }
        }

        if (!TextUtils.isEmpty(doc.getMkey()))
        {
            //读取MKEY文件
            String MKeyFilePath = dataDirPath + doc.getMkey() + ".JSON";
            if (FileUtils.isFile(MKeyFilePath))
            {
                String filePrintString = FileUtils.readFile(MKeyFilePath, "UTF-8").toString();
                if (!TextUtils.isEmpty(filePrintString))
                {
                    remoteDataBean = new Gson().fromJson(filePrintString, OutlineDataBean.class);

                    if (remoteDataBean != null)
                    {
                        if (!TextUtils.isEmpty(remoteDataBean.getMark()))
                        {
                            remoteDataBean.setMark(AesUtils.decrypt(doc.getKey(), remoteDataBean.getMark()));
                        }
                    }
                }
            }
        }

        if (tempData != null)
        {
            localOutline = tempData;
        }

        if (fileDataBean != null)
        {
            // A later source replaces the current pick only when it is strictly newer: with the
            // cache and the file both at 100 the cache stays, while a file at 101 wins.
            if (localOutline == null || fileDataBean.getTimeStamp() > localOutline.getTimeStamp())
            {
                localOutline = fileDataBean;
            }
        }

        if (remoteDataBean != null)
        {
            if (localOutline == null || remoteDataBean.getTimeStamp() > localOutline.getTimeStamp())
            {
                localOutline = remoteDataBean;
            }
        }

        // A document with a positive cloud id goes to loadCloudDocument; any other document is
        // shown or generated directly.
        if (doc.getCloudId() != null && doc.getCloudId() > 0)
        {
            loadCloudDocument();
        }
        else
        {
            applyOutline();
        }
    }

    /**
     * 加载云端文档
     */
    public abstract void loadCloudDocument();

    /**
     * 显示加载错误
     */
    public void showLoadError()
    {
        // Shows an error toast and finishes 100 ms later; used when no outline can be shown.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ToastUtils.showText(BaseGenerateActivity.this, "数据加载错误!");
            }
        });

        uiHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                finish();
            }
        }, 100);
    }

    /**
     * 关闭加载弹层
     */
    public void dismissLoading()
    {
        // Dismisses only a showing popup, so the delayed MSG_DISMISS_LOADING messages have no
        // effect when nothing is shown.
        if (loadingPopup != null && loadingPopup.isShow())
        {
            loadingPopup.dismiss();
        }
    }

    /**
     * 发生异常终止操作-失败回调
     */
    public void finishGenerateFailure()
    {
        // Acts only while a BaseGenerateActivity is the current activity. After 200 ms a
        // never-uploaded document is deleted with a DEL event, and the screen closes in either
        // case.
        Activity topActivity = ActivityUtils.getCurrentActivity();
        if (topActivity != null && topActivity instanceof BaseGenerateActivity)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    ToastUtils.showText(BaseGenerateActivity.this, "文案生成失败！");
                }
            });

            uiHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (doc.getCloudId() == null || doc.getCloudId() == 0)
                    {
                        //删除数据
                        sendHandleEvent(HandleEventMsg.Type.DEL);

                        DaoManager.getInstance(BaseGenerateActivity.this).deleteDoc(docId);
                    }

                    //关闭页面
                    finish();
                }
            }, 200);
        }
    }

    /**
     * 本地生成数据通知
     *
     * @param markText 文案
     * @param flag     0 是增量添加 1是不管什么都添加
     */
    public void appendMarkLines(String markText, int flag)
    {
        // Splits markText on newlines into list entries. Text before a newline is appended to the
        // last entry, so streamed chunks continue a partly received line. After each newline a new
        // empty entry opens, unless the last entry is still empty, which collapses blank lines.
        // Trace, empty list, "a\n\nb": "a" gives ["a",""], the empty piece leaves ["a",""], and
        // the remainder gives ["a","b"].
        if (TextUtils.isEmpty(markText))
        {
            return;
        }

        int startPosition = 0;
        int lastIndex = 0;
        int origNums = generateDataList.size();
        lastIndex = markText.indexOf("\n", startPosition);

        while (lastIndex > -1)
        {
            String currentString = markText.substring(startPosition, lastIndex);
            //列表为空时新建一条
            if (generateDataList.size() == 0)
            {
                currentGenerateData = new GenerateDataBean();
                currentGenerateData.setMark(currentString);
                generateDataList.add(currentGenerateData);
            }
            else
            {
                //取最后一个数据
                currentGenerateData = generateDataList.get(generateDataList.size() - 1);

                currentGenerateData.setMark(currentGenerateData.getMark() + currentString);
            }

            //如果当前结尾不是空的
            if (!TextUtils.isEmpty(currentGenerateData.getMark()))
            {
                //初始化新的
                currentGenerateData = new GenerateDataBean();
                currentGenerateData.setMark("");
                generateDataList.add(currentGenerateData);
            }

            startPosition = lastIndex + 1;
            lastIndex = markText.indexOf("\n", startPosition);
        }

        //处理剩下的数据
        String currentString = markText.substring(startPosition);
        // Text after the last newline stays in the last entry without opening a new one, so the
        // next chunk continues the same line.
        if (!TextUtils.isEmpty(currentString))
        {
            //列表为空时新建一条
            if (generateDataList.size() == 0)
            {
                currentGenerateData = new GenerateDataBean();
                currentGenerateData.setMark(currentString);
                generateDataList.add(currentGenerateData);
            }
            else
            {
                //取最后一个数据
                currentGenerateData = generateDataList.get(generateDataList.size() - 1);

                currentGenerateData.setMark(currentGenerateData.getMark() + currentString);
            }
        }

        // Flag 0 sends narrow notifications. With one entry "ab" and the chunk "c\nd", the list
        // becomes ["abc","d"], so item 0 changes, one item is inserted at 1, and the view scrolls
        // to the last row. A chunk without a newline only changes the last row. Any other flag
        // refreshes all rows.
        if (flag == 0)
        {
            int newSize = generateDataList.size();
            //说明是编辑结果，因为只有一行
            if (newSize == origNums)
            {
                generateAdapter.notifyItemRangeChanged(newSize - 1, 1);
            }
            else
            {
                // The piece may also have added text to what was the last entry.
                if (origNums > 0)
                {
                    generateAdapter.notifyItemRangeChanged(origNums - 1, 1);
                }
                generateAdapter.notifyItemRangeInserted(origNums, newSize - origNums);
            }
            generateRecycler.scrollToPosition(newSize - 1);
        }
        else
        {
            generateAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 生成完成后整理大纲
     */
    public void onOutlineGenerated()
    {
        // Set before the size check, so from here on back presses and background stops save the
        // outline instead of offering to abandon it.
        generateFinished = true;

        // Five or fewer entries count as a failed generation and end the screen through
        // finishGenerateFailure.
        int docSlideNums = generateDataList.size();

        //文案少于6页，就说明生成有问题。
        if (docSlideNums <= 5)
        {
            finishGenerateFailure();
            return;
        }

        //提取标题
        int indexOfContents = -1;

        // Rebuilds the full mark from the non-empty entries, joined by newlines. When the text
        // came from the intent, each "# " heading renames the document to the heading, cut to 35
        // characters. The last such heading becomes the holder of the contents.
        String currentMark = "";
        for (int i = 0; i < docSlideNums; i++)
        {
            String dataMark = generateDataList.get(i).getMark();
            if (!TextUtils.isEmpty(dataMark))
            {
                dataMark = i < docSlideNums - 1 ? dataMark + "\n" : dataMark;
                currentMark += dataMark;

                if (dataMark.startsWith("# "))
                {
                    if (!TextUtils.isEmpty(docText))
                    {
                        String title = dataMark.replace("# ", "").trim();
                        if (!TextUtils.isEmpty(title))
                        {
                            String fileName = title.length() > 35 ? title.substring(0, 35) : title;
                            DaoManager.getInstance(this).renameDoc(docId, fileName);
                        }
                    }

                    indexOfContents = i;
                }
            }
        }

        // Every "## " entry in the list, wherever it appears, is collected into that heading's
        // contents, replacing any earlier contents list.
        if (indexOfContents >= 0)
        {
            generateDataList.get(indexOfContents).setContents(new ArrayList<GenerateDataBean>());
            for (int i = 0; i < docSlideNums; i++)
            {
                String dataMark = generateDataList.get(i).getMark();
                if (!TextUtils.isEmpty(dataMark))
                {
                    if (dataMark.startsWith("## "))
                    {
                        generateDataList.get(indexOfContents).getContents().add(generateDataList.get(i));
                    }
                }
            }
        }

        //重新编辑
        generateAdapter.setEditMode(true);
        loadingLayout.setVisibility(View.GONE);

        // The list scrolls to the top at 50 ms; at 100 ms MSG_GENERATE_FINISHED shows the controls
        // or, in share mode, saves and shares.
        uiHandler.sendEmptyMessageDelayed(MSG_SCROLL_TOP, 50);
        uiHandler.sendEmptyMessageDelayed(MSG_GENERATE_FINISHED, 100);

        // The finished text goes to the disk cache, so it is the newest candidate on the next load
        // even before any save; no version is set here.
        editedOutline = new OutlineDataBean();
        editedOutline.setMark(currentMark);
        editedOutline.setTimeStamp(System.currentTimeMillis() / 1000);
        DiskLruCacheUtils.write(this, doc.getKey(), new Gson().toJson(editedOutline));
    }
}
