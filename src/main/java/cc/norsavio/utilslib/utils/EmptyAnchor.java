/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package cc.norsavio.utilslib.utils;

public final class EmptyAnchor {
}
