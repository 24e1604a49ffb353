/*
 * Keeps a local note store and a remote service in step, and clears old local history notes and
 * record images, while bound clients trigger sync passes through SyncBinder. Each pass sorts
 * unsynced notes into delete, save and create batches and sends each batch as a JSON string
 * through Retrofit via RequestPresenter. Responses come back in onSuccess, are routed by body type
 * to the Handler, and there reconcile the DaoManager tables and post NoteEventMsg events on
 * EventBus. The pending-delete list built during a pass is read again when the delete response
 * arrives, so it must still hold that pass's batch. Static helpers upload note files with the
 * Qiniu SDK and report each result as a QiniuEventMsg.
 */
package org.privevio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.lihang.R;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.privevio.lib.api.ApiAskService;
import org.privevio.lib.bean.ChapterBean;
import org.privevio.lib.bean.ChapterDestroysBean;
import org.privevio.lib.bean.ChapterSavesBean;
import org.privevio.lib.bean.CreateChaptersBean;
import org.privevio.lib.bean.CreateSaveNoteBean;
import org.privevio.lib.bean.DestoryNoteBean;
import org.privevio.lib.bean.EditRecordBean;
import org.privevio.lib.dao.DaoManager;
import org.privevio.lib.dao.EditImage;
import org.privevio.lib.dao.HistoryNote;
import org.privevio.lib.dao.HistoryRecordImage;
import org.privevio.lib.dao.Note;
import org.privevio.lib.dao.NoteImages;
import org.privevio.lib.dao.QiniuFail;
import org.privevio.lib.event.NoteEventMsg;
import org.privevio.lib.event.QiniuEventMsg;
import org.privevio.lib.event.ServiceEventMsg;
import org.privevio.lib.http.ReceiveListener;
import org.privevio.lib.http.RequestPresenter;
import org.privevio.lib.utils.NativeUtils;
import org.privevio.lib.utils.QiniuUtils;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.lib.utils.TimeUtils;
import org.privevio.lib.utils.UserContants;
import org.privevio.lib.utils.WlUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 这个服务所做的任务是：
 * 1、同步本地修改的笔记到云端
 * 2、同步七牛要删除的图片
 * 3、传递七牛上传的结果信息
 * 4、同步编辑页面的图片记录
 * 5、删除上一个月之前的历史笔记
 * 6、删除上一个月之前的历史图片记录
 * <p>
 * 同一时间 可能会有多篇笔记需要同步，所以采用通用接口
 */

