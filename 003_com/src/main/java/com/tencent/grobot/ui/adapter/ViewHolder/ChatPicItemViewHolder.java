/*
 * Shows a horizontally scrolling strip of pictures from an AnsComponentNode. It wraps the shared
 * click listener so the payload changes with the picture kind. For a type 2 picture that is not a
 * hyperlink, the listener gets the whole picture list. For any other picture, it gets just the
 * tapped element.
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
import com.tencent.grobot.ui.view.CircleImageView;
import com.tencent.grobot.ui.view.OptionHorizontalView;

public class ChatPicItemViewHolder extends BaseViewHolder<AnsComponentNode> {

    private CircleImageView avatarImgView;
    private OptionHorizontalView pictureScrollView;
    private BaseViewAdapter adapter;
    public ChatPicItemViewHolder(Context context, int type, OnItemClickListener clickListener) {
        super(context, null, R.layout.chat_ser_picture, type, clickListener);
        avatarImgView = (CircleImageView)itemView.findViewById(R.id.avatar);
        pictureScrollView = (OptionHorizontalView)itemView.findViewById(R.id.item_picture_view);
        adapter = new BaseViewAdapter<BaseNode.PicStyleElement>(context) {
            @Override
            protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
                // Each picture holder gets its own wrapping listener, not the shared one, so the
                // payload can be chosen per click.
                OptionPicViewHolder holder = new OptionPicViewHolder(context,parent,viewHolderType,new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, int type, Object obj) {
                        if (null != clickListener){
                            // Non-hyperlink pictures of type 2 hand over the whole list
                            if (obj instanceof BaseNode.PicStyleElement
                                    && ((BaseNode.PicStyleElement) obj).type == 2
                                    && !((BaseNode.PicStyleElement) obj).isHyperlink()){
                                // datas here is the inner adapter's list of PicStyleElement, not
                                // the chat list, and position is the index in that list.
                                clickListener.onItemClick(view,position,type,datas);

                            } else {
                                clickListener.onItemClick(view,position,type,obj);
                            }
                        }
                    }
                });
                return holder;
            }

            @Override
            protected int getItemViewTypeByPosition(int position) {
                return 1;
            }
        };
        // Also registered on the adapter, beside the wrapper given to each holder.
        adapter.setClickListener(clickListener);
        pictureScrollView.setAdapter(adapter);
        // Left-only 10dp padding, converted to pixels.
        pictureScrollView.setPadding(ViewUtils.dip2px(context,10),0,
                0,0);
    }

    @Override
    public void bindData(AnsComponentNode data) {
        if (null != data && adapter != null){
            // Refills the strip with the node's nodeItemList on every bind.
            adapter.setDatas(data.nodeItemList);
        }
    }
}
