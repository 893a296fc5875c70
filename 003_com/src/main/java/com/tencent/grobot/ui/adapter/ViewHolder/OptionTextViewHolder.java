/*
 * Shows a single text option and reports taps. bindData stores the OptionItem as the item view's
 * tag and displays its option_text. The click handler passes that tag, with the adapter position
 * and holder type, to clickListener.
 */
package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.grobot.R;
import com.tencent.grobot.presenter.jce.OptionItem;

public class OptionTextViewHolder extends BaseViewHolder<OptionItem>
{
    private TextView textView;

    public OptionTextViewHolder(Context context, ViewGroup parent, int type, OnItemClickListener listener)
    {
        super(context,parent, R.layout.option_text_item,type,listener);
        textView = (TextView)itemView.findViewById(R.id.option_text_item_layout);
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(clickListener != null)
                {
                    clickListener.onItemClick(v,getAdapterPosition(),viewHolderType,v.getTag());
                }
            }
        });
    }

    @Override
    public void bindData(OptionItem data)
    {
        // A null item changes nothing, so the view keeps the previous item's text and tag, and a
        // tap would report that item.
        if(data != null)
        {
            itemView.setTag(data);
            textView.setText(data.option_text);
        }
    }
}
