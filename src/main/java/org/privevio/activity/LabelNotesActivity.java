/*
 * Shows the notes filed under one label, fetched from the server in pages of 30, with
 * pull-to-refresh, load-more on scroll and live edits driven by EventBus messages. getNotes sends
 * a request with the current offset, and onSuccess wraps the response in a message for the
 * handler, which fills listChapters and toggles the empty view. listChapters is the same list the
 * adapter draws from. Event handlers change that list at once, then post a delayed handler message
 * that tells the adapter what moved. The fields start and loading carry paging state across
 * scroll, refresh and failure callbacks, and the EventBus registration in initDatas is undone in
 * onDestroy.
 */
package org.privevio.activity;

import android.Manifest;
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

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.privevio.adapter.FileNoteAdapter;
import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.bean.ChapterBean;
import org.privevio.lib.bean.LabelChaptersBean;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.Note;
import org.privevio.lib.event.LabelEventMsg;
import org.privevio.lib.event.NoteEventMsg;
import org.privevio.lib.listener.OnRecyclerViewItemClickListener;
import org.privevio.lib.utils.HtmlUtils;
import org.privevio.lib.utils.NetworkUtils;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.TimeUtils;
import org.privevio.lib.utils.UserContants;
import org.privevio.listener.onLoadMoreListener;
import org.privevio.utils.OrderType;
import org.privevio.view.EmptyView;

import retrofit2.Response;

/**
 * @task 标签-笔记
 */
