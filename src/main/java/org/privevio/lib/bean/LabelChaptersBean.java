package org.privevio.lib.bean;

import java.util.List;

/**
 * Answer of v1/chapter/auth/me/label/lists.
 */
public class LabelChaptersBean extends DataBean<List<ChapterBean>> {
}
