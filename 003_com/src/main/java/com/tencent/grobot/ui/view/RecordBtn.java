/*
 * Implements a hold-to-talk button: a long press starts recording through VoiceService, finger
 * movement switches a RecordDialog between its recording and cancel views, and lifting the finger
 * stops recording. Two worker timers post back through a Handler created with the view. One ticks
 * elapsed seconds and times out at the limit; the other polls VoiceService every 500 ms until a
 * transcription arrives. As the VoiceCallback, onSpeechToText receives the text, strips a trailing
 * full stop and passes it to PresenterService, or shows a failure toast. The touch handler, the
 * Handler and the timers all share currState and time, and reset returns both to their start.
 */
package com.tencent.grobot.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.R;
import com.tencent.grobot.common.ToastUtils;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.core.GRobot;
import com.tencent.grobot.core.VoiceCallback;
import com.tencent.grobot.presenter.PresenterService;
import com.tencent.grobot.ui.LogBridge;
import com.tencent.grobot.ui.dialog.RecordDialog;
import com.tencent.grobot.voice.VoiceService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RecordBtn extends RelativeLayout implements VoiceCallback {

    private RecordDialog recordDialog;
    private Context context;

    // 录音的状态
    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 4;
    private static final int STATE_TIME_OUT = 8;
    /**
     * Starts at STATE_NORMAL, and ACTION_DOWN or reset returns it there. MSG_AUDIO_START sets
     * STATE_RECORDING, moves toggle it with STATE_WANT_TO_CANCEL, and the timeout sets
     * STATE_TIME_OUT. The values are compared with == and never combined as flags.
     */
    private int currState = STATE_NORMAL;

    /**
     * Elapsed recording seconds, written on the timer thread and read on the handler's thread. The
     * first tick runs at delay 0, so time reaches 1 moments after recording starts, and the 0.2
     * threshold only catches a release before that first tick.
     */
    private volatile float time = 0;
    private static final float LEAST_RECORD_TIME = 0.2f;
    private static final int MAX_RECORD_TIME = 60;
    /**
     * Margin in pixels above and below the button within which a move still counts as recording.
     */
    private static final int DISTANCE_Y_CANCEL = 50;

    private ScheduledExecutorService gvoicePollTimer = null;
    private ScheduledExecutorService recordTimeTimer = null;

    private static final int MSG_AUDIO_START = 8;
    private static final int MSG_AUDIO_TIMEOUT = 32;
    private static final int MSG_VOICE_CHANGED = 16;
    private static final int MSG_AUDIO_DONE = 64;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_START:
                    currState = STATE_RECORDING;
                    recordDialog.showRecordingDialog();
                    LogBridge.report(29, 1, null);
                    // Time counting and voice polling begin only once recording has actually
                    // started.
                    startRecordTime();
                    poll();

                    break;
                case MSG_VOICE_CHANGED:
                    // Passes elapsed seconds, not a measured sound level, to the dialog.
                    recordDialog.updateVoiceLevel(time);
                    break;
                case MSG_AUDIO_TIMEOUT:
                    // The state is marked first so the later ACTION_UP returns early instead of
                    // stopping the recording again; dismissDialog(true) reports it as a usable
                    // recording.
                    currState = STATE_TIME_OUT;
                    dismissDialog(true);
                    break;
                case MSG_AUDIO_DONE:
                    dismissDialog(false);
                    ToastUtils.getInstance().showTextToast(context, context.getString(R.string.toast_translate_voice_fail), 0);
                    break;
                // Any unknown what value just closes the dialog as a failed recording.
                default:
                    dismissDialog(false);
                    break;
            }
        }
    };

    public RecordBtn(Context context) {
        this(context, null);
    }

    public RecordBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initData();
        recordDialog = new RecordDialog(context);
    }

    private void initData() {
        // The final local is captured by the long-click listener, so the service looked up here is
        // the one used to start recording.
        final VoiceService voiceService = (VoiceService) GRobot.getInstance().getServices(VoiceService.class.getSimpleName());
        if (voiceService != null) {
            voiceService.initVoice(context, GRobotApplication.getInstance().getOpenId());
        }

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (voiceService != null) {
                    // Only a successful start posts MSG_AUDIO_START. On failure the state stays
                    // STATE_NORMAL, and the release shows the long-press toast.
                    boolean result = voiceService.startRecode(RecordBtn.this);
                    if (result) {
                        handler.sendEmptyMessage(MSG_AUDIO_START);
                    }
                }
                // Returning true consumes the long click, so no regular click follows on release.
                return true;
            }
        });
    }

    /**
     * Polling outlives the recording, because dismissDialog leaves this executor running. It stops
     * when onSpeechToText arrives, when clear runs or when poll is called again.
     */
    private void poll() {
        shutdownGvoiceTimer();
        gvoicePollTimer = Executors.newSingleThreadScheduledExecutor();
        // Delay 0, then every 500 ms. Any previous poll executor is shut down first.
        gvoicePollTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                VoiceService voiceService = (VoiceService) GRobot.getInstance().getServices(VoiceService.class.getSimpleName());
                if (voiceService != null) {
                    voiceService.pollVoice();
                }
            }
        }, 0, 500, TimeUnit.MILLISECONDS);
    }

    private void startRecordTime() {
        // Any previous timer is shut down so that only one counter increments time. Tick n sets
        // time to n, so the 60th tick, about 59 seconds in, posts MSG_AUDIO_TIMEOUT and stops its
        // own executor; earlier ticks post MSG_VOICE_CHANGED.
        shutdownTimer(recordTimeTimer);
        recordTimeTimer = Executors.newSingleThreadScheduledExecutor();
        recordTimeTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                time += 1;
                if (time >= MAX_RECORD_TIME) {
                    handler.sendEmptyMessage(MSG_AUDIO_TIMEOUT);
                    shutdownTimer(recordTimeTimer);
                } else {
                    handler.sendEmptyMessage(MSG_VOICE_CHANGED);
                }
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * Stops the time counter, closes the dialog, and stops recording with flag 1 when cancelling
     * and 0 otherwise. It reports 29/2 only for a usable, uncancelled recording and 29/3 for every
     * other outcome.
     */
    private void dismissDialog(boolean isAvailableFile) {
        shutdownTimer(recordTimeTimer);
        recordDialog.dismissRecordDialog();
        VoiceService voiceService = (VoiceService) GRobot.getInstance().getServices(VoiceService.class.getSimpleName());
        if (voiceService != null) {
            voiceService.stopRecode(currState == STATE_WANT_TO_CANCEL ? 1 : 0);
        }

        if (isAvailableFile && currState != STATE_WANT_TO_CANCEL) {
            LogBridge.report(29, 2, null);
        } else {
            LogBridge.report(29, 3, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = 0;
        int y = 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts from STATE_NORMAL with time 0.
                reset();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored until recording has started.
                if (currState == STATE_RECORDING) {
                    x = (int) event.getX();
                    y = (int) event.getY();
                    if (wantToCancel(x, y)) {
                        currState = STATE_WANT_TO_CANCEL;
                        recordDialog.showWantToCancleView();
                    } else {
                        currState = STATE_RECORDING;
                        recordDialog.showRecordingDialog();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a timeout the recording was already stopped, so the release does nothing
                // here; the state stays STATE_TIME_OUT until the next ACTION_DOWN.
                if (currState == STATE_TIME_OUT) {
                    return super.onTouchEvent(event);
                }
                // A release before recording started, or before the first timer tick, is treated
                // as too short: recording stops as unusable and the long-press hint is shown.
                if (currState == STATE_NORMAL || time < LEAST_RECORD_TIME) {
                    dismissDialog(false);
                    ToastUtils.getInstance().showTextToast(context, context.getString(R.string.toast_need_long_press), 0);
                } else if (currState == STATE_WANT_TO_CANCEL || currState == STATE_RECORDING) {
                    // Passes true only while the finger is inside the keep zone, so a release in
                    // the cancel zone discards the recording.
                    dismissDialog((currState == STATE_RECORDING));
                }
                reset();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            // Extra fingers are ignored and do not end recording.
            case MotionEvent.ACTION_POINTER_UP:
                break;
            default:
                // Any other masked action ends the recording as unusable.
                dismissDialog(false);
                reset();
                break;
        }
        // Every path ends in super.onTouchEvent, which also detects the long press that starts
        // recording.
        return super.onTouchEvent(event);
    }

    private boolean wantToCancel(int x, int y) {
        // Cancels when x is left of the view or at or beyond the screen width in pixels, or when y
        // is more than 50 px outside the button vertically. For a 120 px tall button, y from -50
        // to 170 keeps recording.
        if (x < 0 || x >= ViewUtils.getScreenWithPixels(context) || y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL) {
            return true;
        } else {
            return false;
        }
    }

    private void reset() {
        currState = STATE_NORMAL;
        time = 0;
    }

    private void sendRecordMessage(String recordContent) {
        if (TextUtils.isEmpty(recordContent)) {
            handler.sendEmptyMessage(MSG_AUDIO_DONE);
        } else {
            // Drops one trailing full-width full stop, so "text。" becomes "text"; only a single
            // one is removed.
            if (recordContent.substring(recordContent.length() - 1, recordContent.length()).equals("。")) {
                recordContent = recordContent.substring(0, recordContent.length() - 1);
            }

            PresenterService presenterService = (PresenterService) GRobot.getInstance().getServices(PresenterService.class.getSimpleName());
            if (presenterService != null) {
                presenterService.sendValidMessage("", recordContent, -1, 9);
            }
        }
    }

    @Override
    public void onResult(int type, String msg, Object... objs) {

    }

    @Override
    public void onSpeechToText(int errCode, String fileId, String content) {
        // Polling stops as soon as any transcription result arrives, whether success or error.
        shutdownGvoiceTimer();
        // A result that arrives after clear() (the view was closed) is dropped.
        if (handler == null) {
            return;
        }
        if (errCode == 0) {
            sendRecordMessage(content);
        } else {
            handler.sendEmptyMessage(MSG_AUDIO_DONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching from the window runs clear, releasing both timers and the handler.
        clear();
    }

    /**
     * Resets state and shuts down both timers before removing every pending message and dropping
     * the handler.
     */
    public void clear() {
        reset();
        shutdownTimer(recordTimeTimer);
        shutdownGvoiceTimer();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Only calls shutdown, which stops future ticks without waiting; unlike shutdownGvoiceTimer,
     * the field keeps its reference.
     */
    private void shutdownTimer(ScheduledExecutorService timer) {
        if (timer != null) {
            timer.shutdown();
        }
    }

    private void shutdownGvoiceTimer() {
        if (gvoicePollTimer != null) {
            gvoicePollTimer.shutdown();
            gvoicePollTimer = null;
        }
    }
}
