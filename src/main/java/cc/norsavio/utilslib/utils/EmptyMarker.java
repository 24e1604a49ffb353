/*
 * Declares an empty final class; it defines no members or behavior.
 */
package cc.norsavio.utilslib.utils;

public final class EmptyMarker {
}
