package com.rallaria.gamelet.api;

public enum EGameletMode {
    // 小程序模式：配置交给开放平台
    Gamelet,
    // 独立模式：直接打开页面
    Standalone
}