public class BackgroundService extends Service implements ReceiveListener {
    /**
     * Built with this service as its ReceiveListener, so every request it sends ends in onSuccess
     * or onFailure here; all calls in this class pass request type 0.
     */
    private RequestPresenter requestPresenter;
    /**
     * Built once in onCreate and reused by every initApi call, so a rebuilt Retrofit keeps the
     * same interceptors and timeouts.
     */
    private OkHttpClient client;
    private Retrofit retrofit;
    /**
     * Replaced on each initApi call, so a pass always uses the base URL from the most recently
     * stored user info.
     */
    public ApiAskService apiAskService;
    /**
     * Null whenever no ticking is running; onUnbind and onDestroy reset it to null so the next
     * SyncData starts a fresh one.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Used only as the message code the timer task sends, which the handler's 10000 case picks up.
     */
    private static final int TASKTIME = 10000;
    private static final String CHANNEL_ONE_ID = "10000";
    private static final String CHANNEL_ONE_NAME = "简签文档";
    /**
     * Public and static, so other code can set it without a reference to the service; the timer
     * thread reads it on every tick and only emits its event while it is true.
     */
    public static boolean isEditor = false;
    public static long noteId = 0;
    private DaoManager daoManager;
    private Map<String, String> params;
    /**
     * Holds the batch sent in the latest pass; delNotes reads it after the destroy response
     * arrives to find ids the server did not delete.
     */
    private List<DestoryNoteBean> listDestoryNotes;
    private List<Note> listNoSyncNotes;
    private List<CreateSaveNoteBean> listSaveNotes;
    private List<CreateSaveNoteBean> listCreateNotes;
    private EditRecordBean editRecordBean;
    private ChapterDestroysBean chapterDestroysBean;
    private ChapterSavesBean chapterSavesBean;
    private CreateChaptersBean createChaptersBean;
    private ServiceEventMsg serviceEventMsg;
    private Message msg;
    /**
     * Built with no Looper argument, so it binds to the thread that constructs the service;
     * results from the network callback and the timer thread are therefore applied on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Codes 1 to 4 come from onSuccess, one per response body type, and 10000 comes from
            // the timer task.
            switch (msg.what) {
                case 1://同步编辑图片记录
                    editRecordBean = (EditRecordBean) msg.obj;
                    // A state code of 0 counts as success; only then are the local edit records
                    // cleared, so on any other code they stay and are sent again in a later full
                    // pass.
                    if (editRecordBean != null && editRecordBean.getStateCode() == 0) {
                        daoManager.delAllEditRecord();
                    }
                    break;
                case 2://同步要删除的笔记
                    chapterDestroysBean = (ChapterDestroysBean) msg.obj;
                    if (chapterDestroysBean != null && chapterDestroysBean.getStateCode() == 0) {
                        //删除服务器已删除的本地笔记
                        if (chapterDestroysBean.getData() != null) {
                            delNotes();
                        } else {
                            // An empty list stands in for missing data so delNotes still runs its
                            // comparison; with nothing confirmed, every note in the pending batch
                            // gets its update time refreshed.
                            chapterDestroysBean.setData(new ArrayList<ChapterBean>());
                            delNotes();
                        }

                    }
                    break;
                case 3://保存笔记到服务器
                    chapterSavesBean = (ChapterSavesBean) msg.obj;
                    // Order matters: notes the server no longer has are removed first, then
                    // confirmed saves are marked, then server copies overwrite local ones.
                    if (chapterSavesBean != null && chapterSavesBean.getStateCode() == 0) {
                        if (chapterSavesBean.getData() != null) {
                            if (chapterSavesBean.getData().getNotNotes() != null) {
                                delNotNotes();//服务器没有查到的笔记，本地删除
                            }
                            if (chapterSavesBean.getData().getSaveNotes() != null) {
                                saveNotes();//找到本地笔记然后更新同步状态
                            }
                            if (chapterSavesBean.getData().getSavedNotes() != null) {
                                savedNotes();//用服务器返回的数据更新本地笔记
                            }
                        }
                    }
                    break;
                case 4://创建笔记

                    // Matches each created server record back to its local note through the local
                    // id sent in the create batch.
                    createChaptersBean = (CreateChaptersBean) msg.obj;
                    if (createChaptersBean != null && createChaptersBean.getStateCode() == 0) {
                        if (createChaptersBean.getData() != null) {
                            addNotes();//创建成功的笔记，找到本地笔记然后更新同步id
                        }
                    }
                    break;
                case 10000:
                    serviceEventMsg = new ServiceEventMsg();
                    serviceEventMsg.setType(8020);
                    EventBus.getDefault().post(serviceEventMsg);
                    break;

            }
        }
    };

    /**
     * For each created record, looks up the local note by the returned local id and stores the
     * server id on it via updateSyncNode. The 8009 event is posted even when no local note
     * matches, in which case only its sync id is set.
     */
    private void addNotes() {
        NoteEventMsg noteEventMsg;
        int len = createChaptersBean.getData().size();
        for (int i = 0; i < len; i++) {

            Note note = daoManager.findNote(createChaptersBean.getData().get(i).getLocalId());
            noteEventMsg = new NoteEventMsg();
            noteEventMsg.setType(8009);
            if (note != null) {
                noteEventMsg.setNoteId(note.getId());
                //更新笔记的同步id
                daoManager.updateSyncNode(note, createChaptersBean.getData().get(i).getId());

            }
            noteEventMsg.setSyncId(createChaptersBean.getData().get(i).getId());
            EventBus.getDefault().post(noteEventMsg);
        }
    }

    /**
     * Looks up each returned note by its server id and lets updateSavedNote overwrite the local
     * note with the server copy, then posts an 8009 event carrying both ids.
     */
    private void savedNotes() {
        NoteEventMsg noteEventMsg;
        int len = chapterSavesBean.getData().getSavedNotes().size();
        for (int i = 0; i < len; i++) {

            Note note = daoManager.findSyncNote(chapterSavesBean.getData().getSavedNotes().get(i).getId());
            noteEventMsg = new NoteEventMsg();
            noteEventMsg.setType(8009);
            if (note != null) {
                noteEventMsg.setNoteId(note.getId());
                //更新笔记内容
                daoManager.updateSavedNote(note, chapterSavesBean.getData().getSavedNotes().get(i));
            }
            noteEventMsg.setSyncId(chapterSavesBean.getData().getSavedNotes().get(i).getId());
            EventBus.getDefault().post(noteEventMsg);
        }
    }

