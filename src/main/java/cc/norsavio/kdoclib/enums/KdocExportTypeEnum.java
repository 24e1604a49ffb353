package cc.norsavio.kdoclib.enums;

/**
 * What an export produces: one PDF file or one (merged) picture.
 */
public enum KdocExportTypeEnum {
    PDF,
    PIC
}
