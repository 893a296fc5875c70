/* Stand-in for the TP anti-cheat SDK's ioctl holder (com.tencent.tp.TssIOCtlResult): command in, data out. */
package com.tencent.tp;

public class TssIOCtlResult {
    public String cmd;
    public byte[] data;
}
