/*
 * Lets the user move one note into another folder: it loads the folder list from the server, can
 * create a new folder through an input popup, and then moves the note. A note that has a server id
 * (chapterId) is moved through a server call. Otherwise only the local database is updated. Every
 * network reply reaches onSuccess, which tags it by its body type and passes it to the Handler;
 * the Handler updates the list, inserts the new folder, or applies the confirmed move. A row tap
 * stores selectPos, the confirm dialog copies it into movePos, and movePos picks the target folder
 * id when the move result arrives and when the move event is posted.
 */
package org.privevio.activity;

import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.cytara.word.R;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import org.greenrobot.eventbus.EventBus;
import org.privevio.adapter.FileAdapter;
import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.bean.AddContentsBean;
import org.privevio.lib.bean.ChapterMoveBean;
import org.privevio.lib.bean.ContentsListsBean;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.Note;
import org.privevio.lib.event.FileEventMsg;
import org.privevio.lib.event.NoteEventMsg;
import org.privevio.lib.listener.OnRecyclerViewItemClickListener;
import org.privevio.lib.utils.TimeUtils;
import org.privevio.lib.utils.UserContants;
import org.privevio.view.EmptyView;

import retrofit2.Call;
import retrofit2.Response;

public class MoveNoteFileActivity extends BaseActivity implements OnRecyclerViewItemClickListener {
    private RecyclerView recyclerFiles;
    private FileAdapter fileAdapter;
    private ContentsListsBean contentsListsBean;
    private LinearLayoutManager linearLayoutManager;
    private EmptyView emptyView;
    private AddContentsBean addContentsBean;
    private ChapterMoveBean chapterMoveBean;
    private Message msg;
    /**
     * New folders are inserted at index 1, so whatever sits in row 0 stays first: a list [A, B]
     * becomes [A, New, B].
     */
    private int topIndex=1;
    private Note note;
    private DaoManager daoManager;
    /**
     * Server-side id of the note; a value of 0 or less sends the move down the local-only path in
     * moveDialog.
     */
    private long chapterId;
    /**
     * Row last tapped, or -1 before any tap; it is set even when the tap is then rejected.
     */
    private int selectPos = -1;
    /**
     * Snapshot of selectPos taken when the move is confirmed; case 3 and sendMoveNote read the
     * target folder id through it.
     */
    private int movePos = -1;
    private long noteId;
    public BasePopupView inputPopupView;
    /**
     * Folder the note came from, as passed in the intent (0 when absent); OnItemClick refuses to
     * move into it.
     */
    private long contentsId;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so the
     * view updates below run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // The what codes are set in onSuccess from the body type: 1 folder list, 2 new folder,
            // 3 move result.
            switch (msg.what) {
                case 1:
                    contentsListsBean = (ContentsListsBean) msg.obj;
                    if (contentsListsBean != null && contentsListsBean.getStateCode() == 0) {
                        if (contentsListsBean.getData() != null && contentsListsBean.getData().size() > 0) {
                            emptyView.setVisibility(View.GONE);

                            // A fresh adapter is built for every list reply instead of notifying
                            // the old one, so a refresh replaces all rows.
                            fileAdapter = new FileAdapter(contentsListsBean.getData(), MoveNoteFileActivity.this, MoveNoteFileActivity.this);
                            recyclerFiles.setAdapter(fileAdapter);
                        }else{
                            // A successful reply with no folders shows the empty view, the same as
                            // a failed reply.
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }else{
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    addContentsBean = (AddContentsBean) msg.obj;
                    if (addContentsBean != null) {
                        ToastUtils.show(MoveNoteFileActivity.this, addContentsBean.getMsg());
                        // The toast above is shown whatever the state code; the list is changed
                        // only on state 0 with a returned folder.
                        if (addContentsBean.getStateCode() == 0 && addContentsBean.getData() != null) {
                            // The new folder is inserted only when a list was already loaded;
                            // otherwise only the toast appears.
                            if (contentsListsBean != null && contentsListsBean.getData() != null) {
                                contentsListsBean.getData().add(topIndex,addContentsBean.getData());
                                fileAdapter.notifyItemInserted(topIndex);
                                recyclerFiles.scrollToPosition(topIndex);
                                // Rows from topIndex on are rebound because each one below the
                                // insert moved down by one position.
                                fileAdapter.notifyItemRangeChanged(topIndex, contentsListsBean.getData().size());
                                emptyView.setVisibility(View.GONE);

                                FileEventMsg fileEventMsg=new FileEventMsg();
                                // Type 8000 announces the new folder, with its bean, to EventBus
                                // subscribers elsewhere in the app.
                                fileEventMsg.setType(8000);
                                fileEventMsg.setContentsBean(addContentsBean.getData());
                                EventBus.getDefault().post(fileEventMsg);
                            }
                        }
                    }
                    break;
                case 3:
                    chapterMoveBean = (ChapterMoveBean) msg.obj;

                    if (chapterMoveBean != null) {
                        ToastUtils.show(MoveNoteFileActivity.this, chapterMoveBean.getMsg());
                        if (chapterMoveBean.getStateCode() == 0) {
                            if(note!=null){
                                // The server accepted the move, so the new contents id is mirrored
                                // into the local note, its history rows and its scan records.
                                // movePos holds the row that was confirmed in moveDialog.
                                daoManager.setNoteContents(note,contentsListsBean.getData().get(movePos).getId(), TimeUtils.getCurrentTime());
                                daoManager.setHistoryNoteContentIdbyLocalId(note.getId(),contentsListsBean.getData().get(movePos).getId());
                                daoManager.setOcrScanContentsId(note.getId(),contentsListsBean.getData().get(movePos).getId());

                            }

                            // The event is posted before finish because sendMoveNote reads
                            // contentsListsBean and movePos.
                            sendMoveNote();
                            finish();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Posts a type 8008 event that carries the note's local id, its server id, and the target
     * folder id read through movePos. The server's chapter data is attached only when a move reply
     * has been stored in chapterMoveBean, which happens only on the server path.
     */
    private void sendMoveNote() {

        NoteEventMsg msg = new NoteEventMsg();
        msg.setType(8008);
        msg.setNoteId(noteId);
        msg.setSyncId(chapterId);
        msg.setContentsId(contentsListsBean.getData().get(movePos).getId());
        if (chapterMoveBean != null) {
            msg.setChapterBean(chapterMoveBean.getData());
        }
        EventBus.getDefault().post(msg);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_move_note_file);
    }

    @Override
    public void initViews() {
        recyclerFiles = (RecyclerView) findViewById(R.id.recyclerFiles);
        emptyView = (EmptyView) findViewById(R.id.emptyView);

    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.move_file_name));

        // Missing extras read as 0, and the lookups below treat that value as "unknown".
        noteId = getIntent().getLongExtra("noteId", 0);
        chapterId = getIntent().getLongExtra("chapterId", 0);
        contentsId= getIntent().getLongExtra("contentsId", 0);
        daoManager = DaoManager.getInstance(this);

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerFiles.setLayoutManager(linearLayoutManager);
        recyclerFiles.setItemAnimator(new DefaultItemAnimator());

        emptyView.setEmptyContent("您还没有文件，赶快创建吧！");
        emptyView.setVisibility(View.GONE);
        // The note is found by whichever id was given, and the other id is filled in from it. For
        // example, noteId 12 with chapterId 0 finds note 12 and takes chapterId from its sync id.
        if (noteId > 0) {
            note = daoManager.findNote(noteId);
            if(note!=null&&chapterId<=0){
                chapterId = note.getSyncId();
            }
        } else {
            note = daoManager.findSyncNote(chapterId);
            if (note != null&&noteId<=0) {
                noteId = note.getId();
            }
        }
        getContents();
    }

    /**
     * Without a logged-in user no request is sent, and the list and empty view both stay hidden.
     */
    private void getContents() {
        if (UserContants.userBean != null) {
            Call<ContentsListsBean> call = apiAskService.contentsLists(1);
            // The reply is routed by its body type in onSuccess, not by this request code.
            sendParams(call, 2);

        }
    }


    @Override
    public void setListener() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_file, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_new_file:
                // Creating a folder needs a logged-in user, so a guest is sent to the login screen
                // instead.
                if (UserContants.userBean == null) {
                    login(LoginActivity.class);
                } else {
                    addEditDialog("新建文件", null, "文件名");

                }
                break;
            default:
                break;

        }
        return true;
    }

