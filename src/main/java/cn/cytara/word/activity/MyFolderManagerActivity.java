/*
 * Lists the user's folders, merges cloud folders from the server with local ones, and runs create,
 * rename, delete and move-document actions on them. Requests go out through sendRequest, and
 * onReceiveSuccess turns each response into a Message whose type picks a branch in the handler,
 * which changes the shared folders list and refreshes the adapter. Several actions span two steps:
 * a long press or menu choice records position, and the dialog callback and the later server
 * response both read folders.get(position). Intent extras set the mode: a positive docId means
 * picking a target folder for one document, and isShow means view-only.
 */
package cn.cytara.word.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioFolder;
import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.FolderBean;
import cc.norsavio.lib.bean.FolderCreateBean;
import cc.norsavio.lib.bean.FolderDeleteBean;
import cc.norsavio.lib.bean.FolderListsBean;
import cc.norsavio.lib.bean.FolderUpdateBean;
import cc.norsavio.lib.bean.UpdateDocBean;
import cc.norsavio.lib.config.CommonConfig;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.event.FolderEventMsg;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.TimeUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;
import cc.norsavio.viewlib.view.BottomHandleListView;
import cc.norsavio.viewlib.view.EmptyView;

import cn.cytara.word.R;
import cn.cytara.word.adapter.FolderAdapter;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * The first entry of folders is a fixed recycle-bin or root entry, so inserts and moves aim at
 * topIndex, which starts just after it.
 */
