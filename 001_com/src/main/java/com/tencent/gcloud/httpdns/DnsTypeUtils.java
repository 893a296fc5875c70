package com.tencent.gcloud.httpdns;

public final class DnsTypeUtils {
    public static boolean isValid(int type) {return type >= 0 && type <= 3;}

    /**
     * 将 key type 转换成 实际可用的 type 类型
     *
     * @return 1, 2 或 3; 其它值一律返回默认策略 0
     */
    public static int normalize(int keyType) {
        // The key type is mapped through DnsKeyStore first; only the mapped value is
        // range-checked.
        keyType = DnsKeyStore.getKeyType(keyType);
        if (1 == keyType || 2 == keyType || 3 == keyType) {
            return keyType;
        } else {
            return 0;
        }
    }
}
