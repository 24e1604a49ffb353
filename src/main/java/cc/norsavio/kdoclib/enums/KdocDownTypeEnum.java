package cc.norsavio.kdoclib.enums;

/**
 * State of one exported picture download.
 */
public enum KdocDownTypeEnum {
    DOWING,
    SUCCESS,
    FAIL
}
