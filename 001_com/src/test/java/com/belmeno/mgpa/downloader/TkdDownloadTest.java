package com.belmeno.mgpa.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import com.belmeno.mgpa.downloader.core.DownloadManager;
import com.belmeno.mgpa.predown.PreDownloadJobServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The TKD downloader through its own entry points, against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class TkdDownloadTest {
    private static PreDownloadJobServer server;
    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    private final DownloadListener listener = (status, info) -> events.add(new Object[]{status, info});
    private ITkdDownloader downloader;
    private File folder;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new PreDownloadJobServer(0);
        }
        server.ignoreRange = false;
        server.bytesPerSecond = 0;
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        downloader = TkdDownload.downloader(context, new TkdDownloaderConfig.Builder().build());
        downloader.addDownloadListener(listener);
        folder = Files.createTempDirectory("tkd").toFile();
    }

    @After
    public void tearDown() {
        downloader.removeDownloadListener(listener);
    }

    private static byte[] content(int size, long seed) {
        byte[] bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    private DownloadInfo info(String url, String name) {
        return new DownloadInfo.Builder(url).fileName(name).folderPath(folder.getAbsolutePath()).build();
    }

    /** Waits for this url's next event of that status, skipping others. */
    private DownloadTaskInfo await(String url, DownloadStatus status) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Object[] event = events.poll(200, TimeUnit.MILLISECONDS);
            if (event != null && event[0] == status && url.equals(((DownloadTaskInfo) event[1]).url)) {
                return (DownloadTaskInfo) event[1];
            }
        }
        throw new AssertionError("no " + status + " for " + url);
    }

    private DownloadTaskInfo awaitProgress(String url) throws InterruptedException {
        DownloadTaskInfo info;
        do {
            info = await(url, DownloadStatus.PROGRESS);
        } while (info.downloadedSize == 0);
        return info;
    }

    @Test
    public void downloadsWholeFile() throws Exception {
        byte[] bytes = content(150_000, 1);
        server.putFile("whole.bin", bytes);
        String url = server.fileUrl("whole.bin");

        assertEquals(0, downloader.startDownload(info(url, "whole.bin")));
        await(url, DownloadStatus.START);
        DownloadTaskInfo done = await(url, DownloadStatus.COMPLETE);

        assertEquals(100, done.progress);
        assertEquals(bytes.length, done.downloadedSize);
        assertArrayEquals(bytes, Files.readAllBytes(new File(folder, "whole.bin").toPath()));
        assertFalse(new File(folder, "whole.bin.tkddtmp").exists());
        assertEquals(DownloadStatus.COMPLETE, downloader.getDownload(url).downloadStatus);
    }

    @Test
    public void pausedDownloadResumesWithRange() throws Exception {
        byte[] bytes = content(400_000, 2);
        server.putFile("pause.bin", bytes);
        server.bytesPerSecond = 160_000;
        String url = server.fileUrl("pause.bin");

        downloader.startDownload(info(url, "pause.bin"));
        awaitProgress(url);
        downloader.pauseDownload(url);
        DownloadTaskInfo paused = await(url, DownloadStatus.PAUSE);
        assertEquals(PauseReason.MANUAL, paused.pauseReason);
        assertTrue(paused.downloadedSize > 0 && paused.downloadedSize < bytes.length);

        server.bytesPerSecond = 0;
        downloader.startDownload(info(url, "pause.bin"));
        await(url, DownloadStatus.COMPLETE);
        assertTrue(server.requests.toString(), server.requests.contains("GET /files/pause.bin bytes=" + paused.downloadedSize + "-" + (bytes.length - 1)));
        assertArrayEquals(bytes, Files.readAllBytes(new File(folder, "pause.bin").toPath()));
    }

    @Test
    public void serverIgnoringRangeIsDownloadedFromStartAgain() throws Exception {
        byte[] bytes = content(400_000, 3);
        server.putFile("norange.bin", bytes);
        server.ignoreRange = true;
        server.bytesPerSecond = 160_000;
        String url = server.fileUrl("norange.bin");

        downloader.startDownload(info(url, "norange.bin"));
        awaitProgress(url);
        downloader.pauseDownload(url);
        await(url, DownloadStatus.PAUSE);
        server.bytesPerSecond = 0;
        server.requests.clear();
        downloader.startDownload(info(url, "norange.bin"));
        await(url, DownloadStatus.COMPLETE);

        assertEquals("[GET /files/norange.bin]", server.requests.toString());
        assertArrayEquals(bytes, Files.readAllBytes(new File(folder, "norange.bin").toPath()));
    }

    @Test
    public void restartResumesFromDatabase() throws Exception {
        byte[] bytes = content(400_000, 4);
        server.putFile("restart.bin", bytes);
        server.bytesPerSecond = 160_000;
        String url = server.fileUrl("restart.bin");
        downloader.startDownload(info(url, "restart.bin"));
        awaitProgress(url);
        downloader.pauseDownload(url);
        DownloadTaskInfo paused = await(url, DownloadStatus.PAUSE);

        // A second downloader over the same database, as after a process restart.
        ITkdDownloader restarted = new DownloadManager(RuntimeEnvironment.getApplication(),
                new TkdDownloaderConfig.Builder().build());
        DownloadTaskInfo stored = restarted.getDownload(url);
        assertEquals(DownloadStatus.PAUSE, stored.downloadStatus);
        assertEquals(paused.downloadedSize, stored.downloadedSize);

        server.bytesPerSecond = 0;
        assertEquals(0, restarted.startDownload(info(url, "restart.bin")));
        await(url, DownloadStatus.COMPLETE);
        assertTrue(server.requests.contains("GET /files/restart.bin bytes=" + paused.downloadedSize + "-" + (bytes.length - 1)));
        assertArrayEquals(bytes, Files.readAllBytes(new File(folder, "restart.bin").toPath()));
    }

    @Test
    public void deleteRemovesFileAndRecord() throws Exception {
        server.putFile("delete.bin", content(10_000, 5));
        String url = server.fileUrl("delete.bin");
        downloader.startDownload(info(url, "delete.bin"));
        await(url, DownloadStatus.COMPLETE);
        assertTrue(new File(folder, "delete.bin").exists());

        downloader.deleteDownload(url);
        await(url, DownloadStatus.DELETE);
        // DELETE is reported just before the record and the file go.
        for (int i = 0; i < 50 && (downloader.getDownload(url) != null || new File(folder, "delete.bin").exists()); i++) {
            Thread.sleep(20);
        }
        assertNull(downloader.getDownload(url));
        assertFalse(new File(folder, "delete.bin").exists());
        for (DownloadTaskInfo info : downloader.getAllDownloadList()) {
            assertFalse(url.equals(info.url));
        }
    }

    @Test
    public void followsRedirect() throws Exception {
        byte[] bytes = content(20_000, 6);
        server.putFile("moved.bin", bytes);
        String url = server.baseUrl() + "/redirect/moved.bin";
        downloader.startDownload(info(url, "moved.bin"));
        await(url, DownloadStatus.COMPLETE);
        assertArrayEquals(bytes, Files.readAllBytes(new File(folder, "moved.bin").toPath()));
    }

    @Test
    public void errorStatusReachesListener() throws Exception {
        String url = server.baseUrl() + "/status/404";
        downloader.startDownload(info(url, "missing.bin"));
        DownloadTaskInfo failed = await(url, DownloadStatus.FAILED);
        assertNotNull(failed.errorDetail);
        assertEquals(404, failed.errorDetail.errCode);
    }

    @Test
    public void mgpaDownWrapperDownloadsAndDeletes() throws Exception {
        byte[] bytes = content(30_000, 7);
        server.putFile("wrapped.bin", bytes);
        String url = server.fileUrl("wrapped.bin");
        com.belmeno.mgpa.bgdownload.DownloadManager wrapper = new com.belmeno.mgpa.bgdownload.DownloadManager();
        wrapper.init(RuntimeEnvironment.getApplication(), true, 2);
        wrapper.registerListener(listener);

        assertEquals(0, wrapper.statDownload(url, folder.getAbsolutePath()));
        await(url, DownloadStatus.COMPLETE);
        assertTrue(wrapper.isFinish(url));
        assertArrayEquals(bytes, Files.readAllBytes(new File(folder, "wrapped.bin").toPath()));
        boolean listed = false;
        for (DownloadTaskInfo info : wrapper.getAllDownloads()) {
            listed |= url.equals(info.url) && "mgpa-down".equals(info.businessId);
        }
        assertTrue(listed);

        wrapper.deleteDownload(url);
        await(url, DownloadStatus.DELETE);
        assertFalse(wrapper.isFinish(url));
        wrapper.unRegisterListener(listener);
    }

    @Test
    public void badRequestsGetResultCodes() {
        assertEquals(-10024, downloader.startDownload(""));
        assertEquals(-10025, downloader.startDownload("ftp://127.0.0.1/a"));
        assertEquals(-10026, downloader.startDownload((DownloadInfo) null));
        assertEquals("0.0.15", downloader.getSdkVersion());
    }
}
