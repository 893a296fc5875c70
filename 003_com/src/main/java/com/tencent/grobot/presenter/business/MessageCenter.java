/*
 * Coordinates a chat session with a robot service: it sends init, filter, ask and hot-question
 * requests through engines that share one transport, and turns their callbacks into display nodes
 * for the UI. Each question is first built into a node and posted to the UI, then stored in
 * quNodeMap under the request's seq. When the answer or failure arrives, the node is marked sent
 * (1) or failed (2), the answers are parsed and saved with the question to the database, and the
 * result is posted to the main thread. A non-retry initMessage must run first, because it is the
 * only place the PresenterCallback is set; until then every result is dropped. The value the
 * callback returns becomes lastPosition, which is stamped into the next question node.
 */
package com.tencent.grobot.presenter.business;

import android.os.Handler;
import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.common.HandlerUtils;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.common.model.BaseNode;
import com.tencent.grobot.common.model.QuTextNode;
import com.tencent.grobot.common.model.TimestampNode;
import com.tencent.grobot.common.thread.TemporaryThreadPool;
import com.tencent.grobot.core.GRobot;
import com.tencent.grobot.core.PresenterCallback;
import com.tencent.grobot.db.DBService;
import com.tencent.grobot.presenter.business.callback.EngineCallback;
import com.tencent.grobot.presenter.business.engine.AskEngine;
import com.tencent.grobot.presenter.business.engine.FilterEngine;
import com.tencent.grobot.presenter.business.engine.InitEngine;
import com.tencent.grobot.presenter.business.engine.QueryHotEngine;
import com.tencent.grobot.presenter.jce.AnswerItem;
import com.tencent.grobot.presenter.jce.AssocQuestion;
import com.tencent.grobot.presenter.jce.InitReq;
import com.tencent.grobot.presenter.jce.OptionItem;
import com.tencent.grobot.presenter.transport.ReqTransport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息处理中心
 */
public class MessageCenter {

    /**
     * Sentinel passed as position and questionOrderId when a result has no question node behind
     * it.
     */
    public static final int INVALID_POSTION = -1;

    /**
     * Page size for each database read, and the row count at which a cache page reports that more
     * rows may follow.
     */
    private static final int MAX_COUNT = 10;

    protected static final String TAG = "Presenter.MessageCenter";

    private PresenterCallback callback;

    /**
     * Written by sendValidMessage when it gets a position of 0 or more, and by each posted
     * callback from its return value.
     */
    private int lastPosition = 0;

    /**
     * Seconds since the epoch at construction, passed to every database read.
     */
    private long initTime = 0;

    /**
     * Milliseconds of the last shown time; 0 until a question or answer sets it. DataProcessor
     * compares it with the next time to decide on a timestamp node.
     */
    private long latestTime = 0;

    /**
     * Request seq to the question node still waiting for its answer. Init and ask requests add
     * entries, and qaCallback removes them.
     */
    private Map<Integer, BaseNode> quNodeMap = new ConcurrentHashMap<Integer, BaseNode>();

    // Filter seq -> {questionId, robotType} of the question waiting for the filter result.
    private Map<Integer, String[]> filterParams = new ConcurrentHashMap<Integer, String[]>();

    private FilterEngine filterEngine;

    private AskEngine askEngine;

    private QueryHotEngine queryHotEngine;

    private InitEngine initEngine;

    /**
     * Receives the filter verdict and turns an accepted message into a real ask request.
     */
    private FilterEngine.FilterActionCallback filterCallback = new FilterEngine.FilterActionCallback() {

        @Override
        public void onLoadFinish(int seq, int errorCode, String certificate, List<? extends JceStruct> reqJces) {
            TLog.d(TAG, "FilterActionCallback seq:" + seq + ",errorCode:" + errorCode);
            // An error (-310 sensitive words, -303 filter failure) goes to the UI as a failed
            // load. Success sends the received text as the question, with the question id and
            // robot type it was sent to the filter with.
            String[] param;
            synchronized (filterParams) { // sendUnfilteredMessage stores them under the same lock
                // Removing the entry means each seq's parameters are used once. A missing entry
                // falls back to an empty question id and type 0.
                param = filterParams.remove(seq);
            }
            if (errorCode != 0) {
                onLoadFinished(errorCode, null, -1, -1, certificate);
            } else {
                // param[1] was written with String.valueOf(type), so parseInt gets the type back.
                // Position -1 leaves lastPosition as it is.
                sendValidMessage(param != null ? param[0] : "", certificate, -1, param != null ? Integer.parseInt(param[1]) : 0);
            }
        }
    };

