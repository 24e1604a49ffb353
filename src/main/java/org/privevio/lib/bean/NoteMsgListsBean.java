package org.privevio.lib.bean;

import java.util.List;

/**
 * Answer of v1/auth/user/chapter/msg/lists.
 */
public class NoteMsgListsBean extends DataBean<List<NoteMsgBean>> {
}
