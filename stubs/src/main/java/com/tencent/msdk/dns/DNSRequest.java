/*
 * Stand-in for the MSDK DNS SDK's lookup record (com.tencent.msdk.dns.DNSRequest): the domain, both answers,
 * their timings, the chosen address, network type and TTL, and what the report carries.
 */
package com.tencent.msdk.dns;

public class DNSRequest {
    public String domain;
    public String mHttpDns;
    public String mLocalDns;
    public String mClientIP;
    public String imei;
    public String version;
    public String appID;
    public String openID;
    public long mHttpDnsStart;
    public long mLocalDnsStart;
    private String dns;
    private String type;
    private long ttl;
    private long httpDnsTime;
    private long localDnsTime;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDNS() {
        return dns;
    }

    public void setDNS(String dns) {
        this.dns = dns;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTTL() {
        return ttl;
    }

    public void setTTL(long ttl) {
        this.ttl = ttl;
    }

    public long getHttpDnsTime() {
        return httpDnsTime;
    }

    public void setHttpDnsTime(long httpDnsTime) {
        this.httpDnsTime = httpDnsTime;
    }

    public long getLocalDnsTime() {
        return localDnsTime;
    }

    public void setLocalDnsTime(long localDnsTime) {
        this.localDnsTime = localDnsTime;
    }
}