    /**
     * Handles notes the server accepted: each is found by server id and passed to updateSyncNode
     * with 0 rather than a server id. If its attached file has sync status 0, the upload starts
     * here.
     */
    private void saveNotes() {
        NoteEventMsg noteEventMsg;
        int len = chapterSavesBean.getData().getSaveNotes().size();
        for (int i = 0; i < len; i++) {

            Note note = daoManager.findSyncNote(chapterSavesBean.getData().getSaveNotes().get(i).getId());
            noteEventMsg = new NoteEventMsg();
            noteEventMsg.setType(8009);
            if (note != null) {
                noteEventMsg.setNoteId(note.getId());
                //更新同步状态
                daoManager.updateSyncNode(note, 0);
                if (note.getFiles() != null && note.getFiles().getSyncStatus() == 0) {
                    //上传文件
                    UploadFile(note.getFiles().getFileUrl());
                }

            }
            noteEventMsg.setSyncId(chapterSavesBean.getData().getSaveNotes().get(i).getId());
            EventBus.getDefault().post(noteEventMsg);
        }


    }

    /**
     * Handles ids the server reports it does not have: each matching local note is first copied
     * into history by saveHistoryNote and then deleted, followed by an 8007 event.
     */
    private void delNotNotes() {
        NoteEventMsg noteEventMsg;
        int len = chapterSavesBean.getData().getNotNotes().size();
        for (int i = 0; i < len; i++) {

            Note note = daoManager.findSyncNote(chapterSavesBean.getData().getNotNotes().get(i).getId());
            noteEventMsg = new NoteEventMsg();
            noteEventMsg.setSyncId(chapterSavesBean.getData().getNotNotes().get(i).getId());
            if (note != null) {
                noteEventMsg.setNoteId(note.getId());
                //删除笔记
                daoManager.saveHistoryNote(note);
                daoManager.deleteNote(note);
            }
            noteEventMsg.setType(8007);
            EventBus.getDefault().post(noteEventMsg);
        }
    }


    /**
     * Deletes the local copy of every note the server confirms as destroyed and posts an 8007
     * event for each, found or not. Example: batch ids 5, 7 and 9 with server ids 5 and 9 returned
     * gives len 2, smaller than 3, so 5 and 9 are removed from listDestoryNotes. Note 7 remains
     * and only has its update time refreshed, so a later pass sends it again. When the counts are
     * equal nothing beyond the deletions happens.
     */
    private void delNotes() {
        NoteEventMsg noteEventMsg;
        int len = chapterDestroysBean.getData().size();
        for (int i = 0; i < len; i++) {

            Note note = daoManager.findSyncNote(chapterDestroysBean.getData().get(i).getId());
            noteEventMsg = new NoteEventMsg();
            noteEventMsg.setSyncId(chapterDestroysBean.getData().get(i).getId());
            if (note != null) {
                noteEventMsg.setNoteId(note.getId());
                //删除笔记
                daoManager.deleteNote(note);
            }
            noteEventMsg.setType(8007);
            EventBus.getDefault().post(noteEventMsg);
        }
        //比较本地要删除的笔记和后台已经删除成功的笔记，更新或移除
        if (len < listDestoryNotes.size()) {
            //说明有笔记没有删除
            for (int i = 0; i < len; i++) {
                int lenNotes = listDestoryNotes.size();
                for (int j = 0; j < lenNotes; j++) {
                    if (listDestoryNotes.get(j).getId() == chapterDestroysBean.getData().get(i).getId()) {
                        // Breaking after the first match removes at most one pending entry per
                        // confirmed id.
                        listDestoryNotes.remove(j);
                        break;
                    }
                }
            }
            //没有删除成功的笔记，更新笔记更新时间
            if (listDestoryNotes.size() > 0) {
                int lenUpdate = listDestoryNotes.size();
                for (int i = 0; i < lenUpdate; i++) {
                    Note note = daoManager.findSyncNote(listDestoryNotes.get(i).getId());
                    if (note != null) {
                        //更新笔记的更新时间，下次同步再处理
                        daoManager.updareNoteUpdatetime(note);
                    }
                }
            }

        }


    }

