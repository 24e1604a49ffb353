/*
 * Template search screen combining a keyword box, type-2 search history and groups of category
 * tags. loadCategories fills the shared UserConfig.categoryList on a background thread, from local
 * storage or a request. It then hands off to showCategories, which builds title and tag views on
 * the UI thread for categories listed in CategoryConfig. Keyword submits, history taps and
 * category taps all open SearchTempListsActivity with the folder, edit type and outline id from
 * the launching intent. They differ in whether a keyword or a category item id is sent, and in
 * which category id. History is cleared only after confirmation, in onDialogConfirm.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioSearch;
import cc.norsavio.lib.R;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.CategoryBean;
import cc.norsavio.lib.bean.CategoryItemBean;
import cc.norsavio.lib.bean.CategoryListsBean;
import cc.norsavio.lib.config.CategoryConfig;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.utils.CategoryUtils;
import cc.norsavio.lib.utils.SharedUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.viewlib.view.FlowLayout;

import cn.cytara.word.view.HeaderSearchView;

import java.util.List;

import retrofit2.Call;

/**
 * 搜索页
 */
public class SearchTempActivity extends BaseActivity implements HeaderSearchView.OnHeaderSearchListener {
    /**
     * Ties the clear-history confirmation dialog to the matching branch in onDialogConfirm.
     */
    public static final int CLEAR_HISTORY_REQUEST = 20001;//清除历史消息码

    //UI控件
    public HeaderSearchView searchView;//搜索组件
    public LinearLayout historyLayout;//有历史
    public ImageButton clearHistoryButton;//清除历史按钮
    public FlowLayout historyFlow;//历史标签
    public LinearLayout categoryLayout;//分类列表

    //传递的参数
    public int selectedCategoryId;//所选项目分类编号
    public long selectedFolderId;//所选文件夹编号
    public int editType;
    public long outlineId;//提纲id

    @Override
    public void onBeforeInitTitle() {
        setContentView(cn.cytara.word.R.layout.activity_search_temp);
    }

    @Override
    public void onInitFinished() {
        // The defaults are category 1, folder 1, editType 0 and outline 0. These values are only
        // forwarded in intents and never otherwise used here.
        selectedCategoryId = getIntent().getIntExtra("categoryId", 1);
        selectedFolderId = getIntent().getLongExtra("folderId", 1L);
        editType = getIntent().getIntExtra("editType", 0);
        outlineId = getIntent().getLongExtra("outlineId", 0);
    }

    @Override
    public void onViewsReady() {
        searchView = findViewById(cn.cytara.word.R.id.headerSearchView);
        historyLayout = findViewById(cn.cytara.word.R.id.llHistory);
        clearHistoryButton = findViewById(cn.cytara.word.R.id.ibtnClearHistory);
        historyFlow = findViewById(cn.cytara.word.R.id.flHistorys);
        categoryLayout = findViewById(cn.cytara.word.R.id.llCategorys);
    }

    @Override
    public void onBeforeRegisterLaunchers() {
        // Needs the views bound by onViewsReady. Categories arrive asynchronously, while history
        // is rebuilt on this thread straight from the database.
        searchView.requestFocus();
        //获取分类列表
        loadCategories();
        //刷新历史搜索记录
        refreshHistory();
    }

    @Override
    public void afterViewsReady() {
        searchView.setOnHeaderSearchListener(this);
        clearHistoryButton.setOnClickListener(this);
    }

