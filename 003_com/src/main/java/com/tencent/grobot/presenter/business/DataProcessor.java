/*
 * Turns the server's answer data (AnswerItem and OptionItem lists) into the chat nodes the view
 * shows, and builds question nodes for sent text. parseAnswer is the entry point for answers: it
 * may add a timestamp node, then sends each AnswerItem to a builder chosen by its tpl_type, then
 * appends one option node. Builders return null when nothing usable is left, and the caller then
 * adds nothing. Flow answers also read a JSON table from tool_data through DataConvert and
 * parseJson. The only shared state is the static question counter in QueGenerator.
 */
package com.tencent.grobot.presenter.business;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.grobot.common.DataConvert;
import com.tencent.grobot.common.model.AnsComponentNode;
import com.tencent.grobot.common.model.AnsFlowNode;
import com.tencent.grobot.common.model.AnsGiftNode;
import com.tencent.grobot.common.model.AnsOptionNode;
import com.tencent.grobot.common.model.AnsTextNode;
import com.tencent.grobot.common.model.BaseNode;
import com.tencent.grobot.common.model.HotQuNode;
import com.tencent.grobot.common.model.QuTextNode;
import com.tencent.grobot.common.model.TimestampNode;
import com.tencent.grobot.presenter.jce.AnswerComponent;
import com.tencent.grobot.presenter.jce.AnswerItem;
import com.tencent.grobot.presenter.jce.OptionItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据处理转换类，业务逻辑
 * 请求层与view层之间的数据桥梁
 *
 */
public class DataProcessor {

    /**
     * Values of AnswerItem.tpl_type that parseAnswers switches on; any other value produces no
     * node.
     */
    public static final int ANSWER_ITEM_CONTAINER = 6;
    public static final int ANSWER_ITEM_FLOW = 5;
    public static final int ANSWER_ITEM_GIFT = 8;
    public static final int ANSWER_ITEM_HOT = 7;
    public static final int ANSWER_ITEM_PIC = 2;
    public static final int ANSWER_ITEM_TEXT = 1;
    public static final int ANSWER_ITEM_TIP = 4;
    public static final int ANSWER_ITEM_VIDEO = 3;
    public static final int CHAT_ITEM_TIMESTAMP = 31;
    public static final int CHAT_ITEM_TOOL = 30;
    /**
     * Five minutes in milliseconds (300000), the gap after which a new timestamp node is shown.
     */
    public static final int MAX_TIME_INTERVAL = 5 * 60 * 1000;
    /**
     * Marker passed as latestTs when there is no earlier message time to compare against.
     */
    public static final int INVLID_TIME = -1000;

    /**
     * 提问文本节点
     *
     * @return
     */
    public static QuTextNode parseQuestion(String questionId, String text, int position, int robotId) {
        // Each question gets the next process-wide sequence number as its order id, starting at 1,
        // and starts in sending state 0.
        QuTextNode item = new QuTextNode();
        item.questionId = questionId;
        item.text = text;
        item.position = position;
        item.robotType = robotId;
        item.quSendingState = 0;
        item.questionOrderId = QueGenerator.get();
        Log.d("voken", "ques pos = " + position);
        return item;
    }

    /***
     * 回答数据
     */
    public static ArrayList<BaseNode> parseAnswer(String answerId, String questionId, byte status, long latestTs, long ts, ArrayList<AnswerItem> answerItems, ArrayList<OptionItem> optionItems) {
        // Node order is fixed: the optional timestamp, then the answer nodes in item order, then
        // the option node. Options are appended even when there are no answer items, but then no
        // timestamp is added.
        ArrayList<BaseNode> chapItems = new ArrayList<BaseNode>();
        if (answerItems != null && answerItems.size() > 0) {
            // 处理回答时间戳
            BaseNode baseNode = buildTimeStampNode(latestTs, ts);
            if (baseNode != null) {
                chapItems.add(baseNode);
            }
            for (AnswerItem aItem : answerItems) {
                parseAnswers(answerId, questionId, status, aItem, chapItems);
            }
        }

        parseOption(chapItems, optionItems);
        return chapItems;
    }

