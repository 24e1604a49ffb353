/*
 * Shows the notes of one folder and keeps that list in step with server pages, the local database
 * and edits made elsewhere. Each page request goes out through sendParams and returns in onSuccess
 * as a Message whose what is 1 to 5. The main-thread handler merges each page: it first drops rows
 * that are already shown (goRepeat), then may add a fresh local note (goNewNote), then adds
 * unsynced local notes (testingNoSync). Menu, tap, long-press and floating-button actions record
 * selectPos and TAG, and later callbacks read them, so selectPos must still point at the chosen
 * row until each callback finishes. Event-bus messages change listChapters and then post handler
 * codes that animate the RecyclerView.
 */
package org.privevio.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.PopupMenu;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.cytara.word.R;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.MeSandboxFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.SdkVersionUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;
import com.wangjie.rapidfloatingactionbutton.util.RFABTextUtil;
import com.wangjie.rapidfloatingactionbutton.widget.CircleButtonProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.privevio.adapter.FileNoteAdapter;
import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.bean.ChapterBean;
import org.privevio.lib.bean.ChapterDelBean;
import org.privevio.lib.bean.ChapterRecoveryBean;
import org.privevio.lib.bean.ChapterRenameBean;
import org.privevio.lib.bean.ChaptersBean;
import org.privevio.lib.bean.OcrTokenDataBean;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.Note;
import org.privevio.lib.event.FileNoteEnventMsg;
import org.privevio.lib.event.NoteEventMsg;
import org.privevio.lib.listener.OnRecyclerViewItemClickListener;
import org.privevio.lib.utils.CommonUtils;
import org.privevio.lib.utils.HtmlUtils;
import org.privevio.lib.utils.NetworkUtils;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.TimeUtils;
import org.privevio.lib.utils.UserContants;
import org.privevio.listener.OnNoteMoreListener;
import org.privevio.listener.onLoadMoreListener;
import org.privevio.utils.OrderType;
import org.privevio.view.EmptyView;
import org.privevio.view.NoteMoreView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * List of the notes in one folder (contentsId). Pages of 30 come from the server and are merged
 * with notes held in the local DAO that are not yet synced. Event-bus callbacks edit the list on
 * the main thread and then post to the handler, which does the adapter notification on the main
 * thread. In folder 2, notes can only be restored: there is no menu, no long press and no delete.
 */
