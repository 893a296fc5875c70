package com.tencent.msdk.dns;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tencent.beacon.event.UserAction;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.servers.HttpDnsServer;

/** The resolver races the HTTP DNS server named by its config file against the local lookup, then caches. */
@RunWith(RobolectricTestRunner.class)
public class MSDKDnsResolverTest {
	@Test
	public void answersFromTheHttpDnsServerThenFromItsCacheUntilTheTtlRunsOut() throws Exception {
		HttpDnsServer server = new HttpDnsServer(0).answer("localhost", "10.1.2.3", null, 1);
		try {
			Activity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
			try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), ConfigManager.dnsConfigFile))) {
				out.write(("IS_COOPERATOR=false\nHTTP_DNS=" + server.address() + "\nDNS_KEY=k\nDNS_ID=7\nTIME_OUT=3000\nVERSION=2.0\n").getBytes());
			}
			MSDKDnsResolver resolver = MSDKDnsResolver.getInstance();
			resolver.init(activity);

			assertEquals("10.1.2.3", resolver.getAddrByName("localhost"));
			assertEquals(1, server.requests.size());
			assertEquals("dn=localhost&clientip=1&ttl=1&id=7", server.requests.get(0));
			DNSRequest request = MSDKDnsResolver.dnsMap.get("localhost");
			assertEquals("127.0.0.1", request.mLocalDns);
			assertEquals("127.0.0.1", request.mClientIP);
			assertEquals(1L, request.getTTL());

			assertEquals("10.1.2.3", resolver.getAddrByName("localhost"));
			assertEquals(1, server.requests.size());

			// The TTL of 1 s is refreshed after three quarters of it: the next lookup asks again.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			for (int i = 0; i < 100 && MSDKDnsResolver.dnsMap.containsKey("localhost"); i++) {
				Thread.sleep(50);
			}
			assertEquals("10.1.2.3", resolver.getAddrByName("localhost"));
			assertEquals(2, server.requests.size());

			List<UserAction.Event> reports = UserAction.getEvents();
			for (int i = 0; i < 100 && reports.size() < 3; i++) {
				Thread.sleep(50);
				reports = UserAction.getEvents();
			}
			assertEquals(3, reports.size());
			int fromCache = 0;
			for (UserAction.Event report : reports) {
				assertEquals("WGGetHostByName", report.name);
				assertEquals("10.1.2.3", report.params.get("dns"));
				assertEquals("2.0", report.params.get("sdk_Version"));
				fromCache += "true".equals(report.params.get("isCache")) ? 1 : 0;
			}
			assertEquals(1, fromCache);
		} finally {
			server.stop();
		}
	}
}
