package com.tencent.grobot.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Chat list with a refresh header row above the data rows (getHeaderCount() is 1: list positions
 * are data positions plus one). Pulling down while at the top shows the header and asks the
 * refresh listener for older messages; stopRefresh hides it again.
 */
public class ChatRecyclerView extends RecyclerView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int HEADER_TYPE = Integer.MIN_VALUE;
    private static final int PULL_DISTANCE_DP = 40;
    private OnRefreshListener refreshListener;
    private boolean refreshing = false;
    private float downY = -1;
    private TextView header;

    public ChatRecyclerView(Context context) {
        this(context, null);
    }

    public ChatRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        header = new TextView(context);
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setGravity(Gravity.CENTER);
        header.setText("…");
        header.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter != null ? new HeaderAdapter(adapter) : null);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void stopRefresh(boolean hasMore) {
        refreshing = false;
        header.setVisibility(View.GONE);
    }

    public int getHeaderCount() {
        return 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                break;
            case MotionEvent.ACTION_UP:
                float pulled = e.getY() - downY;
                if (downY >= 0 && pulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density
                        && !canScrollVertically(-1) && !refreshing && refreshListener != null) {
                    refreshing = true;
                    header.setVisibility(View.VISIBLE);
                    refreshListener.onRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    /** The header row, then the wrapped adapter's rows (its changes are passed on shifted by one). */
    @SuppressWarnings("unchecked")
    private class HeaderAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;

        HeaderAdapter(Adapter adapter) {
            inner = adapter;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + 1, count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + 1, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + 1, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? HEADER_TYPE : inner.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == HEADER_TYPE) {
                return new ViewHolder(header) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position > 0) {
                inner.onBindViewHolder(holder, position - 1);
            }
        }
    }
}
