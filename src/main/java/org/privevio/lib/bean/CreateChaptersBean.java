package org.privevio.lib.bean;

import java.util.List;

/**
 * Answer of v1/chapter/auth/creates.
 */
public class CreateChaptersBean extends DataBean<List<ChapterBean>> {
}
