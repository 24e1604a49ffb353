/*
 * Names the three outcomes of storing an image: success, still handling, or failure. all() returns
 * them in declaration order.
 */
package cc.norsavio.doc.base.enums;

/**
 * 图片入库处理完成状态
 *
 * @ClassName: ImgHandleTypeEnum
 * @Description: 图片入库处理完成状态枚举
 */
public enum ImgHandleTypeEnum {
    SUCCESS,
    HANDLING,
    FAIL;

    public static ImgHandleTypeEnum[] all(){
        return new ImgHandleTypeEnum[]{
                SUCCESS,HANDLING,FAIL
        };
    }
}
