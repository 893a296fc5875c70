/*
 * Shows a text editor as a separate activity placed at the bottom of the screen, used by
 * PxInputSystem in Cover mode. showInput starts the activity with the starting text and an integer
 * input code in the intent extras. hideInput sends a broadcast, and the static receiver uses it to
 * finish the instance stored in gCurrentEditorActivity. When the activity is destroyed, for
 * example by that broadcast or by the Done action, it passes the final text to
 * PxInputSystem.OnKeyboardInput with all three flags set to true.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class PxSoftInputDef
{
    private Context mContext;
    /**
     * This only records the last showInput or hideInput call. When the editor closes by itself
     * through Done, this value stays true.
     */
    private boolean mShowKeyboard;

    public PxSoftInputDef(Context context)
    {
        mContext = context;
        mShowKeyboard = false;
    }

    public void showInput(String sourceText)
    {
        // Code 1 becomes a plain text field in the editor.
        showInput(1,sourceText);
    }

    public void showInput(int inputType,String sourceText)
    {
        Intent intent = new Intent();
        intent.setClass(mContext, PxFloatEditorActivity.class);

        // A null text is replaced with an empty string, so setText in the editor always gets a
        // value that is not null.
        if (sourceText == null) {
            sourceText = "";
        }
        intent.putExtra("PX_SOURCE_TEXT", sourceText);
        intent.putExtra("PX_INPUT_TYPE", inputType);
        mShowKeyboard = true;

        // The activity is started from the stored context. PxInputSystem.Init supplies an Activity
        // here, so no new-task flag is added.
        mContext.startActivity(intent);
    }

    public void hideInput()
    {
        // This only reaches the editor through FinishActivityReceiver, which finishes whichever
        // instance is current. The package makes the broadcast explicit, which a manifest receiver
        // needs from API 26 on.
        Intent intent = new Intent(PxFloatEditorActivity.RECEIVER_ACTION_FINISH_PxFloatEditorActivity);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
        mShowKeyboard = false;
    }

    public boolean IsKeyboardVisible(){
        return mShowKeyboard;
    }


    public static class PxFloatEditorActivity extends Activity {

        static final String RECEIVER_ACTION_FINISH_PxFloatEditorActivity = "receiver_action_finish_";

        /**
         * This is the instance the finish broadcast closes. It is set at the end of onCreate and
         * cleared only by that same instance in onDestroy.
         */
        static PxFloatEditorActivity gCurrentEditorActivity;
        PxOverlayedEditText mET;

        public static class FinishActivityReceiver extends BroadcastReceiver
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (RECEIVER_ACTION_FINISH_PxFloatEditorActivity.equals(action))
                {
                    if(gCurrentEditorActivity != null) {
                        gCurrentEditorActivity.finish();
                    }
                }
            }
        }

        private void modifyEditTextAttribute(EditText text, Intent sourceIntent) {
            if (sourceIntent != null) {
                String sourceText = sourceIntent.getStringExtra("PX_SOURCE_TEXT");
                text.setText(sourceText);
                // The value defaults to 1 when the extra is missing. Codes 3 and 4 become password
                // variants. Any other code is used as a raw InputType, so 1 matches
                // TYPE_CLASS_TEXT and 2 matches TYPE_CLASS_NUMBER. For example, a Number request
                // from PxInputSystem arrives as 2 and opens a numeric keyboard.
                int inputType = sourceIntent.getIntExtra("PX_INPUT_TYPE", 1);;
                if(inputType == 4) {
                    inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                }else if(inputType == 3) {
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }
                // Places the cursor after the text that was just set, so typing adds to the end of
                // it.
                text.setSelection(mET.getText().length());
                text.setInputType(inputType);
            }
            text.requestFocus();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try
            {
                Context context = PxEmbedMgr.GetMainContext();
                // A layout with this name in the host package takes priority. getIdentifier
                // returns 0 when the host has no such layout, and the library's own layout is then
                // used. The edit text id below is resolved the same way.
                int intLayoutId = context.getResources().getIdentifier("px_soft_input_delegate", "layout", context.getPackageName());
                if( intLayoutId == 0) {
                    setContentView(com.rallaria.gamelet.api.R.layout.px_soft_input_delegate);
                }
                else {
                    setContentView(intLayoutId);
                }

                int intEditTextId = context.getResources().getIdentifier("px_edit_text_delegate", "id", context.getPackageName());
                if(intEditTextId == 0) {
                    mET = (PxOverlayedEditText) findViewById(com.rallaria.gamelet.api.R.id.px_edit_text_delegate);
                }
                else {
                    mET = (PxOverlayedEditText) findViewById(intEditTextId);
                }

                if(mET != null) {
                    modifyEditTextAttribute(mET, getIntent());
                    mET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Only the Done action closes the editor, and closing sends the text
                            // through onDestroy. Returning true consumes every action, so other
                            // keys such as Next do nothing.
                            if(actionId == EditorInfo.IME_ACTION_DONE) {
                                finish();
                            }
                            return true;
                        }
                    });
                }
                else {
                    PxLog.Error("findViewById(R.id.px_edit_text_delegate) null");
                }
            }
            catch (Exception e) {
                PxLog.Error("can not found px_soft_input_delegate in layout, Exception:"+e.toString());
            }

            // The window fills the screen width but only wraps its content in height, and it sits
            // at the bottom, so the editor appears as a strip.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.BOTTOM);

            // The instance is registered even if the layout could not be loaded, so the finish
            // broadcast can still close it.
            gCurrentEditorActivity = this;
        }

        @Override
        protected void onDestroy() {
            // The field is cleared only when it still points to this instance, so an older editor
            // being destroyed does not unregister a newer one.
            if(gCurrentEditorActivity == this) {
                gCurrentEditorActivity = null;
            }
            if(mET != null) {
                // The termin, enter and escape flags are all true, which tells the native view
                // that input is finished. The text is forwarded only if a view id is still active
                // in PxInputSystem.
                PxInputSystem.OnKeyboardInput(mET.getText().toString(), true, true, true);
            }
            super.onDestroy();
        }
    }
}
