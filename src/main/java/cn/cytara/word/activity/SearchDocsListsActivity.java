/*
 * Shows the documents in one folder that match a search keyword. In cloud mode they come from the
 * server in pages; in local mode they come from the local database all at once. The intent extras
 * fix the keyword, mode and folder, and onInitFinished starts the first load. Server responses
 * reach onReceiveSuccess, which wraps them in Messages for the handler, so every list change and
 * adapter notification runs on the handler's looper. A long click opens a document or a bottom
 * menu, and selectedPosition carries the chosen row to the menu, dialogs, rename and share
 * actions. Changes are broadcast as HandleEventMsg events that this activity also receives, moving
 * updated rows to the top or removing them.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioDocInfo;
import cc.norsavio.dblib.dao.NorsavioFolder;
import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.dblib.dao.NorsavioLocalDocInfo;
import cc.norsavio.doc.base.activity.HistoryDocActivity;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.DeleteDocBean;
import cc.norsavio.lib.bean.DocBean;
import cc.norsavio.lib.bean.DocListsBean;
import cc.norsavio.lib.bean.UpdateDocBean;
import cc.norsavio.lib.config.CommonConfig;
import cc.norsavio.lib.utils.UserUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.sharelib.bean.ShareIconBean;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.TimeUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;
import cc.norsavio.viewlib.listener.OnRecyclerViewScrollListener;
import cc.norsavio.viewlib.view.BottomHandleListView;
import cc.norsavio.viewlib.view.EmptyView;

import cn.cytara.word.R;
import cn.cytara.word.adapter.MyCloudDocAdapter;
import cn.cytara.word.adapter.MyLocalDocAdapter;
import cn.cytara.word.utils.ClsUtils;
import cn.cytara.word.utils.RecordUtils;
import cn.cytara.word.utils.ResUtils;
import cn.cytara.word.view.HeaderSearchTitleView;
import cn.cytara.word.view.VipTipsView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 搜索文档
 */
public class SearchDocsListsActivity extends BaseActivity implements HeaderSearchTitleView.OnHeaderSearchTitleListener, OnRecyclerViewItemClickListener, BottomHandleListView.OnBottomHandleListener, VipTipsView.OnVipListener, ShareDocView.OnShareDocListener {

    public HeaderSearchTitleView headerSearchTitleView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public EmptyView emptyView;
    public BottomHandleListView bottomHandleListView;
    /**
     * Texts for the member-only popup; shareDoc resets all four to these defaults before calling
     * showVipTips.
     */
    public String keyWord, vipTitle = "非会员提醒", vipContent = "此功能会员用户独享使用", vipSubtitle = "", vipButtonText = "加入会员";
    public VipTipsView vipTipsView;
    public BasePopupView popupView;
    /**
     * Read once from the intent. Every handler branches on it to choose between
     * cloudDocs/cloudAdapter and localDocs/localAdapter.
     */
    public Boolean isCloud = true;
    /**
     * Local folder id. loadDocs sends the values 0 and 1 to the server directly; any other value
     * is first translated to the folder's cloud id.
     */
    public long folderId = 1L;
    /**
     * Row picked by the last long click on the more button. Menu actions, confirm dialogs, rename,
     * share, history and the delete-result fallback all read it; -1 means no row has been picked
     * yet.
     */
    public int selectedPosition = -1;
    /**
     * pageOffset counts only server rows already shown and is sent as "start". It rises by each
     * page's result size, drops when a synced row is removed, and rises when an unsynced row is
     * replaced by a synced one. A page with fewer than pageSize rows ends paging.
     */
    public int pageOffset = 0, pageSize = 40;
    /**
     * Sent as the "order" parameter of every list request.
     */
    public String orderBy = "updateTime";
    /**
     * Blocks further load-more requests. It is cleared by MSG_LOAD_FINISHED, either 150 ms after a
     * page is handled or by the 5 second timeout set in onLoadMore.
     */
    public boolean loadingMore = false;
    /**
     * The last page received. mergeLocalDocs, insertDocIntoCloudList and markDocUnsynced change
     * its data list in place before that list is appended to cloudDocs.
     */
    public DocListsBean docListsBean;
    // 云端笔记
    public List<DocBean> cloudDocs;
    public MyCloudDocAdapter cloudAdapter;
    // 本地笔记
    public List<NorsavioLocalDoc> localDocs;
    public MyLocalDocAdapter localAdapter;
    /**
     * Last rename and delete responses, kept from the handler cases that unpack them.
     */
    public UpdateDocBean updateResult;
    public DeleteDocBean deleteResult;
    public ShareDocView shareDocView;
    /**
     * Database documents in this folder that match the keyword. The snapshot is refreshed on every
     * cloud load and consumed by mergeLocalDocs when the page arrives.
     */
    public List<NorsavioDoc> dbDocs;

