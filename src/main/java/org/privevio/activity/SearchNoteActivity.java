/*
 * Shows the local notes that match a keyword within one contents id and opens a chosen note in
 * EditorActivity. initDatas reads the keyword and contentsId from the intent, queries
 * DaoManager.searchNotes and binds the result to a SearchNoteAdapter, showing the empty view when
 * nothing matches. A tapped row is stored in selectPos before a permission request. onPermission
 * then opens notes with a syncId of 0 or less directly, and asks the server via noteExits about
 * the rest. That reply goes from onSuccess to the handler, which opens the editor, moves the
 * note's local records to another contents id, or deletes it. requestNote keeps this to one check
 * at a time.
 */
package org.privevio.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.cytara.word.R;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.privevio.adapter.SearchNoteAdapter;
import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.bean.ChapterExitsBean;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.Note;
import org.privevio.lib.listener.OnRecyclerViewItemClickListener;
import org.privevio.lib.utils.TimeUtils;
import org.privevio.view.EmptyView;

import retrofit2.Response;

public class SearchNoteActivity extends BaseActivity implements OnRecyclerViewItemClickListener {


    /**
     * The contents id the search is limited to. It defaults to 0 when the intent has no extra, and
     * the handler compares it with the server's contents id to decide whether the note still
     * belongs here.
     */
    private long contentsId;
    private String keyWord;
    private EmptyView emptyView;
    private RecyclerView recyclerNotes;
    private DaoManager daoManager;

