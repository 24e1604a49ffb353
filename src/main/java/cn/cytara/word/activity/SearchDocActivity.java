/*
 * Searches the documents of one folder for a keyword, lists the matches and handles the actions on
 * each match. initDatas reads keyWord and folderId from the launching intent. setDatas queries
 * daoManager and binds the results to SearchDocAdapter, which calls back into this activity for
 * taps and for the more button. onClickMore records selectPos and opens docMoreView, and every
 * menu callback acts on the document at selectPos, so selectPos must be set first. Delete and the
 * unsaved-share prompt share one confirmation dialog, and dialogType tells onDialogConfirm which
 * branch to run.
 */
package cn.cytara.word.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.cytara.word.R;
import cn.cytara.word.adapter.SearchDocAdapter;
import cn.cytara.word.listener.OnDocMoreListener;
import cn.cytara.word.listener.OnMoreListener;
import cn.cytara.word.view.DocMoreView;
import cn.cytara.word.view.ShareDocView;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.activity.DoodleActivity;
import com.telririx.doclib.activity.KdocsActivity;
import com.telririx.doclib.activity.TxtEditorActivity;
import com.telririx.doclib.activity.XlsxEditorActivity;
import com.telririx.doclib.bean.SearchDocBean;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.utils.FileDocUtils;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.SharedUtils;
import com.telririx.doclib.utils.UserContants;
import cc.norsavio.viewlib.view.EmptyView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchDocActivity extends BaseActivity implements OnRecyclerViewItemClickListener ,OnMoreListener,OnDocMoreListener{

    private EmptyView emptyView;
    private RecyclerView recyclerDocs;

    private DaoManager daoManager;
    private List<SearchDocBean> listDocs;//文件夹下的文档
    private SearchDocAdapter searchDocAdapter;
    private long folderId;//文件夹id

    /**
     * Index into listDocs of the row whose menu was opened last. Only onClickMore sets it, and the
     * menu callbacks and onDialogConfirm all read it.
     */
    private int selectPos;
    private DocMoreView docMoreView;
    /**
     * What codes for the handler below: DEL refreshes the list after a removal, and GOEDIT
     * releases the open-document lock.
     */
    private static final int DEL = 10003;
    private static final int GOEDIT = 10005;
    private Message msg;
    private ShareDocView shareDocView;
    private String keyWord;
    /**
     * Blocks a second open while one is starting. OnItemClick sets it to true, and the GOEDIT
     * message clears it 500 ms later.
     */
    private boolean isGoEdit = false;


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_search_doc);
    }

    @Override
    public void initViews() {
        emptyView = findViewById(R.id.emptyView);
        recyclerDocs = findViewById(R.id.recyclerDocs);

        docMoreView = new DocMoreView(this);

        shareDocView=new ShareDocView(this);

    }

    @Override
    public void initDatas() {
        keyWord=getIntent().getStringExtra("keyWord");
        // The folder id defaults to 0 when the extra is absent and is passed to searchDocs
        // unchanged.
        folderId=getIntent().getLongExtra("folderId",0);
        // The title is changed only for a non-empty keyword; otherwise the layout's own title
        // stays.
        if(!StringUtils.isEmpty(keyWord)){
            setTitle(keyWord);
        }

        daoManager=DaoManager.getInstance(this);
        // Stays hidden until setDocLists knows whether the search found anything.
        emptyView.setVisibility(View.GONE);
        emptyView.setIcon(R.mipmap.icon_empty_doc, 0, 0);
        emptyView.setEmptyText("未查到文档");

        linearLayoutManager=new LinearLayoutManager(this);
        recyclerDocs.setLayoutManager(linearLayoutManager);
        recyclerDocs.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void setDatas() {
        setDocLists();
    }

    /**
     * Runs the query and builds a new adapter on each call. A null result becomes an empty list,
     * so later size checks can rely on listDocs being non-null.
     */
    private void setDocLists() {
        listDocs=daoManager.searchDocs(folderId,keyWord);
        if(listDocs==null){
            listDocs=new ArrayList<>();
        }

        if(listDocs.size()==0){
            emptyView.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.GONE);
        }

        searchDocAdapter=new SearchDocAdapter(listDocs,this,this,this,keyWord);
        recyclerDocs.setAdapter(searchDocAdapter);


    }

    @Override
    public void setListener() {
        docMoreView.setOnDocMoreListener(this);



    }

    /**
     * dialogType 1 comes from onDocDelete and deletes the document; dialogType 2 comes from
     * onDocShare and opens the document so it can be saved.
     */
    @Override
    protected void onDialogConfirm(){
        if(dialogType==1){
            // The id is read before listDocs.remove below, because after the removal selectPos
            // points at a different row or past the end.
            daoManager.recycleDoc(listDocs.get(selectPos).getID());
            DocEventMsg messageEvent=new DocEventMsg();
            messageEvent.setType(8003);
            messageEvent.setDocId(listDocs.get(selectPos).getID());
            // Tells EventBus subscribers that this document was recycled, using event type 8003
            // and its id.
            EventBus.getDefault().post(messageEvent);

            // The row is removed from the list at once, but the adapter is notified later by the
            // DEL message, which carries the removed position in arg1.
            listDocs.remove(selectPos);
            msg=new Message();
            msg.arg1=selectPos;
            msg.what=DEL;
            handler.sendMessage(msg);
            ToastUtils.show(this,"删除成功");
        }else if(dialogType==2){
            // Reuses the normal tap path with a null view, so the login, cloud and lock checks
            // still apply.
            OnItemClick(null,selectPos);
        }
    }
    @Override
    public void ResumeDatas() {

    }

    /**
     * The no-argument Handler is bound to the looper of the thread that builds the activity, so
     * the adapter updates below run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case DEL:
                    int pos=msg.arg1;
                    searchDocAdapter.notifyItemRemoved(pos);
                    // Rebinds every remaining row so the positions they show and report shift
                    // after the removal. For example, after row 2 of 5 is removed, old rows 3 and
                    // 4 rebind as rows 2 and 3.
                    searchDocAdapter.notifyItemRangeChanged(0,listDocs.size());
                    if(listDocs.size()==0){
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;

                case GOEDIT:
                    isGoEdit=false;
                    break;
            }
        }
    };


    @Override
    public void onClickMore(View view, int pos) {
        // Ignores positions outside the current list, which can happen after a removal.
        if(pos<0||pos>=listDocs.size()){
            return;
        }
        selectPos = pos;
        new XPopup.Builder(SearchDocActivity.this)
                .asCustom(docMoreView)
                .show();
        // The popup is shown before the name is set on the reused docMoreView.
        docMoreView.setDocName(listDocs.get(selectPos).getTitle());

    }

    @Override
    public void onBannerItem(int position) {

    }

    @Override
    public void onClick(View v) {

    }

    public BasePopupView inputPopupView;
    /**
     * Reloads the stored Docs to get the type, which gives the label used in the title, hint and
     * toasts. autoDismiss(false) keeps the input open after a rejected entry; it closes only
     * through the explicit dismiss on a successful save.
     */
    public void addEditDialog() {

        Docs doc= daoManager.getDoc(listDocs.get(selectPos).getID());
        if(doc==null){
            return;
        }
        final String name= KeyUtils.getDocPrefix(doc.getType());
        inputPopupView = new XPopup.Builder(this)
                .hasStatusBarShadow(false)
                .dismissOnBackPressed(false)
                .autoDismiss(false)
                .isDestroyOnDismiss(true)
                .autoOpenSoftInput(true)
                .asInputConfirm(name+"名称", null,
                        listDocs.get(selectPos).getTitle() ,name+"名称",
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                if(!StringUtils.isEmpty(text)){
                                    // Looks the title up among the document types grouped with
                                    // this one, and any match blocks the save. A match with a
                                    // different id means the name is taken. A match with the same
                                    // id means the name did not change.
                                    Docs docs2= daoManager.getDocByTitle(text,KeyUtils.getDocTypes(doc.getType()));
                                    if(docs2!=null){
                                        if(docs2.getID()!=listDocs.get(selectPos).getID()){
                                            ToastUtils.show(SearchDocActivity.this,name+"名称已存在");
                                        }else {
                                            ToastUtils.show(SearchDocActivity.this,name+"名称未改变");
                                        }
                                        return;
                                    }

                                    if(inputPopupView!=null){
                                        inputPopupView.dismiss();
                                    }

                                    // The new title is written to the database first; then the
                                    // in-memory bean is updated and the list redrawn, and other
                                    // screens are notified through event type 8002.
                                    daoManager.saveDocTitle(listDocs.get(selectPos).getID(),text);
                                    listDocs.get(selectPos).setTitle(text);
                                    searchDocAdapter.notifyDataSetChanged();

                                    DocEventMsg messageEvent=new DocEventMsg();
                                    messageEvent.setType(8002);
                                    messageEvent.setDocId(listDocs.get(selectPos).getID());
                                    EventBus.getDefault().post(messageEvent);

                                    ToastUtils.show(SearchDocActivity.this,"保存成功");
                                }else{
                                    ToastUtils.show(SearchDocActivity.this,"请输入"+name+"名称");
                                }

                            }
                        },
                        20)
                .setConfirmText("保存")
                .show();
    }
    @Override
    public void onDocRecovery() {

    }

    @Override
    public void onDocRename() {
        // Checks that the menu's position is still valid, because the list may have shrunk since
        // onClickMore.
        if(selectPos>-1&&selectPos<listDocs.size()){
            if(listDocs.get(selectPos)!=null){
                addEditDialog();
            }
        }
    }

    @Override
    public void onDocHistory() {
        // History, move and share need a logged-in user. setLoginUser refreshes
        // UserContants.userBean before the null check.
        setLoginUser();
        if(UserContants.userBean==null){
            login(LoginActivity.class);
            return;
        }
        if(selectPos>-1&&selectPos<listDocs.size()){
            if(listDocs.get(selectPos)!=null){
                intent=new Intent(this, HistoryDocsActivity.class);
                intent.putExtra("docId", listDocs.get(selectPos).getID());
                Jump(intent);
            }
        }
    }

    @Override
    public void onDocMove() {
        setLoginUser();
        if(UserContants.userBean==null){
            login(LoginActivity.class);
            return;
        }
        if(selectPos>-1&&selectPos<listDocs.size()) {
            intent = new Intent(this, FolderListsActivity.class);
            intent.putExtra("docId", listDocs.get(selectPos).getID());
            intent.putExtra("tag", "移动");
            Jump(intent);

        }
    }

    @Override
    public void onDocDelete() {
        if(selectPos>-1&&selectPos<listDocs.size()){
            if(listDocs.get(selectPos)!=null){
                // dialogType is set before the dialog opens so that confirming runs the delete
                // branch of onDialogConfirm.
                dialogType=1;

                Docs doc= daoManager.getDoc(listDocs.get(selectPos).getID());
                if(doc==null){
                    return;
                }
                String name= KeyUtils.getDocPrefix(doc.getType());
                showDialog("删除提醒","确定要删除此"+name,null,"删除",R.color.color_red);
            }
        }
    }

    @Override
    public void onDocShare() {
        setLoginUser();
        if(UserContants.userBean==null){
            login(LoginActivity.class);
            return;
        }
        // After the login check, sharing also needs VIP status.
        if(!isVip()){
            showVipDialog("此功能VIP用户独享","S");
            return;
        }
        if(selectPos>-1&&selectPos<listDocs.size()){
            try{
                Docs doc= daoManager.getDoc(listDocs.get(selectPos).getID());
                if(doc==null){
                    return;
                }
                String suffix= KeyUtils.getDocSuffix(doc.getType());
                String prefix=KeyUtils.getDocPrefix(doc.getType());
                // Builds the document's saved file path from the root base path, the user id, the
                // document title and the type's suffix. For example, with base "/x", user 5 and
                // title "a", the path is "/x/user_5/a" followed by the suffix.
                String savePath=doc.getFile().getRootFile().getBasePath()+"/user_"+DaoManager.userId+"/"+listDocs.get(selectPos).getDocTitle()+suffix;
                //判断是否需要保存
                if(doc.getStatus()==0||!FileUtils.isFileExist(savePath)){
                    dialogType=2;
                    showDialog("操作提醒",prefix+"未保存，请先保存！",null,"查看",0);
                    return;
                }

                setLoginUser();
                if(UserContants.userBean==null){

                    return;
                }


                if(DaoManager.userId<=0){
                    return;
                }
                String path=getExternalFilesDir(null)+"/share/doc/";
                if(!FileUtils.isFolderExist(path)){
                    FileUtils.makeDirs(path);
                }
                // Empties the share folder, then creates a new subfolder named after the current
                // time in milliseconds.
                FileDocUtils.deleteFile(new File(path));
                path=path+System.currentTimeMillis()+"/";
                if(!FileUtils.isFolderExist(path)){
                    FileUtils.makeDirs(path);
                }
                listDocs.get(selectPos).getDocTitle();
                if(!FileUtils.isFileExist(savePath)){
                    return;
                }
                // The file handed to the share popup is the saved document at savePath.
                shareDocView.setFilePath(savePath);
                XPopup.Builder builder = new XPopup.Builder(this)
                        .dismissOnBackPressed(true)
                        .dismissOnTouchOutside(true);
                builder.asCustom(shareDocView).show();
                // Records a share action through addHandle only when KeyUtils returns a share type
                // for this document type.
                String type=KeyUtils.getShareType(listDocs.get(selectPos).getType());
                if(!StringUtils.isEmpty(type)){
                    addHandle(type);
                }
            }catch (Exception e){
                ToastUtils.show(this, "分享失败");
            }
        }
    }

    @Override
    public void OnItemClick(View itemView, int pos) {
        // Ignores taps while a previous open is still inside its 500 ms lock.
        if(isGoEdit){
            return;
        }
        if(pos<0||pos>=listDocs.size()) {
            return;
        }


        // Types 6, 4, 2 and 8 open in KdocsActivity below. They also need a logged-in user and a
        // non-zero SharedUtils.getCould value; otherwise noCloud is shown.
        if (listDocs.get(pos).getType()==6||
                listDocs.get(pos).getType()==4||
                listDocs.get(pos).getType()==2||
                listDocs.get(pos).getType()==8){
            setLoginUser();
            if(UserContants.userBean==null){
                login(LoginActivity.class);
                return;
            }
            if(SharedUtils.getCould(this)==0){
                noCloud();
                return;
            }
        }


        // Reads the stored record again; if it is gone, the tap does nothing.
        Docs doc= daoManager.getDoc(listDocs.get(pos).getID());
        if(doc==null){
            return;
        }

        // The lock is set and its release is scheduled before the editor starts, so quick repeat
        // taps within 500 ms are dropped.
        isGoEdit=true;
        handler.sendEmptyMessageDelayed(GOEDIT,500);
        // The document is saved to history and its update type is recorded before the type
        // dispatch. A type with no branch below is still recorded, but no screen opens.
        daoManager.saveHistoryDoc(doc);

        String updateType= KeyUtils.getUpdateType(doc.getType());
        if(!StringUtils.isEmpty(updateType)){
            addHandle(updateType);
        }


        if(doc.getType()==1){
            intent=new Intent(this, XlsxEditorActivity.class);
            // Passes fixed theme colour components and an alpha value to the spreadsheet editor.
            intent.putExtra("themeR",31);
            intent.putExtra("themeG",187);
            intent.putExtra("themeB",125);
            intent.putExtra("themeA",0.15f);
            intent.putExtra("docId", listDocs.get(pos).getID());
            Jump(intent);
        }else if(doc.getType()==3||doc.getType()==7){
            intent=new Intent(this, TxtEditorActivity.class);
            intent.putExtra("docId", listDocs.get(pos).getID());
            Jump(intent);
        }else if(doc.getType()==9){
            intent=new Intent(this, DoodleActivity.class);
            intent.putExtra("docId", listDocs.get(pos).getID());
            Jump(intent);
        }else if(doc.getType()==10){
            intent=new Intent(this, TxtEditorActivity.class);
            intent.putExtra("docId", listDocs.get(pos).getID());
            Jump(intent);
        }else if(doc.getType()==6||
                doc.getType()==4||
                doc.getType()==2||
                doc.getType()==8){
            intent=new Intent(this, KdocsActivity.class);
            intent.putExtra("docId", doc.getID());
            Jump(intent);

        }

    }

    @Override
    public void OnItemLongClick(View itemView, int pos) {

    }
}
