/*
 * Declares an empty final class that has no members and defines no behavior.
 */
package cc.norsavio.baselib.activity;

public final class BrowseActivityHelper {
}
