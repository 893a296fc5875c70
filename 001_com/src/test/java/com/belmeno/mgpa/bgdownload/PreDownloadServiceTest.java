package com.belmeno.mgpa.bgdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.belmeno.mgpa.bgdownload.core.PreDownloadEnv;
import com.belmeno.mgpa.bgdownload.core.PreDownloadService;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.predown.PreDownloadJobServer;
import com.belmeno.mgpa.report.Reporter;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;
import com.belmeno.tgpa.bgdownload.IBgPreDownloadServer;
import com.belmeno.tgpa.bgdownload.IPreDownloadCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The pre-download service bound like an outside client binds it, running jobs from the local job
 * list server. The SDK's singletons keep their job between tests, so the service's jobs run as one
 * sequence here.
 */
@RunWith(RobolectricTestRunner.class)
public class PreDownloadServiceTest {
    private static PreDownloadJobServer server;
    private final LinkedBlockingQueue<String[]> events = new LinkedBlockingQueue<>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new PreDownloadJobServer(0);
        }
        context = RuntimeEnvironment.getApplication();
        AppUtil.init(context);
        SharedPrefUtil.put("domain", server.baseUrl());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static byte[] content(int size, long seed) {
        byte[] bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    private static String job(boolean isDownload, String name, String md5, int size, String path) throws Exception {
        JSONObject pkg = new JSONObject().put("pkg", name).put("md5", md5).put("url", server.fileUrl(name))
                .put("size", size).put("path", path);
        return new JSONObject().put("isDownload", isDownload).put("pkgList", new org.json.JSONArray().put(pkg)).toString();
    }

    /** Waits for the event, letting the main looper's clock run (some events come 20 s late). */
    private JSONObject await(String name) throws Exception {
        for (int i = 0; i < 150; i++) {
            String[] event = events.poll(100, TimeUnit.MILLISECONDS);
            if (event != null && event[0].equals(name)) {
                return new JSONObject(event[1].isEmpty() ? "{}" : event[1]);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        throw new AssertionError("no " + name);
    }

    /** The service's binder seen from another process: every call goes through the Proxy and onTransact. */
    private static IBinder remote(final IBinder local) {
        return (IBinder) java.lang.reflect.Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class[]{IBinder.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("queryLocalInterface")) {
                        return null;
                    }
                    if (method.getName().equals("transact")) {
                        ((Parcel) args[1]).setDataPosition(0);
                        boolean handled = local.transact((Integer) args[0], (Parcel) args[1], (Parcel) args[2], (Integer) args[3]);
                        ((Parcel) args[2]).setDataPosition(0);
                        return handled;
                    }
                    return method.invoke(local, args);
                });
    }

    @Test
    public void serviceRunsJobsFromTheJobList() throws Exception {
        byte[] bytes = content(300_000, 11);
        server.putFile("a.pak", bytes);
        server.jobJson = job(true, "a.pak", PreDownloadJobServer.md5(bytes), bytes.length, "res");
        server.configJson = "{\"enable\":true,\"strategy\":[\"kog\",\"own\"],\"report\":true}";
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        BgPreDownloadManager.getInstance().setBgPreDownloadCallback(new IBgPreDownloadCallback() {
            public void notifyCurrentBgDownloadInfo(String info) {
            }

            public void onTotalProgressChange(int value) {
                progress.add(value);
            }

            public void reportInGamePreDownload(HashMap map) {
            }
        });

        Intent bind = new Intent(context, PreDownloadService.class).putExtra("init_param", "install");
        PreDownloadService service = Robolectric.buildService(PreDownloadService.class, bind).create().get();
        IBgPreDownloadServer client = IBgPreDownloadServer.Stub.asInterface(remote(service.onBind(bind)));
        assertEquals(1, client.getVersion());
        assertTrue(PreDownloadService.isBeforeStartMode());
        client.registerPreDownloadEventCallback(new IPreDownloadCallback.Stub() {
            @Override
            public void onEvent(String event, String data) {
                events.add(new String[]{event, data});
            }
        });

        // On mobile data without permission for it: fetched, then onFail 4.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        client.startPreDownload("{\"canDownloadMobile\":false,\"token\":\"t1\",\"isAutoResumeByWiFi\":true}");
        assertEquals("4", await("onFail").getString("errorCode"));
        assertTrue(server.requests.toString(), server.requests.contains("GET /predown/job?token=t1&game=com.tencent.czn"));
        assertTrue(server.requests.contains("GET /predown/config"));
        assertEquals(DownloaderLibType.OWN, BgPreDownloadManager.getInstance().getChooseDownloader());

        // On WiFi the same job downloads; an outer pause answers onPause state 1.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        server.bytesPerSecond = 100_000;
        client.startPreDownload("{\"canDownloadMobile\":false,\"token\":\"t1\"}");
        JSONObject start = new JSONObject(await("onStart").toString());
        assertTrue(start.toString(), start.toString().contains("a.pak"));
        client.pausePreDownload();
        assertEquals("1", await("onPause").getString("state"));

        // Started again it resumes and completes (state 1, 20 s later).
        server.bytesPerSecond = 0;
        client.startPreDownload("{\"canDownloadMobile\":false,\"token\":\"t1\"}");
        await("onStart");
        assertEquals("1", await("onComplete").getString("state"));
        File file = new File(PreDownloadEnv.getPreDownloadDir(), "a.pak");
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertEquals("a.pak", Reporter.last("TGPA_IN_GAME_PREDOWNLOAD").params.get("pkgName"));

        // The file info of the finished job, then its file deleted.
        client.getPreDownloadFilesInfo();
        JSONObject info = await("onFileInfo");
        assertEquals(0, info.getInt("needBgPreDownload"));
        assertEquals(bytes.length, info.getLong("totalSize"));
        client.deletePreDownloadFiles(new String[]{"a.pak"});
        for (int i = 0; i < 50 && file.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(file.exists());

        // A file whose MD5 does not match fails the job (errorCode 6) and is deleted.
        byte[] other = content(20_000, 12);
        server.putFile("b.pak", other);
        server.jobJson = job(true, "b.pak", "00000000000000000000000000000000", other.length, "res");
        client.startPreDownload("{\"canDownloadMobile\":false,\"token\":\"t1\"}");
        assertEquals("6", await("onFail").getString("errorCode"));
        assertFalse(new File(PreDownloadEnv.getPreDownloadDir(), "b.pak").exists());
        client.deletePreDownloadFiles(new String[]{"b.pak"});
        Thread.sleep(300);

        // A job list that does not allow downloading: onFail 5.
        server.jobJson = job(false, "c.pak", "x", 10, "res");
        client.startPreDownload("{\"canDownloadMobile\":false,\"token\":\"t1\"}");
        assertEquals("5", await("onFail").getString("errorCode"));

        // The close broadcast stops the job and says onUnbind a second later.
        context.sendBroadcast(new Intent("intent.ACTION_CLOSE_PRE_DOWNLOAD").setPackage(context.getPackageName()));
        assertNotNull(await("onUnbind"));
        client.unregisterPreDownloadEventCallback();
    }

    @Test
    public void hotfixIsDownloadedCheckedAndMovedIntoPlace() throws Exception {
        byte[] bytes = content(40_000, 13);
        server.putFile("h.pak", bytes);
        server.jobJson = job(true, "h.pak", PreDownloadJobServer.md5(bytes), bytes.length, "patch/x");
        BgPreDownloadManager.getInstance().init(new PreDownloadConfig(false, PreDownloadEnv.getPreDownloadDir(), 0, "", CtrlRole.ROM, true));
        // The pre-download core deletes "mgpa-pre" tasks outside its own job; take it off the
        // shared downloader as its destroy does.
        BgPreDownloadManager.getInstance().destroy();

        server.reports.clear();
        BgPreDownloadManager.getInstance().startHotfix(server.baseUrl() + "/predown/job");
        File placed = new File(AppUtil.getAppExFilesDir(), "patch/x/h.pak");
        for (int i = 0; i < 150 && !placed.exists(); i++) {
            Thread.sleep(100);
        }
        assertArrayEquals(bytes, Files.readAllBytes(placed.toPath()));

        // Its reports reach the backend on the hotfix route, the event data encrypted.
        for (int i = 0; i < 100 && server.reports.isEmpty(); i++) {
            Thread.sleep(50);
        }
        String route = "/task/pd_data_report_v3 ";
        assertTrue(server.reports.toString(), server.reports.get(0).startsWith(route));
        JSONObject report = new JSONObject(server.reports.get(0).substring(route.length()));
        assertEquals("TGPA_IN_GAME_HOTFIX", report.getString("event_name"));
        assertEquals("mgpa", report.getString("sdk_type"));
        assertFalse(report.getString("encrypted_data").isEmpty());
    }
}
