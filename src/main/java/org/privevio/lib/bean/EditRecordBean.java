package org.privevio.lib.bean;


/**
 * Answer of v1/user/img/edit.
 */
public class EditRecordBean extends DataBean<Object> {
}
