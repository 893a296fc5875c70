package kr.ixralio.ssr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import kr.ixralio.externalinterface.ShadowExternalInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The saveImageToLocal script command: through MediaStore from API 29 (a pending row, the bytes, then the row
 * published; a failed copy removes the row), and below API 29 into Pictures/CZN after the storage permission.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveImageToLocalTest {
    @Before
    public void startHost() throws Exception {
        AndroidHost.startProviders();
    }

    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    private SuperActivity start() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MSDK_POLICY_PREFERENCES", 0)
                .edit().putBoolean("MSDK_POLICY_ALLOWED", true).commit();
        SuperActivity activity = Robolectric.buildActivity(SuperActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static File capture(SuperActivity activity) throws Exception {
        File shot = new File(activity.getCacheDir(), "capture.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(PNG);
        }
        return shot;
    }

    private static String save(String arg) {
        long ticket = ShadowExternalInterface.invoke("saveImageToLocal", arg);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowExternalInterface.answerOf(ticket);
    }

    @Test
    public void mediaStore_pendingRowGetsTheBytesThenIsPublished_aFailedCopyRemovesTheRow() throws Exception {
        SuperActivity activity = start();
        File shot = capture(activity);
        assertEquals("{\"result\":\"success\"}", save("\"" + shot.getAbsolutePath() + "\""));
        assertEquals("{\"result\":\"fail\"}", save(new File(activity.getCacheDir(), "gone.png").getAbsolutePath()));

        // One published row (the failed save left none behind) holding the captured bytes.
        ContentResolver resolver = activity.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Bundle all = new Bundle();
        all.putInt(MediaStore.QUERY_ARG_MATCH_PENDING, MediaStore.MATCH_INCLUDE);
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.IS_PENDING};
        try (Cursor rows = resolver.query(images, columns, all, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertTrue(rows.getString(1), rows.getString(1).matches("czn_\\d{8}_\\d{6}\\.png"));
            assertTrue(rows.getString(2), rows.getString(2).startsWith("Pictures/CZN"));
            assertEquals(0, rows.getInt(3));
            try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(images, rows.getLong(0)))) {
                assertArrayEquals(PNG, in.readAllBytes());
            }
        }
    }

    /** The system permission dialog answers the last request. */
    private static void answerPermission(SuperActivity activity, int result) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    @Test
    public void belowApi29_theStoragePermissionIsAskedFirst_grantedSavesToPictures_deniedFails() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            SuperActivity activity = start();
            File shot = capture(activity);
            long ticket = ShadowExternalInterface.invoke("saveImageToLocal", shot.getAbsolutePath());
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowExternalInterface.answerOf(ticket));
            assertEquals(9701, shadowOf(activity).getLastRequestedPermission().requestCode);
            assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            answerPermission(activity, PackageManager.PERMISSION_GRANTED);
            assertEquals("{\"result\":\"success\"}", ShadowExternalInterface.answerOf(ticket));
            File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
            assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CZN"),
                    saved.getParentFile());
            assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));

            long denied = ShadowExternalInterface.invoke("saveImageToLocal", shot.getAbsolutePath());
            shadowOf(Looper.getMainLooper()).idle();
            answerPermission(activity, PackageManager.PERMISSION_DENIED);
            assertEquals("{\"result\":\"fail\"}", ShadowExternalInterface.answerOf(denied));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