    @Override
    public void onSearchSubmit(String keyWord) {
        if (TextUtils.isEmpty(keyWord)) {
            return;
        }
        //保存搜索记录
        DaoManager.getInstance(this).saveSearch(keyWord, 2);

        //刷新历史列表
        refreshHistory();

        //跳转
        intent = new Intent(SearchTempActivity.this, SearchTempListsActivity.class);
        intent.putExtra("categoryId", selectedCategoryId);
        intent.putExtra("folderId", selectedFolderId);
        intent.putExtra("editType", editType);
        intent.putExtra("keyWord", keyWord);
        intent.putExtra("outlineId", outlineId);
        launchIntent(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == cn.cytara.word.R.id.ibtnClearHistory) {
            //弹窗提示
            showConfirmDialog("操作提醒", "确定要删除所有搜索记录？", "取消", "确定", Color.parseColor("#fd3456"), CLEAR_HISTORY_REQUEST);
        } else if (v.getTag() != null) {
            // The shared extras are set first. A category tag then adds the item's category id and
            // item id, and a history tag adds the screen's category id and the keyword, so one
            // intent never carries both categoryItemId and keyWord.
            intent = new Intent(SearchTempActivity.this, SearchTempListsActivity.class);
            intent.putExtra("folderId", selectedFolderId);
            intent.putExtra("editType", editType);
            intent.putExtra("outlineId", outlineId);
            if (v.getTag() instanceof CategoryItemBean) {
                CategoryItemBean item = (CategoryItemBean) v.getTag();
                if (item != null) {
                    //跳转至搜索列表
                    intent.putExtra("categoryId", item.getCategoryId());
                    intent.putExtra("categoryItemId", item.getId());
                    launchIntent(intent);
                }
            } else if (v.getTag() instanceof NorsavioSearch) {
                // Tapping a history tag opens the list without saving the keyword again.
                NorsavioSearch history = (NorsavioSearch) v.getTag();
                if (history != null) {
                    //跳转至搜索列表
                    intent.putExtra("categoryId", selectedCategoryId);
                    intent.putExtra("keyWord", history.getKeyWord());
                    launchIntent(intent);
                }
            }
        }
    }

    @Override
    public void onDialogConfirm(int reqId) {
        if (reqId == CLEAR_HISTORY_REQUEST) {
            DaoManager.getInstance(this).deleteSearchesByType(2);
            refreshHistory();
        }
    }

