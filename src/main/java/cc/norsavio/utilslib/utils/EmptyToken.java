/*
 * Declares an empty final class carrying no state, methods or behavior.
 */
package cc.norsavio.utilslib.utils;

public final class EmptyToken {
}
