/*
 * An empty class with no fields or methods, so it carries no state.
 */
package cc.norsavio.baselib.bean;

public class ReportBean {
}
