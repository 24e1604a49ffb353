// Stand-in for the Doodle library (cn.hzw.doodle.DoodleOnTouchGestureListener), written from the project's callers; it is not the library's code.
// One finger draws a stroke with the view's current pen, colour and size. Nothing is selectable, so the selection
// listener is never called.
package cn.hzw.doodle;

import android.view.MotionEvent;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;

public class DoodleOnTouchGestureListener {
    private final DoodleView doodleView;

    public interface ISelectionListener {
        void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean selected);

        void onCreateSelectableItem(IDoodle doodle, float x, float y);
    }

    public DoodleOnTouchGestureListener(DoodleView doodleView, ISelectionListener selectionListener) {
        this.doodleView = doodleView;
    }

    boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                doodleView.startStroke(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                doodleView.moveStroke(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                doodleView.endStroke();
                return true;
            default:
                return false;
        }
    }
}
