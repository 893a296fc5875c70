/*
 * Shows a gift image with a claim button. The button sends a claim request through
 * PresenterService. On success it marks the node as claimed and saves that status to the database
 * on a background thread. The giftNode field always holds the last bound node, and it links the
 * click handler, the async callback and the cache write.
 */
package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.R;
import com.tencent.grobot.common.ToastUtils;
import com.tencent.grobot.common.model.AnsGiftNode;
import com.tencent.grobot.common.model.BaseNode;
import com.tencent.grobot.common.thread.TemporaryThreadPool;
import com.tencent.grobot.core.GRobot;
import com.tencent.grobot.core.IServiceCallback;
import com.tencent.grobot.db.DBService;
import com.tencent.grobot.presenter.PresenterService;
import com.tencent.grobot.ui.ImageBridge;
import com.tencent.grobot.ui.LogBridge;

public class ChatGiftItemViewHolder extends BaseViewHolder<AnsGiftNode> {


    private AnsGiftNode giftNode = null;
    private ImageView imageView;
    private Button expandView;

    public ChatGiftItemViewHolder(Context context, int type, OnItemClickListener clickListener) {
        super(context, null, R.layout.chat_gift_layout, type, clickListener);
        imageView = (ImageView) itemView.findViewById(R.id.git_image);
        expandView = (Button) itemView.findViewById(R.id.img_expand_view);
        expandView.setVisibility(View.VISIBLE);
        expandView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(final View v) {
                // Reports the click before any check. The label is "amsId-groupId", or an empty
                // string when nothing is bound.
                LogBridge.report(10, 2, giftNode!=null?(giftNode.getAmsId()+"-"+giftNode.getGroupId()):"");
                final PresenterService presenterService = (PresenterService) GRobot.getInstance().getServices(PresenterService.class.getSimpleName());
                if (null != presenterService && giftNode != null) {
                    // Captures the node at click time, so the callback updates the node that was
                    // clicked even if the holder is rebound later.
                    final AnsGiftNode node = giftNode;

                    presenterService.obtainGift(node.getAmsId(), node.getGroupId(), new IServiceCallback() {
                        @Override
                        public void onResult(int err, String msg, Object... args) {

                            // err 0 is success. Other codes pick one of three toast strings, and
                            // any code not matched shows chat_get_gift_fail.
                            if (err == 0) {
                                node.status = 1;
                                // Saves status 1 for the captured node, whichever node the holder
                                // now shows.
                                updateStatusToCache(node);
                                // Changes the button only if the holder still shows the same node.
                                // A recycled holder bound to another gift keeps its own look.
                                if (giftNode == node) {
                                    expandView.setBackgroundResource(R.drawable.dialog_btn_getted);
                                }
                            } else if (err == 400002){
                                ToastUtils.getInstance().showTextToast(v.getContext(),v.getContext().getResources().getString(R.string.chat_get_gift_received),0);
                            } else if (err == 400004){
                                ToastUtils.getInstance().showTextToast(v.getContext(),v.getContext().getResources().getString(R.string.chat_get_gift_toomore),0);
                            } else {
                                ToastUtils.getInstance().showTextToast(v.getContext(),v.getContext().getResources().getString(R.string.chat_get_gift_fail),0);
                            }
                        }
                    });
                }

            }
        });
    }

    @Override
    public void bindData(AnsGiftNode data) {
        if (data != null) {
            giftNode = data;
            // Status 1 gets the claimed background and text colour. Any other value gets the
            // unclaimed pair.
            if (giftNode.status == 1) {
                expandView.setBackgroundResource(R.drawable.dialog_btn_getted);
                expandView.setTextColor(expandView.getResources().getColor(R.color.gift_getted_color));
            } else {
                expandView.setBackgroundResource(R.drawable.dialog_btn_get);
                expandView.setTextColor(expandView.getResources().getColor(R.color.gift_get_color));
            }

            imageView.setImageResource(-1);

            // Uses the first gift picture, preferring imageUrl and falling back to thumbImageUrl.
            // An empty gifList leaves the url empty.
            String url = "";
            if (data.gifList.size() > 0) {
                BaseNode.PicStyleElement item = data.gifList.get(0);
                if (!TextUtils.isEmpty(item.imageUrl)) {
                    url = item.imageUrl;
                } else {
                    url = item.thumbImageUrl;
                }
            }

            ImageBridge.loadImage(GRobotApplication.self(), url, -1, -1, 3, imageView);
        }
    }

    /**
     * Saves the status of the node currently bound, and does nothing if none is bound.
     */
    public void updateStatusToCache() {
        updateStatusToCache(giftNode);
    }

    private void updateStatusToCache(final AnsGiftNode node) {

        if (node != null) {
            // The database write runs on a pool thread, off the caller's thread.
            TemporaryThreadPool.get().start(new Runnable() {
                @Override
                public void run() {
                    DBService dbService = (DBService) GRobot.getInstance().getServices(DBService.class.getSimpleName());
                    if (dbService != null) {
                        // Keyed by the node's timestamp as a string, with the status written to
                        // the "extra" column. Example: timestamp 42 and status 1 give update("42",
                        // "extra", "1").
                        dbService.update(String.valueOf(node.getTimestamp()), "extra", String.valueOf(node.status));
                    }
                }
            });
        }

    }
}
