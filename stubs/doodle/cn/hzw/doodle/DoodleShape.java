// Stand-in for the Doodle library (cn.hzw.doodle.DoodleShape), written from the project's callers; it is not the library's code.
// HAND_WRITE: the stroke follows the finger.
package cn.hzw.doodle;

import cn.hzw.doodle.core.IDoodleShape;

public enum DoodleShape implements IDoodleShape {
    HAND_WRITE
}
