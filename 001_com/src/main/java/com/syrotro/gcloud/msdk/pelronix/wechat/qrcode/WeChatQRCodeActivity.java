/*
 * Shows a WeChat QR code login window. Each incoming intent carries an action and a sequence id.
 * The ready and scanned actions load the QR image from a file path and set the status text, and
 * the auth action closes the window. Views and strings are found by name at runtime through
 * resource identifiers in the app package, so the layout and strings must exist under those names.
 * Pressing back or the button calls WeChatNativeQRLogin's cancel with the stored sequence id and
 * true, and destruction calls it again with false.
 */
package com.syrotro.gcloud.msdk.pelronix.wechat.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class WeChatQRCodeActivity extends Activity {
    private static final String TAG = "WeChatQRCodeActivity";

    public static final String ACTION_ON_QRCODE_READY = "com.syrotro.msdk.weixin.qrcode.QRCODE_READY";
    public static final String ACTION_ON_QRCODE_SCANNED = "com.syrotro.msdk.weixin.qrcode.QRCODE_SCANNED";
    public static final String ACTION_ON_QRCODE_AUTH = "com.syrotro.msdk.weixin.qrcode.HIDE_AUTH";

    private TextView mQrCodeStatus;
    private TextView mQrCodePrompt;
    private Button mQrCodeButton;
    private ImageView mQrCode;

    private Bitmap mBitmap;
    private int mQrCodeStatusScannedImage;
    private String mQrCodeStatusReady;
    private String mQrCodeStatusScanned;
    private String mQrCodeStatusScannedPrompt;

    /**
     * Sequence id from the latest handled intent. Every intent replaces it, with null if the extra
     * is absent, and cancel uses it to look up the login instance.
     */
    private String mSeqId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run first, because handleIntent calls updateView, which writes into the
        // views and status strings that initView fills in.
        initView();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to this existing instance goes through the same handling, so a
        // scanned update can replace the ready state in the same window.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if(intent == null) {
            finish();
            return;
        }

        String action = intent.getStringExtra("action");
        mSeqId = intent.getStringExtra("mSeqId");

        if (ACTION_ON_QRCODE_READY.equals(action)) {
            String qrcodeImgPath = intent.getStringExtra("qrcode_img");
            Log.d(TAG, "qrcode ready qrcodeImgPath : " + qrcodeImgPath);
            // The ready state passes no prompt, so any prompt text already shown is left as it
            // was.
            updateView(qrcodeImgPath, mQrCodeStatusReady, null);
        } else if (ACTION_ON_QRCODE_SCANNED.equals(action)) {
            String qrcodeImgPath = intent.getStringExtra("qrcode_img");
            Log.d(TAG, "qrcode scanned qrcodeImgPath : " + qrcodeImgPath);
            updateView(qrcodeImgPath, mQrCodeStatusScanned, mQrCodeStatusScannedPrompt);
        } else if(ACTION_ON_QRCODE_AUTH.equals(action)) {
            Log.d(TAG, "qrcode authed");
            // Any other or missing action changes nothing on screen, though mSeqId has already
            // been replaced.
            finish();
        }
    }

    private void initView(){
        int qrcodeReadyStringId = getStringId(this, "msdkpix_wx_qrcode_status_ready");
        int qrcodeScannedStringId = getStringId(this, "msdkpix_wx_qrcode_status_scanned");
        int qrcodeScannedPromptStringId = getStringId(this, "msdkpix_wx_qrcode_status_scanned_prompt");
        // getString throws Resources.NotFoundException when a name did not resolve and its id is
        // 0, so these three strings are required.
        mQrCodeStatusReady = getString(qrcodeReadyStringId);
        mQrCodeStatusScanned = getString(qrcodeScannedStringId);
        mQrCodeStatusScannedPrompt = getString(qrcodeScannedPromptStringId);

        String pkgName = getPackageName();
        // A missing drawable is tolerated here, unlike the strings: its id stays 0 and updateView
        // then skips it.
        mQrCodeStatusScannedImage = getResources().getIdentifier("com_tencent_msdk_wxqrcode_scanned", "drawable", pkgName);

        setContentView(getLayoutId(this, "com_tencent_msdkpix_qrcode_window"));

        mQrCode = findViewById(getId(this, "qrcode_iv"));
        mQrCodeStatus = findViewById(getId(this, "qrcode_status_tv"));
        mQrCodePrompt = findViewById(getId(this, "qrcode_status_tv_prompt"));
        mQrCodeButton = findViewById(getId(this, "qrcode_bt"));

        mQrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels with true, then closes; onDestroy later cancels again with false.
                cancel(true);
                finish();
            }
        });
    }

    private void updateView(String qrcodeImgPath, String status, String prompt) {
        // A decoded path is kept in mBitmap so onDestroy can recycle it. decodeFile returns null
        // for an unreadable file, which clears the image. Without a path, the scanned drawable is
        // shown if it resolved.
        if(qrcodeImgPath != null) {
            mBitmap = BitmapFactory.decodeFile(qrcodeImgPath);
            mQrCode.setImageBitmap(mBitmap);
        } else {
            if(mQrCodeStatusScannedImage != 0) {
                mQrCode.setImageResource(mQrCodeStatusScannedImage);
            }
        }

        // A null status or prompt keeps the text the view already has.
        if(status != null) {
            mQrCodeStatus.setText(status);
        }
        if(prompt != null) {
            mQrCodePrompt.setText(prompt);
        }
    }

    @Override
    public void onBackPressed() {
        cancel(true);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Frees the pixel memory of the last decoded QR bitmap; the isRecycled check keeps it from
        // being recycled twice.
        if(mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }

        cancel(false);
        super.onDestroy();
    }

    private void cancel(boolean cancelLoginRequest) {
        // The instance is looked up with the current mSeqId on each call, so it follows the id
        // from the most recent intent.
        WeChatNativeQRLogin.getInstance(mSeqId).cancel(cancelLoginRequest);
    }

    /**
     * Each lookup helper turns a resource name into an id of its type in the app's own package. It
     * returns 0 for a null context or a name that is not found.
     */
    private int getLayoutId(Context context, String name) {
        if(context == null) {
            return 0;
        }

        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    private int getStringId(Context context, String name) {
        if(context == null) {
            return 0;
        }

        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    private int getId(Context context, String name) {
        if(context == null) {
            return 0;
        }

        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