    /**
     * The handle bound clients get; goSync with 0 runs the full pass including image work, while a
     * positive id also packs that note's content for upload.
     */
    public class SyncBinder extends Binder {
        public void goSync(long noteId) {
            SyncData(noteId);
        }
    }

    /**
     * Each bind gets a new binder, but all of them drive the same service instance and its shared
     * fields.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.e("BackgroundService", "onBind");
        return new SyncBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.e("BackgroundService", "");
    }

    /**
     * Rebuilds the API first so the base URL is current, starts the timer if it is stopped, loads
     * the upload keys once per process, clears old history, then handles image sync only for a
     * full pass, and ends with the note batches.
     */
    private void SyncData(long noteId) {
        initApi();
        if (timer == null) {
            // A fresh TimerTask is needed because a TimerTask may only be scheduled once, and the
            // previous one belonged to a cancelled timer; ticks then fire every 4500 ms starting
            // at once.
            createTask();
            timer = new Timer();
            timer.schedule(timerTask, 0, 4500);
        }
        if (UserContants.qiniuTokenBean == null) {
            // Keys are loaded from shared preferences only while the static bean is null, and
            // setAsKey replaces the stored pair with the decrypted pair immediately after.
            UserContants.qiniuTokenBean = SharedUtils.getQiniuAsKey(this);
            setAsKey();
        }
        goDelHistoryNotes();
        goDelRecordImgs();
        if (noteId == 0) {
            //处理七牛需要删除的图片
            goSyncDelImgs();
            //同步编辑页面删除，排序等操作
            goSyncEditImages();

        }


        goHandleNoUserNotes();//没有userid的
        goHandleNoSyncNotes(noteId);//没有同步的笔记
    }

