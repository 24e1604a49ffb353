/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package cc.norsavio.marklib.web;

public final class EmptyHolder { }
