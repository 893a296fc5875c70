package com.rallaria.gamelet.api;

/**
 * The value is the key of the environment's entry in config.json general.serverConfig.
 */
public enum EGameletEnvironment {
    // 测试环境
    Test(1),
    // 正式环境
    Product(2);

    EGameletEnvironment(int value){
        this.value = value;
    }
    public final int value;

    public int getValue(){
        return value;
    }
}
