package com.tencent.gcloud.httpdns;

/**
 * A query that can't be set up (no server configs).
 */
public class DnsException extends Exception {
    public DnsException(String message) {
        super(message);
    }
}
