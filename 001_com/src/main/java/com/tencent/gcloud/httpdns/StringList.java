/*
 * Wraps a host array and keeps the shared empty array when given null.
 */
package com.tencent.gcloud.httpdns;

public class StringList {
    protected String[] hosts = StringConstants.EMPTY_ARRAY;

    public StringList(String[] hosts) {
        if (null != hosts) this.hosts = hosts;
    }
}
