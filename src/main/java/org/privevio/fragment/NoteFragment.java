/*
 * Shows the signed-in user's notes as a paged list held in listChapters, which NoteAdapter draws
 * with one extra row ahead of it, so list index i is adapter position i+1. Pages of 30 come from
 * the getChapters request, and onSuccess wraps every response in a Message for the handler. The
 * handler merges each page, reconciles it with local unsynced notes from DaoManager, and writes
 * the list to a JSON cache that initDatas reads back on the next start. Editor and sync events
 * arrive through the public update, move and delete methods; they change listChapters, then post a
 * handler message that notifies the adapter. Rows below topIndex are shielded from deletion, new
 * or edited notes go in at topIndex, and a long press starts an action mode whose menu and popup
 * act on selectPos.
 */
package org.privevio.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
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

import org.greenrobot.eventbus.EventBus;
import org.privevio.activity.EditorActivity;
import org.privevio.activity.HistoryNoteActivity;
import org.privevio.activity.HomeActivity;
import org.privevio.activity.JQApplication;
import org.privevio.activity.MoveNoteFileActivity;
import org.privevio.activity.MsgNotesActivity;
import org.privevio.activity.PreviewActivity;
import org.privevio.adapter.NoteAdapter;
import org.privevio.lib.bean.ChapterBean;
import org.privevio.lib.bean.ChapterDelBean;
import org.privevio.lib.bean.ChapterRenameBean;
import org.privevio.lib.bean.ChaptersBean;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.Note;
import org.privevio.lib.event.NoteEventMsg;
import org.privevio.lib.utils.HtmlUtils;
import org.privevio.lib.utils.NetworkUtils;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.TimeUtils;
import org.privevio.lib.utils.UserContants;
import org.privevio.listener.OnNoteMoreListener;
import org.privevio.listener.OnNoteMsgListener;
import org.privevio.listener.onLoadMoreListener;
import org.privevio.utils.OrderType;
import org.privevio.view.NoteMoreView;

import retrofit2.Response;

/**
 * 笔记列表
 */
public class NoteFragment extends HomeFragment implements OnNoteMoreListener,OnNoteMsgListener {

    /**
     * Cache of listChapters as JSON. It is rewritten whenever the list is non-empty after a server
     * page, an insert, an update or a move, and is read once by getCacheNotes.
     */
    private static final String notePath= JQApplication.AppPath + "/cache/notes.json";
    private RecyclerView recyclerNotes;

    /**
     * Sort key sent as the order parameter of every getChapters request.
     */
    protected String order= OrderType.UPDATETIME;
    /**
     * Server offset of the page to request next. Load-more adds 30 and refresh or a user change
     * sets it to 0. Each DELETENOTE subtracts one, and a failed load-more subtracts 30. A value of
     * 0 also marks the first page, which replaces the list and may receive local notes.
     */
    protected int start=0;
    /**
     * The same list object is handed to NoteAdapter, so every change to it must be followed by an
     * adapter notify call, which this class sends through the handler.
     */
    private List<ChapterBean> listChapters;
    private NoteAdapter noteAdapter;
    private ChaptersBean chaptersBean;
    /**
     * Holds the last Message built for the handler. A new Message is created before each send,
     * because a Message that is already queued must not be sent again.
     */
    private Message msg;
    private String apiName="";
    private NoteMoreView noteMoreView;
    private BasePopupView morePopupView;
    private DaoManager daoManager;
    private ChapterDelBean chapterDelBean;
    private ChapterRenameBean chapterRenameBean;
    private BasePopupView delPopupView;
    /**
     * Index in listChapters of the row that the click, action mode or popup acts on. A value of -1
     * means nothing is selected.
     */
    private int selectPos=-1;
    /**
     * Third argument to setEdit when the action mode ends. sendDelNote sets it to 1 and
     * onDestroyActionMode resets it to 0 after using it, so only the teardown that follows a
     * delete passes 1.
     */
    private int ActionModeType=0;
    /**
     * First list index that holds ordinary notes. Rows 0 and 1 are kept by removeChapters(2) and
     * refused by the delete menu. New and edited notes are inserted here, and getCacheNotes checks
     * the owner of the cached row at this index.
     */
    private int topIndex=2;
    /**
     * Handler codes for local list changes. Server responses use the codes 1, 2 and 3 chosen in
     * onSuccess.
     */
    private static final int ITEMNOTE=1006;
    private static final int ADDNOTE=2001;
    private static final int SAVENOTE=2002;
    private static final int UPDATENOTE=2003;
    private static final int DELETENOTE=2004;
    /**
     * Debounce flag set on an item tap and cleared by ITEMNOTE 2000 ms later, so repeated taps
     * within that time are ignored.
     */
    public boolean itemOnCilck=false;