    /**
     * Handler message codes. MSG_OPEN_DOC and MSG_REMOVE_ITEM also serve as the confirm codes
     * passed to showConfirmDialog and checked in onDialogConfirm.
     */
    public static final int MSG_LOAD_DOCS = 20001, MSG_MOVE_TO_TOP = 20002, MSG_REFRESH_ITEMS = 20003, MSG_REMOVE_ITEM = 20004,
            MSG_OPEN_DOC = 20005, MSG_LOAD_FINISHED = 20006, MSG_UPDATE_DOC = 20007, MSG_DELETE_DOC = 20008;
    /**
     * Shared slot for outgoing messages; a new Message is created each time before it is sent, so
     * an earlier one already queued is not changed.
     */
    public Message pendingMessage;
    /**
     * Bound to the looper of the thread that builds the activity, so responses, events and delayed
     * tasks all change the lists on that one thread.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DOCS:
                    // 【获取文档列表】
                    docListsBean = (DocListsBean) msg.obj;
                    // 下拉刷新
                    if (pageOffset == 0) {
                        // 移动列表到顶部
                        if (cloudDocs.size() > 0) {
                            // Scroll only when rows exist, so the list is at the top before it is
                            // cleared for a first page.
                            recyclerView.scrollToPosition(0);
                        }
                        // 清空原有数据
                        cloudDocs.clear();
                        // The clear happens even when the response failed, so a failed refresh
                        // leaves an empty list and the empty view below becomes visible.
                        cloudAdapter.notifyDataSetChanged();
                    }
                    // A stateCode of 0 is treated as success; any other code keeps pageOffset and
                    // the end flag unchanged.
                    if (docListsBean != null && docListsBean.getStateCode() == 0) {
                        int currResultSize = docListsBean.getData() != null ? docListsBean.getData().size() : 0;
                        if (currResultSize > 0) {
                            // Captured before merging and appending, so the inserted range covers
                            // server rows plus any local rows merged into this page.
                            int latestCloudDocsSize = cloudDocs.size();
                            // 将云端最新文档同步到本地
                            syncCloudDocsToLocal();
                            // 将本地更新的文档合并到云端最新文档列表中
                            mergeLocalDocs(currResultSize);
                            // 添加返回的数据
                            cloudDocs.addAll(docListsBean.getData());
                            // 加载更多
                            if (pageOffset > 0) {
                                cloudAdapter.notifyItemRangeInserted(latestCloudDocsSize, cloudDocs.size() - latestCloudDocsSize);
                            } else {
                                // A first page replaces the whole list, so a full rebind is used
                                // instead of a range insert.
                                cloudAdapter.notifyDataSetChanged();
                            }
                        }
                        // 累计页码偏移量
                        pageOffset += currResultSize;
                        // 所有数据已经加载完成了
                        if (pageSize > currResultSize) {
                            cloudAdapter.setEndReached(true);
                        }
                    }
                    if (cloudDocs.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    // 延迟结束加载更多
                    sendEmptyMessageDelayed(MSG_LOAD_FINISHED, 150);
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                // arg1 is the row's current index found by key, and obj is the refreshed row, a
                // DocBean in cloud mode or the local record otherwise.
                case MSG_MOVE_TO_TOP:
                    if (isCloud) {
                        DocBean insertDocBean = (DocBean) msg.obj;
                        if (insertDocBean != null) {
                            // 移动列表到顶部
                            recyclerView.scrollToPosition(0);
                            // 获取文档当前所在的位置
                            int currIndex = msg.arg1;
                            // 原文档未同步而新文档已同步时偏移量+1
                            if (cloudDocs.get(currIndex).getId() == 0 && insertDocBean.getId() > 0) {
                                pageOffset++;
                            }
                            // 将文档插入到顶部
                            cloudDocs.add(0, insertDocBean);
                            cloudDocs.remove(currIndex + 1);
                            // At index 0 nothing moves; the delayed range change below still
                            // rebinds the row with its new data.
                            if (currIndex > 0) {
                                cloudAdapter.notifyItemMoved(currIndex, 0);
                            }
                            // Rebinds every row after the move animation has started, so the moved
                            // row and its neighbours show their current content.
                            sendEmptyMessageDelayed(MSG_REFRESH_ITEMS, 50);
                        }
                    } else {
                        NorsavioLocalDoc insertLocalDoc = (NorsavioLocalDoc) msg.obj;
                        if (insertLocalDoc != null) {
                            // 移动列表到顶部
                            recyclerView.scrollToPosition(0);
                            // 获取文档当前所在的位置
                            int currIndex = msg.arg1;
                            // 将文档插入到顶部
                            localDocs.add(0, insertLocalDoc);
                            // Same insert-then-remove step as the cloud branch: the old entry sits
                            // at currIndex + 1 after the insert.
                            localDocs.remove(currIndex + 1);
                            if (currIndex > 0) {
                                localAdapter.notifyItemMoved(currIndex, 0);
                            }
                            sendEmptyMessageDelayed(MSG_REFRESH_ITEMS, 50);
                        }
                    }
                    break;
                case MSG_REFRESH_ITEMS:
                    if (isCloud) {
                        // Rebinds visible content without changing the item count.
                        cloudAdapter.notifyItemRangeChanged(0, cloudDocs.size());
                    } else {
                        localAdapter.notifyItemRangeChanged(0, localDocs.size());
                    }
                    break;
                case MSG_REMOVE_ITEM:
                    // Index found by key in sendRemoveItemMessage; the range check guards against
                    // the list having changed since then.
                    int currDelIndex = msg.arg1;
                    if (isCloud) {
                        if (currDelIndex > -1 && currDelIndex < cloudDocs.size()) {
                            // Only rows with a server id are counted in pageOffset, so only they
                            // reduce it.
                            if (cloudDocs.get(currDelIndex).getId() > 0) {
                                pageOffset--;
                            }
                            cloudDocs.remove(currDelIndex);
                            cloudAdapter.notifyItemRemoved(currDelIndex);
                            sendEmptyMessageDelayed(MSG_REFRESH_ITEMS, 50);
                        }
                        // The empty view is only shown here, never hidden; a later load or refresh
                        // updates it.
                        if (cloudDocs.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (currDelIndex > -1 && currDelIndex < localDocs.size()) {
                            localDocs.remove(currDelIndex);
                            localAdapter.notifyItemRemoved(currDelIndex);
                            sendEmptyMessageDelayed(MSG_REFRESH_ITEMS, 50);
                        }
                        if (localDocs.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case MSG_LOAD_FINISHED:
                    loadingMore = false;
                    break;
                case MSG_UPDATE_DOC:
                    updateResult = (UpdateDocBean) msg.obj;
                    if (updateResult != null) {
                        if (updateResult.getStateCode() == 0) {
                            if (updateResult.getData() != null) {
                                // Applies the server-confirmed name through the same local file
                                // and database rename used for unsynced documents.
                                renameCloudDoc(updateResult.getData().getK(), updateResult.getData().getName());
                            }
                        } else {
                            ToastUtils.showText(SearchDocsListsActivity.this, "保存失败，请重试！");
                        }
                    }
                    break;
                case MSG_DELETE_DOC:
                    deleteResult = (DeleteDocBean) msg.obj;
                    if (deleteResult != null) {
                        if (deleteResult.getStateCode() == 0) {
                            // Prefers the key echoed by the server; without one it falls back to
                            // the row at selectedPosition, which the confirm dialog used to build
                            // the request.
                            removeCloudDoc(deleteResult.getData() != null && !TextUtils.isEmpty(deleteResult.getData().getK()) ? deleteResult.getData().getK() : cloudDocs.get(selectedPosition).getK());
                        } else {
                            ToastUtils.showText(SearchDocsListsActivity.this, "删除失败，请重试！");
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void afterViewsReady() {
        // 关键字
        keyWord = getIntent().getStringExtra("keyWord");
        // 选中的是否是云端标签
        isCloud = getIntent().getBooleanExtra("isCloud", true);
        // 当前文件夹
        folderId = getIntent().getLongExtra("folderId", 1L);
        // Registered here and unregistered in onDestroy; the subscriber receives events this
        // activity posts itself as well as events from other screens.
        EventBus.getDefault().register(this);
        if (!TextUtils.isEmpty(keyWord)) {
            // Fills the search field with the keyword that produced this list.
            headerSearchTitleView.setSearch(keyWord);
        }
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Pulls the refresh spinner 120 px down from the top.
        swipeRefreshLayout.setProgressViewOffset(false, 0, 120);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.tab_press), ContextCompat.getColor(this, R.color.theme_blue_pressed));
    }

    @Override
    public void onBeforeInitTitle() {
        setContentView(R.layout.activity_search_docs_lists);
    }

    @Override
    public void onViewsReady() {
        headerSearchTitleView = (HeaderSearchTitleView) findViewById(R.id.headerSearchTitleView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerDocs);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        bottomHandleListView = new BottomHandleListView(this);
        shareDocView = new ShareDocView(this);
        vipTipsView = new VipTipsView(this);
    }

    @Override
    public void onInitFinished() {
        // 云端标签
        if (isCloud) {
            // The cloud list and adapter are created only here; in local mode loadDocs builds both
            // the list and the adapter on each call.
            cloudDocs = new ArrayList<>();
            cloudAdapter = new MyCloudDocAdapter(this, cloudDocs, this, false, keyWord);
            recyclerView.setAdapter(cloudAdapter);
        }
        // The first load; the tag is passed through to sendRequest unchanged.
        loadDocs(2);
    }

    @Override
    public void onBeforeRegisterLaunchers() {
        headerSearchTitleView.setOnHeaderSearchTitleListener(this);
        bottomHandleListView.setOnBottomHandleListener(this);
        vipTipsView.setOnVipListener(this);
        shareDocView.setOnShareDocListener(this);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload is delayed by 500 ms after the pull gesture.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 云端
                        if (isCloud) {
                            // With the offset at 0, MSG_LOAD_DOCS treats the answer as a first
                            // page and clears the list; the end flag is cleared so paging can
                            // resume.
                            pageOffset = 0;
                            cloudAdapter.setEndReached(false);
                        } else {
                            // A local reload is synchronous and produces no response message, so
                            // the spinner is stopped here.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // 加载文档
                        loadDocs(0);
                    }
                }, 500);
            }
        });
        // Paging applies only to cloud mode; local mode loads every match at once.
        recyclerView.addOnScrollListener(new OnRecyclerViewScrollListener() {
            @Override
            public void onLoadMore(int dx, int dy) {
                // 云端
                if (isCloud) {
                    // loadingMore and the end flag guard against repeated requests.
                    if (!loadingMore && !cloudAdapter.getEndReached()) {
                        // 正在加载
                        loadingMore = true;
                        // 加载文档
                        loadDocs(0);
                        // 5秒后超时
                        handler.sendEmptyMessageDelayed(MSG_LOAD_FINISHED, 5000);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onReceiveSuccess(Response response, int apiTag, Object requestDataTag) {
        super.onReceiveSuccess(response, apiTag, requestDataTag);
        // Failed or empty responses are dropped, so no message is sent and any spinner or
        // load-more flag waits for its timeout or for the user.
        if (response.isSuccessful() && response.body() != null) {
            pendingMessage = new Message();
            pendingMessage.obj = response.body();
            // The body type selects the handler case; any other body leaves what at 0, which no
            // case handles.
            if (response.body() instanceof DocListsBean) {
                pendingMessage.what = MSG_LOAD_DOCS;
            } else if (response.body() instanceof UpdateDocBean) {
                pendingMessage.what = MSG_UPDATE_DOC;
            } else if (response.body() instanceof DeleteDocBean) {
                pendingMessage.what = MSG_DELETE_DOC;
            }
            handler.sendMessage(pendingMessage);
        }
    }

    @Override
    public void onSearchClick() {
        // Opens the search entry screen with the same mode and folder so that a new search stays
        // in scope.
        intent = new Intent(this, SearchDocsActivity.class);
        intent.putExtra("isCloud", isCloud);
        intent.putExtra("folderId", folderId);
        launchIntent(intent);
    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {
        // 打开笔记
        if (view.getId() == R.id.rlDocItem) {
            // 云端
            if (isCloud) {
                if (cloudDocs == null || cloudDocs.size() == 0 || position < 0 || position >= cloudDocs.size()) {
                    return;
                }
                openCloudDoc(cloudDocs.get(position), false);
            } else { // 本地
                if (localDocs == null || localDocs.size() == 0 || position < 0 || position >= localDocs.size()) {
                    return;
                }
                openLocalDoc(localDocs.get(position), false);
            }
        }
        // 底部更多操作
        else if (view.getId() == R.id.ibtnMore) {
            // 云端
            if (isCloud) {
                if (cloudDocs == null || cloudDocs.size() == 0 || position < 0 || position >= cloudDocs.size()) {
                    return;
                }
                bottomHandleListView.setHandleTitle(cloudDocs.get(position).getName());
                // Documents of type 7 or 8 get fileMenuItems, while other cloud types get
                // moreMenuItems; local rows always get fileMenuItems.
                if (cloudDocs.get(position).getType() == 7 || cloudDocs.get(position).getType() == 8) {
                    bottomHandleListView.setHandleList(CommonConfig.fileMenuItems);
                } else {
                    bottomHandleListView.setHandleList(CommonConfig.moreMenuItems);
                }
            } else { // 本地
                if (localDocs == null || localDocs.size() == 0 || position < 0 || position >= localDocs.size()) {
                    return;
                }
                bottomHandleListView.setHandleTitle(localDocs.get(position).getName());
                bottomHandleListView.setHandleList(CommonConfig.fileMenuItems);
            }
            // Stored before the popup opens, because onHandleSelected receives only the menu
            // position, not the row.
            selectedPosition = position;
            // The popup is destroyed on dismiss, so the reused bottomHandleListView is attached to
            // a fresh popup each time.
            new XPopup.Builder(this).isDestroyOnDismiss(true).asCustom(bottomHandleListView).show();
        }
    }

    @Override
    public void onHandleSelected(int position) {
        // Menu positions 1 to 5 map to share, move, rename, history and delete; any other position
        // does nothing.
        switch (position) {
            case 1: // 分享
                shareDoc();
                break;
            case 2: // 移动
                intent = new Intent(this, MyFolderManagerActivity.class);
                intent.putExtra("isCloud", isCloud);
                if (isCloud) {
                    if (selectedPosition >= 0 && selectedPosition < cloudDocs.size()) {
                        // The folder screen needs the database id, so the cloud row is resolved
                        // through its key.
                        NorsavioDoc norsavioDoc = DaoManager.getInstance(this).getDocByKey(cloudDocs.get(selectedPosition).getK());
                        if (norsavioDoc != null) {
                            intent.putExtra("docId", norsavioDoc.getId());
                        }
                    }
                } else {
                    if (selectedPosition > -1 && selectedPosition < localDocs.size()) {
                        intent.putExtra("docId", localDocs.get(selectedPosition).getId());
                    }
                }
                // Launches only when a database id was found for a valid selection.
                if (intent.hasExtra("docId")) {
                    launchIntent(intent);
                }
                break;
            case 3: // 重命名
                renameDoc();
                break;
            case 4: // 查看历史记录
                // History exists only for cloud documents; in local mode the entry does nothing.
                if (isCloud) {
                    openHistoryDoc();
                }
                break;
            case 5: // 删除
                if (isCloud) {
                    if (selectedPosition >= 0 && selectedPosition < cloudDocs.size()) {
                        // Confirm code MSG_REMOVE_ITEM routes the user's answer to
                        // onDialogConfirm.
                        showConfirmDialog("删除提醒", "确定要删除此" + DocUtils.getDocTypeLabel(cloudDocs.get(selectedPosition).getType()) + "？", "取消", "删除", Color.parseColor("#fd3456"), MSG_REMOVE_ITEM);
                    }
                } else {
                    if (selectedPosition > -1 && selectedPosition < localDocs.size()) {
                        showConfirmDialog("删除提醒", "确定要删除此" + DocUtils.getDocTypeLabel(localDocs.get(selectedPosition).getType()) + "？", "取消", "删除", Color.parseColor("#fd3456"), MSG_REMOVE_ITEM);
                    }
                }
                break;
        }
    }

    /**
     * Reloads with tag 2 but does not reset pageOffset or the end flag, unlike the swipe refresh.
     */
    @Override
    public void onRefresh() {
        // 加载文档
        loadDocs(2);
    }

