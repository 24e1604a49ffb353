/*
 * Shows the six pen colours as a one-row grid in a focusable popup sized to its content. A tap
 * dismisses the popup and then calls the listener with the tapped colour's hex string, such as
 * "#FF3300" for the second cell. With no listener set, a tap only closes the popup.
 */
package org.privevio.lib.popupwindow;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import org.privevio.lib.adapter.ColorAdapter;
import org.privevio.lib.listener.OnDoodleColorLisener;

import java.util.Arrays;
import java.util.List;

/**
 * The pen colours of the doodle screen; a tap reports the colour.
 */
public class ColorPopupWindow extends PopupWindow {
    /**
     * The list order is the cell order from left to right, and the column count follows the list's
     * size.
     */
    private final List<String> listColors = Arrays.asList("#000000", "#FF3300", "#FF9900", "#33CC33", "#3366FF", "#9933CC");
    private OnDoodleColorLisener onDoodleColorLisener;

    public ColorPopupWindow(Context context) {
        super(context);
        GridView grid = new GridView(context);
        grid.setNumColumns(listColors.size());
        grid.setAdapter(new ColorAdapter(listColors));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            if (onDoodleColorLisener != null) {
                onDoodleColorLisener.onSelectColor(listColors.get(position));
            }
        });
        setContentView(grid);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
    }

    public void setOnDoodleColorLisener(OnDoodleColorLisener onDoodleColorLisener) {
        this.onDoodleColorLisener = onDoodleColorLisener;
    }
}