public class MyFolderManagerActivity extends BaseActivity implements OnRecyclerViewItemClickListener, BottomHandleListView.OnBottomHandleListener {
    /**
     * Cloud folders carry a positive id; entries built from local-only folders carry id -1 and
     * only a localId.
     */
    public List<FolderBean> folders;
    /**
     * Snapshot of local folders not yet synced to the cloud, taken in loadFolders just before the
     * list request and merged when the response arrives.
     */
    public List<NorsavioFolder> localFolders;
    public FolderAdapter folderAdapter;
    /**
     * Index where created and renamed folders are placed. removeDocFolder drops it to 0 when the
     * entry it removes sat at index 0.
     */
    public int topIndex = 1;
    public static final int MSG_FOLDER_LISTS = 20001;
    public static final int MSG_FOLDER_CREATE = 20002;
    public static final int MSG_FOLDER_UPDATE = 20003;
    public static final int MSG_FOLDER_DELETE = 20004;
    public static final int MSG_DOC_UPDATE = 20005;
    public FolderListsBean listsBean;
    public FolderCreateBean createBean;
    public FolderUpdateBean updateBean;
    public FolderDeleteBean deleteBean;
    public UpdateDocBean docUpdateBean;
    public BasePopupView popupView;
    public boolean isCloud;
    public BottomHandleListView bottomHandleList;
    public long docId;
    public boolean showOnly = false;
    public RecyclerView folderRecycler;
    public SwipeRefreshLayout refreshLayout;
    public EmptyView emptyView;
    /**
     * Index of the entry last chosen by long press; dialogs, menu options and server responses all
     * act on folders.get(position).
     */
    public int position;
    public Message message;
    /**
     * Built on the looper of the thread that creates the activity, so handleMessage runs there.
     * Messages whose what matches no case are ignored.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Rebuilds the whole list: fixed first entry, then cloud folders linked to local
                // rows, then local-only folders, minus the current document's folder in move mode.
                case MSG_FOLDER_LISTS:
                    folders.clear();
                    // Management mode (no docId, not view-only) starts with the recycle bin; move
                    // and view-only modes start with the root folder instead.
                    if (docId <= 0L && !showOnly) {
                        folders.add(CommonConfig.recycleBinFolder);
                    } else {
                        folders.add(CommonConfig.rootFolder);
                    }
                    listsBean = (FolderListsBean) msg.obj;
                    if (listsBean != null && listsBean.getStateCode() == 0) {
                        if (listsBean.getData() != null) {
                            // syncFolderList must run before addAll so every cloud bean already
                            // carries its localId when the adapter shows it.
                            syncFolderList(listsBean.getData());
                            folders.addAll(listsBean.getData());
                        }
                        // Local-only folders are merged only when isCloud is false;
                        // mergeLocalFolders uses the localFolders snapshot from loadFolders.
                        if (!isCloud) mergeLocalFolders();
                        // A document is not offered its own current folder as a move target.
                        if (docId > 0L) {
                            removeDocFolder();
                        }
                    }
                    if (folders.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    folderAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    break;
                // A create response comes either from the new-folder dialog or from uploading a
                // local-only folder; indexOfFolder tells them apart by name.
                case MSG_FOLDER_CREATE:
                    createBean = (FolderCreateBean) msg.obj;
                    if (createBean != null) {
                        if (createBean.getStateCode() == 0) {
                            if (createBean.getData() != null) {
                                // Passing -1 as id turns off the id test, so only a name match
                                // counts. A result below 0 means the list has no folder with this
                                // name.
                                int index = indexOfFolder(createBean.getData().getName(), -1);
                                if (index < 0) {
                                    ToastUtils.showText(MyFolderManagerActivity.this, "创建成功");
                                    folderRecycler.scrollToPosition(0);
                                    // Gets or creates the local row for the new cloud id so the
                                    // bean can carry a localId for later rename, delete and move
                                    // actions.
                                    NorsavioFolder norsavioFolder = DaoManager.getInstance(MyFolderManagerActivity.this).getOrCreateFolderForCurrentUser(createBean.getData().getName(), createBean.getData().getId(), TimeUtils.parseToSeconds(createBean.getData().getCreateTime()));
                                    if (norsavioFolder != null) {
                                        createBean.getData().setLocalId(norsavioFolder.getId());
                                    }
                                    folders.add(topIndex, createBean.getData());
                                    folderAdapter.notifyItemInserted(topIndex);
                                    if (norsavioFolder != null) {
                                        postFolderEvent(norsavioFolder.getId(), norsavioFolder.getName());
                                    }
                                } else {
                                    // The name already exists as a local-only entry, so its local
                                    // row is linked to the new cloud id and the entry gets that
                                    // id. It then counts as a cloud folder.
                                    DaoManager.getInstance(MyFolderManagerActivity.this).moveFolder(folders.get(index).getLocalId(), createBean.getData().getId());
                                    folders.get(index).setId(createBean.getData().getId());
                                    // moveFlag is set only by a long press on a local-only entry,
                                    // so its documents open once the upload succeeds.
                                    if (moveFlag) {
                                        intent = new Intent(MyFolderManagerActivity.this, MyFolderDocsActivity.class);
                                        intent.putExtra("folderId", folders.get(index).getLocalId());
                                        intent.putExtra("isShow", showOnly);
                                        launchForResult(intent);
                                    }
                                    postFolderEvent(folders.get(index).getLocalId(), createBean.getData().getName());
                                }
                            }
                            // Refreshes every row because entries after topIndex shifted down by
                            // one.
                            folderAdapter.notifyItemRangeChanged(0, folders.size());
                            if (folders.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.showText(MyFolderManagerActivity.this, "创建失败，请重试！");
                        }
                    }
                    // Cleared on every create response, success or not, so a later create from the
                    // dialog never opens the documents screen.
                    moveFlag = false;
                    break;
                // The rename response is applied to folders.get(position); position must still
                // point at the renamed entry when it arrives.
                case MSG_FOLDER_UPDATE:
                    updateBean = (FolderUpdateBean) msg.obj;
                    if (updateBean != null) {
                        if (updateBean.getStateCode() == 0) {
                            ToastUtils.showText(MyFolderManagerActivity.this, "保存成功");
                            if (updateBean.getData() != null) {
                                DaoManager.getInstance(MyFolderManagerActivity.this).renameFolder(folders.get(position).getLocalId(), updateBean.getData().getName());
                                // The renamed folder is moved up to topIndex. Example: with
                                // topIndex 1 and position 4, entry 4 is removed, reinserted at 1,
                                // and notifyItemMoved(4, 1) animates the move.
                                if (position == topIndex) {
                                    folders.get(position).setName(updateBean.getData().getName());
                                    folders.get(position).setUpdateTime(updateBean.getData().getUpdateTime());
                                } else {
                                    FolderBean folderBean = folders.remove(position);
                                    folderBean.setName(updateBean.getData().getName());
                                    folderBean.setUpdateTime(updateBean.getData().getUpdateTime());
                                    folders.add(topIndex, folderBean);
                                    folderAdapter.notifyItemMoved(position, topIndex);
                                }
                                folderAdapter.notifyItemRangeChanged(0, folders.size());
                                folderRecycler.scrollToPosition(0);
                            }
                        } else {
                            ToastUtils.showText(MyFolderManagerActivity.this, "保存失败，请重试！");
                        }
                    }
                    break;
                // On success the local row is removed only if the DAO finds it empty; the list
                // entry at position is removed either way.
                case MSG_FOLDER_DELETE:
                    deleteBean = (FolderDeleteBean) msg.obj;
                    if (deleteBean != null) {
                        if (deleteBean.getStateCode() == 0) {
                            ToastUtils.showText(MyFolderManagerActivity.this, "删除成功");
                            DaoManager.getInstance(MyFolderManagerActivity.this).deleteFolderIfEmpty(folders.get(position).getLocalId());
                            folders.remove(position);
                            folderAdapter.notifyItemRemoved(position);
                            folderAdapter.notifyItemRangeChanged(0, folders.size());
                            if (folders.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else if (deleteBean.getStateCode() == 70003) {
                            ToastUtils.showText(MyFolderManagerActivity.this, "此文件含有文档，不可删除");
                        } else {
                            ToastUtils.showText(MyFolderManagerActivity.this, "删除失败，请重试！");
                        }
                    }
                    break;
                // The document was moved on the server; the local copy is then moved with the key
                // returned in the response.
                case MSG_DOC_UPDATE:
                    docUpdateBean = (UpdateDocBean) msg.obj;
                    if (docUpdateBean != null) {
                        if (docUpdateBean.getStateCode() == 0) {
                            if (docUpdateBean.getData() != null) {
                                moveDocToCloud(docUpdateBean.getData().getK());
                            }
                        } else {
                            ToastUtils.showText(MyFolderManagerActivity.this, "移动失败，请重试！");
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Set before a create request that should open the folder's documents afterwards, and reset by
     * the create response.
     */
    public Boolean moveFlag = Boolean.FALSE;
    /**
     * Holds what findUserIdByUnionId returns for the current user; delete checks use it only when
     * it is positive.
     */
    public long rootFolderId = 0L;