    /**
     * Opens a text-input popup with the given title, prefilled text and hint. The popup neither
     * closes itself nor closes on back, so empty input keeps it open with a prompt. Valid input
     * closes it and sends an add-folder request, whose reply lands in handler case 2.
     */
    public void addEditDialog(String title, final String name, final String hint) {


        inputPopupView = new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .autoDismiss(false)
                .autoOpenSoftInput(true)
                .isRequestFocus(false)
                .asInputConfirm(title,  null, name,
                        hint,
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                if (!StringUtils.isEmpty(text)) {
                                    if (inputPopupView != null) {
                                        inputPopupView.dismiss();
                                        hideInput();
                                    }

                                    Call<AddContentsBean> call = apiAskService.addContents(text);
                                    sendParams(call, 1);
                                } else {
                                    ToastUtils.show(MoveNoteFileActivity.this, "请输入" + hint);
                                }

                            }
                        });
        inputPopupView.show();

    }

    @Override
    public void Refresh() {
        getContents();
    }

    /**
     * A new Message is built for each reply, because a Message already handed to the Handler
     * cannot be sent again. A body of any other type keeps what 0, which the Handler ignores.
     */
    @Override
    public void onSuccess(Response response, int requestCode) {
        super.onSuccess(response, requestCode);
        msg = new Message();
        if (response.body() instanceof ContentsListsBean) {
            msg.what = 1;
        } else if (response.body() instanceof AddContentsBean) {
            msg.what = 2;
        }else if(response.body() instanceof  ChapterMoveBean){
            msg.what = 3;
        }
        msg.obj = response.body();

        handler.sendMessage(msg);
    }

    @Override
    public void OnItemClick(View view, int position) {

        // selectPos is stored before the checks, and the confirm dialog reads it later.
        selectPos=position;
        // Tapping the note's current folder is rejected. The check compares against the local note
        // and against the contentsId extra, so it works even when no local note was found.
        if(note!=null&&note.getContentsId()==contentsListsBean.getData().get(position).getId()){
            ToastUtils.show(MoveNoteFileActivity.this,"笔记已存在当前文件下");
            return;
        }
        if(contentsId>0){
            if(contentsId==contentsListsBean.getData().get(position).getId()){
                ToastUtils.show(MoveNoteFileActivity.this,"笔记已存在当前文件下");
                return;
            }
        }
        // selectPos equals position here, so the dialog names the tapped folder.
        moveDialog(contentsListsBean.getData().get(selectPos).getName());
    }

    /**
     * Asks for confirmation before moving the note into the chosen folder; nothing changes if the
     * dialog is cancelled.
     */
    private void moveDialog(String fileName) {
        new XPopup.Builder(this)
                .asConfirm("移动提醒", "确定要移动此笔记到‘" + fileName + "’文件下吗？",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Taking the snapshot at confirm time keeps a later tap from
                                // changing which folder the move result is applied to.
                                movePos = selectPos;
                                if (chapterId>0) {
                                    Call<ChapterMoveBean> call = apiAskService.noteMove(chapterId, contentsListsBean.getData().get(selectPos).getId());
                                    // Only the request is sent here; case 3 updates the local
                                    // records, posts the event and closes the screen once the
                                    // server answers with state 0.
                                    sendParams(call, 1);
                                }else{
                                    // Unsynced note: its folder id, history rows and scan records
                                    // are updated locally at once. When no local note was found,
                                    // nothing happens and the screen stays open.
                                    if(note!=null){
                                        daoManager.setNoteContents(note,contentsListsBean.getData().get(selectPos).getId(), TimeUtils.getCurrentTime());
                                        daoManager.setHistoryNoteContentIdbyLocalId(note.getId(),contentsListsBean.getData().get(selectPos).getId());
                                        daoManager.setOcrScanContentsId(note.getId(),contentsListsBean.getData().get(selectPos).getId());
                                        ToastUtils.show(MoveNoteFileActivity.this, "转移成功");
                                        sendMoveNote();
                                        finish();
                                    }
                                }
                            }
                        })
                .show();
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void OnItemLongClick(View view, int position) {

    }

    @Override
    public void setDatas() {

    }


}
