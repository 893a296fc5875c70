/*
 * Draws the user's own question bubble with a sending state. quSendingState picks between a
 * spinner, a retry icon or neither. ChatAdapter.refreshItem changes that state and redraws the
 * row. Tapping the error icon hands the bound QuTextNode to the listener through the icon's tag.
 */
package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.grobot.R;
import com.tencent.grobot.common.model.QuTextNode;
import com.tencent.grobot.ui.ImageBridge;
import com.tencent.grobot.ui.view.CircleImageView;

public class ChatQuItemViewHolder extends BaseViewHolder<QuTextNode> {

    private TextView textView;
    private CircleImageView avatarImgView;
    private ProgressBar sending;
    private ImageView sendErr;

    public ChatQuItemViewHolder(Context context, int type, OnItemClickListener clickListener) {
        super(context, null, R.layout.chat_text_self, type, clickListener);
        textView = (TextView)itemView.findViewById(R.id.chat_content);
        avatarImgView = (CircleImageView)itemView.findViewById(R.id.avatar);
        sending = (ProgressBar)itemView.findViewById(R.id.sending_layout);
        sendErr = (ImageView) itemView.findViewById(R.id.send_err_layout);
        sendErr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the listener through the outer instance, because that is the field the
                // base class stores.
                if (ChatQuItemViewHolder.this.clickListener != null) {
                    // The tag is the QuTextNode set in bindData, so the listener gets the failed
                    // question.
                    ChatQuItemViewHolder.this.clickListener.onItemClick(v,getAdapterPosition(),viewHolderType,v.getTag());
                }
            }
        });
    }

    @Override
    public void bindData(QuTextNode data) {
        if (null != data){
            // Passes default_self_avatar as the image resource to loadAvatarImage.
            ImageBridge.loadAvatarImage(avatarImgView,R.drawable.default_self_avatar);
            textView.setText(data.text);
            // State 0 shows the spinner only and state 2 shows the error icon only. Any other
            // value hides both.
            if (data.quSendingState == 0) {
                sending.setVisibility(View.VISIBLE);
                sendErr.setVisibility(View.GONE);
            } else if (data.quSendingState == 2) {
                sending.setVisibility(View.GONE);
                sendErr.setVisibility(View.VISIBLE);
            } else {
                sending.setVisibility(View.GONE);
                sendErr.setVisibility(View.GONE);
            }

            // Set on every bind, so a recycled holder's icon never points at the previous
            // question.
            sendErr.setTag(data);

        }
    }
}
