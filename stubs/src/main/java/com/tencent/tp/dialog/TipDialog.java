/*
 * Stand-in for the TP anti-cheat SDK's tip dialog (com.tencent.tp.dialog.TipDialog): an AlertDialog with a
 * title, a message, a left button and an optional right button, each press told to its ButtonListener.
 */
package com.tencent.tp.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class TipDialog {
    public interface ButtonListener {
        void onClick(TipDialog dialog);
    }

    private final Context context;
    private boolean modal = false;
    private AlertDialog dialog = null;

    public TipDialog(Context context) {
        this.context = context;
    }

    /** A modal dialog can't be cancelled with the back key or by touching outside. */
    public void setModal(boolean modal) {
        this.modal = modal;
    }

    /** Both buttons report to the one listener; a null right button text leaves that button out. */
    public void showDialog(String title, String msg, String leftButton, String rightButton, ButtonListener listener) {
        showDialog(title, msg, leftButton, rightButton, listener, listener);
    }

    public void showDialog(String title, String msg, String leftButton, String rightButton,
                           ButtonListener leftListener, ButtonListener rightListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(!modal)
                .setPositiveButton(leftButton, press(leftListener));
        if (rightButton != null) {
            builder.setNegativeButton(rightButton, press(rightListener));
        }
        dialog = builder.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private DialogInterface.OnClickListener press(final ButtonListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (listener != null) {
                    listener.onClick(TipDialog.this);
                }
            }
        };
    }
}
