/*
 * Shows a horizontally scrolling strip of picture cards inside one chat row. The constructor
 * builds an inner adapter whose cards all use OptionVerPicViewHolder. bindData then only swaps
 * that adapter's list for the node's nodeItemList. A tap on a card goes through the inner holder's
 * listener and on to clickListener.
 */
package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.grobot.R;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.common.model.AnsComponentNode;
import com.tencent.grobot.common.model.BaseNode;
import com.tencent.grobot.ui.adapter.BaseViewAdapter;
import com.tencent.grobot.ui.view.OptionHorizontalView;

public class ChatToolItemViewHolder extends BaseViewHolder<AnsComponentNode>
{

    private OptionHorizontalView pictureScrollView;
    private BaseViewAdapter adapter;

    public ChatToolItemViewHolder(Context context, int type, OnItemClickListener listener)
    {
        super(context,null, R.layout.chat_ser_picture,type,listener);

        pictureScrollView = (OptionHorizontalView)itemView.findViewById(R.id.item_picture_view);

        // The adapter is created once per holder and reused, so rebinding a recycled row only
        // replaces its data.
        adapter  = new BaseViewAdapter<BaseNode.PicStyleElement>(context)
        {
            @Override
            protected BaseViewHolder buildViewHolder(ViewGroup viewGroup, int viewType)
            {
                // The listener is null-checked at click time, so a listener set after the card was
                // built is still used.
                return new OptionVerPicViewHolder(context,viewGroup,viewHolderType,new OnItemClickListener()
                {
                    @Override
                    public void onItemClick(View view, int position, int type, Object data)
                    {
                        if(clickListener != null)
                        { clickListener.onItemClick(view,position,type,data); }
                    }
                });
            }

            @Override
            protected int getItemViewTypeByPosition(int position)
            {
                // Every position reports view type 1, so all cards in the strip are built by the
                // same holder kind.
                return 1;
            }
        };
        adapter.setClickListener(listener);

        pictureScrollView.setAdapter(adapter);
        pictureScrollView.setAdapter(adapter);
        // Only a 10dp left inset is added, so the first card is offset from the row edge and the
        // other sides keep no padding.
        pictureScrollView.setPadding(ViewUtils.dip2px(context,10),0,0,0);
    }




    @Override
    public void bindData(AnsComponentNode data)
    {
        // A null node leaves the strip showing its previous list.
        if(data != null && adapter != null)
        {
            adapter.setDatas(data.nodeItemList);
        }
    }
}
