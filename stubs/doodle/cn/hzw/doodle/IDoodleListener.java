// Stand-in for the Doodle library (cn.hzw.doodle.IDoodleListener), written from the project's callers; it is not the library's code.
package cn.hzw.doodle;

import android.graphics.Bitmap;

import cn.hzw.doodle.core.IDoodle;

public interface IDoodleListener {
    /** DoodleView.save() hands over the drawn bitmap (the original bitmap's size, strokes included). */
    void onSaved(IDoodle doodle, Bitmap doodleBitmap, Runnable callback);

    /** The view has its size; pen, shape, colour and size can be set in units of getUnitSize(). */
    void onReady(IDoodle doodle);
}
