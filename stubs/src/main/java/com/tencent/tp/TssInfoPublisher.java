/* Stand-in for the TP anti-cheat SDK's info publisher (com.tencent.tp.TssInfoPublisher): its receiver type. */
package com.tencent.tp;

public class TssInfoPublisher {
    public interface TssInfoReceiver {
        void onReceive(int tssInfoType, String info);
    }
}