public class FileNotesActivity extends BaseActivity implements
        RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener,
        OnRecyclerViewItemClickListener,
        ActionMode.Callback,
        SwipeRefreshLayout.OnRefreshListener,
        OnNoteMoreListener {
    /**
     * Folder for camera shots; camera() creates it before handing it to the picture selector as
     * the output directory.
     */
    private static final String cameraFilePath = JQApplication.AppPath + "/camera/";
    /**
     * Static flag that is true from initDatas until onDestroy, so code outside this instance can
     * tell that a folder list is open.
     */
    public static boolean isFileNote = false;
    private RecyclerView recyclerNotes;
    private RapidFloatingActionButton rfabtnCreate;
    private SwipeRefreshLayout swipeRefresh;
    private RapidFloatingActionLayout rfaContainer;
    private FileNoteAdapter noteAdapter;
    private DaoManager daoManager;
    /**
     * Sent as the "order" request parameter for every page.
     */
    private String order = OrderType.UPDATETIME;
    /**
     * Offset of the next page request. Load-more adds 30 and a swipe refresh resets it to 0.
     * DELETENOTE subtracts 1 per removed row, and a failed load-more subtracts 30 again.
     */
    private int start = 0;
    /**
     * The same list instance is handed to FileNoteAdapter, so every change here must be followed
     * by a matching notify call through the handler.
     */
    private List<ChapterBean> listChapters;
    private RotateAnimation rotateAnimation;
    /**
     * Index of the row the current action works on; -1 means none. onDestroyActionMode puts it
     * back to -1, so code that reads it must run before onCancelEdit.
     */
    private int selectPos = -1;
    /**
     * True while a load-more request is in flight. It blocks a second request and tells onFailure
     * to roll back start.
     */
    private boolean loading = false;
    /**
     * Index where new or edited notes are placed. Nothing in this class reassigns it, so it stays
     * 0, the top of the list.
     */
    private int topIndex = 0;
    private boolean isActionMode = false;
    private ActionMode actionMode;
    private EmptyView emptyView;
    /**
     * Kept as fields so onDestroyActionMode can dismiss any that are still showing when the action
     * mode ends.
     */
    private BasePopupView networkPopupView,
            delPopupView,
            morePopupView;
    /**
     * Rename input dialog. It is dismissed by hand because it is built with autoDismiss off.
     */
    public BasePopupView inputPopupView;
    /**
     * Holds the Message built for the latest server response; the handler reads its obj.
     */
    private Message msg;
    /**
     * Local row id returned by daoManager.createNote; values of 0 or less mean nothing was
     * created.
     */
    private long noteId;
    private NoteMoreView noteMoreView;
    private LinearLayoutManager linearLayoutManager;
    private ChapterDelBean chapterDelBean;
    private ChaptersBean chaptersBean;
    private ChapterRenameBean chapterRenameBean;
    private OcrTokenDataBean ocrTokenDataBean;
    private ChapterRecoveryBean chapterRecoveryBean;
    /**
     * Passed to noteAdapter.setEdit when the action mode ends and then reset to 0. Only
     * sendDelNote sets it to 1.
     */
    private int ActionModeType = 0; // 0无操作 1 删除
    private RapidFloatingActionHelper rfabHelper;
    /**
     * Debounce for row taps. It is set on a tap that opens a screen and cleared by ITEMNOTE two
     * seconds later.
     */
    public boolean itemOnCilck = false;
    /**
     * Debounce for the floating-button entries. startAct sets it and CREATE clears it one second
     * later.
     */
    private boolean createing = false;

    private String title;

    /**
     * Folder id from the intent, 1 when absent. Folder 2 switches taps to restore and turns off
     * the menu, long press and delete.
     */
    private long contentsId;

    /**
     * Set when a scan needs a fresh OCR token, so the token result (case 4) goes straight on to
     * the scanner. Every token outcome and every failure clears it.
     */
    private boolean JumpScanBool = false;

    /**
     * Not a log tag: it picks the branch onPermission runs. "NOT" means no action is pending.
     */
    private String TAG = "NOT";

    private List<LocalMedia> selectList = new ArrayList<>();

    /**
     * Internal handler codes start at 3001 so they do not collide with the response codes 1 to 5
     * used in onSuccess.
     */
    private static final int ITEMNOTE = 3001;
    private static final int DELETENOTE = 3002;
    private static final int UPDATENOTE = 3003;
    private static final int SAVENOTE = 3004;
    private static final int ADDNOTE = 3005;
    private static final int CREATE = 3006;
    private static final int NETWORKNO = 3007;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the activity, which is the main thread. All adapter notifications and the response
     * handling happen here.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // A page of notes has arrived. On the first page (start 0) the shown list is
                // cleared, so a refresh replaces the list rather than adding to it.
                case 1:
                    if (start == 0) listChapters.clear();
                    chaptersBean = (ChaptersBean) msg.obj;
                    loading = false;
                    // The adapter's loading flag works as "no more pages". It is set here and
                    // cleared only for a full page. For example, 30 rows clear it so scrolling can
                    // load more, while 12 rows leave it set so load-more stops.
                    noteAdapter.setLoading(true);
                    if (chaptersBean != null
                            && chaptersBean.getStateCode() == 0
                            && chaptersBean.getData() != null
                            && chaptersBean.getData().getChapters() != null) {

                        if (chaptersBean.getData().getChapters().size() >= 30) noteAdapter.setLoading(false);

                        // Order matters here. goRepeat compares the page's server ids against rows
                        // already shown before any local rows are added to the page.
                        goRepeat(chaptersBean.getData().getChapters());

                        // Only the first page can receive the just-created note, and only while
                        // HomeActivity.isCreateNote is set.
                        if (start == 0 && HomeActivity.isCreateNote) {
                            goNewNote(chaptersBean.getData().getChapters());
                        }

                        // testingNoSync changes the page in place: it updates, removes or adds
                        // rows for local unsynced notes, then the whole page is appended.
                        listChapters.addAll(testingNoSync(chaptersBean.getData().getChapters()));
                    }
                    if (listChapters.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // Rebinds every row because clear, add and in-place changes can all happen in
                    // one pass.
                    noteAdapter.notifyDataSetChanged();
                    swipeRefresh.setRefreshing(false);
                    break;

                // Delete response. The server message is always shown, but the local delete event
                // goes out only when stateCode is 0.
                case 2:
                    chapterDelBean = (ChapterDelBean) msg.obj;
                    if (chapterDelBean != null) {
                        ToastUtils.show(FileNotesActivity.this, chapterDelBean.getMsg());
                        if (chapterDelBean.getStateCode() == 0) {
                            sendDelNote();
                        }
                    }
                    break;

                case ITEMNOTE:
                    itemOnCilck = false;
                    break;

                // The caller has already removed the row from listChapters, so this only animates.
                // start drops by one so the next page offset does not skip a note. For example,
                // start 30 becomes 29 after one removal.
                case DELETENOTE:
                    try {
                        if (listChapters.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        start--;
                        int pos = msg.arg1;
                        noteAdapter.notifyItemRemoved(pos);
                        // Rebinds the rows from topIndex onward so positions held by the views
                        // match the shortened list.
                        noteAdapter.notifyItemRangeChanged(topIndex, listChapters.size()); // 刷新所有
                    } catch (Exception e) {
                    }
                    break;

                case UPDATENOTE:
                    //更新所有
                    if (noteAdapter != null) noteAdapter.notifyDataSetChanged();
                    break;

                // updateNote has already moved the row to topIndex in the list; this animates the
                // same move from arg1 and scrolls to the top.
                case SAVENOTE:
                    int pos = msg.arg1;
                    noteAdapter.notifyItemMoved(pos, topIndex);
                    recyclerNotes.scrollToPosition(0);
                    noteAdapter.notifyItemRangeChanged(topIndex, listChapters.size());
                    break;

                // Inserts the row built by getChapterBean at topIndex; a null obj is ignored.
                case ADDNOTE:
                    ChapterBean chapterBean = (ChapterBean) msg.obj;
                    if (chapterBean == null) return;
                    listChapters.add(topIndex, chapterBean);
                    noteAdapter.notifyItemInserted(topIndex);// 通知执行添加操作
                    recyclerNotes.scrollToPosition(0); // 移动到头部
                    noteAdapter.notifyItemRangeChanged(topIndex, listChapters.size()); // 刷新所有
                    if (listChapters.size() > 0) emptyView.setVisibility(View.GONE);
                    break;

                case CREATE:
                    createing = false;
                    break;

                case NETWORKNO:
                    showNoNetWork();
                    break;

                // Rename response. On success the database title for the returned id is updated,
                // then the shown row, and then the action mode is ended.
                case 3:
                    chapterRenameBean = (ChapterRenameBean) msg.obj;
                    if (chapterRenameBean != null) {
                        ToastUtils.show(FileNotesActivity.this, chapterRenameBean.getMsg());
                        if (chapterRenameBean.getStateCode() == 0) {
                            daoManager.setNoteTitle(chapterRenameBean.getData().getTitle(), chapterRenameBean.getData().getId());
                            renameChapter();
                            onCancelEdit();
                        }
                    }
                    break;

                // OCR token response. The token is stored globally with the current time so
                // onPermission can judge its age.
                case 4:
                    ocrTokenDataBean = (OcrTokenDataBean) msg.obj;
                    if (ocrTokenDataBean != null
                            && ocrTokenDataBean.getStateCode() == 0
                            && ocrTokenDataBean.getData() != null) {
                        UserContants.ocrToken = ocrTokenDataBean.getData();
                        UserContants.ocrToken.setTimestamp(System.currentTimeMillis());

                        // Treats expire_in as seconds and keeps one hour in reserve. For example,
                        // expire_in 7200 gives (7200 - 3600) * 1000 = 3600000 ms of use.
                        CommonUtils.OCR_EXPIRE_IN = (UserContants.ocrToken.getExpire_in() - 60 * 60) * 1000;

                        // Opens the scanner only if this token was fetched for a pending scan.
                        if (JumpScanBool) JumpOcrScan();
                    }
                    JumpScanBool = false;
                    break;

                // Restore response. This depends on selectPos still pointing at the restored row.
                // The local note, its history and its OCR scan records are moved to folder 1
                // before the move event is posted.
                case 5:
                    chapterRecoveryBean = (ChapterRecoveryBean) msg.obj;
                    if (chapterRecoveryBean != null) {
                        ToastUtils.show(FileNotesActivity.this, chapterRecoveryBean.getMsg());
                        if (chapterRecoveryBean.getStateCode() == 0) {
                            Note note = daoManager.findSyncNote(listChapters.get(selectPos).getId());
                            if (note != null) {
                                daoManager.setNoteContents(note, 1, TimeUtils.getCurrentTime());
                                daoManager.setHistoryNoteContentIdbyLocalId(note.getId(), 1);
                                daoManager.setOcrScanContentsId(note.getId(), 1);
                            }
                            sendMoveNote();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Posts a move event (type 8008) for the selected row with folder 1 as the target. It carries
     * the restored chapter from the server when a recovery response is held.
     */
    private void sendMoveNote() {
        NoteEventMsg noteEventMsg = new NoteEventMsg();
        noteEventMsg.setType(8008);
        noteEventMsg.setNoteId(listChapters.get(selectPos).getLocalId());
        noteEventMsg.setSyncId(listChapters.get(selectPos).getId());
        noteEventMsg.setContentsId(1);
        if (chapterRecoveryBean != null) noteEventMsg.setChapterBean(chapterRecoveryBean.getData());
        EventBus.getDefault().post(noteEventMsg);
    }

    /**
     * setTitleStatus(1) marks the title as user-set; onNoteRename prefills the input only for such
     * titles. 3003 is UPDATENOTE.
     */
    private void renameChapter() {
        listChapters.get(selectPos).setTitle(chapterRenameBean.getData().getTitle());
        listChapters.get(selectPos).setTitleStatus(1);
        handler.sendEmptyMessage(3003);
    }

    /**
     * Merges local unsynced notes of this folder into a server page and returns the same list. A
     * note that was synced before and edited later replaces the matching server row's title and
     * thumbnail, or removes that row when the note has no text or image. A note never synced is
     * added as a new row, but only on the first page.
     */
    private List<ChapterBean> testingNoSync(List<ChapterBean> chapterBeanList) {
        if (chapterBeanList != null) {
            List<Note> list = daoManager.getUserNoSyncNotes(contentsId);
            if (list != null &&
                    list.size() > 0) {
                for (int i = 0, l = list.size(); i < l; i++) {

                    // A positive syncId means the note already exists on the server and has local
                    // edits.
                    if (list.get(i).getSyncId() > 0) { //编辑过的
                        for (int j = 0, k = chapterBeanList.size(); j < k; j++) {
                            if (chapterBeanList.get(j).getId() == list.get(i).getSyncId()) {

                                String html = "";
                                if (!StringUtils.isEmpty(list.get(i).getHtml()))
                                    html = list.get(i).getHtml();

                                // A note counts as having content when its desc is non-empty or
                                // its html contains an img tag, compared case-insensitively.
                                if (!StringUtils.isEmpty(list.get(i).getDesc()) //文字内容 || 图片
                                        || html.toLowerCase().indexOf("<img") >= 0) {
                                    chapterBeanList.get(j).setSync(false);
                                    chapterBeanList.get(j).setTitle(list.get(i).getTitle());
                                    if (list.get(i).getNoteImage() != null) {
                                        if (list.get(i).getNoteImage().getImage() != null) {
                                            // Remote images get a query that asks for a 150 by 150
                                            // thumbnail. If the note has an image holder but no
                                            // remote image, the row keeps its server thumbnail.
                                            chapterBeanList.get(j).setImgUrl(list.get(i).getNoteImage().getImage().getImgUrl()
                                                    + "?imageView2/1/w/150/h/150");
                                        }
                                    } else {
                                        chapterBeanList.get(j).setImgUrl(SharedUtils.getDefalutImg(this));
                                    }
                                } else {
                                    // For a note with no content, the server row is removed when
                                    // the server update time exceeds the local one by at most 30,
                                    // in the units both sides return.
                                    if (TimeUtils.dateToTimestamp(chapterBeanList.get(j).getUpdateTime()) -
                                            list.get(i).getUpdateTime() <= 30) {
                                        chapterBeanList.remove(j);
                                    }
                                }
                                // Setting j to k ends the inner loop after the first matching
                                // server row. This also keeps the loop from reading past a row
                                // removed just above.
                                j = k;
                            }
                        }
                    } else { // 未同步过的
                        // Rows for never-synced notes are only added to the first page, so they
                        // are not repeated on later pages.
                        if (start == 0) {
                            String html = "";
                            if (!StringUtils.isEmpty(list.get(i).getHtml()))
                                html = list.get(i).getHtml();

                            if (!StringUtils.isEmpty(list.get(i).getDesc()) //文字内容 || 图片
                                    || html.toLowerCase().indexOf("<img") > -1) {
                                ChapterBean chapterBean = new ChapterBean();
                                chapterBean.setId(list.get(i).getSyncId());
                                chapterBean.setTitle(list.get(i).getTitle());
                                chapterBean.setTitleStatus(list.get(i).getTitleStatus());
                                chapterBean.setContentsId(list.get(i).getContentsId());
                                chapterBean.setSee(list.get(i).getSee());
                                chapterBean.setUpdateTime(TimeUtils.timestampToDate(list.get(i).getUpdateTime()));
                                chapterBean.setCreateTime(TimeUtils.timestampToDate(list.get(i).getUpdateTime()));
                                chapterBean.setType(0);
                                chapterBean.setSync(false);
                                if (UserContants.userBean != null)
                                    chapterBean.setUserId(UserContants.userBean.getId());
                                chapterBean.setLocalId(list.get(i).getId());

                                if (list.get(i).getNoteImage() != null) {
                                    if (list.get(i).getNoteImage().getImage() != null) {
                                        chapterBean.setImgUrl(list.get(i).getNoteImage().getImage().getImgUrl()
                                                + "?imageView2/1/w/150/h/150");
                                    } else if (list.get(i).getNoteImage().getLocalImage() != null) {
                                        chapterBean.setImgUrl(list.get(i).getNoteImage().getLocalImage().getImgUrl());
                                    } else {
                                        chapterBean.setImgUrl(SharedUtils.getDefalutImg(this));
                                    }
                                } else {
                                    chapterBean.setImgUrl(SharedUtils.getDefalutImg(this));
                                }
                                // Each row is inserted at topIndex, so the order is reversed. For
                                // example, local notes A then B end up as B, A, followed by the
                                // server rows.
                                chapterBeanList.add(topIndex, chapterBean);
                            }
                        }
                    }
                }
            }
        }
        return chapterBeanList;
    }

    /**
     * Adds the newest local note of this folder to the top of the first page when it is fully
     * synced (note and files at sync status 1) but the server's top row is a different id and
     * older. This covers a server list that does not yet show the new note.
     */
    private void goNewNote(List<ChapterBean> chapterBeanList) {
        if (chapterBeanList != null) {
            Note note = daoManager.getNewNote(contentsId);
            if (note != null &&
                    note.getSyncId() > 0 &&
                    note.getSyncStatus() == 1 &&
                    note.getFiles() != null &&
                    note.getFiles().getSyncStatus() == 1 &&
                    note.getContentsId() == contentsId) {

                // Needs at least topIndex + 1 rows, so an empty page never gets the new note.
                if (chapterBeanList.size() > topIndex &&
                        chapterBeanList.get(topIndex).getId() != note.getSyncId() &&
                        note.getUpdateTime() > TimeUtils.dateToTimestamp(chapterBeanList.get(topIndex).getUpdateTime())) {

                    String html = "";
                    if (!StringUtils.isEmpty(note.getHtml()))
                        html = note.getHtml();

                    if (!StringUtils.isEmpty(note.getDesc()) //文字内容 || 图片
                            || html.toLowerCase().indexOf("<img") > -1) {

                        ChapterBean chapterBean = new ChapterBean();
                        chapterBean.setId(note.getSyncId());
                        chapterBean.setTitle(note.getTitle());
                        chapterBean.setTitleStatus(note.getTitleStatus());
                        chapterBean.setContentsId(note.getContentsId());
                        chapterBean.setSee(note.getSee());
                        chapterBean.setUpdateTime(TimeUtils.timestampToDate(note.getUpdateTime()));
                        chapterBean.setCreateTime(TimeUtils.timestampToDate(note.getUpdateTime()));
                        chapterBean.setType(0);
                        if (UserContants.userBean != null)
                            chapterBean.setUserId(UserContants.userBean.getId());
                        chapterBean.setLocalId(note.getId());

                        if (note.getNoteImage() != null) {
                            if (note.getNoteImage().getImage() != null) {
                                chapterBean.setImgUrl(note.getNoteImage().getImage().getImgUrl()
                                        + "?imageView2/1/w/150/h/150");
                            } else if (note.getNoteImage().getLocalImage() != null) {
                                chapterBean.setImgUrl(note.getNoteImage().getLocalImage().getImgUrl());
                            } else {
                                chapterBean.setImgUrl(SharedUtils.getDefalutImg(this));
                            }
                        } else {
                            chapterBean.setImgUrl(SharedUtils.getDefalutImg(this));
                        }
                        chapterBeanList.add(topIndex, chapterBean);
                    }
                }
            }
        }
    }

    /**
     * Removes from the front of a new page the rows already shown, which happens when earlier
     * inserts shifted the server offset. It searches the shown list from the end for the page's
     * first id. For example, with 30 rows shown and a match at index 27, length = 30 - 27 = 3 and
     * the first 3 page rows are dropped.
     */
    private void goRepeat(List<ChapterBean> chapterBeans) {
        // An empty page is left untouched; with no match, length stays 0 and nothing is dropped.
        if (chapterBeans.size() <= 0) return;
        int length = 0, pos = listChapters.size();
        for (int i = pos - 1; i >= 0; i--) {
            if (chapterBeans.get(0).getId() == listChapters.get(i).getId()) {
                length = pos - i;
                break;
            }
        }
        for (int i = 0; i < length; i++) {
            if (chapterBeans.size() > 0)
                chapterBeans.remove(0);
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_file_notes);
    }

    /**
     * The more-actions view is built once here and reused every time its popup opens.
     */
    @Override
    public void initViews() {
        rfabtnCreate = (RapidFloatingActionButton) findViewById(R.id.rfabtnCreate);
        rfaContainer = (RapidFloatingActionLayout) findViewById(R.id.rfaContainer);
        recyclerNotes = (RecyclerView) findViewById(R.id.recyclerNotes);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        emptyView = (EmptyView) findViewById(R.id.emptyView);

        noteMoreView = new NoteMoreView(this);
    }

    /**
     * Reads the folder, registers for bus events (undone in onDestroy), links the adapter to
     * listChapters, and makes the first request with type 2.
     */
    @Override
    public void initDatas() {
        contentsId = getIntent().getLongExtra("contentsId", 1);
        title = getIntent().getStringExtra("title");
        if (!StringUtils.isEmpty(title))
            setTitle(title);

        isFileNote = true;
        EventBus.getDefault().register(this);

        emptyView.setEmptyContent("此文件下暂无笔记，赶快创建吧！");
        emptyView.setVisibility(View.GONE);

        daoManager = DaoManager.getInstance(this);

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerNotes.setLayoutManager(linearLayoutManager);
        recyclerNotes.setItemAnimator(new DefaultItemAnimator());
        listChapters = new ArrayList<>();
        noteAdapter = new FileNoteAdapter(listChapters, this, this);
        recyclerNotes.setAdapter(noteAdapter);

        initAnimation();

        // Type 2 is passed through sendParams to onSuccess and onFailure. onFailure rolls start
        // back only for type 0, so the first load never changes it.
        getNotes(2);
    }

    /**
     * One full turn around the view's centre at constant speed over 3 seconds. It is used on the
     * sync icon while a sync runs.
     */
    private void initAnimation() { //旋转动画
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());  //匀速
        rotateAnimation.setDuration(3000);             //设置动画持续周期
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(0);              //设置重复次数
    }

    /**
     * Builds the floating-button entries. Their list order (text, scan, handwriting, camera) is
     * the position that startAct maps to 0 to 3.
     */
    @Override
    public void setDatas() {
        setParameter();
        //RapidFloatingAction
        RapidFloatingActionContentLabelList rfaContent = new RapidFloatingActionContentLabelList(this);
        rfaContent.setOnRapidFloatingActionContentLabelListListener(this);
        List<RFACLabelItem> items = new ArrayList<>();
        items.add(new RFACLabelItem()
                .setLabel("文本")
                .setResId(R.mipmap.icon_fab_text_default)
                .setIconNormalColor(0xffd84315)
                .setIconPressedColor(0xffbf360c)
                .setWrapper(0)
        );
        items.add(new RFACLabelItem()
                .setLabel("扫描")
                .setResId(R.mipmap.icon_fab_scan_default)
                .setIconNormalColor(0xffe42a2e)
                .setIconPressedColor(0xfff2acfe)
                .setWrapper(2)
        );
        items.add(new RFACLabelItem()
                .setLabel("手写")
                .setResId(R.mipmap.icon_fab_finger_default)
                .setIconNormalColor(0xfffaab2e)
                .setIconPressedColor(0xfffac02e)
                .setWrapper(3)
        );

        items.add(new RFACLabelItem()
                .setLabel("拍照")
                .setResId(R.mipmap.icon_fab_camera_default)
                .setIconNormalColor(0xfff74e6d)
                .setIconPressedColor(0xfff02248)
                .setWrapper(4)
        );
        rfaContent
                .setItems(items)
                .setIconShadowRadius(RFABTextUtil.dip2px(this, 5))
                .setIconShadowColor(0x20313236)
                .setIconShadowDy(RFABTextUtil.dip2px(this, 0));

        rfabHelper = new RapidFloatingActionHelper(
                this,
                rfaContainer,
                rfabtnCreate,
                rfaContent
        ).build();
    }

    /**
     * Load-more starts only when no load is running, the adapter has not marked the last page, and
     * a user is logged in.
     */
    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);

        noteMoreView.setNoteMoreListener(this);

        recyclerNotes.addOnScrollListener(new onLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                if (!loading && !noteAdapter.isLoading() && UserContants.userBean != null) {
                    loading = true;

                    // After a 300 ms delay start moves forward by one page of 30 and the next page
                    // is requested with type 0.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            start = start + 30;
                            getNotes(0);
                        }
                    }, 300);
                }
            }
        });
    }

    /**
     * Colours the button with the theme colour and its shadow with that colour at 0x60 alpha. For
     * example, a theme string "#FF3F51B5" gives "#603F51B5". Strings shorter than 7 characters
     * keep the default shadow.
     */
    private void setParameter() {
        String color = "#60313236";
        rfabtnCreate.setNormalColor(ContextCompat.getColor(this, SharedUtils.getThemeColor(this)));
        rfabtnCreate.setPressedColor(ContextCompat.getColor(this, SharedUtils.getThemeColor(this)));
        rfabtnCreate.setButtonDrawable(getResources().getDrawable(R.drawable.rfab__drawable_rfab_default));
        CircleButtonProperties circleButtonProperties = rfabtnCreate.getRfabProperties();
        String themeColor = getString(SharedUtils.getThemeColor(this));
        try {
            if (!StringUtils.isEmpty(themeColor) && themeColor.length() >= 7) {
                color = "#60" + themeColor.substring(themeColor.length() - 6);
            }
        } catch (Exception e) {
        }
        circleButtonProperties.setShadowColor(Color.parseColor(color));
        rfabtnCreate.build();
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, SharedUtils.getThemeColor(this)));
    }

    /**
     * Page size 30 must match the step in load-more, the rollback in onFailure and the full-page
     * check in handler case 1.
     */
    private void getNotes(int type) {
        params = new HashMap<>();
        params.put("order", order);
        params.put("start", start + "");
        params.put("num", "30");
        params.put("contentsId", contentsId + "");
        sendParams(apiAskService.getChapters(params), type);
    }

    /**
     * Folder 2 gets no toolbar menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (contentsId != 2) {
            getMenuInflater().inflate(R.menu.menu_notes, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_search:
                if (UserContants.userBean == null) {
                    login(LoginActivity.class);
                } else {
                    intent = new Intent(this, SearchActivity.class);
                    intent.putExtra("contentsId", contentsId);
                    Jump(intent);
                }
                break;
            case R.id.action_sync:
                onSyncRefresh();
                break;
            case R.id.action_more:
                if (UserContants.userBean == null) {
                    login(LoginActivity.class);
                    return true;
                }
                showMenu(findViewById(R.id.action_more));
                break;
        }
        return true;
    }

    /**
     * Asks for a sync of this folder's unsynced local notes (event type 8010) only when someone is
     * logged in, there is a network, and such notes exist. Otherwise it shows a login screen, the
     * no-network dialog, or an already-synced toast.
     */
    public void onSyncRefresh() {
        if (UserContants.userBean == null) {
            login(LoginActivity.class);
            return;
        }

        if (!NetworkUtils.isNetworkConnected(this)) {
            handler.sendEmptyMessageDelayed(NETWORKNO, 200);
            return;
        }

        List<Note> list = daoManager.getUserNoSyncNotes(contentsId);
        if (list != null && list.size() > 0) {
            NoteEventMsg noteEventMsg = new NoteEventMsg();
            noteEventMsg.setType(8010);
            noteEventMsg.setContentsId(contentsId);
            EventBus.getDefault().post(noteEventMsg);

            findViewById(R.id.action_sync).startAnimation(rotateAnimation);
            ToastUtils.show(FileNotesActivity.this, "笔记数据同步中...");
        } else {
            ToastUtils.show(FileNotesActivity.this, "当前目录笔记数据已同步");
        }
    }

    /**
     * Popup with a single history entry. The click handler checks the same title text, so the two
     * strings must match.
     */
    private void showMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenu().add("查看历史");
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (UserContants.userBean == null) {
                    login(LoginActivity.class);
                    return false;
                }
                if (menuItem.getTitle().toString().equals("查看历史")) {
                    intent = new Intent(FileNotesActivity.this, HistoryActivity.class);
                    intent.putExtra("contentsId", contentsId);
                    Jump(intent);
                }
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Taps on an entry's label and on its icon do the same thing.
     */
    @Override
    public void onRFACItemLabelClick(int position, RFACLabelItem item) {
        startAct(position);
    }

    @Override
    public void onRFACItemIconClick(int position, RFACLabelItem item) {
        startAct(position);
    }

    /**
     * Records the action in TAG and then requests permissions; onPermission later acts on TAG.
     * Handwriting does not ask for the camera permission.
     */
    private void startAct(int position) {
        if (createing) return;
        createing = true;
        if (position == 0) {
            TAG = "NOTE";
            initPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else if (position == 1) {
            TAG = "SCAN";
            initPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else if (position == 2) {
            TAG = "DOODLE";
            initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else if (position == 3) {
            TAG = "CAMERA";
            initPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        rfaContainer.collapseContent();
        // allow creating again after a short delay
        handler.sendEmptyMessageDelayed(CREATE, 1000);
    }

    /**
     * Folder 2: restore only, for VIP owners. Other folders: the owner opens the editor, or moves
     * the selection while in action mode. Other users get a read-only preview with type 4. Both
     * screen-opening paths are debounced for two seconds by itemOnCilck.
     */
    @Override
    public void OnItemClick(View view, int selectPos) {
        if (itemOnCilck) return;
        if (contentsId == 2) {
            if (!isVip()) {
                vipDialog(VipRechargeActivity.class, "此功能VIP用户独享", "_D");
                return;
            }
            if (UserContants.userBean != null && listChapters.get(selectPos).getUserId() == UserContants.userBean.getId()) {
                this.selectPos = selectPos;
                recoveryDialog();
            }
            return;
        }

        if (UserContants.userBean != null && listChapters.get(selectPos).getUserId() == UserContants.userBean.getId()) {
            this.selectPos = selectPos;
            if (isActionMode) {
                noteAdapter.setEdit(true, this.selectPos, 0);
            } else {
                if (!NetworkUtils.isNetworkConnected(this)) {
                    showNoNetWork();
                    return;
                }
                itemOnCilck = true;
                handler.sendEmptyMessageDelayed(ITEMNOTE, 2000);
                TAG = "EDITOR";
                initPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else {
            itemOnCilck = true;
            handler.sendEmptyMessageDelayed(ITEMNOTE, 2000);
            intent = new Intent(this, PreviewActivity.class);
            intent.putExtra("chapterId", listChapters.get(selectPos).getId());
            intent.putExtra("title", listChapters.get(selectPos).getTitle());
            intent.putExtra("type", 4);
            Jump(intent);
        }
    }

    /**
     * Confirm starts the server restore; cancel does nothing.
     */
    private void recoveryDialog() {
        new XPopup.Builder(FileNotesActivity.this).asConfirm("笔记提醒", "回收站笔记需恢复才可使用", "取消", "恢复", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                recoveryNote();
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {

            }
        }, false)
                .show();
    }

    /**
     * Type 1 keeps a failed restore from changing start.
     */
    private void recoveryNote() {
        sendParams(apiAskService.noteRecovery(listChapters.get(selectPos).getId()), 1);
    }

    /**
     * Runs the action recorded in TAG. Every action needs a network.
     */
    @Override
    protected void onPermission() {
        if (TAG.equals("NOT")) return;
        if (!NetworkUtils.isNetworkConnected(this)) {
            showNoNetWork();
            return;
        }
        if (TAG.equals("NOTE")) {
            createNote("");
        } else if (TAG.equals("SCAN")) {
            // A scan needs a token with a URL whose age is within OCR_EXPIRE_IN. Otherwise a new
            // token is fetched and case 4 opens the scanner once it arrives.
            if (UserContants.ocrToken == null
                    || StringUtils.isEmpty(UserContants.ocrToken.getGeneral_basic_url())
                    || (System.currentTimeMillis() - UserContants.ocrToken.getTimestamp()) > CommonUtils.OCR_EXPIRE_IN) {
                JumpScanBool = true;
                getOcrToken(1);
                return;
            }
            JumpOcrScan();
        } else if (TAG.equals("DOODLE")) {
            intent = new Intent(this, DoodleActivity.class);
            intent.putExtra("contentsId", contentsId);
            intent.putExtra("doodleType", 0); //doodle
            Jump(intent);
        } else if (TAG.equals("CAMERA")) {
            camera();
        } else if (TAG.equals("EDITOR")) {
            if (selectPos > -1) jumpEdit();
        }
    }

    /**
     * Saves a history entry for the note before the editor opens with both its server id and local
     * id.
     */
    private void jumpEdit() {
        daoManager.saveHistoryNote(listChapters.get(selectPos).getLocalId(),
                listChapters.get(selectPos).getId());
        intent = new Intent(this, EditorActivity.class);
        intent.putExtra("chapterId", listChapters.get(selectPos).getId());
        intent.putExtra("noteId", listChapters.get(selectPos).getLocalId());
        Jump(intent);
    }

    private void JumpOcrScan() {
        intent = new Intent(this, ScanOcrActivity.class);
        intent.putExtra("contentsId", contentsId);
        intent.putExtra("scanType", 0); // ocr scan type
        Jump(intent);
    }

    /**
     * Request code 909 is the one handled in onActivityResult.
     */
    private void camera() {
        FileUtils.makeDirs(cameraFilePath);
        PictureSelector.create(FileNotesActivity.this)
                .openCamera(SelectMimeType.ofImage())//全部.SelectMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .setOutputCameraDir(cameraFilePath)     //自定义拍照保存路径
                .setSandboxFileEngine(new MeSandboxFileEngine())// 沙盒副本
                .forResultActivity(909);//结果回调onActivityResult code
    }

    private void getOcrToken(int type) {
        sendParams(apiAskService.ocrToken(), type);
    }

    /**
     * Creates the local note row first and opens the editor only if a positive id came back. A
     * camera image path is passed only when non-empty.
     */
    private void createNote(String path) {
        noteId = daoManager.createNote(contentsId);
        if (noteId > 0) {
            intent = new Intent(this, EditorActivity.class);
            intent.putExtra("noteId", noteId);
            if (!StringUtils.isEmpty(path))
                intent.putExtra("cameraImgPath", path);
            Jump(intent);
        }
    }

    /**
     * Long press is ignored in folder 2 and on other users' notes. The row is marked as selected
     * every time, but the action mode is started only once.
     */
    @Override
    public void OnItemLongClick(View view, int selectPos) {
        if (contentsId == 2) return;
        if (UserContants.userBean != null && listChapters.get(selectPos).getUserId() == UserContants.userBean.getId()) {
            this.selectPos = selectPos;
            noteAdapter.setEdit(true, this.selectPos, 0);

            if (isActionMode) return;
            isActionMode = true;
            actionMode = startSupportActionMode(this);
        }
    }

    @Override
    public void Refresh() {
        getNotes(2);
    }

    /**
     * Maps the response body's class to handler codes 1 to 5. A body of any other class leaves
     * what at 0, which the handler ignores.
     */
    @Override
    public void onSuccess(Response response, int type) {
        super.onSuccess(response, type);

        msg = new Message();

        if (response.body() instanceof ChaptersBean) {
            msg.what = 1;
        } else if (response.body() instanceof ChapterDelBean) {
            msg.what = 2;
        } else if (response.body() instanceof ChapterRenameBean) {
            msg.what = 3;
        } else if (response.body() instanceof OcrTokenDataBean) {
            msg.what = 4;
        } else if (response.body() instanceof ChapterRecoveryBean) {
            msg.what = 5;
        }

        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    /**
     * Rolls start back only for a failed load-more (type 0 while loading). For example, a failed
     * request for start 60 sets it back to 30.
     */
    @Override
    public void onFailure(String str, int type) {
        super.onFailure(str, type);
        if (loading && type == 0) start = start - 30;
        loading = false;
        JumpScanBool = false;
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Both action-mode entries are always shown in the bar.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_action_edit_note, menu);
        menu.findItem(R.id.action_more).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.action_del).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    /**
     * Delete does nothing when selectPos is below topIndex, which covers -1. The more popup needs
     * a logged-in user.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_del:
                if (selectPos < topIndex) break;
                delDialog();
                break;
            case R.id.action_more:
                if (UserContants.userBean == null) {
                    login(LoginActivity.class);
                    return false;
                }
                morePopupView = new XPopup.Builder(this).asCustom(noteMoreView).show();
                break;
        }
        return false;
    }

    /**
     * Ending the action mode closes any open popup and clears the selection. It passes
     * ActionModeType to the adapter before resetting it, so the adapter learns whether the mode
     * ended with a delete.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (networkPopupView != null && networkPopupView.isShow()) networkPopupView.dismiss();
        if (delPopupView != null && delPopupView.isShow()) delPopupView.dismiss();
        if (morePopupView != null && morePopupView.isShow()) morePopupView.dismiss();
        if (inputPopupView != null && inputPopupView.isShow()) inputPopupView.dismiss();
        isActionMode = false;
        actionMode = null;
        selectPos = -1;
        noteAdapter.setEdit(false, selectPos, ActionModeType);
        ActionModeType = 0;
    }

    /**
     * Folder 2 never deletes, and a delete needs a network.
     */
    private void delDialog() {
        if (contentsId == 2) return;

        if (!NetworkUtils.isNetworkConnected(this)) {
            showNoNetWork();
            return;
        }

        delPopupView = new XPopup.Builder(this)
                .asConfirm("删除提醒", "确定要删除此笔记吗？", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        delNote();
                    }
                }).show();
    }


    /**
     * Only the owner may delete. Rows with a server id are deleted on the server first, and the
     * local event follows from handler case 2. Local-only rows are removed directly.
     */
    private void delNote() {
        if (UserContants.userBean != null && UserContants.userBean.getId() == listChapters.get(selectPos).getUserId()) {
            if (listChapters.get(selectPos).getId() > 0) {
                sendParams(apiAskService.noteDel(listChapters.get(selectPos).getId()), 1);
            } else {
                sendDelNote();
            }
        } else {
            ToastUtils.show(this, "无权操作");
        }
    }

    /**
     * Posts the delete event (type 8004), identified by local id when present and otherwise by
     * server id. Rows that are local-only or unsynced are saved at once before the event goes out.
     * onCancelEdit comes last because ending the action mode resets selectPos.
     */
    private void sendDelNote() {
        NoteEventMsg noteEventMsg = new NoteEventMsg();
        noteEventMsg.setType(8004);
        if (listChapters.get(selectPos).getLocalId() > 0) {
            noteEventMsg.setNoteId(listChapters.get(selectPos).getLocalId());
        } else {
            noteEventMsg.setSyncId(listChapters.get(selectPos).getId());
        }
        ActionModeType = 1;
        daoManager.setMiddenContents(noteEventMsg);
        if (listChapters.get(selectPos).getId() <= 0
                || !listChapters.get(selectPos).isSync()) {
            DaoManager.recordHtml = "";
            sendDelSave();
        }
        EventBus.getDefault().post(noteEventMsg);
        onCancelEdit();
    }

    /**
     * Looks up the note by local id, or by server id when there is no local id. If found, posts an
     * immediate save (type 8003, saveType 3) with its current html.
     */
    private void sendDelSave() { //立即保存
        Note note;
        if (listChapters.get(selectPos).getLocalId() > 0) {
            note = daoManager.findNote(listChapters.get(selectPos).getLocalId());
        } else {
            note = daoManager.findSyncNote(listChapters.get(selectPos).getId());
        }

        if (note != null) {
            NoteEventMsg noteEventMsg = new NoteEventMsg();
            noteEventMsg.setType(8003);
            noteEventMsg.setSaveType(3);
            noteEventMsg.setNoteId(note.getId());
            noteEventMsg.setHtml(note.getHtml());
            EventBus.getDefault().post(noteEventMsg);
        }
    }

    /**
     * Reuses the dialog after the first time it is built.
     */
    public void showNoNetWork() {
        if (networkPopupView != null) {
            networkPopupView.show();
        } else {
            networkPopupView = new XPopup.Builder(this)
                    .asConfirm("网络异常", "请保持网络畅通！", new OnConfirmListener() {
                        @Override
                        public void onConfirm() {

                        }
                    }).show();
        }
    }

    /**
     * ActionMode.finish triggers onDestroyActionMode, which does the state reset.
     */
    public void onCancelEdit() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }


    /**
     * Unregisters from the bus, which initDatas registered, and clears the static flag.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFileNote = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * A swipe refresh waits 500 ms and then reloads from offset 0. loading is false then, so a
     * failure leaves start alone.
     */
    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start = 0;
                getNotes(0);
            }
        }, 500);
    }


    /**
     * Delivered on the main thread. The handlers below change listChapters here and post to
     * the handler for adapter updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBackgroundThread(final Object object) {
        // 8003 saved note, 8004 and 8007 deleted note, 8008 moved note, 8023 network error, 8006
        // sync failure, 8009 sync success. Each handler changes listChapters and then posts to the
        // handler.
        if (object instanceof FileNoteEnventMsg) {
            FileNoteEnventMsg noteEnventMsg = (FileNoteEnventMsg) object;
            if (noteEnventMsg != null) {
                switch (noteEnventMsg.getType()) {
                    case 8003:
                        if (noteEnventMsg.getNote() != null) updateNote(noteEnventMsg.getNote());
                        break;
                    case 8004:
                        if (noteEnventMsg.getNoteEvent() != null) {
                            delNote(noteEnventMsg.getNoteEvent(), noteEnventMsg.getNote());
                        }
                        break;
                    case 8007:
                        if (noteEnventMsg.getNoteEvent() != null) {
                            delNote(noteEnventMsg.getNoteEvent(), null);
                        }
                        break;
                    case 8008:
                        if (noteEnventMsg.getNoteEvent() != null) moveNote(noteEnventMsg.getNoteEvent());
                        break;
                    case 8023:
                        handler.sendEmptyMessageDelayed(NETWORKNO, 500);
                        break;
                    case 8006:
                        if (noteEnventMsg.getNote() != null && noteEnventMsg.getNoteEvent() != null) {
                            updateFailNote(noteEnventMsg.getNoteEvent().getNoteId(), noteEnventMsg.getNote().getSyncId());
                        }
                        break;
                    case 8009:
                        if (noteEnventMsg.getNoteEvent() != null) updateSuccessNote(noteEnventMsg.getNoteEvent().getNoteId());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * After a sync success, the row whose local id or server id matches takes the note's server
     * id. It is marked synced with the note's update time if it was unsynced. If the note or its
     * files are still unsynced, the list is only rebound.
     */
    public void updateSuccessNote(long noteId) {
        Note note = daoManager.findNote(noteId);
        if (note == null ||
                listChapters == null) return;

        if (note.getSyncStatus() == 0

                || note.getFiles().getSyncStatus() == 0) {
            handler.sendEmptyMessageDelayed(UPDATENOTE, 200);
            return;
        }

        for (int i = 0, l = listChapters.size(); i < l; i++) {
            if (listChapters.get(i).getLocalId() == noteId

                    || (note.getSyncId() > 0 && listChapters.get(i).getId() == note.getSyncId())) {

                if (note.getSyncId() > 0)
                    listChapters.get(i).setId(note.getSyncId());

                if (!listChapters.get(i).isSync()) {
                    listChapters.get(i).setSync(true);
                    listChapters.get(i).setUpdateTime(TimeUtils.timestampToDate(note.getUpdateTime()));
                }

                handler.sendEmptyMessageDelayed(UPDATENOTE, 200);
                break;
            }
        }
    }

    /**
     * Marks the first row that matches the local id or server id as unsynced. Ids of 0 or less are
     * not used for matching.
     */
    public void updateFailNote(long noteId, long syncId) {
        if (listChapters == null) return;
        for (int i = 0, l = listChapters.size(); i < l; i++) {
            if ((noteId > 0 && listChapters.get(i).getLocalId() == noteId) ||
                    (syncId > 0 && listChapters.get(i).getId() == syncId)) {
                listChapters.get(i).setSync(false);
                handler.sendEmptyMessageDelayed(UPDATENOTE, 200);
                break;
            }
        }
    }

    /**
     * Applies a saved note to the list. A note with text or an image moves its existing row to the
     * top, or adds a new row when this folder has none. A note with no content removes its row.
     */
    public void updateNote(Note note) {
        if (note != null) {
            int pos = getNoteIndex(note, null, null);

            if (!StringUtils.isEmpty(note.getDesc()) ||
                    note.getHtml().toLowerCase().indexOf("<img") >= 0) {

                if (pos > -1) {
                    // Goes ahead unless the html equals both recordHtml and editAfterHtml, so a
                    // save that changed nothing leaves the row in place.
                    if (!HtmlUtils.equalHtml(DaoManager.recordHtml, note.getHtml()) ||
                            !HtmlUtils.equalHtml(DaoManager.editAfterHtml, note.getHtml())) {
                        listChapters.get(pos).setTitle(note.getTitle());
                        listChapters.get(pos).setUpdateTime(TimeUtils.timestampToDate(note.getUpdateTime()));
                        listChapters.get(pos).setImgUrl(note.getNoteImage() != null &&
                                note.getNoteImage().getImage() != null ?
                                note.getNoteImage().getImage().getImgUrl() + "?imageView2/1/w/150/h/150" :
                                SharedUtils.getDefalutImg(this));

                        if (pos == topIndex) {
                            handler.sendEmptyMessage(UPDATENOTE);
                            return;
                        }

                        // Adding at topIndex shifts the old row down by one, hence remove(pos +
                        // 1). For example, pos 4 is copied to 0 and the old copy, now at 5, is
                        // removed.
                        listChapters.add(topIndex, listChapters.get(pos));
                        listChapters.remove(pos + 1);

                        Message msg = new Message();
                        msg.what = SAVENOTE;
                        msg.arg1 = pos;
                        handler.sendMessageDelayed(msg, 100);
                    }

                } else {
                    // New rows are added only for notes in this folder.
                    if (listChapters != null &&
                            note.getContentsId() == contentsId) {
                        Message msg = new Message();
                        msg.what = ADDNOTE;
                        msg.obj = getChapterBean(note);
                        handler.sendMessage(msg);
                    }
                }

            } else {
                if (pos > -1) {
                    listChapters.remove(pos);
                    Message msg = new Message();
                    msg.what = DELETENOTE;
                    msg.arg1 = pos;
                    handler.sendMessageDelayed(msg, 100);
                }
            }
        }
    }

    /**
     * Moves within this folder are ignored. Otherwise the first row matching the local id or
     * positive server id is removed.
     */
    public void moveNote(NoteEventMsg noteEventMsg) {
        if (noteEventMsg == null || listChapters == null) return;
        if (noteEventMsg.getContentsId() != contentsId) {
            for (int i = 0, l = listChapters.size(); i < l; i++) {
                if ((noteEventMsg.getNoteId() > 0 && listChapters.get(i).getLocalId() == noteEventMsg.getNoteId()) ||
                        (listChapters.get(i).getId() > 0 && listChapters.get(i).getId() == noteEventMsg.getSyncId())) {
                    int pos = i;
                    listChapters.remove(pos);
                    Message msg = new Message();
                    msg.what = DELETENOTE;
                    msg.arg1 = pos;
                    handler.sendMessageDelayed(msg, 100);
                    break;
                }
            }
        }
    }

    /**
     * Removes the first row that matches either the note or the event's ids; with no match nothing
     * changes.
     */
    public void delNote(NoteEventMsg noteEventMsg, Note note) {
        int pos = getNoteIndex(note, noteEventMsg, null);
        if (pos > -1) {
            listChapters.remove(pos);
            Message msg = new Message();
            msg.what = DELETENOTE;
            msg.arg1 = pos;
            handler.sendMessageDelayed(msg, 100);
        }
    }

    /**
     * Returns the first row that matches any given argument, or -1. A Note matches by positive
     * server id or by local id. An event matches by positive local id or positive sync id. A
     * ChapterBean matches by id.
     */
    private int getNoteIndex(Note note, NoteEventMsg noteEventMsg, ChapterBean chapterBeans) {
        if (listChapters != null &&
                listChapters.size() > 0) {
            for (int i = 0, l = listChapters.size(); i < l; i++) {
                if ((note != null && ((listChapters.get(i).getId() > 0 &&
                        listChapters.get(i).getId() == note.getSyncId()) || listChapters.get(i).getLocalId() == note.getId())) ||
                        (noteEventMsg != null && ((noteEventMsg.getNoteId() > 0 &&
                                noteEventMsg.getNoteId() == listChapters.get(i).getLocalId() ||
                                (noteEventMsg.getSyncId() > 0 &&
                                        noteEventMsg.getSyncId() == listChapters.get(i).getId())))) ||
                        (chapterBeans != null && listChapters.get(i).getId() == chapterBeans.getId())
                ) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Builds a top-of-list row from a local note. The create time is set only for notes never
     * synced. UserContants.userBean must be non-null here because its id is read directly.
     */
    private ChapterBean getChapterBean(Note note) {
        ChapterBean chapterBean = new ChapterBean();
        chapterBean.setId(note.getSyncId());
        chapterBean.setTitle(note.getTitle());
        chapterBean.setTitleStatus(note.getTitleStatus());
        chapterBean.setContentsId(note.getContentsId());
        chapterBean.setSee(note.getSee());
        chapterBean.setUpdateTime(TimeUtils.timestampToDate(note.getUpdateTime()));
        if (note.getSyncId() <= 0)
            chapterBean.setCreateTime(TimeUtils.timestampToDate(note.getUpdateTime()));
        chapterBean.setType(0);
        chapterBean.setTop(0);
        chapterBean.setUserId(UserContants.userBean.getId());
        if (note.getNoteImage() != null) {
            if (note.getNoteImage().getImage() != null) {
                chapterBean.setImgUrl(note.getNoteImage().getImage().getImgUrl()
                        + "?imageView2/1/w/150/h/150");
            } else if (note.getNoteImage().getLocalImage() != null) {
                chapterBean.setImgUrl(note.getNoteImage().getLocalImage().getImgUrl());
            } else {
                chapterBean.setImgUrl(SharedUtils.getDefalutImg(this));
            }
        } else {
            chapterBean.setImgUrl(SharedUtils.getDefalutImg(this));
        }
        chapterBean.setLocalId(note.getId());
        return chapterBean;
    }

    /**
     * Opens the move screen with the server id for synced rows and the local id otherwise, plus
     * the row's current folder. It then ends the action mode without marking a delete.
     */
    @Override
    public void onNoteMove() {
        intent = new Intent(this, MoveNoteFileActivity.class);
        if (listChapters.get(selectPos).getId() > 0) {
            intent.putExtra("chapterId", listChapters.get(selectPos).getId());
        } else {
            intent.putExtra("noteId", listChapters.get(selectPos).getLocalId());
        }
        intent.putExtra("contentsId", listChapters.get(selectPos).getContentsId());
        Jump(intent);
        ActionModeType = 0;
        onCancelEdit();
    }

    /**
     * Only a logged-in owner may rename, and only rows that have a server id. The input is
     * prefilled only for titles the user set (titleStatus 1).
     */
    @Override
    public void onNoteRename() {
        if (UserContants.userBean == null) {
            login(LoginActivity.class);
            return;
        }
        if (selectPos < 0 ||
                selectPos >= listChapters.size() ||
                listChapters.get(selectPos).getUserId() != UserContants.userBean.getId()) return;
        if (listChapters.get(selectPos).getId() > 0) {
            addEditDialog("笔记标题",
                    listChapters.get(selectPos).getTitleStatus() == 1 ?
                            listChapters.get(selectPos).getTitle() : null,
                    "笔记名称");
        } else {
            ToastUtils.show(this, "未同步笔记不可重命名");
        }
    }

    /**
     * Empty input keeps the dialog open with a prompt. The rename request goes out only while the
     * action mode is still active, since selectPos is reset when it ends. The result comes back as
     * handler case 3.
     */
    private void addEditDialog(String title, String inputStr, String hint) {
        inputPopupView = new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .autoDismiss(false)
                .autoOpenSoftInput(true)
                .isRequestFocus(false)
                .asInputConfirm(title, null,
                        inputStr,
                        "请输入" + hint,
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                if (!StringUtils.isEmpty(text)) {
                                    if (inputPopupView != null) {
                                        inputPopupView.dismiss();
                                        hideInput();
                                    }
                                    if (isActionMode) {
                                        Call<ChapterRenameBean> sendParams = apiAskService.noteRename(listChapters.get(selectPos).getId(), text);
                                        sendParams(sendParams, 1);
                                    }
                                } else {
                                    ToastUtils.show(FileNotesActivity.this, "请输入" + hint);
                                }
                            }
                        })
                .show();
    }

    /**
     * Opens the local history of the selected note, found by server id or by local id, and ends
     * the action mode either way.
     */
    @Override
    public void onNoteHistory() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            showNoNetWork();
            return;
        }

        Note note;
        if (listChapters.get(selectPos).getId() > 0) {
            note = daoManager.findSyncNote(listChapters.get(selectPos).getId());
        } else {
            note = daoManager.findNote(listChapters.get(selectPos).getLocalId());
        }

        if (note != null) {
            intent = new Intent(this, HistoryNoteActivity.class);
            intent.putExtra("noteId", note.getId());
            intent.putExtra("type", 1);
            intent.putExtra("contentsId", contentsId);
            Jump(intent);
        } else {
            ToastUtils.show(this, "此笔记暂无本地历史");
        }
        ActionModeType = 0;
        onCancelEdit();
    }

    /**
     * Only rows that have a server id and are synced can be previewed for sharing. The local id is
     * added when the note exists locally.
     */
    @Override
    public void onNoteShare() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            showNoNetWork();
            return;
        }
        if (listChapters.get(selectPos).getId() > 0 && listChapters.get(selectPos).isSync()) {
            Note note = daoManager.findSyncNote(listChapters.get(selectPos).getId());
            intent = new Intent(this, PreviewActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("title", "预览");
            intent.putExtra("chapterId", listChapters.get(selectPos).getId());
            if (note != null) intent.putExtra("noteId", note.getId());
            Jump(intent);
        } else {
            ToastUtils.show(this, "此条笔记未同步，请先同步云端再分享");
        }
        ActionModeType = 0;
        onCancelEdit();
    }

    /**
     * Only the first captured photo is used. On Android 10 and later its sandbox copy path is
     * used, on older versions the original path, and a note is created with that image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 909:
                    if (data == null) return;
                    selectList = PictureSelector.obtainSelectorList(data);
                    if (selectList == null || selectList.size() <= 0) return;
                    // 图片选择结果回调
                    if (SdkVersionUtils.isQ()) {
                        if (!StringUtils.isEmpty(selectList.get(0).getSandboxPath()))
                            createNote(selectList.get(0).getSandboxPath());
                        else
                            ToastUtils.show(this, "拍照发现错误");
                    } else {
                        if (!StringUtils.isEmpty(selectList.get(0).getPath()))
                            createNote(selectList.get(0).getPath());
                        else
                            ToastUtils.show(this, "拍照发现错误");
                    }
                    break;
            }
        }
    }
}
