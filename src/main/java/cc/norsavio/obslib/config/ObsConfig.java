/*
 * Shared constants for storage and moderation code: review verdicts, moderation labels, provider
 * names, bucket type keys, platform and environment tags, and service base URLs. The two
 * ObsRetrofitBean fields are the only non-final members; they start null and hold whatever
 * instance some caller last assigned, visible to all code in the process. TYPE_IMG_BASE64 and
 * IMG_BASE64_BUCKET hold the same string, so either name matches the same key.
 */
package cc.norsavio.obslib.config;

import cc.norsavio.obslib.bean.ObsRetrofitBean;

public class ObsConfig {

    /**
     * With no initializer, reading this before any assignment yields null.
     */
    public static ObsRetrofitBean obsRetrofitBean;
    public static ObsRetrofitBean secondaryRetrofitBean;

    /**
     * Being a float, 0.80f widens to about 0.8000000119 when compared with a double score.
     */
    public static final float THRESHOLD = 0.80f;
    /**
     * 结果
     */
    public static final String REVIEW_BLOCK = "block";
    /**
     * Verdicts are plain strings, so incoming text must match these values exactly, including
     * case.
     */
    public static final String REVIEW_PASS = "pass";
    public static final String REVIEW_PENDING = "review";

    /**
     * 标签
     */
    //涉黄
    public static final String LABEL_PORN = "porn";
    //涉政
    public static final String LABEL_POLITICS = "politics";
    //恐怖袭击
    public static final String LABEL_TERRORISM = "terrorism";
    //辱骂
    public static final String LABEL_ABUSE = "abuse";
    //违禁物
    public static final String LABEL_BAN = "ban";

    /**
     * 供应商
     */
    //aliyun
    public static final String PROVIDER_ALIYUN = "aliyun";
    //huawei
    public static final String PROVIDER_HUAWEI = "huawei";
    //baidu
    public static final String PROVIDER_BAIDU = "baidu";

    /**
     * 类型
     */
    //普通图片桶
    public static final String TYPE_IMG = "img";
    //base64图片桶
    public static final String TYPE_IMG_BASE64 = "img.base64";
    public static final String TYPE_IMG_TR = "img.tr";
    //开发环境图片桶
    public static final String TYPE_IMG_DEV = "img.dev";
    //配置资源桶
    public static final String TYPE_DATA = "data";
    //开发环境配置资源桶
    public static final String TYPE_DATA_DEV = "data.dev";
    //base64
    public static final String TYPE_BASE64 = "base64";
    //Assets桶名
    public static final String TYPE_ASSETS = "assets";
    //举报
    public static final String TYPE_REPORT = "report";
    //开发环境
    public static final String ENV_DEV = "dev";
    //备份桶
    public static final String TYPE_BACKUPS = "backups";
    //历史桶
    public static final String TYPE_HISTORY = "history";
    //图片base64桶
    public static final String IMG_BASE64_BUCKET = "img.base64";
    /**
     * These dotted keys follow the same base.qualifier pattern as img.dev and data.dev.
     */
    public static final String TYPE_DATA_DIFF = "data.diff";
    public static final String TYPE_DATA_OUTLINE = "data.outline";
    //密钥
    public static final String TYPE_DATA_MKEY = "data.mkey";
    //历史数据
    public static final String TYPE_DATA_HISTORY = "data.history";
    //平台
    public static final String PLATFORM_ANDROID = "android";

    /**
     * 服务地址
     */
    public static final String COPILOT_API_URL = "https://api.vendor.example/";
    //备份
    public static final String BACKUP_DATA_URL = "http://backup.vendor.example/";
    //历史
    public static final String HISTORICAL_DATA_URL = "http://history.vendor.example/";
    //主域名
    public static final String DATA_URL = "http://files.vendor.example/";
    //base64
    public static final String IMG_BASE64_URL = "http://images.vendor.example/";

}
