// Stand-in for the Doodle library (cn.hzw.doodle.DoodlePen), written from the project's callers; it is not the library's code.
// BRUSH paints in the chosen colour; ERASER paints the doodle's original bitmap back over the strokes.
package cn.hzw.doodle;

import cn.hzw.doodle.core.IDoodlePen;

public enum DoodlePen implements IDoodlePen {
    BRUSH,
    ERASER
}
