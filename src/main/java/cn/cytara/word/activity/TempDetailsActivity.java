package cn.cytara.word.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.customerlib.bean.CustomerArticleDataBean;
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
import cc.norsavio.lib.bean.CategoryBean;
import cc.norsavio.lib.bean.CategoryItemBean;
import cc.norsavio.lib.bean.CategoryListsBean;
import cc.norsavio.lib.bean.OrderCreateBean;
import cc.norsavio.lib.bean.TemplateBean;
import cc.norsavio.lib.bean.TemplateDetailsBean;
import cc.norsavio.lib.bean.TemplateDownAddrBean;
import cc.norsavio.lib.bean.UserApplyDataBean;
import cc.norsavio.lib.bean.UserAuthCollectBean;
import cc.norsavio.lib.bean.UserCollectBean;
import cc.norsavio.lib.config.ProjectConfig;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.CategoryUtils;
import cc.norsavio.lib.utils.ImgUtils;
import cc.norsavio.lib.utils.OnlineUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.oslib.utils.NativeUtils;
import cc.norsavio.sharelib.bean.ShareDataBean;
import cc.norsavio.sharelib.view.ShareLinkView;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.FakeBoldUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.PatternUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.utilslib.utils.UriUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;
import cc.norsavio.viewlib.view.PermissionView;

import cn.cytara.word.R;
import cn.cytara.word.adapter.BannerTempImgAdapter;
import cn.cytara.word.adapter.TempPageAdapter;
import cn.cytara.word.adapter.TempRecommendsAdapter;
import cn.cytara.word.listener.OnTemplateDetailsListener;
import cn.cytara.word.utils.HeaderUtils;
import cn.cytara.word.utils.MarkUtils;
import cn.cytara.word.utils.RecordUtils;
import cn.cytara.word.view.HeaderSearchTitleView;
import cn.cytara.word.view.MarkAiEditView;
import cn.cytara.word.view.MarkAiExportView;
import cn.cytara.word.view.VipTipsView;

