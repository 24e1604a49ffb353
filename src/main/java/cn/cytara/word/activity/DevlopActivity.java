/*
 * Lists the stored docs from DaoManager in a pull-to-refresh RecyclerView and, on a long press,
 * opens a share popup for that doc's cached file. The base class hooks set the layout, bind the
 * views, configure the list and run the first load. loadDocs is the one place that refills docs,
 * puts in a new DevDocAdapter and shows or hides the empty view. The first load and the base
 * onRefresh use mode 2, which also shows and later hides the loading view; pull-to-refresh uses
 * mode 0.
 */
package cn.cytara.word.activity;

import android.os.Handler;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.lib.activity.BaseActivity;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.viewlib.listener.OnRecyclerViewItemClickListener;
import cc.norsavio.viewlib.view.EmptyView;

import cn.cytara.word.R;
import cn.cytara.word.adapter.DevDocAdapter;

import com.lxj.xpopup.XPopup;

import java.util.List;

/**
 * App开发文件
 *
 */
public class DevlopActivity extends BaseActivity implements OnRecyclerViewItemClickListener {

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView docList;
    public EmptyView emptyView;

    public DevDocAdapter adapter;
    public List<NorsavioDoc> docs;

    public ShareDocView shareView;

    @Override
    public void onBeforeInitTitle() {
        setContentView(R.layout.activity_devlop);
    }

    @Override
    public void onViewsReady() {
        refreshLayout = findViewById(R.id.swipeRefresh);
        docList = findViewById(R.id.recyclerDocs);
        emptyView = findViewById(R.id.emptyView);

        shareView = new ShareDocView(this);
    }

    @Override
    public void onBeforeRegisterLaunchers() {
        // The same manager is also stored in the inherited layoutManager field.
        LinearLayoutManager mLayoutManager = layoutManager = new LinearLayoutManager(this);
        docList.setLayoutManager(mLayoutManager);
        docList.setItemAnimator(new DefaultItemAnimator());

        // The refresh spinner moves from 0 to 120 px below the top of the layout.
        refreshLayout.setProgressViewOffset(false, 0, 120);
        refreshLayout.setColorSchemeColors(
                ContextCompat.getColor(DevlopActivity.this, R.color.tab_press),
                ContextCompat.getColor(DevlopActivity.this, R.color.theme_blue_pressed));

        loadDocs(2);
    }

    @Override
    public void onInitFinished() {
        setTopTitle(getString(R.string.devlop));
    }

    @Override
    public void afterViewsReady() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload waits 500 ms and then runs in mode 0, so no loading view appears.
                // Mode 0 never stops the spinner, so it is stopped here.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadDocs(0);
                        refreshLayout.setRefreshing(false);
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Rejects a null list and any position outside 0..size-1, e.g. position 3 when there are 3
        // docs.
        if (null == docs || position < 0 || position > docs.size() - 1) {
            return;
        }
        // The file is looked up in the app cache as disk/lru/<mkey>.0. If no such file exists, the
        // long press does nothing.
        String path = getCacheDir().getPath() + "/disk/lru/" + docs.get(position).getMkey() + ".0";
        // 文件存在
        if (FileUtils.isFile(path)) {
            shareView.setFilePath(path);
            new XPopup.Builder(this)
                    .asCustom(shareView)
                    .show();
        }
    }

    public Handler handler = new Handler();

    /**
     * Only mode 2 shows the loading view, and 500 ms after the list is filled it hides that view
     * and stops the spinner; any other mode just reloads.
     */
    public final void loadDocs(final int mode) {
        if (mode == 2) {
            showLoadingView();
        }
        docs = DaoManager.getInstance(this).listAllDocs();
        // A null or empty result shows the empty view and detaches the adapter. Otherwise a fresh
        // adapter over the new list replaces the old one, with this activity as its click
        // listener.
        if (null != docs && docs.size() > 0) {

            emptyView.setVisibility(View.GONE);

            adapter = new DevDocAdapter(this, docs, this);
            docList.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            docList.setAdapter(null);
        }
        if (mode == 2) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoadingView();
                    refreshLayout.setRefreshing(false);
                }
            }, 500);
        }
    }

    @Override
    public void onRefresh() {
        loadDocs(2);
    }
}
