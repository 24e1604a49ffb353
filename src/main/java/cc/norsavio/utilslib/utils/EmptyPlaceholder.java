/*
 * Declares an empty final class with no fields or methods at all.
 */
package cc.norsavio.utilslib.utils;

public final class EmptyPlaceholder {
}
