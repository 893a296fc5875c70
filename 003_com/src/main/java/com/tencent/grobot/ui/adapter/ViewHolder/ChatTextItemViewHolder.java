package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.tencent.grobot.R;
import com.tencent.grobot.common.RichTextUtils;
import com.tencent.grobot.common.model.AnsTextNode;

/**
 * The robot's text bubble. Anchors in the text become links (RichTextUtils); a bubble with an
 * actionUrl reports a click with the node.
 */
public class ChatTextItemViewHolder extends BaseViewHolder<AnsTextNode> {

    private Context context;
    private TextView textView;

    public ChatTextItemViewHolder(Context context, int type, OnItemClickListener clickListener) {
        super(context, null, R.layout.chat_ser_text, type, clickListener);
        this.context = context;
        textView = (TextView) itemView.findViewById(R.id.chat_content);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object node = v.getTag();
                if (ChatTextItemViewHolder.this.clickListener != null && node instanceof AnsTextNode
                        && !TextUtils.isEmpty(((AnsTextNode) node).actionUrl)) {
                    ChatTextItemViewHolder.this.clickListener.onItemClick(v, getAdapterPosition(), viewHolderType, node);
                }
            }
        });
    }

    @Override
    public void bindData(AnsTextNode data) {
        if (data != null) {
            textView.setTag(data);
            CharSequence text = RichTextUtils.getInstance().getEmotionContent(context, (int) textView.getTextSize(), data.text);
            textView.setText(text != null ? text : "");
        }
    }
}
