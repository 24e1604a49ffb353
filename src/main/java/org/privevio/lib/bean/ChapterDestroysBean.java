package org.privevio.lib.bean;

import java.util.ArrayList;

/**
 * Answer of v1/chapter/auth/destroys: the notes removed.
 */
public class ChapterDestroysBean extends DataBean<ArrayList<ChapterBean>> {
}
