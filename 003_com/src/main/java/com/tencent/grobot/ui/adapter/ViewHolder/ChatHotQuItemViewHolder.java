/*
 * Shows hot questions as a horizontal list. The holder owns an inner adapter of
 * OptionHotViewHolder items, and bindData replaces that adapter's data with the node's hotQuItems.
 */
package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.grobot.R;
import com.tencent.grobot.common.model.HotQuNode;
import com.tencent.grobot.ui.adapter.BaseViewAdapter;
import com.tencent.grobot.ui.view.OptionHorizontalView;

public class ChatHotQuItemViewHolder extends BaseViewHolder<HotQuNode> {

    private OptionHorizontalView horizontalView;
    private BaseViewAdapter adapter;

    public ChatHotQuItemViewHolder(Context context, int type, OnItemClickListener clickListener) {
        super(context, null, R.layout.chat_hot_option, type, clickListener);
        horizontalView = (OptionHorizontalView)itemView.findViewById(R.id.item_hot_view);
        adapter = new BaseViewAdapter<HotQuNode.HotQuElement>(context) {
            @Override
            protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
                // Inner items get the outer holder's viewHolderType, not the inner viewType, so
                // clicks report the hot-question row type.
                OptionHotViewHolder holder = new OptionHotViewHolder(context,parent,viewHolderType,clickListener);
                return holder;
            }

            @Override
            protected int getItemViewTypeByPosition(int position) {
                // All inner items share one layout, so one type is enough.
                return 1;
            }
        };
        adapter.setClickListener(clickListener);
        horizontalView.setAdapter(adapter);
    }

    @Override
    public void bindData(HotQuNode data) {
        if (null != data && adapter != null){
            // Swaps the inner list on every bind, so a recycled holder shows the new node's items.
            adapter.setDatas(data.hotQuItems);
        }
    }
}