import com.bumptech.glide.Glide;
import com.jzvd.Jzvd;
import com.jzvd.JzvdStd;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.tauth.Tencent;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 模板详情页面
*/
public class TempDetailsActivity extends BaseActivity implements OnRecyclerViewItemClickListener, OnTemplateDetailsListener, HeaderSearchTitleView.OnHeaderSearchTitleListener, MarkAiEditView.OnMarkAiEditListener, MarkAiExportView.OnMarkAiExportListener, JsCallbackReceiver, VipTipsView.OnVipListener {
    // 模板详情消息
    public static final int MSG_TEMPLATE_DETAILS = 20001;
    // 更新页码
    public static final int MSG_PAGE_UPDATE = 20002;
    // 收藏消息
    public static final int MSG_COLLECT = 20003;
    // 申请使用消息
    public static final int MSG_USER_APPLY = 20004;
    // 下载地址消息
    public static final int MSG_DOWN_ADDR = 20005;
    // 订单消息
    public static final int MSG_ORDER = 20006;
    public static final int REQUEST_CANCEL_COLLECT = 20001;
    public static final int REQUEST_LOGIN_PROMPT = 20002;
    // 隐藏加载弹窗
    private static final int MSG_REFRESH_STATE = 10002;
    // 消息
    public Message message;
    // 屏幕宽度
    public int screenWidth;
    // 屏幕边距
    public int edgeMargin;
    // 模板ID
    public int templateId;
    // 收藏结果
    public UserAuthCollectBean collectAuth;
    // 模板详情接口响应返回数据
    public TemplateDetailsBean templateDetails;
    // 订单数据
    public OrderCreateBean orderBean;
    // 权限申请数据
    public UserApplyDataBean applyData;
    // 下载地址
    public TemplateDownAddrBean downAddr;
    // 头部
    public HeaderSearchTitleView headerView;
    // 图片
    public Banner imageBanner;
    // 图片适配器
    public BannerTempImgAdapter bannerAdapter;
    // 页码
    public TextView pageIndicator;
    public int currentPage = 1;
    public int pageCount;
    // 列表
    public RecyclerView pagesRecycler;
    public TempPageAdapter pageAdapter;
    public ImageView vipInterImage;
    // 收藏
    public TextView collectText;
    // 大图
    public LinearLayout bigCoverLayout;
    public ImageView bigCoverImage;
    // 描述
    public TextView descText;
    // 使用
    public LinearLayout useLayout;
    public TextView customerText;
    public TextView useApplyText;
    public Button userApplyButton;
    // ai
    public CardView aiCard;
    public TextView themeEditText;
    // 收藏
    public LinearLayout aiCollectLayout;
    public ImageView aiCollectImage;
    public TextView aiCollectText;
    public View spaceView;
    public ImageView playImage;
    // 列表管理器
    public LinearLayoutManager pagesLayoutManager;
    public String extractedText;
    // 第一页时是否显示页码
    public boolean isUseAllowed = true;
    // 消息处理
    public Handler messageHandler = new Handler(Looper.myLooper()) {
        @Override
        public void  handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_TEMPLATE_DETAILS: // 模板详情
                    templateDetails = (TemplateDetailsBean) msg.obj;
                    if (templateDetails != null) {
                        if (templateDetails.getStateCode() == 0) { // 模板详情
                            bindTemplateDetails();
                            break;
                        } else if (templateDetails.getStateCode() == 30001) { // 商品不存在
                            ToastUtils.showText(TempDetailsActivity.this, "商品不存在");
                        }
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 150);
                    }
                    break;
                case MSG_PAGE_UPDATE: // 更新页码
                    if (pageIndicator != null) {
                        pageIndicator.setText(currentPage + "/" + pageCount);
                    }
                    if (currentPage - 1 < 0) {
                        return;
                    }
                    if (currentPage - 1 <= 0 && !isUseAllowed) {
                        pageIndicator.setVisibility(View.GONE);
                    } else {
                        pageIndicator.setVisibility(View.VISIBLE);
                    }
                    imageBanner.setCurrentItem(currentPage - 1);
                    int nextNum = currentPage - 1;
                    // 做一个定位处理
                    int firstIndex = pagesLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastIndex = pagesLayoutManager.findLastCompletelyVisibleItemPosition();
                    int clickIndex = pageAdapter.getSelectedPosition();
                    if (firstIndex >= 0 && lastIndex >= 0) {
                        if (firstIndex <= nextNum && nextNum <= lastIndex) { // 在显示范围内
                            if (clickIndex < nextNum) { // 选中比下标大
                                if (nextNum < pageCount - 1) {
                                    nextNum += 1;
                                }
                            } else if (clickIndex > nextNum) { // 选中比下标小
                                if (nextNum > 0) {
                                    nextNum -= 1;
                                }
                            }
                        } else { // 不在显示范围内，需要定位
                            if (nextNum < firstIndex) { // 选中比第一个下标小
                                if (nextNum > 0) {
                                    nextNum -= 1;
                                }
                            } else if (nextNum > lastIndex) { // 选中比最后一个下标大
                                if (nextNum < pageCount - 1) {
                                    nextNum += 1;
                                }
                            }
                        }
                    }
                    // 执行定位
                    pagesRecycler.scrollToPosition(nextNum);
                    // 设置选中状态
                    pageAdapter.setSelectedPosition(currentPage - 1);
                    break;
                case MSG_COLLECT: // 收藏消息
                    collectAuth = (UserAuthCollectBean) msg.obj;
                    if (collectAuth != null) {
                        ToastUtils.showText(TempDetailsActivity.this, collectAuth.getMsg());
                        if (templateDetails != null) {
                            if (templateDetails.getData() != null) {
                                if (collectAuth.getStateCode() == 0) { // 收藏成功
                                    templateDetails.getData().setCollect(collectAuth.getData());
                                } else if (collectAuth.getStateCode() == 60024) { // 已收藏
                                    if (templateDetails.getData().getCollect() == null) {
                                        templateDetails.getData().setCollect(new UserCollectBean());
                                    }
                                } else if (collectAuth.getStateCode() == 60025) { // 未收藏
                                    if (templateDetails.getData().getCollect() != null) {
                                        templateDetails.getData().setCollect(null);
                                    }
                                }
                                // 刷新收藏状态
                                refreshCollectState();
                            }
                        }
                    }
                    break;
                case MSG_USER_APPLY: // 用户申请
                    applyData = (UserApplyDataBean) msg.obj;
                    if (applyData != null) {
                        // 判断申请详情
                        if (applyData.getStateCode() == 0) { // 获取权限成功
                            if (applyData.getData() != null) {
                                // 处理权限
                                handleApplyStatus();
                                break;
                            }
                        } else {
                            ToastUtils.showText(TempDetailsActivity.this, "获取失败，请重试！");
                        }
                    }
                    // 消息延迟
                    sendEmptyMessageDelayed(MSG_REFRESH_STATE, 50);
                    break;
                case MSG_DOWN_ADDR: // 获取下载地址权限
                    downAddr = (TemplateDownAddrBean) msg.obj;
                    if (downAddr != null) {
                        // 判断申请详情
                        if (downAddr.getStateCode() == 0) { // success
                            if (downAddr.getData() != null && downAddr.getData().getApply() != null) {
                                if (downAddr.getData().getApply().isApply()) { // 可下载使用
                                    // 判断下载地址
                                    if (!TextUtils.isEmpty(downAddr.getData().getDownAddr())) { // 有下载地址
                                        // 下载模板
                                        downloadTemplate();
                                        break;
                                    }
                                } else { // 不可下载使用
                                    if (downAddr.getData().getApply().getVip() != null) { // 会员信息
                                        if (downAddr.getData().getApply().getVip().getVaildTime() >= 948672000L) {
                                            ToastUtils.showText(TempDetailsActivity.this, "您的操作过于频繁，请稍后再试！");
                                        } else { // 会员使用次数
                                            if (downAddr.getData().getApply().getVip().getNum() > 0) {
                                                ToastUtils.showText(TempDetailsActivity.this, "今日次数已使用完毕！");
                                            } else {
                                                ToastUtils.showText(TempDetailsActivity.this, "你还没有使用权限！");
                                            }
                                        }
                                    } else {
                                        ToastUtils.showText(TempDetailsActivity.this, "你还没有使用权限！");
                                    }
                                }
                            }
                        } else {
                            ToastUtils.showText(TempDetailsActivity.this, "下载失败，请重试！");
                        }
                    }
                    // 消息延迟
                    sendEmptyMessageDelayed(MSG_REFRESH_STATE, 50);
                    break;
                case MSG_ORDER: // 生成订单
                    orderBean = (OrderCreateBean) msg.obj;
                    if (orderBean != null) {
                        // 判断状态
                        if (orderBean.getStateCode() == 0) { // 成功
                            if (orderBean.getData() != null) {
                                // 打开订单支付
                                openOrderPay();
                            }
                        } else {
                            ToastUtils.showText(TempDetailsActivity.this, "订单创建失败，请重试！");
                        }
                    }
                    break;
                case MSG_REFRESH_STATE:
                    hideLoadingPopup();
                    break;
            }
        }
    };
    // 列表
    public RecyclerView recommendsRecycler;
    public TempRecommendsAdapter recommendsAdapter;
    public TextView priceText;
    public boolean inlineDestroy = false;
    // 推荐
    public LinearLayout recommendsLayout;
    public TextView recommendTitleText;
    public CustomerArticleDataBean articleData;
    // 标题信息
    public TextView titleText;
    public TextView browseText;
    public TextView collectCountText;
    public TextView copyrightText;
    // 分享
    public ShareLinkView shareLinkView;
    public ShareDataBean shareData;
    // ai编辑
    public MarkAiEditView aiEditView;
    public long folderId;
    public String sourceTitle;
    public int categoryId;
    public String localFilePath;
    public int languageType = 0; // 大于0时生效：2为英文，其余为中文
    public String cloudDocKey;
    // ai导出
    public MarkAiExportView aiExportView;
    // 是否在选择文件
    public boolean pickingFile = false;
    // 编辑弹窗
    public BasePopupView editPopup;
    // 导出弹窗
    public BasePopupView exportPopup;
    // vip提示弹窗
    public BasePopupView vipPopup;
    public VipTipsView vipTipsView;
    public String vipTipTitle = "非会员使用提醒";
    public String vipTipContent = "加入会员，全平台资源免费使用";
    public String vipTipButton = "购买使用";
    public String vipTipAction = "开通会员";
    // 会员提示
    public VipTipsView memberTipsView;
    // 封面
    public RelativeLayout coverContainer;
    public View coverBgView;
    public ImageView coverImage;
    public JzvdStd videoPlayer;
    // 重播
    public LinearLayout replayLayout;
    // 权限弹窗
    public PermissionView permissionView;
    // 判断是否跳往其他界面
    public boolean navigatingAway = false; // 默认false：此界面存留在手机应用中，true：点击跳转到其他界面
    // 下载监听
    public FileDownloadSampleListener downloadListener = new FileDownloadSampleListener() {
        @Override
        public void completed(BaseDownloadTask task) {
            super.completed(task);
            onDownloadResult(task, false);
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            onDownloadResult(task, true);
        }
    };

    @Override
    public void onBeforeInitTitle() {
        this.setContentView(R.layout.activity_temp_details);
    }

    @Override
    public void afterViewsReady() {
        // 获取传递过来的参数
        templateId = getIntent().getIntExtra("id", 0);
        inlineDestroy = getIntent().getBooleanExtra("inlineDestroy", false);
        folderId = getIntent().getLongExtra("folderId", 1L);
        // 初始化下载管理器
        FileDownloader.setup(this);
        // 获取屏幕宽度
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        // 获取边距
        edgeMargin = (int) DisplayUtils.dp2px(this, 15);
        // 图片行列
        pagesLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        pagesRecycler.setLayoutManager(pagesLayoutManager);
        // 推荐
        layoutManager =  new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recommendsRecycler.setLayoutManager(layoutManager);
        // 分享链接
        shareLinkView.setupShareApis("YOUR_WECHAT_APP_ID", "YOUR_QQ_APP_ID", "YOUR_DINGTALK_APP_ID", getString(R.string.app_name), !TextUtils.isEmpty(SharedUtils.getMpId(this)), SharedUtils.getMpId(this));
        // 适配尺寸
        adjustBannerSize();
    }

    @Override
    public void onBeforeRegisterLaunchers() {
        vipInterImage.setOnClickListener(this);
        playImage.setOnClickListener(this);
        replayLayout.setOnClickListener(this);
        copyrightText.setOnClickListener(this);
        customerText.setOnClickListener(this);
        collectText.setOnClickListener(this);
        useApplyText.setOnClickListener(this);
        themeEditText.setOnClickListener(this);
        userApplyButton.setOnClickListener(this);
        aiCollectLayout.setOnClickListener(this);
        aiEditView.setOnMarkAiEditListener(this);
        aiExportView.setOnMarkAiExportListener(this);
        // 头部
        headerView.setOnHeaderSearchTitleListener(this);
        // vip提示
        vipTipsView.setOnVipListener(this);
        memberTipsView.setOnVipListener(this);
        // 视频
        videoPlayer.setOnJZVDListener(new JzvdStd.OnJZVDListener() {
            @Override
            public void onCompletion() {
                // 结束方法
                videoPlayer.reset();
                videoPlayer.setVisibility(View.GONE);
                playImage.setVisibility(View.GONE);
                replayLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScreenChanged(int sec) {

            }
        });
    }

    // 初始化数据
    @Override
    public void onInitFinished() {
        // 回显属性
        restoreLoginState();
        // 加载vip图
        loadVipImage();
        // 加载分类
        loadCategories();
        // 加载模板详情
        requestTemplateDetails();
    }

    @Override
    public void onTemplateSelected(int pageNum) {
        if (pageNum == 0) {
            isUseAllowed = false;
        } else {
            isUseAllowed = true;
        }
        // 更新页面状态
        messageHandler.sendEmptyMessage(MSG_PAGE_UPDATE);
    }

    // 刷新收藏状态
    public final void refreshCollectState() {
        if (templateDetails != null) {
            if (templateDetails.getData() != null) {
                // 收藏
                Drawable drawableImg = ContextCompat.getDrawable(this, templateDetails.getData().getCollect() != null ? R.mipmap.icon_template_collected : R.mipmap.icon_template_collect);
                collectText.setCompoundDrawablesWithIntrinsicBounds(null, drawableImg, null, null);
                if (templateDetails.getData().getCollect() != null) {
                    collectText.setText("已收藏");
                    aiCollectImage.setImageResource(R.mipmap.icon_template_collected); // 设置收藏图标
                    aiCollectText.setTextColor(ContextCompat.getColor(this, R.color.theme_blue)); // 设置收藏文字颜色
                    aiCollectText.setText("已收藏");
                } else {
                    collectText.setText("收藏");
                    aiCollectImage.setImageResource(R.mipmap.icon_template_collect); // 设置收藏图标
                    aiCollectText.setTextColor(ContextCompat.getColor(this, cc.norsavio.lib.R.color.color888)); // 设置收藏文字颜色
                    aiCollectText.setText("收藏");
                }
            }
        }
    }

    // 加载数据
    public final void bindTemplateDetails() {
        if (templateDetails != null) {
            if (templateDetails.getData() != null) {
                // 初始化分享实体
                shareData = new ShareDataBean();
                // 编辑样式显示
                if (templateDetails.getData().getEditType() != 6) {
                    useLayout.setVisibility(View.VISIBLE);
                } else {
                    // ai编辑加载分类详情
                    resolveCategory();
                    // 分类未确定或为演示分类时显示ai编辑
                    if (categoryId == 0 || categoryId == 1) {
                        aiCard.setVisibility(View.VISIBLE);
                        // 布局参数更改
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, edgeMargin * 10);
                        spaceView.setLayoutParams(params);
                    } else {
                        useLayout.setVisibility(View.VISIBLE);
                    }
                }
                // 模板图片
                if (templateDetails.getData().getImages() != null && templateDetails.getData().getImages().size() > 0) {
                    // 显示图片
                    bannerAdapter = new BannerTempImgAdapter(this, templateDetails.getData().getImages(), templateDetails.getData().getInfo() != null ? templateDetails.getData().getInfo().getVideoAddr() : "", this);
                    // 页码
                    pageCount = templateDetails.getData().getImages().size();
                    // 更新页码
                    messageHandler.sendEmptyMessage(MSG_PAGE_UPDATE);
                    imageBanner.setAdapter(bannerAdapter, false).setScrollTime(500).isAutoLoop(false).setLoopTime(5000).addOnPageChangeListener(new OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            currentPage = position + 1;
                            // 更新页码
                            messageHandler.sendEmptyMessage(MSG_PAGE_UPDATE);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });
                    // 加载页码适配器
                    pageAdapter = new TempPageAdapter(this, templateDetails.getData().getImages(), this);
                    pagesRecycler.setAdapter(pageAdapter);
                } else {
                    pagesRecycler.setVisibility(View.GONE);
                    // 封面显示
                    coverContainer.setVisibility(View.VISIBLE);
                    // 大图显示
                    bigCoverLayout.setVisibility(View.VISIBLE);
                    // 封面图
                    if (!TextUtils.isEmpty(templateDetails.getData().getImgUrl())) {
                        // 自适应大小
                        ImgUtils.loadTemplateCover(this, templateDetails.getData().getImgUrl(), coverImage, 4);
                        ImgUtils.loadCoverByType(this, templateDetails.getData().getImgUrl(), bigCoverImage, 4, 1);
                    }
                    // 显示视频
                    if (templateDetails.getData().getInfo() != null) {
                        // 视频地址
                        if (!TextUtils.isEmpty(templateDetails.getData().getInfo().getVideoAddr())) {
                            videoPlayer.setUp(templateDetails.getData().getInfo().getVideoAddr(), ""); // 设置视频地址
                            playImage.setVisibility(View.VISIBLE);
                            // 设置透明度
                            coverBgView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_transparent_40));
                            // 设置封面图
                            if (!TextUtils.isEmpty(templateDetails.getData().getImgUrl())) {
                                ImgUtils.loadTemplateCover(this, templateDetails.getData().getImgUrl(), videoPlayer.posterImageView, 4);
                            }
                        }
                        // 描述
                        if (!TextUtils.isEmpty(templateDetails.getData().getInfo().getDescription())) {
                            descText.setText(templateDetails.getData().getInfo().getDescription());
                        }
                    }
                }
                // 标题
                if(!TextUtils.isEmpty(templateDetails.getData().getTitle())) {
                    titleText.setText(templateDetails.getData().getTitle());
                    shareData.setTitle(templateDetails.getData().getTitle());
                }
                String text = templateDetails.getData().getBroNum() + "人浏览　" + templateDetails.getData().getColNum() + "人收藏　";
                // 文件信息
                if(templateDetails.getData().getInfo() != null) {
                    if(!TextUtils.isEmpty(templateDetails.getData().getInfo().getColors())) {
                        text += ("#" + templateDetails.getData().getInfo().getColors() + "　");
                    }
                    text += ("#" + templateDetails.getData().getInfo().getPageNum() + "页 ");
                }
                shareData.setDescription("☞　" + text);
                shareData.setMiniProgramImageUrl(ImgUtils.getMpShareCoverUrl(this, templateDetails.getData().getImgUrl(), 1));
                shareData.setImageUrl(ImgUtils.getShareCoverUrl(this, templateDetails.getData().getImgUrl(), 1));
                // 判断
                if(!TextUtils.isEmpty(SharedUtils.getTemplateMpPath(this))) {
                    shareData.setMiniProgramPath(SharedUtils.getTemplateMpPath(this) + "?id=" + templateId + "&scene=" + getString(R.string.app_name) + "android");
                }
                if (templateDetails.getData().getInfo() != null && !TextUtils.isEmpty(templateDetails.getData().getInfo().getCode())) {
                    shareData.setWebpageUrl(SharedUtils.getShareUrl(this) + "/" + templateDetails.getData().getInfo().getCode());
                } else {
                    shareData.setWebpageUrl(SharedUtils.getTemplateUrl(this) + "?id=" + templateId);
                }
                // 热度
                browseText.setText("热度" + templateDetails.getData().getBroNum());
                // 收藏
                collectCountText.setText("收藏" + templateDetails.getData().getColNum());
                // 售价
                if (templateDetails.getData().getPrice() > 0) {
                    float price = templateDetails.getData().getPrice();
                    if (Math.round(price * 10) % 10 > 0) { // 有小数
                        priceText.setText("¥" + price);
                    } else {
                        priceText.setText("¥" + Math.round(price));
                    }
                } else {
                    priceText.setText("会员免费");
                }
                // 推荐
                if (templateDetails.getData().getRecommends() != null) {
                    if (templateDetails.getData().getRecommends().size() > 0) {
                        // 显示布局
                        recommendsLayout.setVisibility(View.VISIBLE);
                        // 推荐
                        recommendTitleText.setText(OnlineUtils.isVersionSupported(this) ? "推荐模板" : "同类模板");
                        // 加载结果
                        recommendsAdapter = new TempRecommendsAdapter(this, templateDetails.getData().getRecommends(), this);
                        recommendsRecycler.setAdapter(recommendsAdapter);
                    }
                }
                // 刷新收藏状态
                refreshCollectState();
                // 客服消息设置
                articleData = new CustomerArticleDataBean();
                articleData.setSendByUser(0);
                articleData.setActionText("发送咨询");
                articleData.setActionTextColor("#fd3456");
                articleData.setTitle(templateDetails.getData().getTitle());
                articleData.setPicture(ImgUtils.getMpShareCoverUrl(this, templateDetails.getData().getImgUrl(), 1));
                articleData.setNote("查看");
                articleData.setUrl(SharedUtils.getTemplateUrl(this) + "?id=" + templateId);
            }
        }
    }

    @Override
    public void onRefresh() {
        requestTemplateDetails();
    }

    @Override
    public void onShareClick() {
        if (shareData == null) {
            return;
        }
        shareLinkView.setShareData(shareData);
        new XPopup.Builder(this).asCustom(shareLinkView).show();
    }

    @Override
    public void onSearchClick() {
        if (templateDetails == null || templateDetails.getData() == null) {
            return;
        }
        if (categoryId == 0) {
            if (UserConfig.categoryList == null || UserConfig.categoryList.size() == 0) {
                return;
            }
        }
        // 确定文件类型
        resolveCategory();
        if (categoryId > 0) {
            // 搜索模板
            navigatingAway = true;
            intent = new Intent(this, SearchTempActivity.class);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("folderId", folderId);
            if (templateDetails.getData().getEditType() == 6) {
                intent.putExtra("editType", templateDetails.getData().getEditType());
            }
            launchIntent(intent);
        }
    }

    public final void resetVipTips() {
        // 文本
        vipTipTitle = "非会员使用提醒";
        vipTipContent = "加入会员，全平台资源免费使用";
        vipTipButton = "购买使用";
        vipTipAction = "开通会员";
    }

    @Override
    public void onUploadLocalDoc() {
        pickingFile = true;
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*"); // 设置类型为任意类型
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/pdf", "text/plain", "text/markdown", "text/x-markdown"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        launchForResult(Intent.createChooser(intent, "选择文件"));
    }

    @Override
    public void onUploadCloudDoc() {
        // 判断是否登录
        if (UserConfig.currentUser == null) {
            showConfirmDialog("登录提醒", "您未登录，请先登录", "取消", "去登录", Color.parseColor("#282828"), REQUEST_LOGIN_PROMPT);
            return;
        }
        // 选择云文档
        intent = new Intent(this, MyFolderManagerActivity.class);
        intent.putExtra("isCloud", true);
        intent.putExtra("isShow", true);
        launchForResult(intent);
    }

    @Override
    public void onOpenVip() {
        // 跳转到会员充值页面
        intent = new Intent(this, RechargeVipActivity.class);
        intent.putExtra("source", "TD");
        startActivity(intent);
    }

    @Override
    public void onSubmit(String text) {
        extractedText = PatternUtils.normalizeNewlines(text);
        // 关闭对话框
        dismissExportPopup();
        // 重置其他来源
        localFilePath = "";
        cloudDocKey = "";
        // 更新文件显示
        aiEditView.updateDocInfo(text, true);
    }

    private void handleSelectedDoc(Intent data) {
        if (data == null) {
            return;
        }
        boolean isCloud = data.getBooleanExtra("isCloud", true);
        String key = data.getStringExtra("key");
        if (!TextUtils.isEmpty(key)) {
            if (isCloud) { // 云文档
                NorsavioDoc doc = DaoManager.getInstance(this).getDocByKey(key);
                if (doc != null) {
                    cloudDocKey = key;
                    extractedText = "";
                    localFilePath = "";
                    // 更新文件显示
                    aiEditView.updateDocInfo(doc.getName() + DocUtils.getDocSuffix(doc.getType()), false);
                }
            } else { // 本地
                NorsavioLocalDoc localDoc = DaoManager.getInstance(this).getLocalDocByKey(key);
                if (localDoc != null) {
                    NorsavioLocalDocInfo localInfo = DaoManager.getInstance(this).getLocalDocInfoByDocId(localDoc.getId());
                    // 文件路径
                    localFilePath = DocUtils.getDocPath(this, localDoc.getType()) + localDoc.getKey() + "/" + localDoc.getName() + (localInfo != null && !TextUtils.isEmpty(localInfo.getMemo()) ? "." + localInfo.getMemo() : DocUtils.getDocSuffix(localDoc.getType()));
                    // 判断文件是否存在
                    if (!FileUtils.isFile(localFilePath)) {
                        ToastUtils.showText(this, "选择文件不存在！");
                        localFilePath = "";
                        return;
                    }
                    // 重置其他来源
                    extractedText = "";
                    cloudDocKey = "";
                    // 更新文件显示
                    aiEditView.updateDocInfo(localDoc.getName() + (localInfo != null && !TextUtils.isEmpty(localInfo.getMemo()) ? "." + localInfo.getMemo() : DocUtils.getDocSuffix(localDoc.getType())), false);
                }
            }
        }
    }

    @Override
    public void onAiUpload(int source) {
        // 显示对话框
        aiExportView.setInput(true);
        exportPopup = new XPopup.Builder(this).dismissOnTouchOutside(false).asCustom(aiExportView).show();
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {
        if (view.getId() == R.id.rlPageItem) { // 页码选中
            currentPage = position + 1;
            // 更新页码
            messageHandler.sendEmptyMessage(MSG_PAGE_UPDATE);
        } else if (view.getId() == R.id.llTopTemplate || view.getId() == R.id.llBottomTemplate) { // 推荐模板
            if (position >= 0) {
                if (templateDetails != null && templateDetails.getData() != null) {
                    if (templateDetails.getData().getRecommends() != null) {
                        if (position < templateDetails.getData().getRecommends().size()) {
                            navigatingAway = true;
                            intent = new Intent(this, TempDetailsActivity.class);
                            intent.putExtra("id", ((TemplateBean) templateDetails.getData().getRecommends().get(position)).getId());
                            intent.putExtra("inlineDestroy", true);
                            intent.putExtra("folderId", folderId);
                            launchIntent(intent);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivVipInter) { // 打开会员
            onTemplateUse();
        } else if (v.getId() == R.id.ivTemplatePlay) { // 播放
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.startVideo();
        } else if (v.getId() == R.id.llTemplateReplay) { // 重新播放
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.startVideo();
        } else if (v.getId() == R.id.tvCopyright) { // 版权问题
            intent = new Intent(this, CustomerOnlineActivity.class);
            if (articleData != null) {
                articleData.setDesc("版权投诉、举报");
                intent.putExtra("articleData", articleData);
            }
            launchIntent(intent);
        } else if (v.getId() == R.id.tvCustomer) {
            intent = new Intent(this, CustomerOnlineActivity.class);
            if (articleData != null) {
                articleData.setDesc("v " + ProjectConfig.appVersion);
                intent.putExtra("articleData", articleData); // 打开客服页面
            }
            launchIntent(intent);
        } else if (v.getId() == R.id.tvCollect) {
            // 处理收藏事件
            onCollectClick();
        } else if (v.getId() == R.id.tvUseApply) { // 申请使用
            if (templateDetails == null || templateDetails.getData() == null) {
                return;
            }
            if (UserConfig.currentUser == null) {
                ToastUtils.showText(this, "请先登录");
                navigateTo(QuickLoginActivity.class);
                return;
            }
            // 申请
            requestUserApply();
        } else if (v.getId() == R.id.tvThemeEdit) {
            aiEditView.resetStateIfAttached();
            // 显示对话框
            editPopup = new XPopup.Builder(this).autoOpenSoftInput(true).isDestroyOnDismiss(true).asCustom(aiEditView).show();
        } else if (v.getId() == R.id.btnUserApply) { // 申请使用
            if (templateDetails == null || templateDetails.getData() == null) {
                return;
            }
            if (UserConfig.currentUser == null) {
                ToastUtils.showText(this, "请先登录");
                navigateTo(QuickLoginActivity.class);
                return;
            }
            // 申请
            requestUserApply();
        } else if (v.getId() == R.id.llAiCollect) { // 收藏
            onCollectClick();
        }
    }

    public final void onCollectClick() {
        // 收藏
        if (templateDetails != null) {
            if (templateDetails.getData() != null) {
                if (UserConfig.currentUser == null) {
                    ToastUtils.showText(this, "请先登录");
                    navigateTo(QuickLoginActivity.class);
                    return;
                }
                if (templateDetails.getData().getCollect() == null) {
                    // 收藏
                    requestCollect();
                } else {
                    // 提示
                    showConfirmDialog("收藏提醒", "您确认取消当前收藏吗？", "取消", "确定", Color.parseColor("#282828"), REQUEST_CANCEL_COLLECT);
                }
            }
        }
    }

    public final void requestTemplateDetails() {
        sendRequest(((ApiAskService)apiService).getTemplateDetails(templateId), 2);
    }

    // 收藏
    public final void requestCollect() {
        // 收藏
        headers = new HashMap<>();
        headers.put("type", "7");
        headers.put("id", "" + templateId);
        if (templateDetails.getData().getCollect() != null) {
            headers.put("cancel", "1");
        }
        sendRequest(((ApiAskService)apiService).collect(headers), 1);
    }

    @Override
    public void onDialogConfirm(int askCode) {
        if (askCode == REQUEST_CANCEL_COLLECT) {
            // 取消收藏
            requestCollect();
        } else if (askCode == REQUEST_LOGIN_PROMPT) {
            // 跳转登录
            navigateTo(QuickLoginActivity.class);
        }
    }

    @Override
    public void onLogin() {
        navigateTo(QuickLoginActivity.class);
    }

    @Override
    public void onViewsReady() {
        // 头部
        headerView = (HeaderSearchTitleView) findViewById(R.id.headerSearchTitleView);
        headerView.showShareButton();
        bigCoverLayout = (LinearLayout) findViewById(R.id.llBigCover);
        bigCoverImage = (ImageView) findViewById(R.id.ivBigCover);
        imageBanner = (Banner) findViewById(R.id.bannerTemplateImages);
        pageIndicator = (TextView) findViewById(R.id.tvPageSlide);
        pagesRecycler = (RecyclerView) findViewById(R.id.recyclerPages);
        coverContainer = (RelativeLayout) findViewById(R.id.rlCoverContainer);
        coverImage = (ImageView) findViewById(R.id.ivTemplateCover);
        coverBgView = (View) findViewById(R.id.viewCoverBg);
        playImage = (ImageView) findViewById(R.id.ivTemplatePlay);
        replayLayout = (LinearLayout) findViewById(R.id.llTemplateReplay);
        videoPlayer = (JzvdStd) findViewById(R.id.jzTemplateVideo);
        titleText = (TextView) findViewById(R.id.tvTemplateTitle);
        browseText = (TextView) findViewById(R.id.tvBrowseNum);
        collectCountText = (TextView) findViewById(R.id.tvCollectNum);
        copyrightText = (TextView) findViewById(R.id.tvCopyright);
        priceText = (TextView) findViewById(R.id.tvTemplatePrice);
        vipInterImage = (ImageView) findViewById(R.id.ivVipInter);
        descText = (TextView) findViewById(R.id.tvTemplateDesc);
        recommendsLayout = (LinearLayout) findViewById(R.id.llRecommends);
        recommendTitleText = (TextView) findViewById(R.id.tvRecommendTitle);
        recommendsRecycler = (RecyclerView) findViewById(R.id.recyclerRecommends);
        // 使用布局
        useLayout = (LinearLayout) findViewById(R.id.llTemplateUse);
        customerText = (TextView) findViewById(R.id.tvCustomer);
        collectText = (TextView) findViewById(R.id.tvCollect);
        useApplyText = (TextView) findViewById(R.id.tvUseApply);
        // ai用途
        aiCard = (CardView) findViewById(R.id.cardTemplateAi);
        themeEditText = (TextView) findViewById(R.id.tvThemeEdit);
        userApplyButton = (Button) findViewById(R.id.btnUserApply);
        aiCollectLayout = (LinearLayout) findViewById(R.id.llAiCollect); // 收藏
        aiCollectImage = (ImageView) findViewById(R.id.ivAiCollect);
        aiCollectText = (TextView) findViewById(R.id.tvAiCollect);
        spaceView = (View) findViewById(R.id.viewSpace);
        // 加粗
        FakeBoldUtils.setFakeBold(titleText);
        FakeBoldUtils.setFakeBold(recommendTitleText);
        // 分享
        shareLinkView = new ShareLinkView(TempDetailsActivity.this);
        // 编辑
        aiEditView = new MarkAiEditView(TempDetailsActivity.this);
        aiExportView = new MarkAiExportView(TempDetailsActivity.this);
        // 权限提示
        permissionView = new PermissionView(this);
        // vip提示
        vipTipsView = new VipTipsView(this);
        memberTipsView = new VipTipsView(this); // 会员提示
    }

    public final void requestUserApply() {
        // 申请
        showLoadingPopup("");
        headers = new HashMap<>();
        headers.put("type", "7");
        headers.put("id", "" + templateId);
        sendRequest(((ApiAskService)apiService).userApply(headers), 0);
    }

    public final void requestDownAddr() {
        // 申请
        showLoadingPopup("数据下载中...");
        sendRequest(((ApiAskService)apiService).getTemplateDownAddr(templateId), 0);
    }

    // 处理申请状态
    public final void handleApplyStatus() {
        if (applyData != null && applyData.getData() != null) {
            if (templateDetails != null && templateDetails.getData() != null) {
                if (applyData.getData().isApply()) { // 可用权限
                    // 会员即将到期提醒
                    if (applyData.getData().getVip() != null && applyData.getData().getExpireDay() <= 7) {
                        vipTipTitle = "会员使用提醒";
                        vipTipContent = "您的会员将于" + applyData.getData().getExpireDay() + "天后到期";
                        vipTipButton = "继续使用";
                        vipTipAction = "续费会员";
                        showVipPopup();
                        messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STATE, 50);
                        return;
                    }
                    useTemplate();
                } else {
                    if (applyData.getData().getVip() != null) { // 会员信息
                        if (applyData.getData().getVip().getVaildTime() >= 948672000L) {
                            ToastUtils.showText(this, "您的操作过于频繁，请稍后再试！");
                        } else {
                            vipTipTitle = "会员使用提醒";
                            if (applyData.getData().getVip().getNum() > 0) {
                                vipTipContent = "今日" + applyData.getData().getVip().getNum() + "次已使用完毕";
                            } else {
                                vipTipContent = "当前账号无模板使用权";
                            }
                            vipTipButton = "购买使用";
                            vipTipAction = "升级会员";
                            showVipPopup();
                        }
                    } else {
                        // 默认提示语
                        resetVipTips();
                        showVipPopup();
                    }
                    // 消息延迟
                    messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STATE, 50);
                }
            }
        }
    }

    // 显示vip提示弹窗
    private void showVipPopup() {
        vipTipsView.updateLoginSaveVisibility();
        vipTipsView.setTexts(vipTipTitle, vipTipContent, vipTipButton, vipTipAction);
        vipTipsView.setBuyVisibility(View.VISIBLE);
        vipPopup = new XPopup.Builder(this).asCustom(vipTipsView).show();
    }

    // 使用模板
    public final void useTemplate() {
        if (applyData != null) {
            if (applyData.getData() != null) {
                if (templateDetails != null) {
                    if (templateDetails.getData() != null) {
                        if (templateDetails.getData().getEditType() == 6 || templateDetails.getData().getEditType() == 5) {
                            // 判断文件分类
                            resolveCategory();
                            if (categoryId == 0 || categoryId == 1) {
                                // 生成演示文档，传递文件相关信息
                                messageHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 创建文档
                                        String aiKey = KeyUtils.generateMd5Key("SLIDE");
                                        long docId = DaoManager.getInstance(TempDetailsActivity.this).addDocWithIdReturnId(aiKey, !TextUtils.isEmpty(templateDetails.getData().getTitle()) ? templateDetails.getData().getTitle() : KeyUtils.appendTimestamp("演示"), 3, 0L, folderId, templateId, null);
                                        // 判断插入结果
                                        if (docId > 0) {
                                            // 更新使用权限id
                                            if (applyData.getData().getOrder() != null) {
                                                DaoManager.getInstance(TempDetailsActivity.this).updateDocInfoProgress(docId, applyData.getData().getOrder().getId());
                                            }
                                            // 页面跳转
                                            intent = new Intent(TempDetailsActivity.this, PresentationEditorActivity.class);
                                            intent.putExtra("docId", docId);
                                            intent.putExtra("templateId", templateId);
                                            launchIntent(intent);
                                            // 增加文档历史记录
                                            recordDocEvent(aiKey, HandleEventMsg.Way.CLOUD);
                                        }
                                        // 增加使用记录
                                        RecordUtils.addRecord(TempDetailsActivity.this, "template", 3);
                                    }
                                }, 500);
                                // 消息延迟
                                messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STATE, 50);
                            } else if (templateDetails.getData().getEditType() != 6) {
                                // 处理普通模板
                                requestDownAddr();
                            } else {
                                // 消息延迟
                                messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STATE, 50);
                            }
                        } else {
                            // 处理普通模板
                            requestDownAddr();
                        }
                    }
                }
            }
        }
    }

    // 增加文件修改事件
    private void recordDocEvent(String docKey, HandleEventMsg.Way way) {
        HandleEventMsg msg = new HandleEventMsg();
        msg.setData(docKey);
        msg.setWay(way);
        msg.setType(HandleEventMsg.Type.INSERT);
        EventBus.getDefault().post(msg);
    }

    // 生成订单
    private void createOrder() {
        if (orderBean != null && orderBean.getData() != null) {
            // 判断订单状态
            if (orderBean.getData().getStatus() != 1) { // 未支付
                // 判断缓存中是否有订单数据
                if (TextUtils.isEmpty(DiskLruCacheUtils.read(this, orderBean.getData().getNo()))) {
                    // 未支付，直接打开支付页面
                    openOrderPay();
                    return;
                }
            }
        }
        headers = new HashMap<>();
        headers.put("project", getPackageName());
        headers.put("type", "7");
        headers.put("id", "" + templateId);
        headers.put("source", getString(R.string.app_name) + "HW");
        // 创建订单
        sendRequest(((ApiAskService)apiService).orderCreate(headers, HeaderUtils.buildHeaders(this)), 1);
    }

    public final void openOrderPay() {
        if (orderBean != null && orderBean.getData() != null) {
            // 跳转到订单支付
            intent = new Intent(this, MyOrderPayActivity.class);
            intent.putExtra("id", orderBean.getData().getId());
            intent.putExtra("no", orderBean.getData().getNo());
            launchIntent(intent);
        }
    }

    // 显示会员提示
    public final void showMemberHint() {
        // vip提示
        memberTipsView.updateLoginSaveVisibility();
        // 权限提示
        if (applyData != null) {
            if (applyData.getData() != null) {
                if (applyData.getData().getVip() != null) {
                    // 提示文本
                    memberTipsView.setTexts("会员使用提醒", "今天使用次数已达上限，此模板仅限会员使用", "", "升级会员");
                } else {
                    // 处理提示语
                    memberTipsView.setTexts("非会员使用提醒", "此模板会员用户独享使用", "", "开通会员");
                }
            } else {
                // 处理提示语
                memberTipsView.setTexts("非会员使用提醒", "此模板会员用户独享使用", "", "开通会员");
            }
        } else {
            // 处理提示语
            memberTipsView.setTexts("非会员使用提醒", "此模板会员用户独享使用", "", "开通会员");
        }
        memberTipsView.setBuyVisibility(View.GONE);
        new XPopup.Builder(this).isDestroyOnDismiss(true).asCustom(memberTipsView).show();
    }

    @Override
    public void onTemplateUse() {
        // 跳转到会员充值页面
        navigateTo(RechargeVipActivity.class);
    }

    @Override
    public void onBuy() { // 购买使用
        // 关闭
        if (vipPopup != null) {
            vipPopup.dismiss();
        }
        if (applyData != null && applyData.getData() != null) {
            if (templateDetails != null && templateDetails.getData() != null) {
                if (applyData.getData().isApply()) { // 可用权限
                    // 使用模板
                    useTemplate();
                } else {
                    // 购买使用
                    if (templateDetails.getData().getPrice() > 0) {
                        // 订单支付，根据价格进行购买
                        createOrder();
                    } else {
                        // 处理会员提醒
                        showMemberHint();
                    }
                }
            }
        }
    }

    // 全屏视频时先退出全屏
    @Override
    public void onBackPressed() {
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onUploadDocClear() {
        localFilePath = "";
        extractedText = "";
        cloudDocKey = "";
        aiEditView.updateDocInfo("", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (templateDetails != null && templateDetails.getData() != null) {
            if (templateDetails.getData().getInfo() != null) {
                if (!TextUtils.isEmpty(templateDetails.getData().getInfo().getVideoAddr())) {
                    // 视频
                    if (!inlineDestroy) {
                        Jzvd.releaseAllVideos();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ分享回调
        if (requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, shareLinkView);
        }
    }

    // 请求结果响应
    @Override
    public void onLaunchResult(ActivityResult result) {
        if (result != null) {
            if (result.getResultCode() == RESULT_OK) { // 文件选择
                Intent resultIntent = result.getData();
                if (pickingFile) { // 本地文件上传
                    // 获取文件data
                    if (resultIntent == null) {
                        ToastUtils.showText(this, "选择文件错误！");
                        return;
                    }
                    // 文件路径
                    localFilePath = UriUtils.getPathFromUri(this, resultIntent.getData());
                    // 关闭对话框
                    dismissExportPopup();
                    if (!TextUtils.isEmpty(localFilePath)) {
                        if (!FileUtils.isFile(localFilePath)) {
                            ToastUtils.showText(this, "选择文件已损坏！");
                            localFilePath = "";
                            return;
                        }
                        // 重置其他来源
                        extractedText = "";
                        cloudDocKey = "";
                        // 更新文件显示
                        aiEditView.updateDocInfo(localFilePath.substring(localFilePath.lastIndexOf("/") + 1), false);
                    }
                }
            } else if (result.getResultCode() == 10001) { // 云文档
                Intent resultIntent = result.getData();
                if (resultIntent != null) {
                    dismissExportPopup();
                    handleSelectedDoc(resultIntent);
                }
            }
        }
        pickingFile = false;
    }

    @Override
    public void onReceiveSuccess(Response response, int type, Object tag) {
        super.onReceiveSuccess(response, type, tag);
        if (response.isSuccessful() && response.body() != null) {
            message = new Message();
            message.obj = response.body();
            if (response.body() instanceof TemplateDetailsBean) {
                message.what = MSG_TEMPLATE_DETAILS;
            } else if (response.body() instanceof UserAuthCollectBean) {
                message.what = MSG_COLLECT;
            } else if (response.body() instanceof UserApplyDataBean) {
                message.what = MSG_USER_APPLY;
            } else if (response.body() instanceof TemplateDownAddrBean) {
                message.what = MSG_DOWN_ADDR;
            } else if (response.body() instanceof OrderCreateBean) {
                message.what = MSG_ORDER;
            }
            messageHandler.sendMessage(message);
        }
    }

    // 关闭导出弹窗
    private void dismissExportPopup() {
        if (exportPopup != null) {
            exportPopup.dismiss();
        }
    }

    public final void adjustBannerSize() {
        // 图片按16:9显示
        int width = screenWidth - edgeMargin * 2;
        int height = width * 9 / 16;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        imageBanner.setLayoutParams(params);
        coverContainer.setLayoutParams(params);
        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(width, height);
        coverParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        coverImage.setLayoutParams(coverParams);
        coverBgView.setLayoutParams(coverParams);
        // 大图按2:3显示
        ViewGroup.MarginLayoutParams bigCoverParams = new LinearLayout.LayoutParams(width, width * 3 / 2);
        bigCoverParams.setMargins(edgeMargin, edgeMargin * 17 / 15, edgeMargin, edgeMargin);
        bigCoverImage.setLayoutParams(bigCoverParams);
    }

    public final void loadVipImage() {
        // 加载vip图片
        String vipInterImgUrl = SharedUtils.getVipInterImgUrl(this);
        if (!TextUtils.isEmpty(vipInterImgUrl)) {
            // 裁剪适配
            int imgWidth = (screenWidth - edgeMargin * 2) + (screenWidth * 46/ 1372);
            int imgHeight = imgWidth * 275 / 1372;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, imgHeight); // 高度需要根据原始图片宽高比例来确定
            params.setMargins(edgeMargin - 23, edgeMargin * 4 / 3, edgeMargin - 23, edgeMargin * 2 / 3);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            vipInterImage.setLayoutParams(params);
            // 加载图片
            Glide.with(this).load(vipInterImgUrl).into(vipInterImage);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (templateDetails != null && templateDetails.getData() != null) {
            if (templateDetails.getData().getInfo() != null) {
                if (!TextUtils.isEmpty(templateDetails.getData().getInfo().getVideoAddr())) {
                    // 视频
                    if (navigatingAway) {
                        Jzvd.releaseAllVideos();
                    } else {
                        Jzvd.goOnPlayOnPause();
                    }
                }
            }
        }
    }

    @Override
    public void onPageResume() {
        try {
            if (templateDetails != null && templateDetails.getData() != null) {
                if (templateDetails.getData().getInfo() != null) {
                    if (!TextUtils.isEmpty(templateDetails.getData().getInfo().getVideoAddr())) {
                        // 视频
                        if (navigatingAway) {
                            if (bannerAdapter != null) {
                                if (bannerAdapter.getVideoView() != null) {
                                    if (!bannerAdapter.getVideoView().preloading && bannerAdapter.getVideoView().getVisibility() == View.VISIBLE) {
                                        bannerAdapter.getVideoView().startVideo();
                                    }
                                }
                            }
                            if (videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
                                if (!videoPlayer.preloading) {
                                    videoPlayer.startVideo();
                                }
                            }
                        } else {
                            Jzvd.goOnPlayOnResume();
                        }
                    }
                }
            }
        } catch(Exception e) {
        }
        navigatingAway = false;
    }

    @Override
    @JavascriptInterface
    public void onMessage(String data) {
        if (TextUtils.isEmpty(data)) {
            messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STATE, 150);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject msgObject = new JSONObject(data);
                    if (msgObject.has("target") && msgObject.has("data")) {
                        // 必须要有target和data键值
                        String docType = msgObject.getString("target");
                        String docContent = msgObject.getString("data");
                        if (TextUtils.isEmpty(docType) || (!TextUtils.isEmpty(docContent) && docContent.equals("err"))) {
                            messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STATE, 150);
                            ToastUtils.showText(TempDetailsActivity.this, "文件读取错误！");
                            return;
                        }
                        // 文件类型
                        if (docType.equals("application/msword") && !TextUtils.isEmpty(docContent)) { // word
                            docContent = docContent.replaceAll("\u0013", "");
                            docContent = docContent.replaceAll("\u0014", "");
                            docContent = docContent.replaceAll("\u0015", "");
                            docContent = docContent.replaceAll("\u0001", "");
                            docContent = docContent.replaceAll("\u0003", "");
                            docContent = docContent.replaceAll("\u0004", "");
                            docContent = docContent.replaceAll("\u0013", "");
                            docContent = docContent.replaceAll("\u0014", "");
                            docContent = docContent.replaceAll("\u0015", "");
                            docContent = docContent.replaceAll("\u0001", "");
                            docContent = docContent.replaceAll("\u0003", "");
                            docContent = docContent.replaceAll("\u0004", "");
                        }
                        extractedText = docContent;
                        // 验证处理
                        validateTextAndCreate();
                    }
                } catch (JSONException e) {
                    messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STATE, 150);
                }
            }
        });
    }

    private void validateTextAndCreate() {
        if (!TextUtils.isEmpty(extractedText)) {
            extractedText = extractedText.replaceAll(" ", "");
            extractedText = extractedText.replaceAll("\\.{2,}", " ");
            extractedText = PatternUtils.normalizeNewlines(extractedText);
        }
        // 判断文件内容
        if (TextUtils.isEmpty(extractedText)) {
            messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STATE, 150);
            ToastUtils.showText(TempDetailsActivity.this, "文件内容不能为空");
        } else {
            if (extractedText.length() < 50) {
                messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STATE, 150);
                ToastUtils.showText(TempDetailsActivity.this, "文件内容需50字以上");
            } else if (extractedText.length() > 10000) {
                messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STATE, 150);
                ToastUtils.showText(TempDetailsActivity.this, "文件内容不能超过10000字");
            } else {
                // 直接生成
                createDocFromText();
                // 消息延迟
                messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STATE, 150);
            }
        }
    }

    // 读取云文档内容
    private void extractDocText() {
        if (TextUtils.isEmpty(cloudDocKey)) {
            return;
        }
        NorsavioDoc doc = DaoManager.getInstance(this).getDocByKey(cloudDocKey);
        // 判断文件详情
        if (doc == null) {
            messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STATE, 150);
            ToastUtils.showText(TempDetailsActivity.this, "选择文件不存在！");
            return;
        }
        // 判断文件类型
        if (doc.getType() == 1 || doc.getType() == 5) {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // 文件内容
                    String content = MarkUtils.loadMarkdownContent(TempDetailsActivity.this, cloudDocKey);
                    extractedText = content.replaceAll(" ", "");
                    extractedText = extractedText.replaceAll("\\.{2,}", " ");
                    extractedText = PatternUtils.normalizeNewlines(extractedText);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 判断文件内容
                            if (extractedText.length() < 100) {
                                messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STATE, 150);
                                ToastUtils.showText(TempDetailsActivity.this, "文件内容需100字以上");
                            } else if (extractedText.length() > 15000) {
                                messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STATE, 150);
                                ToastUtils.showText(TempDetailsActivity.this, "文件内容不能超过15000字");
                            }else {
                                // 直接生成
                                createDocFromText();
                                // 消息延迟
                                messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STATE, 150);
                            }
                        }
                    });
                }
            })).start();
        } else {
            messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STATE, 150);
            ToastUtils.showText(TempDetailsActivity.this, "选择文件格式错误");
        }
    }

    private void parseSelectedFile() {
        // 处理文档
        if (TextUtils.isEmpty(localFilePath)) {
            return;
        }
        String mime = "";
        if (localFilePath.toUpperCase().endsWith(".DOC")) { // doc
            mime = "application/msword";
        } else if (localFilePath.toUpperCase().endsWith(".DOCX")) { // docx
            mime = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else if (localFilePath.toUpperCase().endsWith(".PDF")) {
            mime = "application/pdf";
        } else if (localFilePath.toUpperCase().endsWith(".MD") || localFilePath.toUpperCase().endsWith(".TXT")) {
            extractedText = FileUtils.readFile(localFilePath, "utf-8").toString();
            // 验证提取文件
            validateTextAndCreate();
        } else {
            messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STATE, 150);
            ToastUtils.showText(this, "选择文件格式错误");
            return;
        }
        if (!TextUtils.isEmpty(mime)) {
            // 处理文件
            ParseUtils.parseFile(this, localFilePath, mime, this);
        }
    }

    @Override
    public void onGenerate(int languageType, String title) { // 创建文件
        this.languageType = languageType;
        this.sourceTitle = title;
        if (!TextUtils.isEmpty(extractedText)) {
            createDocFromText();
        } else if (!TextUtils.isEmpty(localFilePath)) {
            // 解析文件内容
            showLoadingPopup("");
            parseSelectedFile();
        } else if (!TextUtils.isEmpty(cloudDocKey)) {
            // 解析文件内容
            showLoadingPopup("");
            extractDocText();
        } else {
            // 主题词形式无需文件内容
            createDocFromText();
        }
        // 隐藏键盘
        hideSoftInput();
    }

    private void createDocFromText() { // 生成大纲文档
        if (SharedUtils.getVerCode(this) < ProjectConfig.maxLength && UserConfig.currentUser == null) {
            ToastUtils.showText(this, "请先登录");
            navigateTo(QuickLoginActivity.class);
            return;
        }
        intent = new Intent(this, OutlineGenerateActivity.class);
        String outlineKey = KeyUtils.generateMd5Key("OUTLINE");
        if (languageType > 0) {
            intent.putExtra("language", languageType == 2 ? "英文" : "中文");
        }
        String desc;
        if (!TextUtils.isEmpty(extractedText)) {
            if (!TextUtils.isEmpty(sourceTitle)) {
                extractedText = "【" + sourceTitle + "】\n" + extractedText;
            }
            intent.putExtra("text", extractedText);
            // 重置文件选择
            onUploadDocClear();
            desc = "";
        } else {
            desc = sourceTitle;
            intent.putExtra("desc", desc);
        }
        // 创建文档
        long docId = DaoManager.getInstance(this).addDocReturnId(outlineKey, TextUtils.isEmpty(desc) ? KeyUtils.appendTimestamp("演示大纲") : desc, 7, folderId);
        intent.putExtra("docId", docId);
        intent.putExtra("templateId", templateId);
        launchIntent(intent);
        // 增加文档历史记录
        recordDocEvent(outlineKey, HandleEventMsg.Way.CLOUD);
        // 关闭编辑弹窗
        if (editPopup != null) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editPopup.dismiss();
                }
            }, 150);
        }
    }

    private void loadCategories() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                if (UserConfig.categoryList == null) {
                    // 读取缓存的分类列表
                    UserConfig.categoryList = SharedUtils.getCategorys(TempDetailsActivity.this);
                }
                if (UserConfig.categoryList == null) {
                    // 文件分类列表
                    Call<CategoryListsBean> call = ((ApiAskService)apiService).getCategoryLists(0);
                    // 发送请求
                    CategoryUtils.fetchAndCacheCategories(TempDetailsActivity.this, call);
                }
            }
        })).start();
    }

    public final void resolveCategory() {
        if (categoryId <= 0) {
            if (UserConfig.categoryList != null) {
                if (UserConfig.categoryList.size() != 0) {
                    if (templateDetails != null) {
                        if (templateDetails.getData() != null) {
                            // 确定类型
                            for (CategoryBean category : UserConfig.categoryList) {
                                if (category != null && category.getItems() != null && category.getItems().size() > 0) {
                                    for (CategoryItemBean item : category.getItems()) {
                                        if (item != null && item.getId() == templateDetails.getData().getCategoryItemId()) {
                                            categoryId = category.getId(); // 更新：第一级分类id
                                            break;
                                        }
                                    }
                                }
                                // 直接退出循环
                                if (categoryId > 0) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public final void downloadTemplate() {
        if (templateDetails != null) {
            if (templateDetails.getData() != null) {
                if (downAddr != null) {
                    if (downAddr.getData() != null) {
                        if (!TextUtils.isEmpty(downAddr.getData().getDownAddr())) {
                            // 处理下载内容：文件内容，文件名称，文件路径
                            String downAddress = NativeUtils.appAesDecrypt(getPackageName(), downAddr.getData().getDownAddr());
                            if (!TextUtils.isEmpty(downAddress)) {
                                String mKey = "";
                                int type = 0;
                                // 处理文件分类
                                resolveCategory();
                                if (categoryId > 0) {
                                    mKey = KeyUtils.generateMd5Key(categoryId == 1 ? "SLIDE" : (categoryId == 3 ? "SHEET" : "DOC"));
                                    type = categoryId == 1 ? 3 : (categoryId == 3 ? 4 : 2);
                                }
                                // 判断文件格式
                                if (TextUtils.isEmpty(mKey)) {
                                    // 判断文件后缀
                                    if (downAddress.toUpperCase().endsWith(".XLSX") || downAddress.toUpperCase().endsWith(".XLS")) { // excel
                                        type = 4;
                                        mKey = KeyUtils.generateMd5Key("SHEET");
                                    } else if (downAddress.toUpperCase().endsWith(".PPTX") || downAddress.toUpperCase().endsWith(".PPT")) { // ppt
                                        type = 3;
                                        mKey = KeyUtils.generateMd5Key("SLIDE");
                                    } else if (downAddress.toUpperCase().endsWith(".DOCX") || downAddress.toUpperCase().endsWith(".DOC")) { // docx
                                        type = 2;
                                        mKey = KeyUtils.generateMd5Key("DOC");
                                    }
                                }
                                // 判断mKey
                                if (TextUtils.isEmpty(mKey)) {
                                    return;
                                }
                                // 文件后缀
                                String suffix;
                                if (downAddress.lastIndexOf(".") > 0) {
                                    suffix = downAddress.toUpperCase().substring(downAddress.lastIndexOf(".") + 1);
                                } else {
                                    suffix = DocUtils.getDocSuffix(type);
                                }
                                if (suffix.startsWith(".")) {
                                    suffix = suffix.toUpperCase().substring(1);
                                }
                                String saveDir = getFilesDir().getPath() + (type == 3 ? "/assets/norsavio/doc/pptx/" : (type == 4 ? "/assets/norsavio/doc/xlsx/" : "/assets/norsavio/doc/docx/")) + mKey;
                                String savePath = saveDir + "/" + this.templateDetails.getData().getTitle() + "." + suffix;
                                // 保存路径需位于文档目录内
                                if (!isInsideFolder(new File(saveDir), new File(savePath))) {
                                    ToastUtils.showText(this, "下载失败，请重试！");
                                    messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STATE, 50);
                                    return;
                                }
                                // 开始下载文件
                                headers = new HashMap<>();
                                headers.put("key", mKey);
                                headers.put("type", "" + type);
                                headers.put("format", suffix);
                                FileDownloader.getImpl().create(downAddress).addHeader("Accept-Encoding", "identity").setPath(savePath).setTag(headers).setListener(downloadListener).start();
                            }
                        }
                    }
                }
            }
        }
    }

    // 判断文件是否位于目录内
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    // 处理下载完成
    public final void onDownloadResult(BaseDownloadTask task, boolean failed) {
        if (task != null) {
            if (templateDetails != null) {
                if (templateDetails.getData() != null) {
                    if (applyData != null) {
                        if (applyData.getData() != null) {
                            // 判断任务标识是否存在
                            if (task.getTag() != null) {
                                // 判断任务状态结果
                                if (failed) { // 错误结果
                                    ToastUtils.showText(this, "下载失败，请重试！");
                                } else {
                                    // 下载标识
                                    headers = (Map) task.getTag();
                                    if (headers != null) {
                                        if (headers.containsKey("key") && headers.containsKey("format") && headers.containsKey("type")) {
                                            // 文件key
                                            String mKey = headers.get("key").toString();
                                            // 文件格式
                                            String format = headers.get("format").toString();
                                            // 文档类型
                                            int type = Integer.valueOf(headers.get("type").toString());
                                            // 逻辑区分
                                            if (type == 4 && templateDetails.getData().getEditType() == 5) { // 云端excel编辑文件
                                                // 云端下载
                                                long docId = DaoManager.getInstance(this).addDocReturnId(mKey, templateDetails.getData().getTitle(), 4, folderId);
                                                // 判断插入结果
                                                if (docId > 0) {
                                                    // 更新使用权限id
                                                    if (applyData.getData().getOrder() != null) {
                                                        DaoManager.getInstance(this).updateDocInfoProgress(docId, applyData.getData().getOrder().getId());
                                                    }
                                                    // 页面跳转
                                                    intent = new Intent(this, TableEditActivity.class);
                                                    intent.putExtra("themeColor", "#1fbb7d");
                                                    intent.putExtra("docId", docId);
                                                    intent.putExtra("isImport", true);
                                                    launchIntent(intent);
                                                    // 增加文档历史记录
                                                    recordDocEvent(mKey, HandleEventMsg.Way.CLOUD);
                                                }
                                            } else {
                                                long finalDocId = DaoManager.getInstance(this).addLocalDocId(mKey, templateDetails.getData().getTitle(), type, folderId);
                                                if (finalDocId > 0) {
                                                    // 存在本地
                                                    DaoManager.getInstance(this).updateLocalDocInfoString(finalDocId, format);
                                                    // 设置前台已显示
                                                    DaoManager.getInstance(this).updateLocalDocFlag(finalDocId, true);
                                                    DaoManager.getInstance(this).updateLocalDocStatus(finalDocId, true);
                                                    // 更新使用权限id
                                                    if (applyData.getData().getOrder() != null) {
                                                        DaoManager.getInstance(this).updateLocalDocInfoLong(finalDocId, applyData.getData().getOrder().getId());
                                                    }
                                                    // 跳转到文件编辑
                                                    intent = new Intent(this, KdocHandleActivity.class);
                                                    intent.putExtra("docId", finalDocId);
                                                    launchIntent(intent);
                                                    // 增加文档历史记录
                                                    recordDocEvent(mKey, HandleEventMsg.Way.LOCAL);
                                                }
                                            }
                                            // 增加使用记录
                                            RecordUtils.addRecord(this, "template", type);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // 消息延迟
        messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_STATE, 100);
    }
}