    /**
     * Sorts each unsynced note into one of three batches and sends each non-empty batch. The lists
     * are recreated on every call, which replaces the batch that delNotes will later compare
     * against.
     */
    private void goHandleNoSyncNotes(long noteId) {
        listDestoryNotes = new ArrayList<>();
        listSaveNotes = new ArrayList<>();
        listCreateNotes = new ArrayList<>();
        listNoSyncNotes = daoManager.getNoSyncNotes(noteId);
        if (listNoSyncNotes != null && listNoSyncNotes.size() > 0) {
            int len = listNoSyncNotes.size();
            for (int i = 0; i < len; i++) {
                // A note counts as empty when its description is empty and its HTML has no img tag
                // in any letter case; empty notes are deleted instead of uploaded.
                if (StringUtils.isEmpty(listNoSyncNotes.get(i).getDesc()) && listNoSyncNotes.get(i).getHtml().toLowerCase().indexOf("<img") < 0) {
                    // A positive sync id means a server copy exists, so it must be destroyed
                    // remotely, and that needs a signed-in user; a never-synced empty note is
                    // simply removed locally.
                    if (listNoSyncNotes.get(i).getSyncId() > 0) {
                        //说明笔记已经在服务器创建过了  需要删除
                        if (UserContants.userBean != null) {
                            DestoryNoteBean destoryNoteBean = new DestoryNoteBean();
                            destoryNoteBean.setId(listNoSyncNotes.get(i).getSyncId());
                            destoryNoteBean.setUpdateTime(listNoSyncNotes.get(i).getUpdateTime());
                            listDestoryNotes.add(destoryNoteBean);
                        }
                    } else {
                        //说明笔记没有创建过，笔记删除就好了
                        daoManager.deleteNote(listNoSyncNotes.get(i));
                    }
                } else {
                    // Non-empty notes are packed only when a specific note id was passed and a
                    // user is signed in; a full pass with id 0 sends only destroy batches from
                    // this method.
                    if (noteId > 0) {
                        if (UserContants.userBean != null) {
                            NoteEventMsg noteEventMsg = new NoteEventMsg();
                            noteEventMsg.setHtml(listNoSyncNotes.get(i).getHtml());
                            noteEventMsg.setNoteId(listNoSyncNotes.get(i).getId());
                            noteEventMsg.setSaveType(1);
                            // Saves the note's current HTML through saveNote before its fields are
                            // copied into the request bean.
                            daoManager.saveNote(listNoSyncNotes.get(i), noteEventMsg);
                            CreateSaveNoteBean createSaveNoteBean = new CreateSaveNoteBean();
                            createSaveNoteBean.setTitle(listNoSyncNotes.get(i).getTitle());
                            if (listNoSyncNotes.get(i).getNoteImage() != null) {
                                // The cover URL is the image base URL plus the stored key plus a
                                // thumbnail query for 150 by 150.
                                createSaveNoteBean.setImgUrl(UserContants.qiniuTokenBean.getData().getImg().getUrl() + listNoSyncNotes.get(i).getNoteImage().getKey() + "?imageView2/1/w/150/h/150");
                            }
                            List<NoteImages> noteImagesList = listNoSyncNotes.get(i).getNoteImages();
                            if (noteImagesList != null && noteImagesList.size() > 0) {
                                int ilen = noteImagesList.size();
                                // Builds two parallel comma lists, one key and one size per image.
                                // The size comes from the uploaded image, else the local image's
                                // stored size when above zero, else the measured file size, else
                                // 0. Example: keys a and b with sizes 120 and 3400 give "a,b" and
                                // "120,3400" after the trailing commas are cut.
                                String imgUrls = "";
                                String imgSizes = "";
                                for (int j = 0; j < ilen; j++) {
                                    imgUrls += noteImagesList.get(j).getKey() + ",";
                                    if (noteImagesList.get(j).getImage() != null) {
                                        //说明图片已经上传过了 有大小
                                        imgSizes += noteImagesList.get(j).getImage().getImgSize() + ",";
                                    } else if (noteImagesList.get(j).getLocalImage() != null) {
                                        //说明图片是本地的
                                        if (noteImagesList.get(j).getLocalImage().getImgSize() > 0) {
                                            imgSizes += noteImagesList.get(j).getLocalImage().getImgSize() + ",";
                                        } else {
                                            imgSizes += FileUtils.getFileSize(noteImagesList.get(j).getLocalImage().getImgUrl()) + ",";
                                        }

                                    } else {
                                        imgSizes += 0 + ",";
                                    }
                                }
                                if (!StringUtils.isEmpty(imgUrls) && !StringUtils.isEmpty(imgSizes)) {
                                    imgUrls = imgUrls.substring(0, imgUrls.length() - 1);
                                    imgSizes = imgSizes.substring(0, imgSizes.length() - 1);
                                    createSaveNoteBean.setImgUrls(imgUrls);
                                    createSaveNoteBean.setImgSizes(imgSizes);
                                }
                            }


                            // Notes with a server id go into the save batch with that id and their
                            // update time; the rest go into the create batch with the local id,
                            // which addNotes later uses to find them.
                            if (listNoSyncNotes.get(i).getSyncId() > 0) {
                                createSaveNoteBean.setId(listNoSyncNotes.get(i).getSyncId());
                                createSaveNoteBean.setUpdateTime(listNoSyncNotes.get(i).getUpdateTime());
                                listSaveNotes.add(createSaveNoteBean);
                            } else {
                                createSaveNoteBean.setTitleStatus(listNoSyncNotes.get(i).getTitleStatus());
                                createSaveNoteBean.setSee(listNoSyncNotes.get(i).getSee());
                                createSaveNoteBean.setContentsId(listNoSyncNotes.get(i).getContentsId());
                                createSaveNoteBean.setLocalId(listNoSyncNotes.get(i).getId());
                                if (listNoSyncNotes.get(i).getFiles() != null) {
                                    createSaveNoteBean.setFileUrl(listNoSyncNotes.get(i).getFiles().getFileUrl());
                                    // A file still at sync status 0 starts uploading now,
                                    // independently of the create request.
                                    if (listNoSyncNotes.get(i).getFiles().getSyncStatus() == 0) {
                                        //上传文件
                                        UploadFile(listNoSyncNotes.get(i).getFiles().getFileUrl());
                                    }
                                }
                                listCreateNotes.add(createSaveNoteBean);
                            }

                        }
                    }
                }
            }
        }
        // The three batches are sent as separate requests, and their responses may arrive in any
        // order; each is routed by its body type.
        if (listDestoryNotes != null && listDestoryNotes.size() > 0) {
            goDestoryNotes();
        }
        if (listSaveNotes != null && listSaveNotes.size() > 0) {
            goSaveNotes();
        }
        if (listCreateNotes != null && listCreateNotes.size() > 0) {
            goCreateNotes();
        }
    }

    private void goCreateNotes() {
        // The batch is serialised with Gson into one JSON string, which is the only argument of
        // the request.
        Call<CreateChaptersBean> call = apiAskService.noteCreates(new Gson().toJson(listCreateNotes));
        requestPresenter.sendParams(call, 0);
    }

