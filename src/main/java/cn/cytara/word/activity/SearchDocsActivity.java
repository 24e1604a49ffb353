/*
 * Document search entry screen. onInitFinished reads the cloud flag and folder id from the
 * launching intent, and startSearchList forwards them with a keyword to SearchDocsListsActivity.
 * Submitted keywords are saved as type-1 history before the list opens. refreshHistory rebuilds
 * the tag cloud from stored type-1 entries and switches between the history block and the empty
 * hint. Each tag keeps its NorsavioSearch in the view tag so onClick can reopen that search, and
 * the clear button asks for confirmation before onDialogConfirm deletes the type-1 entries.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.graphics.Color;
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
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.viewlib.view.FlowLayout;

import cn.cytara.word.view.HeaderSearchView;

import java.util.List;

/**
 * 搜索页
 */
public class SearchDocsActivity extends BaseActivity implements HeaderSearchView.OnHeaderSearchListener {
    public static final int CLEAR_HISTORY_REQUEST = 20001;//清除历史消息码

    //UI控件
    public HeaderSearchView searchView;//搜索组件
    public TextView emptyHistoryView;//无历史
    public LinearLayout historyLayout;//有历史
    public ImageButton clearHistoryButton;//清除历史按钮
    public FlowLayout historyFlow;//历史标签

    //传递的参数
    public Boolean cloudSearch = true;//是否云端搜索
    /**
     * The defaults true and 1 apply when the intent omits isCloud or folderId; both values are
     * only passed on to the result list.
     */
    public long folderId = 1L;//文件夹编号

    @Override
    public void onBeforeInitTitle() {
        setContentView(cn.cytara.word.R.layout.activity_search_docs);
    }

    @Override
    public void onInitFinished() {
        cloudSearch = getIntent().getBooleanExtra("isCloud", true);
        folderId = getIntent().getLongExtra("folderId", 1L);
    }

    @Override
    public void onViewsReady() {
        searchView = findViewById(cn.cytara.word.R.id.headerSearchView);
        emptyHistoryView = findViewById(cn.cytara.word.R.id.tvHistoryEmpty);
        historyLayout = findViewById(cn.cytara.word.R.id.llHistorys);
        clearHistoryButton = findViewById(cn.cytara.word.R.id.ibtnClearHistory);
        historyFlow = findViewById(cn.cytara.word.R.id.flHistorys);
    }

    @Override
    public void onBeforeRegisterLaunchers() {
        // Uses searchView and the history views, so onViewsReady must already have bound them.
        searchView.requestFocus();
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
        DaoManager.getInstance(this).saveSearch(keyWord, 1);

        //刷新历史列表
        refreshHistory();

        //跳转
        startSearchList(keyWord);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == cn.cytara.word.R.id.ibtnClearHistory) {
            //弹窗提示
            showConfirmDialog("操作提醒", "确定要删除所有搜索记录？", "取消", "确定", Color.parseColor("#fd3456"), CLEAR_HISTORY_REQUEST);
        } else if (v.getTag() != null && v.getTag() instanceof NorsavioSearch) {
            NorsavioSearch history = (NorsavioSearch) v.getTag();
            if (history == null || TextUtils.isEmpty(history.getKeyWord())) {
                return;
            }
            startSearchList(history.getKeyWord());
        }
    }

    @Override
    public void onDialogConfirm(int reqId) {
        if (reqId == CLEAR_HISTORY_REQUEST) {
            DaoManager.getInstance(this).deleteSearchesByType(1);
            refreshHistory();
        }
    }

    /**
     * 刷新历史记录
     */
    public final void refreshHistory() {
        // Existing tags are removed first, so repeated refreshes rebuild the cloud instead of
        // appending duplicates.
        historyFlow.removeAllViews();
        List<NorsavioSearch> searches = DaoManager.getInstance(this).trimSearchesByType(1);
        if (searches != null && searches.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            emptyHistoryView.setVisibility(View.GONE);

            //编辑标签
            int tagH = (int) DisplayUtils.dp2px(this, 15);//标签内边距
            LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            btnLayoutParams.setMargins(tagH * 5 / 15, tagH * 6 / 15, tagH * 5 / 15, tagH * 6 / 15);
            for (NorsavioSearch history : searches) {
                if (history == null) {
                    continue;
                }
                //创建标签
                TextView tagTEV = new TextView(this);
                if (!TextUtils.isEmpty(history.getKeyWord())){
                    tagTEV.setText(history.getKeyWord());
                }
                tagTEV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tagTEV.setTextColor(ContextCompat.getColor(this, R.color.color555));
                tagTEV.setPadding(tagH, tagH * 5 / 15, tagH, tagH * 5 / 15);
                tagTEV.setGravity(Gravity.CENTER);
                tagTEV.setBackgroundResource(cc.norsavio.viewlib.R.drawable.btn_tag_selector);
                // Every tag shares this single LayoutParams instance.
                tagTEV.setLayoutParams(btnLayoutParams);
                tagTEV.setTag(history);
                tagTEV.setOnClickListener(this);
                historyFlow.addView(tagTEV);
            }
        } else {
            historyLayout.setVisibility(View.GONE);
            emptyHistoryView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 跳转至文档结果列表页
     */
    public final void startSearchList(String keyWord) {
        // Empty keywords never open the result list.
        if (TextUtils.isEmpty(keyWord)) {
            return;
        }
        intent = new Intent(SearchDocsActivity.this, SearchDocsListsActivity.class);
        intent.putExtra("keyWord", keyWord);
        intent.putExtra("isCloud", cloudSearch);
        intent.putExtra("folderId", folderId);
        launchIntent(intent);
    }
}
