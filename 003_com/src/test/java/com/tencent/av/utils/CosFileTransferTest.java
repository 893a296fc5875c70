package com.tencent.av.utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.servers.CosStoreServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The voice SDK's file transfer against the COS store stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CosFileTransferTest {
    private CosStoreServer cos;
    private File dir;
    private final BlockingQueue<Object[]> done = new ArrayBlockingQueue<>(1);

    @Before
    public void startStore() throws IOException {
        cos = new CosStoreServer(0);
        dir = RuntimeEnvironment.getApplication().getCacheDir();
    }

    @After
    public void stopStore() {
        cos.stop();
    }

    private File file(String name, byte[] content) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        return f;
    }

    private Object[] upload(String path, String url, String sign, int maxSize) throws InterruptedException {
        CosFileTransfer.uploadFile(path, url, sign, maxSize, "up", (errCode, fileID, userData) -> done.add(new Object[] {errCode, fileID, userData}));
        return done.poll(20, TimeUnit.SECONDS);
    }

    private Object[] download(String url, String savePath) throws InterruptedException {
        CosFileTransfer.downloadFile(url, savePath, "sign", "down", (errCode, userData) -> done.add(new Object[] {errCode, userData}));
        return done.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void uploadThenDownload() throws Exception {
        byte[] voice = "#!AMR\n voice bytes \r\n--not a boundary".getBytes();
        File src = file("a.amr", voice);
        Object[] up = upload(src.getPath(), cos.baseUrl() + "/voice/a.amr", "sign", 1024);
        assertArrayEquals(new Object[] {0, cos.baseUrl() + "/voice/a.amr", "up"}, up);
        assertArrayEquals(voice, cos.files.get("/voice/a.amr"));

        File saved = new File(dir, "saved.amr");
        assertArrayEquals(new Object[] {0, "down"}, download((String) up[1], saved.getPath()));
        assertArrayEquals(voice, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void uploadErrorCodes() throws Exception {
        File src = file("b.amr", new byte[100]);
        assertEquals(8193, upload(new File(dir, "none.amr").getPath(), cos.baseUrl() + "/v/b", "sign", 1024)[0]);
        assertEquals(8193, upload(src.getPath(), cos.baseUrl() + "/v/b", "sign", 99)[0]);
        Object[] refused = upload(src.getPath(), cos.baseUrl() + "/v/b", "", 1024);
        assertEquals(8195, refused[0]);
        assertNull(refused[1]);
        assertNull(cos.files.get("/v/b"));
    }

    @Test
    public void downloadErrorCodes() throws Exception {
        assertEquals(12292, download(cos.baseUrl() + "/voice/missing.amr", new File(dir, "m.amr").getPath())[0]);
        assertEquals(12292, download("", new File(dir, "m.amr").getPath())[0]);
        assertEquals(12289, download(cos.baseUrl() + "/voice/missing.amr", "")[0]);
    }
}
