/*
 * Shows the documents of one folder, loaded from the local database, in a RecyclerView, and sends
 * taps, per-document menu actions and creation requests on to other screens. listDocs is the
 * shared model. setDocLists reloads it and builds a new adapter. updateUI, delUpdateUI and
 * onDialogConfirm change it in place and then post ADD, UPDATE or DEL messages, so the handler
 * sends the matching adapter notifications. Menu actions work on selectPos, and confirmation
 * dialogs record their purpose in dialogType, which onDialogConfirm branches on. Folder id 2 acts
 * as a recycle bin, with no create button, a clear-all menu, restore-before-open and permanent
 * deletion.
 */
package cn.cytara.word.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.cytara.word.R;
import cn.cytara.word.adapter.DocAdapter;
import cn.cytara.word.listener.OnCreateDocsListener;
import cn.cytara.word.listener.OnDocMoreListener;
import cn.cytara.word.listener.OnMoreListener;
import cn.cytara.word.view.CreateDocsView;
import cn.cytara.word.view.DocMoreView;
import cn.cytara.word.view.DocRecyMoreView;
import cn.cytara.word.view.ShareDocView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.telririx.doclib.activity.BaseHomeActivity;
import com.telririx.doclib.activity.DocScannerActivity;
import com.telririx.doclib.activity.DoodleActivity;
import com.telririx.doclib.activity.KdocsActivity;
import com.telririx.doclib.activity.TxtEditorActivity;
import com.telririx.doclib.activity.TxtPreviewActivity;
import com.telririx.doclib.activity.XlsxEditorActivity;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.dao.Folder;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.utils.FileDocUtils;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import cc.norsavio.viewlib.view.EmptyView;
import com.telririx.doclib.view.PermissionView;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;
import com.wangjie.rapidfloatingactionbutton.listener.OnRapidFloatingButtonSeparateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Implements every listener interface itself, so the adapter, the popups, the floating buttons and
 * the creation popup all call back into this one activity and share its fields.
 */