    private void goSaveNotes() {
        Call<ChapterSavesBean> call = apiAskService.noteSaves(new Gson().toJson(listSaveNotes));
        requestPresenter.sendParams(call, 0);
    }

    private void goDestoryNotes() {
        Call<ChapterDestroysBean> call = apiAskService.noteDestroys(new Gson().toJson(listDestoryNotes));
        requestPresenter.sendParams(call, 0);
    }

    /**
     * Passes every note that has no user to giveUp, one at a time.
     */
    private void goHandleNoUserNotes() {
        List<Note> noUserNotes = daoManager.getNoUserNotes();
        if (noUserNotes != null && noUserNotes.size() > 0) {
            int len = noUserNotes.size();
            for (int i = 0; i < len; i++) {
                daoManager.giveUp(noUserNotes.get(i));
            }
        }
    }

    /**
     * Joins the keys of old record images, skipping empty keys, and only when at least one key
     * remains asks delQiniuImgs to remove them and then clears the record table. Example: keys k1,
     * empty and k2 give "k1,k2".
     */
    private void goDelRecordImgs() {
        List<HistoryRecordImage> historyRecordImages = daoManager.getMonthRecordImages();
        if (historyRecordImages != null && historyRecordImages.size() > 0) {
            int len = historyRecordImages.size();
            String keys = "";
            for (int i = 0; i < len; i++) {
                if (!StringUtils.isEmpty(historyRecordImages.get(i).getKey())) {
                    keys += historyRecordImages.get(i).getKey() + ",";
                }
            }
            if (!StringUtils.isEmpty(keys)) {
                keys = keys.substring(0, keys.length() - 1);
                //请求同步接口
                daoManager.delQiniuImgs(keys);
                daoManager.delRecordImages();
            }
        }
    }

    /**
     * Deletes, one by one, the history notes that getMonthAwayHistoryNotes returns.
     */
    private void goDelHistoryNotes() {
        List<HistoryNote> historyNotes = daoManager.getMonthAwayHistoryNotes();
        if (historyNotes != null && historyNotes.size() > 0) {
            int len = historyNotes.size();
            for (int i = 0; i < len; i++) {
                daoManager.deleteHistoryNote(historyNotes.get(i));
            }
        }
    }

    /**
     * 同步删除七牛上需要删除的图片
     */
    private void goSyncDelImgs() {
        //获取七牛需要删除的图片
        List<QiniuFail> qiniuFails = daoManager.getQiniuFails(1);
        if (qiniuFails != null && qiniuFails.size() > 0) {
            //先删除表数据，再删除七牛图片数据
            daoManager.delQiniuFails(1);
            // Rows with empty file names are dropped from the key string but were already cleared
            // from the table above.
            String keys = "";
            int len = qiniuFails.size();
            for (int i = 0; i < len; i++) {
                if (!StringUtils.isEmpty(qiniuFails.get(i).getFiles())) {
                    keys += qiniuFails.get(i).getFiles() + ",";
                }

            }
            if (!StringUtils.isEmpty(keys)) {
                keys = keys.substring(0, keys.length() - 1);
                //请求同步接口
                daoManager.delQiniuImgs(keys);
            }
        }

    }

    /**
     * 如果编辑页的图片有更新，则使用同步接口
     */
    private void goSyncEditImages() {
        // A signed-in user is required because the request carries that user's unionid.
        if (UserContants.userBean == null) {
            return;
        }
        List<EditImage> editImages = daoManager.getSyncEditRecordLists();
        if (editImages != null && editImages.size() > 0) {
            int len = editImages.size();
            String records = "";
            // Records are joined with commas and the final comma is cut before the request is
            // built.
            for (int i = 0; i < len; i++) {
                records += editImages.get(i).getRecord() + ",";
            }
            if (!StringUtils.isEmpty(records)) {
                records = records.substring(0, records.length() - 1);
                params = new HashMap<>();
                params.put("unionid", UserContants.userBean.getUnionid());
                params.put("imgEdits", records);
                Call<EditRecordBean> call = apiAskService.imgEditRecord(params);
                requestPresenter.sendParams(call, 0);
            }
        }
    }


    /**
     * Stops the ticking and posts an 8019 event; returning true asks the system to call onRebind,
     * not onBind, when a client binds again.
     */
    @Override
    public boolean onUnbind(Intent intent) {

        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        serviceEventMsg = new ServiceEventMsg();
        serviceEventMsg.setType(8019);
        EventBus.getDefault().post(serviceEventMsg);
        return true;
    }

