/* Stand-in for the TP anti-cheat SDK's user info (com.tencent.tp.TssSdkUserInfoEx). */
package com.tencent.tp;

public class TssSdkUserInfoEx {
    public int entry_id;
    public int uin_type;
    public int uin_int;
    public String uin_str;
    public int app_id_type;
    public int app_id_int;
    public String app_id_str;
    public int world_id;
    public String role_id;
}