  /**
   * The Handler is built with no Looper argument, so it runs on the Looper of the thread that
   * created the fragment. Response handling, delayed posts and adapter notifications therefore run
   * there one at a time.
   */
  private Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if(start==0&&msg.obj!=null&&((ChaptersBean) msg.obj).getStateCode()==0){
                        // A successful first page (start 0) replaces the whole list. Later pages are
                        // appended after de-duplication.
                        listChapters.clear();
                    }
                    // Clearing loading lets the scroll listener ask for the next page again.
                    loading=false;
                    chaptersBean=(ChaptersBean) msg.obj;
                    // Setting the adapter's loading flag to true blocks the scroll listener. It is
                    // cleared only when the page holds at least 30 items, so a short page of, say,
                    // 12 items stops paging until a later full page arrives.
                    noteAdapter.setLoading(true);
                    if(chaptersBean !=null){
                        if(chaptersBean.getStateCode()==0) {
                            if(chaptersBean.getData()!=null&&chaptersBean.getData().getChapters()!=null){
                                noteAdapter.setMsgNum(chaptersBean.getData().getMsgNum());
                                if(chaptersBean.getData().getChapters().size()>=30)
                                    noteAdapter.setLoading(false);
                                // The order matters. goRepeat first trims items already in the
                                // list. On the first page, goNewNote may then insert the newest
                                // local note. testingNoSync reconciles the page with unsynced
                                // local notes last, and only then is the page appended.
                                goRepeat(chaptersBean.getData().getChapters());
                                if(start==0&&HomeActivity.isCreateNote){
                                   goNewNote(chaptersBean.getData().getChapters());
                                }
                                listChapters.addAll(testingNoSync(chaptersBean.getData().getChapters()));
                            }

                        }
                    }
                    // The cache is written only when the list has rows, so an empty result keeps
                    // the previous file.
                    if (listChapters != null && listChapters.size() > 0) {
                        Gson gson = new Gson();
                        FileUtils.writeFile(notePath, gson.toJson(listChapters), false);
                    }
                    noteAdapter.notifyDataSetChanged();
                    swipeRefresh.setRefreshing(false);
                    break;
                case 2:
                    // On a successful server delete, the local delete event is sent through
                    // sendDelNote, which still reads selectPos. The selection must therefore stay
                    // set until this response arrives.
                    chapterDelBean=(ChapterDelBean) msg.obj;
                    if(chapterDelBean!=null) {
                        ToastUtils.show(getActivity(),chapterDelBean.getMsg());
                        if(chapterDelBean.getStateCode()==0) {
                            sendDelNote();
                        }
                    }
                    break;
                case 3:
                    chapterRenameBean=(ChapterRenameBean) msg.obj;
                    if(chapterRenameBean!=null) {
                        ToastUtils.show(getActivity(),chapterRenameBean.getMsg());
                        if(chapterRenameBean.getStateCode()==0) {
                            // The new title is stored in the local database first. renameChapter
                            // then updates the selected row and posts UPDATENOTE, and the edit
                            // mode is left.
                            daoManager.setNoteTitle(chapterRenameBean.getData().getTitle(),chapterRenameBean.getData().getId());
                            renameChapter();
                            onCancelEdit();
                        }
                    }
                    break;
                case ADDNOTE:
                    ChapterBean bean=(ChapterBean)msg.obj;
                    if(bean==null)
                        return;
                    // This is the only code where the handler itself changes the list; for the
                    // others, callers change the list before posting. The adapter position is
                    // topIndex+1 because of the leading row, and the range-changed call rebinds
                    // every row shifted down by the insert.
                    listChapters.add(topIndex,bean);
                    noteAdapter.notifyItemInserted(topIndex+1);
                    recyclerNotes.scrollToPosition(0);
                    noteAdapter.notifyItemRangeChanged(topIndex+1,listChapters.size()-topIndex);
                    if (listChapters != null && listChapters.size() > 0) {
                        Gson gson = new Gson();
                        FileUtils.writeFile(notePath, gson.toJson(listChapters), false);
                    }
                    break;
                case UPDATENOTE:
                    if(noteAdapter!=null){
                        noteAdapter.notifyDataSetChanged();
                    }
                    if (listChapters != null && listChapters.size() > 0) {
                        Gson gson = new Gson();
                        FileUtils.writeFile(notePath, gson.toJson(listChapters), false);
                    }
                    break;
                case SAVENOTE:
                    int noteIndex=msg.arg1;
                    // The caller has already moved the row in listChapters from arg1 to topIndex,
                    // so only the adapter is told. Both positions get +1 for the leading row; for
                    // example, noteIndex 5 moves adapter row 6 to row 3.
                    noteAdapter.notifyItemMoved(noteIndex+1,topIndex+1);
                    recyclerNotes.scrollToPosition(0);
                    noteAdapter.notifyItemRangeChanged(topIndex+1,listChapters.size()-topIndex);
                    if (listChapters != null && listChapters.size() > 0) {
                        Gson gson = new Gson();
                        FileUtils.writeFile(notePath, gson.toJson(listChapters), false);
                    }
                    break;
                case DELETENOTE:
                    try {
                        // One row fewer is held, so the next page's offset is lowered by one.
                        start--;
                        int delIndex=msg.arg1;
                        // The caller has already removed index arg1 from listChapters, and its
                        // adapter position is arg1+1. Any exception from the notify calls is
                        // swallowed.
                        noteAdapter.notifyItemRemoved(delIndex+1);
                        noteAdapter.notifyItemRangeChanged(1,listChapters.size());

                    }catch (Exception e){}
                    break;
                case ITEMNOTE:
                    // Ends the two-second tap debounce started in OnItemClick.
                    itemOnCilck=false;
                    break;
            }
        }
    };

    /**
     * Uses selectPos, so it must run before onCancelEdit clears the selection. Setting titleStatus
     * to 1 makes onNoteRename offer this title as the hint the next time.
     */
    private void renameChapter() {
        listChapters.get(selectPos).setTitle(chapterRenameBean.getData().getTitle());
        listChapters.get(selectPos).setTitleStatus(1);
        handler.sendEmptyMessage(UPDATENOTE);
    }

    private void goNewNote(List<ChapterBean> listChapter) {
        if(listChapter!=null){
            // A note is inserted only if it is in contents 1 and fully synced: it has a sync id,
            // and both the note and its files have sync status 1.
            Note note=daoManager.getNewNote(1L);
            if(note!=null&&note.getSyncId()>0&&note.getSyncStatus()==1
            &&note.getFiles()!=null&&note.getFiles().getSyncStatus()==1
            &&note.getContentsId()==1L){
                // Nothing is done if the page has no row at topIndex, or if that row is already
                // this note.
                if(listChapter.size()<=topIndex||listChapter.get(topIndex).getId()==note.getSyncId()){
                    return;
                }
                // Nothing is done unless the local update time is later than the topIndex row's
                // date after converting that date with dateToTimestamp.
                if(note.getUpdateTime()<= TimeUtils.dateToTimestamp(listChapter.get(topIndex).getUpdateTime())){
                    return;
                }
                String html="";
                if(!StringUtils.isEmpty(note.getHtml())){
                    html=note.getHtml();
                }
                // A note with no desc and no "<img" in its html counts as empty and is not listed.
                // testingNoSync and updateNote(Note) use the same test.
                if(!StringUtils.isEmpty(note.getDesc())||html.toLowerCase().indexOf("<img")>-1){
                    ChapterBean bean=new ChapterBean();
                    bean.setId(note.getSyncId());
                    bean.setTitle(note.getTitle());
                    bean.setTitleStatus(note.getTitleStatus());
                    bean.setContentsId(note.getContentsId());
                    bean.setSee(note.getSee());
                    bean.setUpdateTime(TimeUtils.timestampToDate(note.getUpdateTime()));
                    // createTime is also taken from the update time, because the Note's creation
                    // time is not read here.
                    bean.setCreateTime(TimeUtils.timestampToDate(note.getUpdateTime()));
                    bean.setType(0);
                    if (UserContants.userBean != null) {
                        bean.setUserId(UserContants.userBean.getId());
                    }
                    bean.setLocalId(note.getId());
                    if(note.getNoteImage()!=null){
                        if(note.getNoteImage().getImage()!=null){
                            // A remote image gets the fixed query suffix, and a local image path
                            // is used as is. With no image at all, the default from SharedUtils is
                            // used.
                            bean.setImgUrl(note.getNoteImage().getImage().getImgUrl()+"?imageView2/1/w/150/h/150");
                        }else if(note.getNoteImage().getLocalImage()!=null){
                            bean.setImgUrl(note.getNoteImage().getLocalImage().getImgUrl());
                        }else{
                            bean.setImgUrl(SharedUtils.getDefalutImg(getActivity()));
                        }
                    }else{
                        bean.setImgUrl(SharedUtils.getDefalutImg(getActivity()));
                    }
                    listChapter.add(topIndex,bean);
                }
            }

        }
    }
    /**
     * Adjusts a server page against the local notes of contents 1 that are not yet synced, and
     * returns the same list object after changing it in place. An empty or null page is returned
     * untouched.
     */
    private List<ChapterBean> testingNoSync(List<ChapterBean> listChapter) {
        if(listChapter!=null&&listChapter.size()>0){
            List<Note>userNoSyncNotes=daoManager.getUserNoSyncNotes(1L);
            if(userNoSyncNotes!=null&&userNoSyncNotes.size()>0){
                int userSize=userNoSyncNotes.size();
                for(int i=0;i<userSize;i++){
                    // If the note already has a server id, its row in this page is looked up. If
                    // the note is not in the page, nothing changes for it.
                    if(userNoSyncNotes.get(i).getSyncId()>0){
                        int listSize=listChapter.size();
                        for(int j=0;j<listSize;j++){
                            if(listChapter.get(j).getId()==userNoSyncNotes.get(i).getSyncId()){
                                String html="";
                                if(!StringUtils.isEmpty(userNoSyncNotes.get(i).getHtml())){
                                    html=userNoSyncNotes.get(i).getHtml();
                                }
                                // An empty local note hides its server row when the server time
                                // minus the local time is at most 30. For example, 1000 - 980 = 20
                                // hides the row, while 1000 - 960 = 40 keeps it.
                                if(StringUtils.isEmpty(userNoSyncNotes.get(i).getDesc())
                                        &&html.toLowerCase().indexOf("<img")<0) {
                                    long chUpdateTime= TimeUtils.dateToTimestamp(listChapter.get(j).getUpdateTime());
                                    if(chUpdateTime-userNoSyncNotes.get(i).getUpdateTime()<=30){
                                        // The row is removed and the break below runs at once, so
                                        // the inner loop never reads past the shortened list.
                                        listChapter.remove(j);
                                    }
                                }else{
                                    // A non-empty local edit keeps the row but marks it unsynced
                                    // and uses the local title. The image changes only when the
                                    // local note has a remote image, or falls back to the default
                                    // when it has no noteImage at all. A noteImage with only a
                                    // local image keeps the server's url.
                                    listChapter.get(j).setSync(false);
                                    listChapter.get(j).setTitle(userNoSyncNotes.get(i).getTitle());
                                    if (userNoSyncNotes.get(i).getNoteImage() != null) {
                                        if (userNoSyncNotes.get(i).getNoteImage().getImage() != null) {
                                            listChapter.get(j).setImgUrl(userNoSyncNotes.get(i).getNoteImage().getImage().getImgUrl() + "?imageView2/1/w/150/h/150");
                                        }
                                    } else {
                                        listChapter.get(j).setImgUrl(SharedUtils.getDefalutImg(getActivity()));
                                    }
                                }
                                break;
                            }
                        }
                    }else {
                        // Never-synced notes are added only on the first page, so they appear
                        // once. Each is inserted at topIndex, so later entries of userNoSyncNotes
                        // end up above earlier ones.
                        if(start==0){
                            String html="";
                            if(!StringUtils.isEmpty(userNoSyncNotes.get(i).getHtml())){
                                html=userNoSyncNotes.get(i).getHtml();
                            }
                            if(StringUtils.isEmpty(userNoSyncNotes.get(i).getDesc())&&html.toLowerCase().indexOf("<img")<0)
                                continue;
                            ChapterBean bean=new ChapterBean();
                            bean.setId(userNoSyncNotes.get(i).getSyncId());
                            bean.setTitle(userNoSyncNotes.get(i).getTitle());
                            bean.setTitleStatus(userNoSyncNotes.get(i).getTitleStatus());
                            bean.setContentsId(userNoSyncNotes.get(i).getContentsId());
                            bean.setSee(userNoSyncNotes.get(i).getSee());
                            bean.setUpdateTime(TimeUtils.timestampToDate(userNoSyncNotes.get(i).getUpdateTime()));
                            bean.setCreateTime(TimeUtils.timestampToDate(userNoSyncNotes.get(i).getUpdateTime()));
                            bean.setType(0);
                            bean.setSync(false);
                            if (UserContants.userBean != null) {
                                bean.setUserId(UserContants.userBean.getId());
                            }
                            bean.setLocalId(userNoSyncNotes.get(i).getId());
                            if(userNoSyncNotes.get(i).getNoteImage()!=null){
                                if(userNoSyncNotes.get(i).getNoteImage().getImage()!=null){
                                    bean.setImgUrl(userNoSyncNotes.get(i).getNoteImage().getImage().getImgUrl()+"?imageView2/1/w/150/h/150");
                                }else if(userNoSyncNotes.get(i).getNoteImage().getLocalImage()!=null){
                                    bean.setImgUrl(userNoSyncNotes.get(i).getNoteImage().getLocalImage().getImgUrl());
                                }else{
                                    bean.setImgUrl(SharedUtils.getDefalutImg(getActivity()));
                                }
                            }else{
                                bean.setImgUrl(SharedUtils.getDefalutImg(getActivity()));
                            }
                            listChapter.add(topIndex,bean);
                        }
                    }

                }
            }

        }
        return listChapter;
    }

    /**
     * Drops the front of an incoming page that overlaps rows already listed. It searches from the
     * end of listChapters for the id of the page's first item and removes that many items from the
     * page. For example, with 40 rows and a match at index 37, the first 3 incoming items are
     * dropped; with no match, nothing is dropped.
     */
    private void goRepeat(List<ChapterBean> chapters) {
        if(chapters.size()<=0)
            return;
        int listLength=listChapters.size();
        int removeLength=0;
        for(int i=listLength-1;i>=0;i--){
            if(chapters.get(0).getId()==listChapters.get(i).getId()){
                removeLength=listLength-i;
                break;
            }
        }
        for(int i=0;i<removeLength;i++){
            if(chapters.size()>0)
              chapters.remove(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void setContentView() {
        layout=R.layout.fragment_note;
    }


    /**
     * swipeRefresh and noteMoreView must exist before setListener attaches listeners to them.
     */
    @Override
    public void initViews() {
        recyclerNotes=(RecyclerView)view.findViewById(R.id.recyclerNotes);
        swipeRefresh=(SwipeRefreshLayout)view.findViewById(R.id.swipeRefresh);
        noteMoreView=new NoteMoreView(getActivity());
    }



    /**
     * The cache is loaded before the adapter is built, so cached rows show at once. getNotes then
     * receives 0 when cached rows exist and 2 when none do, and disMissLoading runs right away
     * only when cached rows exist.
     */
    @Override
    public void initDatas() {
        super.initDatas();
        daoManager=DaoManager.getInstance(getActivity());
        linearLayoutManager=new LinearLayoutManager(getActivity());
        recyclerNotes.setLayoutManager(linearLayoutManager);
        recyclerNotes.setItemAnimator(new DefaultItemAnimator());
        swipeRefresh.setProgressViewOffset(false,0,200);

        listChapters=new ArrayList<>();
        getCacheNotes();
        noteAdapter=new NoteAdapter(listChapters,getActivity(),this);
        recyclerNotes.setAdapter(noteAdapter);
        int res=2;
        if(listChapters.size()>0){
            res=0;
        }
        getNotes(res);
        if(listChapters.size()>0){
            disMissLoading();
        }
    }

    /**
     * Runs only for a signed-in user. The cache is used only if it has at least 3 entries and the
     * entry at index 2 belongs to the current user, so a file written for another account is
     * ignored. Any read or parse error is swallowed and the list stays empty.
     */
    private void getCacheNotes() {
        if (UserContants.userBean != null) {
            try {
                if (FileUtils.isFileExist(notePath)) {
                    StringBuilder readFile = FileUtils.readFile(notePath,"utf-8");
                    Gson gson = new Gson();
                    ChapterBean chapterBean[]=gson.fromJson(readFile.toString(), ChapterBean[].class);
                    // Arrays.asList returns a fixed-size view, and addAll copies it into
                    // listChapters, so listChapters stays an ArrayList that can grow and shrink.
                    List<ChapterBean> queryList= Arrays.asList(chapterBean);
                    if(queryList!=null&&queryList.size()>=3){
                        if(queryList.get(2).getUserId()==UserContants.userBean.getId())
                            listChapters.addAll(queryList);
                    }
                }
            }catch (Exception e){}
        }

    }

    /**
     * Requests 30 items from offset start in contents 1, and adds sys=1 only for the first page.
     * res is passed on to sendParams unchanged.
     */
    private void getNotes(int res){
        params=new HashMap<>();
        params.put("order",order);
        params.put("start",start+"");
        params.put("num",30+"");
        params.put("contentsId","1");
        if(start==0)
            params.put("sys","1");
        apiName="getChapters";
        sendParams(apiAskService.getChapters(params),res);
    }

    /**
     * After a user change, every row after the first two is dropped, the offset is reset, and the
     * first page is requested 100 ms later. Its response then replaces the list.
     */
    @Override
    public void ResumeDatas() {
        super.ResumeDatas();
        if(isChangeUser()){
            removeChapters(2);
            noteAdapter.notifyDataSetChanged();
            start=0;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getNotes(2);
                }
            },100);
        }
    }
    /**
     * Always removes at startLength, because each removal shifts the next row into that slot. For
     * example, size 10 with startLength 2 makes 8 removals and keeps rows 0 and 1. A list of 2 or
     * fewer rows is left unchanged.
     */
    private void removeChapters(int startLength) {
        int length=listChapters.size();
        for(int i=startLength;i<length;i++){
            listChapters.remove(startLength);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        swipeRefresh.setOnRefreshListener(this);
        noteMoreView.setNoteMoreListener(this);
        noteAdapter.setOnNoteMoreListener(this);

        recyclerNotes.addOnScrollListener(new onLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Another page is loaded only when no load is in flight, the adapter has not
                // stopped paging after a short page, and a user is signed in.
                if(!loading&&!noteAdapter.isLoading()&&UserContants.userBean!=null) {
                    loading=true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The offset is advanced inside the delayed run. onFailure takes it
                            // back by 30 if this request fails.
                            start=start+30;
                            getNotes(0);
                        }
                    },300);
                }
            }
        });

    }


    /**
     * Re-requests the page at the current offset, which is not reset here.
     */
    @Override
    public void Refresh() {
        getNotes(2);
    }

    /**
     * After 500 ms the offset goes back to 0. The first-page response then replaces the list and
     * stops the spinner, and onFailure also stops it on error.
     */
    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start=0;
                getNotes(0);
            }
        },500);
    }

    @Override
    public void OnItemClick(View itemView, int position) {
        if(itemOnCilck)
            return;
        // A tap on the user's own note either moves the selection during action mode or, when
        // online, asks for camera and storage permissions; onPermission then opens the editor. A
        // tap on anyone else's note, or any tap while signed out, opens the preview with type 4
        // when online.
        if(UserContants.userBean!=null&&listChapters.get(position).getUserId()==UserContants.userBean.getId()){
          selectPos=position;
          if(HomeActivity.isActionMode){
              noteAdapter.setEdit(true,selectPos,0);
          }else {
              if(!NetworkUtils.isNetworkConnected(getActivity())){
                  ((HomeActivity)getActivity()).showNoNetWork();
                  return;
              }
              itemOnCilck=true;
              handler.sendEmptyMessageDelayed(ITEMNOTE,2000);
              initPermissions("android.permission.CAMERA","android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE");
          }
        }else{
            if(!NetworkUtils.isNetworkConnected(getActivity())){
                ((HomeActivity)getActivity()).showNoNetWork();
                return;
            }
            itemOnCilck=true;
            handler.sendEmptyMessageDelayed(ITEMNOTE,2000);
            intent=new Intent(getActivity(), PreviewActivity.class);
            intent.putExtra("chapterId",listChapters.get(position).getId());
            intent.putExtra("title",listChapters.get(position).getTitle());
            intent.putExtra("type",4);
            Jump(intent);
        }

    }

    /**
     * Only the user's own notes can be selected. The selection moves even when an action mode is
     * already running, but a second mode is never started. This fragment is the ActionMode
     * callback.
     */
    @Override
    public void OnItemLongClick(View itemView, int position) {
        if(UserContants.userBean!=null&&listChapters.get(position).getUserId()==UserContants.userBean.getId()){
            selectPos=position;
            noteAdapter.setEdit(true,selectPos,0);
            if(HomeActivity.isActionMode)
                return;
            HomeActivity.isActionMode=true;
            actionMode=((AppCompatActivity) getActivity()).startSupportActionMode(this);
        }
    }

    /**
     * Marks the first row matching the local id or the server id (each used only when positive) as
     * unsynced, then refreshes and rewrites the cache 200 ms later.
     */
    public void updateFailNote(long note,long chapterId) {
        if(listChapters==null)
            return;
        int length=listChapters.size();
        for(int i=0;i<length;i++){
            if((note>0&&listChapters.get(i).getLocalId()==note)||
                    (chapterId>0&&listChapters.get(i).getId()==chapterId)){
                listChapters.get(i).setSync(false);
                handler.sendEmptyMessageDelayed(UPDATENOTE,200);
                break;
            }
        }
    }

    /**
     * A note that now belongs to a contents other than 1 leaves this list. It is found by positive
     * local id or by server id, removed at once, and DELETENOTE tells the adapter 100 ms later
     * using the old index. A move that stays in contents 1 changes nothing.
     */
    public void moveNote(NoteEventMsg msg) {
        if(msg==null||listChapters==null)
            return;
        if(msg.getContentsId()!=1L){
            int length=listChapters.size();
            for(int i=0;i<length;i++){
                if((msg.getNoteId()>0&&listChapters.get(i).getLocalId()==msg.getNoteId())||
                        (listChapters.get(i).getId()>0&&listChapters.get(i).getId()==msg.getSyncId())){
                    listChapters.remove(i);
                    this.msg=new Message();
                    this.msg.what=DELETENOTE;
                    this.msg.arg1=i;
                    handler.sendMessageDelayed(this.msg,100);
                    break;
                }
            }
        }
    }

    /**
     * Finds the row by the note or by the event's ids, removes it at once, and posts DELETENOTE
     * with that index after 100 ms. If there is no match, nothing is done.
     */
    public void delNote(NoteEventMsg msg,Note note) {
        int delIndex=getNoteIndex(note,msg,null);
        if(delIndex>-1) {
            listChapters.remove(delIndex);
            this.msg = new Message();
            this.msg.what = DELETENOTE;
            this.msg.arg1 = delIndex;
            handler.sendMessageDelayed(this.msg, 100);
        }
    }

    /**
     * While the note or its files are still unsynced, it only refreshes. Otherwise the first row
     * matching the local id or the sync id takes the server id, and if that row was marked
     * unsynced it becomes synced with the note's update time. Any exception is swallowed.
     */
    public void updateSuccessNote(long noteId) {
        try {
            if(daoManager==null)
                daoManager=DaoManager.getInstance(getActivity());
            Note note = daoManager.findNote(noteId);
            if(note==null||listChapters==null)return;
            if(note.getSyncStatus()==0||(note.getFiles()!=null&&note.getFiles().getSyncStatus()==0)){
                handler.sendEmptyMessageDelayed(UPDATENOTE,200);
                return;
            }
            int length=listChapters.size();
            for(int i=0;i<length;i++){
                if(listChapters.get(i).getLocalId()==noteId||(note.getSyncId()>0&&listChapters.get(i).getId()==note.getSyncId())){
                    if(note.getSyncId()>0)
                    listChapters.get(i).setId(note.getSyncId());
                    if(!listChapters.get(i).isSync()){
                        listChapters.get(i).setSync(true);
                        listChapters.get(i).setUpdateTime(TimeUtils.timestampToDate(note.getUpdateTime()));
                    }
                    handler.sendEmptyMessageDelayed(UPDATENOTE,200);
                    break;
                }
            }
        }catch (Exception e){}
    }

    /**
     * Only adds rows: an existing match is left as it is. A given bean is used as is; otherwise a
     * bean is built from the note and marked unsynced when the note or its files have sync status
     * 0.
     */
    public void updateNote(Note note,ChapterBean bean) {
        int noteIndex=getNoteIndex(note,null,bean);
        if(noteIndex<0){
            if(bean!=null){
               msg=new Message();
               msg.what=ADDNOTE;
               msg.obj=bean;
               handler.sendMessage(msg);
            }else if(note!=null){
                msg=new Message();
                msg.what=ADDNOTE;
                ChapterBean chapterBean=getChapterBean(note);
                if(note.getSyncStatus()==0||(note.getFiles()!=null&&note.getFiles().getSyncStatus()==0)){
                    chapterBean.setSync(false);
                }
                msg.obj=chapterBean;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Handles three outcomes. An empty note (same test as goNewNote) loses its row. A changed note
     * is refreshed and moved to topIndex. A new note of contents 1 is added when the list already
     * has rows.
     */
    public void updateNote(Note note) {
        if(note!=null){
            int noteIndex=getNoteIndex(note,null,null);
            if(StringUtils.isEmpty(note.getDesc())&&note.getHtml().toLowerCase().indexOf("<img")<0){
                if(noteIndex>-1){
                    listChapters.remove(noteIndex);
                    msg=new Message();
                    msg.what=DELETENOTE;
                    msg.arg1=noteIndex;
                    handler.sendMessageDelayed(msg,100);
                }
                return;
            }
            if(noteIndex>-1){
                //内容有变化时更新列表项并移到顶部
                if(!HtmlUtils.equalHtml(DaoManager.recordHtml,note.getHtml())||!HtmlUtils.equalHtml(DaoManager.editAfterHtml,note.getHtml())) {
                    listChapters.get(noteIndex).setTitle(note.getTitle());
                    listChapters.get(noteIndex).setUpdateTime(TimeUtils.timestampToDate(note.getUpdateTime()));
                    listChapters.get(noteIndex).setImgUrl((note.getNoteImage() != null && note.getNoteImage().getImage() != null) ? note.getNoteImage().getImage().getImgUrl() + "?imageView2/1/w/150/h/150" : SharedUtils.getDefalutImg(getActivity()));
                    // A note already at topIndex needs no move, only a refresh.
                    if (noteIndex == topIndex) {
                        handler.sendEmptyMessage(UPDATENOTE);
                    } else {
                        // The old row shifts down one slot when the copy is inserted. For example,
                        // with noteIndex 5 and topIndex 2, the add puts the row at 2, the original
                        // moves to 6, and remove(6) drops it.
                        listChapters.add(topIndex, listChapters.get(noteIndex));
                        listChapters.remove(noteIndex + 1);
                        msg = new Message();
                        msg.what = SAVENOTE;
                        msg.arg1 = noteIndex;
                        handler.sendMessageDelayed(msg, 100);
                    }
                }
            }else{
                //添加一篇笔记
                if(listChapters!=null&&listChapters.size()>0&&note.getContentsId()==1L) {
                    msg = new Message();
                    msg.what = ADDNOTE;
                    msg.obj = getChapterBean(note);
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Builds a list row from a local note. It reads the signed-in user's id, so a user must be
     * signed in when it is called.
     */
    private ChapterBean getChapterBean(Note note) {
        ChapterBean bean = new ChapterBean();
        bean.setId(note.getSyncId());
        bean.setTitle(note.getTitle());
        bean.setTitleStatus(note.getTitleStatus());
        bean.setContentsId(note.getContentsId());
        bean.setSee(note.getSee());
        bean.setUpdateTime(TimeUtils.timestampToDate(note.getUpdateTime()));
        // createTime is filled only for never-synced notes; synced ones leave it unset.
        if (note.getSyncId() <= 0) {
            bean.setCreateTime(TimeUtils.timestampToDate(note.getUpdateTime()));
        }
        bean.setType(0);
        bean.setTop(0);
        bean.setUserId(UserContants.userBean.getId());
        if (note.getNoteImage() != null) {
            if (note.getNoteImage().getImage() != null) {
                bean.setImgUrl(note.getNoteImage().getImage().getImgUrl() + "?imageView2/1/w/150/h/150");
            } else if (note.getNoteImage().getLocalImage() != null) {
                bean.setImgUrl(note.getNoteImage().getLocalImage().getImgUrl());
            } else {
                bean.setImgUrl(SharedUtils.getDefalutImg(getActivity()));
            }
        } else {
            bean.setImgUrl(SharedUtils.getDefalutImg(getActivity()));
        }
        bean.setLocalId(note.getId());
        return bean;
    }

    /**
     * Returns the first row matching any given argument. A note matches by positive server id
     * equal to its syncId, or by local id. An event matches by its positive noteId or syncId. A
     * bean matches by id. The result is -1 when there is no match or the list is empty.
     */
    private int getNoteIndex(Note note,NoteEventMsg msg,ChapterBean chapterBean) {
        if(listChapters!=null&&listChapters.size()>0){
            int length=listChapters.size();
            for(int i=0;i<length;i++) {
                if ((note!=null&&((listChapters.get(i).getId() > 0 && listChapters.get(i).getId() == note.getSyncId())
                        || listChapters.get(i).getLocalId() == note.getId())) ||
                        (msg!=null&&((msg.getNoteId()>0&&msg.getNoteId()==listChapters.get(i).getLocalId())||
                                (msg.getSyncId()>0&&msg.getSyncId()==listChapters.get(i).getId()))) ||
                                (chapterBean!=null&&listChapters.get(i).getId() == chapterBean.getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Both the more and the delete items always show in the bar.
        mode.getMenuInflater().inflate(R.menu.menu_action_edit_note, menu);
        menu.findItem(R.id.action_more).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.action_del).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_del:
                // Rows below topIndex, including the -1 of no selection, are never deleted.
                if(selectPos<topIndex)
                  break;
               delDialog();
                break;
            case R.id.action_more:
                if(UserContants.userBean==null){
                    login();
                    return false;
                }
                // The more popup needs a signed-in user; otherwise the login flow starts instead.
                morePopupView=new XPopup.Builder(getActivity()).asCustom(noteMoreView).show();
                break;
        }
        return false;
    }

    /**
     * Checks the network before showing the confirm dialog, because deleting a server note sends a
     * request.
     */
    private void delDialog() {
        if(!NetworkUtils.isNetworkConnected(getActivity())){
            ((HomeActivity)getActivity()).showNoNetWork();
            return;
        }
        delPopupView = new XPopup.Builder(getActivity())
                .asConfirm("删除提醒", "确定要删除此笔记吗？",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                               delNote();
                            }
                        })
                .show();
    }

    /**
     * Only the owner may delete. A note with a server id is deleted through the noteDel request,
     * and handler case 2 continues on success. A local-only note goes straight to sendDelNote.
     */
    private void delNote() {
        if( UserContants.userBean==null||UserContants.userBean.getId()!=listChapters.get(selectPos).getUserId()){
            ToastUtils.show(getActivity(),"无权操作");
            return;
        }
        if(listChapters.get(selectPos).getId()>0){
            sendParams(apiAskService.noteDel(listChapters.get(selectPos).getId()),1);
        }else{
           sendDelNote();
        }
    }

    /**
     * Builds a delete event of type 8004 carrying the local id when there is one, and the server
     * id otherwise. The event goes to daoManager.setMiddenContents and then to EventBus.
     */
    private void sendDelNote() {
        NoteEventMsg msg = new NoteEventMsg();
        msg.setType(8004);
        if (listChapters.get(selectPos).getLocalId() > 0) {
            msg.setNoteId(listChapters.get(selectPos).getLocalId());
        }else{
            msg.setSyncId(listChapters.get(selectPos).getId());
        }
        ActionModeType=1;
        daoManager.setMiddenContents(msg);
        // For a note that is local-only or unsynced, recordHtml is cleared and sendDelSave runs
        // before the delete event is posted.
        if(listChapters.get(selectPos).getId()<=0||!listChapters.get(selectPos).isSync()){
            //本地直接删除
            DaoManager.recordHtml="";
            sendDelSave();
        }
        EventBus.getDefault().post(msg);
        onCancelEdit();
    }
    /**
     * Looks the note up by local id, or by server id when there is no local id, and posts a type
     * 8003 event with saveType 3, its id and its html. Nothing is posted if no note is found.
     */
    private void sendDelSave() {
        Note note=null;
        if (listChapters.get(selectPos).getLocalId() > 0) {
            note=daoManager.findNote(listChapters.get(selectPos).getLocalId());
        }else{
            note=daoManager.findSyncNote(listChapters.get(selectPos).getId());
        }

        if (null != note) {
            NoteEventMsg msgs = new NoteEventMsg();
            msgs.setType(8003);
            msgs.setSaveType(3);
            msgs.setNoteId(note.getId());
            msgs.setHtml(note.getHtml());
            EventBus.getDefault().post(msgs);
        }
    }
    /**
     * Dismisses any open popup, clears the action-mode flags and the selection, and passes the
     * pending ActionModeType to the adapter once before resetting it to 0.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if(delPopupView!=null&&delPopupView.isShow())
            delPopupView.dismiss();
        if(morePopupView!=null&&morePopupView.isShow())
            morePopupView.dismiss();
        HomeActivity.isActionMode=false;
        actionMode=null;
        selectPos=-1;
        noteAdapter.setEdit(false,selectPos,ActionModeType);
        ActionModeType=0;
    }
    /**
     * Maps the response body's class to handler codes 1 to 3. Any other body leaves what at 0,
     * which the handler does not handle.
     */
    @Override
    public void onSuccess(Response response, int type) {
        super.onSuccess(response, type);
        msg=new Message();
        if(response.body() instanceof ChaptersBean){
            msg.what=1;
        }else if(response.body() instanceof  ChapterDelBean){
            msg.what=2;
        }else if(response.body() instanceof  ChapterRenameBean){
            msg.what=3;
        }
        msg.obj=response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String msg, int type) {
        super.onFailure(msg, type);
        // Undoes the 30-item advance made by the scroll listener, so the same page is requested
        // again on the next scroll.
        if(loading&&type==0&&start>=30)
            start=start-30;
        loading=false;
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onPermission() {
        // Opens the editor only when a row is still selected.
        if(selectPos>-1){
            jumpEdit();
        }
    }

    private void jumpEdit() {
        // Records a history entry for the note's local and server ids before the editor is opened.
        daoManager.saveHistoryNote(listChapters.get(selectPos).getLocalId(),listChapters.get(selectPos).getId());
        intent=new Intent(getActivity(), EditorActivity.class);
        intent.putExtra("chapterId",listChapters.get(selectPos).getId());
        intent.putExtra("noteId",listChapters.get(selectPos).getLocalId());
        Jump(intent);
    }

    /**移动到*/
    @Override
    public void onNoteMove() {

       // Passes the server id when there is one, and the local id otherwise, together with the
       // current contents id. The edit mode then ends.
       intent=new Intent(getActivity(), MoveNoteFileActivity.class);
        if(listChapters.get(selectPos).getId()>0){
            intent.putExtra("chapterId", listChapters.get(selectPos).getId());
        }else{
            intent.putExtra("noteId", listChapters.get(selectPos).getLocalId());
        }
        intent.putExtra("contentsId",listChapters.get(selectPos).getContentsId());
        Jump(intent);
        ActionModeType=0;
        onCancelEdit();
    }

    /**重命名*/
    @Override
    public void onNoteRename() {
        if(UserContants.userBean==null){
            login();
            return;
        }
        // selectPos is checked against the list bounds, and the note must belong to the signed-in
        // user.
        if(selectPos<0||selectPos>=listChapters.size())
            return;
        if(listChapters.get(selectPos).getUserId()!=UserContants.userBean.getId())
            return;
        // Only notes with a server id can be renamed. The current title is offered as the hint
        // only when titleStatus is 1.
        if(listChapters.get(selectPos).getId()>0){
            String hint=null;
            if(listChapters.get(selectPos).getTitleStatus()==1){
                hint=listChapters.get(selectPos).getTitle();
            }
            ((HomeActivity)getActivity()).addEditDialog("笔记标题",hint,"笔记名称");
        }else{
            ToastUtils.show(getActivity(),"未同步笔记不可重命名");
        }
    }

    public void setRename(String title) {
        if(StringUtils.isEmpty(title)||listChapters==null)
            return;
        // Relies on selectPos still pointing at the row chosen in onNoteRename. The server's reply
        // returns as handler case 3.
        if(listChapters.get(selectPos).getId()>0){
            apiName="renameChapter";
            sendParams(apiAskService.noteRename(listChapters.get(selectPos).getId(),title),1);
        }else{
            ToastUtils.show(getActivity(),"未同步笔记不可重命名");
        }
    }

    /**笔记历史*/
    @Override
    public void onNoteHistory() {
        if(!NetworkUtils.isNetworkConnected(getActivity())){
            ((HomeActivity)getActivity()).showNoNetWork();
            return;
        }
        // The local note is found by server id when there is one, and by local id otherwise.
        // History is opened for contents 1 with type 1.
        Note note=null;
        if(listChapters.get(selectPos).getId()>0){
            note = daoManager.findSyncNote(listChapters.get(selectPos).getId());
        }else{
            note = daoManager.findNote(listChapters.get(selectPos).getLocalId());
        }
        if(null!=note){
            intent=new Intent(getActivity(), HistoryNoteActivity.class);
            intent.putExtra("noteId",note.getId());
            intent.putExtra("type",1);
            intent.putExtra("contentsId",1L);
            Jump(intent);
        }else{
            ToastUtils.show(getActivity(),"此笔记暂无本地历史");
        }
        ActionModeType=0;
        onCancelEdit();
    }
    /**分享*/
    @Override
    public void onNoteShare() {
        if(!NetworkUtils.isNetworkConnected(getActivity())){
            ((HomeActivity)getActivity()).showNoNetWork();
            return;
        }
        // Only rows that have a server id and are synced can be shared. The preview gets the local
        // note id only when a local copy exists.
        if(listChapters.get(selectPos).getId()>0&&listChapters.get(selectPos).isSync()){
            Note note =daoManager.findSyncNote(listChapters.get(selectPos).getId());
            intent=new Intent(getActivity(),PreviewActivity.class);
            intent.putExtra("type",0);
            intent.putExtra("title","预览");
            intent.putExtra("chapterId",listChapters.get(selectPos).getId());
            if(note!=null){
                intent.putExtra("noteId",note.getId());
            }
            Jump(intent);
        }else{
            ToastUtils.show(getActivity(),"此条笔记未同步，请先同步云端再分享");
        }
        ActionModeType=0;
        onCancelEdit();
    }

    @Override
    public void onMsg() {
        // Opens the messages screen only for a signed-in user; otherwise the login flow starts
        // instead.
        if(UserContants.userBean==null){
            login();
            return;
        }
        Jump(MsgNotesActivity.class);
    }
}
