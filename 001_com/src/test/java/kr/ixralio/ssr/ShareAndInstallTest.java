package kr.ixralio.ssr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;

import kr.ixralio.xcentsdk.SuperXcent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import stubs.servers.CosStoreServer;

/**
 * Sharing (the engine's BaseActivity.shareContent) and the app-update install (SuperXcent.installApk): files
 * leave the app as content URIs of the manifest's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAndInstallTest {
    private Application app;

    @Before
    public void startGame() throws Exception {
        AndroidHost.startProviders();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MSDK_POLICY_PREFERENCES", 0).edit().putBoolean("MSDK_POLICY_ALLOWED", true).commit();
        Robolectric.buildActivity(SuperActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the start itself launched
        }
    }

    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** What the FileProvider tells a receiving app about the URI: "name size". */
    private String served(Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + " "
                    + c.getLong(c.getColumnIndex(OpenableColumns.SIZE));
        }
    }

    /** The share sheet started, after letting a download finish; returns the intent it offers. */
    private Intent nextShare() throws InterruptedException {
        long end = System.nanoTime() + 30_000_000_000L;
        Intent chooser;
        while ((chooser = shadowOf(app).getNextStartedActivity()) == null) {
            assertTrue("no share sheet", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareLocalImage_offersItThroughTheFileProvider() throws Exception {
        byte[] image = png();
        File shot = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(image);
        }
        BaseActivity.shareContent("Title", "Look at this", shot.getAbsolutePath(), "Share via");

        Intent send = nextShare();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("Look at this", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.tencent.czn.fileprovider", uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("shot.png " + image.length, served(uri));
    }

    @Test
    public void shareImageFromUrl_downloadsIt_orFallsBackToText() throws Exception {
        CosStoreServer server = new CosStoreServer(0);
        try {
            byte[] image = png();
            server.files.put("/img/banner.png", image);
            BaseActivity.shareContent("Title", "Event", server.baseUrl() + "/img/banner.png", "Share via");
            Intent send = nextShare();
            assertEquals("image/*", send.getType());
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertTrue(uri.getPath(), uri.getPath().contains("shared_images/shared_"));
            assertTrue(served(uri), served(uri).matches("shared_\\d+\\.png " + image.length));

            // An address that serves no image shares the text alone.
            BaseActivity.shareContent("Title", "Event", server.baseUrl() + "/img/missing.png", "Share via");
            send = nextShare();
            assertEquals("text/plain", send.getType());
            assertEquals("Event", send.getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            server.stop();
        }
    }

    @Test
    public void installApk_asksForUnknownSources_thenOpensTheInstaller() throws Exception {
        SuperXcent.installApk(new File(app.getFilesDir(), "none.apk").getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error", Cocos2dxActivity.getenv("dolphin.app_update.status", ""));

        File apk = new File(app.getExternalFilesDir(null), "update.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[] {'P', 'K', 3, 4});
        }
        SuperXcent.installApk(apk.getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("install_permission_required", Cocos2dxActivity.getenv("dolphin.app_update.status", ""));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:com.tencent.czn", settings.getDataString());

        // The user allows installs from the game.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        SuperXcent.installApk(apk.getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("installing", Cocos2dxActivity.getenv("dolphin.app_update.status", ""));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.tencent.czn.fileprovider", install.getData().getAuthority());
        assertEquals("update.apk 4", served(install.getData()));
    }
}
