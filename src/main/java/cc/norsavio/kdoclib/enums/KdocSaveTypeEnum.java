package cc.norsavio.kdoclib.enums;

/**
 * Why a save runs. BACK, ACTIVE and SHARE are user-visible and download the saved copy back;
 * BACKSTAGE is the save when the app goes to the background; NONE means no save is running.
 */
public enum KdocSaveTypeEnum {
    NONE,
    BACK,
    ACTIVE,
    SHARE,
    BACKSTAGE
}