public class LabelNotesActivity extends BaseActivity implements OnRecyclerViewItemClickListener, SwipeRefreshLayout
        .OnRefreshListener {

    /**
     * Set true in initDatas and false in onDestroy, so it is true only while an instance of this
     * screen is alive.
     */
    public static boolean isLabelNote;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerNotes;
    private LinearLayoutManager linearLayoutManager;
    private FileNoteAdapter noteAdapter;
    /**
     * Shared with noteAdapter as its backing list, so every change here must be followed by a
     * notify call, which the handler messages supply.
     */
    private List<ChapterBean> listChapters;

    private LabelChaptersBean labelChaptersBean;

    private String order = OrderType.UPDATETIME;
    /**
     * Offset of the page requested next: 0 on refresh, plus 30 per load-more, minus 30 when a
     * load-more fails, and minus 1 for each removed row.
     */
    private int start = 0;
    private int labelId;

    private EmptyView emptyView;
    /**
     * True from scheduling a load-more until its response or failure; it blocks overlapping loads
     * and tells onFailure to roll start back.
     */
    private boolean loading = false;
    /**
     * Debounces taps: set on a click and cleared by the ITEMNOTE message 2 seconds later.
     */
    private boolean itemOnCilck = false;
    /**
     * Row picked for editing, kept across the permission request so onPermission can open it; -1
     * means none.
     */
    private int selectPos = -1;
    private DaoManager daoManager;
    private Message msg;
    /**
     * Type of the last LabelEventMsg, read by DELETENOTE to decide whether to show the
     * label-removal toast.
     */
    private int eventType = -1;
    private String title;
    private static final int ITEMNOTE = 3001;
    private static final int DELETENOTE = 3002;
    private static final int UPDATENOTE = 3003;
    private static final int SAVENOTE = 3004;
    private static final int NETWORKNO = 3005;
    /**
     * A Handler built without a Looper binds to the looper of the thread that creates it, so these
     * cases run on the activity's main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Clearing only for offset 0 makes a refresh replace the list while later
                    // pages append to it.
                    if (start == 0) {
                        listChapters.clear();
                    }
                    labelChaptersBean = (LabelChaptersBean) msg.obj;
                    loading = false;
                    // The adapter flag is set first and cleared only for a full page, so it stays
                    // set once the end is reached. A page of 30 allows another load-more; a page
                    // of 12 or an error code does not.
                    noteAdapter.setLoading(true);
                    if (labelChaptersBean != null && labelChaptersBean.getStateCode() == 0) {
                        if (labelChaptersBean.getData() != null) {
                            if (labelChaptersBean.getData().size() >= 30) {
                                noteAdapter.setLoading(false);
                            }
                            listChapters.addAll(labelChaptersBean.getData());
                        }
                    }
                    if (listChapters.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    noteAdapter.notifyDataSetChanged();
                    swipeRefresh.setRefreshing(false);
                    break;
                case ITEMNOTE:
                    itemOnCilck = false;
                    break;
                case DELETENOTE:
                    try {
                        // The row was already removed from listChapters before this message was
                        // sent, so the size here is the size after removal.
                        if (listChapters.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        if (eventType == 8001) {
                            ToastUtils.show(LabelNotesActivity.this, "此笔记已从‘" + title + "’标签移除");
                        }
                        start--;
                        int pos = msg.arg1;
                        noteAdapter.notifyItemRemoved(pos);
                        // Rebinding every row lets views below the removed one refresh their
                        // shifted positions.
                        noteAdapter.notifyItemRangeChanged(0, listChapters.size());
                    } catch (Exception e) {
                    }
                    break;
                case UPDATENOTE:
                    if (noteAdapter != null) {
                        noteAdapter.notifyDataSetChanged();
                    }
                    break;
                case SAVENOTE:
                    // updateNote has already moved the item to index 0, so this only animates the
                    // move from its old position.
                    int oldp = msg.arg1;
                    noteAdapter.notifyItemMoved(oldp, 0);
                    recyclerNotes.scrollToPosition(0);
                    noteAdapter.notifyItemRangeChanged(0, listChapters.size());
                    break;
                case NETWORKNO:
                    showNoNetWork();
                    break;
            }
        }
    };


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_label_notes);
    }

    @Override
    public void initViews() {
        recyclerNotes = findViewById(R.id.recyclerNotes);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
    }

    @Override
    public void initDatas() {
        title = getIntent().getStringExtra("title");
        // Defaults to 0 when the intent carries no labelId.
        labelId = getIntent().getIntExtra("labelId", 0);
        if (!StringUtils.isEmpty(title)) {
            setTitle(title);
        }
        isLabelNote = true;
        daoManager = DaoManager.getInstance(LabelNotesActivity.this);
        EventBus.getDefault().register(LabelNotesActivity.this);
        emptyView.setEmptyContent("此标签下暂无归档笔记");
        emptyView.setVisibility(View.GONE);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerNotes.setLayoutManager(linearLayoutManager);
        recyclerNotes.setItemAnimator(new DefaultItemAnimator());
        listChapters = new ArrayList<>();
        noteAdapter = new FileNoteAdapter(listChapters, this, this);
        recyclerNotes.setAdapter(noteAdapter);
        // Callback id 2 is passed through, but onSuccess picks its handling by response type, not
        // by id.
        getNotes(2);
    }

    /**
     * The page size of 30 here must match the 30 used by the handler's full-page check and by the
     * offset changes in setListener and onFailure.
     */
    private void getNotes(int callback) {
        params = new HashMap<>();
        params.put("labelId", labelId + "");
        params.put("order", order);
        params.put("start", start + "");
        params.put("num", "30");
        sendParams(apiAskService.getLabelChapters(params), callback);
    }

    @Override
    public void setDatas() {
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(LabelNotesActivity.this, SharedUtils
                .getThemeColor(LabelNotesActivity.this)));
    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
        recyclerNotes.addOnScrollListener(new onLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Loads more only when no load is pending, the adapter has not flagged the end,
                // and a user is signed in.
                if (!loading && !noteAdapter.isLoading() && UserContants.userBean != null) {
                    loading = true;
                    // The offset moves inside the delayed runnable, so it changes only if the load
                    // actually starts.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            start += 30;
                            getNotes(0);
                        }
                    }, 300L);
                }
            }
        });
    }

    @Override
    public void OnItemClick(View view, int position) {
        if (itemOnCilck) {
            return;
        }
        // Notes owned by the signed-in user open in the editor after a network check and a
        // permission request; all others open a preview with no network check.
        if (UserContants.userBean != null && listChapters.get(position).getUserId() == UserContants.userBean.getId()) {
            if (!NetworkUtils.isNetworkConnected(LabelNotesActivity.this)) {
                showNoNetWork();
                return;
            }
            selectPos = position;
            // selectPos is saved first because onPermission opens the editor, not this method.
            initPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            itemOnCilck = true;
            handler.sendEmptyMessageDelayed(ITEMNOTE, 2000);
        } else {
            if (UserContants.userBean != null) {
                itemOnCilck = true;
                handler.sendEmptyMessageDelayed(ITEMNOTE, 2000);
                intent = new Intent(LabelNotesActivity.this, PreviewActivity.class);
                intent.putExtra("chapterId", listChapters.get(position).getId());
                intent.putExtra("title", listChapters.get(position).getTitle());
                intent.putExtra("type", 4);
                Jump(intent);
            }
        }
    }

    @Override
    protected void onPermission() {
        if (selectPos > -1) {
            jumpEdit();
        }
    }

    private void jumpEdit() {
        // Records the note's local and server ids through the DAO before the editor opens.
        daoManager.saveHistoryNote(listChapters.get(selectPos).getLocalId(), listChapters.get(selectPos).getId());
        intent = new Intent(LabelNotesActivity.this, EditorActivity.class);
        intent.putExtra("chapterId", listChapters.get(selectPos).getId());
        intent.putExtra("noteId", listChapters.get(selectPos).getLocalId());
        Jump(intent);
    }

    @Override
    public void OnItemLongClick(View view, int position) {

    }

    @Override
    public void onRefresh() {
        // Offset is reset inside the delayed runnable, so the refresh always asks for the first
        // page.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start = 0;
                getNotes(0);
            }
        }, 500);
    }

    @Override
    public void onSuccess(Response response, int callbackId) {
        super.onSuccess(response, callbackId);
        // Only a LabelChaptersBean body gets code 1. Any other body is sent with code 0, which the
        // handler ignores.
        Message msg = new Message();
        if (response.body() instanceof LabelChaptersBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String error, int callbackId) {
        super.onFailure(error, callbackId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A failed load-more undoes its offset step, for example start 30 goes back to 0.
                // A failed refresh leaves start at 0.
                if (loading) {
                    start -= 30;
                }
                loading = false;
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void Refresh() {
        // Reloads with the current offset, not the first page, using callback id 2.
        getNotes(2);
    }

    /**
     * A confirm popup whose confirm action does nothing; it only tells the user.
     */
    public void showNoNetWork() {
        new XPopup.Builder(LabelNotesActivity.this).asConfirm("网络异常", "请保持网络畅通！", new OnConfirmListener() {
            @Override
            public void onConfirm() {
            }
        }).show();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isLabelNote = false;
        // Pairs with the register call in initDatas so the bus stops delivering to this activity.
        EventBus.getDefault().unregister(LabelNotesActivity.this);
    }

    /**
     * MAIN mode runs this on the main thread, so the list is changed on the UI thread and every
     * view update is posted to the handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBackgroundThread(Object event) {
        if (event instanceof LabelEventMsg) {
            LabelEventMsg msg = (LabelEventMsg) event;
            if (msg != null) {
                // Saved for all types, so the DELETENOTE toast appears only when the latest event
                // was 8001.
                eventType = msg.getType();
                switch (msg.getType()) {
                    // 8007 finds the row from the event ids alone, while 8004 also matches on the
                    // note; 8003 updates, 8023 shows the network popup after 500 ms, and 8001
                    // checks label membership.
                    case 8007://回收站或移除单个
                        if (msg.getNoteEvent() != null) {
                            delNote(msg.getNoteEvent(), null);
                        }
                        break;
                    case 8004:
                        if (msg.getNoteEvent() != null) {
                            delNote(msg.getNoteEvent(), msg.getNote());
                        }
                        break;
                    case 8003:
                        if (msg.getNote() != null) {
                            updateNote(msg.getNote());
                        }
                        break;
                    case 8023:
                        handler.sendEmptyMessageDelayed(NETWORKNO, 500);
                        break;
                    case 8001: //从标签移除
                        if (msg.getChapterId() > 0 && !StringUtils.isEmpty(msg.getLabelIds())) {
                            judge(msg.getLabelIds(), msg.getChapterId());
                        }
                        break;
                }
            }
        }
    }

    /**
     * The row is removed from the list at once, and the adapter hears of it 100 ms later through
     * DELETENOTE with the old position; a note not in the list is ignored.
     */
    public void delNote(NoteEventMsg event, Note note) {
        int p = getNoteIndex(note, event, null);
        if (p > -1) {
            listChapters.remove(p);
            Message msg = new Message();
            msg.what = DELETENOTE;
            msg.arg1 = p;
            handler.sendMessageDelayed(msg, 100);
        }
    }

    /*笔记同步有更新*/
    public void updateNote(Note note) {
        if (note != null) {
            int p = getNoteIndex(note, null, null);
            // A note with an empty description and no img tag in its HTML counts as empty and its
            // row is removed.
            if (StringUtils.isEmpty(note.getDesc()) && note.getHtml().toLowerCase().indexOf("<img") < 0) {
                if (p > -1) {
                    listChapters.remove(p);
                    Message msg = new Message();
                    msg.what = DELETENOTE;
                    msg.arg1 = p;
                    handler.sendMessageDelayed(msg, 100);
                }
            } else {
                if (p > -1) {
                    // Skips the update only when the HTML equals both DaoManager.recordHtml and
                    // DaoManager.editAfterHtml; a difference from either one updates the row.
                    if (!HtmlUtils.equalHtml(DaoManager.recordHtml, note.getHtml()) || !HtmlUtils
                            .equalHtml(DaoManager.editAfterHtml, note.getHtml())) {
                        listChapters.get(p).setTitle(note.getTitle());
                        listChapters.get(p).setUpdateTime(TimeUtils.timestampToDate(note.getUpdateTime()));
                        // Uses the note image URL with a 150x150 thumbnail suffix when an image
                        // exists, else the default image from SharedUtils.
                        listChapters.get(p).setImgUrl(note.getNoteImage() != null && note.getNoteImage().getImage
                                () != null ?
                                note.getNoteImage().getImage().getImgUrl() + "?imageView2/1/w/150/h/150" : SharedUtils
                                .getDefalutImg(LabelNotesActivity.this));
                        if (p == 0) {
                            handler.sendEmptyMessage(UPDATENOTE);
                        } else {
                            // Moves the row to the top: inserting at 0 shifts the original to p+1,
                            // which is then removed. For p=3, the item lands at 0 and its old copy
                            // at 4 is dropped.
                            listChapters.add(0, listChapters.get(p));
                            listChapters.remove(p + 1);
                            Message msg = new Message();
                            msg.what = SAVENOTE;
                            msg.arg1 = p;
                            handler.sendMessageDelayed(msg, 100);
                        }
                    }
                }
            }
        }
    }


    /**
     * Returns the first index matching any given key, or -1. At each index it checks the note,
     * then the event, then the chapter.
     */
    private int getNoteIndex(Note note, NoteEventMsg event, ChapterBean chapterBean) {
        if (listChapters != null && listChapters.size() > 0) {
            int size = listChapters.size();
            for (int i = 0; i < size; i++) {
                // Since && binds tighter than ||, a server-id match needs id > 0, but a local-id
                // match needs no such guard.
                if (note != null && (listChapters.get(i).getId() > 0 && listChapters.get(i).getId() == note.getSyncId() ||
                        listChapters.get(i).getLocalId() == note.getId())) {
                    return i;
                }
                // An event matches by local note id or by sync id, each counted only when greater
                // than 0.
                if (event != null && (event.getNoteId() > 0 && event.getNoteId() == listChapters.get(i).getLocalId() || event.getSyncId() > 0 && event.getSyncId
                        () == listChapters.get(i).getId())) {
                    return i;
                }
                if (chapterBean != null && listChapters.get(i).getId() == chapterBean.getId()) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * Drops the chapter's row only when this screen's labelId is not in the comma-separated list.
     * With labelId 9, "4,9" keeps the row and "4,5" removes it.
     */
    private void judge(String labelIds, long chapterId) {
        if (listChapters == null || listChapters.size() == 0) {
            return;
        }
        String[] labelIdsArray = labelIds.split(",");
        if (labelIdsArray != null && labelIdsArray.length > 0) {
            for (String lids : labelIdsArray) {
                if (Integer.valueOf(lids) == labelId) {
                    return;
                }
            }
        }
        int size = listChapters.size();
        // Only the first row with the matching chapter id is removed, and its position goes to
        // DELETENOTE after 100 ms.
        for (int i = 0; i < size; i++) {
            if (listChapters.get(i).getId() == chapterId) {
                listChapters.remove(i);
                Message msg = new Message();
                msg.what = DELETENOTE;
                msg.arg1 = i;
                handler.sendMessageDelayed(msg, 100);
                return;
            }
        }
    }
}
