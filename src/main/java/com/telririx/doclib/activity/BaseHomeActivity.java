/*
 * Receives event-bus messages and routes each kind of message, first by its class and then by its
 * numeric type code, to a protected hook that subclasses override. initDatas fetches the
 * DaoManager and registers the activity with EventBus, and onDestroy unregisters it, so events
 * arrive only between those two calls. Doc code 8001 writes through daoManager directly. Every
 * other branch ends in a hook that is empty here, so nothing visible happens until a subclass
 * fills it in. Handlers run off the main thread, so overrides that change views must post that
 * work to the UI thread.
 */
package com.telririx.doclib.activity;

import com.longtu.base.util.StringUtils;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.event.ExpiredEventMsg;
import com.telririx.doclib.event.FolderEventMsg;
import com.telririx.doclib.event.NoteEventMsg;
import com.telririx.doclib.event.OcrEventMsg;
import com.telririx.doclib.event.OrderEventMsg;
import com.telririx.doclib.event.UnreadEventMsg;
import com.telririx.doclib.web.xlsx.data.DocData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseHomeActivity extends BaseSecureActivity {
    /**
     * Shared with subclasses and read by the 8001 branch; a subclass that overrides initDatas
     * without calling super has to assign it itself, as DocListsActivity does.
     */
    protected DaoManager daoManager;
    
    @Override
    public void initDatas() {
        // Assigned before registering so that an event delivered right after registration already
        // finds daoManager set.
        daoManager = DaoManager.getInstance(this);
        //register by eventbus
        EventBus.getDefault().register(this);
    }

    //监听
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Object message) {
        //文档更新消息
        if (message instanceof DocEventMsg) {
            // The parameter type is Object, so every event posted to the default bus reaches this
            // method. The first matching instanceof branch wins, and classes not listed are
            // silently ignored.
            DocEventMsg msg = (DocEventMsg) message;
            if (msg != null) {
                hanldeDocData(msg);
            }
        } else if (message instanceof FolderEventMsg) {
            FolderEventMsg msg = (FolderEventMsg) message;
            if (msg != null) {
                hanldeFolderData(msg);
            }
        } else if (message instanceof OrderEventMsg) {
            OrderEventMsg msg = (OrderEventMsg) message;
            if (msg != null) {
                handleOrderData(msg);
            }
        } else if (message instanceof ExpiredEventMsg) {
            ExpiredEventMsg msg = (ExpiredEventMsg) message;
            if (msg != null) {
                handleExpired(msg);
            }
        } else if (message instanceof NoteEventMsg) {
            NoteEventMsg msg = (NoteEventMsg) message;
            if (msg != null) {
                handleNote(msg);
            }
        } else if (message instanceof OcrEventMsg) {
            OcrEventMsg msg = (OcrEventMsg) message;
            if (msg != null) {
                handleOcr(msg);
            }
        } else if (message instanceof UnreadEventMsg) {
            UnreadEventMsg msg = (UnreadEventMsg) message;
            if (msg != null) {
                hanldeUnreadMsg(msg);
            }
        }
    }

    /**
     * OCR本地更新
     *
     * @param msg
     */
    private void handleOcr(OcrEventMsg msg) {
        // Code 20001 asks for the count, and 20002 inserts the supplied HTML only when it is
        // non-empty. Any other code is dropped.
        if (msg.getType() == 20001) {
            getOcrNum();
        } else if (msg.getType() == 20002) {
            if (!StringUtils.isEmpty(msg.getInsertHtml())) {
                insertOcrHtml(msg.getInsertHtml());
            }
        }
    }

    /**
     * 进入笔记同步
     *
     * @param msg
     */
    private void handleNote(NoteEventMsg msg) {
        // Only code 10001 starts note sync; other note codes are ignored.
        if (msg.getType() == 10001) {
            goNoteSync();
        }
    }

    /**
     * Empty by default; a subclass overrides it to start note sync.
     */
    protected void goNoteSync() {
    }

    /**
     * 订单支付状态
     *
     * @param msg
     */
    protected void handleOrderData(OrderEventMsg msg) {
        // Only code 6000 forwards the order number; other codes are ignored.
        if (msg.getType() == 6000) {
            handleOrderStatus(msg.getNo());
        }
    }

    protected void handleOrderStatus(String no) {
    }

    /**
     * 账号到期
     *
     * @param msg
     */
    protected void handleExpired(ExpiredEventMsg msg) {
    }

    /**
     * 文件夹更新ui
     *
     * @param msg
     */
    private void hanldeFolderData(FolderEventMsg msg) {
        // Only code 9001 triggers a folder refresh, passing the folder id from the message.
        if (msg.getType() == 9001) {
            updateFolderUI(msg.getFolderId());
        }
    }

    /**
     * 文件处理数据 8001=>保存,8002=>正在上传,8003=>删除,8004=>移动文件,8005=>恢复文件
     *
     * @param msg
     */
    private void hanldeDocData(DocEventMsg msg) {
        // docData is read for every code but used only by 8001, which persists the document on
        // this background thread instead of calling a hook. Codes 8002 to 8005 each pass the
        // document id to a UI hook, and any other code does nothing.
        DocData docData = msg.getDocData();
        if (msg.getType() == 8001) {
            daoManager.updateDoc(msg.getDocId(), docData, msg.isSave());
        } else if (msg.getType() == 8002) {
            updateUI(msg.getDocId());
        } else if (msg.getType() == 8003) {
            //删除文档，更新UI界面
            delUpdateUI(msg.getDocId());
        } else if (msg.getType() == 8004) {
            //移动文件更新界面
            moveUpdateUI(msg.getDocId());
        } else if (msg.getType() == 8005) {
            //恢复文件，刷新界面
            recoveryUpdateUI(msg.getDocId());
        }
    }

    /**
     * 文件正在上传渲染ui
     *
     * @param docId
     */
    protected void updateUI(long docId) {
    }

    /**
     * 文件删除，更新ui
     *
     * @param docId
     */
    protected void delUpdateUI(long docId) {
    }

    /**
     * 文件移动更新ui
     *
     * @param docId
     */
    protected void moveUpdateUI(long docId) {
    }

    /**
     * 文件恢复更新ui
     *
     * @param docId
     */
    protected void recoveryUpdateUI(long docId) {
    }

    /**
     * 文件夹更新ui
     *
     * @param folderId
     */
    protected void updateFolderUI(long folderId) {
    }

    /**
     * 消息通知
     *
     * @param msg
     */
    protected void hanldeUnreadMsg(UnreadEventMsg msg) {
    }

    /**
     * OCR点击通知获取次数
     */
    protected void getOcrNum() {
    }

    /**
     * OCR点击后插入文本
     */
    protected void insertOcrHtml(String textResult) {
    }

    /**
     * Empty here; DocListsActivity overrides it to rebuild its list.
     */
    @Override
    public void ResumeDatas() {
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in initDatas; without it the bus would keep a reference to
        // the destroyed activity and go on delivering events to it.
        super.onDestroy();
        //unregister by eventbus
        EventBus.getDefault().unregister(this);
    }
}
