/*
 * Base dialog that wraps show, dismiss and back press so their exceptions are logged instead of
 * thrown, and gives subclasses a fixed setup order. The constructor requests a title-less window
 * and checks that the owning context is a live Activity, then stores the context and calls
 * initView followed by initData. Subclasses override destoryView to release resources; it runs
 * before dismissCustomDialog dismisses and before a cancelable back press. The cancelable field
 * mirrors the Dialog's cancel setting so onBackPressed can honour it.
 */
package com.tencent.grobot.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.grobot.common.TLog;
import com.tencent.grobot.common.ViewUtils;

public abstract class SafeDialog extends Dialog {
    protected Context context;
    private boolean cancelable = true;
    public SafeDialog(@NonNull Context context) {
        this(context,0);
    }
    public SafeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        try {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Skip view setup unless the owner is a live activity
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                // isDestroyed exists only from API 18, so older devices rely on the isFinishing
                // check alone.
                if (Build.VERSION.SDK_INT >= 18) {
                    if (((Activity) context).isDestroyed()) {
                        return;
                    }
                }
            } else {
                // When the owner is not an Activity or is finishing, context stays null and
                // initView and initData are skipped, so a subclass's views are never looked up.
                return;
            }
        } catch (Exception e) {
            // If the check itself throws, the exception is logged and setup continues as if the
            // owner were live.
            TLog.d("TGClubDialog", ".isFinishing " + e);
        }
        this.context = context;
        initView();
        initData();
    }

    protected abstract void initView();

    protected void initData(){}

    public void setFullScreen(boolean isFull) {
        if(isFull) {
            WindowManager.LayoutParams p = getWindow().getAttributes();
            p.width = ViewUtils.getScreenWithPixels(context);
            p.height = ViewUtils.getScreenHeightPixels(context);
            p.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }
    }

    public void showCustomDialog() {
        try {
            if (!isShowing()) {
                show();
            }
        } catch (Exception e) {
            TLog.e("TGClubVDialog", "mDialog.show();" + e);
        }
    }

    public void dismissCustomDialog() {
        try {
            TLog.d("TGClubVDialog", "dismissCustomDialog");
            destoryView();
            dismiss();
        } catch (Exception e) {
            TLog.e("TGClubVDialog", "mDialog.dismiss();" + e);
        }
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // In Dialog, cancel-on-touch-outside implies cancelable, so the flag is raised to match;
        // passing false leaves it unchanged.
        if (cancel) {
            cancelable = true;
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling cancels the dialog when it is cancelable; the destoryView hook
        // runs first in that case.
        if (!cancelable) {
            return;
        }
        try {
            destoryView();
        } catch (Exception e) {
            TLog.e("TGClubVDialog", "destoryView();" + e);
        }
        super.onBackPressed();
    }

    protected void destoryView() {

    }
}
