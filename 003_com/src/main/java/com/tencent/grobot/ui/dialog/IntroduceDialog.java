/*
 * A full-screen introduction overlay that closes on any tap on its root view. It reports event 31
 * with code 1 when its views are built and with code 2 when a tap dismisses it.
 */
package com.tencent.grobot.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.grobot.R;
import com.tencent.grobot.ui.LogBridge;

public class IntroduceDialog  extends SafeDialog implements View.OnClickListener{
    private Context context;

    public IntroduceDialog(@NonNull Context context)
    {
        super(context);
        this.context = context;
    }

    @Override
    protected void initView()
    {
        Window window = getWindow();
        // The no-title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setContentView(R.layout.dialog_introduce);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Top-left gravity together with the fullscreen flag places the window from the screen
        // origin, so it covers the whole screen.
        window.setGravity(Gravity.LEFT|Gravity.TOP);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        window.findViewById(R.id.root).setOnClickListener(this);
        // log report
        LogBridge.report(31, 1, null);
    }

    @Override
    protected void initData()
    {
        setFullScreen(true);
    }

    @Override
    public void onClick(View v) {
        // log report
        LogBridge.report(31, 2, null);
        dismissCustomDialog();
    }

    public void setSimulator(){
    }
}
