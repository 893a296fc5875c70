/*
 * Sets up a RecyclerView that lays its items out in one horizontal, non-reversed row. Every
 * constructor routes to the three-argument one, which installs the LinearLayoutManager, so any
 * adapter set later is shown horizontally.
 */
package com.tencent.grobot.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class OptionHorizontalView extends RecyclerView {

    private Context context;
    public OptionHorizontalView(Context context) {
        this(context, null);
    }

    public OptionHorizontalView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionHorizontalView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LinearLayoutManager layout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layout);
    }

}
