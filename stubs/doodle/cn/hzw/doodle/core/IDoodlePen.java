// Stand-in for the Doodle library (cn.hzw.doodle.core.IDoodlePen), written from the project's callers; it is not the library's code.
package cn.hzw.doodle.core;

public interface IDoodlePen {
}
