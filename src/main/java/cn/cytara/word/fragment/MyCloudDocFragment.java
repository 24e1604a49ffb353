/*
 * Shows a paged list of server documents for one folder, merged with documents that exist only in
 * the local database, and runs open, rename, move, history, delete and recover actions on its
 * rows. onReceiveSuccess turns each response body into a handler message. The handler changes docs
 * and notifies the adapter, and notifyDocInserted, notifyDocRemoved and handleDocEvent feed local
 * changes through it the same way. Each page is trimmed of overlap, written to the database by
 * syncDocsToDb and extended by mergeLocalDocs before it is appended. The fields start,
 * selectedPosition, folderId and pickMode are shared by the request, handler and menu code.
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
import cc.norsavio.dblib.dao.NorsavioDocInfo;
import cc.norsavio.dblib.dao.NorsavioFolder;
import cc.norsavio.doc.base.activity.HistoryDocActivity;
import cc.norsavio.doc.base.event.HandleEventMsg;
import cc.norsavio.doc.base.utils.DocUtils;
import cc.norsavio.lib.api.ApiAskService;
import cc.norsavio.lib.bean.BannerBean;
import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.bean.BannerListsBean;
import cc.norsavio.lib.bean.DeleteDocBean;
import cc.norsavio.lib.bean.DocBean;
import cc.norsavio.lib.bean.DocListsBean;
import cc.norsavio.lib.bean.RecoverDocBean;
import cc.norsavio.lib.bean.UpdateDocBean;
import cc.norsavio.lib.bean.UserBean;
import cc.norsavio.lib.config.CommonConfig;
import cc.norsavio.lib.config.UserConfig;
import cc.norsavio.lib.fragment.BaseFragment;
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
import cn.cytara.word.activity.MainActivity;
import cn.cytara.word.activity.MarkdownEditActivity;
import cn.cytara.word.activity.MyFolderDocsActivity;
import cn.cytara.word.activity.MyFolderManagerActivity;
import cn.cytara.word.activity.OutlineGenerateActivity;
import cn.cytara.word.activity.PresentationEditorActivity;
import cn.cytara.word.activity.RechargeVipActivity;
import cn.cytara.word.activity.TableEditActivity;
import cn.cytara.word.adapter.MyCloudDocAdapter;
import cn.cytara.word.utils.ClsUtils;
import cn.cytara.word.utils.RecordUtils;
import cn.cytara.word.utils.ResUtils;
import cn.cytara.word.view.VipTipsView;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements four listener interfaces, so adapter row taps, bottom menu picks, VIP popup buttons
 * and share taps all come back here and are resolved against docs and selectedPosition.
 */
public class MyCloudDocFragment extends BaseFragment implements OnRecyclerViewItemClickListener, BottomHandleListView.OnBottomHandleListener, VipTipsView.OnVipListener, ShareDocView.OnShareDocListener {
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Handler message codes. MSG_REMOVE_DOC, MSG_OPEN_DOC and MSG_RECOVER_RESULT are also passed
     * to showConfirmDialog as action ids and compared in onDialogConfirmed, so changing one of
     * these values changes both uses.
     */
    public static final int MSG_DOC_LIST = 20001;
    public static final int MSG_BANNER_LIST = 20002;
    public static final int MSG_AUTO_LOAD = 20003;
    public static final int MSG_REMOVE_DOC = 20004;
    public static final int MSG_MOVE_DOC = 20005;
    public static final int MSG_INSERT_DOC = 20006;
    public static final int MSG_REFRESH_RANGE = 20007;
    public static final int MSG_DELETE_RESULT = 20008;
    public static final int MSG_UPDATE_RESULT = 20009;
    public static final int MSG_OPEN_DOC = 20010;
    public static final int MSG_RECOVER_RESULT = 20011;

    public RecyclerView recyclerView;
    public EmptyView emptyView;

    /**
     * Rows shown by the adapter. A doc's index here is one less than its adapter position whenever
     * the banner header is present, which is why every notify call below adds an offset.
     */
    public List<DocBean> docs;
    public MyCloudDocAdapter adapter;

    /**
     * Local database docs of the current folder. They are read at each requestDocList and used by
     * mergeLocalDocs when that page's response is handled.
     */
    public List<NorsavioDoc> cachedDocs;
    /**
     * Last received page. Its data list is trimmed, synced and extended with local rows before
     * being appended to docs, and markDocUnsynced and insertDocSorted edit it in place.
     */
    public DocListsBean docLists;
    /**
     * Also decides the header offset: when its data list is non-empty, adapter position 0 holds
     * the banner header.
     */
    public BannerListsBean bannerLists;
    public DeleteDocBean deleteResult;
    public UpdateDocBean updateResult;
    public RecoverDocBean recoverResult;

    /**
     * Shared scratch field. Each sender allocates a fresh Message before filling it, so a message
     * already queued is not overwritten by a later send.
     */
    public Message message;

    public BottomHandleListView bottomHandleView;
    public VipTipsView vipTipsView;
    public ShareDocView shareView;

    public BasePopupView popupView;

    public UserBean lastUser;
    /**
     * Texts handed to VipTipsView by showVipTips; openDoc resets them to these defaults before
     * each display.
     */
    public String vipTipTitle = "非会员提醒";
    public String vipTipMessage = "此功能会员用户独享使用";
    public String vipTipSubtitle = "";
    public String vipTipButton = "加入会员";
    /**
     * Row chosen from the more button or the recover prompt; -1 means none. Menu actions, confirm
     * dialogs and the delete and recover results all read it.
     */
    public int selectedPosition = -1;

    /**
     * Set when load-more fires. MSG_AUTO_LOAD clears it, either 150 ms after a page is handled or
     * through the 5000 ms message sent with the request, so a lost response does not block paging.
     */
    public boolean loading = false;
    /**
     * Local folder id from the intent. 1 and 0 are sent to the server as they are, and other
     * values are mapped to the folder's cloud id. Zero or below switches the row menu, delete and
     * tap behaviour to the recover path.
     */
    public long folderId = 1L;
    /**
     * Taken from the intent's "isShow" extra. It limits the server query and the local merge to
     * types 1, 2, 5 and 9, skips banners, and makes a row tap return the doc key to the caller
     * instead of opening it.
     */
    public boolean pickMode = false;

    /**
     * Server offset of the next page. It grows by the raw page size. It drops by one when a cloud
     * row leaves the list and rises by one when a local-only row is replaced by a cloud copy, so
     * it keeps matching the server rows already shown.
     */
    public int start = 0;
    /**
     * A page shorter than this marks the end of the list, and a full page also bounds the local
     * merge window in mergeLocalDocs.
     */
    public int pageSize = 40;
    public String order = "updateTime";

