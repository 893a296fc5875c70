/*
 * Renders a hot-questions card with a title and up to three clickable question rows. bindData tags
 * each shown row with its QuestionElement. The one shared actionListener reports a tap with that
 * tag as the data, together with the adapter position and holder type. Rows past the list size are
 * hidden. The third row is hidden through its enclosing layout, not through the text view itself.
 */
package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.grobot.R;
import com.tencent.grobot.common.model.HotQuNode;
import com.tencent.grobot.presenter.jce.QuestionElement;

public class OptionHotViewHolder extends BaseViewHolder<HotQuNode.HotQuElement>
{
    private TextView titleView ;
    private TextView hotContent1,hotContent2,hotContent3;
    private RelativeLayout hotLayout3;


    /**
     * One listener serves all three rows; the tag set in bindData tells which question was picked,
     * and the position is read when the tap happens.
     */
    private View.OnClickListener actionListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(clickListener != null)
            {
                clickListener.onItemClick(v,getAdapterPosition(),viewHolderType,v.getTag());
            }
        }
    };

    public OptionHotViewHolder(Context context, ViewGroup parent, int type, OnItemClickListener listener)
    {
        super(context,null, R.layout.option_hot_item,type,listener);

        titleView = (TextView)itemView.findViewById(R.id.hot_title);
        hotContent1 = (TextView)itemView.findViewById(R.id.hot_content1);
        hotContent1.setOnClickListener(actionListener);

        hotContent2 = (TextView)itemView.findViewById(R.id.hot_content2);
        hotContent2.setOnClickListener(actionListener);

        hotContent3 = (TextView)itemView.findViewById(R.id.hot_content3);
        hotContent3.setOnClickListener(actionListener);

        hotLayout3 = (RelativeLayout)itemView.findViewById(R.id.hot_layout3);

    }

    @Override
    public void bindData(HotQuNode.HotQuElement data)
    {
        // A null contentList skips the whole bind, title included.
        if(data != null && data.contentList != null)
        {
            titleView.setText(data.title);
            int count = data.contentList.size();
            // With zero entries the rows are left untouched, keeping any earlier text and
            // tags. Only the title changes.
            if(count > 0)
            {
                // The first row is never hidden, so it always shows the first entry when there is
                // at least one.
                QuestionElement element1 = data.contentList.get(0);
                hotContent1.setTag(element1);
                hotContent1.setText(element1.question_display_text);

                // Example: with two entries, rows one and two are filled and shown, and hotLayout3
                // is gone. Entries past the third are ignored.
                if(count > 1)
                {
                    QuestionElement element2 = data.contentList.get(1);
                    hotContent2.setTag(element2);
                    hotContent2.setText(element2.question_display_text);
                    // Visibility is set back explicitly because a recycled holder may have hidden
                    // this row for an earlier, shorter list.
                    hotContent2.setVisibility(View.VISIBLE);
                }
                else
                {
                    hotContent2.setVisibility(View.GONE);
                }

                if(count > 2)
                {
                    QuestionElement element3 = data.contentList.get(2);
                    hotContent3.setTag(element3);
                    hotContent3.setText(element3.question_display_text);
                    // The whole third layout is toggled rather than hotContent3, so anything else
                    // inside that layout appears and disappears with it.
                    hotLayout3.setVisibility(View.VISIBLE);
                }
                else
                {
                    hotLayout3.setVisibility(View.GONE);
                }
            }
        }
    }
}
