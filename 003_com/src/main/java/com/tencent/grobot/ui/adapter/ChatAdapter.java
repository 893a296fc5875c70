/*
 * Maps each chat node to the view holder that draws it, and updates the sending state of a
 * question row in place. RecyclerView asks getItemViewTypeByPosition for a row's type, which is
 * the node's own getType() value, and then asks buildViewHolder for a holder built for that type.
 * refreshItem and findQuTextNode work together: the search finds the node, stores its index in
 * node.position, and that index is what gets redrawn.
 */
package com.tencent.grobot.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.tencent.grobot.common.model.BaseNode;
import com.tencent.grobot.common.model.QuTextNode;
import com.tencent.grobot.ui.adapter.ViewHolder.BaseViewHolder;
import com.tencent.grobot.ui.adapter.ViewHolder.ChatFlowItemViewHolder;
import com.tencent.grobot.ui.adapter.ViewHolder.ChatGiftItemViewHolder;
import com.tencent.grobot.ui.adapter.ViewHolder.ChatHotQuItemViewHolder;
import com.tencent.grobot.ui.adapter.ViewHolder.ChatOptItemViewHolder;
import com.tencent.grobot.ui.adapter.ViewHolder.ChatPicItemViewHolder;
import com.tencent.grobot.ui.adapter.ViewHolder.ChatQuItemViewHolder;
import com.tencent.grobot.ui.adapter.ViewHolder.ChatTextItemViewHolder;
import com.tencent.grobot.ui.adapter.ViewHolder.ChatTimestampViewHolder;
import com.tencent.grobot.ui.adapter.ViewHolder.ChatToolItemViewHolder;

public class ChatAdapter extends BaseViewAdapter<BaseNode> {

    public ChatAdapter(Context context){
        super(context);
    }

    @Override
    protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // Types not listed in the switch return null, and so does the 0 that
        // getItemViewTypeByPosition returns for a missing node.
        BaseViewHolder viewHolder = null;
        switch (viewType) {
            case 1: // 文本回复
                viewHolder = new ChatTextItemViewHolder(context,viewType,clickListener);
                break;
            case 6:    // 列表申请
                viewHolder = new ChatPicItemViewHolder(context,viewType,clickListener);
                break;
            case 22:   // 选项
                viewHolder = new ChatOptItemViewHolder(context,viewType,clickListener);
                break;
            case 5: // 办理流程
                viewHolder = new ChatFlowItemViewHolder(context,viewType,clickListener);
                break;
            case 21:  // 文本提问
                viewHolder = new ChatQuItemViewHolder(context,viewType,clickListener);
                break;
            case 7:   // 热门提问
                viewHolder = new ChatHotQuItemViewHolder(context,viewType,clickListener);
                break;
            case 30:    // 扩展
                viewHolder = new ChatToolItemViewHolder(context,viewType,clickListener);
                break;
            case 31:    // 时间戳
                // The timestamp row gets no click listener. Every other holder shares the
                // adapter's clickListener.
                viewHolder = new ChatTimestampViewHolder(context,viewType,null);
                break;
            case 8:
                viewHolder = new ChatGiftItemViewHolder(context, viewType, clickListener);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    protected int getItemViewTypeByPosition(int position) {
        // A null list, a position past the end or a null node each give type 0 instead of
        // throwing.
        if (null != datas && position < datas.size()){
            BaseNode node = datas.get(position);
            if (null != node)
                return node.getType();
        }

        return 0;
    }

    @Override
    public void refreshItem(int position, int questionOrderId,int state) {
        // Out-of-range positions are rejected. Position 0 is valid: the init question is built
        // there.
        if (null == datas || position < 0 || position >= datas.size())
            return;

        QuTextNode node = findQuTextNode(position, questionOrderId);
        Log.d("ChatAdapter","node = " + node);
        if (null != node){
            node.quSendingState = state;
            // Uses the index found by the search, not the position argument, because the matching
            // node may sit later in the list.
            notifyItemChanged(node.position);
        }

    }

    /**
     * Scans forward from position to the end of the list for the first QuTextNode whose
     * questionOrderId matches. Nodes before position are never checked. Example: position 3,
     * questionOrderId 7, and index 5 holds a QuTextNode with id 7, so node.position becomes 5 and
     * that node is returned.
     */
    private QuTextNode findQuTextNode(int position,int questionOrderId){
        QuTextNode node = null;
        // A negative questionOrderId never matches, so the search is skipped and null is returned.
        if (null == datas || position < 0 || position >= datas.size() || questionOrderId < 0)
            return null;

        int len = datas.size();
        for (int i = position;i < len;i++){
            BaseNode baseNode = datas.get(i);
            if (null != baseNode && baseNode instanceof QuTextNode){
                QuTextNode quTextNode = (QuTextNode)baseNode;
                if (quTextNode.questionOrderId == questionOrderId) {
                    node = quTextNode;
                    node.position = i;
                    break;
                }
            }
        }

        return node;
    }
}
