/*
 * Names the two picture sources: the photo album and the camera.
 */
package cc.norsavio.slideextlib.pictureconfig.enums;

/**
 * 相册和拍照
 */
public enum PictureEnum {
    ALBUM, CAMERA
}
