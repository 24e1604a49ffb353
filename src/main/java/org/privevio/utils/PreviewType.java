/*
 * Int codes 0 to 5 for the share, export, browse and edit modes, with -1 marked as the default.
 */
package org.privevio.utils;

public class PreviewType {
    public static final int SHARE = 0x0000;
    public static final int EXPORTWORD = 0x0001;
    public static final int EXPORTIMAGE = 0x0002;
    public static final int EXPORTPDF = 0x0003;
    public static final int BROWSE = 0x0004;
    public static final int EDIT = 0x0005;
    public static final int DEFALUT = -1;
}
