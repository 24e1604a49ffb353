// Stand-in for the Doodle library (cn.hzw.doodle.DoodleTouchDetector), written from the project's callers; it is not the library's code.
package cn.hzw.doodle;

import android.content.Context;
import android.view.MotionEvent;

import cn.hzw.doodle.core.IDoodleTouchDetector;

public class DoodleTouchDetector implements IDoodleTouchDetector {
    private final DoodleOnTouchGestureListener listener;

    public DoodleTouchDetector(Context context, DoodleOnTouchGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return listener.onTouchEvent(event);
    }
}