    /**
     * Passes the hot-question list to the UI on the main thread as it was received; the error code
     * is not forwarded.
     */
    private QueryHotEngine.QueryHotActionCallback queryHotCallback = new QueryHotEngine.QueryHotActionCallback() {

        @Override
        public void onLoadFinish(int seq, final int errorCode, final ArrayList<AssocQuestion> data) {
            Handler mainHandler = HandlerUtils.getMainHandler();
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (callback != null) {
                        callback.onQueryHotFinished(data);
                    }
                }
            });
        }
    };

    /**
     * Passed to parseAnswer as the previous time for init answers when no time has been recorded
     * yet (latestTime is 0).
     */
    public long INVLID_TIME = -1000;

    /**
     * Shared by the init and ask engines; the type of reqJce tells an init result from an ask
     * result.
     */
    private EngineCallback qaCallback = new EngineCallback() {

        @Override
        public void onLoadSucceed(int seq, String serverCertificate, String questionId, ArrayList<AnswerItem> answers,
                ArrayList<OptionItem> options, boolean loadCache, long timestamp, JceStruct reqJce) {
            TLog.d(TAG, "EngineCallback.succees seq:" + seq + ",loadCache:" + loadCache + ",timestamp:" + timestamp);
            int position = INVALID_POSTION;
            int questionOrderId = INVALID_POSTION;
            // Removing the node ends its tracking, so a late duplicate callback for the same seq
            // finds no node and reports INVALID_POSTION.
            BaseNode quNode = quNodeMap.remove(seq);
            if (quNode != null) {
                ((QuTextNode) quNode).quSendingState = 1;
                position = ((QuTextNode) quNode).position;
                questionOrderId = ((QuTextNode) quNode).questionOrderId;
            }

            if (reqJce instanceof InitReq) {
                if (loadCache) { // 加载缓存数据
                    // The first history page is read from position 0 and posted before the server
                    // answers, so history is queued for the UI ahead of the init answer.
                    ArrayList<BaseNode> localDatas = loadDataFromCache(0);
                    onLoadCacheFinished(localDatas, position, questionOrderId, true);
                }

                // 服务端消息
                ArrayList<BaseNode> datas = DataProcessor.parseAnswer(serverCertificate, questionId, (byte) 0, latestTime > 0 ? latestTime : INVLID_TIME, timestamp * 1000, answers, options);
                if (datas != null && datas.size() > 0) {
                    // The init question node, if any, is stored ahead of its answers.
                    savaToCache(datas, quNode);
                }
                // Called with or without answer nodes, so the UI always leaves its loading state.
                onInitLoadFinished(0, datas, position, questionOrderId);

                // Once init succeeds, hot questions are requested; the result arrives in
                // queryHotCallback.
                queryHotEngine.sendQueryHotReq(0, "");
            } else {
                // Unlike the init branch, latestTime is passed even when it is still 0.
                ArrayList<BaseNode> datas = DataProcessor.parseAnswer(serverCertificate, questionId, (byte) 0, latestTime, timestamp * 1000, answers, options);
                savaToCache(datas, quNode);
                onLoadFinished(0, datas, position, questionOrderId, "");
            }

            // The server time is in seconds; 5 becomes 5000 ms. It is updated only after parsing,
            // so parseAnswer compares against the previous answer.
            latestTime = timestamp * 1000;
        }

        @Override
        public void onLoadFail(int seq, int errorCode, String certificate, JceStruct reqJce) {
            TLog.d(TAG, "EngineCallback.fail seq:" + seq + ",errorCode:" + errorCode);
            int position = INVALID_POSTION;
            int questionOrderId = INVALID_POSTION;
            // A failed init question stays mapped so that a retry of the init request can find it.
            BaseNode quNode = reqJce instanceof InitReq ? quNodeMap.get(seq) : quNodeMap.remove(seq);
            if (quNode != null) {
                ((QuTextNode) quNode).quSendingState = 2;
                position = ((QuTextNode) quNode).position;
                questionOrderId = ((QuTextNode) quNode).questionOrderId;
            }

            if (reqJce instanceof InitReq) {
                onInitLoadFinished(errorCode, null, position, questionOrderId);
            } else {
                onLoadFinished(errorCode, null, position, questionOrderId, "");
            }
        }
    };

    /**
     * The init and ask engines report to the same qaCallback, and all four engines use the given
     * transport.
     */
    public MessageCenter(ReqTransport transport) {
        initEngine = new InitEngine();
        initEngine.register(qaCallback, transport);

        filterEngine = new FilterEngine();
        filterEngine.register(filterCallback, transport);
        askEngine = new AskEngine();
        askEngine.register(qaCallback, transport);

        queryHotEngine = new QueryHotEngine();
        queryHotEngine.register(queryHotCallback, transport);
        initTime = System.currentTimeMillis() / 1000;
    }

    public String getCertificate() {
        // Ask requests carry this certificate, so they depend on a prior init.
        return initEngine != null ? initEngine.getCertificate() : "";
    }

    /**
     * On retry, the node for the init question is looked up by case-insensitive text and re-keyed
     * under the new seq; otherwise a new node is built and posted. An empty init question still
     * sends the request, just with no node. Returns the init seq.
     */
    public int initMessage(boolean isRetry, PresenterCallback callback) {
        if (!isRetry && callback != null) {
            this.callback = callback;
        }

        String initQuestion = GRobotApplication.getInstance().getInitQuestion();

        QuTextNode quTextNode = null;

        if (!TextUtils.isEmpty(initQuestion)) {
            if (isRetry) {
                Set<Entry<Integer, BaseNode>> entrySet = quNodeMap.entrySet();
                for (Entry<Integer, BaseNode> entry : entrySet) {
                    BaseNode node = entry.getValue();
                    if (node != null && node instanceof QuTextNode) {
                        String text = ((QuTextNode) node).text;
                        if (!TextUtils.isEmpty(text) && text.equalsIgnoreCase(initQuestion)) {
                            quTextNode = (QuTextNode) node;
                            // Removed under its old seq before being stored under the new one, so
                            // it is mapped only once. ConcurrentHashMap allows this removal while
                            // iterating.
                            quNodeMap.remove(entry.getKey());
                            break;
                        }
                    }
                }

            } else {
                quTextNode = buildQuestionNode("", initQuestion, 0);
            }
        }

        int reqId = initEngine.initRequest(initQuestion);
        if (quTextNode != null) {
            quNodeMap.put(reqId, quTextNode);
        }

        TLog.d(TAG, "initMessage seq:" + reqId + ",isRetry:" + isRetry + ",question:" + initQuestion);
        return reqId;
    }

    /**
     * Null or empty text is ignored. The accepted message later goes out through sendValidMessage
     * with the given id and type.
     */
    public void sendUnfilteredMessage(String questionId, String msg, int type) {
        if (!TextUtils.isEmpty(msg)) {
            TLog.d(TAG, "sendUnfilteredMessage message:" + msg);
            // The put runs after sendRequest has already returned the seq. Holding the lock makes
            // a filter callback for that seq wait until its parameters are stored.
            synchronized (filterParams) {
                int seq = filterEngine.sendRequest(msg);
                filterParams.put(seq, new String[]{questionId == null ? "" : questionId, String.valueOf(type)});
            }
        }
    }

    /**
     * The question node is built and posted before the ask request is sent, so the UI shows the
     * question at once. The returned seq is also the key in quNodeMap.
     */
    public int sendValidMessage(String questionId, String content, int postion, int type) {
        if (postion >= 0) {
            lastPosition = postion;
        }

        QuTextNode quTextData = buildQuestionNode(questionId, content, type);

        String certificate = initEngine.getCertificate();
        int seq = askEngine.sendAskReq(questionId, content, certificate, type);

        quNodeMap.put(seq, quTextData);
        TLog.d(TAG, "sendValidMessage seq:" + seq + ",questionId:" + questionId + ",message:" + content + ",robotType:" + type);
        return seq;
    }

    /**
     * The database read runs on TemporaryThreadPool, and the page is posted with no question
     * position and isInitReq false.
     */
    public void loadNextDataFromCache(final int pos) {

        TemporaryThreadPool.get().start(new Runnable() {

            @Override
            public void run() {
                ArrayList<BaseNode> localDatasA = loadDataFromCache(pos);
                onLoadCacheFinished(localDatasA, -1, -1, false);
            }
        });
    }

    /**
     * Builds answer nodes from data the caller supplies, with no request and no question node. It
     * saves them and advances latestTime the same way an ask answer does.
     */
    public void buildLikeAnswer(String serialId, String serverCertificate, byte quSendingState, long timestamp, ArrayList<AnswerItem> answers, ArrayList<OptionItem> options) {

        ArrayList<BaseNode> datas = DataProcessor.parseAnswer(serverCertificate, serialId, quSendingState, latestTime, timestamp * 1000, answers, options);
        savaToCache(datas, null);
        onLoadFinished(0, datas, -1, -1, "");

        latestTime = timestamp * 1000;
    }

    /**
     * The parameter shadows the field and is the database offset. It returns null if the service
     * or the rows are missing. Rows are reversed, then a TimestampNode is put before each question
     * with showTimestamp above 0; [x, y, z] with y stamped becomes [z, T, y, x].
     */
    private ArrayList<BaseNode> loadDataFromCache(int lastPosition) {
        ArrayList<BaseNode> localData = null;
        DBService dbService = (DBService) GRobot.getInstance().getServices(DBService.class.getSimpleName());
        if (dbService != null) {
            localData = dbService.getDatasFromDB(lastPosition, MAX_COUNT, getStoreId(), initTime);

            if (localData != null && localData.size() > 0) {
                Collections.reverse(localData);
                ArrayList<BaseNode> ds = new ArrayList<BaseNode>();
                for (BaseNode b : localData) {
                    if (b != null && b instanceof QuTextNode && ((QuTextNode) b).showTimestamp > 0) { // 插入时间戳节点
                        TimestampNode node = new TimestampNode();
                        node.timestamp = ((QuTextNode) b).showTimestamp;
                        ds.add(node);
                    }
                    ds.add(b);
                }

                localData = ds;
            }
        }

        return localData;
    }

    /**
     * Nothing is saved when datas is null or empty, not even the question. Otherwise the question
     * goes ahead of its answers in a single save.
     */
    private void savaToCache(ArrayList<BaseNode> datas, BaseNode quNode) {

        if (datas != null && datas.size() > 0) {
            DBService dbService = (DBService) GRobot.getInstance().getServices(DBService.class.getSimpleName());
            if (dbService != null) {
                List<BaseNode> data = new ArrayList<BaseNode>();
                if (quNode != null) {
                    data.add(quNode);
                }
                data.addAll(datas);
                dbService.saveDatasToDB(getStoreId(), data);
            }
        }
    }

    private String getStoreId() {
        // Keys stored history by openId and roleId joined with "_".
        return GRobotApplication.getInstance().getOpenId() + "_" + GRobotApplication.getInstance().getRoleId();
    }

    /**
     * Uses the current lastPosition. When DataProcessor returns a timestamp node for the gap since
     * latestTime, the node goes before the question, and showTimestamp is set so a cache reload
     * can rebuild it. The pair is posted with positions -1.
     */
    private QuTextNode buildQuestionNode(String questionId, String content, int type) {
        ArrayList<BaseNode> data = new ArrayList<BaseNode>();
        QuTextNode quTextData = DataProcessor.parseQuestion(questionId, content, lastPosition, type);

        long timestamp = System.currentTimeMillis();
        BaseNode tsNode = DataProcessor.buildTimeStampNode(latestTime, timestamp);
        if (tsNode != null) {
            data.add(tsNode);

            quTextData.showTimestamp = timestamp;
            latestTime = timestamp;
        }

        data.add(quTextData);
        onLoadFinished(0, data, -1, -1, "");

        return quTextData;
    }

    /**
     * The callback runs on the main thread, and its return value replaces lastPosition there.
     */
    private void onInitLoadFinished(final int errCode, final ArrayList<BaseNode> nodeList, final int position, final int questionOrderId) {
        Handler mainHandler = HandlerUtils.getMainHandler();
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    lastPosition = callback.onInitLoadedFinished(errCode, nodeList, position, questionOrderId);
                }
            }
        });
    }

    /**
     * errInfo carries the filter certificate on filter errors and is empty on every other path.
     */
    private void onLoadFinished(final int errCode, final ArrayList<BaseNode> nodeList, final int position, final int questionOrderId, final String errInfo) {
        Handler mainHandler = HandlerUtils.getMainHandler();
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    lastPosition = callback.onLoadedFinished(errCode, nodeList, position, questionOrderId, errInfo);
                }
            }
        });
    }

    /**
     * Counts only stored rows: 10 rows plus 3 inserted timestamps make 13 nodes but count as 10.
     */
    private static int countCacheRows(ArrayList<BaseNode> nodeList) {
        int count = 0;
        for (BaseNode b : nodeList) {
            if (!(b instanceof TimestampNode)) {
                count++;
            }
        }
        return count;
    }

    private void onLoadCacheFinished(final ArrayList<BaseNode> nodeList, final int position, final int questionOrderId, final boolean isInitReq) {
        // hasNext is true when the list holds at least MAX_COUNT (10) nodes, not counting inserted
        // timestamp nodes.
        final boolean hasNext = nodeList != null && countCacheRows(nodeList) >= MAX_COUNT;
        Handler mainHandler = HandlerUtils.getMainHandler();
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    lastPosition = callback.onLoadedCacheFinished(nodeList, position, questionOrderId, isInitReq, hasNext);
                }
            }
        });
    }
}
