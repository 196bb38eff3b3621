package com.evtatix.ad.common;

/**
 * 常量值
 */
public class AdInConst {

    /** 数据库版本号 */
    public static final int DB_MY_VERSION = 1;
    /** 广告数据库路径 */
    public static String DB_AD_PATH = "%s/databases/inAds.db";
    /** 默认的MAC地址 */
    public static final String DEFAULT_MAC = "020000000002";
    /**
     * 本SDK版本号<br>
     */
    public static final String versionName = "1.0.22";
    /**
     * 平台类型：ANDROID<br>
     */
    public static final String OS = "ANDROID";
    /**
     * 保存版次<br>
     */
    public static final String KEY_EDITION = "key_edition";
    /**
     * 保存版本<br>
     */
    public static final String KEY_VERSION = "key_version";
    /**
     * 下次签入的时间<br>
     */
    public static final String NEXT_CHECK_IN_TIME = "next_check_in_time";
    /**
     * 毫秒/天 <br>
     */
    public static final long ONE_DAY_MS = 1000L * 60 * 60 * 24;
    /**
     * 毫秒/半天 <br>
     */
    public static final long HALF_DAY_MS = ONE_DAY_MS / 2;

}
