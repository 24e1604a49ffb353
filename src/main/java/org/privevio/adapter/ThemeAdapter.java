/*
 * Lists selectable themes, with each row showing a name and a switch. The switch of the theme
 * whose resource matches the color stored by SharedUtils is shown on and locked. Turning any other
 * switch on reports that row's position to OnSetThemeListener. Rows are recycled through a
 * ThemeView holder kept in the view's tag.
 */
package org.privevio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import cn.cytara.word.R;

import com.longtu.base.util.StringUtils;

import java.util.List;

import org.privevio.lib.bean.ThemeBean;
import org.privevio.lib.utils.SharedUtils;
import org.privevio.listener.OnSetThemeListener;

public class ThemeAdapter extends BaseAdapter {
    private List<ThemeBean> listThemes;
    private OnSetThemeListener onSetThemeListener;

    public ThemeAdapter(List<ThemeBean> listThemes, OnSetThemeListener listener) {
        this.listThemes = listThemes;
        this.onSetThemeListener = listener;
    }

    @Override
    public int getCount() {
        return listThemes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the ThemeBean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ThemeView themeView = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_item, null);
            themeView = new ThemeView();
            themeView.switchTheme = (Switch) convertView.findViewById(R.id.switchTheme);
            themeView.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(themeView);
        } else {
            themeView = (ThemeView) convertView.getTag();
        }
        if (!StringUtils.isEmpty(listThemes.get(position).getName())) {
            themeView.tvName.setText(listThemes.get(position).getName());
        }
        // Clears the old listener before setChecked. Otherwise checking or unchecking a recycled
        // switch would fire the listener bound for its previous row and could report a theme
        // change the user never made.
        themeView.switchTheme.setOnCheckedChangeListener(null);
        // Compares the row's resource with the saved theme color on each bind, so a refresh after
        // the saved value changes moves the locked switch to the new theme.
        if (listThemes.get(position).getRes() == SharedUtils.getThemeColor(parent.getContext())) {
            // Disabling the active theme's switch stops the user from turning it off, since only a
            // change to checked is acted on.
            themeView.switchTheme.setEnabled(false);
            themeView.switchTheme.setChecked(true);
        } else {
            themeView.switchTheme.setEnabled(true);
            themeView.switchTheme.setChecked(false);
        }
        themeView.switchTheme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning a switch off is ignored. Only switching on calls the listener; switching
                // on row 2, for example, calls onSetTheme(2).
                if (isChecked && onSetThemeListener != null) {
                    onSetThemeListener.onSetTheme(position);
                }
            }
        });
        return convertView;
    }

    class ThemeView {
        TextView tvName;
        Switch switchTheme;
    }
}
