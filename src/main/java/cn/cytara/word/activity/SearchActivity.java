/*
 * Lets the user search documents and keeps a keyword history through DaoManager. initDatas loads
 * every record into listAllSearchRecords and copies them into listSearchRecords, which backs the
 * adapter. Typing filters that copy by substring. Submitting saves the keyword and opens
 * SearchDocActivity with the keyword and folderId. Records are removed one at a time through
 * onClear, or all at once through the footer's clear row, and each path updates both lists and the
 * empty view.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytara.word.R;
import cn.cytara.word.adapter.SearchRecordAdapter;
import cn.cytara.word.listener.OnSearchClearListener;
import org.privevio.listener.SearchListener;
import cn.cytara.word.view.SearchView;

import com.longtu.base.util.StringUtils;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.SearchRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档搜索
 */
public class SearchActivity extends BaseActivity implements SearchListener,OnSearchClearListener, AdapterView.OnItemClickListener {

    /**
     * Never null after initDatas, which replaces a null or empty result with an empty list.
     */
    private List<SearchRecord> listAllSearchRecords; //全部搜索记录
    /**
     * The adapter holds this exact list, so it is changed in place with clear and addAll and never
     * reassigned.
     */
    private List<SearchRecord> listSearchRecords; //搜索记录
    private SearchRecordAdapter searchRecordAdapter; //搜索记录适配器
    private ListView lvSearchs;
    private RelativeLayout rlClear;
    private LinearLayout llEmpty;
    private TextView tvEmpty;

    private DaoManager daoManager;
    private View footerView;
    /**
     * 0 when the intent has no "folderId", and it is passed on unchanged to SearchDocActivity.
     */
    private long folderId=0; //文件夹id

    private SearchView searchView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlClear:
                // Both lists are cleared in place because the adapter still refers to
                // listSearchRecords.
                daoManager.delAllSearchRecord(0); //删除全部搜索记录
                listSearchRecords.clear();
                listAllSearchRecords.clear();
                searchRecordAdapter.notifyDataSetChanged();
                llEmpty.setVisibility(View.VISIBLE); //显示空白
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    public void initViews() {
        tvEmpty =  findViewById(R.id.tvEmpty);
        lvSearchs =  findViewById(R.id.lvSearchs);
        llEmpty =  findViewById(R.id.llEmpty);
        searchView = new SearchView(this);
        //初始化脚view
        footerView = LayoutInflater.from(this).inflate(R.layout.item_search_footer, null);
        rlClear = footerView.findViewById(R.id.rlClear);
        // The footer sits after the last record, so its position equals listSearchRecords.size().
        // onItemClick relies on that to ignore it.
        lvSearchs.addFooterView(footerView);
    }

    @Override
    public void initDatas() {
        folderId = getIntent().getLongExtra("folderId",0);
        daoManager = DaoManager.getInstance(this);

        setBar(searchView);
        listAllSearchRecords = daoManager.getSearchRecord(0); //全部搜索记录

        listSearchRecords = new ArrayList<>();
        // A null or empty result is replaced by a new empty list, so later size, clear and loop
        // calls cannot fail.
        if (listAllSearchRecords!=null&&listAllSearchRecords.size()>0){
            listSearchRecords.addAll(listAllSearchRecords);
            llEmpty.setVisibility(View.GONE); //隐藏空白
        }else {
            listAllSearchRecords = new ArrayList<>();
            llEmpty.setVisibility(View.VISIBLE); //显示空白
        }

       searchRecordAdapter = new SearchRecordAdapter(listSearchRecords,this);
        lvSearchs.setAdapter(searchRecordAdapter);
    }

    @Override
    public void setDatas() {
        searchView.setRequestFocus(); //设置焦点
    }

    @Override
    public void setListener() {
        searchView.setOnSearchListener(this); //输入框设置监听
        lvSearchs.setOnItemClickListener(this); //搜索记录监听
        rlClear.setOnClickListener(this);
    }

    @Override
    public void onInput(String str) {
        // The empty view is hidden first and shown again below only if the result is empty.
        llEmpty.setVisibility(View.GONE); //隐藏空白
        if (!StringUtils.isEmpty(str)){
            setSearchRecords(str);
        }else {
            // Empty input restores the full history.
            listSearchRecords.clear();
            listSearchRecords.addAll(listAllSearchRecords);
        }

        if (listSearchRecords.size()==0){
            llEmpty.setVisibility(View.VISIBLE);
        }
       searchRecordAdapter.notifyDataSetChanged();
    }

    /**
     * 设置查询
     * */
    private void setSearchRecords(String str){
        // Matching is a case-sensitive substring test. Example: "ab" matches "cab" but not "AB".
        int j = listAllSearchRecords.size(); //搜索记录
        listSearchRecords.clear();
        for (int i = 0; i < j; i++) {
            if (listAllSearchRecords.get(i).getKeyWord().indexOf(str)>-1)
                listSearchRecords.add(listAllSearchRecords.get(i));
        }
    }


    @Override
    public void onSearch(String str) {
        //查询然后跳转
        if (daoManager.addSearckKeyWord(str,0)!=null) {
            // The list is reloaded from the store only when the add returned non-null.
            // onInput(str) then narrows it to the submitted text.
            listAllSearchRecords = daoManager.getSearchRecord(0); //获取全部搜索记录
            listSearchRecords.clear();
            if (listAllSearchRecords!=null&&listAllSearchRecords.size()>0){
                listSearchRecords.addAll(listAllSearchRecords);
            }
            onInput(str);
        }

        // Navigation happens even when the add returned null.
        intent = new Intent(SearchActivity.this,SearchDocActivity.class);
        intent.putExtra("keyWord",str);
        intent.putExtra("folderId",folderId); //文件夹id
        Jump(intent);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onClear(int position) {
        //删除此条记录
        daoManager.delSearchRecord(listSearchRecords.get(position).getID());

        // The record is removed from the full list first, because the loop reads
        // listSearchRecords.get(position). Removing it from the filtered list first would compare
        // against the wrong record.
        int j = listAllSearchRecords.size(); //全部搜索记录
        for (int i = 0; i < j; i++) {
            if (listAllSearchRecords.get(i).getID()==listSearchRecords.get(position).getID()){
                listAllSearchRecords.remove(i);
                break;
            }
        }
        listSearchRecords.remove(position);
        searchRecordAdapter.notifyDataSetChanged();
        if (listSearchRecords.size()==0){
            llEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Skips the footer row, whose position equals the list size.
        if (position<listSearchRecords.size()){
            intent = new Intent(SearchActivity.this,SearchDocActivity.class);
            intent.putExtra("keyWord",listSearchRecords.get(position).getKeyWord());
            intent.putExtra("folderId",folderId); //文件夹id
            Jump(intent);
        }
    }

    @Override
    public void ResumeDatas() {

    }


}