    @Override
    public void initLayout() {
        layoutId = R.layout.fragment_my_cloud_doc;
    }

    @Override
    public void initView() {
        // Views are looked up in rootView, so the layout named in initLayout must already be
        // inflated when this runs.
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerDocs);
        emptyView = (EmptyView) rootView.findViewById(R.id.emptyView);

        // The three popup views are built once and reused for every popup of their kind.
        bottomHandleView = new BottomHandleListView(getActivity());
        shareView = new ShareDocView(getActivity());
        vipTipsView = new VipTipsView(getActivity());
    }

    /**
     * Built with the looper of the thread that constructs the fragment. It runs list and adapter
     * changes one at a time on that thread. docs and adapter must already be set by initData when
     * a message arrives.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            int position;

            switch (msg.what) {
                case MSG_DOC_LIST:
                    docLists = (DocListsBean) msg.obj;
                    // A start of zero means a first page or a refresh, so the old rows are dropped
                    // before the new page is added. The scroll to the top happens only when there
                    // were rows to scroll.
                    if (start == 0) {
                        if (docs.size() > 0) {
                            recyclerView.scrollToPosition(0);
                        }

                        docs.clear();
                        adapter.notifyDataSetChanged();
                    }

                    // Only a state code of zero counts as a page. Any other result leaves docs as
                    // they are, apart from the clear above.
                    if (docLists != null && docLists.getStateCode() == 0) {
                        // size is the server count before trimming, and start advances by it, so
                        // overlap rows cut by trimIncomingDocs still count toward the offset.
                        // Example: start 40, the server returns 40 rows whose first 2 are already
                        // shown, so 38 are appended and start becomes 80.
                        int size = 0;

                        if (docLists.getData() != null) {
                            size = docLists.getData().size();
                        }

                        // The database sync runs on the trimmed page, so rows already shown are
                        // not written again. It also runs before mergeLocalDocs adds local-only
                        // rows, so those are not passed to syncDocsToDb.
                        if (size > 0) {
                            trimIncomingDocs(docLists.getData());
                            syncDocsToDb();
                        }

                        // Read before the append, so the range insert below starts at the first
                        // new row.
                        int itemStart = docs.size();

                        // Must run before addAll because it reads the tail of docs as its upper
                        // time bound and adds local rows into docLists.getData(). It also replaces
                        // a null data list with an empty one, which lets the next line run when
                        // the server sent no rows.
                        mergeLocalDocs(size);
                        docs.addAll(docLists.getData());
                        if (start > 0) {
                            // the banner header takes the first adapter position when present
                            int offset = 0;
                            if (bannerLists != null && bannerLists.getData() != null && bannerLists.getData().size() > 0) {
                                offset = 1;
                            }

                            // Example: 40 rows shown with a banner and 25 new rows announces
                            // positions 41 to 65. The count is taken after the merge, so merged
                            // local rows are included.
                            adapter.notifyItemRangeInserted(itemStart + offset, docLists.getData().size());
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        start += size;
                        // A short page means the server has no more rows. Example: 25 rows against
                        // a page size of 40 sets end reached, and onLoadMore then stops requesting
                        // until a refresh clears it.
                        if (pageSize > size) {
                            adapter.setEndReached(true);
                        }
                    }

                    // Runs for failed responses too, so a failed first page leaves the empty view
                    // showing.
                    if (docs.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }

                    // Clears loading shortly after the page is handled, allowing the next
                    // load-more. The refresh spinner stops whether or not the response succeeded.
                    this.sendEmptyMessageDelayed(MSG_AUTO_LOAD, 150L);
                    swipeRefreshLayout.setRefreshing(false);
                    break;

                case MSG_BANNER_LIST:
                    bannerLists = (BannerListsBean) msg.obj;
                    if (bannerLists != null && bannerLists.getStateCode() == 0) {
                        if (bannerLists.getData() != null) {
                            for (BannerBean data : bannerLists.getData()) {
                                // Only the group with id 6, the id requested in loadBannerCache,
                                // is handed to the adapter, and the first match wins.
                                if (data != null && data.getId() == 6) {
                                    adapter.setBanners(data.getItems());
                                    break;
                                }
                            }

                            // The whole response is cached as JSON under KEY_DOC, so
                            // loadBannerCache can show banners before the network answers. A
                            // replayed cache passes through here too and is written again.
                            DiskLruCacheUtils.write(getActivity(), KEY_DOC, new Gson().toJson(bannerLists));
                        }
                    }
                    break;

                case MSG_AUTO_LOAD:
                    loading = false;
                    break;

                case MSG_REMOVE_DOC:
                    // arg1 is the index in docs that notifyDocRemoved found. The bounds check
                    // covers a list that changed between the send and the handling.
                    position = msg.arg1;
                    if (position > -1 && position < docs.size()) {
                        // Removing a cloud row shifts the server's remaining rows down by one, so
                        // start drops to match. Example: after one page start is 40, and deleting
                        // a cloud doc makes it 39, so the next page begins at the row now in slot
                        // 39. Rows with an id of zero or below leave start alone.
                        if (docs.get(position).getId() > 0) {
                            start--;
                        }

                        docs.remove(position);

                        int offset = 0;
                        if (bannerLists != null && bannerLists.getData() != null && bannerLists.getData().size() > 0) {
                            offset = 1;
                        }

                        adapter.notifyItemRemoved(position + offset);
                        // Rebinds every doc row 50 ms after the removal is announced.
                        this.sendEmptyMessageDelayed(MSG_REFRESH_RANGE, 50L);
                    }

                    if (docs.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;

                case MSG_MOVE_DOC:
                    DocBean doc = (DocBean) msg.obj;
                    if (doc != null) {
                        recyclerView.scrollToPosition(0);
                        position = msg.arg1;
                        // A local-only row replaced by a copy with a cloud id is now counted by
                        // the server, so start rises by one.
                        if (docs.get(position).getId() == 0 && doc.getId() > 0) {
                            start++;
                        }

                        docs.add(0, doc);
                        docs.remove(position + 1);
                        // At position 0 the row is replaced in place with no move event, and the
                        // delayed range change below redraws it.
                        if (position > 0) {
                            int offsetFrom = 0;
                            if (bannerLists != null && bannerLists.getData() != null && bannerLists.getData().size() > 0) {
                                offsetFrom = 1;
                            }

                            int offsetTo = 0;
                            if (bannerLists != null && bannerLists.getData() != null && bannerLists.getData().size() > 0) {
                                offsetTo = 1;
                            }

                            adapter.notifyItemMoved(position + offsetFrom, offsetTo);
                        }

                        this.sendEmptyMessageDelayed(MSG_REFRESH_RANGE, 50L);
                    }
                    break;

                case MSG_INSERT_DOC:
                    // Inserted at the top of docs and announced just after the banner header when
                    // there is one.
                    DocBean doc2 = (DocBean) msg.obj;
                    if (doc2 != null) {
                        recyclerView.scrollToPosition(0);
                        docs.add(0, doc2);

                        int offset = 0;
                        if (bannerLists != null && bannerLists.getData() != null && bannerLists.getData().size() > 0) {
                            offset = 1;
                        }

                        adapter.notifyItemInserted(offset);
                        this.sendEmptyMessageDelayed(MSG_REFRESH_RANGE, 50L);
                    }

                    if (docs.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    }
                    break;

                case MSG_REFRESH_RANGE:
                    // Rebinds every doc row, starting after the banner header. Remove, move and
                    // insert send this 50 ms after their own notify call.
                    int offset = 0;
                    if (bannerLists != null && bannerLists.getData() != null && bannerLists.getData().size() > 0) {
                        offset = 1;
                    }

                    adapter.notifyItemRangeChanged(offset, docs.size());
                    break;

                case MSG_DELETE_RESULT:
                    deleteResult = (DeleteDocBean) msg.obj;
                    if (deleteResult != null) {
                        if (deleteResult.getStateCode() == 0) {
                            // The key comes from the response when it carries one, and otherwise
                            // from the selected row, so selectedPosition must still point at the
                            // row whose delete was confirmed.
                            String key = null;
                            if (deleteResult.getData() != null && !TextUtils.isEmpty(deleteResult.getData().getK())) {
                                key = deleteResult.getData().getK();
                            } else {
                                key = docs.get(selectedPosition).getK();
                            }

                            deleteDocLocally(key);
                        } else {
                            ToastUtils.showText(getActivity(), "删除失败，请重试！");
                        }
                    }
                    break;

                case MSG_UPDATE_RESULT:
                    updateResult = (UpdateDocBean) msg.obj;
                    if (updateResult != null) {
                        if (updateResult.getStateCode() == 0) {
                            if (updateResult.getData() != null) {
                                // The rename is applied only when the response carries data. The
                                // name from the server drives renameLocalDoc, which also renames
                                // the file on disk.
                                renameLocalDoc(updateResult.getData().getK(), updateResult.getData().getName());
                            }
                        } else {
                            ToastUtils.showText(getActivity(), "保存失败，请重试！");
                        }
                    }
                    break;

                case MSG_RECOVER_RESULT:
                    recoverResult = (RecoverDocBean) msg.obj;
                    if (recoverResult != null) {
                        if (recoverResult.getStateCode() == 0) {
                            // Same key choice as the delete result. recoverDocLocally does nothing
                            // when folderId is above zero.
                            String key = null;
                            if (recoverResult.getData() != null && !TextUtils.isEmpty(recoverResult.getData().getK())) {
                                key = recoverResult.getData().getK();
                            } else {
                                key = docs.get(selectedPosition).getK();
                            }

                            recoverDocLocally(key);
                        } else {
                            ToastUtils.showText(getActivity(), "恢复失败，请重试！");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Linear scan by key that returns the first match, or -1 when the list is empty or no row
     * matches. Null rows are skipped.
     */
    private int findDocIndex(String key) {
        if (docs == null || docs.size() == 0) {
            return -1;
        }

        for (int i = 0; i < docs.size(); i++) {
            if (docs.get(i) != null && docs.get(i).getK().equals(key)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Reads the folder's local docs first, so mergeLocalDocs works on the same folder this request
     * asks the server for. type is passed to request unchanged.
     */
    private void requestDocList(int type) {
        cachedDocs = DaoManager.getInstance(getActivity()).listDocsInFolder(folderId, null, false);

        extraHeaders = new HashMap<>();
        // Any id other than 1 or 0 is mapped to the cloud id of the local folder. If that folder
        // is missing, no folderId header is set and the request below is not sent.
        if (folderId == 1 || folderId == 0) {
            extraHeaders.put("folderId", "" + folderId);
        } else {
            NorsavioFolder folder = DaoManager.getInstance(getActivity()).getFolderById(folderId);
            if (folder != null) {
                extraHeaders.put("folderId", "" + folder.getCloudId());
            }
        }

        if (extraHeaders.containsKey("folderId")) {
            if (pickMode) {
                // The same type filter mergeLocalDocs applies to local rows, so a picker list
                // holds only these types from both sources.
                extraHeaders.put("types", "1,2,5,9");
            }

            // start and pageSize page through the server list. The swipe refresh and the
            // user-change path reset start to 0 before calling here.
            extraHeaders.put("start", "" + start);
            extraHeaders.put("num", "" + pageSize);
            extraHeaders.put("order", order);

            Call<DocListsBean> call = ((ApiAskService) secondApiService).getDocLists(extraHeaders);
            request(call, type);
        }
    }

    /**
     * Maps a server folder id to a local folder. When none is stored yet, it creates one for the
     * current user with an empty name, so synced docs can be placed in it.
     */
    private NorsavioFolder findOrCreateFolder(long cloudFolderId) {
        NorsavioFolder folder = DaoManager.getInstance(getActivity()).getFolderByCloudId(cloudFolderId);
        if (folder == null) {
            folder = DaoManager.getInstance(getActivity()).getOrCreateFolderForCurrentUser("", cloudFolderId, 0L);
        }

        return folder;
    }

    /**
     * Opens an input popup prefilled with the row's name. autoDismiss is off, so a blank entry
     * keeps the popup open while the toast asks for a name.
     */
    private void showRenameDialog() {
        if (selectedPosition > -1 && selectedPosition < docs.size()) {
            String docType = DocUtils.getDocTypeLabel(docs.get(selectedPosition).getType());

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
                                    if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
                                        ToastUtils.showText(getActivity(), "请输入" + docType + "名称");
                                        return;
                                    }

                                    // A row with a cloud id is renamed on the server first, and
                                    // the local rename waits for MSG_UPDATE_RESULT. A local-only
                                    // row is renamed on disk and in the database right away. The
                                    // popup closes in both cases without waiting for a result.
                                    if (docs.get(selectedPosition).getId() > 0) {
                                        extraHeaders = new HashMap<>();
                                        extraHeaders.put("id", "" + docs.get(selectedPosition).getId());
                                        extraHeaders.put("name", text);
                                        Call<UpdateDocBean> call = ((ApiAskService) secondApiService).updateDoc(extraHeaders);
                                        request(call, 1);
                                    } else {
                                        renameLocalDoc(docs.get(selectedPosition).getK(), text);
                                    }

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
     * History opens only for types 1, 3, 4 and 5, the types openDocEditor maps to an editor other
     * than type 7. Other types and rows with no local record do nothing.
     */
    private void openHistory() {
        if (selectedPosition < 0 || selectedPosition >= docs.size()) {
            return;
        }

        if (docs.get(selectedPosition).getType() == 1 || docs.get(selectedPosition).getType() == 5 || docs.get(selectedPosition).getType() == 3 || docs.get(selectedPosition).getType() == 4) {
            NorsavioDoc doc = DaoManager.getInstance(getActivity()).getDocByKey(docs.get(selectedPosition).getK());
            if (doc != null) {
                intent = new Intent(getActivity(), HistoryDocActivity.class);
                intent.putExtra("docId", doc.getId());

                List<String> colors = new ArrayList<>();
                colors.add("#007AFF");
                colors.add("#76aafa");
                intent.putStringArrayListExtra("schemeColors", (ArrayList<String>) colors);
                intent.putExtra("iconRes", ResUtils.getFileIconRes(docs.get(selectedPosition).getType()));
                // The history screen receives the editor class name chosen by the row type, along
                // with the icon for that type.
                intent.putExtra("editClass", ClsUtils.getActivityClassName(docs.get(selectedPosition).getType()));
                intent.putExtra("themeColor", "#1fbb7d");

                startIntent(intent);
            }
        }
    }

    /**
     * Chooses between the share popup and the editor after three checks: the local record's
     * status, whether the user may use the feature, and whether a ready file exists.
     */
    private void openDoc() {
        if (selectedPosition > -1 && selectedPosition < docs.size()) {
            NorsavioDoc doc = DaoManager.getInstance(getActivity()).getDocByKey(docs.get(selectedPosition).getK());
            if (doc == null) {
                return;
            }
            if (doc.getStatus()) {
                NorsavioDocInfo docInfo = DaoManager.getInstance(getActivity()).getDocInfoByDocId(doc.getId());
                // Access is allowed when the doc info records a positive progress or the active
                // user has VIP data. Otherwise the VIP popup opens with its default texts.
                if ((docInfo.getProgress() != null && docInfo.getProgress() > 0L) || UserUtils.getActiveUserVip() != null) {
                    // The file path is base folder + key + "/" + name + type suffix, the same
                    // layout that renameLocalDoc and deleteDocLocally use.
                    String docBase = DocUtils.getDocPath(getActivity(), docs.get(selectedPosition).getType());
                    String docFile = docBase + docs.get(selectedPosition).getK() + "/" + docs.get(selectedPosition).getName() + DocUtils.getDocSuffix(docs.get(selectedPosition).getType());

                    // The share popup needs the record's flag, a path that stays inside the doc
                    // folder and an existing file. syncDocsToDb clears the flag when a server
                    // row's position exceeds the local pages count. Failing any check opens the
                    // editor with isShare set.
                    if (doc.getFlag() && isInDocFolder(docBase, docFile) && FileUtils.isFile(docFile)) {
                        // The tag holds the row type, which onShareItemClick reads back for its
                        // record.
                        shareView.setTag(doc.getType());
                        shareView.setFilePath(docFile);

                        new XPopup.Builder(getActivity())
                                .asCustom(shareView)
                                .show();
                    } else {
                        openDocEditor(docs.get(selectedPosition), true);
                    }
                } else {
                    // Reset because showVipTips reads these shared fields.
                    vipTipTitle = "非会员提醒";
                    vipTipMessage = "此功能会员用户独享使用";
                    vipTipSubtitle = "";
                    vipTipButton = "加入会员";
                    showVipTips();
                }
            } else {
                // Confirming this dialog reaches onDialogConfirmed with MSG_OPEN_DOC, which opens
                // the editor without the share flag.
                showConfirmDialog("操作提醒", "当前" + DocUtils.getDocTypeLabel(docs.get(selectedPosition).getType()) + "未保存，请先保存！", "取消", "查看", Color.parseColor("#282828"), MSG_OPEN_DOC);
            }
        }
    }

    /**
     * Fills VipTipsView from the vipTip fields with its buy button hidden. The same view instance
     * is shown each time.
     */
    private void showVipTips() {
        vipTipsView.updateLoginSaveVisibility();
        vipTipsView.setTexts(vipTipTitle, vipTipMessage, vipTipSubtitle, vipTipButton);
        vipTipsView.setBuyVisibility(View.GONE);

        new XPopup.Builder(getActivity())
                .asCustom(vipTipsView)
                .show();
    }

    /**
     * Looks up the local record by key and picks the editor by row type. Types 1 and 5 share one
     * editor, 3, 4 and 7 each have their own, and 4 also gets a theme color. Other types build no
     * intent and nothing opens.
     */
    private void openDocEditor(DocBean docItem, boolean isShared) {
        if (docItem == null) {
            return;
        }

        NorsavioDoc doc = DaoManager.getInstance(getActivity()).getDocByKey(docItem.getK());
        if (doc == null) {
            return;
        }

        // Cleared first because intent is a shared field that may still hold an earlier intent.
        // Without this, an unmatched type would restart that earlier screen.
        intent = null;
        switch (docItem.getType()) {
            case 1:
                intent = new Intent(getActivity(), MarkdownEditActivity.class);
                break;

            case 5:
                intent = new Intent(getActivity(), MarkdownEditActivity.class);
                break;

            case 3:
                intent = new Intent(getActivity(), PresentationEditorActivity.class);
                break;

            case 4:
                intent = new Intent(getActivity(), TableEditActivity.class);
                intent.putExtra("themeColor", "#1fbb7d");
                break;

            case 7:
                intent = new Intent(getActivity(), OutlineGenerateActivity.class);
                break;
        }

        if (intent != null) {
            intent.putExtra("docId", doc.getId());
            // The extra is added only when true, so the plain open path sends no isShare key at
            // all.
            if (isShared) {
                intent.putExtra("isShare", isShared);
            }

            startIntent(intent);
        }
    }

    /**
     * Renames the doc's file on disk and its database record, then moves the row to the top
     * through notifyDocInserted. A name that resolves outside the doc folder fails with the
     * failure toast. Example: "../../x" climbs out of the key folder and then out of the base.
     */
    private void renameLocalDoc(String key, String text) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        boolean renamed = false;
        NorsavioDoc doc = DaoManager.getInstance(getActivity()).getDocByKey(key);
        if (doc != null) {
            String docBase = DocUtils.getDocPath(getActivity(), doc.getType());
            String docPath = docBase + key + "/";
            String newFile = docPath + text + DocUtils.getDocSuffix(doc.getType());
            String oldFile = docPath + doc.getName() + DocUtils.getDocSuffix(doc.getType());

            if (!isInDocFolder(docBase, newFile) || !isInDocFolder(docBase, oldFile)) {
                ToastUtils.showText(getActivity(), "保存失败，请重试！");
                return;
            }

            // A different file already holding the new name is deleted first, so the move below
            // can take its place.
            if (!newFile.equals(oldFile) && FileUtils.isFile(newFile)) {
                FileUtils.deleteFile(newFile);
            }

            // When the name is unchanged or the old file does not exist, only the database is
            // updated. Otherwise the database changes only after the file move succeeds, so a
            // failed move leaves the record's name as it was.
            if (newFile.equals(oldFile) || !FileUtils.isFile(oldFile)) {
                DaoManager.getInstance(getActivity()).renameDoc(doc.getId(), text);
                notifyDocInserted(key);
                renamed = true;
            } else {
                if (FileUtils.moveFile(oldFile, newFile)) {
                    DaoManager.getInstance(getActivity()).renameDoc(doc.getId(), text);
                    notifyDocInserted(key);
                    renamed = true;
                }
            }
        }

        // The failure toast also shows when no local record exists for the key.
        ToastUtils.showText(getActivity(), renamed ? "保存成功" : "保存失败，请重试！");
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes ".." segments, and then requires
     * the target to sit strictly below the base. Example: base /d and file /d/k/../../x resolve to
     * /d and /x, so the check fails. The base itself does not pass, and an IOException counts as
     * outside.
     */
    private boolean isInDocFolder(String baseDir, String filePath) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Disk cache key under which the banner response JSON is written and read.
     */
    private static final String KEY_DOC = "doc_data_key";
    /**
     * Clears the sync flag of the first row in the current page whose cloud id matches, and leaves
     * rows on other pages alone. docLists is non-null here because mergeLocalDocs returns early
     * when it is null.
     */
    private void markDocUnsynced(long targetId) {
        if (docLists.getData() == null || docLists.getData().size() == 0) {
            return;
        }

        int size = docLists.getData().size();
        for (int i = 0; i < size; i++) {
            if (docLists.getData().get(i).getId() == targetId) {
                docLists.getData().get(i).setSync(false);
                return;
            }
        }
    }

    /**
     * Writes each server row into the local database, keyed by the row's key. New rows get a local
     * folder mapped from the server folder id, with ids of zero or below stored as they are.
     * Existing rows get their name, flag and folder brought in line with the server.
     */
    private void syncDocsToDb() {
        if (docLists == null || docLists.getData() == null || docLists.getData().size() == 0) {
            return;
        }

        int size = docLists.getData().size();
        for (int i = 0; i < size; i++) {
            NorsavioDoc doc = DaoManager.getInstance(getActivity()).getDocByKey(docLists.getData().get(i).getK());
            if (doc == null) {
                if (docLists.getData().get(i).getFolderId() <= 0) {
                    DaoManager.getInstance(getActivity()).getOrCreateDoc(docLists.getData().get(i).getK(), docLists.getData().get(i).getName(), docLists.getData().get(i).getType(), docLists.getData().get(i).getMkey(), docLists.getData().get(i).getPrev(), docLists.getData().get(i).getPosition(), docLists.getData().get(i).getVer(), docLists.getData().get(i).getTokens(), docLists.getData().get(i).getFolderId(), docLists.getData().get(i).getId(), TimeUtils.parseToSeconds(docLists.getData().get(i).getCreateTime()), TimeUtils.parseToSeconds(docLists.getData().get(i).getUpdateTime()), docLists.getData().get(i).getDescription(), docLists.getData().get(i).getTemplateId(), docLists.getData().get(i).getOutlineId());
                } else {
                    // A row in a server folder needs a local folder first, and the row is skipped
                    // if none can be found or created.
                    NorsavioFolder folder = findOrCreateFolder(docLists.getData().get(i).getFolderId());
                    if (folder != null) {
                        DaoManager.getInstance(getActivity()).getOrCreateDoc(docLists.getData().get(i).getK(), docLists.getData().get(i).getName(), docLists.getData().get(i).getType(), docLists.getData().get(i).getMkey(), docLists.getData().get(i).getPrev(), docLists.getData().get(i).getPosition(), docLists.getData().get(i).getVer(), docLists.getData().get(i).getTokens(), folder.getId(), docLists.getData().get(i).getId(), TimeUtils.parseToSeconds(docLists.getData().get(i).getCreateTime()), TimeUtils.parseToSeconds(docLists.getData().get(i).getUpdateTime()), docLists.getData().get(i).getDescription(), docLists.getData().get(i).getTemplateId(), docLists.getData().get(i).getOutlineId());
                    }
                }
            } else {
                // The server name wins when the local name is empty or different.
                if (TextUtils.isEmpty(doc.getName()) || !docLists.getData().get(i).getName().equals(doc.getName())) {
                    DaoManager.getInstance(getActivity()).renameDoc(doc.getId(), docLists.getData().get(i).getName());
                }

                // The server row's position is compared with the local pages count. When the
                // server reports more, the flag is cleared, so openDoc opens the editor instead of
                // the share popup.
                if (doc.getPages() < docLists.getData().get(i).getPosition()) {
                    DaoManager.getInstance(getActivity()).updateDocFlag(doc.getId(), false);
                }

                NorsavioFolder folder = DaoManager.getInstance(getActivity()).getFolderById(doc.getFolderId());
                // Moves the doc when its local folder is missing or maps to another cloud id. Ids
                // of zero or below are used directly as local folder ids, and others go through
                // findOrCreateFolder.
                if (folder == null || folder.getCloudId() == null || folder.getCloudId() != docLists.getData().get(i).getFolderId()) {
                    if (docLists.getData().get(i).getFolderId() <= 0) {
                        DaoManager.getInstance(getActivity()).moveDoc(doc.getId(), docLists.getData().get(i).getFolderId());
                    } else {
                        NorsavioFolder newFolder = findOrCreateFolder(docLists.getData().get(i).getFolderId());
                        if (newFolder != null) {
                            DaoManager.getInstance(getActivity()).moveDoc(doc.getId(), newFolder.getId());
                        }
                    }
                }
            }
        }
    }

    /**
     * When folderId is zero or below, a record with a cloud id is moved to folder -1 and a
     * local-only one is deleted, and the file is removed when it sits inside the doc folder. In
     * other folders the record is only moved to folder 0. The row is removed and the success toast
     * shown in every case with a non-empty key.
     */
    private void deleteDocLocally(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        NorsavioDoc doc = DaoManager.getInstance(getActivity()).getDocByKey(key);
        if (doc != null) {
            if (folderId <= 0) {
                if (doc.getCloudId() != null && doc.getCloudId() > 0L) {
                    DaoManager.getInstance(getActivity()).moveDoc(doc.getId(), -1L);
                } else {
                    DaoManager.getInstance(getActivity()).deleteDoc(doc.getId());
                }

                String docBase = DocUtils.getDocPath(getActivity(), doc.getType());
                String docPath = docBase + key + "/" + doc.getName() + DocUtils.getDocSuffix(doc.getType());
                if (isInDocFolder(docBase, docPath) && FileUtils.isFile(docPath)) {
                    FileUtils.deleteFile(docPath);
                }
            } else {
                DaoManager.getInstance(getActivity()).moveDoc(doc.getId(), 0L);
            }
        }

        notifyDocRemoved(key);
        ToastUtils.showText(getActivity(), "删除成功");
    }

    /**
     * Acts only when folderId is zero or below. It moves the record to folder 1, removes the row,
     * and posts an UPDATE event with the key on EventBus for its subscribers. The success toast
     * shows even when no record exists for the key.
     */
    public final void recoverDocLocally(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (folderId <= 0) {
                NorsavioDoc doc = DaoManager.getInstance(getActivity()).getDocByKey(key);
                if (doc != null) {
                    DaoManager.getInstance(getActivity()).moveDoc(doc.getId(), 1L);
                }

                ToastUtils.showText(getActivity(), "恢复成功");
                notifyDocRemoved(key);

                HandleEventMsg event = new HandleEventMsg();
                event.setData(key);
                event.setWay(HandleEventMsg.Way.CLOUD);
                event.setType(HandleEventMsg.Type.UPDATE);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Builds a list row from a local record, the reverse of the mapping in syncDocsToDb. A missing
     * cloud id becomes 0, the value the handler and menu code treat as a local-only row.
     */
    private DocBean toDocBean(NorsavioDoc doc) {
        if (doc == null) {
            return null;
        }

        DocBean docBean = new DocBean();
        docBean.setId(doc.getCloudId() != null ? doc.getCloudId() : 0);
        docBean.setK(doc.getKey());
        docBean.setName(doc.getName());
        docBean.setType(doc.getType());
        docBean.setMkey(doc.getMkey());
        docBean.setPrev(doc.getSize());
        docBean.setPosition(doc.getPages());
        docBean.setVer(doc.getVersion());
        docBean.setTokens(doc.getSyncTime());

        // Folder ids of zero or below are copied as they are. Others become the folder's cloud id,
        // falling back to this fragment's folderId when the folder or its cloud id is missing.
        if (doc.getFolderId() <= 0) {
            docBean.setFolderId(doc.getFolderId());
        } else {
            NorsavioFolder folder = DaoManager.getInstance(getActivity()).getFolderById(doc.getFolderId());
            docBean.setFolderId((folder != null && folder.getCloudId() != null) ? folder.getCloudId() : folderId);
        }

        docBean.setCreateTime(TimeUtils.formatSeconds(doc.getCreateTime()));
        docBean.setUpdateTime(TimeUtils.formatSeconds(doc.getUpdateTime()));
        docBean.setSync(doc.getStatus());

        // Template and outline ids come from the doc info's tag and mark. They are 0 when the
        // value is null and are not set at all when no info exists.
        NorsavioDocInfo docInfo = DaoManager.getInstance(getActivity()).getDocInfoByDocId(doc.getId());
        if (docInfo != null) {
            docBean.setTemplateId(docInfo.getTag() != null ? docInfo.getTag().intValue() : 0);
            docBean.setOutlineId(docInfo.getMark() != null ? docInfo.getMark().longValue() : 0);
        }

        return docBean;
    }

    /**
     * Inserts the row before the first page row with an older update time, keeping the page newest
     * first, or appends it when no row is older. Example: with page times 100, 80, 60, a doc at 70
     * goes to index 2, and a doc at 80 goes after the existing 80.
     */
    private void insertDocSorted(NorsavioDoc doc) {
        if (doc == null || docLists == null || docLists.getData() == null) {
            return;
        }

        DocBean docItem = toDocBean(doc);
        if (docItem == null) {
            return;
        }

        int size = docLists.getData().size();
        int index = 0;
        for (index = 0; index < size; index++) {
            // size is fixed before the loop and the loop stops right after an insert, so the
            // growing list is not rescanned. index equals size only when no insert happened.
            if (doc.getUpdateTime() > TimeUtils.parseToSeconds(docLists.getData().get(index).getUpdateTime())) {
                docLists.getData().add(index, docItem);
                break;
            }
        }

        if (index == size) {
            docLists.getData().add(docItem);
        }
    }

    /**
     * Queues a remove for the row with this key. It returns false for an empty key or a key not in
     * the list, and true once the message is sent. The index is taken now, so the handler checks
     * its bounds again.
     */
    public final Boolean notifyDocRemoved(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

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

    /**
     * Routes a shared doc event. INSERT and UPDATE add or move the row, and MOVE, DEL and ABAN
     * remove it. Other types, or no current user, return false.
     */
    public Boolean handleDocEvent(HandleEventMsg msg) {
        if (msg != null && UserConfig.currentUser != null) {
            if (msg.getType() == HandleEventMsg.Type.INSERT || msg.getType() == HandleEventMsg.Type.UPDATE) {
                return notifyDocInserted(msg.getData());
            }

            if (msg.getType() == HandleEventMsg.Type.MOVE || msg.getType() == HandleEventMsg.Type.DEL || msg.getType() == HandleEventMsg.Type.ABAN) {
                return notifyDocRemoved(msg.getData());
            }

            return false;
        }

        return false;
    }

    public final Boolean notifyDocInserted(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        NorsavioDoc doc = DaoManager.getInstance(getActivity()).getDocByKey(key);
        if (doc != null && doc.getFolderId() == folderId) {
            int position = findDocIndex(key);
            message = new Message();
            message.obj = toDocBean(doc);

            if (position > -1) {
                message.arg1 = position;
                message.what = MSG_MOVE_DOC;
            } else {
                message.what = MSG_INSERT_DOC;
            }

            handler.sendMessage(message);
            return true;
        }

        return false;
    }

    /**
     * Drops leading rows of an incoming page that are already at the end of docs. It finds the
     * last shown row whose id equals the first incoming row's id and cuts as many incoming rows as
     * run from there to the end. Example: 40 rows shown and a match at index 38 gives an offset of
     * 2, so two incoming rows go. With no match the page is left untouched.
     */
    public final void trimIncomingDocs(List<DocBean> incoming) {
        if (incoming == null || incoming.size() == 0 || docs.size() == 0) {
            return;
        }

        int size = docs.size();
        int offset = 0;
        for (int i = size - 1; i >= 0; i--) {
            if (incoming.get(0).getId() == docs.get(i).getId()) {
                offset = size - i;
                break;
            }
        }

        for (int i = 0; i < offset; i++) {
            if (incoming.size() > 0) {
                incoming.remove(0);
            }
        }
    }

    // Adds local-only docs whose update time falls within the loaded page; docs already on the cloud are marked unsynced
    private void mergeLocalDocs(int size) {
        if (docLists == null) {
            return;
        }

        // A null page list becomes empty, so the merge here and the caller's addAll have a list to
        // work on.
        if (docLists.getData() == null) {
            docLists.setData(new ArrayList<>());
        }

        if (cachedDocs == null || cachedDocs.size() <= 0) {
            return;
        }

        // Local rows are merged when their update time lies strictly between minTime and maxTime.
        // maxTime is the last shown row's time, or now when nothing is shown. minTime is the last
        // row of a full page, or 0 for a short page, so every older local doc lands on the final
        // page. Example: shown rows end at 500 and a full page ends at 300, so local docs at 301
        // to 499 are merged.
        long maxTime;
        if (docs.size() == 0) {
            maxTime = TimeUtils.currentTimeSeconds();
        } else {
            maxTime = TimeUtils.parseToSeconds(docs.get(docs.size() - 1).getUpdateTime());
        }

        long minTime = 0;
        if (size >= pageSize && docLists.getData().size() > 0) {
            minTime = TimeUtils.parseToSeconds(docLists.getData().get(docLists.getData().size() - 1).getUpdateTime());
        }

        int count = cachedDocs.size();
        for (int i = 0; i < count; i++) {
            NorsavioDoc doc = cachedDocs.get(i);
            // Only records without a cloud id are merged. Records with one are already on the
            // server and only clear the sync flag of a matching row in this page.
            if (doc.getCloudId() == null || doc.getCloudId() == 0) {
                if (maxTime > doc.getUpdateTime() && doc.getUpdateTime() > minTime) {
                    if (!pickMode || doc.getType() == 1 || doc.getType() == 2 || doc.getType() == 5 || doc.getType() == 9) {
                        insertDocSorted(doc);
                    }
                }
            } else {
                markDocUnsynced(doc.getCloudId());
            }
        }
    }

    @Override
    public void afterInitView() {
        // Starts with the default menu; onItemLongClick swaps the list for each row before showing
        // the popup.
        bottomHandleView.setHandleList(CommonConfig.moreMenuItems);
    }

    @Override
    public void initData() {
        // folderId defaults to 1 and pickMode to false when the host activity's intent lacks the
        // extras.
        folderId = getActivity().getIntent().getLongExtra("folderId", 1L);
        pickMode = getActivity().getIntent().getBooleanExtra("isShow", false);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        swipeRefreshLayout.setProgressViewOffset(false, 0, 120);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.tab_press), ContextCompat.getColor(getActivity(), R.color.theme_blue_pressed));

        // docs is created here and passed to the adapter with pickMode. The handler then changes
        // docs and pairs each change with a notify call, so both must exist before any message is
        // handled.
        docs = new ArrayList<>();
        adapter = new MyCloudDocAdapter(getActivity(), docs, this, pickMode, null);
        recyclerView.setAdapter(adapter);

        loadBannerCache();
    }

    /**
     * Shows cached banners at once by replaying the stored JSON through MSG_BANNER_LIST, then asks
     * the server for fresh banners only in folder 1. Pick mode skips both steps.
     */
    public final void loadBannerCache() {
        if (pickMode) {
            return;
        }

        String docCache = DiskLruCacheUtils.read(getActivity(), KEY_DOC);
        if (!TextUtils.isEmpty(docCache)) {
            bannerLists = new Gson().fromJson(docCache, BannerListsBean.class);

            if (bannerLists != null) {
                message = new Message();
                message.what = MSG_BANNER_LIST;
                message.obj = bannerLists;
                handler.sendMessage(message);
            }
        }

        if (folderId == 1L) {
            Call<BannerListsBean> call = ((ApiAskService) secondApiService).getBannerLists("6");
            request(call, 0);
        }
    }

    @Override
    public void initListener() {
        bottomHandleView.setOnBottomHandleListener(this);
        vipTipsView.setOnVipListener(this);
        shareView.setOnShareDocListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting start and the end flag makes the request load the first page, which
                // the list case then treats as a replacement of the shown rows.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        start = 0;
                        adapter.setEndReached(false);
                        requestDocList(0);
                    }
                }, 500L);
            }
        });
        recyclerView.addOnScrollListener(new OnRecyclerViewScrollListener() {
            @Override
            public void onLoadMore(int x, int y) {
                // Fires only when no load is running and the end is not reached. The delayed
                // MSG_AUTO_LOAD clears loading after 5000 ms even if no response comes.
                if (!loading && !adapter.getEndReached()) {
                    loading = true;
                    requestDocList(0);
                    handler.sendEmptyMessageDelayed(MSG_AUTO_LOAD, 5000L);
                }
            }
        });
    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onRefresh() {
        // Requests with the current start, unlike the swipe and user-change paths, which reset it
        // to 0 first.
        requestDocList(2);
    }

    @Override
    public void onFragmentResume() {
        // Reloads from the first page when no user was seen before or the union id or id differs.
        // With no user, the list is cleared and the empty view shown. lastUser is updated at the
        // end either way, so resuming with the same user does not reload.
        if (UserConfig.currentUser != null) {
            if (lastUser == null || !lastUser.getUnionid().equals(UserConfig.currentUser.getUnionid()) || lastUser.getId() != UserConfig.currentUser.getId()) {
                emptyView.setVisibility(View.GONE);
                start = 0;
                adapter.setEndReached(false);
                requestDocList(2);
            }
        } else {
            start = 0;
            docs.clear();
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        }

        lastUser = UserConfig.currentUser;
    }

    @Override
    public void onReceiveSuccess(Response response, int type, Object context) {
        super.onReceiveSuccess(response, type, context);
        // Maps the body type to a message code. A body of any other type is still sent with code
        // 0, which no case handles.
        if (response.isSuccessful() && response.body() != null) {
            message = new Message();
            message.obj = response.body();
            if (response.body() instanceof DocListsBean) {
                message.what = MSG_DOC_LIST;
            } else if (response.body() instanceof BannerListsBean) {
                message.what = MSG_BANNER_LIST;
            } else if (response.body() instanceof DeleteDocBean) {
                message.what = MSG_DELETE_RESULT;
            } else if (response.body() instanceof UpdateDocBean) {
                message.what = MSG_UPDATE_RESULT;
            } else if (response.body() instanceof RecoverDocBean) {
                message.what = MSG_RECOVER_RESULT;
            }

            handler.sendMessage(message);
        }
    }

    @Override
    public void onDialogConfirmed(int action) {
        // For a confirmed delete, a cloud row asks the server and the local change waits for
        // MSG_DELETE_RESULT, while a local-only row is deleted at once. The folderId sent is -1 or
        // 0 on the same condition that deleteDocLocally uses to choose between folder -1 and
        // folder 0.
        if (action == MSG_REMOVE_DOC) {
            if (selectedPosition >= 0 && selectedPosition < docs.size()) {
                if (docs.get(selectedPosition).getId() > 0) {
                    extraHeaders = new HashMap<>();
                    extraHeaders.put("id", "" + docs.get(selectedPosition).getId());
                    extraHeaders.put("folderId", folderId <= 0 ? Long.valueOf(-1L) : "0");
                    Call<DeleteDocBean> call = ((ApiAskService) secondApiService).deleteDoc(extraHeaders);
                    request(call, 1);
                } else {
                    deleteDocLocally(docs.get(selectedPosition).getK());
                }
            }
        } else if (action == MSG_OPEN_DOC) {
            if (selectedPosition > -1 && selectedPosition < docs.size()) {
                openDocEditor(docs.get(selectedPosition), false);
            }
        } else if (action == MSG_RECOVER_RESULT) {
            // Recovery runs only when folderId is zero or below. A cloud row asks the server to
            // move it to folder 1, and a local-only row is recovered at once.
            if (folderId <= 0) {
                if (selectedPosition > -1 && selectedPosition < docs.size()) {
                    if (docs.get(selectedPosition).getId() > 0) {
                        extraHeaders = new HashMap<>();
                        extraHeaders.put("id", "" + docs.get(selectedPosition).getId());
                        extraHeaders.put("folderId", "1");
                        Call<RecoverDocBean> call = ((ApiAskService) secondApiService).recoverDoc(extraHeaders);
                        request(call, 1);
                    } else {
                        recoverDocLocally(docs.get(selectedPosition).getK());
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onHandleSelected(int action) {
        // Action ids come from the menu lists set on bottomHandleView: 1 open, 2 folder manager, 3
        // rename, 4 history, 5 delete, 6 recover. The last two act only after a confirm dialog,
        // and each relies on selectedPosition set by the more button.
        switch (action) {
            case 1:
                openDoc();
                break;

            case 2:
                if (selectedPosition >= 0 && selectedPosition < docs.size()) {
                    NorsavioDoc doc = DaoManager.getInstance(getActivity()).getDocByKey(docs.get(selectedPosition).getK());
                    if (doc != null) {
                        // The folder manager receives the local record id and isCloud true.
                        intent = new Intent(getActivity(), MyFolderManagerActivity.class);
                        intent.putExtra("docId", doc.getId());
                        intent.putExtra("isCloud", true);
                        startIntent(intent);
                    }
                }
                break;

            case 3:
                showRenameDialog();
                break;

            case 4:
                openHistory();
                break;

            case 5:
                if (selectedPosition < 0 || selectedPosition >= docs.size()) {
                    return;
                }

                showConfirmDialog("删除提醒", "确定要删除此" + DocUtils.getDocTypeLabel(docs.get(selectedPosition).getType()) + "？", "取消", "删除", Color.parseColor("#fd3456"), MSG_REMOVE_DOC);
                break;

            case 6:
                if (selectedPosition < 0 || selectedPosition >= docs.size()) {
                    return;
                }

                showConfirmDialog("操作提醒", "确定要恢复此" + DocUtils.getDocTypeLabel(docs.get(selectedPosition).getType()) + "？", "取消", "恢复", Color.parseColor("#282828"), MSG_RECOVER_RESULT);
                break;
        }
    }

    @Override
    public void onBuy() {
    }

    @Override
    public void onOpenVip() {
        intent = new Intent(getActivity(), RechargeVipActivity.class);
        intent.putExtra("source", "SD");
        startIntent(intent);
    }

    @Override
    public void onShareItemClick(String key, ShareIconBean shareIcon) {
        // Records the share with the type stored as the popup's tag in openDoc. Any exception from
        // the cast or the record is caught and ignored.
        try {
            RecordUtils.addRecord(getActivity(), "share", (Integer) shareView.getTag());
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Dispatches on the id of the tapped view: banner, doc row or more button. A banner tap
        // goes to the host activity when it is one of the two handled types and is dropped
        // otherwise.
        if (view.getId() == R.id.bannerExercises) {
            List<BannerItemBean> banners = adapter.getBanners();
            if (banners == null || banners.size() == 0) {
                return;
            }

            if (position >= 0 && position < banners.size()) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onBannerClick(banners.get(position));
                } else if (getActivity() instanceof MyFolderDocsActivity) {
                    ((MyFolderDocsActivity) getActivity()).handleBannerClick(banners.get(position));
                }
            }
        } else if (view.getId() == R.id.rlDocItem) {
            if (docs == null || docs.size() == 0) {
                return;
            }

            if (position >= 0 && position < docs.size()) {
                // In pick mode the key is returned with result code 10001 and the activity closes.
                // When folderId is zero or below, a recover prompt opens instead of the doc.
                // Otherwise the editor opens without the share flag.
                if (pickMode) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("key", docs.get(position).getK());
                    resultIntent.putExtra("isCloud", true);
                    getActivity().setResult(10001, resultIntent);
                    getActivity().finish();
                } else {
                    if (folderId <= 0) {
                        selectedPosition = position;
                        showConfirmDialog("操作提醒", "此" + DocUtils.getDocTypeLabel(docs.get(position).getType()) + "需恢复后操作？", "取消", "恢复", Color.parseColor("#282828"), MSG_RECOVER_RESULT);
                    } else {
                        openDocEditor(docs.get(position), false);
                    }
                }
            }
        } else if (view.getId() == R.id.ibtnMore) {
            if (docs == null || docs.size() == 0) {
                return;
            }

            if (position >= 0 && position < docs.size()) {
                // Remembers the row for the menu action and picks its menu:
                // CommonConfig.trashMenuItems when folderId is zero or below, fileMenuItems for
                // types 7 and 8, and moreMenuItems otherwise.
                selectedPosition = position;
                bottomHandleView.setHandleTitle(docs.get(position).getName());

                if (folderId <= 0) {
                    bottomHandleView.setHandleList(CommonConfig.trashMenuItems);
                } else if (docs.get(position).getType() == 7 || docs.get(position).getType() == 8) {
                    bottomHandleView.setHandleList(CommonConfig.fileMenuItems);
                } else {
                    bottomHandleView.setHandleList(CommonConfig.moreMenuItems);
                }

                new XPopup.Builder(getActivity())
                        .isDestroyOnDismiss(true)
                        .asCustom(bottomHandleView)
                        .show();
            }
        }
    }

    @Override
    public void onClick(View view) {

    }
}
