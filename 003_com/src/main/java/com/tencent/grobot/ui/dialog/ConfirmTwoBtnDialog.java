/*
 * A two-button confirmation dialog with title and message text. initView inflates the layout and
 * looks up the views, and initData turns off closing by an outside tap. The setters write into the
 * fields found in initView, so they work only after initView has run. Each button handler
 * dismisses the dialog before calling the caller's listener.
 */
package com.tencent.grobot.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.grobot.R;

/**
 * 确认二次提醒弹框
 */

public class ConfirmTwoBtnDialog extends SafeDialog
{
    private TextView titleView;
    private TextView contentView;
    private Button exitBtn;
    private Button conformBtn;

    public ConfirmTwoBtnDialog(@NonNull Context context)
    {
        super(context);
    }

    @Override
    protected void initView()
    {
        Window window = getWindow();
        // Android requires requestFeature before setContentView, or it throws at runtime.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setContentView(R.layout.dialog_two_btn);
        // A transparent window background lets only the layout's own shape show.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        titleView = (TextView)window.findViewById(R.id.dialog_title);
        contentView = (TextView)window.findViewById(R.id.dialog_content);
        exitBtn = (Button)window.findViewById(R.id.dialog_exit);
        conformBtn = (Button)window.findViewById(R.id.dialog_conform);
    }

    @Override
    protected void initData()
    {
        // An outside tap no longer closes the dialog, so the user has to press one of the buttons.
        // This call does not affect the back key.
        setCanceledOnTouchOutside(false);
    }

    public void setTitleText(String text)
    {
        titleView.setText(text);
    }

    public void setContentText(String text)
    {
        contentView.setText(text);
    }

    /**
     * A null listener still makes the button dismiss the dialog. Calling this again replaces the
     * earlier handler.
     */
    public void setConform(String text, final View.OnClickListener conformListener)
    {
        conformBtn.setText(text);
        conformBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissing first means the caller's listener runs with the dialog already
                // closing, so it can open another dialog without stacking.
                dismissCustomDialog();

                if(conformListener != null)
                {
                    conformListener.onClick(v);
                }
            }
        });
    }
    public void setConfirmBg(int resId){
        conformBtn.setBackgroundResource(resId);
    }
    public void setCancelBg(int resId){
        exitBtn.setBackgroundResource(resId);
    }
    /**
     * Works like setConform for the other button: it dismisses first, then calls the optional
     * listener.
     */
    public void setCancle(String text,final View.OnClickListener exitListener)
    {
        exitBtn.setText(text);
        exitBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissCustomDialog();

                if(exitListener != null)
                {
                    exitListener.onClick(v);
                }
            }
        });
    }
}
