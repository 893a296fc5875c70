/*
 * Provides a chat input bar that switches between a hold-to-talk RecordBtn and a text field, and
 * turns user actions into Messages posted to a Handler supplied through setMainHandler. Typed
 * text, or the currently hinted AssocQuestion when the field is empty, is wrapped in a QueryParam
 * and posted with what 1001. The flow button posts its label with what 1003. Hints come from
 * setHintSource, and each time a hint is sent the next one in the list is shown. Until a handler
 * is set, send and flow actions post nothing, though sending still clears the field.
 */
package com.tencent.grobot.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.grobot.DeviceUtils;
import com.tencent.grobot.R;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.common.ToastUtils;
import com.tencent.grobot.presenter.jce.AssocQuestion;

import java.util.ArrayList;

public class InputView extends RelativeLayout {

    private EditText inputText;
    private ImageView imageView;
    private RecordBtn recordBtn;
    private Button flowBtn;
    private Button sendBtn;
    private Context context;
    /**
     * Starts true, so the constructor shows the record button and hides the text field; only the
     * switch icon toggles it.
     */
    private boolean isRecordMode = true;
    private boolean isSimulator = false;
    private Handler handler = null;

    /**
     * Holds only the AssocQuestion entries copied by setHintSource; currentQuery points into this
     * list and rotates through it as hints are sent.
     */
    ArrayList<AssocQuestion> hintSoucrce = new ArrayList<>();
    private AssocQuestion currentQuery = null;

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        buildSubview();
        // buildSubview must run first because switchInputMode dereferences the views it looks up.
        switchInputMode(isRecordMode);
    }

    private void buildSubview() {
        View view = LayoutInflater.from(context).inflate(R.layout.input_view_layout, this);
        inputText = (EditText) view.findViewById(R.id.container_inputView);
        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after sending.
                return false;
            }
        });
        imageView = (ImageView) view.findViewById(R.id.container_switch);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a simulator the mode never toggles and a toast is shown instead.
                if (!isSimulator) {
                    isRecordMode = !isRecordMode;
                    switchInputMode(isRecordMode);
                } else {
                    ToastUtils.getInstance().showTextToast(context, "对不起，模拟器不支持语音输入", 0);
                }
            }
        });
        recordBtn = (RecordBtn) view.findViewById(R.id.container_record);
        flowBtn = (Button) view.findViewById(R.id.container_flow);
        flowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    String text = flowBtn.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        text = "流水查询";
                    }
                    // The payload is the button label, or a fixed fallback label when the button
                    // has no text.
                    Message message = handler.obtainMessage(1003, text);
                    handler.sendMessage(message);
                }
            }
        });
        sendBtn = (Button) view.findViewById(R.id.container_send);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    public void setMainHandler(Handler handler) {
        this.handler = handler;
    }

    public void setIsSimulator(boolean flag) {
        isSimulator = flag;
        // Forces the keyboard layout but leaves isRecordMode unchanged; clearing the flag does not
        // switch back to record mode.
        if (isSimulator) {
            switchInputMode(false);
        }
    }

    public void setHintSource(ArrayList<? extends Object> hintSource) {
        hintSoucrce.clear();
        if (hintSource != null) {
            for (Object item : hintSource) {
                // Accepts a list of any element type and keeps only AssocQuestion items, skipping
                // nulls and everything else; a null list just empties the hints.
                if (item != null && item instanceof AssocQuestion) {
                    hintSoucrce.add((AssocQuestion) item);
                }
            }
        }
        // The first kept item becomes the hint; if nothing is kept, currentQuery and the visible
        // hint are left as they were.
        if (hintSoucrce.size() > 0) {
            currentQuery = hintSoucrce.get(0);
            if (currentQuery != null) {
                inputText.setHint(currentQuery.question);
            }
        }
    }

    private void switchInputMode(boolean isRecordMode) {
        // The icon is the opposite of the visible input: keyboard icon with the record button,
        // record icon with the text field.
        if (isRecordMode) {
            imageView.setImageResource(R.drawable.input_keyboard_icon);
            inputText.setVisibility(GONE);
            recordBtn.setVisibility(VISIBLE);
        } else {
            imageView.setImageResource(R.drawable.input_record_icon);
            inputText.setVisibility(VISIBLE);
            recordBtn.setVisibility(GONE);
        }
    }

    private void sendMessage() {
        String questionId = "";
        String question = inputText.getText().toString().trim();
        int selectQuery = 0;
        // The field is cleared before any checks, so debug commands and rejected empty input are
        // wiped too.
        inputText.setText("");

        // Debug commands are consumed here and never reach the handler.
        if (checkDebug(question)) {
            return;
        }

        if (TextUtils.isEmpty(question) && currentQuery == null) {
            ToastUtils.getInstance().showTextToast(context, context.getString(R.string.toast_send_empty_message), 0);
        } else {
            // An empty input sends the currently hinted associated question instead
            if (TextUtils.isEmpty(question) && currentQuery != null) {
                // Hinted questions carry robotType 6 and their question_id, while typed text keeps
                // robotType 0 and an empty questionId.
                selectQuery = 6;
                question = currentQuery.question;
                questionId = currentQuery.question_id;
                // The hint advances after its values are taken, so the next empty send uses the
                // following question.
                switchToNextQuery();
            }
            if (handler != null) {
                QueryParam param = new QueryParam();
                param.questionId = questionId;
                param.question = question;
                param.robotType = selectQuery;
                Message message = handler.obtainMessage(1001, param);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Moves currentQuery to the next entry, wrapping to the first: with three hints, index 0 goes
     * to 1 and index 2 wraps to 0. A query no longer in the list (indexOf gives -1) also restarts
     * at 0.
     */
    private void switchToNextQuery() {
        if (currentQuery != null) {
            int idx = hintSoucrce.indexOf(currentQuery);
            if (idx >= 0 && idx < hintSoucrce.size() - 1) {
                currentQuery = hintSoucrce.get(idx + 1);
            } else if (!hintSoucrce.isEmpty()) {
                currentQuery = hintSoucrce.get(0);
            }
            if (currentQuery != null) {
                inputText.setHint(currentQuery.question);
            }
        }
    }

    /**
     * Payload of the what 1001 message; as a non-static inner class, each instance holds a
     * reference to its InputView.
     */
    public class QueryParam {
        public String questionId = "";
        public String question = "";
        public int robotType = 0;
    }

    /**
     * Returns true only for one of five exact command strings, each toggling a TLog switch or
     * logging the SDK version under tag SDKINFO; any other text, including case variants, returns
     * false.
     */
    private boolean checkDebug(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (text.equals("xy_debug_log:open")) {
                TLog.setDebugSwitch(true);
                return true;
            } else if (text.equals("xy_debug_log:close")) {
                TLog.setDebugSwitch(false);
                return true;
            } else if (text.equals("xy_debug_server:open")) {
                TLog.setServerDebug(true);
                return true;
            } else if (text.equals("xy_debug_server:close")) {
                TLog.setServerDebug(false);
                return true;
            } else if (text.equals("xy_debug_show:ver")) {
                Log.e("SDKINFO", DeviceUtils.getVersion());
                return true;
            }
        }
        return false;
    }
}
