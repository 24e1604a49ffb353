/*
 * Shows a spreadsheet document, or one saved history version of it, in an XlsxWebView and lets the
 * user restore a history version over the current document. It loads the stored JSON into the web
 * view and reacts to its callbacks: it builds a horizontal strip of sheet tabs, follows sheet
 * selection and shows a zoom label. To restore, it asks the web view for a base64 export and
 * writes the decoded bytes to the document's file on a worker thread. The handler then waits for
 * parsed sheet data, records the restore in the database, posts an event and closes the screen. A
 * 10-second timeout message reports failure if no export arrives, and the callbacks, worker thread
 * and handler share the recovery flags, docData and outPath.
 */
package com.telririx.doclib.activity;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.doclib.R;
import com.telririx.doclib.adapter.SheetAdapter;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.dao.Docs;
import com.telririx.doclib.dao.File;
import com.telririx.doclib.dao.HistoryDocs;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.listener.OnRecyclerViewItemClickListener;
import com.telririx.doclib.utils.ColorUtils;
import com.telririx.doclib.utils.CommonUtils;
import com.telririx.doclib.utils.KeyUtils;
import com.telririx.doclib.utils.UserContants;
import com.telririx.doclib.web.xlsx.XlsxWebView;
import com.telririx.doclib.web.xlsx.callback.JsXlsxCallbackReceiver;
import com.telririx.doclib.web.xlsx.callback.OnJsXlsxCallbackListener;
import com.telririx.doclib.web.xlsx.data.DocData;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Also serves as the sheet-tab click listener and the JS callback listener, so most callbacks
 * below are entry points from the web view or adapter.
 */
public class XlsxPreviewActivity extends BaseSecureActivity implements OnRecyclerViewItemClickListener, OnJsXlsxCallbackListener {

    private XlsxWebView webXlsx;
    /**
     * Replaced in initDatas by a colour built from the themeR/G/B extras, and passed to both the
     * adapter and the web view.
     */
    private String themeColor = "#0188fb";
    private float themeA;
    private int themeR, themeG, themeB;
    private DaoManager daoManager;
    /**
     * Both come from the intent and are 0 when absent. docId is always checked first, so it
     * decides which record is loaded and which JSON reader create uses.
     */
    private long docId, hId;
    private Docs doc;
    private HistoryDocs hDoc;
    private File file;
    private String title;
    /**
     * Set only in onDialogConfirm, before the export is requested. The worker thread in
     * setSheetXlsxSave writes the restored bytes here.
     */
    private String outPath;

    private TextView tvScale;
    private RecyclerView recyclerSheets;
    private LinearLayoutManager linearLayoutManager;
    private SheetAdapter sheetAdapter;
    private List<String> listSheets, listSheetNames;
    private DocData docData;
    /**
     * Per-sheet flags from setSheetActive. setXlsxData turns only the leading run of non-zero
     * entries into tabs.
     */
    private List<Integer> listActives;

