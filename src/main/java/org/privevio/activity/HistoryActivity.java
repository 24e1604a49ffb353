/*
 * Two-tab history screen that pairs a note history fragment and a scan record fragment in a
 * ViewPager with a TabLayout. setDatas builds the titles and fragments in matching order, hands
 * both lists to the adapter, links the tabs to the pager and then applies the theme colors.
 */
package org.privevio.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.cytara.word.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.privevio.adapter.HistoryPagerAdapter;
import org.privevio.fragment.HistoryNoteFragment;
import org.privevio.fragment.HistoryOcrScanFragment;
import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.utils.SharedUtils;

/**
 * Description: 历史记录
 */
public class HistoryActivity extends BaseActivity {
    private TabLayout indicator;
    private ViewPager viewPager;
    private RelativeLayout indicatorBg;

    private HistoryPagerAdapter historyPagerAdapter;
    private List<String> listTabs;
    private List<Fragment> listFragments;
    private HistoryNoteFragment historyNoteFragment;
    private HistoryOcrScanFragment historyOcrScanFragment;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_history);
    }

    @Override
    public void initViews() {
        indicator = findViewById(R.id.indicator);
        viewPager = findViewById(R.id.viewPager);
        indicatorBg = findViewById(R.id.indicatorBg);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.history_name));
    }

    @Override
    public void setDatas() {
        // Titles and fragments are added in the same order because the adapter pairs them by
        // position: 0 is note history and 1 is scan records.
        listTabs = new ArrayList<>();
        listFragments = new ArrayList<>();
        listTabs.add("笔记历史");
        listTabs.add("扫描记录");
        historyNoteFragment = new HistoryNoteFragment();
        historyOcrScanFragment = new HistoryOcrScanFragment();
        listFragments.add(historyNoteFragment);
        listFragments.add(historyOcrScanFragment);
        historyPagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager(), listFragments, listTabs);
        viewPager.setAdapter(historyPagerAdapter);
        // Tabs are created here from the adapter's titles, so styling follows in setParameter.
        indicator.setupWithViewPager(viewPager);
        setParameter();
    }

    private void setParameter() {
        // The strip background uses the theme color resource from SharedUtils; unselected and
        // selected tab text use different colors.
        indicatorBg.setBackgroundColor(ContextCompat.getColor(this, SharedUtils.getThemeColor(this)));
        indicator.setTabTextColors(ContextCompat.getColor(this, R.color.color_transparent_AF), ContextCompat.getColor(this, R.color.transparent_white));
        indicator.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.color_tab));
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }
}
