/*
 * Shows one timestamp row in the chat list. bindData writes either a "new message" marker string
 * or the node's time, and uses only hour and minute when that time falls on today. The Context is
 * kept so the string resource can be looked up at bind time.
 */
package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.widget.TextView;

import com.tencent.grobot.R;
import com.tencent.grobot.common.DataConvert;
import com.tencent.grobot.common.model.TimestampNode;

public class ChatTimestampViewHolder extends BaseViewHolder<TimestampNode>
{

    Context context;
    TextView timestamp;


    public ChatTimestampViewHolder(Context context, int type, OnItemClickListener listener)
    {
        super(context,null, R.layout.chat_timestamp_layout,type,listener);
        this.context = context;
        timestamp = (TextView)itemView.findViewById(R.id.chat_timestamp);
    }



    @Override
    public void bindData(TimestampNode data)
    {
        // A null node leaves the row's previous text in place.
        if(data != null)
        {
            String timeString = "";
            // The marker flag wins, so the timestamp is not read at all in that case.
            if(data.isShowLatestTime)
                timeString = context.getString(R.string.chat_new_message);
            else
            {
                timeString = DataConvert.getDateToString(data.timestamp,"yyyy年MM月dd日 HH:mm");
                if(DataConvert.isToday(data.timestamp))
                {
                    // In the pattern, positions 0 to 11 hold year, month, day and the space, so
                    // characters 12 up to 17 are exactly "HH:mm".
                    timeString = timeString.substring(12,17);
                }
            }
            timestamp.setText(timeString);
        }
    }
}