    private Message msg;
    private static final int SELECTSHEET = 10002;
    private static final int SHEETZOOM = 1003;
    /**
     * Handler codes; the literals 1001 (show msg.obj as a toast) and 1002 (dismiss the loading
     * title) are also handled below.
     */
    private static final int RECOVERYDOC = 10006;
    // fired when the exported file is not received in time
    private static final int OCTET_STREAM_FAIL = 10009;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_xlsx_preview);
    }

    @Override
    public void initViews() {
        webXlsx = (XlsxWebView) findViewById(R.id.webXlsx);
        tvScale = (TextView) findViewById(R.id.tvScale);
        recyclerSheets = (RecyclerView) findViewById(R.id.recyclerSheets);
    }

    @Override
    public void initDatas() {
        themeA = getIntent().getFloatExtra("themeA", 0.15f);
        themeR = getIntent().getIntExtra("themeR", 0x01);
        themeG = getIntent().getIntExtra("themeG", 0x88);
        themeB = getIntent().getIntExtra("themeB", 0xfb);
        docId = getIntent().getLongExtra("docId", 0);
        hId = getIntent().getLongExtra("hId", 0);
        title = getIntent().getStringExtra("title");
        // Only the RGB parts form the hex colour; themeA is used only in the rgba string given to
        // the web view.
        themeColor = "#" + ColorUtils.toHex(themeR, 2) + ColorUtils.toHex(themeG, 2) + ColorUtils.toHex(themeB, 2);
        if (!StringUtils.isEmpty(title))
            setTitle(title);
        webXlsx.setFocusable(false);
        daoManager = DaoManager.getInstance(XlsxPreviewActivity.this);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerSheets.setLayoutManager(linearLayoutManager);
        listSheets = new ArrayList<>();
        listSheetNames = new ArrayList<>();
        // The adapter gets the same listSheets instance, so filling that list and calling
        // notifyDataSetChanged is how the tabs change.
        sheetAdapter = new SheetAdapter(listSheets, this, themeColor, this);
        recyclerSheets.setAdapter(sheetAdapter);

        webXlsx.setThemeColor(themeColor, "rgba(" + themeR + ", " + themeG + ", " + themeB + ", " + themeA + ")");
    }

    @Override
    public void setDatas() {
        // If both ids are 0, nothing is loaded and the web view stays empty.
        if (docId > 0) {
            setDoc();
        } else if (hId > 0) {
            setHistoryDoc();
        }
    }

    private void setHistoryDoc() {
        hDoc = daoManager.getHistoryDoc(hId);
        if (hDoc == null) {
            ToastUtils.show(XlsxPreviewActivity.this, "数据错误!");
            finish();
            return;
        }
        create(hDoc.getFileId());
    }

    private void setDoc() {
        doc = daoManager.getDoc(docId);
        if (doc == null) {
            ToastUtils.show(XlsxPreviewActivity.this, "数据错误!");
            finish();
            return;
        }
        create(doc.getFileId());
    }

    private void create(long fileId) {
        file = daoManager.getFile(fileId);
        if (file == null) {
            ToastUtils.show(XlsxPreviewActivity.this, "数据错误!");
            finish();
            return;
        }
        String temp = "";
        // Same precedence as setDatas, so a document reads its current file JSON and a history
        // version reads its history JSON.
        if (docId > 0) {
            temp = daoManager.readFileJson(file);
        } else if (hId > 0) {
            temp = daoManager.readHistoryFileJson(file);
        }
        webXlsx.create(1, title, temp);

    }

    @Override
    public void setListener() {
        // Without this registration none of the callback methods below would be called.
        JsXlsxCallbackReceiver.create().setOnJsCallbackListener(this);
    }

    @Override
    public void setCellTag(String text) {

    }

    @Override
    public void setRangeWH(String text) {

    }

    /**
     * Written by setSelectSheet and read later by the SELECTSHEET handler case.
     */
    private int selectTabSheetIndex = 0;

    @Override
    public void setSheetDeleteIndex(String text) {
    }

    /**
     * Set by setSelectCell. The restore menu action does nothing until this is true.
     */
    private boolean isSelected = false;

    @Override
    public void setSelectCell(boolean isSelect) {
        isSelected = isSelect;
    }

    @Override
    public void setSelectSheet(String text) {
        if (!StringUtils.isEmpty(text)) {
            // Non-numeric text throws NumberFormatException here. The adapter update is deferred
            // 100 ms and runs in the handler.
            selectTabSheetIndex = Integer.valueOf(text);
            handler.sendEmptyMessageDelayed(SELECTSHEET, 100);
        }
    }

    @Override
    public void setBorderCall(String text) {

    }

    @Override
    public void setSheetMaxNum(String text) {

    }

    @Override
    public void onDbclickCell() {

    }

    @Override
    public void setSheetName(String text) {

    }

    @Override
    public void setSheetXlsxSave(String base64Xlsx) {
        // Clearing isRecovery and removing the timeout stops OCTET_STREAM_FAIL from reporting a
        // second failure for this export.
        isRecovery = false;
        handler.removeMessages(OCTET_STREAM_FAIL);
        msg = new Message();
        msg.what = 1001;
        // An empty payload or one shorter than 5 characters counts as a failed export. It is
        // logged with the current sheet JSON, the title is dismissed and a failure toast is shown
        // 500 ms later.
        if (StringUtils.isEmpty(base64Xlsx) || base64Xlsx.length() < 5) {
            handler.sendEmptyMessageDelayed(1002, 500);
            isSaveFail = false;
            String datas = docData != null ? new Gson().toJson(docData) : "";
            addErrSaveTxt(3, 1, 1, datas, doc != null ? doc.getFile() : null, base64Xlsx, 0);
            msg.obj = "恢复失败";
            handler.sendMessageDelayed(msg, 500);
            return;
        }
        if (!StringUtils.isEmpty(base64Xlsx)) {
            final String finalB64Xlsx = base64Xlsx;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String datas = "";
                    byte[] temp = Base64.decode(finalB64Xlsx, Base64.DEFAULT);
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(new java.io.File(outPath));
                        out.write(temp);
                        out.close();
                        // isSaveFail starts true, so a success record is written only after a
                        // failure has reset it to false. It is then set true again, giving one
                        // success record per earlier failure.
                        if (!isSaveFail) {
                            isSaveFail = true;
                            datas = docData != null ? new Gson().toJson(docData) : "";
                            addErrSaveTxt(3, 1, 0, datas, doc != null ? doc.getFile() : null, null, 1);
                        }
                    } catch (Exception e) {
                        isSaveFail = false;
                        datas = docData != null ? new Gson().toJson(docData) : "";
                        addErrSaveTxt(3, 1, 3, datas, doc != null ? doc.getFile() : null, e.getMessage(), 0);
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    // Posted after both success and write failure; the RECOVERYDOC case then
                    // proceeds once docData exists.
                    handler.sendEmptyMessageDelayed(RECOVERYDOC, 100);
                }
            }).start();
        }
    }

    @Override
    public void setCellVal(String text) {

    }

    @Override
    public void setXlsxData(final String json) {
        // Every callback replaces docData. Gson yields null for empty JSON, in which case the tabs
        // are left as they are.
        docData = new Gson().fromJson(json, DocData.class);
        if (docData == null) {
            return;
        }
        // Sheet names are captured only from the first callback that carries data; later calls
        // keep them.
        if (listSheetNames.size() == 0) {
            int len = docData.getData() != null ? docData.getData().size() : 0;
            for (int i = 0; i < len; i++) {
                listSheetNames.add(docData.getData().get(i).getName());
            }
        }
        // Tabs are rebuilt only while listSheets is empty, which happens at start and after
        // setSheetActive clears it.
        if (listSheets.size() == 0) {
            final List<String> sheets = new ArrayList<>();
            if (listActives != null && listActives.size() > 0) {
                // Example: flags [1,1,0,1] with names A,B,C,D give tabs A and B, stopping at the
                // first 0. With only two names, a third active flag would add "Sheet3".
                for (int i = 0; i < listActives.size(); i++) {
                    if (listActives.get(i) != 0)
                        sheets.add(listSheetNames.size() > i ? listSheetNames.get(i) : "Sheet" + (i + 1));
                    else
                        break;
                }
            }
            // Falls back to a single tab for the first sheet name, or "Sheet1" when no names are
            // known.
            if (sheets.size() == 0)
                sheets.add(listSheetNames.size() > 0 ? listSheetNames.get(0) : "Sheet1");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because an earlier posted runnable may have
                    // filled the list already.
                    if (listSheets.size() == 0) {
                        listSheets.addAll(sheets);
                        sheetAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void setStyles(String text) {

    }

    @Override
    public void onFormula(String text) {

    }


    @Override
    public void setSheetZoom(String text) {
        if (!StringUtils.isEmpty(text)) {
            // The text is a fraction. For example, "0.985" gives 98.5, ceil gives 99 and the snap
            // shows "100%", while "1.25" shows "125%".
            final float finalNum = Float.valueOf(text) * 100;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int num = (int) Math.ceil(finalNum);
                    num = (num > 97 && num < 103) ? 100 : num;
                    tvScale.setText(num + "%");
                    // The unsnapped value is passed back as a fraction, so the label may read 100%
                    // while the scale is 0.985.
                    webXlsx.initScale(finalNum / 100);
                }
            });
        }
    }

    @Override
    public void setSheetScale(String text) {
        if (!StringUtils.isEmpty(text)) {
            // "ScaleBegin" shows the label. Any other text hides it 500 ms later through
            // SHEETZOOM, letting it linger after a pinch ends.
            if (text.equals("ScaleBegin")) {
                if (tvScale.getVisibility() == View.GONE)
                    tvScale.setVisibility(View.VISIBLE);
            } else {
                if (tvScale.getVisibility() == View.VISIBLE)
                    handler.sendEmptyMessageDelayed(SHEETZOOM, 500);
            }
        }
    }

    @Override
    public void setSheetActive(String text) {
        // The clear runs on the UI thread while listActives is set right away. The empty list lets
        // the next setXlsxData rebuild the tabs with the new flags.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listSheets.clear();
            }
        });
        if (!StringUtils.isEmpty(text))
            listActives = new Gson().fromJson(text, new TypeToken<List<Integer>>() {
            }.getType());
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it handles
     * messages on that thread's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1002:
                    titleDisMiss();
                    break;
                case 1001:
                    String text = msg.obj.toString();
                    if (!StringUtils.isEmpty(text)) {
                        ToastUtils.show(XlsxPreviewActivity.this, text);
                    }
                    break;
                case SELECTSHEET:
                    sheetAdapter.setSelectPos(selectTabSheetIndex);
                    break;
                case SHEETZOOM:
                    tvScale.setVisibility(View.GONE);
                    break;
                case RECOVERYDOC:
                    // Re-posts itself every 100 ms until docData is parsed. Then it saves the
                    // current doc as history and restores the selected version's data into it.
                    if (docData != null) {
                        if (doc != null) {
                            daoManager.saveHistoryDoc(doc);
                            daoManager.recoveryDoc(doc.getID(), hDoc, docData);
                            DocEventMsg dme = new DocEventMsg();
                            // Type 8005 with the document id tells other EventBus subscribers that
                            // this document was restored.
                            dme.setType(8005);
                            dme.setDocId(doc.getID());
                            EventBus.getDefault().post(dme);
                        }
                        handler.sendEmptyMessageDelayed(1002, 0);
                        Message msgText = new Message();
                        msgText.what = 1001;
                        msgText.obj = "恢复成功";
                        handler.sendMessageDelayed(msgText, 100);
                        // finish is called right away, while the dismiss and success toast are
                        // still queued on the handler.
                        finish();
                    } else {
                        sendEmptyMessageDelayed(RECOVERYDOC, 100);
                    }
                    break;
                case OCTET_STREAM_FAIL:
                    // isRecovery is still true only if no export callback arrived within the 10
                    // seconds set in onDialogConfirm.
                    if (isRecovery) {
                        titleDisMiss();
                        isSaveFail = false;
                        String datas = docData != null ? new Gson().toJson(docData) : "";
                        addErrSaveTxt(3, 1, 2, datas, doc != null ? doc.getFile() : null, null, 0);
                        ToastUtils.show(XlsxPreviewActivity.this, "恢复失败");
                    }
                    isRecovery = false;
                    break;
            }
        }
    };

    @Override
    public void OnItemClick(View v, int pos) {
        // Positions outside the current tab list are ignored, since the list can be cleared by
        // setSheetActive.
        if (pos >= 0 && pos < listSheets.size())
            webXlsx.setSheetIndex(pos);
    }

    @Override
    public void OnItemLongClick(View v, int pos) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only history versions get a menu, so the restore action never exists when a current
        // document is opened.
        if (hId > 0) {
            getMenuInflater().inflate(R.menu.menu_preview, menu);
            MenuItem item = menu.findItem(R.id.action_recy);
            if (item != null) {
                // Appends two spaces, then applies 1.1× size and a fixed colour across the whole
                // title.
                SpannableString s = new SpannableString(item.getTitle() + "  ");
                //对字体的大小进行修改
                s.setSpan(new RelativeSizeSpan(1.1f), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(XlsxPreviewActivity.this, R.color.color363636)), 0, s.length(), 0);
                item.setTitle(s);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_recy) {
            // Refreshes the logged-in user first. With no user the login flow is started and
            // nothing else happens.
            setLoginUser();
            if (UserContants.userBean == null) {
                login(CommonUtils.lcls);
            } else {
                // A restore needs a selected cell, a loaded history record and VIP status. Non-VIP
                // users get the VIP dialog, and any other failed check does nothing.
                if (isSelected) {
                    if (hDoc != null) {
                        if (!isVip()) {
                            showVipDialog("此功能VIP用户独享", "H");
                        } else {
                            // Tags the confirm dialog so onDialogConfirm knows it is a restore.
                            dialogType = 1;
                            showDialog("恢复提醒", "确定要恢复当前版本内容", null, null, 0);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Tracks whether the last logged save outcome was a failure, so a success is logged only once
     * after failures.
     */
    private boolean isSaveFail = true;
    /**
     * True from the restore confirmation until the export callback or the timeout.
     */
    private boolean isRecovery = false;

    @Override
    protected void onDialogConfirm() {
        if (dialogType == 1) {
            // Loads the live document that the history version belongs to, replacing any doc set
            // by setDoc. If it is missing, the restore silently stops.
            doc = daoManager.getDoc(hDoc.getDocId());
            if (doc == null)
                return;
            isRecovery = true;
            showLoadingTitle("恢复数据中...");
            // Builds the path as root base path + "user_<userId>/" + document title + type suffix,
            // creating the folder first if needed.
            outPath = doc.getFile().getRootFile().getBasePath() + "user_" + DaoManager.userId + "/";
            if (!FileUtils.isFolderExist(outPath)) {
                FileUtils.makeFolders(outPath);
            }
            outPath += doc.getDocTitle() + KeyUtils.getDocSuffix(doc.getType());
            // The export arrives asynchronously through setSheetXlsxSave. The timeout is posted
            // afterwards and removed there on arrival.
            webXlsx.save("application/octet-stream");
            handler.sendEmptyMessageDelayed(OCTET_STREAM_FAIL, 10 * 1000);
            addHandle("xlsx_history");
        }
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void onClick(View v) {

    }
}
