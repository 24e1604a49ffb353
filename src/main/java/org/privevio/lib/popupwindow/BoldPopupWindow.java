/*
 * Shows the pen widths as a one-row grid of icons in a focusable popup that sizes itself to its
 * content. A tap dismisses the popup first. It then passes the listener the tapped icon's resource
 * id and its position in listIcos. With no listener set, a tap only closes the popup.
 */
package org.privevio.lib.popupwindow;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import cn.cytara.word.R;

import org.privevio.lib.adapter.BoldAdapter;
import org.privevio.lib.listener.OnDoodleBoldLisener;

import java.util.Arrays;
import java.util.List;

/**
 * The pen widths of the doodle screen; a tap reports the width's icon and its index.
 */
public class BoldPopupWindow extends PopupWindow {
    /**
     * The grid has one column per entry, so adding an icon here widens the grid and shifts the
     * indexes the listener receives.
     */
    private final List<Integer> listIcos = Arrays.asList(R.mipmap.note_svg_pen_normal, R.mipmap.note_svg_pend_selected, R.mipmap.ico_note_edit_bold);
    private OnDoodleBoldLisener onDoodleBoldLisener;

    public BoldPopupWindow(Context context) {
        super(context);
        GridView grid = new GridView(context);
        grid.setNumColumns(listIcos.size());
        grid.setAdapter(new BoldAdapter(listIcos));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            if (onDoodleBoldLisener != null) {
                onDoodleBoldLisener.onSelectBold(listIcos.get(position), position);
            }
        });
        setContentView(grid);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup receives key input, including back, while it is shown.
        setFocusable(true);
    }

    public void setOnDoodleBoldLisener(OnDoodleBoldLisener onDoodleBoldLisener) {
        this.onDoodleBoldLisener = onDoodleBoldLisener;
    }
}
