/*
 * Lists the signed-in user's files in a RecyclerView. It shows a JSON cache first, then asks the
 * server for the list. Long-pressing a row starts an action mode to rename or delete it. Server
 * replies arrive in onSuccess, which tags each body by its type and forwards it to the handler,
 * where the list, the adapter and the cache file are updated together. selectPos links these
 * steps: a click or long press sets it, the rename or delete reply reads it, and it goes back to
 * -1 when the action mode ends. Entries with id 1 or 2 can't be renamed or deleted.
 */
package org.privevio.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.cytara.word.R;

import com.google.gson.Gson;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.privevio.activity.FileNotesActivity;
import org.privevio.activity.HomeActivity;
import org.privevio.activity.JQApplication;
import org.privevio.adapter.FileAdapter;
import org.privevio.lib.bean.AddContentsBean;
import org.privevio.lib.bean.ContentsBean;
import org.privevio.lib.bean.ContentsListsBean;
import org.privevio.lib.bean.DelContentsBean;
import org.privevio.lib.bean.SaveContentsBean;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.utils.UserContants;

import retrofit2.Response;

public class FileFragment extends HomeFragment {

    /**
     * Message code for an entry inserted locally; it is kept apart from codes 1 to 4, which
     * onSuccess assigns to server replies.
     */
    private static final int ADDFILE = 2001;

    private SaveContentsBean saveContentsBean;
    private ContentsListsBean contentsListsBean;
    private AddContentsBean addContentsBean;
    private DelContentsBean delContentsBean;

    private BasePopupView delPopupView;

    /**
     * Index of the row chosen for rename or delete; -1 means none, and editFile and delFile do
     * nothing while it stays -1.
     */
    private int selectPos = -1;

    /**
     * One cache file serves whichever user is signed in, so each stored entry carries its owner's
     * id.
     */
    private static final String filesPath = JQApplication.AppPath + "/cache/files.json";

    /**
     * Stamps every entry with the current user's id before writing, which lets getCacheFiles
     * reject a cache left by another user. Does nothing while nobody is signed in or before the
     * list exists.
     */
    private void setFileCache() {
        if (UserContants.userBean != null) {
            if (listContents != null) {
                int count = listContents.size();
                for (int i = 0; i < count; i++) {
                    listContents.get(i).setUserId(UserContants.userBean.getId());
                }
                FileUtils.writeFile(filesPath, new Gson().toJson(listContents), false);
            }
        }
    }

    /**
     * Inserts at the top at once but notifies the adapter only 200 ms later through ADDFILE; the
     * call is ignored until the list, adapter and view have been built.
     */
    public void addContents(ContentsBean contentsBean) {
        if (listContents != null && fileAdapter != null && recyclerFiles != null) {
            listContents.add(0, contentsBean);
            handler.sendEmptyMessageDelayed(ADDFILE, 200);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what is 1 to 4 as set in onSuccess, or ADDFILE from addContents; any other value,
            // such as 0 from a reply of unknown type, matches no case and is ignored.
            switch (msg.what) {
                case 1:
                    contentsListsBean = (ContentsListsBean) msg.obj;
                    if (contentsListsBean != null && contentsListsBean.getData() != null) {
                        // Replaces rather than appends, so a reply with data overwrites entries
                        // that were loaded from the cache.
                        listContents.clear();
                        listContents.addAll(contentsListsBean.getData());
                    }
                    // Runs even when the reply had no data, rewriting the cache with the list as
                    // it already stands.
                    setFileCache();
                    fileAdapter.notifyDataSetChanged();
                    swipeRefresh.setRefreshing(false);
                    break;
                case 2:
                    addContentsBean = (AddContentsBean) msg.obj;
                    if (addContentsBean != null) {
                        ToastUtils.show(getActivity(), addContentsBean.getMsg());
                        if (addContentsBean.getStateCode() == 0) {
                            listContents.add(0, addContentsBean.getData());
                            fileAdapter.notifyItemInserted(0);
                            recyclerFiles.scrollToPosition(0);
                            // Rebinds every row after the insert, since each row's position
                            // shifted by one.
                            fileAdapter.notifyItemRangeChanged(0, listContents.size());
                            setFileCache();
                        }
                    }
                    break;
                case 3:
                    saveContentsBean = (SaveContentsBean) msg.obj;
                    if (saveContentsBean != null) {
                        ToastUtils.show(getActivity(), saveContentsBean.getMsg());
                        if (saveContentsBean.getStateCode() == 0) {
                            // Moves the renamed entry to the top. The old row at selectPos is
                            // dropped and the server's updated copy is put at index 0, so renaming
                            // row 3 shifts rows 0, 1 and 2 down to 1, 2 and 3.
                            listContents.remove(selectPos);
                            listContents.add(0, saveContentsBean.getData());
                            fileAdapter.notifyItemMoved(selectPos, 0);
                            recyclerFiles.scrollToPosition(0);
                            setFileCache();
                            // Ends the selection only after selectPos has been used, because
                            // leaving action mode resets it to -1.
                            onCancelEdit();
                        }
                    }
                    break;
                case 4:
                    delContentsBean = (DelContentsBean) msg.obj;
                    if (delContentsBean != null) {
                        ToastUtils.show(getActivity(), delContentsBean.getMsg());
                        if (delContentsBean.getStateCode() == 0) {
                            // The id must be read here, before the next line removes the entry at
                            // selectPos.
                            daoManager.setHistoryNoteContentId(listContents.get(selectPos).getId(), 1);
                            listContents.remove(selectPos);
                            fileAdapter.notifyItemRemoved(selectPos);
                            fileAdapter.notifyItemRangeChanged(0, listContents.size());
                            setFileCache();
                            onCancelEdit();
                        }
                    }
                    break;
                case ADDFILE:
                    fileAdapter.notifyItemInserted(0);
                    recyclerFiles.scrollToPosition(0);
                    fileAdapter.notifyItemRangeChanged(0, listContents.size());
                    setFileCache();
                    break;
            }
        }
    };
    /**
     * Reused by onSuccess, which builds a new Message for each reply so queued replies aren't
     * overwritten.
     */
    private Message msg;

