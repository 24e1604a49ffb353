// Stand-in for the Doodle library (cn.hzw.doodle.DoodleColor), written from the project's callers; it is not the library's code.
package cn.hzw.doodle;

import cn.hzw.doodle.core.IDoodleColor;

public class DoodleColor implements IDoodleColor {
    final int color;

    public DoodleColor(int color) {
        this.color = color;
    }
}
