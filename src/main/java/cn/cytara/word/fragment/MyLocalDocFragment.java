/*
 * Lists one folder's local docs and keeps that list in step with database changes. BaseFragment's
 * hooks build the views, then the adapter over the shared docs list, then the listeners. loadDocs
 * replaces the whole list. handleEvent, notifyDocInserted and notifyDocRemoved only post messages,
 * and the handler then edits docs and tells the adapter. Row taps and more-button taps arrive in
 * onItemLongClick, which records selectedPosition. Menu actions and confirm dialogs then act on
 * that position, and the dialog's action code comes back through onDialogConfirmed.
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
import cc.norsavio.dblib.dao.NorsavioLocalDoc;
import cc.norsavio.dblib.dao.NorsavioLocalDocInfo;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.config.CommonConfig;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.fragment.BaseFragment;
import cc.norsavio.lib.utils.UserUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.sharelib.bean.ShareIconBean;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;
import cc.norsavio.viewlib.view.BottomHandleListView;
import cc.norsavio.viewlib.view.EmptyView;

import cn.cytara.word.R;
import cn.cytara.word.activity.KdocEditActivity;
import cn.cytara.word.activity.MarkdownEditActivity;
import cn.cytara.word.activity.MyFolderManagerActivity;
import cn.cytara.word.activity.RechargeVipActivity;
import cn.cytara.word.activity.TableEditActivity;
import cn.cytara.word.adapter.MyLocalDocAdapter;
import cn.cytara.word.utils.RecordUtils;
import cn.cytara.word.view.VipTipsView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The "本地" tab: one folder's local (imported or downloaded) docs read from the database, with
 * the trash view (folderId <= 0) and the pick mode of MyCloudDocFragment. A local doc's file is
 * <doc path for type><key>/<name>.<memo>, or the type's suffix when the memo is empty.
 */
public class MyLocalDocFragment extends BaseFragment implements OnRecyclerViewItemClickListener, BottomHandleListView.OnBottomHandleListener, VipTipsView.OnVipListener, ShareDocView.OnShareDocListener {
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * MSG_REMOVE_DOC, MSG_OPEN_DOC and MSG_RECOVER_DOC are also passed to showConfirmDialog as
     * action codes and return in onDialogConfirmed. That path is separate from the handler, which
     * only sees REMOVE, MOVE, INSERT and REFRESH_RANGE.
     */
    public static final int MSG_REMOVE_DOC = 20004;
    public static final int MSG_MOVE_DOC = 20005;
    public static final int MSG_INSERT_DOC = 20006;
    public static final int MSG_REFRESH_RANGE = 20007;
    public static final int MSG_OPEN_DOC = 20010;
    public static final int MSG_RECOVER_DOC = 20011;

    public RecyclerView recyclerView;
    public EmptyView emptyView;

    /**
     * The adapter is built with this same list, and loadDocs and the handler change it in place
     * and then notify the adapter.
     */
    public List<NorsavioLocalDoc> docs;
    public MyLocalDocAdapter adapter;

    /**
     * Each notify call builds a new Message rather than reusing this field, because a Message that
     * is still queued cannot be sent again.
     */
    public Message message;

    public BottomHandleListView bottomHandleView;
    public VipTipsView vipTipsView;
    public ShareDocView shareView;

    public BasePopupView popupView;

    /**
     * onFragmentResume uses lastUser and loaded to decide whether the list must be read again.
     */
    public UserBean lastUser;
    public boolean loaded = false;
    /**
     * These four texts are the VIP popup's content. shareDoc resets them before each showVipTips,
     * so whatever they held earlier does not leak into the popup.
     */
    public String vipTipTitle = "非会员提醒";
    public String vipTipMessage = "此功能会员用户独享使用";
    public String vipTipSubtitle = "";
    public String vipTipButton = "加入会员";
    /**
     * Set by a row tap in the trash view or by a more-button tap, and read later by the menu and
     * dialog callbacks. The list can change in between, so each reader checks the index against
     * docs.size().
     */
    public int selectedPosition = -1;

