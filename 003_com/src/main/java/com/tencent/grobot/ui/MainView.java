/*
 * A chat panel built on a RelativeLayout: it inflates the chat list, input box and close button,
 * then asks the presenter service to load the conversation and renders what comes back through a
 * PresenterCallback. Input and list taps arrive as messages on a Handler and become sendQuestion
 * calls, dialogs or web pages in handleAction. History paging keeps lastIndex and hasCacheNext
 * between the cache callback and the pull-to-refresh listener. Closing reports the time spent,
 * tears down the core object and removes the view from its parent.
 */
package com.tencent.grobot.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.grobot.AndroidUnityManager;
import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.R;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.common.ToastUtils;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.common.model.AnsFlowNode;
import com.tencent.grobot.common.model.AnsTextNode;
import com.tencent.grobot.common.model.BaseNode;
import com.tencent.grobot.common.model.QuTextNode;
import com.tencent.grobot.common.model.TimestampNode;
import com.tencent.grobot.core.GRobot;
import com.tencent.grobot.core.PresenterCallback;
import com.tencent.grobot.presenter.PresenterService;
import com.tencent.grobot.presenter.jce.OptionItem;
import com.tencent.grobot.presenter.jce.QuestionElement;
import com.tencent.grobot.ui.adapter.ChatAdapter;
import com.tencent.grobot.ui.adapter.ViewHolder.BaseViewHolder;
import com.tencent.grobot.ui.dialog.ConfirmTwoBtnDialog;
import com.tencent.grobot.ui.dialog.IntroduceDialog;
import com.tencent.grobot.ui.dialog.LoadingDialog;
import com.tencent.grobot.ui.dialog.PhotoBrowsingDialog;
import com.tencent.grobot.ui.dialog.WebviewDialog;
import com.tencent.grobot.ui.view.ChatRecyclerView;
import com.tencent.grobot.ui.view.InputView;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MainView extends RelativeLayout {
  /**
   * Preference key under which the application records that the introduction dialog has already
   * been shown.
   */
  private static final String INTRO_STATUS_KEY = "intro_status_key";
  private View rootView;
  private View chatParent;
  private ChatRecyclerView chatView;
  private InputView inputView;
  private Button closeBtn;
  private LoadingDialog loadingDialog;

  /**
   * MSG_CALLBACK_EVENT is posted by the list click listener in buildChatView; the input view
   * receives this handler through setMainHandler.
   */
  public static final int MSG_TEXT_EVENT = 1001;
  public static final int MSG_VOICE_EVENT = 1002;
  public static final int MSG_FLOW_EVENT = 1003;
  public static final int MSG_CALLBACK_EVENT = 1004;
  /**
   * Set by setChatMargin during buildSubview, before the input view and the intro dialog read it;
   * it stays false until then.
   */
  private boolean isGameSimulator = false;
  private IntroduceDialog introduceView;
  private ConfirmTwoBtnDialog confirmDialog;
  /**
   * Created without a looper argument, so it runs on the thread that constructs the view; messages
   * are dispatched by their what code, and unknown codes are ignored.
   */
  @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      if (msg != null) {
        switch (msg.what) {
          // Typed input goes through the unfiltered path (isValid false), carrying the query's id,
          // text and robot type.
          case MSG_TEXT_EVENT: {
            if (msg.obj instanceof InputView.QueryParam) {
              sendQuestion(((InputView.QueryParam) msg.obj).questionId,
                  ((InputView.QueryParam) msg.obj).question, false, false,
                  ((InputView.QueryParam) msg.obj).robotType);
            }
          }
          break;
          // A flow string goes through the validated path with an empty id and type 3.
          case MSG_FLOW_EVENT: {
            if (msg.obj instanceof String) {
              sendQuestion("", (String) msg.obj, false, true, 3);
            }
          }
          break;
          case MSG_CALLBACK_EVENT: {
            handleAction(msg.arg1, msg.arg2, msg.obj);
          }
          break;
          default:
            break;
        }
      }
    }
  };
  /**
   * Used for dialogs, strings, toasts and dp conversion throughout the view.
   */
  private Context context;
  private ChatAdapter chatViewAdapter;
  /**
   * Number of history rows already read from the cache, passed as the offset to
   * loadNextDataFromCache on the next pull-to-refresh.
   */
  private int lastIndex = 0;
  /**
   * Whether older history may remain in the cache; set true after the first successful load and
   * then replaced by each cache callback's isNextCache.
   */
  private boolean hasCacheNext = false;

  public MainView(Context context) {
    this(context, null);
  }

  public MainView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MainView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    // Start time in whole seconds, later subtracted in onClosedView to report how long the panel
    // stayed open.
    initTime = System.currentTimeMillis() / 1000;
    // The views must exist before initMessage, because the callbacks it triggers use the adapter
    // and the chat view.
    buildSubview(context);
    initMessage(false);
  }

  private void initMessage(boolean isRetry) {
    // The loading dialog is created once and reused, so a retry shows the same instance again.
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog(context);
    }
    loadingDialog.showCustomDialog();
    TLog.d("MainView", "initMessage: isRetry:" + isRetry + ",thread:" + Thread.currentThread()
        .getName());
    PresenterService service = (PresenterService) GRobot.getInstance()
        .getServices(PresenterService.class.getSimpleName());

    // Without a registered presenter service the loading dialog stays up, since only the callbacks
    // dismiss it.
    if (service != null) {
      service.initMessage(isRetry, callback);
    }
  }

  /**
   * Receives the presenter's results; each load callback dismisses the loading dialog and returns
   * the adapter's item count after its changes.
   */
  private PresenterCallback callback = new PresenterCallback() {
    @Override
    public void onResult(int retCode, String msg, Object... args) {}

    // Hot questions become the input view's hint source; they are ignored if the input view does
    // not exist yet.
    @Override public void onQueryHotFinished(ArrayList<? extends Object> questionList) {
      if (inputView != null) {
        inputView.setHintSource(questionList);
      }
    }

    @Override
    public int onInitLoadedFinished(int retCode, ArrayList<BaseNode> dataList, int position,
        int errorType) {
      if (loadingDialog != null) {
        loadingDialog.dismissCustomDialog();
      }
      // On success the main exposure is reported, the introduction may appear once, a tapped item
      // is marked with status 1, and the new nodes are appended and scrolled into view.
      if (retCode == 0) {
        LogBridge.report(LogBridge.StConst.MODULE_ID_MAIN,
            LogBridge.StConst.CLICK_ID_EXPOSURE, null);
        showIntroduce();
        if (position >= 0) {
          // 如果是当前问题点击需要触发更新状态
          chatViewAdapter.refreshItem(position, errorType, 1);
        }
        // Allows the first pull-to-refresh to query the cache before any cache callback has
        // answered.
        hasCacheNext = true;
        int oldCount = chatViewAdapter.getItemCount();
        chatViewAdapter.addItems(dataList);
        // oldCount is the item count before appending, so scrollToEnd jumps to the first new item
        // whenever the list was not empty before.
        scrollToEnd(oldCount);
      } else {
        // Any failure of the first load offers the retry-or-close dialog, which is built the first
        // time it is needed.
        if (confirmDialog == null) {
          initConnectNetDialog();
        }
        confirmDialog.showCustomDialog();
      }
      return chatViewAdapter != null ? chatViewAdapter.getItemCount() : 0;
    }

    @Override
    public int onLoadedFinished(int retCode, ArrayList<BaseNode> dataList, int position,
        int errorType, String errmsg) {

      Log.e("voken", "positin = "+position);
      if (loadingDialog != null) {
        loadingDialog.dismissCustomDialog();
      }
      if (retCode == 0) {
        if (position >= 0) {
          // 如果是当前问题点击需要触发更新状态
          chatViewAdapter.refreshItem(position, errorType, 1);
        }
        int oldCount = chatViewAdapter.getItemCount();
        chatViewAdapter.addItems(dataList);
        scrollToEnd(oldCount);
      } else {
        // On failure a tapped item gets status 2 before the error is shown.
        if (position >= 0) {
          // 如果是当前问题点击需要触发更新状态
          chatViewAdapter.refreshItem(position, errorType, 2);
        }
        // Code 200001 shows the reconnect dialog; -310 and -303 replace the server message with
        // local strings; any other code toasts errmsg as given, or nothing when it is empty.
        if (retCode == 200001) {
          if (confirmDialog == null) {
            initConnectNetDialog();
          }
          confirmDialog.showCustomDialog();
        } else {
          if (retCode == -310) {
            errmsg = context.getString(R.string.exist_sensitive_words);
          } else if (retCode == -303) {
            errmsg = context.getString(R.string.filter_fail);
          }
          if (!TextUtils.isEmpty(errmsg)) {
            ToastUtils.getInstance().showTextToast(context, errmsg, Toast.LENGTH_SHORT);
          }
        }
      }
      return chatViewAdapter != null ? chatViewAdapter.getItemCount() : 0;
    }

    @Override
    public int onLoadedCacheFinished(ArrayList<BaseNode> dataList, int postion, int type,
        boolean isFirst, boolean isNextCache) {
      if (loadingDialog != null) {
        loadingDialog.dismissCustomDialog();
      }
      // The new flag is passed to stopRefresh so the list knows whether more history remains.
      hasCacheNext = isNextCache;
      chatView.stopRefresh(hasCacheNext);
      // The first page sets lastIndex from scratch and scrolls to the bottom; a negative position
      // appends the page, otherwise it is inserted.
      if (isFirst) {
        LogBridge.report(LogBridge.StConst.MODULE_ID_HISTROY,
            LogBridge.StConst.CLICK_ID_EXPOSURE, "1");
        lastIndex = countRows(dataList);
        if (postion < 0) {
          chatViewAdapter.addItems(dataList);
        } else {
          chatViewAdapter.insertItems(dataList);
        }
        scrollToEnd(-1);
      } else {
        // Later pages add their row count to lastIndex, insert the nodes and scroll to size + 1,
        // so a page of 10 nodes lands on position 11.
        int size = dataList != null ? dataList.size() : 0;
        lastIndex += countRows(dataList);
        chatViewAdapter.insertItems(dataList);
        ((LinearLayoutManager) chatView.getLayoutManager()).scrollToPositionWithOffset(size + 1, 0);
      }
      return chatViewAdapter != null ? chatViewAdapter.getItemCount() : 0;
    }
  };

  /**
   * Database rows in a history page: the timestamp placed before a question that showed its time
   * is added on reading and is no row.
   */
  private int countRows(ArrayList<BaseNode> dataList) {
    int rows = 0;
    for (int i = 0; dataList != null && i < dataList.size(); i++) {
      BaseNode next = i + 1 < dataList.size() ? dataList.get(i + 1) : null;
      // For example, a page of [timestamp, question with showTimestamp 1, answer] counts 2,
      // because the timestamp is followed by a question that shows its time.
      if (!(dataList.get(i) instanceof TimestampNode && next instanceof QuTextNode
          && ((QuTextNode) next).showTimestamp > 0)) {
        rows++;
      }
    }
    return rows;
  }

  private void buildSubview(Context context) {
    LayoutInflater.from(context).inflate(R.layout.main_view_layout, this);
    rootView = findViewById(R.id.root);
    // The empty listener makes the root clickable, so it consumes taps instead of letting them
    // reach views behind the panel.
    rootView.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
      }
    });
    chatParent = findViewById(R.id.main_contain_layout);
    // Must run before the input view is configured, since this is where isGameSimulator is set.
    setChatMargin();
    chatView = (ChatRecyclerView) findViewById(R.id.chatView);
    buildChatView();
    inputView = (InputView) findViewById(R.id.inputView);
    inputView.setMainHandler(handler);
    inputView.setIsSimulator(isGameSimulator);

    closeBtn = (Button) findViewById(R.id.closeBtn);
    closeBtn.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        onClosedView();
      }
    });
  }

  /**
   * Shows the introduction once: the saved flag is read with a default of false and set to true
   * right after the dialog is shown.
   */
  private void showIntroduce() {
    boolean hasShow = GRobotApplication.getInstance()
        .getIntroStatus(context, INTRO_STATUS_KEY, false);
    if (!hasShow) {
      introduceView = new IntroduceDialog(context);
      if (isGameSimulator) {
        introduceView.setSimulator();
      }
      introduceView.setCanceledOnTouchOutside(false);
      introduceView.showCustomDialog();
      GRobotApplication.getInstance().setIntroStatus(context, INTRO_STATUS_KEY, true);
    }
  }

  private void buildChatView() {
    chatViewAdapter = new ChatAdapter(context);
    // Taps that carry no object are dropped; the rest are posted to the handler, so handleAction
    // runs on the handler's thread with the adapter position and action type.
    chatViewAdapter.setClickListener(new BaseViewHolder.OnItemClickListener() {
      @Override public void onItemClick(View view, int position, int actionType, Object object) {
        TLog.d("MainView", "onItemClick: position:" + position + ",type:" + actionType);
        if (object != null) {
          Message msg = handler.obtainMessage(MSG_CALLBACK_EVENT);
          msg.arg1 = position;
          msg.arg2 = actionType;
          msg.obj = object;
          handler.sendMessage(msg);
        }
      }
    });
    chatView.setAdapter(chatViewAdapter);
    LinearLayoutManager manager =
        new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    chatView.setLayoutManager(manager);
    // The chat list uses a vertical, non-reversed layout, so the newest items are at the bottom
    // and scrollToEnd scrolls downward.
    chatView.setHasFixedSize(true);
    chatView.setOnRefreshListener(new ChatRecyclerView.OnRefreshListener() {
      @Override public void onRefresh() {
        // When no more cached history exists, the refresh indicator is stopped at once instead of
        // querying the service.
        if (hasCacheNext) {
          PresenterService service = (PresenterService) GRobot.getInstance()
              .getServices(PresenterService.class.getSimpleName());
          if (service != null) {
            service.loadNextDataFromCache(lastIndex);
          }
        } else {
          chatView.stopRefresh(hasCacheNext);
        }
      }
    });
  }

  /**
   * In simulator mode the chat container gets margins of 28, 37 and 25 dp on the left, top and
   * right and none at the bottom, converted to pixels for this device.
   */
  private void setChatMargin() {
    if (isGameSimulator()) {
      isGameSimulator = true;
      RelativeLayout.LayoutParams params =
          (RelativeLayout.LayoutParams) chatParent.getLayoutParams();
      params.setMargins(ViewUtils.dip2px(context, 28), ViewUtils.dip2px(context, 37),
          ViewUtils.dip2px(context, 25), 0);
    }
  }

  /**
   * Decides simulator mode from the device id. On API 23 and above it reads the ids of slots 0 and
   * 1 by reflection and matches if either starts with the prefix; below that only the single id is
   * checked. Any exception, such as one from a missing permission, leaves the result false.
   */
  private boolean isGameSimulator() {
    TLog.d("MainView", "Enter isGameSimulator");
    String prefix = "66666";
    boolean ret = false;
    try {
      TLog.d("MainView", "permission granted");
      TelephonyManager phoneMgr =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      String imei0 = "";
      String imei1 = "";
      if (Build.VERSION.SDK_INT >= 23) {
        Method method = phoneMgr.getClass().getMethod("getDeviceId", int.class);
        TLog.d("MainView", "isGameSimulator method = " + method);
        imei0 = (String) method.invoke(phoneMgr, 0);
        TLog.d("MainView", "isGameSimulator imei0 = " + imei0);
        imei1 = (String) method.invoke(phoneMgr, 1);
        TLog.d("MainView", "isGameSimulator imei1 = " + imei1);
        if (!TextUtils.isEmpty(imei0) && imei0.startsWith(prefix)
            || !TextUtils.isEmpty(imei1) && imei1.startsWith(prefix)) {
          ret = true;
        }
      } else {
        Method method = phoneMgr.getClass().getMethod("getDeviceId");
        TLog.d("MainView", "isGameSimulator method = " + method);
        imei0 = (String) method.invoke(phoneMgr);
        TLog.d("MainView", "isGameSimulator imei = " + imei0);
        if (!TextUtils.isEmpty(imei0) && imei0.startsWith(prefix)) {
          ret = true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }

  private long initTime;

  /**
   * Reports the seconds since construction, so a panel opened at second 1000 and closed at 1090
   * reports "90", then reports an intro close event.
   */
  public void onClosedView() {
    long nowTime = System.currentTimeMillis() / 1000;
    long accessTime = nowTime - initTime;
    LogBridge.report(LogBridge.StConst.MODULE_ID_ACCESS_TIME,
            LogBridge.StConst.CLICK_ID_EXPOSURE,
            String.valueOf(accessTime));
    LogBridge.report(LogBridge.StConst.MODULE_ID_INTRO,
            LogBridge.StConst.CLICK_ID_CLOSE, null);
    ViewParent parent = this.getParent();
    // Core teardown and the background flag only happen while the view is attached to a ViewGroup;
    // the close hook at the end is called either way.
    if (parent != null && parent instanceof ViewGroup) {
      GRobot.onDestroy();
      GRobotApplication.getInstance().setBackground(true);
      ((ViewGroup) parent).removeView(this);
    }
    AndroidUnityManager.onGRobotClose("");
  }

  /**
   * Only a retry computes pos, as the current item count; every other send uses -1, and only
   * validated sends pass pos to the service.
   */
  private void sendQuestion(String questionID, String question, boolean isRetry, boolean isValid,
      int type) {
    int pos = -1;
    if (isRetry && chatViewAdapter != null) {
      pos = chatViewAdapter.getItemCount();
    }
    PresenterService service = (PresenterService) GRobot.getInstance()
        .getServices(PresenterService.class.getSimpleName());

    if (service != null) {
      if (isValid) {
        service.sendValidMessage(questionID, question, pos, type);
      } else {
        service.sendUnfilteredMessage(questionID, question, type);
      }
    }
  }

  /**
   * A positive posId scrolls to posId + 1 with zero offset. Zero or -1 scrolls to the last item,
   * adjusted for headers: with 5 items, one header and a type 22 last node, the result is 4 - 1 +
   * 1 = 4.
   */
  private void scrollToEnd(int posId) {
    if (chatViewAdapter != null && chatViewAdapter.getItemCount() > 0) {
      if (posId > 0) {
        ((LinearLayoutManager) chatView.getLayoutManager()).scrollToPositionWithOffset(posId + 1,
            0);
      } else {
        int pos = chatViewAdapter.getItemCount() - 1;
        List<BaseNode> data = (List<BaseNode>) chatViewAdapter.getDatas();
        if (data != null) {
          BaseNode lastNode = data.get(pos);
          // 最后一项为类型 22 时不计入滚动位置
          if (lastNode.getType() == 22) {
            pos--;
          }
          int size = chatView.getHeaderCount();
          chatView.scrollToPosition(pos + size);
        }
      }
    }
  }

  /**
   * Built once and kept in confirmDialog: confirm retries the initial load with isRetry true, and
   * cancel closes the panel.
   */
  private void initConnectNetDialog() {
    TLog.d("MainView", "initConnectNetDialog: isRetry:true");
    confirmDialog = new ConfirmTwoBtnDialog(context);
    confirmDialog.setContentText(context.getString(R.string.dialog_loading_fail));
    confirmDialog.setConfirmBg(R.drawable.dialog_btn_resend);
    confirmDialog.setConform("", new OnClickListener() {
      @Override public void onClick(View v) {
        initMessage(true);
      }
    });
    confirmDialog.setCancelBg(R.drawable.dialog_btn_cancel);
    confirmDialog.setCancle("", new OnClickListener() {
      @Override public void onClick(View v) {
        onClosedView();
      }
    });
  }

  /**
   * pos removes the header rows from the adapter position to get a data index, which is used when
   * a failed question is deleted before it is resent.
   */
  private void handleAction(final int position, final int type, final Object param) {
    if (param != null) {
      final int pos = position - chatView.getHeaderCount();
      // Option and hot-question taps send their id and text through the validated path with types
      // 2 and 3, then report the click with that id.
      if (param instanceof OptionItem) {
        sendQuestion(((OptionItem) param).option_id, ((OptionItem) param).option_text, false, true,
            2);
        LogBridge.report(LogBridge.StConst.MODULE_ID_WIN,
            LogBridge.StConst.CLICK_ID_ACTION, ((OptionItem) param).option_id);
      } else if (param instanceof QuestionElement) {
        sendQuestion(((QuestionElement) param).question_id,
            ((QuestionElement) param).question_display_text, false, true, 3);
        LogBridge.report(LogBridge.StConst.MODULE_ID_HOT,
            LogBridge.StConst.CLICK_ID_ACTION, ((QuestionElement) param).question_id);
      } else if (param instanceof QuTextNode) {
        // A tapped sent question asks for confirmation; on confirm the old item is removed and the
        // same text is sent again as a retry with its own robot type.
        ConfirmTwoBtnDialog confirmDialog = new ConfirmTwoBtnDialog(context);
        confirmDialog.setContentText(context.getString(R.string.dialog_resend_titel));
        confirmDialog.setConfirmBg(R.drawable.dialog_btn_resend);
        confirmDialog.setConform("", new OnClickListener() {
          @Override public void onClick(View v) {
            chatViewAdapter.deleteItem(pos);
            sendQuestion(((QuTextNode) param).questionId, ((QuTextNode) param).text, true, true,
                ((QuTextNode) param).robotType);
          }
        });
        confirmDialog.setCancelBg(R.drawable.dialog_btn_cancel);
        confirmDialog.setCancle("", null);
        confirmDialog.showCustomDialog();
      } else {
        // Action types 6 and 30 are picture actions: a single element goes to
        // onAnsComponentAction, and anything else is taken as a list of elements shown from the
        // tapped position.
        if (type == 6 || type == 30) {
          if (param instanceof BaseNode.PicStyleElement) {
            onAnsComponentAction((BaseNode.PicStyleElement) param);
          } else {
            PhotoBrowsingDialog dialog = new PhotoBrowsingDialog(context);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setImagesAndShow((List<BaseNode.PicStyleElement>) param, position);
          }
        } else if (type == 1) {
          if (param instanceof AnsTextNode) {
            LogBridge.report(LogBridge.StConst.MODULE_ID_SIMULATOR,
                LogBridge.StConst.CLICK_ID_ACTION, String.valueOf(type));
            onWebviewAction(((AnsTextNode) param).actionUrl,
                LogBridge.StConst.INTERVAL_TYPE_SIMULATOR);
          }
        } else if (type == 5) {
          if (param instanceof AnsFlowNode) {
            LogBridge.report(LogBridge.StConst.MODULE_ID_TOOL,
                LogBridge.StConst.CLICK_ID_ACTION, null);
            String url = buildUrl(type, ((AnsFlowNode) param).flowListAction, "", "");
            onWebviewAction(url, LogBridge.StConst.INTERVAL_TYPE_FLOW);
          }
        }
      }
    }
  }

  private void onWebviewAction(String url, int type) {
    if (!TextUtils.isEmpty(url)) {
      Uri uri = Uri.parse(url);
      // getQueryParameter cannot be used on an opaque URI such as "mailto:x", so such links skip
      // the lookup and get style 1; a non-empty isSimulator parameter selects style 2.
      String isSim = uri.isHierarchical() ? uri.getQueryParameter("isSimulator") : null;
      int style = !TextUtils.isEmpty(isSim) ? 2 : 1;
      WebviewDialog webviewDialog = new WebviewDialog(context, type);
      webviewDialog.setCanceledOnTouchOutside(true);
      webviewDialog.setStyle(style);
      webviewDialog.loadUrl(url);
    }
  }

  private void onAnsComponentAction(BaseNode.PicStyleElement param) {
    // Element type 2 opens its link or, when there is none, shows that picture alone; type 5 sends
    // its cover text as a question; 3 and 4 report video or tips and open a built URL; other types
    // open the URL with interval -1 and no report.
    if (param.type == 2) {
      if (!TextUtils.isEmpty(param.actionUrl)) {
        onWebviewAction(param.actionUrl, LogBridge.StConst.INTERVAL_TYPE_SIMULATOR);
      } else {
        List<BaseNode.PicStyleElement> data = new ArrayList<>();
        data.add(param);
        PhotoBrowsingDialog dialog = new PhotoBrowsingDialog(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setImagesAndShow(data, 0);
      }
    } else if (param.type == 5) {
      sendQuestion(param.resourceId, param.coverText, false, true, 3);
    } else {
      int interval = -1;
      if (param.type == 3) {
        LogBridge.report(LogBridge.StConst.MODULE_ID_VIDEO,
            LogBridge.StConst.CLICK_ID_ACTION, param.resourceId);
        interval = LogBridge.StConst.INTERVAL_TYPE_VIDEO;
      } else if (param.type == 4) {
        LogBridge.report(LogBridge.StConst.MODULE_ID_TIPS,
            LogBridge.StConst.CLICK_ID_ACTION, param.resourceId);
        interval = LogBridge.StConst.INTERVAL_TYPE_TIPS;
      }
      String url = buildUrl(param.type, param.actionUrl, param.resourceId, param.coverText);
      onWebviewAction(url, interval);
    }
  }

  /**
   * Types 4 and 5 get the tip suffix, resource id and certificate, added after "?" or "&" as the
   * URL requires; types 3 and 4 also get the title, URL-encoded twice, so "a b" becomes "a%2Bb".
   * An empty URL is returned unchanged.
   */
  private String buildUrl(int typeValue, String url, String resource, String title) {
    if (!TextUtils.isEmpty(url)) {
      if (typeValue == 4 || typeValue == 5) {
        if (!url.contains("?")) {
          url += "?";
        } else {
          url += "&";
        }
        PresenterService service = (PresenterService) GRobot.getInstance()
            .getServices(PresenterService.class.getSimpleName());
        String certifcate = "";
        if (service != null) {
          // The certificate stays empty when no presenter service is registered, and it is still
          // appended as "certificate=".
          certifcate = service.getCertificate();
        }
        url += GRobotApplication.getInstance().getTipSuffix() + "&resourceId=" + resource + "&certificate=" + certifcate;
      }
      if (typeValue == 3 || typeValue == 4) {
        if (!TextUtils.isEmpty(title)) {
          url += "&title=" + URLEncoder.encode(URLEncoder.encode(title));
        }
      }
    }
    return url;
  }
}
