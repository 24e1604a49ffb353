/*
 * Lists three fixed theme colours and saves the tapped one as the app theme. initDatas builds the
 * ThemeBean list, and setDatas binds it to a ThemeAdapter. setListener routes row taps to
 * onItemClick. It skips the colour already stored and otherwise calls onSetTheme, which saves the
 * colour, redraws the rows and recolours the status bar.
 */
package org.privevio.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.cytara.word.R;

import java.util.ArrayList;
import java.util.List;

import org.privevio.adapter.ThemeAdapter;
import org.privevio.lib.base.activity.BaseActivity;
import org.privevio.lib.bean.ThemeBean;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.listener.OnSetThemeListener;

public class ThemeActivity extends BaseActivity implements OnSetThemeListener, AdapterView.OnItemClickListener {

    private ListView lvThemes;
    private List<ThemeBean> listThemes;

    private ThemeAdapter themeAdapter;
    private ThemeBean themeBean;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_theme);
    }

    @Override
    public void initViews() {
        lvThemes = (ListView) findViewById(R.id.lvThemes);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.theme_name));
        listThemes = new ArrayList<>();
        setThemes();
    }

    private void setThemes() {
        // themeBean is reassigned before each entry, so the list holds three separate beans in the
        // order black, blue, pink.
        themeBean = new ThemeBean();
        themeBean.setRes(R.color.colorPrimary);
        themeBean.setName("曜石黑");
        listThemes.add(themeBean);

        themeBean = new ThemeBean();
        themeBean.setRes(R.color.color_control_activated);
        themeBean.setName("经典蓝");
        listThemes.add(themeBean);

        themeBean = new ThemeBean();
        themeBean.setRes(R.color.colorPick);
        themeBean.setName("少女粉");
        listThemes.add(themeBean);
    }

    @Override
    public void setDatas() {
        themeAdapter = new ThemeAdapter(listThemes, this);
        lvThemes.setAdapter(themeAdapter);
    }

    @Override
    public void setListener() {
        lvThemes.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSetTheme(int pos) {
        // The stored value is the colour resource id, which onItemClick compares against to find
        // the current theme.
        SharedUtils.setThemeColor(this, listThemes.get(pos).getRes());
        // Every row is redrawn, so rows that depend on the stored colour pick up the change.
        themeAdapter.notifyDataSetChanged();
        setStatusBackgroundColor();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the theme that is already stored does nothing.
        if (SharedUtils.getThemeColor(this) == listThemes.get(position).getRes())
            return;
        onSetTheme(position);
    }
}
