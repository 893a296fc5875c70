/*
 * Shows answer options as a horizontal list of OptionTextViewHolder items. The inner adapter is
 * built once per holder and refilled with the node's optionItems on each bind. Clicks go to the
 * shared listener.
 */
package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.grobot.R;
import com.tencent.grobot.common.model.AnsOptionNode;
import com.tencent.grobot.presenter.jce.OptionItem;
import com.tencent.grobot.ui.adapter.BaseViewAdapter;
import com.tencent.grobot.ui.view.OptionHorizontalView;

public class ChatOptItemViewHolder extends BaseViewHolder<AnsOptionNode> {

    private OptionHorizontalView horizontalView;
    private BaseViewAdapter adapter;
    public ChatOptItemViewHolder(Context context, int type, OnItemClickListener clickListener) {
        super(context, null, R.layout.chat_ser_option, type, clickListener);
        horizontalView = (OptionHorizontalView)itemView.findViewById(R.id.option_item_view);
        adapter = new BaseViewAdapter<OptionItem>(context) {
            @Override
            protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
                // Inner holders are tagged with the outer row's type, so clicks look as if they
                // came from the options row.
                OptionTextViewHolder holder = new OptionTextViewHolder(context,parent,viewHolderType,clickListener);
                return holder;
            }

            @Override
            protected int getItemViewTypeByPosition(int position) {
                // Every option uses the same layout, so one constant type is returned.
                return 1;
            }
        };
        adapter.setClickListener(clickListener);
        horizontalView.setAdapter(adapter);
    }

    @Override
    public void bindData(AnsOptionNode data) {
        if (null != data && adapter != null){
            // Replaces the inner adapter's data, so items from a recycled row are not kept.
            adapter.setDatas(data.optionItems);
        }
    }
}
