/*
 * Holds shared constants: storage and file names, a config base URL, fixed device paths, and bit
 * flags for value types. They are static final primitives and strings, so Java inlines them into
 * calling classes when those are compiled, and a changed value only reaches callers once they are
 * recompiled too.
 */
package com.tencent.hawk.bridge;

public class Constant {
    public static final String CFG_NAME = "apm_cc";
    /**
     * Ends with a slash, so a file name can be appended directly to form a full URL.
     */
    public static final String CDN_URL = "https://cdn.apm-config.example/cube/com/apmcc/";

    public static final String APM_UUID_HIGH = "apm_uuid_high";
    public static final String APM_UUID_LOW = "apm_uuid_low";
    /**
     * Each type flag is a distinct single bit (0x01 through 0x80), so flags can be OR-ed into one
     * mask and tested with AND; for example INT_TYPE | STR_ARY_TYPE gives 0x41. Any new flag needs
     * an unused bit.
     */
    public static final int INT_TYPE = 0x01;
    public static final int STR_TYPE = 0x02;
    public static final int DOUBLE_TYPE = 0x04;
    public static final int DOUBLE_TYPE_HIGH =0x08;
    public static final int DOUBLE_TYPE_LOW =0x10;

    public static final int INT_ARY_TYPE = 0x020;
    public static final int STR_ARY_TYPE = 0x040;
    public static final int DOUBLE_ARY_TYPE = 0x080;

    public static final int intError = -1;
    public static final String strError = "N/A";

    public static final String APM_INITIAL_LAUNCH = "apm_initial_launch";

    public static final String APM_QCC_GRAY_KEY = "qcc_gray";
    public static final String APM_QCC_FILENAME = "apm_qcc";
    public static final String APM_QCC_FILENAME_PREONCE = "apm_qcc_preonce";
    public static final String APM_QCC_FILENAME_PREONCE_CACHE = "apm_qcc_preonce_cache";
    public static final String APM_QCC_FINALLY = "apm_qcc_finally";

    public static final String APM_CFG_NAME ="APMCfg";
    public static final String APM_CFG_GPU_VENDOR = "gpuvendor";
    public static final String APM_CFG_GPU_VERSION = "gpuversion";
    public static final String APM_CFG_GPU_RENDERER = "gpurender";
    public static final String APM_CFG_VERSION_NAME = "versionname";
    public static final String APM_CFG_VERSION_CODE = "versioncode";
    public static final String APM_CFG_GPU_NA = "NA";

    public static final String APM_AL_FILE = "/data/local/tmp/__apm_cc";
    public static final String APM_GPU_FILE = "/data/local/tmp/__apm_gpu";
    public static final String APM_T_MODE = "__apmtmode";

    public static final int HTTP_TIMEOUT = 10000;
    public static final int KEY_EXT_MANUAL = 20000;
    /**
     * These two keys use the same bits as STR_ARY_TYPE (0x40) and INT_ARY_TYPE (0x20), so mixing
     * the two groups in one mask would make them indistinguishable.
     */
    public static final int KEY_EXT_FUNC_TM = 0x40;
    public static final int KEY_EXT_NET_LAT = 0x20;
    public static final int EXT_MSG_FENCE = 100;
    public static final int EXT_MSG_INDEX = 101;

    public static final String APM_UUID = "apm_uuid";
    public static final int MAX_NESTED_TAG = 8;
    public static final String APM_USER_NAME_KEY = "apm_user_name";
    public static final String APM_USERNAME_DEFAULT_VALUE = "APM_HN";

    public static final String QUALITY_CONTROL_PREFIX = "QCC_";
}
