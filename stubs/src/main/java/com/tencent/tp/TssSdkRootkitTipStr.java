/*
 * Stand-in for the TP anti-cheat SDK's rootkit tip holder (com.tencent.tp.TssSdkRootkitTipStr): the dialog
 * texts as UTF-8 bytes and the forced/cancelled update flags, filled by the native side.
 */
package com.tencent.tp;

public class TssSdkRootkitTipStr {
    public byte[] m_title_5;
    public byte[] m_msg_5;
    public byte[] m_left_5;
    public byte[] m_right_5;
    public int m_force_update;
    public int m_update_canceled;
}
