/*
 * Shows the saved history records of one document, page by page, in a RecyclerView with
 * pull-to-refresh and load-on-scroll, and opens an editor activity on long press. onCreate must
 * run initViews before initData, because initData uses the refresh layout and recycler view.
 * initData reads the intent extras, looks up the document and builds the adapter over the shared
 * historyDocs list, then asks DataHandleUtils for the first page. Results come back through
 * onSuccess or onError; onSuccess posts MSG_DATA_LOADED to the handler, which appends or replaces
 * records and advances loadedCount. The loadingInProgress flag blocks new scroll loads until a
 * MSG_LOAD_NEXT_PAGE message clears it.
 */
package cc.norsavio.doc.base.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioHistoryDoc;
import cc.norsavio.doc.base.R;
import cc.norsavio.doc.base.adapter.HistoryDocAdapter;
import cc.norsavio.doc.base.listener.OnDataHandleListener;
import cc.norsavio.doc.base.utils.DataHandleUtils;
import cc.norsavio.utilslib.utils.SystemUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;
import cc.norsavio.viewlib.listener.OnRecyclerViewScrollListener;
import cc.norsavio.viewlib.view.EmptyView;
import cc.norsavio.viewlib.view.LoadingView;
import cc.norsavio.viewlib.view.TopTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved history versions of a document.
 */