    /**
     * Goes to the foreground first, then builds the network stack in an order that matters: the
     * client must exist before initApi, and daoManager must be set before any sync pass or handler
     * message uses it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        sendNotification();
        createTask();
        requestPresenter = new RequestPresenter<>(this);
        // The logging interceptor is a field initializer and so already exists here; full bodies
        // are logged only for debuggable builds.
        loggingInterceptor.setLevel((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(mTokenInterceptor)
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        initApi();
        daoManager = DaoManager.getInstance(this);
    }

    /**
     * Prefers the baseUrl field of the stored user-info JSON and falls back to
     * SharedUtils.getBaseUrl when the info is empty, lacks that field or fails to parse. Retrofit
     * rejects a base URL that does not end in a slash, so either source must supply one.
     */
    protected void initApi() {
        String ret = SharedUtils.getUserInfo(this);
        String apiUrl = null;
        if (!StringUtils.isEmpty(ret)) {
            try {
                JSONObject jsonObject = new JSONObject(ret);
                if (jsonObject.has("baseUrl")) {
                    apiUrl = jsonObject.getString("baseUrl");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        retrofit = new Retrofit.Builder()
                .baseUrl(StringUtils.isEmpty(apiUrl) ? SharedUtils.getBaseUrl(this) : apiUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        apiAskService = retrofit.create(ApiAskService.class);
    }

    /**
     * Writes each log line from OkHttp under the RetrofitLog tag at error level.
     */
    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
            new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String log) {
                    Log.e("RetrofitLog", log);
                }
            });

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("BackgroundService", "onStartCommand");
        //使用START_STICKY，service所在进程被杀死后，系统会尝试重新创建service
        return START_STICKY;
    }

    /**
     * Reads the token on every request, so a sign-in or sign-out takes effect without rebuilding
     * the client; an empty string is sent while no user is signed in.
     */
    private Interceptor mTokenInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();

