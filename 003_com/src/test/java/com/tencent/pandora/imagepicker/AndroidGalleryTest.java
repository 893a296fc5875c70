package com.tencent.pandora.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.tencent.ft.FTMain;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Unity's picker calls: AndroidGallery -> UnityProxyActivity -> ImageCropper -> UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class AndroidGalleryTest {
    private FTMain main;

    @Before
    public void launch() {
        main = Robolectric.buildActivity(FTMain.class).setup().get();
    }

    private UnityProxyActivity proxy() {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(UnityProxyActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(UnityProxyActivity.class, started).setup().get();
    }

    @Test
    public void openGalleryCropsThePickedImageAndSendsItsPath() throws Exception {
        AndroidGallery.OpenGallery("Avatar", 200, 100, 2);
        UnityProxyActivity proxy = proxy();
        ShadowActivity shadow = shadowOf(proxy);

        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(200, crop.intent.getIntExtra("outputX", 0));
        assertEquals(100, crop.intent.getIntExtra("outputY", 0));
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(Uri.fromFile(new File(ImageCropper.imagePath)), output);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(new byte[] {1, 2, 3});
        }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);

        assertEquals("{ \"path\":\"" + ImageCropper.imagePath + "\", \"result\":\"1\" }",
                UnityPlayer.lastMessage("Avatar", "CallDelegateFromNative"));
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void frontCameraPhotoIsCroppedFromTheTempFile() {
        AndroidGallery.OpenGallery("Avatar", 64, 64, 1);
        ShadowActivity shadow = shadowOf(proxy());
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(ImageCropper.CAMERA_FRONT_REQUEST_CODE, camera.requestCode);
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(new File(ImageCropper.imagePath)), crop.intent.getData());
        // equal sizes are asked as 999:1000
        assertEquals(999, crop.intent.getIntExtra("aspectX", 0));
    }

    @Test
    public void cancelledPickSendsAFailureOnce() {
        AndroidGallery.OpenGallery("Avatar", 200, 200, 0);
        UnityProxyActivity proxy = proxy();
        ShadowActivity.IntentForResult pick = shadowOf(proxy).getNextStartedActivityForResult();
        UnityPlayer.messages.clear();
        shadowOf(proxy).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("{ \"path\":\"\", \"result\":\"0\" }", UnityPlayer.lastMessage("Avatar", "CallDelegateFromNative"));
        assertNull(AndroidGallery.OpenGallery_Callback);
        AndroidGallery.OpenGalleryFireCallback(1, "late");
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void pickVideoSendsPathAndSize() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        AndroidGallery.PickVideo("Clip", 0, 0);
        UnityProxyActivity proxy = proxy();
        ShadowActivity.IntentForResult pick = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals(ImageCropper.VIDEO_MP4, pick.intent.getType());
        shadowOf(proxy).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        String json = UnityPlayer.lastMessage("Clip", "CallDelegateFromNative");
        assertTrue(json, json.contains("\"path\":\"" + video.getPath() + "\""));
        assertTrue(json, json.contains("\"type\":\"video\", \"size\":\"2048\""));
    }

    @Test
    public void refreshAlbumScansTheFile() {
        AndroidGallery.RefreshAlbum("/sdcard/DCIM/shot.jpg");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.parse("file:///sdcard/DCIM/shot.jpg"), scan.getData());
    }
}