    /**
     * 回答前加时间戳，大于latestTs和ts的时间差大于5分钟的时间才会添加时间戳
     *
     * @param latestTs
     * @param ts
     * @return
     */
    public static BaseNode buildTimeStampNode(long latestTs, long ts) {
        BaseNode baseNode = null;
        // For example, latestTs 1000000 and ts 1400000 differ by 400000, which is above 300000, so
        // a node is built. A difference of exactly 300000 builds none.
        if (latestTs == INVLID_TIME || ts - latestTs > MAX_TIME_INTERVAL) {
            TimestampNode tsStamp = new TimestampNode();
            // The node carries the device's current time, not ts.
            tsStamp.timestamp = System.currentTimeMillis();
            if (latestTs == INVLID_TIME) {
                tsStamp.isShowLatestTime = true;
            }
            baseNode = tsStamp;
        }
        return baseNode;
    }

    private static void parseAnswers(String answerId, String questionId, byte status, AnswerItem answerItem, ArrayList<BaseNode> chapItems) {
        // Items with null or empty content are skipped. Text and flow items give one node per
        // component, while picture, video, tip, container, hot and gift items are merged into a
        // single node.
        if (answerItem != null && chapItems != null && answerItem.content != null && answerItem.content.size() > 0) {
            if (answerItem.tpl_type == ANSWER_ITEM_PIC || answerItem.tpl_type == ANSWER_ITEM_VIDEO
                    || answerItem.tpl_type == ANSWER_ITEM_TIP || answerItem.tpl_type == ANSWER_ITEM_CONTAINER) {
                AnsComponentNode component = buildAnsComponentNode(answerItem);
                if (component != null) {
                    chapItems.add(component);
                }
            } else if (answerItem.tpl_type == ANSWER_ITEM_TEXT) {
                // 添加文本节点
                for (AnswerComponent itemData : answerItem.content) {
                    // buildAnsTextNode never returns null, so even a null component adds a text
                    // node that only has its time set.
                    chapItems.add(buildAnsTextNode(answerId, questionId, status, itemData));
                }
            } else if (answerItem.tpl_type == ANSWER_ITEM_HOT) {
                HotQuNode hot = buildHotQuNode(answerItem);
                if (hot != null) {
                    chapItems.add(hot);
                }
            } else if (answerItem.tpl_type == ANSWER_ITEM_FLOW) {
                for (AnswerComponent itemData : answerItem.content) {
                    AnsFlowNode flow = buildAnsFlowNode(itemData);
                    if (flow != null) {
                        chapItems.add(flow);
                    }
                }
            } else if (answerItem.tpl_type == ANSWER_ITEM_GIFT) {
                AnsGiftNode gift = buildAnsGifNode(answerItem);
                if (gift != null) {
                    chapItems.add(gift);
                }
            }
        }
    }

    private static AnsTextNode buildAnsTextNode(String answerId, String questionId, byte status, AnswerComponent itemData) {
        AnsTextNode item = new AnsTextNode();
        if (itemData != null) {
            item.questionId = questionId;
            item.answerId = answerId;
            item.status = status;
            item.parseRichText(itemData.text, itemData.url, itemData.link_word);
        }
        item.initTime();
        return item;
    }

