/*
 * Horizontal row that turns one flow element's string list into equally wide text cells, styled as
 * either a title row or an item row.
 */
package com.tencent.grobot.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.grobot.R;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.common.model.AnsFlowNode;

public class FlowItemView extends LinearLayout {
    public FlowItemView(Context context) {
        super(context);
        buildSubview();
    }

    public FlowItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildSubview();
    }

    private void buildSubview() {
        setOrientation(HORIZONTAL);
    }

    public void refreshData(AnsFlowNode.FlowElement flowElement,boolean isTitle){
        if(flowElement != null && flowElement.itemList != null){
            // Each cell has width 0 and weight 1 against a weight sum equal to the item count, so
            // with three items each cell takes a third of the row.
            setWeightSum(flowElement.itemList.size());
            // Cells are appended after any existing children; nothing is removed first.
            for (int i=0;i<flowElement.itemList.size();i++) {
                String text = flowElement.itemList.get(i);
                // A null entry becomes an empty cell, so the column count still matches the list
                // size.
                if(text == null){
                    text = "";
                }
                TextView textView = buildTexiView(text,isTitle);
                addView(textView);
            }
        }
    }

    private TextView buildTexiView(String content,boolean isTitle){
        TextView textView = new TextView(getContext());
        // Cells are a fixed 20 dp tall, converted to pixels for this device, and their text is
        // centered vertically at size 11 sp.
        LinearLayout.LayoutParams params = new LayoutParams(0, ViewUtils.dip2px(getContext(),20),1);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        if(isTitle) {
            textView.setTextColor(getContext().getResources().getColor(R.color.flow_title_color));
        }else{
            textView.setTextColor(getContext().getResources().getColor(R.color.flow_item_text_color));
        }
        textView.setTextSize(11);
        textView.setText(content);
        return textView;
    }
}
