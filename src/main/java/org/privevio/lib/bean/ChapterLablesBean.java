package org.privevio.lib.bean;

import java.util.List;

/**
 * Answer of v1/chapter/auth/label/lists: the label ids of a note.
 */
public class ChapterLablesBean extends DataBean<List<Integer>> {
}