    private List<Note> listNotes;
    private SearchNoteAdapter searchNoteAdapter;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_search_note);
    }

    @Override
    public void initViews() {
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        recyclerNotes = (RecyclerView) findViewById(R.id.recyclerNotes);
        // Hidden until the search result is known; initDatas shows it again when the list comes
        // back empty.
        emptyView.setVisibility(View.GONE);
    }

    protected LinearLayoutManager linearLayoutManager;

    @Override
    public void initDatas() {
        contentsId = getIntent().getLongExtra("contentsId", 0);
        keyWord = getIntent().getStringExtra("keyWord");
        daoManager = DaoManager.getInstance(this);
        // When the keyword is null or empty, the title is left as it was.
        if (!StringUtils.isEmpty(keyWord))
            setTitle(keyWord);
        emptyView.setEmptyContent("没有匹配到相关笔记");
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerNotes.setLayoutManager(linearLayoutManager);
        recyclerNotes.setItemAnimator(new DefaultItemAnimator());
        // searchNotes may return null. The next line substitutes an empty list so the adapter and
        // the later size and get calls never see null.
        listNotes = daoManager.searchNotes(keyWord, contentsId);
        if (null == listNotes) listNotes = new ArrayList<>();
        // The adapter is given listNotes itself, so the handler's removals show once the notify
        // calls run.
        searchNoteAdapter = new SearchNoteAdapter(listNotes, this, this);
        recyclerNotes.setAdapter(searchNoteAdapter);
        if (listNotes.size() == 0)
            emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setDatas() {
    }

    @Override
    public void setListener() {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void OnItemClick(View view, int pos) {
        // Stored before the permission request because onPermission gets no position and reads the
        // row through selectPos.
        selectPos = pos;
        initPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void OnItemLongClick(View view, int pos) {


    }

    /**
     * 当前选中位置
     */
    private int selectPos = -1;

    /**
     * The note whose server folder check is awaited
     */
    private Note requestNote;

    @Override
    protected void onPermission() {
        // -1 means no row has been tapped yet.
        if (selectPos < 0) return;
        // A syncId of 0 or less marks a note without a server copy, so it opens without a server
        // check.
        if (listNotes.get(selectPos).getSyncId() > 0) {
            // The reply arrives in onSuccess and is handled by the handler under what 1. One check
            // runs at a time.
            if (requestNote != null) return;
            requestNote = listNotes.get(selectPos);
            // The request id 1 is passed here, but onSuccess decides the handler's what from the
            // body class, not from this id.
            sendParams(apiAskService.noteExits(listNotes.get(selectPos).getSyncId()), 1);
        } else {
            jumpEdit();
        }
    }

    private void jumpEdit() {
        // 记录历史
        daoManager.saveHistoryNote(listNotes.get(selectPos).getId(), listNotes.get(selectPos).getSyncId());

        intent = new Intent(this, EditorActivity.class);
        // EditorActivity gets the server id as chapterId and the local id as noteId. For a note
        // opened without a check, chapterId is 0 or less.
        intent.putExtra("chapterId", listNotes.get(selectPos).getSyncId());
        intent.putExtra("noteId", listNotes.get(selectPos).getId());
        Jump(intent);
    }

    private ChapterExitsBean chapterExitsBean;

    private Message msg;

    @Override
    public void onSuccess(Response call, int what) {
        super.onSuccess(call, what);
        // A new Message is built for each reply because a sent Message belongs to the queue until
        // it is handled.
        msg = new Message();
        if (call.body() instanceof ChapterExitsBean) {
            msg.what = 1;
        } else {
            // Any other body type ends the wait here. Its message keeps what 0, and the handler
            // acts only on what 1.
            requestNote = null;
        }
        msg.obj = call.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String msg, int isLoading) {
        super.onFailure(msg, isLoading);
        // Clearing on failure lets the next tap start a new check.
        requestNote = null;
    }

    /**
     * Created without a Looper during activity construction, so it runs on the main thread, where
     * the adapter and views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // A reply for a note that is no longer the selected row is ignored.
                Note target = requestNote;
                // Cleared first so that every reply, used or ignored, frees the slot for the next
                // check.
                requestNote = null;
                // The bounds are checked again because the list may have changed while the request
                // was out. The identity test ties the reply to the exact Note object that was
                // sent.
                if (target == null || selectPos < 0 || selectPos >= listNotes.size() || listNotes.get(selectPos) != target)
                    return;
                chapterExitsBean = (ChapterExitsBean) msg.obj;
                if (chapterExitsBean != null) {
                    if (chapterExitsBean.getStateCode() == 0) {
                        // A matching contents id means the note is still here and opens. Otherwise
                        // the note, its history entry and its OCR scan records are moved to the
                        // server's contents id and updateTime.
                        if (chapterExitsBean.getData().getContentsId() == contentsId) {
                            jumpEdit();
                        } else {
                            ToastUtils.show(SearchNoteActivity.this, "此篇笔记已不在当前文件下");
                            // 更新
                            daoManager.setNoteContents(listNotes.get(selectPos), chapterExitsBean.getData().getContentsId(),
                                    TimeUtils.dateToTimestamp(chapterExitsBean.getData().getUpdateTime()));
                            daoManager.setHistoryNoteContentIdbyLocalId(listNotes.get(selectPos).getId(), chapterExitsBean.getData().getContentsId());
                            daoManager.setOcrScanContentsId(listNotes.get(selectPos).getId(), chapterExitsBean.getData().getContentsId());
                            // 移除
                            listNotes.remove(selectPos);
                            searchNoteAdapter.notifyItemRemoved(selectPos);
                            // Rebinds the remaining rows, whose positions after the removed one
                            // have shifted down by one.
                            searchNoteAdapter.notifyItemRangeChanged(0, listNotes.size());
                            if (listNotes.size() == 0)
                                emptyView.setVisibility(View.VISIBLE);
                        }
                    } else if (chapterExitsBean.getStateCode() == 20003) {
                        ToastUtils.show(SearchNoteActivity.this, "此篇笔记已被其他机器删除");
                        daoManager.saveHistoryNote(listNotes.get(selectPos));
                        daoManager.deleteNote(listNotes.get(selectPos));
                        listNotes.remove(selectPos);
                        searchNoteAdapter.notifyItemRemoved(selectPos);
                        searchNoteAdapter.notifyItemRangeChanged(0, listNotes.size());
                        if (listNotes.size() == 0)
                            emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };


}