    @Override
    public void setContentView() {
        layout = R.layout.fragment_file;
    }

    private RecyclerView recyclerFiles;
    private FileAdapter fileAdapter;
    private List<ContentsBean> listContents;

    @Override
    public void initViews() {
        recyclerFiles = view.findViewById(R.id.recyclerFiles);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
    }

    private DaoManager daoManager;

    @Override
    public void initDatas() {
        super.initDatas();
        daoManager = DaoManager.getInstance(getActivity());
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerFiles.setLayoutManager(linearLayoutManager);
        recyclerFiles.setItemAnimator(new DefaultItemAnimator());
        // Created once and handed to the adapter, so later code changes this list in place instead
        // of replacing it.
        listContents = new ArrayList<>();
        // Reads the cache before the adapter exists and before the network request, so saved
        // entries show at once.
        getCacheFiles();
        fileAdapter = new FileAdapter(listContents, getActivity(), this);
        recyclerFiles.setAdapter(fileAdapter);
        getContents("init");
        // Hides the loading indicator early only when the cache supplied rows.
        if (listContents.size() > 0) {
            disMissLoading();
        }
    }

    private void getCacheFiles() {
        if (UserContants.userBean != null) {
            try {
                if (FileUtils.isFileExist(filesPath)) {
                    StringBuilder builder = FileUtils.readFile(filesPath, "utf-8");
                    List<ContentsBean> list = Arrays.asList(new Gson().fromJson(builder.toString(), ContentsBean[].class));
                    // Keeps the cached list only if its first entry belongs to the current user.
                    // An empty array makes get(0) throw, the empty catch absorbs it, and the list
                    // stays empty.
                    if (list != null && list.size() >= 0 && list.get(0).getUserId() == UserContants.userBean.getId()) {
                        listContents.addAll(list);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * "init" picks code 0 when the cache already filled the list and 2 when it is empty; any other
     * method string uses 2. When signed out, the list is emptied instead.
     */
    private void getContents(String method) {
        if (UserContants.userBean != null) {
            if (method.equals("init")) {
                getContents(listContents.size() > 0 ? 0 : 2);
            } else {
                getContents(2);
            }
        } else {
            listContents.clear();
            fileAdapter.notifyDataSetChanged();
            disMissLoading();
        }
    }

    /**
     * When signed out, stops the refresh spinner and calls login instead of sending a request. The
     * code goes to sendParams unchanged; the argument of the list request is always 2.
     */
    private void getContents(int code) {
        if (UserContants.userBean == null) {
            swipeRefresh.setRefreshing(false);
            login();
            return;
        }
        sendParams(apiAskService.contentsLists(2), code);
    }

    @Override
    public void setListener() {
        super.setListener();
        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void ResumeDatas() {
        super.ResumeDatas();
        // Reloads from the server only when isChangeUser reports a change of user.
        if (isChangeUser()) {
            getContents("resume");
        }
    }

    /**
     * The reply comes back through onSuccess as an AddContentsBean, and case 2 inserts it at the
     * top.
     */
    public void addFile(String filename) {
        try {
            sendParams(apiAskService.addContents(filename), 1);
        } catch (Exception e) {

        }
    }

    public void editFile(String filename) {
        // Needs a selected row whose id is not 1 or 2; case 3 handles the reply.
        if (selectPos > -1 && listContents.get(selectPos).getId() != 1 && listContents.get(selectPos).getId() != 2) {
            params = new HashMap<>();
            params.put("name", filename);
            params.put("id", listContents.get(selectPos).getId() + "");
            sendParams(apiAskService.saveContents(params), 1);
        }
    }

    /**
     * Deleting also requires action mode and no note stored under this file's id, so a file with
     * content is refused with a toast; case 4 handles the reply.
     */
    private void delFile() {
        if (selectPos > -1 && listContents.get(selectPos).getId() != 1 && listContents.get(selectPos).getId() != 2) {
            if (HomeActivity.isActionMode) {
                if (daoManager.findContentsNote(listContents.get(selectPos).getId()) != null) {
                    ToastUtils.show(getActivity(), "无法删除含内容的文件");
                    return;
                }
                sendParams(apiAskService.delContents(listContents.get(selectPos).getId()), 1);
            }
        }
    }

    @Override
    public void onRefresh() {
        getContents(0);
    }

    @Override
    public void Refresh() {
        if (UserContants.userBean != null) {
            getContents(2);
        }
    }

    @Override
    public void OnItemClick(View itemView, int position) {
        if (HomeActivity.isActionMode) {
            // In action mode a tap moves the selection, but the last row can't be picked this way.
            // Outside action mode a tap opens the file's notes.
            if (position < listContents.size() - 1) {
                selectPos = position;
                fileAdapter.setSelectPos(selectPos);
                fileAdapter.setEdit(true);
            }
        } else {
            intent = new Intent(getActivity(), FileNotesActivity.class);
            intent.putExtra("contentsId", listContents.get(position).getId());
            intent.putExtra("title", listContents.get(position).getName());
            Jump(intent);
        }
    }

    @Override
    public void OnItemLongClick(View itemView, int position) {
        // A long press selects the row even while action mode is running, but only the first one
        // starts it; HomeActivity.isActionMode is a static flag shared with the activity.
        if (listContents.get(position).getId() != 2 && listContents.get(position).getId() != 1) {
            selectPos = position;
            fileAdapter.setSelectPos(selectPos);
            fileAdapter.setEdit(true);
            if (HomeActivity.isActionMode) {
                return;
            }
            HomeActivity.isActionMode = true;
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(R.menu.menu_action_edit_file, menu);
        menu.findItem(R.id.action_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.action_del).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was left unchanged.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                if (UserContants.userBean == null) {
                    login();
                    return false;
                }
                // Opens the activity's rename dialog with the current name filled in; an entry
                // with id 1 or 2 or an empty name gets no dialog.
                if (listContents.get(selectPos).getId() != 1 && listContents.get(selectPos).getId() != 2 && !StringUtils.isEmpty(listContents.get(selectPos).getName())) {
                    ((HomeActivity) getActivity()).addEditDialog("修改文件", listContents.get(selectPos).getName(), "文件名");
                }
                break;
            case R.id.action_del:
                if (UserContants.userBean == null) {
                    login();
                    return false;
                }
                delDialog();
                break;
        }
        // Returns false for every item, including the two handled ones.
        return false;
    }

    /**
     * Deleting waits for confirmation in an XPopup dialog; the popup is kept so
     * onDestroyActionMode can close it.
     */
    private void delDialog() {
        delPopupView = new XPopup.Builder(getActivity()).asConfirm("删除提醒", "确定要删除此文件吗？", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                delFile();
            }
        }).show();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Leaving action mode closes any open delete or rename popup before selectPos is reset to
        // -1.
        if (delPopupView != null && delPopupView.isShow()) {
            delPopupView.dismiss();
        }
        if (((HomeActivity) getActivity()).inputPopupView != null && ((HomeActivity) getActivity()).inputPopupView.isShow()) {
            ((HomeActivity) getActivity()).inputPopupView.dismiss();
        }
        HomeActivity.isActionMode = false;
        actionMode = null;
        selectPos = -1;
        fileAdapter.setSelectPos(selectPos);
        fileAdapter.setEdit(false);
    }

    /**
     * Each reply is tagged 1 to 4 by the class of its body and handed to the handler, so a
     * SaveContentsBean body becomes what 3. Bodies of any other type keep what 0 and are ignored.
     */
    @Override
    public void onSuccess(Response response, int method) {
        super.onSuccess(response, method);
        msg = new Message();
        if (response.body() instanceof ContentsListsBean) {
            msg.what = 1;
        } else if (response.body() instanceof AddContentsBean) {
            msg.what = 2;
        } else if (response.body() instanceof SaveContentsBean) {
            msg.what = 3;
        } else if (response.body() instanceof DelContentsBean) {
            msg.what = 4;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

}
