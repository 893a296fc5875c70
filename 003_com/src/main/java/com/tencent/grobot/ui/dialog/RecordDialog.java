/*
 * Dialog that shows a recording indicator, switching between a recording state (progress ring and
 * voice-level image) and a cancel state (cancel image only), each with its own prompt text.
 * Callers show it with one of the two show methods, call updateVoiceLevel while it is up, and
 * close it with dismissRecordDialog, which also rewinds the ring.
 */
package com.tencent.grobot.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.grobot.R;
import com.tencent.grobot.ui.view.CircleProgressBar;

import java.util.Random;

public class RecordDialog extends SafeDialog {
    /**
     * These fields are assigned by initView and initData while the SafeDialog constructor runs,
     * before this class's own field initializers would run, so giving any of them an initializer
     * would overwrite the looked-up views.
     */
    private CircleProgressBar progressbar;
    private RelativeLayout relativeLayout;
    private ImageView voiceView;
    private ImageView cancelView;
    private TextView text;
    private Random random;

    public RecordDialog(@NonNull Context context) {
        super(context, R.style.Theme_RecordingDialog);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_recording);
        progressbar = (CircleProgressBar) findViewById(R.id.record_progressbar);
        relativeLayout = (RelativeLayout) findViewById(R.id.record_relative);
        voiceView = (ImageView) findViewById(R.id.voice_level);
        cancelView = (ImageView) findViewById(R.id.voice_cancel);
        text = (TextView) findViewById(R.id.record_text);
    }

    @Override
    protected void initData() {
        random = new Random();
    }

    public void showRecordingDialog(){
        relativeLayout.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.GONE);
        text.setText(R.string.dialog_rec_show_text);
        showCustomDialog();
    }
    public void showWantToCancleView(){
        relativeLayout.setVisibility(View.GONE);
        cancelView.setVisibility(View.VISIBLE);
        text.setText(R.string.dialog_rec_cancel_text);
        if (!isShowing()) {
            showCustomDialog();
        }
    }

    public void updateVoiceLevel(float time){
        try {
            // The bar clamps the value to its maximum and animates from its current fill, so
            // repeated calls move the ring smoothly forward or back.
            progressbar.setProgress(time);
            // Pick one of the input_dialog_voice_1..6 drawables at random
            int level = random.nextInt(6) + 1;
            int resId = context.getResources().getIdentifier("input_dialog_voice_" + level, "drawable", context.getPackageName());
            voiceView.setImageResource(resId);
        }catch (Exception e){
            // An exception here is only printed and is not passed on to the caller.
            e.printStackTrace();
        }
    }

    public void dismissRecordDialog(){
        // Resetting before dismissal makes the next showing start from an empty ring; nothing
        // happens if the dialog is not visible.
        if(isShowing()){
            progressbar.reset();
            dismissCustomDialog();
        }
    }
}
