// Stand-in for the Doodle library (cn.hzw.doodle.core.IDoodle), written from the project's callers; it is not the library's code.
package cn.hzw.doodle.core;

public interface IDoodle {
    /** Stroke width, in pixels of the doodle's bitmap. */
    void setSize(float size);

    /** One dp on screen, in pixels of the doodle's bitmap. */
    float getUnitSize();

    void setPen(IDoodlePen pen);

    void setShape(IDoodleShape shape);

    void setColor(IDoodleColor color);
}