public class FolderDocActivity extends BaseHomeActivity implements SwipeRefreshLayout.OnRefreshListener, OnRecyclerViewItemClickListener,
        OnMoreListener,OnDocMoreListener,
        RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener, OnRapidFloatingButtonSeparateListener,OnCreateDocsListener {
    private EmptyView emptyView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerDocs;
    private DocAdapter docAdapter;
    private FloatingActionButton fabCreate;

    /**
     * Backing list for docAdapter. setDocLists passes this same instance to the adapter, so
     * in-place add and remove calls followed by notify calls keep the list and the adapter in
     * step; each reload replaces it.
     */
    private List<Docs> listDocs;

    private DocMoreView docMoreView;
    private DocRecyMoreView docRecyMoreView;

    /**
     * Read from the "folderId" extra and 0 when the extra is absent. Loading, the create button
     * and updateUI all need a value above 0, and the value 2 switches on the recycle-bin
     * behaviour.
     */
    private long folderId;
    /**
     * Index into listDocs of the document the popup menu or dialog acts on. It is set by
     * onClickMore, or by OnItemClick in the recycle bin, before any menu callback or dialog
     * confirm reads it.
     */
    private int selectPos;

    private Folder folder;
    private Docs doc;
    /**
     * Holds the last message sent to handler. A new Message is built before each send, because a
     * Message that is already queued cannot be sent again.
     */
    private Message msg;

    /**
     * Message codes for handler. ADD, UPDATE and DEL drive adapter notifications, CREATE
     * re-enables the create button, and GOEDIT ends the open-document debounce.
     */
    private static final int ADD=10001;
    private static final int UPDATE=10002;
    private static final int DEL=10003;
    private static final int CREATE=10004;

    private static final int GOEDIT=10005;
    /**
     * Creation kind chosen in startCreate, from 0 to 5, or -1 when none is pending. onPermission
     * reads it after a permission check and resets it so that a later grant does not launch the
     * screen again.
     */
    private int createIndex = -1;

    /**
     * Debounce flag. OnItemClick sets it when it opens a document, and GOEDIT clears it 500 ms
     * later, so a second tap inside that window is ignored.
     */
    private boolean isGoEdit = false;

    private CreateDocsView createDocsView;

    private PermissionView permissionView;

    private ShareDocView shareDocView;

    /**
     * Kept in a field because the dialog is built with autoDismiss off, so the confirm callback
     * has to dismiss it itself after a valid rename.
     */
    public BasePopupView inputPopupView;

    /**
     * Only the create button is handled here. The popup it opens reports the user's choice through
     * the OnCreateDocsListener callbacks at the end of this class.
     */
    @Override
    public void onClick (View v) {
        if (v.getId() == R.id.fabCreate) {
            showCreateDialog ();
        }
    }

    /**
     * Reuses the single createDocsView built in initViews. The back button does not close it, but
     * a touch outside does.
     */
    private void showCreateDialog () {
        new XPopup.Builder (this)
                .dismissOnBackPressed (false)
                .dismissOnTouchOutside (true)
                .asCustom (createDocsView)
                .show ();
    }

    /**
     * Runs once the needed permission is available, but acts only when permissionType is 1, which
     * startCreate sets. Each createIndex opens one creation screen with the current folderId, so
     * the new document lands in this folder. For example, index 5 opens DocScannerActivity and
     * also passes scanType 1. Indexes 0 and 3 both open CreateDocActivity.
     */
    @Override
    protected void onPermission () {
        if (permissionType == 1) {
            if (createIndex == 0) {
                intent = new Intent (this, CreateDocActivity.class);
                intent.putExtra ("folderId", folderId);
                Jump(intent);
            } else if (createIndex == 1) {
                intent = new Intent (this, CreatePresentationActivity.class);
                intent.putExtra ("folderId", folderId);
                Jump(intent);
            } else if (createIndex == 2) {
                // When UserContants.verCode is above the stored version, CreateTableActivity opens;
                // otherwise CreateTableActivity opens.
                if(UserContants.verCode > SharedUtils.getVersion (this)){
                    intent = new Intent (this, CreateTableActivity.class);
                }else {
                    intent = new Intent (this, CreateTableActivity.class);
                }
                intent.putExtra ("folderId", folderId);
                Jump(intent);
            } else if (createIndex == 3) {
                intent = new Intent (this, CreateDocActivity.class);
                intent.putExtra ("folderId", folderId);
                Jump(intent);
            } else if (createIndex == 4) {
                intent = new Intent (this, DoodleActivity.class);
                intent.putExtra ("folderId", folderId);
                Jump(intent);
            } else if (createIndex == 5) {
                intent = new Intent (this, DocScannerActivity.class);
                intent.putExtra ("folderId", folderId);
                intent.putExtra ("scanType", 1);
                Jump(intent);
            }
            // Reset after handling, whatever the index was, so a stale index cannot fire on a
            // later permission callback.
            createIndex = -1;
        }
    }

    @Override
    public void setContentView () {
        setContentView (R.layout.activity_folder_doc);
    }

    /**
     * The popups are built once here and reused for every document, so their contents are
     * refreshed before each show rather than built again.
     */
    @Override
    public void initViews () {
        emptyView = findViewById (R.id.emptyView);
        swipeRefresh = findViewById (R.id.swipeRefresh);
        recyclerDocs = findViewById (R.id.recyclerDocs);
        fabCreate = findViewById (R.id.fabCreate);

        // Both more-menus are built, and onClickMore chooses between them depending on whether
        // this folder is the recycle bin.
        docMoreView = new DocMoreView (this);
        docRecyMoreView = new DocRecyMoreView(this);

        createDocsView = new CreateDocsView (this);

        permissionView = new PermissionView (this);

        shareDocView = new ShareDocView (this);

    }

    /**
     * Sets the title only when the folder id is positive and the folder row exists. Otherwise the
     * screen keeps its default title.
     */
    @Override
    public void initDatas () {
        super.initDatas ();
        folderId = getIntent ().getLongExtra ("folderId", 0);
        daoManager = DaoManager.getInstance (this);
        if (folderId > 0) {
            folder = daoManager.getFolder (folderId);
            if (folder != null) {
                setTitle (folder.getName ());
            }
        }
        // The empty view starts hidden; setDocLists later shows it or keeps it hidden based on the
        // number of documents loaded.
        emptyView.setVisibility (View.GONE);
        emptyView.setIcon(R.mipmap.icon_empty_doc, 0, 0);
        emptyView.setEmptyText("没有文档");
        // Makes the refresh spinner travel from the top edge down to 150 pixels below it.
        swipeRefresh.setProgressViewOffset (false, 0, 150);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerDocs.setLayoutManager (linearLayoutManager);
        recyclerDocs.setItemAnimator (new DefaultItemAnimator());
    }

    /**
     * Nothing is loaded when folderId is 0 or negative. In the recycle bin (id 2) the create
     * button is hidden again right after being shown, so nothing can be created there.
     */
    @Override
    public void setDatas () {
        if (folderId > 0) {
            setDocLists ();
            fabCreate.setVisibility (View.VISIBLE);
            if (folderId == 2) {
                fabCreate.setVisibility (View.GONE);
            }
        }
    }

    /**
     * A null result from the database is treated as an empty folder. A new DocAdapter is built
     * around the fresh list instead of notifying the old one, so the earlier adapter and list are
     * both dropped.
     */
    private void setDocLists () {
        listDocs = daoManager.getDocLists (folderId);
        if (listDocs == null) {
            listDocs = new ArrayList<> ();
        }
        if (listDocs.size () == 0) {
            emptyView.setVisibility (View.VISIBLE);
        } else {
            emptyView.setVisibility (View.GONE);
        }
        docAdapter = new DocAdapter (listDocs, this, this, this, null, false);
        recyclerDocs.setAdapter (docAdapter);
    }

    @Override
    public void setListener () {
        swipeRefresh.setOnRefreshListener (this);
        docMoreView.setOnDocMoreListener (this);
        docRecyMoreView.setOnDocMoreListener (this);
        createDocsView.setOnCreateDocsListener (this);
        fabCreate.setOnClickListener(this);
    }

    /**
     * Reloads only when isChangeUser reports a different user. The old rows are cleared and
     * notified at once so no other user's documents stay visible, then the reload runs 100 ms
     * later through handler.
     */
    @Override
    public void ResumeDatas () {
        if (isChangeUser ()) {
            listDocs.clear ();
            docAdapter.notifyDataSetChanged ();
            handler.postDelayed (new Runnable () {
                @Override
                public void run () {
                    setDocLists ();
                }
            }, 100);
        }
    }

    /**
     * The recycle bin gets its own menu, whose clear item title is padded with two spaces,
     * enlarged to 1.1 times its size and recoloured with a span. Every other folder uses the
     * standard menu.
     */
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        if (folderId == 2) {
            getMenuInflater ().inflate (R.menu.menu_folder_recy, menu);
            MenuItem menuItem = menu.findItem (R.id.action_clear);
            if (null != menuItem) {
                SpannableString spanString = new SpannableString (menuItem.getTitle () + "  ");
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan (1.1f);
                spanString.setSpan (sizeSpan, 0, spanString.length (), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan (new ForegroundColorSpan (ContextCompat.getColor (this, R.color.color363636)), 0, spanString.length (), 0);
                menuItem.setTitle (spanString);
            }
        } else {
            getMenuInflater ().inflate (R.menu.menu_home_xlsx, menu);
        }
        return true;
    }

    /**
     * Search needs a logged-in user. Otherwise login is started instead. Clear works only in
     * folder 2 and only when the list has items; it sets dialogType 3 so that onDialogConfirm
     * wipes the whole folder. True is returned for every item, including ones not handled here.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        int i = item.getItemId ();
        if (i == android.R.id.home) {
            finish ();
        } else if (i == R.id.action_search) {
            setLoginUser();
            if (UserContants.userBean == null) {
                login(LoginActivity.class);
            } else {
                intent = new Intent (this, SearchActivity.class);
                intent.putExtra ("folderId", folderId);
                Jump(intent);
            }
        } else if (i == R.id.action_clear) {
            if (folderId == 2) {
                if (listDocs.size () > 0) {
                    dialogType = 3;
                    showDialog ("清空提醒", "确定要清空所有内容", null, "清空",R.color.color_red);
                } else {
                    ToastUtils.show (this, "回收站暂无内容");
                }
            }
        }
        return true;
    }

    /**
     * Waits 500 ms, then reloads the list from the database and stops the spinner. The reload
     * builds a new adapter.
     */
    @Override
    public void onRefresh () {
        handler.postDelayed (new Runnable () {
            @Override
            public void run () {
                setDocLists ();
                swipeRefresh.setRefreshing (false);
            }
        },500);
    }

    /**
     * Also called by onDialogConfirm with a null view, when the user confirms opening an unsaved
     * document, so the view argument is never used.
     */
    @Override
    public void OnItemClick (View view, final int pos) {
        if(isGoEdit)
            return;
        // Out-of-range positions are ignored, which covers a tap that lands after the list has
        // shrunk.
        if(pos >= 0 && pos < listDocs.size()){
            if(folderId == 2){//回收站，需恢复后操作
                selectPos = pos;
                dialogType = 4;
                showDialog ("操作提醒", "回收站内容需恢复后操作", null, "恢复", 0);
            }else {
                // Types 6, 4, 2 and 8 are the ones later opened in KdocsActivity. Only these need
                // a logged-in user and a nonzero cloud setting.
                if(listDocs.get(pos).getType() == 6
                        || listDocs.get(pos).getType() == 4
                        || listDocs.get(pos).getType() == 2
                        || listDocs.get(pos).getType() == 8){
                    //打开前需先判断是否开启了云备份
                    setLoginUser();
                    if (UserContants.userBean == null) {
                        login(LoginActivity.class);
                        return;
                    }
                    if(SharedUtils.getCould(this) == 0){//未开启云同步，不可操作
                        noCloud ();
                        return;
                    }
                }
                isGoEdit = true;
                // The debounce is armed before any screen is opened. It is armed even for a type
                // with no matching branch below, so such a tap still records history and blocks
                // taps for 500 ms.
                handler.sendEmptyMessageDelayed(GOEDIT, 500);
                daoManager.saveHistoryDoc (listDocs.get(pos));
                //上传行为记录
                String type = KeyUtils.getUpdateType(listDocs.get(pos).getType());
                if (!StringUtils.isEmpty(type)) {
                    addHandle(type);
                }
                if(listDocs.get(pos).getType() == 1){
                    // A type 1 document opens in the spreadsheet editor with a theme colour passed
                    // as separate extras: red 31, green 187, blue 125 and alpha 0.15.
                    intent = new Intent (this, XlsxEditorActivity.class);
                    intent.putExtra ("themeR", 31);
                    intent.putExtra ("themeG", 187);
                    intent.putExtra ("themeB", 125);
                    intent.putExtra ("themeA", 0.15f);
                    intent.putExtra ("docId", listDocs.get (pos).getID ());
                    Jump (intent);
                }else if(listDocs.get(pos).getType() == 3 || listDocs.get(pos).getType() == 7){
                    intent = new Intent (this, TxtEditorActivity.class);
                    intent.putExtra ("docId", listDocs.get (pos).getID ());
                    Jump (intent);
                }else if(listDocs.get(pos).getType() == 9){
                    intent = new Intent (this, DoodleActivity.class);
                    intent.putExtra ("docId", listDocs.get (pos).getID ());
                    Jump (intent);
                }else if(listDocs.get(pos).getType() == 10){
                    intent = new Intent (this, TxtEditorActivity.class);
                    intent.putExtra ("docId", listDocs.get (pos).getID ());
                    Jump (intent);
                }else if(listDocs.get(pos).getType() == 6 || listDocs.get(pos).getType() == 4
                        || listDocs.get(pos).getType() == 2
                        || listDocs.get(pos).getType() == 8){
                    intent = new Intent (this, KdocsActivity.class);
                    intent.putExtra ("docId", listDocs.get (pos).getID ());
                    Jump (intent);
                }
            }
        }
    }

    /**
     * Records the position so the later menu callbacks know which document to act on. The document
     * name is set on both popups after show, so whichever one is displayed shows the current
     * title.
     */
    @Override
    public void onClickMore (View v, int pos) {
        if(pos >= 0 && pos < listDocs.size()) {
            selectPos = pos;
            BottomPopupView popupView = docMoreView;
            if(folderId == 2){//文档回收站
                popupView = docRecyMoreView;
            }
            new XPopup.Builder (this)
                    .asCustom (popupView)
                    .show ();
            docMoreView.setDocName (listDocs.get(selectPos).getTitle ());
            docRecyMoreView.setDocName (listDocs.get(selectPos).getTitle ());
        }
    }

    @Override
    public void OnItemLongClick (View view, int pos) {

    }

    @Override
    public void onBannerItem (int index) {

    }

    /**
     * Needs a logged-in user. It opens the folder picker tagged "移动" (move) for the selected
     * document. The overridden moveUpdateUI hook is where this list reflects a move.
     */
    @Override
    public void onDocMove () {
        setLoginUser();
        if (UserContants.userBean == null) {
            login(LoginActivity.class);
            return;
        }
        if(selectPos > -1 && selectPos < listDocs.size()) {
            intent = new Intent (this, FolderListsActivity.class);
            intent.putExtra ("docId", listDocs.get(selectPos).getID());
            intent.putExtra ("tag", "移动");
            Jump (intent);
        }
    }

    /**
     * Sharing needs a logged-in user, then VIP status, then a valid selection, in that order. Any
     * exception along the way ends in a single failure toast instead of a crash.
     */
    @Override
    public void onDocShare () {
        setLoginUser();
        if (UserContants.userBean == null) {
            login(LoginActivity.class);
            return;
        }
        if (!isVip ()) {
            showVipDialog ("此功能VIP用户独享", "S");
            return;
        }
        if(selectPos > -1 && selectPos < listDocs.size()) {
            try {
                //type=3且已同步到云端的文档，进入预览页分享
                if (listDocs.get(selectPos).getCloudId() != null
                        && listDocs.get(selectPos).getCloudId () > 0
                        && listDocs.get(selectPos).getSyncStatus() == 0
                        && listDocs.get(selectPos).getType() == 3) {
                    intent = new Intent (this, TxtPreviewActivity.class);
                    intent.putExtra ("docId", listDocs.get(selectPos).getID());
                    intent.putExtra ("type", 1);//代表分享按钮
                    Jump (intent);
                    return;
                }
                String format = KeyUtils.getDocSuffix (listDocs.get(selectPos).getType ());
                String docName = KeyUtils.getDocPrefix (listDocs.get(selectPos).getType ());
                // The local file path is made from the root base path, the user folder, the title
                // and the type's suffix. For example, base B, userId 7, title T and suffix S give
                // B/user_7/TS.
                String path = listDocs.get(selectPos).getFile ().getRootFile ().getBasePath() + "/user_" + DaoManager.userId + "/" + listDocs.get(selectPos).getDocTitle () + format;
                // If the document was never saved (status 0) or its file is missing, dialogType 2
                // is set, so confirming the dialog opens the document through OnItemClick instead
                // of sharing it.
                if(listDocs.get(selectPos).getStatus() == 0 || !FileUtils.isFileExist(path)){
                    dialogType = 2;
                    showDialog ("操作提醒", docName + "未保存，请先保存！", null, "查看", 0);
                    return;
                }
                setLoginUser();
                if (UserContants.userBean == null || DaoManager.userId <= 0) {
                    return;
                }
                // Share staging area under the app's external files directory. It is emptied with
                // FileDocUtils.deleteFile, then a new subfolder named by the current millisecond
                // time is created.
                String shareDir = getExternalFilesDir(null) + "/share/doc/";
                if (!FileUtils.isFolderExist(shareDir)) {
                    FileUtils.makeDirs(shareDir);
                }
                File shareFile = new File(shareDir);
                FileDocUtils.deleteFile (shareFile);
                shareDir += System.currentTimeMillis () + "/";
                if (!FileUtils.isFolderExist(shareDir)) {
                    FileUtils.makeDirs(shareDir);
                }
                String filename = listDocs.get(selectPos).getDocTitle ();
                // The share popup gets the original file path. The usage type is logged only when
                // KeyUtils maps this document type to a non-empty share type.
                if (FileUtils.isFileExist(path)) {
                    shareDocView.setFilePath (path);
                    new XPopup.Builder (this)
                            .dismissOnBackPressed (true)
                            .dismissOnTouchOutside (true)
                            .asCustom (shareDocView)
                            .show ();
                    String shareType = KeyUtils.getShareType(listDocs.get(selectPos).getType ());
                    if (!StringUtils.isEmpty(shareType)) {
                        addHandle (shareType);
                    }
                }
            } catch (Exception e){
                ToastUtils.show (this, "分享失败");
            }
        }
    }

    /**
     * Renaming needs no login, only a valid selection; addEditDialog reads selectPos directly, so
     * this range check must come first.
     */
    @Override
    public void onDocRename () {
        if(selectPos > -1 && selectPos < listDocs.size()) {
            if (listDocs.get(selectPos) != null) {
                addEditDialog ();
            }
        }
    }

    @Override
    public void onDocHistory () {
        setLoginUser();
        if (UserContants.userBean == null) {
            login(LoginActivity.class);
            return;
        }
        if(selectPos > -1 && selectPos < listDocs.size()) {
            if (listDocs.get(selectPos) != null) {
                intent = new Intent (this, HistoryDocsActivity.class);
                intent.putExtra ("docId", listDocs.get(selectPos).getID ());
                Jump (intent);
            }
        }
    }

    /**
     * Only asks for confirmation. dialogType 1 makes onDialogConfirm do the deletion, and the
     * prompt names the document kind from its type prefix.
     */
    @Override
    public void onDocDelete () {
        if(selectPos > -1 && selectPos < listDocs.size()) {
            if (listDocs.get(selectPos) != null) {
                dialogType = 1;
                String docName = KeyUtils.getDocPrefix (listDocs.get(selectPos).getType ());
                String dele = "确定要删除此" + docName;
                showDialog ("删除提醒", dele, null, "删除",R.color.color_red);
            }
        }
    }

    /**
     * Also reached from onDialogConfirm when dialogType is 4. It opens the folder picker tagged
     * "恢复" (restore), so the user chooses where the document goes back to.
     */
    @Override
    public void onDocRecovery () {
        setLoginUser();
        if (UserContants.userBean == null) {
            login(LoginActivity.class);
            return;
        }
        if(selectPos > -1 && selectPos < listDocs.size()) {
            intent = new Intent (this, FolderListsActivity.class);
            intent.putExtra ("docId", listDocs.get(selectPos).getID());
            intent.putExtra ("tag", "恢复");
            Jump (intent);
        }
    }

    /**
     * Dispatches on the dialogType recorded when the dialog was shown: 1 deletes the selected
     * document, 2 opens it, 3 clears the whole recycle bin, and 4 starts a restore.
     */
    @Override
    protected void onDialogConfirm () {
        if(dialogType == 1) {
            // Outside the recycle bin, delete only moves the document to the bin through
            // recycleDoc. Inside it, the remote file is also deleted and the database rows are
            // removed for good.
            if (folderId != 2) {
                daoManager.recycleDoc(listDocs.get(selectPos).getID());
            } else {//永久删除，需删除金山文件以及关联数据
                goDeleWpsFile (listDocs.get(selectPos).getKopenfileid ());
                List<Long> list = new ArrayList<> ();
                list.add (listDocs.get(selectPos).getID ());
                daoManager.deleteDoc (list);
            }
            // The delete usage type is logged only for permanent deletions, that is, from the
            // recycle bin.
            if(folderId == 2) {
                String type = KeyUtils.getDeleteType(listDocs.get(selectPos).getType());
                if (!StringUtils.isEmpty(type)) {
                    addHandle(type);
                }
            }
            // The item is removed from the list before DEL is posted, with arg1 holding its old
            // index, so the handler's notifyItemRemoved matches a list that has already shrunk.
            listDocs.remove(selectPos);
            ToastUtils.show (this, "删除成功");
            msg = new Message();
            msg.arg1 = selectPos;
            msg.what = DEL;
            handler.sendMessage(msg);
        }else if(dialogType == 2){
            OnItemClick(null, selectPos);
        }else if(dialogType == 3){
            // Collects every id for one database delete and joins the non-empty kopenfileid values
            // with commas for a single remote call. For example, "a" and "b" build "a,b,", and the
            // trailing comma is cut to give "a,b".
            int size = listDocs.size();
            List<Long> ids = new ArrayList<> ();
            String delId = "";
            for (int i = 0; i < size; i++) {
                ids.add (listDocs.get(i).getID ());
                if(!StringUtils.isEmpty(listDocs.get(i).getKopenfileid())){
                    delId += listDocs.get(i).getKopenfileid() + ",";
                }
                String type = KeyUtils.getDeleteType(listDocs.get(i).getType());
                if (!StringUtils.isEmpty(type)) {
                    addHandle(type);
                }
            }
            if(!StringUtils.isEmpty(delId)) {
                goDeleWpsFile (delId.substring(0, delId.length() - 1));
            }
            daoManager.deleteDoc (ids);
            listDocs.clear ();
            docAdapter.notifyDataSetChanged ();
            emptyView.setVisibility (View.VISIBLE);
        }else if(dialogType == 4){
            onDocRecovery ();
        }
    }

    /**
     * Skipped when no access token is stored or no ids are given, so documents that were never
     * uploaded cause no request. The request is handed to sendParams with tag 0.
     */
    private void goDeleWpsFile(String openFileIds){
        String oauth2Token = SharedUtils.getWpsAccessToken (this);
        if(!StringUtils.isEmpty(oauth2Token) && !StringUtils.isEmpty(openFileIds)){
            params = new HashMap<>();
            params.put("access_token", oauth2Token);
            params.put("open_fileids", openFileIds);
            sendParams(apiAskService.wpsFileDelete("norsavio", params), 0);
        }
    }

    /**
    * 修改文档名称
    */
    public void addEditDialog () {
        // The type prefix is used in the title, the hint and every toast. With autoDismiss off,
        // empty or taken names keep the dialog open for another try.
        final String typeName = KeyUtils.getDocPrefix(listDocs.get(selectPos).getType());
        inputPopupView = new XPopup.Builder (this)
                .hasStatusBarShadow (false)
                .dismissOnBackPressed (false)
                .autoDismiss (
                        false
                )
                .isDestroyOnDismiss (true)
                .autoOpenSoftInput (true)
                .asInputConfirm (
                        typeName + "名称",
                        null,
                        listDocs.get(selectPos).getTitle(),typeName + "名称",
                        new OnInputConfirmListener () {
                            @Override
                            public void onConfirm (String text) {
                                // The new name is looked up among documents of the same type
                                // group. A match on another document is rejected as a duplicate; a
                                // match on this same document means the name did not change. Both
                                // cases return without saving.
                                if (!StringUtils.isEmpty(text)) {
                                    Docs docTemp = daoManager.getDocByTitle (text,KeyUtils.getDocTypes(listDocs.get(selectPos).getType()));
                                    if (docTemp != null) {
                                        if (!Objects.equals(docTemp.getID(), listDocs.get (selectPos).getID ())) {
                                            ToastUtils.show(FolderDocActivity.this, typeName + "名称已存在");
                                        } else {
                                            ToastUtils.show(FolderDocActivity.this, typeName + "名称未改变");
                                        }
                                        return;
                                    }
                                    if (inputPopupView != null) {
                                        inputPopupView.dismiss();
                                    }
                                    // After saving, updateUI reloads the document and moves it to
                                    // the top of the list, since it is still in this folder.
                                    daoManager.saveDocTitle (listDocs.get (selectPos).getID (), text);
                                    updateUI (listDocs.get (selectPos).getID ());
                                    ToastUtils.show(FolderDocActivity.this, "保存成功");
                                } else {
                                    ToastUtils.show(FolderDocActivity.this, "请输入" + typeName + "名称");
                                }
                            }
                        },20)
                .setConfirmText("保存")
                .show();
    }

    /**
     * Recovery and moves both go through updateUI, which compares the document's current folder
     * with this one to decide whether to add, move or remove the row.
     */
    @Override
    protected void recoveryUpdateUI (long docId) {
        updateUI (docId);
    }

    @Override
    protected void moveUpdateUI (long docId) {
        updateUI (docId);
    }

    /**
     * Looks up the position first, because the removal index is also sent to the handler. A
     * document not shown here (position -1) is ignored.
     */
    @Override
    protected void delUpdateUI (long docId) {
        //先查位置，再删除位置
        if(docId > 0) {
            int pos = getDocPos (docId);
            if(pos > -1){
                listDocs.remove (pos);
                msg = new Message();
                msg.arg1 = pos;
                msg.what = DEL;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Reloads the document and keeps the list in step with its current folder. If it is shown but
     * now belongs elsewhere, its row is removed. If it is shown and still belongs here, it moves
     * to the top. If it is not shown but now belongs here, it is added at the top.
     */
    @Override
    protected void updateUI (long docId) {
        if(folderId <= 0){
            return;
        }
        if(docId > 0){
            //查询文档，如果仍属于本文件夹就更新ui,不属于就删除
            doc = daoManager.getDoc (docId);
            if(doc == null){
                return;
            }
            int pos = getDocPos (docId);
            msg = new Message();
            if(pos > -1){//该文档在本页，如果不是在本文件夹下，就删除，在的话更新位置
                if(doc.getFolderId ().longValue () != folderId){
                    listDocs.remove (pos);
                    msg = new Message();
                    msg.arg1 = pos;
                    msg.what = DEL;
                    handler.sendMessage(msg);
                }else{
                    // Inserting the fresh copy at 0 first shifts the old entry down one place,
                    // which is why pos + 1 is removed. For example, a document at 3 is inserted at
                    // 0, the old copy moves to 4 and is removed there, then UPDATE with arg1 3
                    // moves row 3 to 0.
                    listDocs.add(0, doc);
                    listDocs.remove (pos + 1);
                    msg.what = UPDATE;
                    msg.arg1 = pos;
                    handler.sendMessage(msg);
                }
            }else {//该文档不在本页，如果在本文件夹下，就新增到顶部
                if(doc.getFolderId ().longValue () == folderId){
                    msg.what = ADD;
                    msg.obj = doc;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Linear scan that returns the first index whose id equals docId, or -1 when there is none,
     * including on an empty list.
     */
    private int getDocPos(long docId) {
        int size = listDocs.size ();
        for (int i = 0; i < size; i++) {
            if(listDocs.get(i).getID ().longValue () == docId){
                return i;
            }
        }
        return -1;
    }

    /**
     * Built without a Looper argument during field setup, so it binds to the thread that creates
     * the activity. All adapter notifications and flag resets queued here run there, one after
     * another.
     */
    private Handler handler = new Handler () {
        @Override
        public void handleMessage (Message message) {
            switch (message.what) {
                case ADD:
                    Docs newDoc = (Docs) message.obj;
                    if(newDoc == null){
                        return;
                    }
                    listDocs.add(0 , newDoc);
                    if(emptyView.getVisibility () == View.VISIBLE){
                        emptyView.setVisibility (View.GONE);
                    }
                    // After inserting at 0, the range-changed call rebinds every row so that views
                    // still bound to old positions refresh.
                    docAdapter.notifyItemInserted (0);
                    recyclerDocs.scrollToPosition (0);
                    docAdapter.notifyItemRangeChanged(0, listDocs.size ());
                    break;
                case UPDATE:
                    int upd = message.arg1;
                    // When arg1 is 0 the document is already at the top, so no move is sent and
                    // only the rebind runs.
                    if(upd > 0){
                        docAdapter.notifyItemMoved(upd, 0);
                    }
                    recyclerDocs.scrollToPosition (0);
                    docAdapter.notifyItemRangeChanged(0, listDocs.size ());
                    break;
                case DEL:
                    int pos = message.arg1;
                    // listDocs was already shortened by the sender, so the empty view appears
                    // exactly when the last row was removed.
                    docAdapter.notifyItemRemoved (pos);
                    docAdapter.notifyItemRangeChanged(0, listDocs.size ());
                    if (listDocs.size () == 0) {
                        emptyView.setVisibility (View.VISIBLE);
                    }
                    break;
                case CREATE:
                    fabCreate.setEnabled (true);
                    break;
                case GOEDIT:
                    isGoEdit = false;
                    break;
            }
        }
    };
    @Override
    protected void onPause () {
        super.onPause ();
    }

    /**
     * Clears any pending creation once the base class has finished its permission handling.
     */
    @Override
    protected void onCompletePermission () {
        super.onCompletePermission ();
        createIndex = -1;
    }

    /**
     * The label item carries its creation index in its wrapper object, so label and icon clicks
     * both start the same flow.
     */
    @Override
    public void onRFACItemLabelClick (int position, RFACLabelItem item) {
        //标签UI文字点击回调
        startCreate ((int)item.getWrapper ());
    }

    @Override
    public void onRFACItemIconClick (int position, RFACLabelItem item) {
        //图标点击回调
        startCreate ((int)item.getWrapper ());
    }

    /**
     * Runs after 60 ms. It stores the index and disables the create button, then sets
     * permissionType 1 so that onPermission will act. Scanning (5) needs the camera, and every
     * other kind needs both storage permissions. CREATE re-enables the button 500 ms later whether
     * or not permission was granted.
     */
    private void startCreate (final int i) {
        handler.postDelayed (new Runnable () {
            @Override
            public void run () {
                createIndex = i;
                fabCreate.setEnabled (false);
                permissionType = 1;
                if (i == 5) {
                    if (ActivityCompat.checkSelfPermission (FolderDocActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        onPermission ();
                    } else {
                        showPermission ("在文档扫描时需要用到相机功能");
                    }
                } else {
                    if (ActivityCompat.checkSelfPermission (FolderDocActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission (FolderDocActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        onPermission ();
                    } else {
                        showPermission ("在保存文档时需要用到存储空间");
                    }
                }
                handler.sendEmptyMessageDelayed (CREATE, 500);
            }
        },60);
    }

    /**
     * If the user has already agreed to the explanation for this permission kind, the system
     * request is made directly. Otherwise an explanation popup is shown first, and agreeing stores
     * the flag before requesting, so the popup appears only until the first agreement.
     */
    private void showPermission (String msg) {
        if(createIndex == 5){
            if(SharedUtils.getPermission (this, "camera")){
                initPermissions (Manifest.permission.CAMERA);
                return;
            }
        }else {
            if(SharedUtils.getPermission (this, "file")){
                initPermissions (new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE});
                return;
            }
        }

        // The title, icon and permission name are chosen by whether createIndex is 5 (camera) or
        // any other value (storage).
        permissionView.setData ("获取权限提醒",
                createIndex == 5 ? R.mipmap.icon_permission_camera : R.mipmap.icon_permission_file,
                createIndex == 5 ? "相机权限" : "存储权限",
                msg);
        permissionView.setOnPermissionListener (new PermissionView.OnPermissionListener () {
            @Override
            public void onAgreeYes () {
                if(createIndex == 5) {
                    SharedUtils.setPermission (FolderDocActivity.this,"camera", true);
                    initPermissions (Manifest.permission.CAMERA);
                }else {
                    SharedUtils.setPermission (FolderDocActivity.this,"file", true);
                    initPermissions (new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE});
                }
            }

            @Override
            public void onAgressNo () {

            }
        });
        new XPopup.Builder (this)
                .dismissOnBackPressed (false)
                .dismissOnTouchOutside (true)
                .asCustom (permissionView)
                .show ();
    }

    /**
     * A click on the main floating button clears any creation index left from an earlier choice.
     */
    @Override
    public void onRFABClick () {
        createIndex = -1;
    }

    /**
     * Each creation callback passes a fixed index to startCreate: docx 0, pptx 1, xlsx 2, pdf 3,
     * doodle 4 and scan 5, matching the branches in onPermission.
     */
    @Override
    public void onCreateDocx () {
        startCreate (0);
    }

    @Override
    public void onCreatePptx () {
        startCreate (1);
    }

    @Override
    public void onCreateXlsx () {
        startCreate (2);
    }

    @Override
    public void onCreatePdf () {
        startCreate (3);
    }

    @Override
    public void onCreateDoodle () {
        startCreate (4);
    }

    /**
     * Scanning is the only creation kind that asks for the camera permission, not storage.
     */
    @Override
    public void onScanDoc () {
        startCreate (5);
    }
}
