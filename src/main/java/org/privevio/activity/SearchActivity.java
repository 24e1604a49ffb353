/*
 * Shows the stored search history, narrows it as the user types, and opens SearchNoteActivity for
 * a submitted or tapped keyword together with the notebook id from the intent.
 * listAllSearchRecords mirrors the database, while listSearchRecords is the filtered list the
 * adapter was built on. Because the adapter holds that list, it is changed in place with clear and
 * addAll rather than replaced. Each deletion goes to DaoManager first and is then applied to both
 * lists.
 */
package org.privevio.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytara.word.R;

import com.longtu.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.privevio.adapter.SearchRecordAdapter;
import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.SearchRecord;
import org.privevio.listener.SearchClearListener;
import org.privevio.listener.SearchListener;
import org.privevio.view.SearchView;

/**
 * 搜索
 *
 */
public class SearchActivity extends BaseActivity implements SearchListener, SearchClearListener, AdapterView.OnItemClickListener {

    /**
     * 搜索
     */
    private SearchView searchView;
    private TextView tvEmpty;
    private ListView lvSearchs;
    private LinearLayout llEmpty;
    private View footerView;
    private RelativeLayout rlClear;
    /**
     * 数据库
     */
    private DaoManager daoManager;
    /**
     * 搜索记录
     */
    private List<SearchRecord> listAllSearchRecords;
    /**
     * 搜索适配器
     */
    private SearchRecordAdapter searchRecordAdapter;

    /**
     * 模糊搜索
     */
    private List<SearchRecord> listSearchRecords;
    /**
     * 笔记本id
     */
    private long contentsId = 0L;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlClear:
                // Deletes every record in the database and empties both lists; the footer stays,
                // and the empty view is shown.
                daoManager.delAllSearchRecord();
                listSearchRecords.clear();
                listAllSearchRecords.clear();
                searchRecordAdapter.notifyDataSetChanged();
                llEmpty.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    public void initViews() {
        tvEmpty = findViewById(R.id.tvEmpty);
        lvSearchs = findViewById(R.id.lvSearchs);
        llEmpty = findViewById(R.id.llEmpty);
        searchView = new SearchView(this);
        footerView = LayoutInflater.from(this).inflate(R.layout.item_search_footer, null);
        rlClear = footerView.findViewById(R.id.rlClear);
        // The footer holds rlClear, the button that wipes the whole history.
        lvSearchs.addFooterView(footerView);
    }

    @Override
    public void initDatas() {
        // Defaults to 0 when the caller passes no notebook id; the value is only forwarded to
        // SearchNoteActivity.
        contentsId = getIntent().getLongExtra("contentsId", 0L);
        daoManager = DaoManager.getInstance(this);
        //初始化搜索工具
        setBar(searchView);
        //获取搜索记录
        listAllSearchRecords = daoManager.getSearchRecord();
        listSearchRecords = new ArrayList<>();
        // A null or empty result is replaced with an empty list, so that later filtering and
        // removal start from a list.
        if (listAllSearchRecords != null && listAllSearchRecords.size() > 0) {
            listSearchRecords.addAll(listAllSearchRecords);
            llEmpty.setVisibility(View.GONE);
        } else {
            listAllSearchRecords = new ArrayList<>();
            llEmpty.setVisibility(View.VISIBLE);
        }
        searchRecordAdapter = new SearchRecordAdapter(listSearchRecords, this);
        lvSearchs.setAdapter(searchRecordAdapter);
    }

    @Override
    public void setDatas() {
        searchView.setRequestFocus();
    }

    @Override
    public void setListener() {
        searchView.setSearchListener(this);
        //列表条目点击事件
        lvSearchs.setOnItemClickListener(this);
        //清空搜索记录
        rlClear.setOnClickListener(this);
    }

    @Override
    public void onSearch(String keyWord) {
        // The history is reloaded and refiltered only when the DAO returns a non-null record for
        // the keyword; the jump to SearchNoteActivity happens either way.
        if (daoManager.addSearckKeyWord(keyWord) != null) {
            listAllSearchRecords = daoManager.getSearchRecord();
            listSearchRecords.clear();
            if (listAllSearchRecords != null && listAllSearchRecords.size() > 0) {
                listSearchRecords.addAll(listAllSearchRecords);
            }
            onInput(keyWord);
        }
        intent = new Intent(SearchActivity.this, SearchNoteActivity.class);
        intent.putExtra("keyWord", keyWord);
        intent.putExtra("contentsId", contentsId);
        Jump(intent);
    }

    @Override
    public void onInput(String text) {
        llEmpty.setVisibility(View.GONE);
        // Empty text restores the full history, otherwise the list is narrowed; the empty view
        // appears whenever nothing is left.
        if (!StringUtils.isEmpty(text)) {
            setSearchRecords(text);
        } else {
            listSearchRecords.clear();
            listSearchRecords.addAll(listAllSearchRecords);
        }
        if (listSearchRecords.size() == 0) {
            llEmpty.setVisibility(View.VISIBLE);
        }
        searchRecordAdapter.notifyDataSetChanged();
    }

    /**
     * 搜索记录模糊过滤
     */
    private void setSearchRecords(String key) {
        int leng = listAllSearchRecords.size();
        listSearchRecords.clear();
        for (int i = 0; i < leng; i++) {
            // Case-sensitive substring match: key "ab" keeps "cab" but not "AB".
            if (listAllSearchRecords.get(i).getKeyWord().indexOf(key) > -1) {
                listSearchRecords.add(listAllSearchRecords.get(i));
            }
        }
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onClear(int position) {
        // position indexes the filtered list. The matching entry is found in the full list by id
        // so that both lists stay in step, and only the first match is removed.
        daoManager.delSearchRecord(listSearchRecords.get(position).getId());
        int leng = listAllSearchRecords.size();
        for (int i = 0; i < leng; i++) {
            if (listAllSearchRecords.get(i).getId() == listSearchRecords.get(position).getId()) {
                listAllSearchRecords.remove(i);
                break;
            }
        }
        listSearchRecords.remove(position);
        searchRecordAdapter.notifyDataSetChanged();
        if (listSearchRecords.size() == 0) {
            llEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer with the clear button takes the row after the last record, so with 3 records
        // a tap at position 3 is the footer and is ignored here.
        if (position < listSearchRecords.size()) {
            intent = new Intent(SearchActivity.this, SearchNoteActivity.class);
            intent.putExtra("keyWord", listSearchRecords.get(position).getKeyWord());
            intent.putExtra("contentsId", contentsId);
            Jump(intent);
        }
    }
}