    /**
     * Values of 0 or below mean the trash view. deleteLocalDoc moves docs to folder 0, and
     * recoverLocalDoc moves them back to folder 1.
     */
    public long folderId = 1L;
    public boolean pickMode = false;

    @Override
    public void initLayout() {
        layoutId = R.layout.fragment_my_local_doc;
    }

    @Override
    public void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerDocs);
        emptyView = (EmptyView) rootView.findViewById(R.id.emptyView);

        bottomHandleView = new BottomHandleListView(getActivity());
        shareView = new ShareDocView(getActivity());
        vipTipsView = new VipTipsView(getActivity());
    }

    /**
     * Event and menu results are posted here, so list and adapter updates run in order on the
     * fragment's looper.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            int position;

            switch (msg.what) {
                case MSG_REMOVE_DOC:
                    position = msg.arg1;
                    // The index was found when the message was posted and may no longer fit the
                    // list, so it is checked again here.
                    if (position > -1 && position < docs.size()) {
                        docs.remove(position);
                        adapter.notifyItemRemoved(position);
                        // notifyItemRemoved does not rebind the rows below the removed one. The
                        // delayed range change rebinds every row, so any position a row bound
                        // earlier matches its new index.
                        this.sendEmptyMessageDelayed(MSG_REFRESH_RANGE, 50L);
                    }

                    // This runs even when the index was out of range, so the empty view still
                    // shows whenever the list ends up empty.
                    if (docs.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;

                case MSG_MOVE_DOC:
                    NorsavioLocalDoc doc = (NorsavioLocalDoc) msg.obj;
                    position = msg.arg1;
                    if (doc != null && position > -1 && position < docs.size()) {
                        recyclerView.scrollToPosition(0);
                        // The fresh copy is inserted first, which shifts the old entry down by
                        // one, hence the remove at position + 1. For example, with position 3 the
                        // doc goes to index 0 and the stale entry, now at index 4, is dropped.
                        docs.add(0, doc);
                        docs.remove(position + 1);
                        // At position 0 nothing moves; the new instance simply replaces the old
                        // one, and the range refresh rebinds the row.
                        if (position > 0) {
                            adapter.notifyItemMoved(position, 0);
                        }

                        this.sendEmptyMessageDelayed(MSG_REFRESH_RANGE, 50L);
                    }
                    break;

                case MSG_INSERT_DOC:
                    NorsavioLocalDoc doc2 = (NorsavioLocalDoc) msg.obj;
                    if (doc2 != null) {
                        // Scrolling to the top first keeps the new top row in view.
                        recyclerView.scrollToPosition(0);
                        docs.add(0, doc2);
                        adapter.notifyItemInserted(0);
                        this.sendEmptyMessageDelayed(MSG_REFRESH_RANGE, 50L);
                    }

                    // Hides the empty view that an earlier removal or an empty load may have
                    // shown.
                    if (docs.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    }
                    break;

                case MSG_REFRESH_RANGE:
                    // Rebinds every row from 0 to the end of the list.
                    adapter.notifyItemRangeChanged(0, docs.size());
                    break;
            }
        }
    };

    @Override
    public void afterInitView() {
        bottomHandleView.setHandleList(CommonConfig.fileMenuItems);
    }

    @Override
    public void initData() {
        // Same extras as MyCloudDocFragment: folderId defaults to 1 and "isShow" turns on pick mode.
        folderId = getActivity().getIntent().getLongExtra("folderId", 1L);
        pickMode = getActivity().getIntent().getBooleanExtra("isShow", false);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The spinner's start and end offsets are 0 and 120 pixels.
        swipeRefreshLayout.setProgressViewOffset(false, 0, 120);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.tab_press), ContextCompat.getColor(getActivity(), R.color.theme_blue_pressed));

        docs = new ArrayList<>();
        adapter = new MyLocalDocAdapter(getActivity(), docs, this, pickMode, null);
        recyclerView.setAdapter(adapter);
        // Local docs come from the database in one read, so there is no next page.
        adapter.setNoMoreData(true);
    }

    @Override
    public void initListener() {
        bottomHandleView.setOnBottomHandleListener(this);
        vipTipsView.setOnVipListener(this);
        shareView.setOnShareDocListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload waits 500 ms after the pull. loadDocs turns the spinner off itself.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadDocs();
                    }
                }, 500L);
            }
        });
    }

    /**
     * Reloads the whole folder. Pick mode keeps types 1, 2, 5 and 9, as MyCloudDocFragment does.
     */
    public final void loadDocs() {
        // Reads every doc of the shown folder in one call. A null result is treated like an empty
        // folder.
        List<NorsavioLocalDoc> localDocs = DaoManager.getInstance(getActivity()).listLocalDocsInFolder(folderId, null, null);

        docs.clear();
        if (localDocs != null) {
            for (NorsavioLocalDoc doc : localDocs) {
                // Outside pick mode every doc is kept. For example, in pick mode a type 4 doc is
                // left out and a type 5 doc is kept.
                if (!pickMode || doc.getType() == 1 || doc.getType() == 2 || doc.getType() == 5 || doc.getType() == 9) {
                    docs.add(doc);
                }
            }
        }

        // The whole list was replaced, so a full notify is used instead of per-item calls.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(docs.size() == 0 ? View.VISIBLE : View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onFragmentResume() {
        // The list depends on the signed-in user, so it is read the first time and again whenever
        // the account changes.
        if (!loaded || !isSameUser(lastUser, UserConfig.currentUser)) {
            loadDocs();
            loaded = true;
        }

        // Updated on every resume, so the next comparison is against the account seen this time.
        lastUser = UserConfig.currentUser;
    }

    /**
     * Two nulls count as the same user and one null does not. Otherwise both the union id and the
     * numeric id must match: the same union id with ids 5 and 6 gives false.
     */
    private boolean isSameUser(UserBean user, UserBean currentUser) {
        if (user == null || currentUser == null) {
            return user == currentUser;
        }

        return TextUtils.equals(user.getUnionid(), currentUser.getUnionid()) && user.getId() == currentUser.getId();
    }

    @Override
    public void onRefresh() {
        loadDocs();
    }

    /**
     * Returns the first index whose key matches, skipping null entries. A null list, an empty
     * list, an empty key or no match all give -1.
     */
    private int findDocIndex(String key) {
        if (docs == null || docs.size() == 0 || TextUtils.isEmpty(key)) {
            return -1;
        }

        for (int i = 0; i < docs.size(); i++) {
            if (docs.get(i) != null && key.equals(docs.get(i).getKey())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * INSERT and UPDATE add the doc or move it to the top; MOVE, DEL and ABAN remove its row. The
     * event data is the doc key. Returns whether the event changed this list.
     */
    public Boolean handleEvent(HandleEventMsg msg) {
        if (msg == null) {
            return false;
        }

        if (msg.getType() == HandleEventMsg.Type.INSERT || msg.getType() == HandleEventMsg.Type.UPDATE) {
            return notifyDocInserted(msg.getData());
        }

        if (msg.getType() == HandleEventMsg.Type.MOVE || msg.getType() == HandleEventMsg.Type.DEL || msg.getType() == HandleEventMsg.Type.ABAN) {
            return notifyDocRemoved(msg.getData());
        }

        return false;
    }

    /**
     * Handles only docs whose folder equals the shown folderId. A listed doc moves to the top and a
     * new one is inserted there.
     */
    public final Boolean notifyDocInserted(String key) {
        // The doc is read again from the database, so a moved or inserted row shows its current
        // name and fields.
        if (TextUtils.isEmpty(key) || docs == null) {
            return false;
        }

        NorsavioLocalDoc doc = DaoManager.getInstance(getActivity()).getLocalDocByKey(key);
        if (doc != null && doc.getFolderId() == folderId) {
            int position = findDocIndex(key);
            // The change is only queued; the list and adapter change later, on the handler.
            message = new Message();
            message.obj = doc;

            if (position > -1) {
                message.arg1 = position;
                message.what = MSG_MOVE_DOC;
            } else {
                message.what = MSG_INSERT_DOC;
            }

            // Returns true as soon as the message is queued, before the list has changed.
            handler.sendMessage(message);
            return true;
        }

        return false;
    }

    public final Boolean notifyDocRemoved(String key) {
        // The index is taken now, and the handler checks it again before removing.
        int index = findDocIndex(key);
        if (index < 0) {
            return false;
        }

        message = new Message();
        message.what = MSG_REMOVE_DOC;
        message.arg1 = index;
        handler.sendMessage(message);

        return true;
    }

    private String getDocFile(NorsavioLocalDoc doc, String name) {
        // The file suffix comes from the info record's memo when one is set. For example, with key
        // "k", name "Notes" and memo "md", the result is the type's doc path + "k/Notes.md". With
        // an empty memo it is that path + "k/Notes" + the type's suffix.
        NorsavioLocalDocInfo docInfo = DaoManager.getInstance(getActivity()).getLocalDocInfoByDocId(doc.getId());
        String suffix = (docInfo != null && !TextUtils.isEmpty(docInfo.getMemo())) ? "." + docInfo.getMemo() : DocUtils.getDocSuffix(doc.getType());
        return DocUtils.getDocPath(getActivity(), doc.getType()) + doc.getKey() + "/" + name + suffix;
    }

    /**
     * Same rule as MyCloudDocFragment: the resolved path must stay inside the type's doc folder.
     */
    private boolean isInDocFolder(String baseDir, String filePath) {
        // Canonical paths resolve ".." segments and links before the comparison. For example, base
        // /a/docs with target /a/docs/k/../../b resolves to /a/b and gives false. Adding the
        // separator rejects both /a/docs2 and the base folder itself. If either path cannot be
        // resolved, the result is false.
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Docs in Kdoc mode open in KdocEditActivity. Other docs of types 1, 4 and 5 are copied into a
     * cloud doc record, the local record is deleted and the copy opens in its editor.
     */
    private void openLocalDoc(NorsavioLocalDoc doc, boolean isShare) {
        if (doc == null) {
            return;
        }

        // intent is a shared field, so it is cleared here; otherwise one left by an earlier action
        // could be started below.
        intent = null;
        NorsavioLocalDocInfo docInfo = DaoManager.getInstance(getActivity()).getLocalDocInfoByDocId(doc.getId());
        // With no info record nothing opens. Kdoc-mode docs of types other than 1 to 5 do not open
        // either.
        if (docInfo != null) {
            if (docInfo.getCloudFlag()) {
                if (doc.getType() == 1 || doc.getType() == 2 || doc.getType() == 3 || doc.getType() == 4 || doc.getType() == 5) {
                    intent = new Intent(getActivity(), KdocEditActivity.class);
                    intent.putExtra("docId", doc.getId());
                }
            } else if (doc.getType() == 4 || doc.getType() == 1 || doc.getType() == 5) {
                // A new cloud record is created with the same key, name and type in the shown
                // folder. If the returned id is 0 or less, nothing opens and the local record
                // stays.
                long docId = DaoManager.getInstance(getActivity()).addDocReturnId(doc.getKey(), doc.getName(), doc.getType(), folderId);
                if (docId > 0) {
                    if (doc.getType() == 4) {
                        // isImport is true when nothing is cached under the doc's key.
                        String content = DiskLruCacheUtils.read(getActivity(), doc.getKey());
                        intent = new Intent(getActivity(), TableEditActivity.class);
                        intent.putExtra("themeColor", "#1fbb7d");
                        intent.putExtra("isImport", TextUtils.isEmpty(content));
                    } else {
                        intent = new Intent(getActivity(), MarkdownEditActivity.class);
                        intent.putExtra("isExtSquire", true);
                    }

                    intent.putExtra("docId", docId);
                    // The local record is deleted only after the cloud copy exists, and its row is
                    // removed only if the delete reports success.
                    if (DaoManager.getInstance(getActivity()).deleteLocalDoc(doc.getId())) {
                        notifyDocRemoved(doc.getKey());
                    }

                    // An INSERT event for the same key, marked CLOUD, is posted on the EventBus
                    // after the local record has been deleted.
                    HandleEventMsg event = new HandleEventMsg();
                    event.setData(doc.getKey());
                    event.setWay(HandleEventMsg.Way.CLOUD);
                    event.setType(HandleEventMsg.Type.INSERT);
                    EventBus.getDefault().post(event);
                }
            }
        }

        if (intent != null) {
            // The isShare extra is added only when sharing, so normal opens carry no such extra.
            if (isShare) {
                intent.putExtra("isShare", isShare);
            }

            startIntent(intent);
        }
    }

    /**
     * Sharing a saved doc needs a pay id above 0 or an active VIP. An existing file is offered to
     * the share view; without it the doc opens in share mode.
     */
    private void shareDoc() {
        if (selectedPosition < 0 || selectedPosition >= docs.size()) {
            return;
        }

        NorsavioLocalDoc doc = docs.get(selectedPosition);
        // A doc whose status is false counts as unsaved. Choosing "查看" in the confirm dialog
        // returns MSG_OPEN_DOC, which opens the doc normally.
        if (doc.getStatus()) {
            NorsavioLocalDocInfo docInfo = DaoManager.getInstance(getActivity()).getLocalDocInfoByDocId(doc.getId());
            if ((docInfo != null && docInfo.getProgress() != null && docInfo.getProgress() > 0L) || UserUtils.getActiveUserVip() != null) {
                String docBase = DocUtils.getDocPath(getActivity(), doc.getType());
                String docFile = getDocFile(doc, doc.getName());
                // The file is offered to the share view only when the doc's flag is set, the path
                // stays in the type's folder and the file exists. In every other case the doc
                // opens with isShare set.
                if (doc.getFlag() && isInDocFolder(docBase, docFile) && FileUtils.isFile(docFile)) {
                    // The doc type is kept in the tag so onShareItemClick can record it.
                    shareView.setTag(doc.getType());
                    shareView.setFilePath(docFile);

                    new XPopup.Builder(getActivity())
                            .asCustom(shareView)
                            .show();
                } else {
                    openLocalDoc(doc, true);
                }
            } else {
                vipTipTitle = "非会员提醒";
                vipTipMessage = "此功能会员用户独享使用";
                vipTipSubtitle = "";
                vipTipButton = "加入会员";
                showVipTips();
            }
        } else {
            showConfirmDialog("操作提醒", "当前" + DocUtils.getDocTypeLabel(doc.getType()) + "未保存，请先保存！", "取消", "查看", Color.parseColor("#282828"), MSG_OPEN_DOC);
        }
    }

    private void showVipTips() {
        // The buy option is always hidden in this popup.
        vipTipsView.updateLoginSaveVisibility();
        vipTipsView.setTexts(vipTipTitle, vipTipMessage, vipTipSubtitle, vipTipButton);
        vipTipsView.setBuyVisibility(View.GONE);

        new XPopup.Builder(getActivity())
                .asCustom(vipTipsView)
                .show();
    }

    private void showRenameDialog() {
        if (selectedPosition > -1 && selectedPosition < docs.size()) {
            String docType = DocUtils.getDocTypeLabel(docs.get(selectedPosition).getType());

            // autoDismiss is off, so a rejected empty name leaves the dialog open. The popup is
            // kept in popupView so onConfirm can close it itself.
            popupView = new XPopup.Builder(getActivity())
                    .autoOpenSoftInput(true)
                    .autoDismiss(false)
                    .asInputConfirm(
                            docType + "名称",
                            null,
                            docs.get(selectedPosition).getName(),
                            "请输入" + docType + "名称",
                            new OnInputConfirmListener() {
                                @Override
                                public void onConfirm(String text) {
                                    // A name of only spaces is rejected, but an accepted name is
                                    // passed on untrimmed.
                                    if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
                                        ToastUtils.showText(getActivity(), "请输入" + docType + "名称");
                                        return;
                                    }

                                    // selectedPosition is read when the user confirms, not when
                                    // the dialog opened.
                                    renameLocalDoc(docs.get(selectedPosition).getKey(), text);
                                    popupView.dismiss();
                                }
                            },
                            new OnCancelListener() {
                                @Override
                                public void onCancel() {
                                }
                            },
                            0,
                            30
                    ).show();
        }
    }

    /**
     * Renames the record and, when it exists, the file; the doc then moves to the top.
     */
    private void renameLocalDoc(String key, String text) {
        // Reading the record again gives the current name, from which the old file path is built.
        NorsavioLocalDoc doc = DaoManager.getInstance(getActivity()).getLocalDocByKey(key);
        if (doc == null) {
            return;
        }

        String docBase = DocUtils.getDocPath(getActivity(), doc.getType());
        String newFile = getDocFile(doc, text);
        String oldFile = getDocFile(doc, doc.getName());
        // A new name containing path segments can resolve outside the type's folder. In that case
        // nothing is renamed.
        if (!isInDocFolder(docBase, newFile) || !isInDocFolder(docBase, oldFile)) {
            ToastUtils.showText(getActivity(), "保存失败，请重试！");
            return;
        }

        // Any different file already at the new path is deleted first, so the move can take its
        // place.
        if (!newFile.equals(oldFile) && FileUtils.isFile(newFile)) {
            FileUtils.deleteFile(newFile);
        }

        // Only the record changes when the path stays the same (for example "A" renamed to "A") or
        // when there is no old file. In both cases notifyDocInserted moves the row to the top.
        if (newFile.equals(oldFile) || !FileUtils.isFile(oldFile)) {
            DaoManager.getInstance(getActivity()).renameLocalDoc(doc.getId(), text);
            notifyDocInserted(key);
        } else if (FileUtils.moveFile(oldFile, newFile)) {
            DaoManager.getInstance(getActivity()).renameLocalDoc(doc.getId(), text);
            notifyDocInserted(key);
        } else {
            ToastUtils.showText(getActivity(), "保存失败，请重试！");
            return;
        }

        ToastUtils.showText(getActivity(), "保存成功");
    }

    /**
     * In the trash view (folderId <= 0) the record and its file are deleted. Elsewhere the doc
     * moves to folder 0 and its file stays.
     */
    private void deleteLocalDoc(NorsavioLocalDoc doc) {
        // In the trash view the record is deleted first. The file is then deleted only if it
        // resolves inside the type's folder and exists.
        if (folderId <= 0) {
            String docBase = DocUtils.getDocPath(getActivity(), doc.getType());
            String docFile = getDocFile(doc, doc.getName());
            DaoManager.getInstance(getActivity()).deleteLocalDoc(doc.getId());
            if (isInDocFolder(docBase, docFile) && FileUtils.isFile(docFile)) {
                FileUtils.deleteFile(docFile);
            }
        } else {
            DaoManager.getInstance(getActivity()).moveLocalDoc(doc.getId(), 0L);
        }

        // The row leaves this list in both branches.
        notifyDocRemoved(doc.getKey());
        ToastUtils.showText(getActivity(), "删除成功");
    }

    /**
     * Acts only in the trash view: the doc moves to folder 1 and an UPDATE event lets other lists
     * add it.
     */
    private void recoverLocalDoc(NorsavioLocalDoc doc) {
        // Outside the trash view this does nothing, not even the toast.
        if (folderId <= 0) {
            DaoManager.getInstance(getActivity()).moveLocalDoc(doc.getId(), 1L);

            ToastUtils.showText(getActivity(), "恢复成功");
            notifyDocRemoved(doc.getKey());

            // Another list showing folder 1 takes this UPDATE into notifyDocInserted, whose folder
            // check then passes, so the doc is added there.
            HandleEventMsg event = new HandleEventMsg();
            event.setData(doc.getKey());
            event.setWay(HandleEventMsg.Way.LOCAL);
            event.setType(HandleEventMsg.Type.UPDATE);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onDialogConfirmed(int action) {
        // action is the code this fragment passed to showConfirmDialog. The doc is looked up by
        // selectedPosition when the user confirms.
        if (selectedPosition < 0 || selectedPosition >= docs.size()) {
            return;
        }

        if (action == MSG_REMOVE_DOC) {
            deleteLocalDoc(docs.get(selectedPosition));
        } else if (action == MSG_OPEN_DOC) {
            openLocalDoc(docs.get(selectedPosition), false);
        } else if (action == MSG_RECOVER_DOC) {
            recoverLocalDoc(docs.get(selectedPosition));
        }
    }

    /**
     * Left empty; the adapter reports row taps through onItemLongClick instead.
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onHandleSelected(int action) {
        // Only actions 1, 2, 3, 5 and 6 are handled; any other value does nothing.
        switch (action) {
            case 1:
                shareDoc();
                break;

            case 2:
                if (selectedPosition >= 0 && selectedPosition < docs.size()) {
                    // Opens the folder manager for this doc, passing isCloud false.
                    intent = new Intent(getActivity(), MyFolderManagerActivity.class);
                    intent.putExtra("docId", docs.get(selectedPosition).getId());
                    intent.putExtra("isCloud", false);
                    startIntent(intent);
                }
                break;

            case 3:
                showRenameDialog();
                break;

            case 5:
                if (selectedPosition < 0 || selectedPosition >= docs.size()) {
                    return;
                }

                // When confirmed, onDialogConfirmed runs deleteLocalDoc on the same
                // selectedPosition.
                showConfirmDialog("删除提醒", "确定要删除此" + DocUtils.getDocTypeLabel(docs.get(selectedPosition).getType()) + "？", "取消", "删除", Color.parseColor("#fd3456"), MSG_REMOVE_DOC);
                break;

            case 6:
                if (selectedPosition < 0 || selectedPosition >= docs.size()) {
                    return;
                }

                showConfirmDialog("操作提醒", "确定要恢复此" + DocUtils.getDocTypeLabel(docs.get(selectedPosition).getType()) + "？", "取消", "恢复", Color.parseColor("#282828"), MSG_RECOVER_DOC);
                break;
        }
    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onBuy() {
    }

    /**
     * The "SD" source is passed to the VIP purchase screen.
     */
    @Override
    public void onOpenVip() {
        intent = new Intent(getActivity(), RechargeVipActivity.class);
        intent.putExtra("source", "SD");
        startIntent(intent);
    }

    @Override
    public void onShareItemClick(String key, ShareIconBean shareIcon) {
        // A null or non-Integer tag makes the cast or unboxing throw. The exception is dropped, so
        // the share itself goes on.
        try {
            RecordUtils.addRecord(getActivity(), "share", (Integer) shareView.getTag());
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // The adapter sends taps on the row and on the more button here; position indexes docs.
        if (docs == null || position < 0 || position >= docs.size()) {
            return;
        }

        if (view.getId() == R.id.rlDocItem) {
            // Pick mode hands the key back to the calling screen with result code 10001 and
            // isCloud false, then finishes that screen.
            if (pickMode) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("key", docs.get(position).getKey());
                resultIntent.putExtra("isCloud", false);
                getActivity().setResult(10001, resultIntent);
                getActivity().finish();
            } else if (folderId <= 0) {
                selectedPosition = position;
                showConfirmDialog("操作提醒", "此" + DocUtils.getDocTypeLabel(docs.get(position).getType()) + "需恢复后操作？", "取消", "恢复", Color.parseColor("#282828"), MSG_RECOVER_DOC);
            } else {
                openLocalDoc(docs.get(position), false);
            }
        } else if (view.getId() == R.id.ibtnMore) {
            selectedPosition = position;
            bottomHandleView.setHandleTitle(docs.get(position).getName());
            // The menu list is chosen each time, because the same view serves both trash and
            // normal folders.
            bottomHandleView.setHandleList(folderId <= 0 ? CommonConfig.trashMenuItems : CommonConfig.fileMenuItems);

            // The menu is destroyed on dismiss, so each tap shows it with the title and list set
            // just above.
            new XPopup.Builder(getActivity())
                    .isDestroyOnDismiss(true)
                    .asCustom(bottomHandleView)
                    .show();
        }
    }

    @Override
    public void onClick(View view) {

    }
}