            String token;
            if (UserContants.userBean == null) {
                token = "";
            } else {
                token = UserContants.userBean.getToken();

            }
            Request.Builder requestBuilder = originalRequest.newBuilder()
                    .addHeader("token", token);         //添加请求头信息
            Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    };

    /**
     * Moves the result onto the handler's thread and picks the message code by body type; any
     * other body type leaves code 0, which the handler ignores. The request type argument is not
     * used.
     */
    @Override
    public void onSuccess(retrofit2.Response response, int type) {
        msg = new Message();
        if (response.body() instanceof EditRecordBean) {
            msg.what = 1;
        } else if (response.body() instanceof ChapterDestroysBean) {
            msg.what = 2;
        } else if (response.body() instanceof ChapterSavesBean) {
            msg.what = 3;
        } else if (response.body() instanceof CreateChaptersBean) {
            msg.what = 4;
        }

        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String message, int type) {

    }


    /**
     * Only on Android 8.0 and later does the service create its channel and enter the foreground;
     * on older versions no notification is shown. The channel has minimum importance, no lights or
     * badge, and is hidden on the lock screen.
     */
    private void sendNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(getApplicationContext()); //获取一个Notification构造器

            builder.setSmallIcon(cn.cytara.word.R.mipmap.ic_launcher) // 设置小图标
                    .setContentTitle(getString(R.string.app_name)) // 设置通知标题
                    .setContentText("云端数据同步中...") // 设置通知内容
                    .setWhen(System.currentTimeMillis()); // 设置通知时间

            // android 8.0 channel
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_MIN);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(CHANNEL_ONE_ID);
            startForeground(1, builder.build());// 开始前台服务

        }
    }


    /**
     * Stops the ticking like onUnbind but posts an 8018 event instead.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        stopSelf();
        serviceEventMsg = new ServiceEventMsg();
        serviceEventMsg.setType(8018);
        EventBus.getDefault().post(serviceEventMsg);
        Log.e("BackgroundService", "onDestroy");


    }

    /**
     * Runs on the Timer's own thread and hands the work to the handler, so the EventBus post
     * happens on the handler's thread; each tick re-reads isEditor.
     */
    private void createTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (isEditor) {
                    handler.sendEmptyMessage(TASKTIME);
                }
            }
        };
    }

    /**
     * Decrypts the stored access and secret key pair and expects the result as two comma-separated
     * parts. Any exception is swallowed; with only one part the access key is already replaced
     * when reading the second part fails.
     */
    private void setAsKey() {
        try {
            if (UserContants.qiniuTokenBean != null) {
                String decrypt = NativeUtils.toDecrypt(UserContants.qiniuTokenBean.getData().getAsKey().getAccessKey(), UserContants.qiniuTokenBean.getData().getAsKey().getSecretKey());
                String[] qiniuKey = decrypt.split(",");
                UserContants.qiniuTokenBean.getData().getAsKey().setAccessKey(qiniuKey[0]);
                UserContants.qiniuTokenBean.getData().getAsKey().setSecretKey(qiniuKey[1]);
            }
        } catch (Exception e) {

        }
    }


    /**
     * 七牛上传结果监听返回
     */
    private static UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
        /*
      @param key   为文件的名字的 例如1524888425736.png
      @param info  状态信息
      @param response 返回的response
     */
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            QiniuEventMsg qiniuEventMsg = new QiniuEventMsg();
            if (info.isOK()) {
                qiniuEventMsg.setType(8025);
            } else {
                qiniuEventMsg.setType(8014);
            }
            qiniuEventMsg.setInfo(info);
            qiniuEventMsg.setKey(key);
            EventBus.getDefault().post(qiniuEventMsg);
        }
    };
    /**
     * Shared options for every upload: progress is ignored and the cancellation signal always
     * returns false, so started uploads are never cancelled.
     */
    private static UploadOptions uploadOptions = new UploadOptions(null, null, false,
            new UpProgressHandler() {
                //上传进度
                @Override
                public void progress(String key, double percent) {
                }
            }, new UpCancellationSignal() {
        @Override
        public boolean isCancelled() {
            return false;
        }
    });

    /**
     * 上传一个文件到七牛，必要时重新生成token
     *
     * @param file_name
     */
    public static void UploadFile(String file_name) {
        if (UserContants.qiniuTokenBean != null) {
            String uptoken;
            //token超时或文件key不同时重新生成file uptoken
            if ((System.currentTimeMillis() / 1000 - UserContants.qiniuTokenBean.getData().getFile().getTime()) > (2 * 1500)
                    || StringUtils.isEmpty(UserContants.qiniuTokenBean.getData().getFile().getKey())
                    || !UserContants.qiniuTokenBean.getData().getFile().getKey().equals(file_name)) {
                uptoken = QiniuUtils.getToken(UserContants.qiniuTokenBean.getData().getAsKey().getAccessKey(), UserContants.qiniuTokenBean.getData().getAsKey().getSecretKey(), UserContants.qiniuTokenBean.getData().getFile().getBucket(), file_name);
                UserContants.qiniuTokenBean.getData().getFile().setUptoken(uptoken);
                UserContants.qiniuTokenBean.getData().getFile().setKey(file_name);
                UserContants.qiniuTokenBean.getData().getFile().setTime(TimeUtils.getCurrentTime());
            } else {
                //有效期内直接使用已有的token
                uptoken = UserContants.qiniuTokenBean.getData().getFile().getUptoken();
            }
            if (FileUtils.isFileExist(WlUtils.wlPath + file_name)) {
                Upload(WlUtils.wlPath + file_name, file_name, uptoken);
            }

        }

    }

    /**
     * 七牛上传，把文件上传到七牛，结果通过upCompletionHandler发出
     *
     * @param filePath
     * @param key
     * @param uptoken
     */
    private static void Upload(String filePath, String key, String uptoken) {
        FileRecorder recorder = null;
        try {
            recorder = new FileRecorder(new File(filePath).getParent());
        } catch (Exception e) {
        }

        //自定义断点记录文件的文件名，避免记录文件冲突
        KeyGenerator keyGen = new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                // Record names join the key, "_._" and the reversed absolute path, so the same key
                // from different paths gets separate records. Example: key a.png at /x/a.png gives
                // "a.png_._gnp.a/x/".
                String path = key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
                return path;
            }
        };
        Configuration config = new Configuration.Builder()
                .recorder(recorder, keyGen)
                .build();

        // A new UploadManager is built for every call, each with its own configuration.
        UploadManager uploadManager = new UploadManager(config);
        // With an empty token nothing is uploaded and no completion event is posted.
        if (!StringUtils.isEmpty(uptoken)) {
            uploadManager.put(filePath, key, uptoken, upCompletionHandler, uploadOptions);
        }
    }


}
