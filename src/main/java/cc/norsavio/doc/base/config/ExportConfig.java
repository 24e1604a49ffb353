package cc.norsavio.doc.base.config;

/**
 *
 * 导出配置类
 * <p>
 * 提供文档导出模式的常量定义。
 *
 */
public class ExportConfig {

    /**
     * 导出模式一
     */
    public static final int MODE_ONE = 1;

    /**
     * 导出模式二
     */
    public static final int MODE_TWO = 2;
}
