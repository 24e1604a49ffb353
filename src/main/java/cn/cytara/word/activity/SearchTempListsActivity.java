/*
 * Lists remote document templates in a RecyclerView, filtered by a search keyword, a sort order, a
 * top category and an optional sub-category, and loads them page by page. requestTemplates turns
 * the current filter fields into a query map for the inherited sendRequest. Results come back
 * through onReceiveSuccess or onReceiveError and are posted to messageHandler, which updates the
 * shared templates list and adapter on the handler's thread. Categories are read on a background
 * thread from a static cache, stored preferences or the API; the drop-down filters are then built,
 * and their widgets are updated through runOnUiThread. Each filter change calls reloadTemplates to
 * restart at page 1, scrolling to the end fetches the next page while the loading flag is set, and
 * a long press opens either the template details or a new presentation built from an outline.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.CategoryBean;
import cc.norsavio.lib.bean.CategoryItemBean;
import cc.norsavio.lib.bean.CategoryListsBean;
import cc.norsavio.lib.bean.TemplateBean;
import cc.norsavio.lib.bean.TemplateListsBean;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.CategoryUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;
import cc.norsavio.viewlib.listener.OnRecyclerViewScrollListener;
import cc.norsavio.viewlib.view.DropDownFitterView;
import cc.norsavio.viewlib.view.EmptyView;

import cn.cytara.word.R;
import cn.cytara.word.adapter.TempListsAdapter;
import cn.cytara.word.view.HeaderSearchTitleView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.PartShadowPopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the click listener for the three filter bars, and as the selection listener shared by
 * all three drop-down fitters. The lifecycle hooks depend on one another: views found in
 * onViewsReady are used by afterViewsReady and onBeforeRegisterLaunchers, and orderList must exist
 * before updateFilterLabels runs.
 */
