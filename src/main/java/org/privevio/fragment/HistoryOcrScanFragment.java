/*
 * Shows a paged, pull-to-refresh list of OCR scan records for the contentsId from the host
 * activity's intent, read from DaoManager num rows at a time. getOcrScans appends a page, then a
 * delayed handler message 1 clears the inherited loading flag and redraws the list. Scrolling near
 * the end advances start and loads the next page, and a refresh starts again from zero. Tapping a
 * record opens its linked note in EditorActivity after the permission request, or
 * ScanResultActivity when it has no note; if the linked note is gone, a dialog offers rescan or
 * delete. Removals reach the list only through handler message 2, which drops the row and pulls
 * start back by one.
 */
package org.privevio.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.cytara.word.R;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.privevio.activity.EditorActivity;
import org.privevio.activity.ScanResultActivity;
import org.privevio.adapter.OcrScanAdapter;
import org.privevio.lib.base.fragment.BaseFragment;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.Images;
import org.privevio.lib.dao.Note;
import org.privevio.lib.dao.OcrScan;
import org.privevio.lib.listener.OnRecyclerViewItemClickListener;
import org.privevio.lib.utils.NetworkUtils;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.listener.onLoadMoreListener;
import org.privevio.view.EmptyView;

public class HistoryOcrScanFragment extends BaseFragment implements OnRecyclerViewItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Offset of the current page: grows by num on each scroll load, drops by one for each removed
     * row and goes back to 0 on refresh.
     */
    private int start = 0;

    private final int num = 20;

    /**
     * Filters the scans loaded by getOcrScans; initDatas reads it from the intent and falls back
     * to 1 when the extra is absent.
     */
    private long contentsId;

    /**
     * Shared by onActivityResult and the delete dialog; each of them builds a new Message before
     * sending, because a sent Message is owned by the queue.
     */
    private Message msg;

    /**
     * Set by OnItemClick and read later by onPermission, so it holds the note of the last tapped
     * record.
     */
    private Note note;

    private List<OcrScan> listOcrScans;

    private DaoManager daoManager;

    private LinearLayoutManager linearLayoutManager;

    private OcrScanAdapter ocrScanAdapter;

    private SwipeRefreshLayout swipeRefresh;

    private RecyclerView recyclerOcrScans;

    private EmptyView emptyView;

    /**
     * Runs on the main thread. What 1 ends a page load started by getOcrScans. What 2 removes the
     * record whose id is in obj from the list and the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loading = false;
                    ocrScanAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Casting to long picks the Long overload, because long does not narrow to
                    // int; the int overload would instead delete database rows.
                    int pos = delOcrScan((long) msg.obj);
                    ocrScanAdapter.notifyItemRemoved(pos);
                    // Rebinds every remaining row so that positions held by the adapter match the
                    // shortened list for later clicks.
                    ocrScanAdapter.notifyItemRangeChanged(0, listOcrScans.size());
                    if (listOcrScans == null || listOcrScans.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

    };

    /**
     * Removes only the first in-memory entry with this id and returns its index, or -1 if none
     * matches; database rows are handled by the int overload.
     */
    private int delOcrScan(Long id) {
        int size = listOcrScans.size();
        int del_pos = -1;
        for (int i = 0; i < size; i++) {
            if (id.equals(listOcrScans.get(i).getId())) {
                listOcrScans.remove(i);
                // One row fewer is on screen, so the next page request moves back one place. For
                // example, after two pages start is 20; deleting one row makes it 19, and the next
                // scroll asks from 39.
                start--;
                del_pos = i;
                break;
            }
        }
        return del_pos;
    }

    @Override
    public void setContentView() {
        layout = R.layout.fragment_history_ocr_scan;
    }

    @Override
    public void initViews() {
        this.recyclerOcrScans = view.findViewById(R.id.recyclerOcrScans);
        this.swipeRefresh = view.findViewById(R.id.swipeRefresh);
        this.emptyView = view.findViewById(R.id.emptyView);
    }

    @Override
    public void initDatas() {
        contentsId = getActivity().getIntent().getLongExtra("contentsId", 1);
        emptyView.setEmptyContent(getString(R.string.ocr_empty));
        this.daoManager = DaoManager.getInstance(getActivity());
        this.listOcrScans = new ArrayList<>();
        this.linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerOcrScans.setLayoutManager(linearLayoutManager);
        recyclerOcrScans.setItemAnimator(new DefaultItemAnimator());
        ocrScanAdapter = new OcrScanAdapter(listOcrScans, getActivity(), this);
        recyclerOcrScans.setAdapter(ocrScanAdapter);
        swipeRefresh.setProgressViewOffset(false, 0, 200);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getActivity(), SharedUtils.getThemeColor(getActivity())));
        // Loads the first page at start 0. Message 1 follows 300 ms later and refreshes the
        // adapter.
        getOcrScans();
    }

    @Override
    public void setDatas() {
        emptyView.setVisibility(View.GONE);
        // Shows the empty view only when nothing was loaded; otherwise it stays hidden.
        if (listOcrScans == null || listOcrScans.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
        recyclerOcrScans.addOnScrollListener(new onLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                // Skips the request while a page is still pending, or after the adapter was marked
                // as having no more rows.
                if (!loading && !ocrScanAdapter.isLoading()) {
                    loading = true;
                    Log.e("onLoading", "onLoading");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Moves to the next page only inside the delayed task, so start
                            // changes once for each accepted scroll trigger.
                            start += num;
                            getOcrScans();
                        }
                    }, 300);
                }
            }
        });
    }

    /**
     * Appends rows start to start+num-1 for contentsId. With num 20, a page of 20 leaves paging
     * open, while 7 rows or no rows mark the adapter so onLoading stops asking until onRefresh
     * resets it.
     */
    private void getOcrScans() {
        List<OcrScan> ocrScans = daoManager.getOcrScanLists(start, num, contentsId);
        if (ocrScans != null && ocrScans.size() > 0) {
            listOcrScans.addAll(ocrScans);
            if (ocrScans.size() < num) {
                ocrScanAdapter.setLoading(true);
            }
        } else {
            ocrScanAdapter.setLoading(true);
        }
        // Sent even when the page is empty, so the loading flag is always cleared.
        handler.sendEmptyMessageDelayed(1, 300);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void OnItemClick(View view, int pos) {
        // A positive noteId means the scan was saved into a note; otherwise the scan result is
        // shown on its own.
        if(listOcrScans.get(pos).getNoteId()>0){
            note = daoManager.findNote(listOcrScans.get(pos).getNoteId());
            if(note!=null){
                NetworkUtils.isNetworkDialog = false;
                // onPermission below opens the editor for the note stored just above.
                initPermissions(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
            }else{
                notDialog(pos);
            }
        }else{
            // Request code 3000 lets onActivityResult remove this record if the result screen
            // reports it deleted.
            intent = new Intent(getActivity(), ScanResultActivity.class);
            intent.putExtra("scanType", 2);
            intent.putExtra("ocrScanId", listOcrScans.get(pos).getId());
            Jump(intent, 3000);
        }
    }

    @Override
    public void OnItemLongClick(View view, int pos) {

    }

    /**
     * Deletes the scan at pos from storage: each image file named in its comma-separated imgIds,
     * those image rows, then the scan row. The list and adapter are left unchanged; the caller
     * must follow up with handler message 2.
     */
    private void delOcrScan(int pos) {
        OcrScan ocrScan = listOcrScans.get(pos);
        if (ocrScan == null) {
            return;
        }
        String imgIdsStr = ocrScan.getImgIds();
        if (!StringUtils.isEmpty(imgIdsStr)){
            // For example, "12,15" gives ids "12" and "15", which are looked up in one query sized
            // to the id count.
            List<String> imgIds = Arrays.asList(ocrScan.getImgIds().split(","));
            List<Images> imgs;
            if (imgIds != null) {
                imgs = daoManager.getImagesByIds(imgIds, 0, imgIds.size());
                if (imgs != null) {
                    int img_sie = imgs.size();
                    for (int i = 0; i < img_sie; i++) {
                        if (!StringUtils.isEmpty(imgs.get(i).getImgUrl())) {
                            FileUtils.deleteFile(imgs.get(i).getImgUrl());
                        }
                    }
                }
                // Runs after the file loop, so the image paths were read before their rows are
                // removed.
                daoManager.delImageLists(imgIds);
            }
        }
        daoManager.delOcrScan(ocrScan.getId());
    }

    @Override
    protected void onPermission() {
        // Records the note as opened before the editor starts.
        daoManager.saveHistoryNote(note.getId(),0);
        intent = new Intent(getActivity(), EditorActivity.class);
        // The chapter id is passed only when the note has a positive sync id.
        if (note.getSyncId() > 0) {
            intent.putExtra("chapterId", note.getSyncId());
        }
        intent.putExtra("noteId", note.getId());
        Jump(intent);
    }

    @Override
    public void onRefresh() {
        // The reset runs after 300 ms, and the spinner stops only after the first page has been
        // reloaded.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start = 0;
                listOcrScans.clear();
                // Undoes the no-more-rows mark, so scrolling can load pages again.
                ocrScanAdapter.setLoading(false);
                getOcrScans();
                swipeRefresh.setRefreshing(false);
            }
        }, 300);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3000:
                // 3001 is the result code for a scan deleted from ScanResultActivity. Its id
                // arrives as ocrScanId, and 0 or a missing extra is ignored.
                if (resultCode == 3001) {
                    if (data != null) {
                        long id = data.getLongExtra("ocrScanId", 0);
                        if (id > 0) {
                            msg = new Message();
                            msg.what = 2;
                            msg.obj = id;
                            handler.sendMessage(msg);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Offered when a scan points to a note that no longer exists. The confirm action deletes the
     * scan and its images. The cancel action unlinks the note and reopens the scan in
     * ScanResultActivity, like a scan that never had a note.
     */
    private void notDialog(int pos) {
        new XPopup.Builder(getActivity())
                .asConfirm("扫描提醒", "关联笔记已被删除，选择以下操作？", "重新扫描", "删除扫描",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                msg = new Message();
                                msg.what = 2;
                                // Takes the id while the list still holds the record at pos; the
                                // handler then looks it up by id.
                                msg.obj = listOcrScans.get(pos).getId();
                                delOcrScan(pos);
                                // the handler removes the item from the list and the adapter
                                handler.sendMessage(msg);

                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                // Clears the scan's link to the missing note before the result
                                // screen opens.
                                daoManager.clearOcrScanNoteId(listOcrScans.get(pos));
                                intent = new Intent(getActivity(), ScanResultActivity.class);
                                intent.putExtra("scanType", 2);
                                intent.putExtra("ocrScanId", listOcrScans.get(pos).getId());
                                Jump(intent, 3000);
                            }
                        }, false)
                .show();
    }
}
