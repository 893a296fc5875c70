package com.rallaria.gamelet.api;

public enum EGameletErrorCode {
    Success(0),
    // 状态错误
    NotInitialized(0x1001),
    NotOpened(0x1002),
    NotInMainThread(0x1003),
    ContextIsNull(0x1004),
    InvalidMode(0x1005),
    // 参数与配置错误
    InvalidArgs(0x2001),
    ConfigFileNotFound(0x2002),
    SetConfigFileError(0x2003),
    ConfigFileDecodeError(0x2004),
    // 小程序错误
    AppIdNotFound(0x3000),
    AppAlreadyLoaded(0x3001),
    // 窗口错误
    ViewIdNotFound(0x4002),
    InternalError(0xFFFF);

    EGameletErrorCode(int value){
        this.value = value;
    }
    public final int value;

    public int getValue(){
        return value;
    }
}