    @Override
    public void onViewsReady() {
        refreshLayout = findViewById(R.id.swipeRefresh);
        folderRecycler = findViewById(R.id.recyclerFolders);
        emptyView = findViewById(R.id.emptyView);
        bottomHandleList = new BottomHandleListView(this);
    }

    @Override
    public void onInitFinished() {
        folders = new ArrayList<>();
        // The last argument is true in move or view-only mode. It depends on docId and showOnly,
        // which afterViewsReady reads from the intent, so those must be set before this runs.
        folderAdapter = new FolderAdapter(this, folders, this, docId > 0L || showOnly);
        folderRecycler.setAdapter(folderAdapter);
        loadFolders(2);

        bottomHandleList.setHandleList(CommonConfig.folderMenuItems);
    }

    /**
     * 初始化绑定各种事件
     */
    @Override
    public void onBeforeRegisterLaunchers() {
        bottomHandleList.setOnBottomHandleListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull-to-refresh reload is delayed 500 ms and passes 0 as the request code,
                // while the initial load and onRefresh pass 2.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFolders(0);
                    }
                }, 500L);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Stale or out-of-range positions are ignored so the later folders.get(position) calls
        // cannot throw.
        if (folders == null || folders.size() == 0 || position < 0 || position >= folders.size()) {
            return;
        }
        // Stored for the dialog or menu that follows and for the server response they may trigger.
        this.position = position;
        if (view.getId() == R.id.rlFolder) {
            if (docId > 0L) {
                showConfirmDialog("操作提醒", "确定要移动到此文件下？", "取消", "确定", Color.parseColor("#282828"), MSG_DOC_UPDATE);
            } else {
                // A negative id marks a local-only folder from mergeLocalFolders. Opening it first
                // uploads it by name (localId above 1 only); the create response then links it and
                // opens its documents.
                if (folders.get(position).getId() < 0) {
                    if (folders.get(position).getLocalId() > 1L) {
                        moveFlag = true;
                        createFolder(folders.get(position).getName());
                    }
                } else {
                    // Cloud folders open directly; a result from the documents screen is handled
                    // in onLaunchResult.
                    intent = new Intent(this, MyFolderDocsActivity.class);
                    intent.putExtra("folderId", folders.get(position).getLocalId());
                    intent.putExtra("isShow", showOnly);
                    launchForResult(intent);
                }
            }
        } else if (view.getId() == R.id.ibtnMore) {
            // The bottom menu is titled with the entry's name; its choice comes back through
            // onHandleSelected.
            bottomHandleList.setHandleTitle(folders.get(position).getName());
            new XPopup.Builder(this).isDestroyOnDismiss(true).asCustom(bottomHandleList).show();
        }
    }

    @Override
    public void onMoreClick() {
        showCreateFolderDialog("");
    }

    @Override
    public void afterViewsReady() {
        // A positive docId turns on move mode, in which a folder press asks to move that document
        // there.
        docId = getIntent().getLongExtra("docId", 0L);
        isCloud = getIntent().getBooleanExtra("isCloud", false);
        showOnly = getIntent().getBooleanExtra("isShow", false);
        if (docId > 0L) {
            setTopTitle(getString(R.string.folder_move));
        } else if (showOnly) {
            setTopTitle(getString(R.string.folder_show));
        } else {
            setTopTitle(getString(R.string.folder_manager));
        }
        layoutManager = new LinearLayoutManager(this);
        folderRecycler.setLayoutManager(layoutManager);
        folderRecycler.setItemAnimator(new DefaultItemAnimator());
        // The refresh spinner is pushed down by 42 dp plus 120 px.
        refreshLayout.setProgressViewOffset(false, 0, (int) DisplayUtils.dp2px(this, 42) + 120);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.tab_press), ContextCompat.getColor(this, R.color.theme_blue_pressed));
        //非只显示模式才添加新建文件夹按钮
        if (!showOnly) topTitleView.setIconAppMore(R.mipmap.icon_add_folder);
        // Uses the app's own DaoManager, not the imported one, to fetch the value stored in
        // rootFolderId.
        rootFolderId = cn.cytara.word.dao.DaoManager.getInstance(this).findUserIdByUnionId(UserConfig.currentUser.getUnionid());
    }

    @Override
    public void onBeforeInitTitle() {
        setContentView(R.layout.activity_my_folder_manager);
    }

    /**
     * Option 1 renames (the dialog is prefilled with the current name) and option 2 asks to
     * confirm deletion; both act on the entry at position.
     */
    @Override
    public void onHandleSelected(int option) {
        if (option == 1) {
            showCreateFolderDialog(folders.get(position).getName());
        } else if (option == 2) {
            showConfirmDialog("删除提醒", "确定要删除此文件？", "取消", "删除", Color.parseColor("#fd3456"), MSG_FOLDER_DELETE);
        }
    }

    @Override
    public void onLaunchResult(ActivityResult result) {
        super.onLaunchResult(result);
        // Only result code 10001 with data is handled: the data is passed on to this activity's
        // caller and the activity closes.
        if (result != null && result.getResultCode() == 10001) {
            Intent data = result.getData();
            if (data != null) {
                setResult(10001, data);
                finish();
            }
        }
    }

    @Override
    public void onReceiveSuccess(Response response, int what, Object addData) {
        super.onReceiveSuccess(response, what, addData);
        if (response.isSuccessful()) {
            if (response.body() != null) {
                // A new Message is created for each response; the body's class chooses what, so
                // each response type has its own case in the handler.
                message = new Message();
                message.obj = response.body();
                // A body of any other type leaves what at 0, and the handler ignores it.
                if (response.body() instanceof FolderListsBean) {
                    message.what = MSG_FOLDER_LISTS;
                } else if (response.body() instanceof FolderCreateBean) {
                    message.what = MSG_FOLDER_CREATE;
                } else if (response.body() instanceof FolderUpdateBean) {
                    message.what = MSG_FOLDER_UPDATE;
                } else if (response.body() instanceof FolderDeleteBean) {
                    message.what = MSG_FOLDER_DELETE;
                } else if (response.body() instanceof UpdateDocBean) {
                    message.what = MSG_DOC_UPDATE;
                }
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onDialogConfirm(int way) {
        if (way == MSG_FOLDER_DELETE) {
            // Deletion is refused if the local database still lists local documents in this
            // folder.
            List<NorsavioLocalDoc> localDocs = DaoManager.getInstance(this).listLocalDocsInFolder(folders.get(position).getLocalId(), null, null);
            if (localDocs != null && localDocs.size() > 0) {
                ToastUtils.showText(this, "此文件含有文档，不可删除");
                return;
            }
            // A second check counts unsynced documents in the folder, found from the entry's local
            // id; it runs only when rootFolderId is positive.
            if (rootFolderId > 0L) {
                long localFolderId = cn.cytara.word.dao.DaoManager.getInstance(this).findFolderIdByCloudId(folders.get(position).getLocalId());
                if (localFolderId > 0L) {
                        int size = cn.cytara.word.dao.DaoManager.getInstance(this).countUnsyncedDocs(rootFolderId, localFolderId);
                        if (size > 0) {
                            ToastUtils.showText(this, "此文件含有文档，不可删除");
                            return;
                        }
                }
            }
            // Cloud folders (id above 1) are also checked for cloud documents, then deleted on the
            // server; the list changes only when the delete response arrives.
            if (folders.get(position).getId() > 1L) {
                List<NorsavioDoc> norsavioDocs = DaoManager.getInstance(this).listDocsInFolder(folders.get(position).getLocalId(), null, null);
                if (norsavioDocs != null && norsavioDocs.size() > 0) {
                    ToastUtils.showText(this, "此文件含有文档，不可删除");
                    return;
                }
                deleteFolderRemote();
            } else if (folders.get(position).getLocalId() > 1L) {
                // Local-only folders are deleted at once with no request. When neither id is above
                // 1, nothing is deleted.
                DaoManager.getInstance(this).deleteFolderIfEmpty(folders.get(position).getLocalId());
                folders.remove(position);
                folderAdapter.notifyItemRemoved(position);
                folderAdapter.notifyItemRangeChanged(0, folders.size());
            }
        } else if (way == MSG_DOC_UPDATE) {
            // Confirming the move dialog moves docId into the folder at position.
            moveCurrentDoc();
        }
    }

    @Override
    public void onRefresh() {
        loadFolders(2);
    }

    /**
     * An empty oldName means create; any other value renames the entry at position. The popup
     * stays open on validation errors and closes only after a request or local rename starts.
     */
    public final void showCreateFolderDialog(String oldName) {
        moveFlag = false;
        popupView = new XPopup.Builder(this)
                .autoOpenSoftInput(true)
                .autoDismiss(false)
                .asInputConfirm("文件名称", null, oldName, "请输入文件夹名称", new OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        // Input that is empty or only whitespace is rejected; otherwise the
                        // trimmed text is used everywhere after.
                        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
                            text = text.trim();
                            // These two names are reserved for the fixed entries and cannot be
                            // used for a user folder.
                            if (text.equals("回收站") || text.equals("根目录")) {
                                ToastUtils.showText(MyFolderManagerActivity.this, "系统文件名称不可用");
                                return;
                            }
                            // The duplicate check looks up local folder rows by name, not the list
                            // on screen.
                            NorsavioFolder sf = DaoManager.getInstance(MyFolderManagerActivity.this).getFolderByName(text);
                            if (TextUtils.isEmpty(oldName)) {
                                if (sf != null) {
                                    ToastUtils.showText(MyFolderManagerActivity.this, "文件夹名称已存在");
                                    return;
                                } else {
                                    createFolder(text);
                                }
                            } else {
                                // A matching row with the entry's own localId means the name did
                                // not change; any other match is a clash. Either way the dialog
                                // stays open.
                                if (sf != null) {
                                    if (sf.getId() == folders.get(position).getLocalId()) {
                                        ToastUtils.showText(MyFolderManagerActivity.this, "文件夹名称未改变");
                                    } else {
                                        ToastUtils.showText(MyFolderManagerActivity.this, "文件夹名称已存在");
                                    }
                                    return;
                                }
                                // Cloud folders are renamed on the server. Local-only ones are
                                // renamed locally and then uploaded; the create response finds
                                // them by the new name through indexOfFolder.
                                if (folders.get(position).getId() > 1L) {
                                    renameFolder(text);
                                } else if (folders.get(position).getLocalId() > 1L) {
                                    DaoManager.getInstance(MyFolderManagerActivity.this).renameFolder(folders.get(position).getLocalId(), text);
                                    folders.get(position).setName(text);
                                    createFolder(text);
                                }
                            }
                            popupView.dismiss();
                        } else {
                            ToastUtils.showText(MyFolderManagerActivity.this, "请输入文件夹名称");
                        }
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, 0, 15)
                .show();
    }

    /**
     * Empty names are dropped silently; the result comes back as MSG_FOLDER_CREATE.
     */
    public final void createFolder(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        sendRequest(((ApiAskService) apiService).createFolder(name), 1);
    }

    /**
     * Sends the cloud id of the entry at position with the new name; the response is
     * MSG_FOLDER_UPDATE.
     */
    public final void renameFolder(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        headers = new HashMap<>();
        headers.put("id", folders.get(position).getId() + "");
        headers.put("name", name);
        sendRequest(((ApiAskService) apiService).updateFolder(headers), 1);
    }

    /**
     * Sends the entry's cloud id with status "0"; the response is MSG_FOLDER_DELETE.
     */
    public final void deleteFolderRemote() {
        headers = new HashMap<>();
        headers.put("id", folders.get(position).getId() + "");
        headers.put("status", "0");
        sendRequest(((ApiAskService) apiService).deleteFolder(headers), 1);
    }

    /**
     * The what value is passed through to sendRequest; every list response goes to the
     * MSG_FOLDER_LISTS branch whatever value was used.
     */
    public final void loadFolders(int what) {
        localFolders = DaoManager.getInstance(this).listFoldersByCloudSync(false);
        sendRequest(((ApiAskService) apiService).getFolderLists(), what);
    }

    /**
     * Returns the first index whose entry matches by name or by cloud id, or -1 when none match or
     * the list is null or empty.
     */
    public final int indexOfFolder(String folderName, long id) {
        int index = -1;
        if (folders != null && folders.size() != 0) {
            int size = folders.size();
            for (int i = 0; i < size; i++) {
                // && binds tighter than ||, so a match is either a non-empty equal name or both
                // ids above 1 and equal. Example: indexOfFolder("A", -1) checks names only, since
                // -1 fails the id test.
                if (folders.get(i) != null && (!TextUtils.isEmpty(folderName) && !TextUtils.isEmpty(folders.get(i).getName()) && folders.get(i).getName().equals(folderName) || id > 1L && folders.get(i).getId() > 1L && folders.get(i).getId() == id)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Does nothing unless docId is positive. Cloud documents that already have a cloud id are
     * moved on the server first; the rest are moved only in the local database.
     */
    public final void moveCurrentDoc() {
        if (docId > 0L) {
            if (isCloud) {
                NorsavioDoc norsavioDoc = DaoManager.getInstance(this).getDocById(docId);
                if (norsavioDoc != null) {
                    // A cloud id of null or 0 means the server has no copy, so the move is done
                    // locally at once.
                    if (norsavioDoc.getCloudId() != null && norsavioDoc.getCloudId() > 0L) {
                        //云文档使用远程接口移动
                        headers = new HashMap<>();
                        headers.put("id", norsavioDoc.getCloudId() + "");
                        headers.put("folderId", folders.get(position).getId());
                        sendRequest(((ApiAskService) apiService).updateDoc(headers), 1);
                    } else {
                        moveDocToCloud(norsavioDoc.getKey());
                    }
                }
            } else {
                // Moves the local document to the target's localId and notifies listeners without
                // any request.
                NorsavioLocalDoc localDoc = DaoManager.getInstance(this).getLocalDocById(docId);
                if (localDoc != null) {
                    //本地文档使用本地接口移动
                    DaoManager.getInstance(this).moveLocalDoc(docId, folders.get(position).getLocalId());
                    ToastUtils.showText(this, "移动成功");
                    //通知文档修改
                    postHandleEvent(localDoc.getKey(), HandleEventMsg.Way.LOCAL);
                }
            }
        }
    }

    /**
     * Tells listeners a folder was created or linked, passing its local id and name.
     */
    public final void postFolderEvent(long id, String name) {
        FolderEventMsg folderEventMsg = new FolderEventMsg();
        folderEventMsg.setFolderId(id);
        folderEventMsg.setFolderName(name);
        EventBus.getDefault().post(folderEventMsg);
    }

    /**
     * Posts a MOVE event at once, then after 150 ms an UPDATE event for the same document. The
     * activity closes only after the second event is posted.
     */
    public final void postHandleEvent(final String docName, final HandleEventMsg.Way way) {
        //更新文档列表
        HandleEventMsg handleEventMsg = new HandleEventMsg();
        handleEventMsg.setData(docName);
        handleEventMsg.setWay(way);
        handleEventMsg.setType(HandleEventMsg.Type.MOVE);
        EventBus.getDefault().post(handleEventMsg);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //更新文档列表
                HandleEventMsg handleEventMsg = new HandleEventMsg();
                handleEventMsg.setData(docName);
                handleEventMsg.setWay(way);
                handleEventMsg.setType(HandleEventMsg.Type.UPDATE);
                EventBus.getDefault().post(handleEventMsg);

                finish();
            }
        }, 150L);
    }

    //从列表中移除文档当前所在的文件夹
    public final void removeDocFolder() {
        // Finds the folder the document now sits in, by local folder id, and removes the first
        // list entry with that localId.
        if (docId <= 0L) return;
        NorsavioFolder norsavioFolder = null;
        if (isCloud) {
            NorsavioDoc norsavioDoc = DaoManager.getInstance(this).getDocById(docId);
            if (norsavioDoc != null) {
                norsavioFolder = DaoManager.getInstance(this).getFolderById(norsavioDoc.getFolderId());
            }
        } else {
            NorsavioLocalDoc localDoc = DaoManager.getInstance(this).getLocalDocById(docId);
            if (localDoc != null) {
                norsavioFolder = DaoManager.getInstance(this).getFolderById(localDoc.getFolderId());
            }
        }
        if (norsavioFolder != null) {
            int size = folders.size();
            for (int i = 0; i < size; i++) {
                if (folders.get(i) != null && folders.get(i).getLocalId() == norsavioFolder.getId()) {
                    // Removing index 0 means the fixed entry is gone, so inserts afterwards go to
                    // the top.
                    if (i == 0) {
                        topIndex = 0;
                    }
                    folders.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Moves docId to the target's localId in the local database and posts the CLOUD events, which
     * also close the screen.
     */
    public final void moveDocToCloud(String title) {
        DaoManager.getInstance(this).moveDoc(docId, folders.get(position).getLocalId());
        ToastUtils.showText(this, "移动成功");
        postHandleEvent(title, HandleEventMsg.Way.CLOUD);
    }

    //修正本地文件夹ID
    public final void syncFolderList(List<FolderBean> beans) {
        // Links each cloud bean to a local folder row and stores that row's id in the bean as
        // localId.
        if (beans == null || beans.size() == 0) return;
        for (FolderBean bean : beans) {
            if (bean == null) continue;
            // Lookup order is cloud id, then name, then create. Example: a cloud folder "Work"
            // with no row of that cloud id, but a local row named "Work", has that row relinked by
            // moveFolder.
            NorsavioFolder sf = DaoManager.getInstance(this).getFolderByCloudId(bean.getId());
            if (sf == null) {
                NorsavioFolder sf2 = DaoManager.getInstance(this).getFolderByName(bean.getName());
                if (sf2 == null) {
                    sf = DaoManager.getInstance(this).getOrCreateFolderForCurrentUser(bean.getName(), bean.getId(), TimeUtils.parseToSeconds(bean.getUpdateTime()));
                } else {
                    sf = DaoManager.getInstance(this).moveFolder(sf2.getId(), bean.getId());
                }
            } else if (TextUtils.isEmpty(sf.getName()) || !sf.getName().equals(bean.getName())) {
                // A row that already has the cloud id takes the server's name when its own is
                // empty or different.
                sf = DaoManager.getInstance(this).renameFolder(sf.getId(), bean.getName());
            }
            // When the DAO returns null, the bean keeps whatever localId it had.
            if (sf != null) {
                bean.setLocalId(sf.getId());
            }
        }
    }

    //显示本地文件
    public final void mergeLocalFolders() {
        // Does nothing when folders or the local snapshot is empty. folders always holds the fixed
        // entry here, but localFolders may be empty.
        if (folders != null && folders.size() != 0 && localFolders != null && localFolders.size() != 0) {
            for (NorsavioFolder sf : localFolders) {
                if (sf == null) continue;
                FolderBean fileBean = new FolderBean();
                // An id of -1 marks the entry as local-only for the long-press, rename and delete
                // paths.
                fileBean.setId(-1L);
                fileBean.setLocalId(sf.getId());
                fileBean.setName(sf.getName());
                fileBean.setCreateTime(TimeUtils.formatSeconds(sf.getCreateTime()));
                fileBean.setUpdateTime(TimeUtils.formatSeconds(sf.getUpdateTime()));
                // size is read before any insert, and the loop breaks right after inserting, so
                // the new entry is never visited.
                int size = folders.size();
                int i;
                for (i = 0; i < size; i++) {
                    // Inserts before the first entry whose update time is older, skipping entries
                    // with an empty update time. Example: with times 3000 and 1000 seconds at
                    // indexes 1 and 2, a local folder at 2000 goes to index 2.
                    if (folders.get(i) != null && !TextUtils.isEmpty(folders.get(i).getUpdateTime())
                            && sf.getUpdateTime() > TimeUtils.parseToSeconds(folders.get(i).getUpdateTime())) {
                        folders.add(i, fileBean);
                        break;
                    }
                }
                // Reaching size means no entry is older, so the folder goes at the end. In the
                // example, a folder at 500 seconds would be appended.
                if (i == size) {
                    folders.add(fileBean);
                }
            }
        }
    }
}
