package cc.norsavio.doc.base.enums;

/**
 * 调用相册或拍摄框架的类型
 * @ClassName: PictureEnum
 * @Description:  调用相册或拍摄框架的类型
 **/
public enum PictureEnum {
    PIC_ALBUM,//本地相册 - 图片
    VIDEO_ALBUM,//本地相册 - 视频
    PIC_CAMERA,//拍摄 - 图片
    VIDEO_CAMERA;//拍摄 - 视频

    /**
     * Returns a fresh array on each call; keep it in step with the constants above.
     */
    public static PictureEnum[] all(){
        return new PictureEnum[]{
                PIC_ALBUM,VIDEO_ALBUM,
                PIC_CAMERA,VIDEO_CAMERA
        };
    }
}
