/*
 * A final class with no members, so it provides no behavior.
 */
package cc.norsavio.lib.utils;

public final class EmptyUtils {

}