    /**
     * 组件，包含图片、视频、提示，容器
     *
     * @param answerItem
     * @return
     */
    private static AnsComponentNode buildAnsComponentNode(AnswerItem answerItem) {
        if (answerItem == null) {
            return null;
        }
        AnsComponentNode item = new AnsComponentNode();
        for (AnswerComponent itemData : answerItem.content) {
            if (itemData == null) {
                continue;
            }
            BaseNode.PicStyleElement element = new BaseNode.PicStyleElement();
            // A container component with an element takes its fields from that element, and its
            // type comes from the element's content_type string. Any other case falls back to the
            // component's own fields.
            if (answerItem.tpl_type == ANSWER_ITEM_CONTAINER && itemData.element != null) {
                element.type = DataConvert.stringContentTypeToInt(itemData.element.content_type);
                element.coverText = itemData.element.name;// 显示文本
                element.thumbImageUrl = itemData.element.card_image; // 缩略图URL
                element.imageUrl = itemData.element.image;
                element.actionUrl = itemData.element.url;
                element.resourceId = itemData.element.resource_id;
                // Type 5 shows the element's content text instead of its name and marks the whole
                // node as CHAT_ITEM_TOOL. A later component can still change the cover text, but
                // not the node type.
                if (element.type == 5) {
                    element.coverText = itemData.element.content;// 气泡的话，显示气泡的文本
                    item.setNodeType(CHAT_ITEM_TOOL);
                }
            } else {
                // Outside containers the element type is the template type itself, for example 2
                // for a picture.
                element.type = answerItem.tpl_type;
                element.coverText = itemData.name;// 显示文本
                element.thumbImageUrl = itemData.card_image; // 缩略图URL
                element.imageUrl = itemData.image;
                element.actionUrl = itemData.url;
                element.resourceId = itemData.resource_id;
            }

            // With only a thumbnail URL, the thumbnail is also used as the full image.
            if (!TextUtils.isEmpty(element.thumbImageUrl) && TextUtils.isEmpty(element.imageUrl)) {
                element.imageUrl = element.thumbImageUrl;
            }
            item.nodeItemList.add(element);
        }
        // Null when every component was null; parseAnswers then adds no node.
        if (item.nodeItemList.size() == 0) {
            item = null;
        }
        return item;
    }

    /**
     * 热门问题
     *
     * @param answerItem
     * @return
     */
    private static HotQuNode buildHotQuNode(AnswerItem answerItem) {
        // Only components that carry at least one question become entries. Each entry keeps the
        // component's title and its question list.
        HotQuNode item = new HotQuNode();
        for (AnswerComponent itemData : answerItem.content) {
            if (itemData == null || itemData.question == null || itemData.question.size() <= 0) {
                continue;
            }
            HotQuNode.HotQuElement element = new HotQuNode.HotQuElement();
            element.title = itemData.title;
            element.contentList = itemData.question;
            item.hotQuItems.add(element);
        }

        if (item.hotQuItems.size() == 0) {
            item = null;
        }
        return item;
    }

    /**
     * 礼包
     *
     * @return
     */
    private static AnsGiftNode buildAnsGifNode(AnswerItem answerItem) {
        if (answerItem == null) {
            return null;
        }
        // Every non-null component becomes one gift entry, carrying its package name as the label
        // and its ams and group ids.
        AnsGiftNode item = new AnsGiftNode();
        for (AnswerComponent itemData : answerItem.content) {
            if (itemData == null) {
                continue;
            }
            BaseNode.PicStyleElement element = new BaseNode.PicStyleElement();
            element.type = answerItem.tpl_type;
            element.thumbImageUrl = itemData.card_image; // 缩略图URL
            element.imageUrl = itemData.image;
            element.coverText = itemData.package_name;
            element.actionUrl = itemData.url;
            element.amsId = itemData.ams_id;
            element.groupId = itemData.group_id;
            if (!TextUtils.isEmpty(element.thumbImageUrl) && TextUtils.isEmpty(element.imageUrl)) {
                element.imageUrl = element.thumbImageUrl;
            }
            item.gifList.add(element);
        }
        if (item.gifList.size() == 0) {
            item = null;
        } else {
            // Gift parameters are only set up when at least one entry exists.
            item.initGiftParam();
        }
        return item;
    }

    /**
     * 流程知识和详单查询
     */
    private static AnsFlowNode buildAnsFlowNode(AnswerComponent itemData) {
        // flowList holds table rows: the header first, then the data rows. With no header the node
        // holds only an error row, or is null when there is no error message either. With a header
        // but no data rows, the error row follows the header when a message exists.
        if (itemData == null) {
            return null;
        } else {
            AnsFlowNode flow = new AnsFlowNode();
            flow.timePeriod = itemData.time_period;
            flow.name = itemData.tool_name;
            flow.appIndex = itemData.app_index;
            flow.history = itemData.tool_desc;
            // The action URL is built from the component's url, time period, tool name and app
            // index.
            flow.flowListAction = buildUrl(itemData.url, itemData.time_period, itemData.tool_name, itemData.app_index);
            // The header row is the "head" list inside the tool_data JSON.
            List<String> headList = DataConvert.getListFromJson("head", itemData.tool_data);
            if (headList == null || headList.size() == 0) {
                AnsFlowNode.FlowElement errElement = buildErrorElement(itemData.err_msg);
                if (errElement != null) {
                    flow.flowList.add(errElement);
                } else {
                    flow = null;
                }
            } else {
                AnsFlowNode.FlowElement headElement = new AnsFlowNode.FlowElement();
                headElement.itemList = headList;
                flow.flowList.add(headElement);
                // Data rows are the "list" objects read in the key order given by "head_column".
                List<AnsFlowNode.FlowElement> tmp = parseJson("head_column", "list", itemData.tool_data);
                if (tmp != null && tmp.size() > 0) {
                    flow.flowList.addAll(tmp);
                } else {
                    AnsFlowNode.FlowElement errElement = buildErrorElement(itemData.err_msg);
                    if (errElement != null) {
                        flow.flowList.add(errElement);
                    }
                }
            }
            return flow;
        }
    }

