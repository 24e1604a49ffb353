/*
 * Shows a list of color strings as colored circles in an AdapterView, one color_item row per
 * entry, and recycles rows through a holder kept in each view's tag. Each non-empty string is
 * parsed and applied to the row's circle view.
 */
package org.privevio.lib.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.longtu.base.util.StringUtils;

import java.util.List;

import org.privevio.lib.R;
import org.privevio.lib.view.CircleShapTextView;

public class ColorAdapter extends BaseAdapter {

    private List<String> listColors;

    public ColorAdapter(List<String> listColors) {
        this.listColors = listColors;
    }

    @Override
    public int getCount() {
        return listColors.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ColorView colorView;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.color_item, null);
            colorView = new ColorView();
            colorView.ctvColor = view.findViewById(R.id.ctvColor);
            view.setTag(colorView);
        } else {
            colorView = (ColorView) view.getTag();
        }

        // Entries that StringUtils.isEmpty rejects skip parsing, so the row's circle keeps
        // whatever paint it already had.
        if (!StringUtils.isEmpty(listColors.get(i))) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for anything else; for example, "#FF0000" becomes
            // 0xFFFF0000.
            int textColor = Color.parseColor(listColors.get(i));
            // The same parsed value is passed as both arguments to setPaintColor, so text and
            // outline share one color.
            int line_color = Color.parseColor(listColors.get(i));
            colorView.ctvColor.setPaintColor(textColor, line_color);
        }

        return view;
    }

    class ColorView {
        CircleShapTextView ctvColor;
    }
}
