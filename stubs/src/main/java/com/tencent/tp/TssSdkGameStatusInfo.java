/* Stand-in for the TP anti-cheat SDK's game status (com.tencent.tp.TssSdkGameStatusInfo): 1 front, 2 back. */
package com.tencent.tp;

public class TssSdkGameStatusInfo {
    public int game_status;
}
