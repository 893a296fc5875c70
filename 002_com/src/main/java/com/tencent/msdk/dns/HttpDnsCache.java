/*
 * Stand-in for the MSDK DNS SDK's cache helper (com.tencent.msdk.dns.HttpDnsCache), kept beside
 * MSDKDnsResolver because it acts on the resolver's cache: when a TTL runs out the domain's cached answer is
 * dropped, so the next lookup asks again. The network type reads "wifi", "mobile" or "none".
 */
package com.tencent.msdk.dns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpDnsCache {

	public static void httpDNSRefreshDelay(String domain) {
		if (MSDKDnsResolver.dnsMap != null && domain != null) {
			MSDKDnsResolver.dnsMap.remove(domain);
		}
	}

	public static String getCurrentNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
