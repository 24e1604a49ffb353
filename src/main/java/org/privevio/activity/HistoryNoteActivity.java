/*
 * Lists the saved history versions of one note and handles the version the user picks. initDatas
 * reads the note id, type and chapter id from the launching intent. setDatas loads the versions
 * from DaoManager and posts a delayed message whose handler builds the adapter. A tap opens
 * HistoryPreviewActivity with request code 2002. When the preview returns result 2002, the picked
 * version is either passed up to this screen's caller (type 2) or posted on EventBus as a restore
 * event, and the screen closes.
 */
package org.privevio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.cytara.word.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.privevio.adapter.HistoryNoteAdapter;
import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.HistoryNote;
import org.privevio.lib.event.NoteEventMsg;
import org.privevio.lib.listener.OnRecyclerViewItemClickListener;
import org.privevio.view.EmptyView;

/**
 * 历史笔记界面
 */
public class HistoryNoteActivity extends BaseActivity implements OnRecyclerViewItemClickListener {

    /**
     * Message code for the delayed step that binds the list adapter; only the handler below reacts
     * to it.
     */
    private final static int HISTORYADAPTER = 3001;

    private RecyclerView recyclerNotes;

    private LinearLayoutManager linearLayoutManager;

    private List<HistoryNote> listHistoryNotes;

    private HistoryNoteAdapter historyNoteAdapter;

    private DaoManager daoManager;

    private EmptyView emptyView;

    private long noteId;

    private int type;

    private long contentsId;


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_history_note);
    }

    @Override
    public void initViews() {
        recyclerNotes = findViewById(R.id.recyclerNotes);
        emptyView = findViewById(R.id.emptyView);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.note_history_name));
        // Defaults when the extras are absent: type 0, noteId 0 (which skips the query) and
        // contentsId 1.
        type = getIntent().getIntExtra("type", 0);
        noteId = getIntent().getLongExtra("noteId", 0);
        contentsId = getIntent().getLongExtra("contentsId", 1);
        daoManager = DaoManager.getInstance(this);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerNotes.setLayoutManager(linearLayoutManager);
        recyclerNotes.setItemAnimator(new DefaultItemAnimator());
        // Hidden at first; the handler shows it only once it finds no versions.
        emptyView.setEmptyContent("此笔记暂无历史存档");
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void setDatas() {
        // Only positive note ids are queried, so with noteId 0 the list stays null.
        if (noteId > 0) {
            listHistoryNotes = daoManager.getHistoryNotes(noteId);
        }
        // Queued whether or not the query ran, so the adapter is bound on the main thread 500 ms
        // later in every case.
        handler.sendEmptyMessageDelayed(HISTORYADAPTER, 500);

    }

    @Override
    public void setListener() {

    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void OnItemClick(View view, int position) {
        intent = new Intent(this, HistoryPreviewActivity.class);
        // The preview looks the version up by this id; type and contentsId are passed through
        // because the preview decides its recovery path from them.
        intent.putExtra("historyNoteId", listHistoryNotes.get(position).getId());
        intent.putExtra("type", type);
        intent.putExtra("contentsId", contentsId);
        Jump(intent, 2002);
    }

    @Override
    public void OnItemLongClick(View view, int position) {

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HISTORYADAPTER:
                    // Built from whatever list setDatas left, which may be null; the loading
                    // indicator is dismissed here.
                    historyNoteAdapter = new HistoryNoteAdapter(listHistoryNotes, HistoryNoteActivity.this, HistoryNoteActivity.this);
                    recyclerNotes.setAdapter(historyNoteAdapter);
                    disMissLoading();
                    // A null list (no query) and an empty list (no versions) both count as no
                    // history.
                    if (listHistoryNotes == null || listHistoryNotes.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;

            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //如果是历史预览界面弹出后的回调
        if (requestCode == 2002 && resultCode == 2002) {
            // For type 2 the preview's intent, still holding historyNoteId, is handed unchanged to
            // whoever started this screen.
            if (type == 2) {
                if (data != null) {
                    setResult(2002, data);
                    finish();
                }
            } else {
                if (data != null) {
                    long historyNoteId = data.getLongExtra("historyNoteId", 0);
                    if (historyNoteId > 0) {
                        HistoryNote historyNote = daoManager.findHistoryNote(historyNoteId);
                        if (historyNote != null) {
                            // 恢复笔记内容
                            NoteEventMsg eventMsg = new NoteEventMsg();
                            // Restore event 8003 for EventBus subscribers, carrying the note's
                            // local id, the stored html, the history id, save type 1 and the
                            // recovery flag.
                            eventMsg.setType(8003);
                            eventMsg.setNoteId(historyNote.getLocalId());
                            eventMsg.setHtml(historyNote.getHtml());
                            eventMsg.setSaveType(1);
                            eventMsg.setHistoryNoteId(historyNoteId);
                            eventMsg.setRecovery(true);
                            EventBus.getDefault().post(eventMsg);
                        }
                    }
                }
            }
            // Runs for every 2002 result, even when data is null or the version can no longer be
            // found.
            finish(); //关闭当前界面
        }
    }

}
