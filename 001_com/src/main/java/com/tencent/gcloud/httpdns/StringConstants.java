/*
 * Holds one shared zero-length String array for use as a non-null default.
 */
package com.tencent.gcloud.httpdns;

public interface StringConstants {
    String[] EMPTY_ARRAY = new String[0];

}