public class SearchTempListsActivity extends BaseActivity implements HeaderSearchTitleView.OnHeaderSearchTitleListener,
        OnRecyclerViewItemClickListener, DropDownFitterView.OnDropDownFitterListener {
    /**
     * Message codes handled by messageHandler.
     */
    public static final int MSG_LOAD_TEMPLATES = 20001;
    /**
     * Clears loading. It is sent 150 ms after each load result and 5 s after each load-more
     * request, so whichever comes first reopens paging.
     */
    public static final int MSG_RESET_LOADING = 20002;

    public HeaderSearchTitleView headerSearchTitleView;//头部搜索View
    public RelativeLayout orderLayout; //切换排序
    public TextView orderText; //切换排序
    public RelativeLayout categoryLayout; //切换类型
    public TextView categoryText; //切换类型
    public RelativeLayout categoryItemLayout; //切换模板所选类目
    public TextView categoryItemText; //切换所选类目

    public SwipeRefreshLayout swipeRefresh;//刷新控件
    public RecyclerView recyclerView;  //递归布局
    public EmptyView emptyView;   //空页面

    /**
     * Set by onClick just before a popup opens. onItemSelected reads it to know which list a
     * position belongs to, because all three fitters report to the same listener.
     */
    public int dropDownType = 0;   //下拉菜单类型  （1：排序，2：类目，3：模板类目）
    public View fitterLine;//下拉菜单线
    public DropDownFitterView orderFitter; // 排序下拉菜单
    public DropDownFitterView categoryFitter; // 类目下拉菜单
    /**
     * Stays null until buildCategoryItemList runs, and is replaced on each rebuild; onClick
     * ignores the sub-category bar while it is null.
     */
    public DropDownFitterView categoryItemFitter; // 模板所选类目下拉菜单

    /**
     * The adapter holds this same list instance, so the handler changes it in place and then
     * notifies the adapter.
     */
    public List<TemplateBean> templates; // 模板列表
    public TempListsAdapter adapter;//适配器

    public List<Map<String, String>> orderList; //排序列表
    public List<Map<String, String>> categoryList; //类目列表

    public CategoryBean selectedCategory;// 选中的封面类型
    public CategoryItemBean selectedCategoryItem;// 选中的模板类型

    public TemplateListsBean templateListsBean;//模板列表返回对象
    public Message responseMessage;//返回消息对象
    public String order = "recTime"; //排序
    /**
     * Sent only when edit_type is 0 or below; otherwise the single editType value is sent instead.
     */
    public String editTypes = "0,1,2"; //模板编辑方式(类目)

    public long folderId;    //文件夹Id（默认：1）
    public int edit_type;   //模板编辑类型
    public int categoryId;//大类id
    public int categoryItemId;//小类id
    public String keyWord;//搜索关键词
    /**
     * Starts at 1. Load-more increments it, a failed later page decrements it again, and reload or
     * swipe-refresh resets it to 1.
     */
    public int page = 1;//页数
    /**
     * A response with fewer items than this marks the end of the data.
     */
    public int pageSize = 40;//每页数目
    /**
     * Counts adapter rows, not templates: the handler computes it as half the template count,
     * rounded up.
     */
    public int startPosition = 0;//起始位置
    /**
     * A value above 0 makes a long press create a presentation from this outline, and limits the
     * category list to the current category.
     */
    public long outlineId;//创建PPT大纲id

    public boolean loading = false; // 是否正在加载数据

    /**
     * 解决异步加载与重复加载问题
     */
    public Handler messageHandler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_LOAD_TEMPLATES:
                    // On page 1 the old results are dropped before the new ones are appended, so
                    // first loads, reloads and swipe-refreshes replace the list rather than extend
                    // it.
                    if (page == 1) {
                        //  如果是第一页，则起始位置为0，并清空数据重新加载
                        startPosition = 0;
                        templates.clear();
                        adapter.notifyDataSetChanged();
                        //  让其返回最顶部
                        recyclerView.scrollToPosition(0);
                    }
                    templateListsBean = (TemplateListsBean) msg.obj;
                    // Only a non-null body with state code 0 counts as success. A failed later
                    // page steps page back (for example 3 to 2), so the next scroll requests page
                    // 3 again.
                    if (templateListsBean != null && templateListsBean.getStateCode() == 0) {
                        if (templateListsBean.getData() != null) {
                            //  依据数据集合长度重新设置起始位置
                            startPosition = templates.size() / 2 + (templates.size() % 2 > 0 ? 1 : 0);
                            templates.addAll(templateListsBean.getData());

                            if (startPosition == 0) {
                                adapter.notifyDataSetChanged();
                            } else {
                                //  /2：因为item与count长度值的不同，并防止排列页面逻辑
                                int rowCount = templates.size() / 2 + (templates.size() % 2 > 0 ? 1 : 0);
                                // Example: 40 old and 40 new templates give startPosition 20 and
                                // rowCount 40, so rows are refreshed from position 19 with a count
                                // of 22.
                                adapter.notifyItemRangeChanged(startPosition - 1, rowCount - startPosition + 2);
                            }
                        }
                        // A null or short page ends paging. A final page of exactly pageSize items
                        // leaves paging open, so one more request returns an empty page that then
                        // ends it.
                        if (templateListsBean.getData() == null || templateListsBean.getData().size() < pageSize) {
                            adapter.setNoMoreData(true);
                        }
                    } else if (page > 1) {
                        page--;
                    }
                    if (templates.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    // The swipe spinner is only stopped for page 1, because only page-1 loads come
                    // from refresh or reload.
                    if (page == 1) {
                        swipeRefresh.setRefreshing(false);
                    }
                    //  150毫秒后重置加载状态
                    messageHandler.sendEmptyMessageDelayed(MSG_RESET_LOADING, 150L);
                    break;
                case MSG_RESET_LOADING:
                    loading = false;
                    break;
            }
        }
    };

    /**
     * 获取数据
     */
    private void loadCategories() {
        // 异步加载用户类目
        new Thread(new Runnable() {
            @Override
            public void run() {
                // UserConfig.categoryList is a static cache shared with other screens. It is
                // filled first from stored preferences and then, if still null, by a blocking API
                // fetch. This is safe here only because the code runs off the main thread.
                if (UserConfig.categoryList == null) UserConfig.categoryList = SharedUtils.getCategorys(SearchTempListsActivity.this);
                // 建立的当前用户类目
                if (UserConfig.categoryList == null) {
                    Call<CategoryListsBean> call = ((ApiAskService) apiService).getCategoryLists(0);
                    CategoryUtils.fetchAndCacheCategories(SearchTempListsActivity.this, call);
                }
                if (UserConfig.categoryList != null) {
                    // The header shows the sub-category name when categoryItemId matches an item,
                    // or else the category name. Either is shown only when no keyword was passed
                    // in, so a passed keyword is never overwritten.
                    selectedCategory = findCategory();
                    if (selectedCategory != null) {
                        if (categoryItemId > 0) {
                            selectedCategoryItem = findCategoryItem();
                            if (selectedCategoryItem != null && !TextUtils.isEmpty(selectedCategoryItem.getName()) && TextUtils.isEmpty(keyWord)) {
                                setSearchKeyword(selectedCategoryItem.getName());//头部显示所选类目内容
                            }
                        } else if (!TextUtils.isEmpty(selectedCategory.getName()) && TextUtils.isEmpty(keyWord)) {
                            setSearchKeyword(selectedCategory.getName());//头部显示所选类目内容
                        }
                    }
                    // The lists are built on this background thread; each builder hands its widget
                    // updates to the UI thread.
                    buildCategoryList();
                    buildCategoryItemList();
                    updateFilterLabels();
                }
            }
        }).start();

    }

    /**
     * 条件变化后从第一页重新获取模板列表
     */
    private void reloadTemplates() {
        // Runs on messageHandler after 80 ms, so page and the no-more-data flag are reset on the main
        // thread before the request. Page 1 makes the handler clear the list.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                adapter.setNoMoreData(false);
                // Unlike the swipe listener, which passes 0, this passes 2 as the call type to
                // sendRequest.
                requestTemplates(2);
            }
        }, 80L);
    }

    /**
     * 获取模板列表数据
     * @param method 请求类型
     */
    private void requestTemplates(int method) {
        // Rebuilt on every call, so keys from an earlier filter never linger. Example: edit_type 0
        // sends editTypes "0,1,2", while edit_type 2 sends editType "2". categoryItemId is sent
        // only when above 0, and search only when not empty.
        headers = new HashMap<>();
        headers.put("categoryId", "" + categoryId);
        if (edit_type <= 0) {
            headers.put("editTypes", editTypes);
        } else {
            headers.put("editType", "" + edit_type);
        }
        if (categoryItemId > 0) {
            headers.put("categoryItemId", "" + categoryItemId);
        }
        if (!TextUtils.isEmpty(keyWord)) {
            headers.put("search", keyWord);
        }
        headers.put("order", order);
        headers.put("page", "" + page);
        headers.put("num", "" + pageSize);
        headers.put("project", getPackageName());//标识项目功能
        sendRequest(((ApiAskService) apiService).getTemplateLists(headers), method);
    }

    /**
     * 首页搜索内容设置
     */
    public final void setSearchKeyword(String text) {
        // Empty text is ignored. The update is posted to the UI thread because loadCategories
        // calls this from a background thread.
        if (TextUtils.isEmpty(text)) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                headerSearchTitleView.setSearch(text);
            }
        });
    }

    /**
     * Taps do nothing; templates open on long press.
     */
    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Guards against a stale position after the list has been cleared by a reload.
        if (position >= 0 && position < templates.size()) {
            if (outlineId > 0) {
                // If the outline document no longer exists, the long press does nothing.
                NorsavioDoc doc = DaoManager.getInstance(this).getDocById(outlineId);
                if (doc != null) {
                    //  设置文件夹唯一标识key
                    String fileName = KeyUtils.generateMd5Key("SLIDE");
                    // Adds a document keyed by the generated MD5 key and named with a timestamp,
                    // passing type 3 as given. It copies the sync time and folder from the outline
                    // document and links both the template id and the outline's id. The returned
                    // row id is what the editor receives.
                    long id = DaoManager.getInstance(this).addDocWithIdReturnId(fileName, KeyUtils.appendTimestamp("演示"), 3, doc.getSyncTime(), doc.getFolderId(), templates.get(position).getId(), doc.getId());
                    intent = new Intent(SearchTempListsActivity.this, PresentationEditorActivity.class);
                    intent.putExtra("docId", id);
                    intent.putExtra("templateId", templates.get(position).getId());//模板对象id
                    intent.putExtra("outlineId", outlineId);// 大纲id
                    launchIntent(intent);
                    //  推送
                    HandleEventMsg msg = new HandleEventMsg();
                    msg.setData(fileName);
                    msg.setWay(HandleEventMsg.Way.CLOUD);
                    msg.setType(HandleEventMsg.Type.INSERT);
                    EventBus.getDefault().post(msg);
                    // This screen closes half a second after the editor is launched.
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500L);
                }
            } else {
                // Without an outline, the template details open in the folder passed to this
                // screen.
                intent = new Intent(SearchTempListsActivity.this, TempDetailsActivity.class);
                intent.putExtra("id", templates.get(position).getId());//模板对象id
                intent.putExtra("folderId", folderId);
                launchIntent(intent);
            }
        }
    }

    @Override
    public void onInitFinished() {
        // The keyword is shown before loadCategories runs, which then leaves the header alone
        // because keyWord is set.
        if (!TextUtils.isEmpty(keyWord)) {
            setSearchKeyword(keyWord);// 模板页搜索关键词传递
        }
        loadCategories();
        // The first page is requested while categories are still loading on their own thread.
        requestTemplates(2);
    }

    @Override
    public void onRefresh() {
        // Unlike the swipe listener, this leaves page and the no-more-data flag untouched and
        // re-requests the current page.
        requestTemplates(2);
    }

    @Override
    public void onSearchClick() {
        // Passes the current category, folder, edit type and outline to the search screen; the
        // keyword is not passed.
        intent = new Intent(SearchTempListsActivity.this, SearchTempActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("folderId", folderId);
        intent.putExtra("editType", edit_type);
        intent.putExtra("outlineId", outlineId);
        launchIntent(intent);
    }


    @Override
    public void onShareClick() {
    }

    @Override
    public void onItemSelected(int position) {
        if (dropDownType == 1) {
            if (orderList == null) return;
            if (position >= 0 && position < orderList.size()) {
                // Choosing the order that is already active sends no request, but the labels are
                // still refreshed because the popup changed their style.
                if (!orderList.get(position).get("val").equals(order)) {
                    order = orderList.get(position).get("val");
                    reloadTemplates();
                }
                updateFilterLabels();
            }
        } else if (dropDownType == 2) {
            if (categoryList == null) return;
            if (position >= 0 && position < categoryList.size()) {
                // Changing the category resets the sub-category and rebuilds its list, since
                // sub-categories belong to the selected category.
                if (Integer.valueOf(categoryList.get(position).get("val")) != categoryId) {
                    categoryId = Integer.valueOf(categoryList.get(position).get("val") );
                    // 选择不一样的类目
                    selectedCategory = findCategory();
                    categoryItemId = 0;
                    selectedCategoryItem = null;
                    buildCategoryItemList();
                    reloadTemplates();
                }
                updateFilterLabels();
            }
        } else if (dropDownType == 3) {
            //  selectedCategory：当前选择的封面类型，从0开始
            //  selectedCategoryItem：当前选择的模板类型，position为-1选择全部，否则就是选择单项类型
            if (position < 0) {
                categoryItemId = 0;
                selectedCategoryItem = null;
                reloadTemplates();
            } else {
                if (selectedCategory != null) {
                    if (position < selectedCategory.getItems().size()) {
                        categoryItemId = selectedCategory.getItems().get(position).getId();
                        selectedCategoryItem = findCategoryItem();
                        reloadTemplates();
                    }
                }
            }
            updateFilterLabels();
        }
    }

    @Override
    public void onViewsReady() {
        // Only the order and category fitters are created here; the sub-category fitter is created
        // once categories have loaded.
        headerSearchTitleView = findViewById(R.id.headerSearchTitleView);
        orderLayout = findViewById(R.id.rlOrder);
        orderText = findViewById(R.id.tvOrder);
        categoryLayout = findViewById(R.id.rlCategory);
        categoryText = findViewById(R.id.tvCategory);
        categoryItemLayout = findViewById(R.id.rlCategoryItem);
        categoryItemText = findViewById(R.id.tvCategoryItem);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        recyclerView = findViewById(R.id.recyclerTemplates);
        emptyView = findViewById(R.id.emptyView);
        fitterLine = findViewById(R.id.viewFitterLine);//筛选等级
        orderFitter = new DropDownFitterView(this);//初始化模板排序滤镜
        categoryFitter = new DropDownFitterView(this); // 封面类型下拉滤镜
    }

    @Override
    public void onBeforeInitTitle() {
        setContentView(R.layout.activity_search_temp_lists);
    }

    @Override
    public void afterViewsReady() {
        // The defaults are folder 1, category 1, no sub-category, edit type 0 and no outline.
        folderId = getIntent().getLongExtra("folderId", 1L);
        categoryId = getIntent().getIntExtra("categoryId", 1);
        categoryItemId = getIntent().getIntExtra("categoryItemId", 0);
        keyWord = getIntent().getStringExtra("keyWord");// 首页搜索关键词传递
        edit_type = getIntent().getIntExtra("editType", 0);
        outlineId = getIntent().getLongExtra("outlineId", 0L);

        layoutManager = new LinearLayoutManager(SearchTempListsActivity.this);
        recyclerView.setLayoutManager(layoutManager);

        // The spinner's end offset is 42 dp converted to pixels plus 120 px; at a density of 3
        // that is 126 + 120 = 246 px.
        swipeRefresh.setProgressViewOffset(false, 0, (int) DisplayUtils.dp2px(this, 42.0F) + 120);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.tab_press), ContextCompat.getColor(this, R.color.theme_blue_pressed));

        templates = new ArrayList<>();
        // The adapter gets the same list that messageHandler later fills.
        adapter = new TempListsAdapter(this, templates, this);
        recyclerView.setAdapter(adapter);

        // This needs orderFitter from onViewsReady, and it must run before any updateFilterLabels
        // call, which loops over orderList.
        buildOrderList();

    }

    @Override
    public void onBeforeRegisterLaunchers() {
        headerSearchTitleView.setOnHeaderSearchTitleListener(this);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 500 ms delay, paging restarts at page 1. The handler's page-1 branch
                // then clears the list and stops the spinner.
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        adapter.setNoMoreData(false);
                        requestTemplates(0);
                    }
                }, 500L);
            }
        });

        // These three clicks arrive in onClick, which picks the popup from the view id.
        orderLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        categoryItemLayout.setOnClickListener(this);

        orderFitter.setOnDropDownFitterListener(this);
        // The sub-category fitter gets its listener in buildCategoryItemList, because it does not
        // exist yet at this point.
        categoryFitter.setOnDropDownFitterListener(this);

        recyclerView.addOnScrollListener(new OnRecyclerViewScrollListener() {
            @Override
            public void onLoadMore(int dx, int dy) {
                // The flag is set before the request, so repeated scroll callbacks cannot request
                // the same page twice.
                if (loading || adapter.getNoMoreData()) return;
                loading = true;
                page++;
                requestTemplates(0);
                // 5秒后重置
                messageHandler.sendEmptyMessageDelayed(MSG_RESET_LOADING, 5000L);
            }
        });

    }

    @Override
    public void onReceiveSuccess(Response response, int callType, Object params) {
        super.onReceiveSuccess(response, callType, params);
        if (response.isSuccessful() && response.body() != null) {
            // Unsuccessful or empty responses are forwarded below without a body.
            responseMessage = new Message();
            responseMessage.obj = response.body();
            // Other body types keep what at 0, which matches no case in messageHandler, so they are
            // dropped.
            if (response.body() instanceof TemplateListsBean) {
                responseMessage.what = MSG_LOAD_TEMPLATES;
            }
            messageHandler.sendMessage(responseMessage);
        } else {
            // An empty message has a null obj, which the handler treats as a failure: on page 2 or
            // later it steps page back.
            messageHandler.sendEmptyMessage(MSG_LOAD_TEMPLATES);
        }
    }

    @Override
    public void onReceiveError(Throwable t, int callType, Object params) {
        super.onReceiveError(t, callType, params);
        // Network errors take the same failure path, so the spinner stops and loading is reset.
        messageHandler.sendEmptyMessage(MSG_LOAD_TEMPLATES);
    }


    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.rlOrder) {
            dropDownType = 1;
            showPopup(orderText, orderFitter);
        } else if (vid == R.id.rlCategory) {
            // The category bar does not open with one entry or none. With an outline, the list
            // holds only the current category, so the bar stays closed.
            if (categoryList == null || categoryList.size() <= 1) return;
            dropDownType = 2;
            showPopup(categoryText, categoryFitter);
        } else if (vid == R.id.rlCategoryItem) {
            if (selectedCategory == null || selectedCategory.getItems() == null || categoryItemFitter == null) return;
            dropDownType = 3;
            showPopup(categoryItemText, categoryItemFitter);
        }
    }

    /**
     * 查找当前选中的小类目
     */
    public final CategoryItemBean findCategoryItem() {
        // Searches only the selected category, so selectedCategory must be set first. It returns
        // null when nothing matches.
        if (selectedCategory == null || selectedCategory.getItems() == null || selectedCategory.getItems().size() == 0) return null;
        for (CategoryItemBean item : selectedCategory.getItems()) {
            if (item == null) continue;
            if (item.getId() == categoryItemId) return item;
        }
        return null;
    }

    /**
     * 查找当前选中的大类
     * 使用用户类目。
     */
    public final CategoryBean findCategory() {
        // Looks categoryId up in the static category cache. It returns null when the cache is
        // empty or has no match.
        if (UserConfig.categoryList == null) return null;
        for (CategoryBean item : UserConfig.categoryList) {
            if (item == null) continue;
            if (item.getId() == categoryId) return item;
        }
        return null;
    }

    /**
     * 展示下拉配置
     */
    public final void showPopup(TextView tvOrder, PartShadowPopupView partView) {
        // The bar shows an up arrow in black text while its popup is open. On dismiss,
        // updateFilterLabels restores the arrow and colour for the current selection.
        tvOrder.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.mipmap.icon_screen_arrow_up), null);
        tvOrder.setTextColor(ContextCompat.getColor(SearchTempListsActivity.this, cc.norsavio.viewlib.R.color.titleBlack));
        new XPopup.Builder(this)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        super.onDismiss(popupView);
                        updateFilterLabels();
                    }
                })
                .atView(fitterLine)
                .isClickThrough(true)
                .asCustom(partView)
                .show();
    }

    /**
     * 生成大类目列表
     */
    public final void buildCategoryList() {
        // Categories with ids above 3 are skipped. The selected index counts only the entries that
        // were added. Example: ids 1, 2, 3 and 4 with categoryId 2 give three entries and index 1;
        // with an outline they give one entry and index 0. The index stays -1 if the current
        // category is not in the list.
        if (UserConfig.categoryList == null) return;
        categoryList = new ArrayList<>();

        int selected = -1;

        int len = UserConfig.categoryList.size();
        for (int i = 0; i < len; i++) {
            CategoryBean item = UserConfig.categoryList.get(i);
            if (item == null) continue;
            if (item.getId() > 3) continue; // 只显示id不大于3的类目
            if (outlineId != 0 && item.getId() != categoryId) continue; //有大纲时，只显示当前类目
            Map<String, String> map = new HashMap<>();
            map.put("key", item.getName());
            map.put("val", item.getId() + "");
            categoryList.add(map);
            if (item.getId() == categoryId) selected = categoryList.size() - 1;
        }
        final int finalSelected = selected;
        // The list is built on the calling thread, but the fitter is only touched on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                categoryFitter.setThemeColor(ContextCompat.getColor(SearchTempListsActivity.this, R.color.tab_press));
                categoryFitter.setDefalutSize(13.0F);
                categoryFitter.setData(categoryList, finalSelected, DropDownFitterView.Type.LIST);
            }
        });
    }

    /**
     * 生成小类目列表
     *
     */
    public final void buildCategoryItemList() {
        if (selectedCategory == null || selectedCategory.getItems() == null) return;
        List<Map<String, String>> data = new ArrayList<>();
        int len = selectedCategory.getItems().size();
        int selected = -1;

        for (int i = 0; i < len; i++) {
            CategoryItemBean bean = selectedCategory.getItems().get(i);
            if (bean == null) continue;
            Map<String, String> map = new HashMap<>();
            map.put("key", bean.getName());
            map.put("val", bean.getId() + "");
            data.add(map);
            // The selected index uses the raw item position, i.
            if (bean.getId() == categoryItemId) selected = i;
        }

        final List<Map<String, String>> items = data;
        final int finalSelected = selected;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new fitter replaces the old one, so a popup never shows items from a
                // previously selected category.
                categoryItemFitter = new DropDownFitterView(SearchTempListsActivity.this);
                categoryItemFitter.setOnDropDownFitterListener(SearchTempListsActivity.this);
                categoryItemFitter.setThemeColor(ContextCompat.getColor(SearchTempListsActivity.this, R.color.tab_press));
                categoryItemFitter.setDefalutSize(13.0F);
                categoryItemFitter.setData(items, finalSelected, DropDownFitterView.Type.FLOW);
            }
        });
    }

    /**
     * 展示滤镜
     */
    public final void updateFilterLabels() {
        // The order and category bars are always styled as selected. The sub-category bar shows a
        // placeholder in black with the plain arrow until an item is chosen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(order)) {
                    for (Map<String, String> map : orderList) {
                        if (map.get("val").equals(order)) {
                            orderText.setText(map.get("key"));
                        }
                    }
                }
                //  设置选中后的样式
                orderText.setTextColor(ContextCompat.getColor(SearchTempListsActivity.this, R.color.theme_blue));
                Drawable drawableSelected = ContextCompat.getDrawable(SearchTempListsActivity.this, R.mipmap.icon_screened_arrow);
                Drawable drawable = ContextCompat.getDrawable(SearchTempListsActivity.this, R.mipmap.icon_screen_arrow);
                orderText.setCompoundDrawablesWithIntrinsicBounds(null , null, drawableSelected, null);
                orderText.getPaint().setFakeBoldText(true);
                //  所选封面类型显示
                if (selectedCategory != null && !TextUtils.isEmpty(selectedCategory.getName())) {
                    categoryText.setText(selectedCategory.getName());
                }
                categoryText.setTextColor(ContextCompat.getColor(SearchTempListsActivity.this, R.color.theme_blue));
                categoryText.setCompoundDrawablesWithIntrinsicBounds(null , null, drawableSelected, null);
                categoryText.getPaint().setFakeBoldText(true);
                //  所选模板类型
                if (selectedCategoryItem != null) {
                    if (!TextUtils.isEmpty(selectedCategoryItem.getName())) {
                        categoryItemText.setText(selectedCategoryItem.getName());
                    }
                    categoryItemText.setTextColor(ContextCompat.getColor(SearchTempListsActivity.this, R.color.theme_blue));
                    categoryItemText.setCompoundDrawablesWithIntrinsicBounds(null , null, drawableSelected, null);
                    categoryItemText.getPaint().setFakeBoldText(true);
                } else {
                    //  默认选择类目
                    categoryItemText.setText("所选类目");
                    categoryItemText.setTextColor(ContextCompat.getColor(SearchTempListsActivity.this, cc.norsavio.viewlib.R.color.titleBlack));
                    categoryItemText.setCompoundDrawablesWithIntrinsicBounds(null , null, drawable, null);
                    categoryItemText.getPaint().setFakeBoldText(false);
                }
            }
        });
    }

    /**
     * 生成排序列表
     */
    public final void buildOrderList() {
        // Four sort options are offered. The first one, recTime, matches the default order, which
        // is why index 0 is preselected.
        orderList = new ArrayList<>();

        Map<String, String> map = new HashMap<>();
        map.put("key", "综合");
        map.put("val", "recTime");
        orderList.add(map);

        map = new HashMap<>();
        map.put("key", "热门");
        map.put("val", "useNum");
        orderList.add(map);

        map = new HashMap<>();
        map.put("key", "最新");
        map.put("val", "createTime");
        orderList.add(map);

        map = new HashMap<>();
        map.put("key", "浏览");
        map.put("val", "broNum");
        orderList.add(map);

        orderFitter.setData(orderList, 0, DropDownFitterView.Type.LIST);
        orderFitter.setThemeColor(ContextCompat.getColor(this, R.color.tab_press));
    }

}
