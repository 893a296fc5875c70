package com.tencent.grobot.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.tencent.grobot.ui.adapter.ViewHolder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter base: subclasses pick a view type per position and build its holder; the holder
 * binds the item at its position. Null lists are taken as empty.
 */
public abstract class BaseViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context context;
    protected List<T> datas = new ArrayList<T>();
    protected BaseViewHolder.OnItemClickListener clickListener;

    public BaseViewAdapter(Context context) {
        this.context = context;
    }

    protected abstract BaseViewHolder buildViewHolder(ViewGroup parent, int viewType);

    protected abstract int getItemViewTypeByPosition(int position);

    public void setClickListener(BaseViewHolder.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDatas(List<T> list) {
        datas = new ArrayList<T>();
        if (list != null) {
            datas.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Appends at the end. */
    public void addItems(List<T> list) {
        if (list != null && list.size() > 0) {
            int start = datas.size();
            datas.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }
    }

    /** Inserts at the top. */
    public void insertItems(List<T> list) {
        if (list != null && list.size() > 0) {
            datas.addAll(0, list);
            notifyItemRangeInserted(0, list.size());
        }
    }

    public void deleteItem(int position) {
        if (position >= 0 && position < datas.size()) {
            datas.remove(position);
            notifyItemRemoved(position);
        }
    }

    public List<T> getDatas() {
        return datas;
    }

    /** Redraws the item; subclasses may also change its state. */
    public void refreshItem(int position, int questionOrderId, int state) {
        if (position >= 0 && position < datas.size()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewTypeByPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bindData(datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
