/*
 * Binds one picture option: a thumbnail, an optional caption and a play-icon overlay. The bound
 * element is stored as the item view's tag. The click listener passes that tag as the click data,
 * with the adapter position and holder type.
 */
package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.R;
import com.tencent.grobot.common.model.BaseNode;
import com.tencent.grobot.ui.ImageBridge;

public class OptionPicViewHolder extends BaseViewHolder<BaseNode.PicStyleElement>
{

    private ImageView imageView;
    private ImageView playIconView;
    private TextView descText;

    public OptionPicViewHolder(Context context, ViewGroup parent, int type, OnItemClickListener listener)
    {
        super(context,parent, R.layout.option_image_item,type,listener);
        imageView = (ImageView)itemView.findViewById(R.id.chat_picture);
        playIconView = (ImageView)itemView.findViewById(R.id.chat_picture_play);
        descText = (TextView)itemView.findViewById(R.id.chat_picture_des);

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
    public void bindData(BaseNode.PicStyleElement data)
    {
        if(data != null)
        {
            // The tag is what the click handler reports, so it must be set on every bind; a null
            // element leaves the previous element as the tag.
            itemView.setTag(data);
            // Only type 3 shows the play overlay. Every other type hides it, which also clears an
            // overlay left on a recycled view.
            if(data.type == 3)
            {
                playIconView.setVisibility(View.VISIBLE);
            }
            else
            {
                playIconView.setVisibility(View.GONE);
            }

            // A null or empty coverText hides the caption completely rather than showing an empty
            // line.
            if(!TextUtils.isEmpty(data.coverText))
            {
                descText.setVisibility(View.VISIBLE);
                descText.setText(data.coverText);
            }
            else
            {
                descText.setVisibility(View.GONE);
            }
            // The default picture is set first so a recycled view does not keep showing its old
            // image while the thumbnail loads. It is also passed to the loader.
            int picRes = R.drawable.tips_pic_default;
            imageView.setImageResource(picRes);
            ImageBridge.loadImage(GRobotApplication.self(),data.thumbImageUrl,picRes,-1,3,imageView);
        }
    }
}