    /**
     * An empty url gives an empty string. Otherwise the parameters are joined with "?" or "&",
     * depending on whether the url already has a query.
     */
    private static String buildUrl(String url, int timePeriod, String title, String appIndex) {
        String result = "";
        if (!TextUtils.isEmpty(url)) {
            if (!url.contains("?")) {
                url = url + "?";
            } else {
                url = url + "&";
            }
            String encodeTitle = "";
            if (!TextUtils.isEmpty(title)) {
                try {
                    // The title is encoded twice, so "a b" becomes "a+b" and then "a%2Bb". If
                    // encoding throws, the title stays empty.
                    encodeTitle = URLEncoder.encode(URLEncoder.encode(title, "utf-8"), "utf-8");
                } catch (Throwable throwable) {
                }
            }
            // appIndex is appended as given, without encoding, under the key apiIndex.
            result = url + "apiIndex=" + appIndex + "&timePeriod=" + timePeriod + "&title=" + encodeTitle;
        }
        return result;
    }

    /**
     * An empty message gives null. Otherwise the result is a single row with one cell holding the
     * message.
     */
    public static AnsFlowNode.FlowElement buildErrorElement(String errMsg) {
        AnsFlowNode.FlowElement errElement = null;
        if (!TextUtils.isEmpty(errMsg)) {
            errElement = new AnsFlowNode.FlowElement();
            List<String> errList = new ArrayList<String>();
            errList.add(errMsg);
            errElement.itemList = errList;
        }
        return errElement;
    }

    private static void parseOption(ArrayList<BaseNode> chapItems, ArrayList<OptionItem> options) {
        if (options != null && options.size() > 0) {
            AnsOptionNode node = new AnsOptionNode();
            // The node keeps the caller's list object rather than a copy made here.
            node.optionItems = options;
            chapItems.add(node);
        }
    }

    /**
     * keys names a JSON array of column keys, and lists names an array of row objects. Each row
     * becomes its values in column order. For example,
     * {"head_column":["a","b"],"list":[{"a":"1","b":"2"}]} gives one row ["1","2"].
     */
    public static List<AnsFlowNode.FlowElement> parseJson(String keys, String lists, String toolDate) {
        List<AnsFlowNode.FlowElement> resultList = null;
        // Empty input is the only case that returns null.
        if (TextUtils.isEmpty(toolDate)) {
            return resultList;
        }
        resultList = new ArrayList<AnsFlowNode.FlowElement>();
        try {
            JSONObject json = new JSONObject(toolDate);
            JSONArray jsonArray = json.getJSONArray(keys);
            JSONArray dataArray = json.getJSONArray(lists);
            for (int i = 0; i < dataArray.length(); i++) {
                AnsFlowNode.FlowElement element = new AnsFlowNode.FlowElement();
                JSONObject data = dataArray.getJSONObject(i);
                List<String> line = new ArrayList<String>();
                for (int j = 0; j < jsonArray.length(); j++) {
                    String key = jsonArray.getString(j);
                    line.add(data.getString(key));
                }
                element.itemList = line;
                resultList.add(element);
            }
            return resultList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * Gives each question a rising order id. AtomicInteger keeps the ids distinct across threads,
     * and the sequence starts again at 1 when the class is reloaded.
     */
    public static class QueGenerator {
        private static AtomicInteger SEQ = new AtomicInteger(1);

        public static int get() {
            return SEQ.getAndIncrement();
        }
    }

}