    @Override
    public void onDialogConfirm(int code) {
        // MSG_OPEN_DOC comes from the "unsaved" dialog in shareDoc and opens the document so it
        // can be saved.
        if (code == MSG_OPEN_DOC) {
            if (isCloud) {
                if (selectedPosition > -1 && selectedPosition < cloudDocs.size()) {
                    openCloudDoc(cloudDocs.get(selectedPosition), false);
                }
            } else {
                if (selectedPosition > -1 && selectedPosition < localDocs.size()) {
                    openLocalDoc(localDocs.get(selectedPosition), false);
                }
            }
        } else if (code == MSG_REMOVE_ITEM) {
            if (isCloud) {
                if (selectedPosition >= 0 && selectedPosition < cloudDocs.size()) {
                    // 从云端删除
                    if (cloudDocs.get(selectedPosition).getId() > 0) {
                        headers = new HashMap<>();
                        headers.put("id", "" + cloudDocs.get(selectedPosition).getId());
                        headers.put("folderId", folderId <= 0L ? Long.valueOf(-1L) : "0");
                        sendRequest(((ApiAskService) apiService).deleteDoc(headers), 1);
                    } else { // 本地未同步文档
                        // A document that was never synced has no server record, so it is removed
                        // locally only.
                        removeCloudDoc(cloudDocs.get(selectedPosition).getK());
                    }
                }
            } else {
                if (selectedPosition > -1 && selectedPosition < localDocs.size()) {
                    // The local document is moved to folder 0. The DEL event is posted only if
                    // that move returned a record, and the event returns through
                    // onEventBackgroundThread to remove the row.
                    NorsavioLocalDoc moveNorsavioLocalDoc = DaoManager.getInstance(this).moveLocalDoc(localDocs.get(selectedPosition).getId(), 0L);
                    if (moveNorsavioLocalDoc != null) {
                        postHandleEvent(localDocs.get(selectedPosition).getKey(), HandleEventMsg.Way.LOCAL, HandleEventMsg.Type.DEL);
                    }
                }
            }
        }
    }

