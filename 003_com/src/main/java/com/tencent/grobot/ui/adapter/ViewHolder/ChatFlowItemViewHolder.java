/*
 * Draws a process-flow answer. It shows a date, a name and a history line, then one FlowItemView
 * per flow step in a vertical container. Tapping the right-hand area reports the bound AnsFlowNode
 * to the shared listener through the view's tag, which bindData sets.
 */
package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.grobot.R;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.common.model.AnsFlowNode;
import com.tencent.grobot.ui.view.FlowItemView;

public class ChatFlowItemViewHolder extends BaseViewHolder<AnsFlowNode> {

    private Context context;
    private TextView dateView;
    private TextView countView;
    private TextView historyView;
    private LinearLayout rightLayout;
    private LinearLayout flowContainer;
    public ChatFlowItemViewHolder(Context context, int type, final OnItemClickListener clickListener) {
        super(context, null, R.layout.chat_ser_flow, type, clickListener);
        this.context = context;
        dateView = (TextView)itemView.findViewById(R.id.title_date);
        countView = (TextView)itemView.findViewById(R.id.title_count);
        historyView = (TextView)itemView.findViewById(R.id.title_history);
        rightLayout = (LinearLayout)itemView.findViewById(R.id.right_layout);
        // The tag read here is the AnsFlowNode stored by the latest bindData. getAdapterPosition
        // gives the row's current place in the list.
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null){
                    clickListener.onItemClick(v, getAdapterPosition(),viewHolderType,v.getTag());
                }
            }
        });

        flowContainer = (LinearLayout)itemView.findViewById(R.id.flow_contain);
        // Adds 10dp of horizontal padding, converted to pixels for the device density.
        flowContainer.setPadding(ViewUtils.dip2px(context,10),0,
                ViewUtils.dip2px(context,10),0);
    }

    @Override
    public void bindData(AnsFlowNode data) {
        if (null != data){
            dateView.setText(context.getResources().getString(R.string.chat_flow_time,
                    data.timePeriod));
            countView.setText(data.name);
            historyView.setText(data.history);
            // Keeps the node on the clickable view so the click handler can return it without a
            // field.
            rightLayout.setTag(data);
            // Recycled holders still hold the previous node's steps. Without clearing, steps from
            // earlier binds would pile up.
            flowContainer.removeAllViews();
            if (data.flowList != null){
                int len = data.flowList.size();
                for (int i = 0; i < len; i++){
                    AnsFlowNode.FlowElement elem = data.flowList.get(i);
                    FlowItemView view = new FlowItemView(context);
                    flowContainer.addView(view);
                    // Only the first step gets true, so it can be styled apart from the rest.
                    view.refreshData(elem,i == 0);
                }
            }
        }
    }


}
