/*
 * Base for the chat row holders. The constructor inflates the row layout, then stores the view
 * type and click listener that subclasses pass on when a row is tapped.
 */
package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder{

    public BaseViewHolder(Context context, ViewGroup parent, int resId,int type,OnItemClickListener clickListener) {
        // Inflates without attaching to parent. The subclasses shown here pass a null parent.
        super(LayoutInflater.from(context).inflate(resId,parent,false));
        viewHolderType = type;
        this.clickListener = clickListener;
    }

    /**
     * Stays the same for the holder's lifetime and is reported as the type argument of
     * onItemClick.
     */
    protected int viewHolderType;

    protected OnItemClickListener clickListener;

    public interface OnItemClickListener {
        /**
         * obj is whatever the holder chooses to hand back, often a view's tag or the bound node.
         */
        void onItemClick(View view, int position, int type, Object obj);
    }

    public abstract void bindData(T data);
}
