/*
 * Tabbed browser that shows WORD, PDF and image fragments in a ViewPager, with the tab strip
 * styled from the saved theme color. The type extra picks the opening tab: 3 opens PDF, 2 opens
 * images, and the default 1 or any other value stays on WORD. Tab titles and fragments are kept in
 * two lists whose positions must match, because the adapter pairs them by index.
 */
package org.privevio.activity;

import android.os.Build;
import android.os.StrictMode;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.cytara.word.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.privevio.adapter.FilePagerAdapter;
import org.privevio.fragment.DocxFragment;
import org.privevio.fragment.ImgFragment;
import org.privevio.fragment.PdfFragment;
import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.utils.SharedUtils;

/**
 * Description: 文件管理(Word)
 */
public class FileManagerActivity extends BaseActivity {
    private TabLayout indicator;
    private ViewPager viewPager;
    private RelativeLayout indicatorBg;

    private FilePagerAdapter filePagerAdapter;
    private List<String> listTabs;
    private List<Fragment> listFragments;

    private DocxFragment docxFragment;
    private PdfFragment pdfFragment;
    private ImgFragment imgFragment;
    private int type;

    @Override
    public void setContentView() {
        // On API 18 and up, installs a VM policy from a new builder before the layout is inflated;
        // any exception here is ignored.
        if (Build.VERSION.SDK_INT >= 18) {
            try {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                builder.detectFileUriExposure();
            } catch (Exception e) {
            }
        }
        setContentView(R.layout.activity_file_manager);
    }

    @Override
    public void initViews() {
        indicator = findViewById(R.id.indicator);
        viewPager = findViewById(R.id.viewPager);
        indicatorBg = findViewById(R.id.indicatorBg);
    }

    @Override
    public void initDatas() {
        // Defaults to 1, which leaves the first tab selected.
        type = getIntent().getIntExtra("type", 1);
        setTitle(getString(R.string.local_name));
        setParameter();
    }

    private void setParameter() {
        // The background comes from the theme color resource stored in SharedUtils; unselected and
        // selected tab text use different colors.
        indicatorBg.setBackgroundColor(ContextCompat.getColor(this, SharedUtils.getThemeColor(this)));
        indicator.setTabTextColors(ContextCompat.getColor(this, R.color.color_transparent_AF), ContextCompat.getColor(this, R.color.transparent_white));
        indicator.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.color_tab));
    }

    @Override
    public void setDatas() {
        listTabs = new ArrayList<>();
        listFragments = new ArrayList<>();
        listTabs.add("WORD");
        listTabs.add("PDF");
        listTabs.add("图片");
        docxFragment = new DocxFragment();
        pdfFragment = new PdfFragment();
        imgFragment = new ImgFragment();
        listFragments.add(docxFragment);
        listFragments.add(pdfFragment);
        listFragments.add(imgFragment);
        filePagerAdapter = new FilePagerAdapter(getSupportFragmentManager(), listFragments, listTabs);
        viewPager.setAdapter(filePagerAdapter);
        // Linking the tabs to the pager creates them from the adapter's titles, so getTabAt below
        // finds tabs only after this call.
        indicator.setupWithViewPager(viewPager);
        // Tab indexes follow the order the fragments were added: 1 is PDF and 2 is images.
        if (type == 3) { // pdf
            indicator.getTabAt(1).select();
        } else if (type == 2) { //jpg
            indicator.getTabAt(2).select();
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }
}
