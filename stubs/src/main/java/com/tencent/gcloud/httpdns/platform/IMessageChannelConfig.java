/*
 * Stand-in for the GCloud platform message-channel config (com.tencent.gcloud.httpdns.platform.IMessageChannelConfig):
 * which Unity game object and which JNI class receive the library's callbacks.
 */
package com.tencent.gcloud.httpdns.platform;

public interface IMessageChannelConfig {
    String getUnityGameObjectName();

    Class<?> getJniClass();
}
