/* Stand-in for the TP anti-cheat SDK's init info (com.tencent.tp.TssSdkInitInfo). */
package com.tencent.tp;

public class TssSdkInitInfo {
    public int game_id;
}
