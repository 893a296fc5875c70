package com.tencent.slugsdk.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;

import stubs.servers.X5CacheServer;

@RunWith(RobolectricTestRunner.class)
public class X5WebViewOfflineCacheTest {
    private X5CacheServer server;
    private Application app;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = new X5CacheServer(0);
        System.setProperty("x5webview.report.url", server.url("/report"));
        app = RuntimeEnvironment.getApplication();
        dir = new File(app.getFilesDir(), "ingameOfflinePackage");
    }

    @After
    public void tearDown() {
        System.clearProperty("x5webview.report.url");
        server.stop();
    }

    static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private String entry(String path, String body) throws Exception {
        server.put(path, body);
        return "{\"url\":\"" + server.url(path) + "?v=1\",\"version\":\"" + md5(body.getBytes(StandardCharsets.UTF_8)) + "\"}";
    }

    private File cached(String path) throws Exception {
        return new File(dir, md5(server.url(path).getBytes()) + "_" + path.substring(path.lastIndexOf('/') + 1));
    }

    /** Starts the update as the game does. */
    private X5WebViewCacheService startUpdate() {
        X5WebViewAdapter.initIngameCommunityCache(app, server.url("/config.json"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(X5WebViewCacheService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(X5WebViewCacheService.class, started).create().startCommand(0, 1).get();
    }

    /** Runs the update and waits until the service stops itself. */
    private void runUpdate() throws Exception {
        X5WebViewCacheService service = startUpdate();
        long end = System.currentTimeMillis() + 10000;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private int gets(String path) {
        int n = 0;
        for (String r : server.requests) {
            if (r.startsWith("GET " + path)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void updateDownloadsListedFilesThenOnlyChangedOnesAndPrunes() throws Exception {
        server.put("/config.json", "{\"enableCache\":true,\"maxAge\":600,\"page\":{\"list\":["
                + entry("/res/app.js", "var a = 1;") + "," + entry("/res/index.html", "<html></html>") + "]}}");
        runUpdate();
        assertEquals("var a = 1;", new String(Files.readAllBytes(cached("/res/app.js").toPath()), StandardCharsets.UTF_8));
        assertTrue(cached("/res/index.html").exists());
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "cacheConfig.hashmap")))) {
            Map<?, ?> map = (Map<?, ?>) in.readObject();
            assertEquals(2, map.size());
            assertEquals(server.url("/res/app.js") + "?v=1", ((Map<?, ?>) map.get(cached("/res/app.js").getName())).get("url"));
        }
        assertEquals(0, dir.list((d, n) -> n.contains("_temp_")).length);

        // Second run: app.js changed on the server, index.html did not; a stray file is pruned.
        File stray = new File(dir, "old_file.css");
        Files.write(stray.toPath(), new byte[] {1});
        server.put("/config.json", "{\"enableCache\":true,\"page\":{\"list\":["
                + entry("/res/app.js", "var a = 2;") + "," + entry("/res/index.html", "<html></html>") + "]}}");
        runUpdate();
        assertEquals(2, gets("/res/app.js"));
        assertEquals(1, gets("/res/index.html"));
        assertEquals("var a = 2;", new String(Files.readAllBytes(cached("/res/app.js").toPath()), StandardCharsets.UTF_8));
        assertFalse(stray.exists());
        assertTrue(server.reports.isEmpty());
    }

    @Test
    public void cachedFileIsServedWithMimeTypeAndHeaders() throws Exception {
        server.put("/config.json", "{\"enableCache\":true,\"maxAge\":600,\"page\":{\"list\":[" + entry("/res/app.js", "var a = 1;") + "]}}");
        runUpdate();
        WebResourceResponse r = X5WebViewOfflineCacheCore.getFilterSourceResponse(server.url("/res/app.js") + "?t=5", app);
        assertEquals("text/javascript", r.getMimeType());
        assertEquals(200, r.getStatusCode());
        assertEquals("OfflinePackage", r.getResponseHeaders().get("server"));
        assertEquals("*", r.getResponseHeaders().get("Access-Control-Allow-Origin"));
        assertEquals("max-age=600", r.getResponseHeaders().get("cache-control"));
        byte[] body = new byte[64];
        int n = r.getData().read(body);
        assertEquals("var a = 1;", new String(body, 0, n, StandardCharsets.UTF_8));
        assertNull(X5WebViewOfflineCacheCore.getFilterSourceResponse(server.url("/res/other.js"), app));
        assertNull(X5WebViewOfflineCacheCore.getFilterSourceResponse("file:///res/app.js", app));
    }

    @Test
    public void disabledCacheDeletesTheConfig() throws Exception {
        server.put("/config.json", "{\"enableCache\":true,\"page\":{\"list\":[" + entry("/res/a.css", "b{}") + "]}}");
        runUpdate();
        File config = new File(dir, "cacheConfig.hashmap");
        assertTrue(config.exists());
        server.put("/config.json", "{\"enableCache\":false}");
        startUpdate();
        long end = System.currentTimeMillis() + 10000;
        while (config.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(config.exists());
        assertNull(X5WebViewOfflineCacheCore.getFilterSourceResponse(server.url("/res/a.css"), app));
    }

    @Test
    public void failedDownloadIsReportedAndLeavesNoFile() throws Exception {
        server.put("/config.json", "{\"enableCache\":true,\"page\":{\"list\":[{\"url\":\"" + server.url("/res/gone.png")
                + "\",\"version\":\"x\"}]}}");
        runUpdate();
        assertFalse(cached("/res/gone.png").exists());
        assertEquals(1, server.reports.size());
        String report = server.reports.get(0);
        assertTrue(report, report.startsWith("business=sdk&data=" + server.url("/res/gone.png") + "|404|download+file+failed|"));
    }

    @Test
    public void missingConfigIsRetriedOnceThenReported() throws Exception {
        X5WebViewOfflineCacheCore.initX5WebViewCache(app, null, server.url("/config.json"));
        long end = System.currentTimeMillis() + 10000;
        while (server.reports.size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        assertEquals(2, gets("/config.json"));
        // two download reports, then the one for giving up
        assertEquals(3, server.reports.size());
    }
}
