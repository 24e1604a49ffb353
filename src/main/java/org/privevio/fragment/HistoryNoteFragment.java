/*
 * Shows, page by page, the stored history versions of one file's notes, read from the local DAO
 * rather than the network, and opens a preview when one is tapped. start and num form the paging
 * window. initDatas loads the first page, scrolling near the end moves start forward by num and
 * loads the next page, and pull-to-refresh resets start and rebuilds the list. The adapter's
 * loading flag marks that no pages remain, while the inherited loading field blocks overlapping
 * loads until the handler clears it. When the preview reports a recovery, the chosen version is
 * posted on the EventBus and the activity closes.
 */
package org.privevio.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.cytara.word.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.privevio.activity.HistoryPreviewActivity;
import org.privevio.adapter.HistoryNoteAdapter;
import org.privevio.lib.base.fragment.BaseFragment;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.HistoryNote;
import org.privevio.lib.event.NoteEventMsg;
import org.privevio.lib.listener.OnRecyclerViewItemClickListener;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.listener.onLoadMoreListener;
import org.privevio.view.EmptyView;

/**
 * 历史笔记
 */
public class HistoryNoteFragment extends BaseFragment implements OnRecyclerViewItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Serves both as the preview's request code and as the result code that signals a recovery.
     */
    private static final int RECOVERYNOTE = 2002;

    private RecyclerView recyclerNotes;
    private long contentsId;
    private HistoryNoteAdapter historyNoteAdapter;
    private List<HistoryNote> listHistoryNotes;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager linearLayoutManager;
    private DaoManager daoManager;
    /**
     * Offset of the next page, while num is the page size, so pages start at 0, 20, 40.
     */
    private int start = 0;
    private int num = 20;
    private EmptyView emptyView;


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Clears the in-flight flag and redraws only after the 300 ms delay set in
            // getHistoryNotes.
            if (msg.what == 1) {
                loading = false;
                historyNoteAdapter.notifyDataSetChanged();
            }
        }
    };
    private Message msg;

    @Override
    public void setContentView() {
        layout = R.layout.fragment_history_note;
    }

    @Override
    public void initViews() {
        recyclerNotes = view.findViewById(R.id.recyclerNotes);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        emptyView = view.findViewById(R.id.emptyView);
    }

    @Override
    public void initDatas() {
        // Falls back to contents id 1 when the launching intent carries none.
        contentsId = getActivity().getIntent().getLongExtra("contentsId", 1);
        emptyView.setEmptyContent(getString(R.string.history_empty));
        emptyView.setVisibility(View.GONE);
        daoManager = DaoManager.getInstance(getActivity());
        listHistoryNotes = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerNotes.setLayoutManager(linearLayoutManager);
        recyclerNotes.setItemAnimator(new DefaultItemAnimator());
        historyNoteAdapter = new HistoryNoteAdapter(listHistoryNotes, getActivity(), this);
        recyclerNotes.setAdapter(historyNoteAdapter);
        swipeRefresh.setProgressViewOffset(false, 0, 200);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getActivity(), SharedUtils.getThemeColor(getActivity())));
        getHistoryNotes();
    }

    private void getHistoryNotes() {
        // A page shorter than num, or an empty one, means the end was reached, so the adapter's
        // loading flag is set to stop further scroll loads; for example, 13 rows returned with num
        // 20 ends paging.
        List<HistoryNote> historyNotes = daoManager.getHistoryNoteLists(start, num, contentsId);
        if (historyNotes != null && historyNotes.size() > 0) {
            listHistoryNotes.addAll(historyNotes);
            if (historyNotes.size() < num) {
                historyNoteAdapter.setLoading(true);
            }
        } else {
            historyNoteAdapter.setLoading(true);
        }
        handler.sendEmptyMessageDelayed(1, 300);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void setDatas() {
        // The empty view is shown only when nothing was loaded.
        if (listHistoryNotes == null || listHistoryNotes.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
        recyclerNotes.addOnScrollListener(new onLoadMoreListener() {
            @Override
            protected void onLoading(int lastVisibleItem, int totalItemCount) {
                // Skips while a page is pending, or once the adapter has marked that no pages
                // remain.
                if (loading)
                    return;
                if (historyNoteAdapter.isLoading()) {
                    return;
                }
                loading = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        start = start + num;
                        getHistoryNotes();
                    }
                }, 300);
            }
        });
    }

    @Override
    public void OnItemClick(View itemView, int position) {
        intent = new Intent(getActivity(), HistoryPreviewActivity.class);
        intent.putExtra("historyNoteId", listHistoryNotes.get(position).getId());
        intent.putExtra("type", 3);
        intent.putExtra("contentsId", contentsId);
        Jump(intent, RECOVERYNOTE);
    }

    @Override
    public void OnItemLongClick(View itemView, int position) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resets the window and the end flag before reloading the first page, all after a
                // 300 ms delay.
                start = 0;
                listHistoryNotes.clear();
                historyNoteAdapter.setLoading(false);
                getHistoryNotes();
                swipeRefresh.setRefreshing(false);
            }
        }, 300);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a preview that returns RECOVERYNOTE as its result code reaches this. The activity
        // then finishes even when no valid id came back.
        if (requestCode == RECOVERYNOTE && resultCode == RECOVERYNOTE) {
            if (data != null) {
                long id = data.getLongExtra("historyNoteId", 0);
                // An id of 0 or less means no version was chosen. Otherwise the stored version's
                // note id and HTML are posted on the default EventBus with the recovery flag set.
                if (id > 0) {
                    HistoryNote historyNote = daoManager.findHistoryNote(id);
                    if (historyNote != null) {
                        NoteEventMsg noteEventMsg = new NoteEventMsg();
                        noteEventMsg.setType(8003);
                        noteEventMsg.setNoteId(historyNote.getLocalId());
                        noteEventMsg.setHtml(historyNote.getHtml());
                        noteEventMsg.setSaveType(1);
                        noteEventMsg.setHistoryNoteId(id);
                        noteEventMsg.setRecovery(true);
                        EventBus.getDefault().post(noteEventMsg);
                    }
                }
            }
            getActivity().finish();
        }
    }
}
