package cc.norsavio.doc.base.enums;

/**
 * 文档保存类型
 *
 * @ClassName: SaveTypeEnum
 * @Description: 文档保存类型枚举
 **/
public enum  SaveTypeEnum{
    NONE,//无类型
    ACTIVE,//用户主动保存
    BACK,//程序手动返回话过手动退出保存
    BACKSTAGE,//切换到后台或退出时自动保存
    SHARE,//分享文档
    HISTORY;//生成历史版本

    /**
     * Returns a fresh array on each call; keep it in step with the constants above.
     */
    public static SaveTypeEnum[] all(){
        return new SaveTypeEnum[]{
                NONE,ACTIVE,BACK,BACKSTAGE,SHARE,HISTORY
        };
    }
}
