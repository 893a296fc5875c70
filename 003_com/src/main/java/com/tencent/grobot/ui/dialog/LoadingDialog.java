/*
 * A loading indicator dialog. initView sets its layout over a transparent window background and
 * turns off closing by an outside tap. The text view is looked up, but nothing in this class
 * changes its text.
 */
package com.tencent.grobot.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Window;
import android.widget.TextView;

import com.tencent.grobot.R;

/**
 * 加载提示弹框
 *
 */

public class LoadingDialog extends SafeDialog
{

    private TextView textView;

    public LoadingDialog(@NonNull Context context)
    {
        super(context);
    }

    @Override
    protected void initView()
    {
        Window window = getWindow();
        window.setContentView(R.layout.dialog_loading);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        textView = (TextView)window.findViewById(R.id.connect_text);
        setCanceledOnTouchOutside(false);
    }


}