public class HistoryDocActivity extends AppCompatActivity implements TopTitleView.OnTopTitleListener, OnDataHandleListener, OnRecyclerViewItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * MSG_DATA_LOADED carries one page of records in obj; MSG_LOAD_NEXT_PAGE only clears
     * loadingInProgress so the next scroll can request another page.
     */
    public static final int MSG_DATA_LOADED = 10001;
    public static final int MSG_LOAD_NEXT_PAGE = 10002;//for load next page

    /**
     * loadHistory shows the loading view only for LOAD_WITH_LOADING; any other value, LOAD_SILENT
     * included, just sends the request.
     */
    public static final int LOAD_SILENT = 0;
    public static final int LOAD_WITH_LOADING = 2;

    //params
    public List<NorsavioHistoryDoc> historyDocs;                  //the records of the doc's history
    public long docId;                                         //the id of the doc
    public int iconRes;                                        //the res of the icon
    public String editClass;                                   //class name of the editor activity
    public String themeColor;

    public List<String> schemeColors;
    public int loadingRes;
    /**
     * Offset of the next page, passed to loadDocData; 0 means the next result replaces the list
     * instead of extending it, and onRefresh sets it back to 0.
     */
    public int loadedCount = 0;
    /**
     * A page with fewer records than this marks the end, so no further scroll loads are made until
     * a refresh.
     */
    public int pageSize = 25;                                  //the page size of load norsavio docs

    public NorsavioDoc doc;
    /**
     * Set when a scroll load starts and cleared by MSG_LOAD_NEXT_PAGE, either 150 ms after a page
     * is handled or 5000 ms after the request, whichever comes first.
     */
    public boolean loadingInProgress = false;

    /**
     * the title view of the activity
     */
    public TopTitleView titleView;

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public EmptyView emptyView;
    public LoadingView loadingView;
    public LinearLayoutManager layoutManager;

    public HistoryDocAdapter historyAdapter;

    /**
     * The most recent message built in onSuccess; it is only written, and delivery goes through
     * the handler.
     */
    public Message pendingMessage;
    /**
     * Bound to the looper of the thread that creates the activity, so every list and adapter
     * change in handleMessage runs on that thread whatever thread sent the message.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {

            switch (msg.what){
                case MSG_DATA_LOADED:

                    //first page: drop the old records
                    if(loadedCount == 0) {
                        historyDocs.clear();
                        historyAdapter.notifyDataSetChanged();
                    }

                    List<NorsavioHistoryDoc> docs = (List<NorsavioHistoryDoc>) msg.obj;
                    // Number of records in this page; a null or empty page counts as 0, which also
                    // marks the end below.
                    int cursorNow = 0;
                    if (docs != null && docs.size() > 0) {
                        cursorNow = docs.size();
                    }
                    if(cursorNow > 0){
                        int oldPoint = historyDocs.size();
                        historyDocs.addAll(docs);
                        // For later pages only the new rows are announced, e.g. 25 records shown
                        // and 25 more arriving gives notifyItemRangeInserted(25, 25); the first
                        // page redraws everything.
                        if(loadedCount > 0) {
                            historyAdapter.notifyItemRangeInserted(oldPoint, cursorNow);
                        }else{
                            historyAdapter.notifyDataSetChanged();
                        }
                    }
                    loadedCount += cursorNow;
                    // With pageSize 25, a page of 10 records sets reachedEnd, while a full page of
                    // 25 leaves it open, so one more request may return 0 records.
                    if(pageSize > cursorNow) {
                        historyAdapter.setReachedEnd(true);
                    }

                    hideLoading();

                    if(historyDocs.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        emptyView.setVisibility(View.GONE);
                    }

                    refreshLayout.setRefreshing(false);
                    // Re-enables scroll loading shortly after the page is shown instead of waiting
                    // out the 5000 ms fallback.
                    sendEmptyMessageDelayed(MSG_LOAD_NEXT_PAGE, 150);
                    break;
                case MSG_LOAD_NEXT_PAGE:
                    loadingInProgress = false;//allow the next page to be loaded
                    break;
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_doc);

        initViews();                        //initialize the views
        initData();                         //initialize the data
        bindListeners();                    //bind the listeners
    }

    /**
     * initialize the views
     */
    private void initViews() {
        titleView = findViewById(R.id.topTitleView);
        refreshLayout = findViewById(R.id.swipeHistoryRefresh);
        recyclerView = findViewById(R.id.recyclerHistorys);
        emptyView = findViewById(R.id.emptyView);
        loadingView = findViewById(R.id.loadingView);

        // The refresh spinner starts at offset 0 and comes to rest at 120.
        refreshLayout.setProgressViewOffset(false, 0, 120);
        // Default spinner colors; initData replaces them when the schemeColors extra holds any
        // values.
        refreshLayout.setColorSchemeColors(Color.parseColor("#282828"), Color.parseColor("#484848"));

        /**
         * layout manager for the recycler view
         */
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        emptyView.setVisibility(View.GONE);

        /**
         * give the top title view the status bar color
         */
        int titleBackgroundColor = SystemUtils.getThemeAttrValue(this, android.R.attr.statusBarColor);
        titleView.setAppTitleBackground(titleBackgroundColor);

        /**
         * if android:windowLightStatusBar is off, make the title text and icons white
         */
        if (0 == SystemUtils.resolveThemeAttrData(this, android.R.attr.windowLightStatusBar)) {
            titleView.setAppTitleColor(ContextCompat.getColor(this, cc.norsavio.viewlib.R.color.white));
            titleView.setIconColor(ContextCompat.getColor(this, cc.norsavio.viewlib.R.color.white));
        }
    }

    /**
     * initialize the data
     */
    private void initData() {
        // A missing docId extra gives 0, and the lookup below then decides whether the screen can
        // stay open.
        docId = getIntent().getLongExtra("docId", 0);
        editClass = getIntent().getStringExtra("editClass");
        loadingRes = getIntent().getIntExtra("loadingRes", R.drawable.norsavio_footer_loading);
        schemeColors = getIntent().getStringArrayListExtra("schemeColors");
        themeColor = getIntent().getStringExtra("themeColor");

        // If no document is found, a toast is shown and the activity finishes after 100 ms; the
        // return leaves historyAdapter unset and starts no load.
        doc = DaoManager.getInstance(this).getDocById(docId);
        if(null == doc){
            showErrorAndFinish();
            return;
        }

        int defaultIconRes = R.mipmap.icon_norsavio_unknown;
        // Types 1 and 2 share the docx icon and 7 and 8 the markdown icon; any other type, 0
        // included, keeps the unknown icon.
        if(doc.getType() == 1 || doc.getType() == 2){
            //docx file
            defaultIconRes = R.mipmap.icon_norsavio_docx;
        }else if(doc.getType() == 3){
            //pptx file
            defaultIconRes = R.mipmap.icon_norsavio_pptx;
        }else if(doc.getType() == 4){
            //xlsx file
            defaultIconRes = R.mipmap.icon_norsavio_xlsx;
        }else if(doc.getType() == 5){
            //pdf file
            defaultIconRes = R.mipmap.icon_norsavio_pdf;
        }else if(doc.getType() == 6){
            //pic file
            defaultIconRes = R.mipmap.icon_norsavio_pic;
        }else if(doc.getType() == 7 || doc.getType() == 8){
            //markdown file
            defaultIconRes = R.mipmap.icon_norsavio_markdown;
        }

        // An iconRes extra overrides the icon chosen from the document type.
        iconRes = getIntent().getIntExtra("iconRes", defaultIconRes);
        // Each entry is parsed with Color.parseColor, which throws IllegalArgumentException for a
        // string it cannot read.
        if(null != schemeColors && schemeColors.size() > 0){
            int[] colors = new int[schemeColors.size()];
            for(int i = 0; i < schemeColors.size(); i++){
                colors[i] = Color.parseColor(schemeColors.get(i));
            }
            refreshLayout.setColorSchemeColors(colors);
        }

        historyDocs = new ArrayList<>();
        historyAdapter = new HistoryDocAdapter(this, iconRes, loadingRes, historyDocs, this);
        recyclerView.setAdapter(historyAdapter);

        // The first load shows the full-screen loading view; later loads from scrolling and
        // refreshing are silent.
        loadHistory(LOAD_WITH_LOADING);
    }

    /**
     * bind the listeners of the views
     */
    private void bindListeners() {
        //bind the top title listener
        titleView.setOnTopTitleListener(this);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new OnRecyclerViewScrollListener() {
            @Override
            public void onLoadMore(int dx, int dy) {
                // Skips the request while one is in flight or after the adapter reports the last
                // page.
                if(!loadingInProgress) {

                    boolean reachedEnd = historyAdapter.getReachedEnd();
                    if (!reachedEnd) {
                        loadingInProgress = true;
                        loadHistory(LOAD_SILENT);

                        //reset the loading flag after a timeout
                        handler.sendEmptyMessageDelayed(MSG_LOAD_NEXT_PAGE, 5000);
                    }
                }
            }
        });
    }

    /**
     * show loading
     */
    private void showLoading() {
        // Only switches from GONE, so repeated calls leave an already visible view alone.
        if(loadingView != null && loadingView.getVisibility() == View.GONE){
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * hide the loading
     */
    private void hideLoading() {
        if(loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            // The view is hidden 200 ms later through the handler, not at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                }
            },200);
        }
    }

    /**
     * load the history
     */
    public final void loadHistory(int type) {
        if(type == LOAD_WITH_LOADING){
            showLoading();
        }
        // loadedCount is read at call time as the offset, so a refresh must reset it before
        // calling; the result arrives through onSuccess or onError on this activity.
        DataHandleUtils.loadDocData(this, docId, loadedCount, pageSize, this);
    }

    /**
     * show the error and finish the activity
     */
    private void showErrorAndFinish() {
        ToastUtils.showText(this, getString(R.string.data_load_err));
        // finish runs 100 ms later through the handler instead of immediately.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },100);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onRefresh() {

        // After 500 ms the offset and end flag are reset and page one is requested silently, since
        // the swipe spinner is already showing; MSG_DATA_LOADED or onError stops the spinner.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadedCount = 0;
                historyAdapter.setReachedEnd(false);
                loadHistory(LOAD_SILENT);
            }
        }, 500);
    }

    @Override
    public void onItemClick(View view, int index) {

    }

    @Override
    public void onItemLongClick(View view, int index) {
        // Acts only when an editor class name was passed and the index is inside the current list.
        if(!TextUtils.isEmpty(editClass) && index < historyDocs.size()) {
            try {
                // The editor is found by name at run time; if no class has that name, the
                // exception is caught and nothing opens.
                Intent intent = new Intent(this, Class.forName(editClass));
                intent.putExtra("docId", docId);
                // The editor receives both the document id and the id of the chosen history
                // record.
                intent.putExtra("historyDocId", historyDocs.get(index).getId());
                /*
                 * xlsx editors also get the theme color
                 */
                if(doc.getType() == 4 && !TextUtils.isEmpty(themeColor)){
                    intent.putExtra("themeColor", themeColor);
                }
                startActivity(intent);
            } catch (ClassNotFoundException e) {
            }
        }

    }

    @Override
    public void onError(int code, Exception e) {
        // The toast, loading view and spinner changes are moved onto the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(HistoryDocActivity.this, getString(R.string.data_load_fail));
                hideLoading();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onSuccess(Object data) {
        pendingMessage = new Message();
        pendingMessage.what = MSG_DATA_LOADED;
        pendingMessage.obj = data;
        // A later page is handled after 350 ms and the first page after 100 ms, measured from the
        // callback.
        handler.sendMessageDelayed(pendingMessage, loadedCount > 0 ? 350 : 100);
    }
}
