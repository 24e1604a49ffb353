/*
 * Shows the user's note messages in pages of 30, with pull-to-refresh and load-more on scroll, and
 * opens a preview when a message is tapped. getMsgNotes sends the current order, start offset and
 * page size. Handler case 1 replaces the list when start is 0 and appends to it otherwise. The
 * adapter's loading flag, when set, stops further page loads. Tapping an unread message first
 * sends a read request, and case 2 marks the message read and opens the preview; a message already
 * read opens straight away. onFailure moves the offset back after a failed load-more, so the next
 * scroll asks for the same page again.
 */
package org.privevio.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.cytara.word.R;

import com.longtu.base.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.privevio.adapter.MsgNoteAdapter;
import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.bean.CommonBean;
import org.privevio.lib.bean.NoteMsgBean;
import org.privevio.lib.bean.NoteMsgListsBean;
import org.privevio.lib.listener.OnRecyclerViewItemClickListener;
import org.privevio.lib.utils.UserContants;
import org.privevio.listener.onLoadMoreListener;
import org.privevio.utils.OrderType;
import org.privevio.view.EmptyView;

import retrofit2.Response;

public class MsgNotesActivity extends BaseActivity implements OnRecyclerViewItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerNotes;
    private LinearLayoutManager linearLayoutManager;
    private MsgNoteAdapter msgNoteAdapter;
    private NoteMsgListsBean noteMsgListsBean;
    private Message msg;
    private int selectPos = -1;
    private EmptyView emptyView;
    private List<NoteMsgBean> listNoteMsgs;
    private SwipeRefreshLayout swipeRefresh;
    private String order = OrderType.UPDATETIME;
    /**
     * Offset of the next page: it grows by 30 on each load-more and is reset to 0 on
     * pull-to-refresh.
     */
    private int start = 0;
    /**
     * Page size sent to the server; the Handler and the scroll listener use the literal 30, so all
     * three must change together.
     */
    private int num = 30;
    private CommonBean commonBean;

    /**
     * Stops overlapping load-more requests; it is cleared by a list reply and by any failure.
     */
    private boolean loading = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    // An offset of 0 means the first page, so the earlier rows are dropped before
                    // the new ones are added.
                    if (start == 0) {
                        listNoteMsgs.clear();
                    }
                    noteMsgListsBean = (NoteMsgListsBean)msg.obj;
                    loading=false;
                    // The flag is set first and cleared only when a full page came back. A 30-item
                    // page allows a next load at start + 30, while a 12-item page or a failed
                    // reply stops paging.
                    msgNoteAdapter.setLoading(true);
                    if (noteMsgListsBean != null && noteMsgListsBean.getStateCode() == 0&&noteMsgListsBean.getData()!=null) {
                        if(noteMsgListsBean.getData().size()>=30){
                            msgNoteAdapter.setLoading(false);
                        }
                        listNoteMsgs.addAll(noteMsgListsBean.getData());
                    }
                    if(listNoteMsgs.size()==0){
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        emptyView.setVisibility(View.GONE);
                    }
                    msgNoteAdapter.notifyDataSetChanged();
                    // Stops the pull-to-refresh spinner whether or not the reply succeeded.
                    swipeRefresh.setRefreshing(false);
                    break;
                case 2:
                    commonBean = (CommonBean) msg.obj;
                    if (commonBean != null) {
                        if (commonBean.getStateCode() == 0) {
                            // The message is marked read locally so that the adapter redraws it as
                            // read.
                            if (selectPos > -1) {
                                listNoteMsgs.get(selectPos).setIsRead(1);
                            }
                            // Opens the preview in mode 5 with the message's title, text and
                            // chapter id, using the same extras as a tap on a message already
                            // read.
                            intent = new Intent(MsgNotesActivity.this, PreviewActivity.class);
                            intent.putExtra("title", listNoteMsgs.get(selectPos).getTitle());
                            intent.putExtra("type", 5);
                            intent.putExtra("msgContent", listNoteMsgs.get(selectPos).getMsg());
                            intent.putExtra("chapterId", listNoteMsgs.get(selectPos).getChapterId());
                            Jump(intent);
                            msgNoteAdapter.notifyDataSetChanged();


                        }else{
                            ToastUtils.show(MsgNotesActivity.this, commonBean.getMsg());
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_msg_notes);
    }

    @Override
    public void initViews() {
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        recyclerNotes = (RecyclerView) findViewById(R.id.recyclerNotes);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.msg_name));
        emptyView.setEmptyContent("暂无消息通知");
        emptyView.setVisibility(View.GONE);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerNotes.setLayoutManager(linearLayoutManager);
        recyclerNotes.setItemAnimator(new DefaultItemAnimator());

        listNoteMsgs = new ArrayList<>();
        msgNoteAdapter = new MsgNoteAdapter(listNoteMsgs, this, this);
        msgNoteAdapter.setLoading(true);
        recyclerNotes.setAdapter(msgNoteAdapter);

        // The first load uses request code 2, which onFailure does not roll back.
        getMsgNotes(2);
    }

    /**
     * The params map is rebuilt on each call, so every request carries the current order and
     * offset.
     */
    private void getMsgNotes(int requestCode) {

        params = new HashMap<>();
        params.put("order", order);
        params.put("start", "" + start);
        params.put("num", "" + num);
        sendParams(apiAskService.noteMsgs(params), requestCode);

    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
        recyclerNotes.addOnScrollListener(new onLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                if (!loading && !msgNoteAdapter.isLoading()) {
                    if (UserContants.userBean != null) {
                        loading = true;

                        // The offset is advanced inside the delayed task, just before the request,
                        // and loading is already true, so repeated scroll callbacks in the 300 ms
                        // gap send nothing.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                start = start + 30;
                                getMsgNotes(0);
                            }
                        }, 300);

                    }
                }
            }
        });

    }


    @Override
    public void OnItemClick(View view, int position) {
        selectPos=position;
        // Taps past the end of the list, and taps on messages whose user id differs from the
        // logged-in user's, are ignored.
        if(position<listNoteMsgs.size()&&UserContants.userBean!=null&&UserContants.userBean.getId() == listNoteMsgs.get(position).getUserId()){
            if(listNoteMsgs.get(position).getIsRead()==0){
                // The read request answers with a CommonBean, which onSuccess routes to handler
                // case 2.
                sendParams(apiAskService.noteMsgRead(listNoteMsgs.get(position).getId()),1);
            }else{
                intent = new Intent(MsgNotesActivity.this, PreviewActivity.class);
                intent.putExtra("title", listNoteMsgs.get(selectPos).getTitle());
                intent.putExtra("type", 5);
                intent.putExtra("msgContent", listNoteMsgs.get(selectPos).getMsg());
                intent.putExtra("chapterId", listNoteMsgs.get(selectPos).getChapterId());
                Jump(intent);
            }
        }

    }

    @Override
    public void OnItemLongClick(View view, int position) {

    }

    @Override
    public void Refresh() {
        getMsgNotes(2);
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void setDatas() {

    }

    @Override
    public void onRefresh() {

        // After 500 ms the offset is reset to 0, so the reply replaces the whole list.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start = 0;
                getMsgNotes(0);
            }
        }, 500);
    }


    @Override
    public void onSuccess(Response response, int requestCode) {
        super.onSuccess(response, requestCode);
        // The reply type picks the case: a message list goes to 1 and a CommonBean from the read
        // request goes to 2.
        msg = new Message();
        if (response.body() instanceof NoteMsgListsBean) {
            msg.what = 1;
        }else if(response.body() instanceof CommonBean){
            msg.what = 2;
        }
        msg.obj = response.body();

        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String msg, int requestCode) {
        super.onFailure(msg, requestCode);
        // Only load-more and refresh requests use code 0. For example, if the page at start 60
        // fails, start drops back to 30, so the next scroll asks for 60 again.
        if (requestCode == 0 && start > 0) {
            start = start - 30;
        }
        loading=false;
        // The spinner is stopped through the Handler so that the view is changed on the Handler's
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }


}
