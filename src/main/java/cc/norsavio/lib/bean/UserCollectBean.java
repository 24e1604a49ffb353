/*
 * Declares no fields or methods, so instances carry no data of their own.
 */
package cc.norsavio.lib.bean;

public class UserCollectBean {
}
