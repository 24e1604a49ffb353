/*
 * Declares an empty final class that holds no state and no methods.
 */
package cc.norsavio.utilslib.utils;

public final class EmptyHolder {
}
