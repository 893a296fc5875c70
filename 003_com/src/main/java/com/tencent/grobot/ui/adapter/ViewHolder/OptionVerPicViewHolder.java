/*
 * Binds one picture card with a caption; ChatToolItemViewHolder builds these for its horizontal
 * strip. The bound element is kept as the item view's tag. The click handler reports that tag with
 * the adapter position and holder type.
 */
package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.R;
import com.tencent.grobot.common.model.BaseNode;
import com.tencent.grobot.ui.ImageBridge;

public class OptionVerPicViewHolder extends BaseViewHolder<BaseNode.PicStyleElement>
{

    private ImageView imageView;
    private TextView descText;

    public OptionVerPicViewHolder(Context context, ViewGroup parent, int type, OnItemClickListener listener)
    {
        super(context,parent, R.layout.option_ver_image_item,type,listener);
        imageView = (ImageView)itemView.findViewById(R.id.chat_picture);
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
            itemView.setTag(data);
            // Unlike OptionPicViewHolder, the caption is never hidden; an empty coverText just
            // leaves the line blank.
            descText.setText(data.coverText);
            int picRes = R.drawable.tips_pic_default;
            // Setting the default picture first clears any image left from a previous bind until
            // the load finishes.
            imageView.setImageResource(picRes);
            // This card loads the full imageUrl, not thumbImageUrl.
            ImageBridge.loadImage(GRobotApplication.self(),data.imageUrl,-1,-1,3,imageView);
        }
    }
}