    /**
     * 更新文档，更新后的文档置顶
     */
    public final void sendMoveToTopMessage(String key) {
        // An empty key cannot match any row, so nothing is queued.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        int docIndex = -1;
        pendingMessage = new Message();
        pendingMessage.what = MSG_MOVE_TO_TOP;
        if (isCloud) {
            NorsavioDoc updatedNorsavioDoc = DaoManager.getInstance(this).getDocByKey(key);
            // The row moves only if the document is still in the folder being shown; otherwise
            // docIndex stays -1 and no message is sent.
            if (updatedNorsavioDoc != null && updatedNorsavioDoc.getFolderId() == folderId) {
                // The database record is converted so the cloud list keeps holding DocBean rows.
                pendingMessage.obj = toDocBean(updatedNorsavioDoc);
                docIndex = indexOfCloudDoc(key);
            }
        } else {
            NorsavioLocalDoc updatedNorsavioLocalDoc = DaoManager.getInstance(this).getLocalDocByKey(key);
            if (updatedNorsavioLocalDoc != null && updatedNorsavioLocalDoc.getFolderId() == folderId) {
                pendingMessage.obj = updatedNorsavioLocalDoc;
                docIndex = indexOfLocalDoc(key);
            }
        }
        // Also skipped when the key is not in the current list, such as a document updated in a
        // page not yet loaded.
        if (docIndex > -1) {
            pendingMessage.arg1 = docIndex;
            handler.sendMessage(pendingMessage);
        }
    }

    /**
     * 移除文档
     */
    public final void sendRemoveItemMessage(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        pendingMessage = new Message();
        pendingMessage.what = MSG_REMOVE_ITEM;
        // The index is looked up now; MSG_REMOVE_ITEM checks it again against the list size when
        // it runs.
        int docIndex = isCloud ? indexOfCloudDoc(key) : indexOfLocalDoc(key);
        if (docIndex > -1) {
            pendingMessage.arg1 = docIndex;
            handler.sendMessage(pendingMessage);
        }
    }