    /**
     * 刷新历史记录
     */
    private void refreshHistory() {
        // Clearing first keeps repeated refreshes from duplicating tags.
        historyFlow.removeAllViews();
        List<NorsavioSearch> searches = DaoManager.getInstance(this).trimSearchesByType(2);
        if (searches != null && searches.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            //编辑标签
            int tagH = (int) DisplayUtils.dp2px(this, 15);//标签内边距
            LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // At tagH 45 px, each tag gets 15 px side margins and 18 px top and bottom.
            btnLayoutParams.setMargins(tagH * 5 / 15, tagH * 6 / 15, tagH * 5 / 15, tagH * 6 / 15);
            for (NorsavioSearch history : searches) {
                if (history == null) {
                    continue;
                }
                //创建标签
                TextView tagTEV = new TextView(this);
                if (!TextUtils.isEmpty(history.getKeyWord())) {
                    tagTEV.setText(history.getKeyWord());
                }
                tagTEV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tagTEV.setTextColor(ContextCompat.getColor(this, R.color.color555));
                tagTEV.setPadding(tagH, tagH * 5 / 15, tagH, tagH * 5 / 15);
                tagTEV.setGravity(Gravity.CENTER);
                tagTEV.setBackgroundResource(cc.norsavio.viewlib.R.drawable.btn_tag_selector);
                tagTEV.setLayoutParams(btnLayoutParams);
                tagTEV.setTag(history);
                tagTEV.setOnClickListener(this);
                historyFlow.addView(tagTEV);
            }
        } else {
            // There is no empty hint on this screen; the whole history block is hidden when
            // nothing is stored.
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取分类列表
     */
    public final void loadCategories() {
        // The stored-list read and the fetch run on a plain thread, off the UI thread.
        // UserConfig.categoryList is static, so a list already loaded elsewhere is reused and both
        // steps are skipped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //先读取本地保存的分类列表
                if (UserConfig.categoryList == null) {
                    List<CategoryBean> tempCategories = SharedUtils.getCategorys(SearchTempActivity.this);
                    UserConfig.categoryList = tempCategories;
                }
                //若不存在，重新拉取
                if (UserConfig.categoryList == null) {
                    Call<CategoryListsBean> categoryBeanCall = ((ApiAskService) apiService).getCategoryLists(0);
                    CategoryUtils.fetchAndCacheCategories(SearchTempActivity.this, categoryBeanCall);
                }
                //展示类型数据
                if (UserConfig.categoryList != null) {
                    showCategories();
                }
            }
        }).start();
    }

    /**
     * 展示项目分类列表
     */
    public final void showCategories() {
        // This check lets showCategories be called on its own without loadCategories.
        if (UserConfig.categoryList == null) {
            return;
        }
        // Views are built and added on the UI thread, as Android requires. The block appends to
        // categoryLayout without clearing it, so every call adds another full set of titles and
        // tags.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //分类标签样式
                int tagH = (int) DisplayUtils.dp2px(SearchTempActivity.this, 15);//标签内边距
                LinearLayout.LayoutParams titleTEVParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // With the same 15 dp unit at tagH 45 px, a title gets 54 px side margins, 24 px
                // top and 6 px bottom. Each flow gets 36 px left, 15 px top, 45 px right and 36 px
                // bottom.
                titleTEVParams.setMargins(tagH * 18 / 15, tagH * 8 / 15, tagH * 18 / 15, tagH * 2 / 15);

                LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                listViewParams.setMargins(tagH * 12 / 15, tagH * 5 / 15, tagH, tagH * 12 / 15);

                LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                btnLayoutParams.setMargins(tagH * 5 / 15, tagH * 6 / 15, tagH * 5 / 15, tagH * 6 / 15);
                for (CategoryBean category : UserConfig.categoryList) {
                    if (category == null) {
                        continue;
                    }
                    //仅显示配置中包含的分类
                    if (!CategoryConfig.categoryIds.contains(category.getId())) {
                        continue;
                    }
                    //标题
                    TextView titleTEV = new TextView(SearchTempActivity.this);
                    // Only named categories get text and styling, but the title view is added in
                    // either case.
                    if (!TextUtils.isEmpty(category.getName())) {
                        titleTEV.setText(category.getName());
                        titleTEV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        titleTEV.setTextColor(ContextCompat.getColor(SearchTempActivity.this, cc.norsavio.viewlib.R.color.titleBlack));
                        titleTEV.setTypeface(null, Typeface.BOLD);
                        titleTEV.setLayoutParams(titleTEVParams);
                    }
                    categoryLayout.addView(titleTEV);

                    //标签集合
                    FlowLayout categoryFlowLayout = new FlowLayout(SearchTempActivity.this);
                    categoryFlowLayout.setLayoutParams(listViewParams);
                    // A category with no items still gets its title and an empty flow.
                    if (category.getItems() != null && category.getItems().size() > 0) {
                        for (CategoryItemBean item : category.getItems()) {
                            if (item == null) {
                                continue;
                            }
                            // The parent id is written into each item so onClick can send
                            // categoryId from the tag alone.
                            item.setCategoryId(category.getId());

                            //创建标签
                            TextView tagTEV = new TextView(SearchTempActivity.this);
                            if (!TextUtils.isEmpty(item.getName())) {
                                tagTEV.setText(item.getName());
                            }
                            tagTEV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                            tagTEV.setTextColor(ContextCompat.getColor(SearchTempActivity.this, R.color.color555));
                            tagTEV.setPadding(tagH, tagH * 5 / 15, tagH, tagH * 5 / 15);
                            tagTEV.setGravity(Gravity.CENTER);
                            tagTEV.setBackgroundResource(cc.norsavio.viewlib.R.drawable.btn_tag_selector);
                            tagTEV.setLayoutParams(btnLayoutParams);
                            // The item itself is the tag, which onClick recognises by its
                            // CategoryItemBean type.
                            tagTEV.setTag(item);
                            tagTEV.setOnClickListener(SearchTempActivity.this);
                            categoryFlowLayout.addView(tagTEV);
                        }
                    }

                    categoryLayout.addView(categoryFlowLayout);
                }
            }
        });
    }
}
