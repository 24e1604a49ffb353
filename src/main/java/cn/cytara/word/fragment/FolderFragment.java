/*
 * Shows the signed-in user's folder list, built from the server's folder list plus local database
 * folders that have not been synced, and lets the user create, rename, delete and open folders.
 * Network replies arrive in onReceiveSuccess, are wrapped in a Message tagged by body type, and
 * are applied by the handler, which edits the shared folders list, the local database and the
 * adapter. The folders list is the same instance the adapter shows, so each change to it is
 * followed by a notify call. Rename, delete and the bottom menu all act on selectedPosition, so
 * onItemLongClick must set it first.
 */
package cn.cytara.word.fragment;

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
import cc.norsavio.dblib.dao.NorsavioFolder;
import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.FolderBean;
import cc.norsavio.lib.bean.FolderCreateBean;
import cc.norsavio.lib.bean.FolderDeleteBean;
import cc.norsavio.lib.bean.FolderListsBean;
import cc.norsavio.lib.bean.FolderUpdateBean;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.config.CommonConfig;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.event.FolderEventMsg;
import cc.norsavio.lib.fragment.BaseFragment;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.TimeUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;
import cc.norsavio.viewlib.view.BottomHandleListView;
import cc.norsavio.viewlib.view.EmptyView;

import cn.cytara.word.R;
import cn.cytara.word.activity.MainActivity;
import cn.cytara.word.activity.MyFolderDocsActivity;
import cn.cytara.word.activity.QuickLoginActivity;
import cn.cytara.word.adapter.FolderAdapter;
import cn.cytara.word.view.HomeHeaderView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class FolderFragment extends BaseFragment implements OnRecyclerViewItemClickListener, HomeHeaderView.OnHomeHeaderViewListener, BottomHandleListView.OnBottomHandleListener {
    /**
     * Message codes the handler switches on. MSG_DELETE_FOLDER is also used as the dialog request
     * code for the delete confirmation, and REQUEST_LOGIN is only ever a dialog code.
     */
    public static final int MSG_LOAD_FOLDERS = 20001;
    public static final int MSG_CREATE_FOLDER = 20002;
    public static final int MSG_UPDATE_FOLDER = 20003;
    public static final int MSG_DELETE_FOLDER = 20004;
    public static final int REQUEST_LOGIN = 20005;

    public HomeHeaderView homeHeaderView;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public EmptyView emptyView;
    public BottomHandleListView bottomHandleList;
    public UserBean user;

    public FolderAdapter adapter;
    public BasePopupView popupView;
    /**
     * Local user id looked up in onFragmentResume. It is 0 when nobody is signed in, and the
     * delete check only counts unsynced documents when it is above 0.
     */
    public long userLocalId = 0;
    /**
     * Row index saved by onItemLongClick. The menu, rename, delete and handler update and delete
     * branches all read it, so the list must not shift between the long click and the server
     * reply.
     */
    public int selectedPosition;
    /**
     * Index 1 is where new or renamed folders go, because index 0 always holds
     * CommonConfig.recycleBinFolder after a load.
     */
    public int insertPosition = 1;
    /**
     * Set to true only when a long click on a local-only row starts a cloud create. The create
     * handler then opens the synced folder, and the flag is reset after every create reply and
     * whenever the name input opens.
     */
    public Boolean openAfterCreate = false;
    /**
     * Shared with FolderAdapter by reference, so adding or removing items here changes what the
     * list displays once notified.
     */
    public List<FolderBean> folders;
    /**
     * Snapshot of local folders not yet synced to the cloud, taken in loadFolders before the
     * request so mergeLocalFolders can use it when the reply comes back.
     */
    public List<NorsavioFolder> localFolders;
    public FolderListsBean listResult;
    public FolderCreateBean createResult;
    public FolderUpdateBean updateResult;
    public FolderDeleteBean deleteResult;
    public Message message;

    /**
     * Runs on the looper of the thread that constructs the fragment. Every change to folders
     * driven by a server reply is made here.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_LOAD_FOLDERS:
                    // The list is rebuilt from scratch on every load, and the recycle bin row
                    // always goes first, which is why insertPosition is 1.
                    folders.clear();
                    folders.add(CommonConfig.recycleBinFolder);
                    listResult = (FolderListsBean) msg.obj;
                    // State code 0 means success. On any other code the list keeps only the
                    // recycle bin row.
                    if (listResult != null && listResult.getStateCode() == 0) {
                        if (listResult.getData() != null) {
                            // Local ids are attached before the cloud rows are added, so every row
                            // can be matched to its database record in later rename, delete and
                            // open actions.
                            bindLocalIds(listResult.getData());
                            folders.addAll(listResult.getData());
                        }
                        // Runs after the cloud rows are in place, because local rows are slotted
                        // between them by update time.
                        mergeLocalFolders();
                    }
                    if (folders.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    swipeRefresh.setRefreshing(false);
                    break;
                case MSG_CREATE_FOLDER:
                    createResult = (FolderCreateBean) msg.obj;
                    if (createResult != null) {
                        if (createResult.getStateCode() == 0) {
                            if (createResult.getData() != null) {
                                // Passing -1 turns off the cloud-id match, so this looks up the
                                // row by name only. A hit means a local-only row with this name
                                // was just created in the cloud, either from a long click or from
                                // renaming a local folder.
                                int index = findFolderIndex(createResult.getData().getName(), -1);
                                if (index < 0) { //列表中没有同名文件夹，新增一条
                                    ToastUtils.showText(getActivity(), "创建成功");
                                    recyclerView.scrollToPosition(0);
                                    // Gets the local record for the new cloud folder, using its
                                    // creation time converted to seconds, so the new row carries a
                                    // local id.
                                    NorsavioFolder norsavioFolder = DaoManager.getInstance(getActivity()).getOrCreateFolderForCurrentUser(
                                            createResult.getData().getName(), createResult.getData().getId(),
                                            TimeUtils.parseToSeconds(createResult.getData().getCreateTime()));
                                    if (norsavioFolder != null) {
                                        createResult.getData().setLocalId(norsavioFolder.getId());
                                    }
                                    // Inserted just after the recycle bin. scrollToPosition(0)
                                    // above keeps it in view.
                                    folders.add(insertPosition, createResult.getData());
                                    adapter.notifyItemInserted(insertPosition);
                                } else { //本地文件夹已同步到云端，更新云端id
                                    // Links the existing local record, found by its local id, to
                                    // the id the server just assigned, then updates the row so its
                                    // id is no longer negative.
                                    DaoManager.getInstance(getActivity()).moveFolder(
                                            folders.get(index).getLocalId(), createResult.getData().getId());
                                    folders.get(index).setId(createResult.getData().getId());
                                    if (openAfterCreate) {
                                        intent = new Intent(getActivity(), MyFolderDocsActivity.class);
                                        intent.putExtra("folderId", folders.get(index).getLocalId());
                                        startIntent(intent);
                                    }
                                }
                            }
                            // Rebinds every row so positions and contents match after the insert
                            // or id change.
                            adapter.notifyItemRangeChanged(0, folders.size());
                            if (folders.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.showText(getActivity(), "创建失败，请重试！");
                        }
                    }
                    // Cleared even when creation failed, so a later create from the input dialog
                    // never opens a folder.
                    openAfterCreate = false;
                    break;
                case MSG_UPDATE_FOLDER:
                    updateResult = (FolderUpdateBean) msg.obj;
                    if (updateResult != null) {
                        if (updateResult.getStateCode() == 0) {
                            ToastUtils.showText(getActivity(), "保存成功");
                            if (updateResult.getData() != null) {
                                // The local record is renamed by the selected row's local id,
                                // keeping the database in step with the server.
                                DaoManager.getInstance(getActivity()).renameFolder(
                                        folders.get(selectedPosition).getLocalId(), updateResult.getData().getName());
                                // A renamed folder moves to insertPosition. For example, renaming
                                // the row at 4 removes it, sets its new name and time, reinserts
                                // it at 1 and reports a move from 4 to 1. A row already at 1 is
                                // just updated in place.
                                if (selectedPosition == insertPosition) {
                                    folders.get(selectedPosition).setName(updateResult.getData().getName());
                                    folders.get(selectedPosition).setUpdateTime(updateResult.getData().getUpdateTime());
                                } else { //移到最前面
                                    FolderBean folder = folders.remove(selectedPosition);
                                    folder.setName(updateResult.getData().getName());
                                    folder.setUpdateTime(updateResult.getData().getUpdateTime());
                                    folders.add(insertPosition, folder);
                                    adapter.notifyItemMoved(selectedPosition, insertPosition);
                                }
                                adapter.notifyItemRangeChanged(0, folders.size());
                                recyclerView.scrollToPosition(0);
                            }
                        } else {
                            ToastUtils.showText(getActivity(), "保存失败，请重试！");
                        }
                    }
                    break;
                case MSG_DELETE_FOLDER:
                    deleteResult = (FolderDeleteBean) msg.obj;
                    if (deleteResult != null) {
                        if (deleteResult.getStateCode() == 0) {
                            ToastUtils.showText(getActivity(), "删除成功");
                            // The local record is removed before the row so the row's local id is
                            // still available to read.
                            DaoManager.getInstance(getActivity()).deleteFolderIfEmpty(folders.get(selectedPosition).getLocalId());
                            folders.remove(selectedPosition);
                            adapter.notifyItemRemoved(selectedPosition);
                            adapter.notifyItemRangeChanged(0, folders.size());
                            if (folders.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else if (deleteResult.getStateCode() == 70003) {
                            ToastUtils.showText(getActivity(), "此文件含有文档，不可删除");
                        } else {
                            ToastUtils.showText(getActivity(), "删除失败，请重试！");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initLayout() {
        layoutId = R.layout.fragment_folder;
    }

    @Override
    public void initView() {
        homeHeaderView = rootView.findViewById(R.id.homeHeaderView);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        recyclerView = rootView.findViewById(R.id.recyclerFolders);
        emptyView = rootView.findViewById(R.id.emptyView);

        homeHeaderView.showIcon(HomeHeaderView.TypeEnum.FOLDERS);
        bottomHandleList = new BottomHandleListView(getActivity());
    }

    @Override
    public void initData() {
        homeHeaderView.setTitle(getString(R.string.tab_folder));
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        swipeRefresh.setProgressViewOffset(false, 0, (int) DisplayUtils.dp2px(getActivity(), 42) + 120);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.tab_press),
                ContextCompat.getColor(getActivity(), R.color.theme_blue_pressed));
    }

    @Override
    public void afterInitView() {
        folders = new ArrayList<>();
        adapter = new FolderAdapter(getActivity(), folders, this, false);
        recyclerView.setAdapter(adapter);
        bottomHandleList.setHandleList(CommonConfig.folderMenuItems);
    }

    @Override
    public void initListener() {
        homeHeaderView.setOnHomeHeaderViewListener(this);
        bottomHandleList.setOnBottomHandleListener(this);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts 500 ms after the swipe. The tag 0 passed to request differs
                // from the 2 used by the header refresh and by resume.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFolders(0);
                    }
                }, 500);
            }
        });
    }

    /**
     * Adds a row for a folder named in the event, or updates its cloud id, based on the database
     * record for the event's folder id. Events without a name, events that arrive before the list
     * exists, and events with no matching record are ignored.
     */
    public void onFolderEvent(FolderEventMsg msg) {
        if (msg == null || TextUtils.isEmpty(msg.getFolderName())) {
            return;
        }

        if (folders == null) {
            return;
        }

        // The name is matched first, before the database lookup. If the lookup then fails, the
        // index is simply discarded.
        int index = findFolderIndex(msg.getFolderName(), -1);
        NorsavioFolder norsavioFolder = DaoManager.getInstance(getActivity()).getFolderById(msg.getFolderId());
        if (norsavioFolder == null) {
            return;
        }

        try {
            if (index < 0) { //需要新增一条
                FolderBean folder = new FolderBean();
                folder.setId(norsavioFolder.getCloudId());
                folder.setLocalId(norsavioFolder.getId());
                folder.setName(norsavioFolder.getName());
                folder.setCreateTime(TimeUtils.formatSeconds(norsavioFolder.getCreateTime()));
                folder.setUpdateTime(TimeUtils.formatSeconds(norsavioFolder.getUpdateTime()));

                recyclerView.scrollToPosition(0);
                // Clamped so an insert before the first load cannot go past the end. With an empty
                // list the row goes at 0, and otherwise it goes at 1.
                int position = Math.min(insertPosition, folders.size());
                folders.add(position, folder);
                adapter.notifyItemInserted(position);
            } else { //修改id
                // An existing row with this name only takes on the record's cloud id. Its name and
                // times stay as they are.
                folders.get(index).setId(norsavioFolder.getCloudId());
            }
            adapter.notifyItemRangeChanged(0, folders.size());

            if (folders.size() > 0) {
                emptyView.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Rejects out-of-range positions before selectedPosition is stored.
        if (folders == null || folders.size() == 0 || position < 0 || position >= folders.size()) {
            return;
        }

        selectedPosition = position;
        if (view.getId() == R.id.rlFolder) {
            // A negative id marks a local-only row, and mergeLocalFolders gives such rows -1. A
            // long click on one creates it in the cloud instead of opening it.
            if (folders.get(position).getId() < 0) {
                //在云端创建本地文件夹
                if (folders.get(position).getLocalId() > 1) {
                    openAfterCreate = true;
                    createFolder(folders.get(position).getName());
                }
            } else {
                //进入文件夹详情
                intent = new Intent(getActivity(), MyFolderDocsActivity.class);
                // The docs screen gets the local id, not the cloud id.
                intent.putExtra("folderId", folders.get(position).getLocalId());
                startIntent(intent);
            }
        } else if (view.getId() == R.id.ibtnMore) {
            //点击文件夹的更多按钮
            bottomHandleList.setHandleTitle(folders.get(position).getName());
            // The same BottomHandleListView is shown each time, with its title set to the selected
            // folder's name. The chosen item comes back through onHandleSelected.
            new XPopup.Builder(getActivity()).isDestroyOnDismiss(true).asCustom(bottomHandleList).show();
        }
    }

    @Override
    public void onRefresh() {
        // A header-triggered refresh reloads with tag 2, the same tag used on resume.
        loadFolders(2);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onAvatarClick() {
        // Only MainActivity has the tab to switch to; in another host the tap does nothing.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.switchTab(2);
        }
    }

    @Override
    public void onSearchClick() {

    }

    @Override
    public void onSettingClick() {

    }

    @Override
    public void onFoldersClick() {
        // Creating a folder needs a signed-in user. Without one, a confirm dialog with code
        // REQUEST_LOGIN leads to the login screen.
        if (UserConfig.currentUser == null) {
            showConfirmDialog("登录提醒", "您未登录，请先登录", "取消", "去登录", Color.parseColor("#282828"), REQUEST_LOGIN);
            return;
        }

        // An empty initial name puts the input dialog in create mode.
        showFolderNameInput("");
    }

    @Override
    public void onHandleSelected(int menuNo) {
        //menuNo: 1-重命名  2-删除
        if (menuNo == 1) {
            // A non-empty initial name puts the dialog in rename mode for selectedPosition.
            showFolderNameInput(folders.get(selectedPosition).getName());
        } else if (menuNo == 2) {
            // Confirming this dialog reaches onDialogConfirmed with MSG_DELETE_FOLDER, which
            // checks for documents before deleting anything.
            showConfirmDialog("删除提醒", "确定要删除此文件？", "取消", "删除",
                    Color.parseColor("#fd3456"), MSG_DELETE_FOLDER);
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * Takes the local unsynced-folder snapshot, then asks for the cloud list. The reply is handled
     * under MSG_LOAD_FOLDERS.
     */
    private void loadFolders(int what) {
        localFolders = DaoManager.getInstance(getActivity()).listFoldersByCloudSync(false);
        request(((ApiAskService) secondApiService).getFolderLists(), what);
    }

    private void createFolder(String folderName) {
        if (TextUtils.isEmpty(folderName)) {
            return;
        }
        // Empty names are ignored. The reply is handled under MSG_CREATE_FOLDER.
        request(((ApiAskService) secondApiService).createFolder(folderName), 1);
    }

    private void renameFolder(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        extraHeaders = new HashMap<>();
        // The folder id and new name go to updateFolder in a map built fresh on each call. The id
        // comes from the selected row.
        extraHeaders.put("id", "" + folders.get(selectedPosition).getId());
        extraHeaders.put("name", name);
        request(((ApiAskService) secondApiService).updateFolder(extraHeaders), 1);
    }

    private void deleteFolder() {
        extraHeaders = new HashMap<>();
        extraHeaders.put("id", "" + folders.get(selectedPosition).getId());
        // The delete request sends the selected row's cloud id with status "0".
        extraHeaders.put("status", "0");
        request(((ApiAskService) secondApiService).deleteFolder(extraHeaders), 1);
    }

    @Override
    public void onFragmentResume() {
        homeHeaderView.loadAvatar();

        if (UserConfig.currentUser != null) {
            // The list reloads only when the signed-in user changed: no previous user, or a
            // different union id or user id. Resuming as the same user keeps the current list.
            if (user == null || !user.getUnionid().equals(UserConfig.currentUser.getUnionid()) ||
                    user.getId() != UserConfig.currentUser.getId()) {
                emptyView.setVisibility(View.GONE);
                // This lookup uses the cn.cytara.word.dao DaoManager, a different class from the
                // imported one used elsewhere.
                userLocalId = cn.cytara.word.dao.DaoManager.getInstance(getActivity())
                        .findUserIdByUnionId(UserConfig.currentUser.getUnionid());
                loadFolders(2);
            }
        } else {
            // Signed out: the user id is cleared and the empty view is shown, but the rows are
            // left in the list.
            userLocalId = 0;
            emptyView.setVisibility(View.VISIBLE);
        }
        // Remembered so the next resume can tell whether the user changed.
        user = UserConfig.currentUser;
    }

    /**
     * Gives each cloud folder a local record and stores its id on the bean. The lookup is by cloud
     * id first, then by name, and a new record is created only when both fail.
     */
    private void bindLocalIds(List<FolderBean> folders) {
        if (folders == null || folders.size() == 0) {
            return;
        }

        for (FolderBean folder : folders) {
            if (folder == null) {
                continue;
            }
            NorsavioFolder norsavioFolder = DaoManager.getInstance(getActivity()).getFolderByCloudId(folder.getId());
            if (norsavioFolder == null) {
                // A local record with the same name but no cloud match is linked to this cloud id
                // through moveFolder rather than duplicated.
                norsavioFolder = DaoManager.getInstance(getActivity()).getFolderByName(folder.getName());
                if (norsavioFolder == null) {
                    norsavioFolder = DaoManager.getInstance(getActivity()).getOrCreateFolderForCurrentUser(folder.getName(), folder.getId(),
                            TimeUtils.parseToSeconds(folder.getUpdateTime()));
                } else {
                    norsavioFolder = DaoManager.getInstance(getActivity()).moveFolder(norsavioFolder.getId(), folder.getId());
                }
            } else {
                // When the records already match by cloud id, the cloud name wins: a blank or
                // different local name is overwritten.
                if (TextUtils.isEmpty(norsavioFolder.getName()) || !norsavioFolder.getName().equals(folder.getName())) {
                    norsavioFolder = DaoManager.getInstance(getActivity()).renameFolder(norsavioFolder.getId(), folder.getName());
                }
            }
            // If no record came back, the bean keeps its local id unchanged.
            if (norsavioFolder != null) {
                folder.setLocalId(norsavioFolder.getId());
            }
        }
    }

    /**
     * Inserts each unsynced local folder, as a row with id -1, among the loaded rows in descending
     * update-time order.
     */
    private void mergeLocalFolders() {
        if (folders == null || folders.size() == 0) {
            return;
        }
        if (localFolders == null || localFolders.size() == 0) {
            return;
        }

        for (NorsavioFolder norsavioFolder : localFolders) {
            if (norsavioFolder == null) {
                continue;
            }
            FolderBean folder = new FolderBean();
            folder.setId(-1);
            folder.setLocalId(norsavioFolder.getId());
            folder.setName(norsavioFolder.getName());
            folder.setCreateTime(TimeUtils.formatSeconds(norsavioFolder.getCreateTime()));
            folder.setUpdateTime(TimeUtils.formatSeconds(norsavioFolder.getUpdateTime()));

            int i;
            int length = folders.size();
            // The length is read once. That is enough because an insert is always followed by a
            // break.
            for (i = 0; i < length; i++) {
                // Rows with no update time, such as a bean without one, are skipped rather than
                // compared.
                if (folders.get(i) == null || TextUtils.isEmpty(folders.get(i).getUpdateTime())) {
                    continue;
                }
                // The local folder goes before the first row it is newer than. For example, with
                // cloud times 300 and 200 seconds, a local folder at 250 goes before the 200 row.
                // If it is older than all of them, the loop ends with i equal to length and it is
                // appended.
                if (norsavioFolder.getUpdateTime() > TimeUtils.parseToSeconds(folders.get(i).getUpdateTime())) {
                    folders.add(i, folder);
                    break;
                }
            }
            if (i == length) {
                //在最后一个也没找到
                folders.add(folder);
            }
        }
    }

    /**
     * Returns the first row whose name equals the title, or whose cloud id equals id when both are
     * above 1. It returns -1 if nothing matches or the list is empty.
     */
    private int findFolderIndex(String title, long id) {
        if (folders == null || folders.size() == 0) {
            return -1;
        }
        int length = folders.size();
        for (int i = 0; i < length; i++) {
            //先根据名字找，再根据云端id查找
            if (folders.get(i) == null) {
                continue;
            }

            if ((!TextUtils.isEmpty(title) && !TextUtils.isEmpty(folders.get(i).getName()) && folders.get(i).getName().equals(title))
                    || (id > 1 && folders.get(i).getId() > 1 && folders.get(i).getId() == id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onReceiveSuccess(Response response, int what, Object raw) {
        super.onReceiveSuccess(response, what, raw);
        if (response.isSuccessful() && response.body() != null) {
            // A new Message is built for each reply, because a Message already sent to a Handler
            // cannot be sent again.
            message = new Message();
            message.obj = response.body();
            // The handler branch is chosen by the body's class. Any other body type leaves what at
            // 0, which falls into the default case and does nothing.
            if (response.body() instanceof FolderListsBean) {
                message.what = MSG_LOAD_FOLDERS;
            } else if (response.body() instanceof FolderCreateBean) {
                message.what = MSG_CREATE_FOLDER;
            } else if (response.body() instanceof FolderUpdateBean) {
                message.what = MSG_UPDATE_FOLDER;
            } else if (response.body() instanceof FolderDeleteBean) {
                message.what = MSG_DELETE_FOLDER;
            }
            handler.sendMessage(message);
        }
    }

    @Override
    public void onDialogConfirmed(int what) {
        if (what == REQUEST_LOGIN) { //未登录
            startActivityOf(QuickLoginActivity.class);
        } else if (what == MSG_DELETE_FOLDER) {
            //判断文件夹是否为空
            //判断本地是否存在未同步到云端的当前文件夹下的文档
            List<NorsavioLocalDoc> docList = DaoManager.getInstance(getActivity()).listLocalDocsInFolder(
                    folders.get(selectedPosition).getLocalId(), null, null);
            // The first check looks for local documents in this folder that were never synced. Any
            // match blocks the delete.
            if (docList != null && docList.size() > 0) {
                ToastUtils.showText(getActivity(), "此文件含有文档，不可删除");
                return;
            }

            // With a known user, the second check finds the folder id mapped from the row's local
            // id and counts that user's unsynced documents in it.
            if (userLocalId > 0) {
                long cloudFolderId = cn.cytara.word.dao.DaoManager.getInstance(getActivity()).findFolderIdByCloudId(
                        folders.get(selectedPosition).getLocalId());
                if (cloudFolderId > 0) {
                    int count = cn.cytara.word.dao.DaoManager.getInstance(getActivity()).countUnsyncedDocs(userLocalId, cloudFolderId);
                    if (count > 0) {
                        ToastUtils.showText(getActivity(), "此文件含有文档，不可删除");
                        return;
                    }
                }
            }

            // Cloud folders (id above 1) also need no synced documents, and are then deleted on
            // the server. The rest of the cleanup waits for the MSG_DELETE_FOLDER reply.
            if (folders.get(selectedPosition).getId() > 1) {
                //判断该文件夹下是否为空
                List<NorsavioDoc> norsavioDocs = DaoManager.getInstance(getActivity()).listDocsInFolder(folders.get(selectedPosition).getLocalId(), null, null);
                if (norsavioDocs != null && norsavioDocs.size() > 0) {
                    ToastUtils.showText(getActivity(), "此文件含有文档，不可删除");
                    return;
                }

                deleteFolder();
            } else if (folders.get(selectedPosition).getLocalId() > 1) { //本地删除
                DaoManager.getInstance(getActivity()).deleteFolderIfEmpty(folders.get(selectedPosition).getLocalId());
                folders.remove(selectedPosition);
                adapter.notifyItemRemoved(selectedPosition);
                adapter.notifyItemRangeChanged(0, folders.size());

                if (folders.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 创建/重命名
     */
    private void showFolderNameInput(String name) {
        // Reset so a create started from this dialog never opens the folder afterwards.
        openAfterCreate = false;
        // Because autoDismiss is false, the popup stays open when validation fails. It closes only
        // through the dismiss call at the end of onConfirm.
        popupView = new XPopup.Builder(getActivity())
                .autoOpenSoftInput(true)
                .autoDismiss(false)
                .asInputConfirm("文件名称", null, name, "请输入文件夹名称", new OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        // Blank or whitespace-only input is rejected. Otherwise the trimmed text
                        // is used.
                        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
                            ToastUtils.showText(getActivity(), "请输入文件夹名称");
                            return;
                        }
                        text = text.trim();
                        // Two reserved system names cannot be used as folder names.
                        if (text.equals("回收站") || text.equals("根目录")) {
                            ToastUtils.showText(getActivity(), "系统文件名称不可用");
                            return;
                        }

                        // Any local folder already using the name blocks both create and rename.
                        NorsavioFolder norsavioFolderLocal = DaoManager.getInstance(getActivity()).getFolderByName(text);
                        if (!TextUtils.isEmpty(name)) {
                            if (norsavioFolderLocal != null) {
                                // The name belongs to the selected folder itself, so the name is
                                // reported as unchanged rather than taken.
                                if (norsavioFolderLocal.getId().longValue() == folders.get(selectedPosition).getLocalId()) {
                                    ToastUtils.showText(getActivity(), "文件夹名称未改变");
                                } else {
                                    ToastUtils.showText(getActivity(), "文件夹名称已存在");
                                }
                                return;
                            } else if (folders.get(selectedPosition).getId() > 1) { //修改文件名
                                renameFolder(text);
                            } else if (folders.get(selectedPosition).getLocalId() > 1) {
                                //更新本地数据文件
                                DaoManager.getInstance(getActivity()).renameFolder(folders.get(selectedPosition).getLocalId(), text);
                                // The row takes the new name before createFolder, so the create
                                // handler's name lookup finds this row and gives it the cloud id.
                                // openAfterCreate is false here, so nothing is opened.
                                folders.get(selectedPosition).setName(text);
                                createFolder(text);
                            }
                        } else {
                            // In create mode the name must not already exist locally. New folders
                            // go to the server, and the row is added when the reply arrives.
                            if (norsavioFolderLocal != null) {
                                ToastUtils.showText(getActivity(), "文件夹名称已存在");
                                return;
                            }

                            createFolder(text);
                        }
                        // Reached only after a request or local change was made, or after a rename
                        // of a row whose ids match neither branch.
                        popupView.dismiss();
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, 0, 15).show();
    }
}
