/*
 * Shows a picker of folders and documents read from the local database, one folder at a time, and
 * returns the chosen document's local file path to the caller as an activity result. folderId is
 * the folder currently shown. setFolderLists rebuilds listDocSelects with folder rows, then
 * setDocLists appends document rows and installs a new adapter, so the two are always called in
 * that order: on resume, on swipe refresh, on a folder click and on back. Folder rows appear only
 * while folder 1 is shown. Back from any other folder returns straight to folder 1, and back from
 * folder 1 finishes.
 */
package com.telririx.doclib.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.doclib.R;
import com.telririx.doclib.adapter.DocSelectAdapter;
import com.telririx.doclib.bean.DocSelectBean;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.dao.Folder;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.UserContants;
import cc.norsavio.viewlib.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择文档
 */
public class DocListsActivity extends BaseHomeActivity implements SwipeRefreshLayout.OnRefreshListener
        , OnRecyclerViewItemClickListener {

    private RecyclerView recyclerDocs;
    private EmptyView emptyView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * One mixed list of folder and document rows, each tagged SELECT_FOLDER or SELECT_DOC; the
     * adapter is built on this same list.
     */
    private List<DocSelectBean> listDocSelects;
    private DocSelectAdapter docSelectAdapter;
    private Handler handler = new Handler();
    private List<Docs> listDocs;
    /**
     * Also decides whether folder rows are listed and what the title shows.
     */
    private long folderId = 1L;//定义初始化的文件夹ID
    private Folder folder;
    private List<Folder> listFolders;
    /**
     * Type tags stored in each DocSelectBean; OnItemClick treats any row not tagged SELECT_FOLDER
     * as a document.
     */
    public static final int SELECT_DOC = 1;
    public static final int SELECT_FOLDER = 2;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_doc_lists);
    }

    @Override
    public void initViews() {
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        recyclerDocs = (RecyclerView) findViewById(R.id.recyclerDocs);
    }

    @Override
    public void initDatas() {
        setTitle("选择文档");
        // Falls back to folder 1 when the caller passes no folderId extra.
        folderId = getIntent().getLongExtra("folderId", 1L);
        daoManager = DaoManager.getInstance(this);
        emptyView.setVisibility(View.GONE);
        emptyView.setIcon(R.mipmap.icon_empty_doc, 0, 0);
        emptyView.setEmptyText("没有文档");
        swipeRefresh.setProgressViewOffset(false, 0, 150);
        //初始化recyclerview
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerDocs.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void setDatas() {
        // If no user is set after setLoginUser, a login is started.
        setLoginUser();
        if (UserContants.userBean == null) {
            login(CommonUtils.lcls);
        }
    }

    /**
     * 设置文件夹数据
     */
    private void setFolderLists() {
        //获取当前文件夹
        folder = daoManager.getFolder(folderId);
        // When no folder matches the id, the title keeps whatever was set before.
        if (folder != null) {
            setTitle(folder.getName());
        }
        //定义文件夹数据
        if (folderId == 1) {
            //当前是根目录则初始化一次，否则不进行重新写入
            listFolders = daoManager.getFolders(false);
        } else {
            // In a subfolder the folder list is emptied, so only documents appear.
            if (listFolders != null) {
                listFolders.clear();
            }
        }
        if (listDocSelects == null) {
            listDocSelects = new ArrayList<>();
        } else {
            listDocSelects.clear();
        }
        // Guards the case where folder 1 was never loaded and listFolders is still null.
        if (listFolders == null) listFolders = new ArrayList<>();
        int folderSize = listFolders.size();
        for (int i = 0; i < folderSize; i++) {
            // Folders with ID 1 or 2 are never shown as rows.
            if (listFolders.get(i).getID() == 1 || listFolders.get(i).getID() == 2) {
                continue;
            }
            DocSelectBean docSelectBean = new DocSelectBean();
            docSelectBean.setType(SELECT_FOLDER);
            docSelectBean.setFolder(listFolders.get(i));
            listDocSelects.add(docSelectBean);
        }
    }

    /**
     * 设置文档数据
     */
    private void setDocLists() {
        // A null result is treated as an empty folder.
        listDocs = daoManager.getDocLists(folderId);
        if (listDocs == null) {
            listDocs = new ArrayList<>();
        }
        int docSize = listDocs.size();
        for (int i = 0; i < docSize; i++) {
            DocSelectBean docSelectBean = new DocSelectBean();
            docSelectBean.setType(SELECT_DOC);
            docSelectBean.setDoc(listDocs.get(i));
            listDocSelects.add(docSelectBean);
        }
        // The empty view shows only when there are neither folder rows nor document rows.
        if (listDocSelects.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // A new adapter is installed on every rebuild rather than notifying the old one.
        docSelectAdapter = new DocSelectAdapter(listDocSelects, this, this);
        recyclerDocs.setAdapter(docSelectAdapter);
    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void ResumeDatas() {
        //设置文件夹文件
        setFolderLists();
        //设置文档
        setDocLists();
    }

    @Override
    public void onRefresh() {
        // Rebuilds after a 500 ms delay on the Handler created with the activity, so the list and
        // views are touched on that thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setFolderLists();
                setDocLists();
                // Stops the refresh spinner only after the lists have been rebuilt.
                swipeRefresh.setRefreshing(false);
            }
        }, 500);
    }

    @Override
    public void OnItemClick(View view, int pos) {
        // Out-of-range positions are ignored.
        if (pos >= 0 && pos < listDocSelects.size()) {
            if (listDocSelects.get(pos).getType() == SELECT_FOLDER) {
                //文件夹
                if (listDocSelects.get(pos).getFolder() != null) {
                    // Opening a folder changes folderId, and the rebuild then shows only that
                    // folder's documents.
                    folderId = listDocSelects.get(pos).getFolder().getID();
                    setFolderLists();
                    setDocLists();
                }
            } else {
                //返回所选文档的本地路径
                Docs docs = listDocSelects.get(pos).getDoc();
                if (docs != null) {
                    String suffix = KeyUtils.getDocSuffix(docs.getType());
                    // Example: base path B, userId 7, title "Plan" gives B/user_7/Plan followed by
                    // the suffix that KeyUtils returns for the document's type.
                    String filePath = docs.getFile().getRootFile().getBasePath() + "/user_" +
                            DaoManager.userId + "/" + docs.getDocTitle() + suffix;
                    // When the file is missing, the user gets a toast and the picker stays open
                    // with no result set.
                    if (!FileUtils.isFileExist(filePath)) {
                        ToastUtils.show(DocListsActivity.this, "当前文档未保存或不存在！");
                        return;
                    }
                    intent = new Intent();
                    intent.putExtra("filePath", filePath);
                    // The caller receives RESULT_OK and reads the path from the "filePath" extra.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void OnItemLongClick(View view, int pos) {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            back();
        }
        // Every menu item is reported as handled, including ones other than home.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key event is handled, so holding back does not step out repeatedly.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back(){
        // Folder 1 is treated as the top level: back there closes the picker, and back anywhere
        // else returns to folder 1 rather than to the parent folder.
        if (folderId == 1) {
            finish();
        } else {
            folderId = 1;
            setFolderLists();
            setDocLists();
        }
    }
}
