// Stand-in for the Doodle library (cn.hzw.doodle.core.IDoodleTouchDetector), written from the project's callers; it is not the library's code.
package cn.hzw.doodle.core;

import android.view.MotionEvent;

public interface IDoodleTouchDetector {
    boolean onTouchEvent(MotionEvent event);
}