    /**
     * 加载文档
     */
    public final void loadDocs(int apiTag) {
        if (isCloud) {
            // Snapshot read before the request so that mergeLocalDocs can fold matching database
            // documents into the page when it arrives.
            dbDocs = DaoManager.getInstance(this).listDocsInFolder(folderId, keyWord, false);
            headers = new HashMap<>();
            // Folder ids 0 and 1 are sent as they are; other folders must be translated to their
            // cloud id, and if the folder is missing no request is sent at all.
            if (folderId == 1 || folderId == 0) {
                headers.put("folderId", folderId + "");
            } else {
                NorsavioFolder currFolder = DaoManager.getInstance(this).getFolderById(folderId);
                if (currFolder != null) {
                    headers.put("folderId", currFolder.getCloudId() + "");
                }
            }
            if (headers.containsKey("folderId")) {
                headers.put("start", pageOffset + "");
                headers.put("num", pageSize + "");
                headers.put("order", orderBy);
                headers.put("search", keyWord);
                // The response comes back through onReceiveSuccess as MSG_LOAD_DOCS.
                sendRequest(((ApiAskService) apiService).getDocLists(headers), apiTag);
            }
        } else {
            // Local mode reads every match in one query and replaces the adapter, which also
            // resets its scroll position.
            localDocs = DaoManager.getInstance(this).listLocalDocsInFolder(folderId, keyWord, null);
            if (localDocs == null) {
                localDocs = new ArrayList<>();
            }
            if (localDocs.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            localAdapter = new MyLocalDocAdapter(this, localDocs, this, false, keyWord);
            recyclerView.setAdapter(localAdapter);
            // Stops the local adapter from offering load-more, since the whole result is already
            // shown.
            localAdapter.setNoMoreData(true);
        }
    }

    /**
     * 查找云端文档在列表中的位置
     */
    public final int indexOfCloudDoc(String key) {
        if (cloudDocs == null || cloudDocs.size() == 0) {
            return -1;
        }
        for (int i = 0; i < cloudDocs.size(); i++) {
            // Rows with an empty key are skipped so they can never match.
            if (cloudDocs.get(i) != null && !TextUtils.isEmpty(cloudDocs.get(i).getK()) && cloudDocs.get(i).getK().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 查找本地文档在列表中的位置
     */
    public final int indexOfLocalDoc(String key) {
        if (localDocs == null || localDocs.size() == 0) {
            return -1;
        }
        for (int i = 0; i < localDocs.size(); i++) {
            // Local docs are matched by getKey(), the value that local events carry as their
            // data.
            if (localDocs.get(i) != null && localDocs.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 同步本地文档
     */
    public final void syncCloudDocsToLocal() {
        if (docListsBean == null) {
            return;
        }
        if (docListsBean.getData() == null || docListsBean.getData().size() == 0) {
            return;
        }
        int docListsSize = docListsBean.getData().size();
        // 遍历搜索到的文档列表
        for (int i = 0; i < docListsSize; i++) {
            // 本地
            NorsavioDoc norsavioDoc = DaoManager.getInstance(this).getDocByKey(docListsBean.getData().get(i).getK());
            if (norsavioDoc == null) { // 不存在，新增到本地
                // 添加的文档在文件夹外面
                if (docListsBean.getData().get(i).getFolderId() <= 0) {
                    DaoManager.getInstance(this).getOrCreateDoc(docListsBean.getData().get(i).getK(), docListsBean.getData().get(i).getName(), docListsBean.getData().get(i).getType(), docListsBean.getData().get(i).getMkey(), docListsBean.getData().get(i).getPrev(), docListsBean.getData().get(i).getPosition(), docListsBean.getData().get(i).getVer(), docListsBean.getData().get(i).getTokens(), docListsBean.getData().get(i).getFolderId(), docListsBean.getData().get(i).getId(), TimeUtils.parseToSeconds(docListsBean.getData().get(i).getCreateTime()), TimeUtils.parseToSeconds(docListsBean.getData().get(i).getUpdateTime()), docListsBean.getData().get(i).getDescription(), docListsBean.getData().get(i).getTemplateId(), docListsBean.getData().get(i).getOutlineId());
                } else { // 文件夹里面
                    // A positive server folder id is turned into a local folder, which is created
                    // if missing, and the document is stored under that local id.
                    NorsavioFolder norsavioFolder = findOrCreateFolder(docListsBean.getData().get(i).getFolderId());
                    if (norsavioFolder != null) {
                        DaoManager.getInstance(this).getOrCreateDoc(docListsBean.getData().get(i).getK(), docListsBean.getData().get(i).getName(), docListsBean.getData().get(i).getType(), docListsBean.getData().get(i).getMkey(), docListsBean.getData().get(i).getPrev(), docListsBean.getData().get(i).getPosition(), docListsBean.getData().get(i).getVer(), docListsBean.getData().get(i).getTokens(), norsavioFolder.getId(), docListsBean.getData().get(i).getId(), TimeUtils.parseToSeconds(docListsBean.getData().get(i).getCreateTime()), TimeUtils.parseToSeconds(docListsBean.getData().get(i).getUpdateTime()), docListsBean.getData().get(i).getDescription(), docListsBean.getData().get(i).getTemplateId(), docListsBean.getData().get(i).getOutlineId());
                    }
                }
            } else { // 已存在
                // 名称是否一致
                if (TextUtils.isEmpty(norsavioDoc.getName()) || !docListsBean.getData().get(i).getName().equals(norsavioDoc.getName())) {
                    DaoManager.getInstance(this).renameDoc(norsavioDoc.getId(), docListsBean.getData().get(i).getName());
                }
                // 本地位置落后于云端，标记为未同步
                if (norsavioDoc.getPages() < docListsBean.getData().get(i).getPosition()) {
                    DaoManager.getInstance(this).updateDocFlag(norsavioDoc.getId(), false);
                }
                // 文件夹是否一致
                NorsavioFolder currFolder = DaoManager.getInstance(this).getFolderById(norsavioDoc.getFolderId());
                // A mismatch also counts when the local folder is missing or has no cloud id,
                // which forces the document to be moved.
                if (currFolder == null || currFolder.getCloudId() == null || currFolder.getCloudId() != docListsBean.getData().get(i).getFolderId()) {
                    if (docListsBean.getData().get(i).getFolderId() <= 0) {
                        // Folder ids 0 or below are applied directly as the local folder id.
                        DaoManager.getInstance(this).moveDoc(norsavioDoc.getId(), docListsBean.getData().get(i).getFolderId());
                    } else {
                        // 文档所在的文件夹是否存在
                        NorsavioFolder norsavioFolder = findOrCreateFolder(docListsBean.getData().get(i).getFolderId());
                        if (norsavioFolder != null) {
                            // 移动文档到文件夹
                            DaoManager.getInstance(this).moveDoc(norsavioDoc.getId(), norsavioFolder.getId());
                        }
                    }
                }
            }
        }
    }

    /**
     * 【根据云端ID查找或者创建文件夹】
     */
    public final NorsavioFolder findOrCreateFolder(long cloudId) {
        // 根据云端ID查找文件夹
        NorsavioFolder norsavioFolder = DaoManager.getInstance(this).getFolderByCloudId(cloudId);
        // 文档所在的文件夹不存在
        if (norsavioFolder == null) {
            // 新建文件夹
            return DaoManager.getInstance(this).getOrCreateFolderForCurrentUser("", cloudId, 0L);
        }
        // Reached only when a folder with this cloud id already exists; otherwise the folder
        // created for the current user with an empty name is returned, and callers check it for
        // null.
        return norsavioFolder;
    }

    /**
     * Editors receive the database id, so a row without a database record cannot be opened. Types
     * 1 and 5 share the Markdown editor, and types other than 1, 3, 4, 5 and 7 leave intent null
     * and open nothing.
     */
    public final void openCloudDoc(DocBean docBean, boolean isShare) {
        if (docBean == null) {
            return;
        }
        NorsavioDoc cloudDoc = DaoManager.getInstance(this).getDocByKey(docBean.getK());
        if (cloudDoc == null) {
            return;
        }
        intent = null;
        switch (docBean.getType()) {
            case 1:
            case 5:
                intent = new Intent(this, MarkdownEditActivity.class);
                break;
            case 3: // 演示
                intent = new Intent(this, PresentationEditorActivity.class);
                break;
            case 4: // 表格
                intent = new Intent(this, TableEditActivity.class);
                // Table editors are opened with this theme color here, in the local path and in
                // history.
                intent.putExtra("themeColor", "#1fbb7d");
                break;
            case 7: // 大纲
                intent = new Intent(this, OutlineGenerateActivity.class);
                break;
        }
        if (intent != null) {
            intent.putExtra("docId", cloudDoc.getId());
            if (isShare) {
                intent.putExtra("isShare", isShare);
            }
            launchIntent(intent);
        }
    }

    /**
     * Local records have two paths, chosen by the info record's cloud flag; without an info record
     * nothing opens.
     */
    public final void openLocalDoc(NorsavioLocalDoc norsavioLocalDoc, boolean isShare) {
        if (norsavioLocalDoc == null) {
            return;
        }
        intent = null;
        NorsavioLocalDocInfo norsavioLocalDocInfo = DaoManager.getInstance(this).getLocalDocInfoByDocId(norsavioLocalDoc.getId());
        if (norsavioLocalDocInfo != null) {
            // Flagged documents of types 1 to 5 open in the Kdoc editor by their local id, and the
            // local record is kept.
            if (norsavioLocalDocInfo.getCloudFlag()) { // Kdoc 模式
                if (norsavioLocalDoc.getType() == 1 || norsavioLocalDoc.getType() == 2 || norsavioLocalDoc.getType() == 3 || norsavioLocalDoc.getType() == 4 || norsavioLocalDoc.getType() == 5) {
                    intent = new Intent(this, KdocEditActivity.class);
                    intent.putExtra("docId", norsavioLocalDoc.getId());
                }
            } else { // 本地模式
                // Unflagged types 1, 4 and 5 are converted: a cloud-side database record is
                // created in the current folder, the local record is deleted, and the editor opens
                // the new record.
                if (norsavioLocalDoc.getType() == 4 || norsavioLocalDoc.getType() == 1 || norsavioLocalDoc.getType() == 5) {
                    // 存入到数据库
                    long norsavioDocId = DaoManager.getInstance(this).addDocReturnId(norsavioLocalDoc.getKey(), norsavioLocalDoc.getName(), norsavioLocalDoc.getType(), folderId);
                    if (norsavioDocId > 0) {
                        // 获取内容
                        if (norsavioLocalDoc.getType() == 4) { // 表格
                            // An empty cache for this key makes the table editor start in import
                            // mode.
                            String content = DiskLruCacheUtils.read(this, norsavioLocalDoc.getKey());
                            // 跳转
                            intent = new Intent(this, TableEditActivity.class);
                            // 表格传递数据
                            intent.putExtra("themeColor", "#1fbb7d");
                            intent.putExtra("isImport", TextUtils.isEmpty(content));
                        } else {
                            intent = new Intent(this, MarkdownEditActivity.class);
                            intent.putExtra("isExtSquire", true);
                        }
                        intent.putExtra("docId", norsavioDocId);
                        // The row is removed only if the local record was actually deleted; the
                        // 500 ms delay lets the editor launch first.
                        if (DaoManager.getInstance(this).deleteLocalDoc(norsavioLocalDoc.getId())) {
                            // 从列表移除
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendRemoveItemMessage(norsavioLocalDoc.getKey());
                                }
                            }, 500);
                        }
                        // The INSERT event is ignored by this activity's own subscriber and is
                        // there for other listeners.
                        postHandleEvent(norsavioLocalDoc.getKey(), HandleEventMsg.Way.CLOUD, HandleEventMsg.Type.INSERT);
                    }
                }
            }
        }
        if (intent != null) {
            // The share flag is added only when true, so editors opened normally get no such
            // extra.
            if (isShare) {
                intent.putExtra("isShare", isShare);
            }
            launchIntent(intent);
        }
    }

    /**
     * 将本地更新的文档合并到云端最新文档列表中
     * 只合并更新时间介于本页云端文档时间范围内的文档
     */
    public final void mergeLocalDocs(int currResultSize) {
        if (docListsBean == null) {
            return;
        }
        if (docListsBean.getData() == null) {
            // A null list is replaced with an empty one so that local documents can still be
            // merged into an empty page.
            docListsBean.setData(new ArrayList<>());
        }
        // 数据库的文档列表是否有数据
        if (dbDocs == null || dbDocs.size() <= 0) {
            return;
        }
        // 云端文档最新更新时间
        long maxCloudUpdateTime, minCloudUpdateTime = 0;
        // The upper bound is the oldest row already shown, or the current time for a first page,
        // so merged rows fall after existing ones.
        if (cloudDocs.size() == 0) {
            maxCloudUpdateTime = TimeUtils.currentTimeSeconds();
        } else {
            maxCloudUpdateTime = TimeUtils.parseToSeconds(cloudDocs.get(cloudDocs.size() - 1).getUpdateTime());
        }
        // The lower bound is set only for a full page, using its oldest row; a short, final page
        // keeps 0 and takes every older local document.
        if (currResultSize >= pageSize && docListsBean.getData().size() > 0) {
            minCloudUpdateTime = TimeUtils.parseToSeconds(docListsBean.getData().get(docListsBean.getData().size() - 1).getUpdateTime());
        }
        // 遍历数据库的文档列表
        for (int i = 0, dbDocSize = dbDocs.size(); i < dbDocSize; i++) {
            NorsavioDoc norsavioDoc = dbDocs.get(i);
            // A document with a cloud id is not inserted again; its row in this page, if any, is
            // only marked unsynced.
            if (norsavioDoc.getCloudId() != null && norsavioDoc.getCloudId() != 0) { // 已有云端ID
                // 标记未同步
                markDocUnsynced(norsavioDoc.getCloudId());
            } else {
                // 判断更新时间是否在范围内
                if (maxCloudUpdateTime > norsavioDoc.getUpdateTime() && norsavioDoc.getUpdateTime() > minCloudUpdateTime) {
                    insertDocIntoCloudList(norsavioDoc);
                }
            }
        }
    }

    /**
     * 按更新时间将文档插入到云端文档列表中
     */
    public final void insertDocIntoCloudList(NorsavioDoc insertDoc) {
        // Returns without changes when there is nothing to insert or no page to insert into.
        if (insertDoc == null) {
            return;
        }
        if (docListsBean == null || docListsBean.getData() == null) {
            return;
        }
        DocBean docBean = toDocBean(insertDoc);
        if (docBean == null) {
            return;
        }
        int docListsSize = docListsBean.getData().size(), i;
        // The page is taken as newest first: the document goes before the first row it is newer
        // than. With update times 100, 80, 60, a document at 90 lands at index 1.
        for (i = 0; i < docListsSize; i++) {
            if (insertDoc.getUpdateTime() > TimeUtils.parseToSeconds(docListsBean.getData().get(i).getUpdateTime())) {
                docListsBean.getData().add(i, docBean);
                break;
            }
        }
        // If no row is older, the loop ran to the end and the document is appended.
        if (i == docListsSize) {
            docListsBean.getData().add(docBean);
        }
    }

    /**
     * 将云端列表中对应的文档标记为未同步
     */
    public final void markDocUnsynced(long docId) {
        // The caller has already checked that docListsBean is not null; only the data list is
        // checked here.
        if (docListsBean.getData() == null || docListsBean.getData().size() == 0) {
            return;
        }
        int docListsResultSize = docListsBean.getData().size();
        for (int i = 0; i < docListsResultSize; i++) {
            // Matches by server id and marks only the first matching row.
            if (docListsBean.getData().get(i).getId() == docId) {
                docListsBean.getData().get(i).setSync(false);
                return;
            }
        }
    }

    /**
     * An empty key stops before any database change or event.
     */
    public final void removeCloudDoc(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        NorsavioDoc norsavioDoc = DaoManager.getInstance(this).getDocByKey(key);
        if (norsavioDoc != null) {
            // The document is moved to folder 0 instead of being deleted from the database.
            DaoManager.getInstance(this).moveDoc(norsavioDoc.getId(), 0L);
        }
        // The DEL event returns to onEventBackgroundThread, which removes the row by key; the
        // event and toast happen even when no database record was found.
        postHandleEvent(key, HandleEventMsg.Way.CLOUD, HandleEventMsg.Type.DEL);
        ToastUtils.showText(this, "删除成功");
    }

    @Override
    public void onOpenVip() {
        intent = new Intent(this, RechargeVipActivity.class);
        // Tags the recharge screen with the source of this entry point.
        intent.putExtra("source", "SD");
        launchIntent(intent);
    }

    private void showVipTips() {
        // The popup reuses one vipTipsView, so its texts and visibility are reset before each
        // show.
        vipTipsView.updateLoginSaveVisibility();
        vipTipsView.setTexts(vipTitle, vipContent, vipSubtitle, vipButtonText);
        vipTipsView.setBuyVisibility(View.GONE);
        new XPopup.Builder(this).asCustom(vipTipsView).show();
    }

    public final void renameDoc() {
        // The label and old name come from the selected row; an invalid selection falls back to
        // the generic label and an empty name.
        String docTypeLabel, oldDocName = "";
        if (isCloud) {
            if (selectedPosition > -1 && selectedPosition < cloudDocs.size()) {
                docTypeLabel = DocUtils.getDocTypeLabel(cloudDocs.get(selectedPosition).getType());
                oldDocName = cloudDocs.get(selectedPosition).getName();
            } else {
                docTypeLabel = "文档";
            }
        } else {
            if (selectedPosition > -1 && selectedPosition < localDocs.size()) {
                docTypeLabel = DocUtils.getDocTypeLabel(localDocs.get(selectedPosition).getType());
                oldDocName = localDocs.get(selectedPosition).getName();
            } else {
                docTypeLabel = "文档";
            }
        }
        // Copied into a final local so that the anonymous listener can use it.
        String finalDocTypeLabel = docTypeLabel;
        // autoDismiss(false) keeps the dialog open on empty input; onConfirm dismisses it only
        // after a valid name has been handled.
        popupView = new XPopup.Builder(this).autoOpenSoftInput(true).autoDismiss(false)
                .asInputConfirm(docTypeLabel + "名称", null, oldDocName, "请输入" + docTypeLabel + "名称",
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                // Whitespace-only names are rejected, but a valid name is used
                                // untrimmed.
                                if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
                                    ToastUtils.showText(SearchDocsListsActivity.this, "请输入" + finalDocTypeLabel + "名称");
                                    return;
                                }
                                // 云端标签
                                if (isCloud) {
                                    // Synced documents are renamed on the server first, and
                                    // MSG_UPDATE_DOC applies the change locally; unsynced ones are
                                    // renamed locally at once.
                                    if (cloudDocs.get(selectedPosition).getId() > 0) {
                                        headers = new HashMap<>();
                                        headers.put("id", "" + cloudDocs.get(selectedPosition).getId());
                                        headers.put("name", text);
                                        Call<UpdateDocBean> call = ((ApiAskService) apiService).updateDoc(headers);
                                        sendRequest(call, 1);
                                    } else { // 未同步的文档直接修改本地
                                        renameCloudDoc(cloudDocs.get(selectedPosition).getK(), text);
                                    }
                                }
                                // 本地标签
                                else {
                                    // Files live at type path, key, slash, name, then the memo as
                                    // an extension if one is set, or else the type's default
                                    // suffix.
                                    String docPath = DocUtils.getDocPath(SearchDocsListsActivity.this, localDocs.get(selectedPosition).getType()) + localDocs.get(selectedPosition).getKey() + "/";
                                    NorsavioLocalDocInfo norsavioLocalDocInfo = DaoManager.getInstance(SearchDocsListsActivity.this).getLocalDocInfoByDocId(localDocs.get(selectedPosition).getId());
                                    String newFileName = docPath + text + (norsavioLocalDocInfo != null && !TextUtils.isEmpty(norsavioLocalDocInfo.getMemo()) ? "." + norsavioLocalDocInfo.getMemo() : DocUtils.getDocSuffix(localDocs.get(selectedPosition).getType()));
                                    String oldFileName = docPath + localDocs.get(selectedPosition).getName() + (norsavioLocalDocInfo != null && !TextUtils.isEmpty(norsavioLocalDocInfo.getMemo()) ? "." + norsavioLocalDocInfo.getMemo() : DocUtils.getDocSuffix(localDocs.get(selectedPosition).getType()));
                                    // A different file already holding the target name is deleted
                                    // so the move can take its place.
                                    if (!newFileName.equals(oldFileName) && FileUtils.isFile(newFileName)) {
                                        FileUtils.deleteFile(newFileName);
                                    }
                                    // 判断旧文件是否存在
                                    if (newFileName.equals(oldFileName) || !FileUtils.isFile(oldFileName)) {
                                        DaoManager.getInstance(SearchDocsListsActivity.this).renameLocalDoc(localDocs.get(selectedPosition).getId(), text);
                                        postHandleEvent(localDocs.get(selectedPosition).getKey(), HandleEventMsg.Way.LOCAL, HandleEventMsg.Type.UPDATE);
                                    } else if (FileUtils.moveFile(oldFileName, newFileName)) {
                                        DaoManager.getInstance(SearchDocsListsActivity.this).renameLocalDoc(localDocs.get(selectedPosition).getId(), text);
                                        postHandleEvent(localDocs.get(selectedPosition).getKey(), HandleEventMsg.Way.LOCAL, HandleEventMsg.Type.UPDATE);
                                    }
                                }
                                // Closes the dialog on every valid submission, whether or not the
                                // rename took effect.
                                popupView.dismiss();
                            }
                        }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, 0, 30).show();
    }

    /**
     * 修改
     */
    public final void renameCloudDoc(String key, String text) {
        // An empty key stops before any change and before the toast.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // 获取本地文档
        NorsavioDoc norsavioDoc = DaoManager.getInstance(this).getDocByKey(key);
        if (norsavioDoc != null) {
            // 修改本地
            // 保存路径
            String dirName = DocUtils.getDocPath(this, norsavioDoc.getType()) + key + "/";
            // 新文件
            String newFileName = dirName + text + DocUtils.getDocSuffix(norsavioDoc.getType());
            // 判断新文件是否存在
            if (!text.equals(norsavioDoc.getName()) && FileUtils.isFile(newFileName)) {
                FileUtils.deleteFile(newFileName);
            }
            // 旧文件
            String oldFileName = dirName + norsavioDoc.getName() + DocUtils.getDocSuffix(norsavioDoc.getType());
            // 判断旧文件是否存在
            if (newFileName.equals(oldFileName) || !FileUtils.isFile(oldFileName)) {
                // 更新数据库
                DaoManager.getInstance(this).renameDoc(norsavioDoc.getId(), text);
                // 发送消息
                postHandleEvent(key, HandleEventMsg.Way.CLOUD, HandleEventMsg.Type.UPDATE);
            } else if (FileUtils.moveFile(oldFileName, newFileName)) {
                // 更新数据库
                DaoManager.getInstance(this).renameDoc(norsavioDoc.getId(), text);
                // 发送消息
                postHandleEvent(key, HandleEventMsg.Way.CLOUD, HandleEventMsg.Type.UPDATE);
            }
        }
        // 修改成功
        ToastUtils.showText(this, "保存成功");
    }

    public final void openHistoryDoc() {
        // History is offered only for types 1, 5, 3 and 4; other types and invalid selections do
        // nothing.
        if (selectedPosition >= 0 && selectedPosition < cloudDocs.size()) {
            if (cloudDocs.get(selectedPosition).getType() == 1 || cloudDocs.get(selectedPosition).getType() == 5 || cloudDocs.get(selectedPosition).getType() == 3 || cloudDocs.get(selectedPosition).getType() == 4) {
                NorsavioDoc norsavioDoc = DaoManager.getInstance(this).getDocByKey(cloudDocs.get(selectedPosition).getK());
                if (norsavioDoc != null) {
                    intent = new Intent(this, HistoryDocActivity.class);
                    intent.putExtra("docId", norsavioDoc.getId());
                    // Two colors passed to the history screen as its scheme colors.
                    ArrayList<String> deColoList = new ArrayList<>();
                    deColoList.add("#007AFF");
                    deColoList.add("#76aafa");
                    intent.putStringArrayListExtra("schemeColors", deColoList);
                    intent.putExtra("iconRes", ResUtils.getFileIconRes(cloudDocs.get(selectedPosition).getType()));
                    // The history screen receives the editor class for this type so that it can
                    // open that editor.
                    intent.putExtra("editClass", ClsUtils.getActivityClassName(cloudDocs.get(selectedPosition).getType()));
                    intent.putExtra("themeColor", "#1fbb7d");
                    launchIntent(intent);
                }
            }
        }
    }

    /**
     * The path is built only when the document is saved, share rights or membership allow it, and
     * the file exists; every other case returns early or leaves the path empty.
     */
    public final void shareDoc() {
        // 云端
        String toFileShare = "";
        if (isCloud) {
            if (selectedPosition > -1 && selectedPosition < cloudDocs.size()) {
                NorsavioDoc norsavioDoc = DaoManager.getInstance(this).getDocByKey(cloudDocs.get(selectedPosition).getK());
                if (norsavioDoc == null) {
                    return;
                }
                // Unsaved documents cannot be shared and instead get a dialog that offers to open
                // them.
                if (norsavioDoc.getStatus()) { // 是否保存了文档
                    // 获取分享的内容
                    NorsavioDocInfo norsavioDocInfo = DaoManager.getInstance(this).getDocInfoByDocId(norsavioDoc.getId());
                    // 无分享权限且非会员
                    if ((norsavioDocInfo.getProgress() == null || norsavioDocInfo.getProgress() <= 0) && UserUtils.getActiveUserVip() == null) {
                        vipTitle = "非会员提醒";
                        vipContent = "此功能会员用户独享使用";
                        vipSubtitle = "";
                        vipButtonText = "加入会员";
                        showVipTips();
                        return;
                    }
                    // 文件路径
                    toFileShare = DocUtils.getDocPath(this, cloudDocs.get(selectedPosition).getType()) + cloudDocs.get(selectedPosition).getK() + "/" + cloudDocs.get(selectedPosition).getName() + DocUtils.getDocSuffix(cloudDocs.get(selectedPosition).getType());
                    // 文件可用时直接分享，否则打开文档
                    if (norsavioDoc.getFlag() && FileUtils.isFile(toFileShare)) {
                        // The type is stored on the view so onShareItemClick can record it.
                        shareDocView.setTag(norsavioDoc.getType());
                    } else {
                        openCloudDoc(cloudDocs.get(selectedPosition), true);
                        return;
                    }
                } else {
                    // Confirm code MSG_OPEN_DOC makes onDialogConfirm open the selected row.
                    showConfirmDialog("操作提醒", "当前" + DocUtils.getDocTypeLabel(cloudDocs.get(selectedPosition).getType()) + "未保存，请先保存！", "取消", "查看", Color.parseColor("#282828"), MSG_OPEN_DOC);
                    return;
                }
            }
        } else {// 本地
            if (selectedPosition > -1 && selectedPosition < localDocs.size()) {
                // 是否保存了文档
                if (localDocs.get(selectedPosition).getStatus()) { // 已保存
                    // 获取分享的内容
                    NorsavioLocalDocInfo norsavioLocalDocInfo = DaoManager.getInstance(this).getLocalDocInfoByDocId(localDocs.get(selectedPosition).getId());
                    // 无分享权限且非会员
                    if ((norsavioLocalDocInfo.getProgress() == null || norsavioLocalDocInfo.getProgress() <= 0) && UserUtils.getActiveUserVip() == null) {
                        vipTitle = "非会员提醒";
                        vipContent = "此功能会员用户独享使用";
                        vipSubtitle = "";
                        vipButtonText = "加入会员";
                        showVipTips();
                        return;
                    }
                    // 文件路径
                    toFileShare = DocUtils.getDocPath(this, localDocs.get(selectedPosition).getType()) + localDocs.get(selectedPosition).getKey() + "/" + localDocs.get(selectedPosition).getName() + (!TextUtils.isEmpty(norsavioLocalDocInfo.getMemo()) ? "." + norsavioLocalDocInfo.getMemo() : DocUtils.getDocSuffix(localDocs.get(selectedPosition).getType()));
                    // 文件可用时直接分享，否则打开文档
                    if (localDocs.get(selectedPosition).getFlag() && FileUtils.isFile(toFileShare)) {
                        shareDocView.setTag(localDocs.get(selectedPosition).getType());
                    } else {
                        openLocalDoc(localDocs.get(selectedPosition), true);
                        return;
                    }
                } else {
                    showConfirmDialog("操作提醒", "当前" + DocUtils.getDocTypeLabel(localDocs.get(selectedPosition).getType()) + "未保存，请先保存！", "取消", "查看", Color.parseColor("#282828"), MSG_OPEN_DOC);
                    return;
                }
            }
        }
        // Empty when the selection was out of range, in which case no popup is shown.
        if (!TextUtils.isEmpty(toFileShare)) {
            shareDocView.setFilePath(toFileShare);
            new XPopup.Builder(this).asCustom(shareDocView).show();
        }
    }

    @Override
    public void onShareClick() {

    }

    @Override
    public void onShareItemClick(String shareTag, ShareIconBean bean) {
        try {
            // Reads back the type stored by shareDoc; any exception from the cast or the record
            // call is ignored so that sharing goes on.
            RecordUtils.addRecord(this, "share", (Integer) shareDocView.getTag());
        } catch (Exception e) {
        }
    }

    @Override
    public void onBuy() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in afterViewsReady.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every event posted here is also delivered to this activity's own subscriber, which is how
     * local actions update the visible list.
     */
    private void postHandleEvent(String key, HandleEventMsg.Way way, HandleEventMsg.Type handleType) {
        HandleEventMsg handleEventMsg = new HandleEventMsg();
        handleEventMsg.setData(key);
        handleEventMsg.setWay(way);
        handleEventMsg.setType(handleType);
        EventBus.getDefault().post(handleEventMsg);
    }

    /**
     * Subscribes to Object, so every posted event arrives here on a background thread and
     * non-HandleEventMsg events are dropped.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Object obj) {
        if (obj == null) {
            return;
        }
        if (!(obj instanceof HandleEventMsg)) {
            return;
        }
        HandleEventMsg handleEventMsg = (HandleEventMsg) obj;
        if (handleEventMsg.getWay() == null) {
            return;
        }
        // List and handler work must run on the UI thread, so the event is handed over there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 更新文档时进行置顶
                if (handleEventMsg.getType() == HandleEventMsg.Type.UPDATE) {
                    // 发送消息移动到顶部
                    sendMoveToTopMessage(handleEventMsg.getData());
                } else if (handleEventMsg.getType() == HandleEventMsg.Type.MOVE || handleEventMsg.getType() == HandleEventMsg.Type.DEL || handleEventMsg.getType() == HandleEventMsg.Type.ABAN) {
                    // 移除文档
                    sendRemoveItemMessage(handleEventMsg.getData());
                }
            }
        });
    }

    /**
     * 将数据库文档转换为 DocBean
     */
    public final DocBean toDocBean(NorsavioDoc norsavioDoc) {
        if (norsavioDoc == null) {
            return null;
        }
        NorsavioFolder norsavioFolder;
        DocBean docBean = new DocBean();
        // A missing cloud id becomes 0, which the handler treats as an unsynced row that
        // pageOffset does not count.
        docBean.setId(norsavioDoc.getCloudId() != null ? norsavioDoc.getCloudId() : 0);
        docBean.setK(norsavioDoc.getKey());
        docBean.setName(norsavioDoc.getName());
        docBean.setType(norsavioDoc.getType());
        docBean.setMkey(norsavioDoc.getMkey());
        docBean.setPrev(norsavioDoc.getSize());
        // Pages goes to position, the same pair syncCloudDocsToLocal compares to detect stale
        // local copies.
        docBean.setPosition(norsavioDoc.getPages());
        docBean.setVer(norsavioDoc.getVersion());
        docBean.setTokens(norsavioDoc.getSyncTime());
        // 文件夹大于0时使用文件夹的云端ID，没有则使用当前文件夹
        if (norsavioDoc.getFolderId() <= 0) {
            docBean.setFolderId(norsavioDoc.getFolderId());
        } else {
            norsavioFolder = DaoManager.getInstance(this).getFolderById(norsavioDoc.getFolderId());
            docBean.setFolderId(norsavioFolder != null && norsavioFolder.getCloudId() != null ? norsavioFolder.getCloudId() : folderId);
        }
        // Times are formatted so that mergeLocalDocs and insertDocIntoCloudList can parse them
        // back to seconds.
        docBean.setCreateTime(TimeUtils.formatSeconds(norsavioDoc.getCreateTime()));
        docBean.setUpdateTime(TimeUtils.formatSeconds(norsavioDoc.getUpdateTime()));
        // The database status becomes the row's sync flag.
        docBean.setSync(norsavioDoc.getStatus());
        NorsavioDocInfo norsavioDocInfo = DaoManager.getInstance(this).getDocInfoByDocId(norsavioDoc.getId());
        if (norsavioDocInfo != null) {
            // Without an info record, template and outline ids stay at the bean's defaults; null
            // values become 0.
            docBean.setTemplateId(norsavioDocInfo.getTag() != null ? norsavioDocInfo.getTag() : 0);
            docBean.setOutlineId(norsavioDocInfo.getMark() != null ? norsavioDocInfo.getMark() : 0);
        }
        return docBean;
    }
}
