package com.syrotro.gcloud.msdk.pelronix.wechat.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The WeChat QR login screen as MSDK drives it: ready with the code image, scanned, authorised; close and back. */
@RunWith(RobolectricTestRunner.class)
public class WeChatQRCodeActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private Intent msdkIntent(String action, String seqId, String image) {
        Intent intent = new Intent(app, WeChatQRCodeActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("mSeqId", seqId);
        if (image != null) {
            intent.putExtra("qrcode_img", image);
        }
        return intent;
    }

    private static <T extends android.view.View> T view(WeChatQRCodeActivity a, String name) {
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    @Test
    public void readyThenScannedThenAuthorised() throws Exception {
        File code = new File(app.getCacheDir(), "qrcode.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(code)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ActivityController<WeChatQRCodeActivity> screen = Robolectric.buildActivity(WeChatQRCodeActivity.class,
                msdkIntent(WeChatQRCodeActivity.ACTION_ON_QRCODE_READY, "seq-1", code.getAbsolutePath())).setup();
        WeChatQRCodeActivity a = screen.get();
        assertEquals("Scan the QR code with WeChat", ((TextView) view(a, "qrcode_status_tv")).getText().toString());
        assertEquals("", ((TextView) view(a, "qrcode_status_tv_prompt")).getText().toString());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) view(a, "qrcode_iv")).getDrawable();
        assertEquals(8, shown.getBitmap().getWidth());

        // Scanned without a new image: the scanned picture and the prompt.
        screen.newIntent(msdkIntent(WeChatQRCodeActivity.ACTION_ON_QRCODE_SCANNED, "seq-1", null));
        assertEquals("Scanned", ((TextView) view(a, "qrcode_status_tv")).getText().toString());
        assertEquals("Confirm the login in WeChat", ((TextView) view(a, "qrcode_status_tv_prompt")).getText().toString());
        int scanned = a.getResources().getIdentifier("com_tencent_msdk_wxqrcode_scanned", "drawable", a.getPackageName());
        assertEquals(scanned, shadowOf(((ImageView) view(a, "qrcode_iv")).getDrawable()).getCreatedFromResId());

        // An unknown action changes nothing; authorised closes the screen, leaving the login request alone.
        screen.newIntent(msdkIntent("other", "seq-1", null));
        assertFalse(a.isFinishing());
        screen.newIntent(msdkIntent(WeChatQRCodeActivity.ACTION_ON_QRCODE_AUTH, "seq-1", null));
        assertTrue(a.isFinishing());
        screen.pause().stop().destroy();
        assertEquals(Arrays.asList(false), WeChatNativeQRLogin.getInstance("seq-1").cancels);
    }

    @Test
    public void closeButtonAndBack_cancelTheLoginRequest() {
        WeChatQRCodeActivity a = Robolectric.buildActivity(WeChatQRCodeActivity.class,
                msdkIntent(WeChatQRCodeActivity.ACTION_ON_QRCODE_READY, "seq-2", null)).setup().get();
        Button close = view(a, "qrcode_bt");
        assertNotNull(close);
        close.performClick();
        assertTrue(a.isFinishing());
        assertEquals(Arrays.asList(true), WeChatNativeQRLogin.getInstance("seq-2").cancels);

        ActivityController<WeChatQRCodeActivity> back = Robolectric.buildActivity(WeChatQRCodeActivity.class,
                msdkIntent(WeChatQRCodeActivity.ACTION_ON_QRCODE_READY, "seq-3", null)).setup();
        back.get().onBackPressed();
        back.pause().stop().destroy();
        assertEquals(Arrays.asList(true, false), WeChatNativeQRLogin.getInstance("seq-3").cancels);
    }
}
