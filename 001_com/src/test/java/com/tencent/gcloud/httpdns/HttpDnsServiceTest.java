package com.tencent.gcloud.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import com.tencent.gcloud.httpdns.base.report.ReportManager;
import com.tencent.gcloud.httpdns.config.GCloudCoreRemoteConfigProvider;
import com.tencent.gcloud.httpdns.core.ConnectivityChangeReceiver;
import com.tencent.gcloud.httpdns.core.config.HttpUrlConfigs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubs.servers.HttpDnsServer;

/**
 * HTTP DNS as the engine's DNS_* calls use it (SuperActivity.DNS_Init / DNS_WGSetDnsOpenId /
 * DNS_GetAddrByName hand straight on to HttpDnsService), against the resolver stand-in on 127.0.0.1
 * named by the remote "hdk" setting, with a local resolver table instead of the machine's DNS.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsServiceTest {
    private HttpDnsServer server;
    private final Map<String, String[]> localTable = new HashMap<>();
    private IHttpDnsService dns;

    @Before
    public void setUp() throws Exception {
        server = new HttpDnsServer(0);
        GCloudCoreRemoteConfigProvider.set("hdk", server.hdk("1", ""));
        LocalDnsQuery.setResolver(host -> {
            String[] ips = localTable.get(host);
            if (ips == null) throw new UnknownHostException(host);
            InetAddress[] out = new InetAddress[ips.length];
            for (int i = 0; i < ips.length; i++) out[i] = InetAddress.getByName(ips[i]);
            return out;
        });
        Context context = RuntimeEnvironment.getApplication();
        dns = new HttpDnsService();
        dns.init(context, "1001", true, 2000);
    }

    @After
    public void tearDown() {
        server.stop();
        GCloudCoreRemoteConfigProvider.clear();
        LocalDnsQuery.setResolver(null);
    }

    @Test
    public void initThenGetAddrByNameMergesServerV4AndV6() {
        server.answer("game.a.test", "10.1.0.1;10.1.0.2", "2001:db8::1", 60);

        assertTrue(dns.setOpenId("player-1"));
        assertEquals("10.1.0.1;2001:db8::1", dns.getAddrByName("game.a.test"));
        assertTrue(dns.getState());
        assertEquals(2, server.requests.size());
        assertTrue(server.requests.get(0).startsWith("dn=game.a.test&clientip=1&ttl=1&id=1&tsts="));
        ReportManager.Report report = ReportManager.last("HDNSGetHostByName");
        assertEquals("10.1.0.1;2001:db8::1", report.params.get("dns_total_result"));
        assertEquals("player-1", report.params.get("userID"));
        assertEquals(String.valueOf(HttpUrlConfigs.FROM_CLOUD), report.params.get("hdk_from"));
    }

    @Test
    public void cachedWithinTtlAskedAgainAfter() {
        server.answer("cache.a.test", "10.2.0.1", "2001:db8::2", 30);
        assertEquals("10.2.0.1;2001:db8::2", dns.getAddrByName("cache.a.test", "wifi"));
        assertEquals(2, server.requests.size());

        server.answer("cache.a.test", "10.2.0.9", "2001:db8::9", 30);
        assertEquals("10.2.0.1;2001:db8::2", dns.getAddrByName("cache.a.test", "wifi"));
        assertEquals(2, server.requests.size());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        assertEquals("10.2.0.9;2001:db8::9", dns.getAddrByName("cache.a.test", "wifi"));
        assertEquals(4, server.requests.size());
    }

    @Test
    public void networkChangeClearsTheCache() {
        server.answer("net.a.test", "10.3.0.1", "", 300);
        assertEquals("10.3.0.1;0", dns.getAddrByName("net.a.test"));
        int asked = server.requests.size();
        assertEquals("10.3.0.1;0", dns.getAddrByName("net.a.test"));
        assertEquals(asked + 1, server.requests.size()); // the v4 answer is cached, the empty v6 one is not

        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityChangeReceiver receiver = new ConnectivityChangeReceiver();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        receiver.onReceive(context, change);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        receiver.onReceive(context, change);

        server.answer("net.a.test", "10.3.0.2", "", 300);
        assertEquals("10.3.0.2;0", dns.getAddrByName("net.a.test"));
    }

    @Test
    public void ipLiteralsAreEchoedWithoutALookup() {
        assertEquals("10.9.8.7;0", dns.getAddrByName(" 10.9.8.7 "));
        assertEquals("0;2001:db8::7", dns.getAddrByName("2001:db8::7"));
        assertEquals("0;0", dns.getAddrByName(""));
        assertEquals(0, server.requests.size());
    }

    @Test
    public void serverDownGivesTheLocalAnswer() throws Exception {
        server.stop();
        localTable.put("down.a.test", new String[]{"192.168.5.5", "fe80::5"});
        assertEquals("192.168.5.5;" + local("fe80::5"), dns.getAddrByName("down.a.test"));
        assertEquals("0;0", dns.getAddrByName("nowhere.a.test"));
    }

    @Test
    public void serverAnswerComesBeforeLocalPerFamily() throws Exception {
        // The local answer is read once HTTP DNS has answered: the latency lets the local lookup finish first.
        server.answer("mix.a.test", "10.4.0.1", "", 60).latency(500);
        localTable.put("mix.a.test", new String[]{"192.168.4.4", "fe80::4"});
        assertEquals("10.4.0.1;" + local("fe80::4"), dns.getAddrByName("mix.a.test"));
    }

    @Test
    public void forAllReturnsEveryAddress() {
        server.answer("all.a.test", "10.5.0.1;10.5.0.2", "2001:db8::1;2001:db8::2", 60);
        assertEquals("10.5.0.1,10.5.0.2;2001:db8::1,2001:db8::2", dns.getHostByNameForAll("player-2", "all.a.test", 0));
        assertEquals("plugin name is the open id", "player-2", ReportManager.last("HDNSGetHostByName").params.get("plugin_name"));
        assertEquals("0;0", dns.getHostByNameForAll("", "all.a.test", 0));
    }

    @Test
    public void keyedServerGetsTheEncryptedDomain() {
        server.key("7", "k7secret").answer("key.a.test", "10.6.0.1", "", 60);
        GCloudCoreRemoteConfigProvider.set("hdk", server.hdk("7", "k7secret"));
        assertEquals("10.6.0.1;0", dns.getAddrByName("key.a.test"));
        assertTrue(!server.requests.get(0).contains("key.a.test"));
    }

    @Test
    public void recursiveLookupUsesTheTokenAsAccount() {
        server.answer("rec.a.test", "10.7.0.1", "", 60);
        assertEquals(0, dns.setRecursiveToken("tok42"));
        assertEquals("10.7.0.1;0", dns.getHostByNameRecursive("player-3", "rec.a.test", 0));
        assertTrue(server.requests.get(0).contains("&id=tok42&"));
        dns.setRecursiveToken("");
    }

    /** An address as the local resolver writes it (the host JVM spells IPv6 out in full). */
    private static String local(String ip) throws UnknownHostException {
        return InetAddress.getByName(ip).getHostAddress();
    }
}
