package com.rallaria.gamelet.api;

/**
 * Commands exchanged with the open platform as the "cmd" field of a JSON message.
 */
public enum EGameletCMD {
    // 游戏 -> 小程序：发送消息
    G_SEND_MESSAGE_TO_APP(1001),
    // SDK -> 入口：JS SDK 初始化完成
    S2E_SDK_INITIALIZED(2001),
    // SDK -> 入口：CGI 处理完成
    S2E_ON_CGI_PROCESS_COMPLETE(2002),
    // 未定义的命令
    UNDEFINED(-1);

    EGameletCMD(int value){
        this.value = value;
    }
    public final int value;

    public int getValue(){
        return value;
    }

    /**
     * Codes that name no command give UNDEFINED, so the receiver reports them as invalid.
     */
    public static EGameletCMD fromValue(int value) {
        for (EGameletCMD cmd: values()) {
            if (cmd.getValue() == value) {
                return cmd;
            }
        }
        return UNDEFINED;
    }
}
