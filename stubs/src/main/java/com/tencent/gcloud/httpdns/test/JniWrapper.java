/*
 * Stand-in for the HTTP DNS JNI callback class (com.tencent.gcloud.httpdns.test.JniWrapper) that the engine's
 * message channel is bound to. Nothing calls into it here; Platform only keeps the class.
 */
package com.tencent.gcloud.httpdns.test;

public class JniWrapper {
}
