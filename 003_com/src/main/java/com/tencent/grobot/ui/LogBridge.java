/*
 * Forwards user-action reports to the log service registered with the core robot object, keyed by
 * a module id and an action type, with optional text. StConst holds the numeric codes that callers
 * pass in.
 */
package com.tencent.grobot.ui;

import com.tencent.grobot.core.GRobot;
import com.tencent.grobot.log.LogService;

public class LogBridge {

	public interface StConst {
		int MODULE_ID_MAIN = 1;
		int MODULE_ID_TOOL = 2;
		int MODULE_ID_GIFT = 10;
		// 游戏内的视频插件
		int MODULE_ID_VIDEO = 9;
		// 游戏内的提示插件
		int MODULE_ID_TIPS = 8;
		// 游戏内的简易插件
		int MODULE_ID_SIMULATOR = 15;
		// 游戏内的战绩插件
		int MODULE_ID_WIN = 13;
		// grobot插件访问时间
		int MODULE_ID_ACCESS_TIME = 27;

		// 历史
		int MODULE_ID_HISTROY = 21;
		// 热点问题
		int MODULE_ID_HOT = 30;
		// 新手简介
		int MODULE_ID_INTRO = 31;
		// 语音答题
		int MODULE_ID_VOICE = 29;

		int CLICK_ID_EXPOSURE = 1;
		int CLICK_ID_ACTION = 2;
		int CLICK_ID_CLOSE = 3;

		// 上报间隔类型
		int INTERVAL_TYPE_MAIN = 1;
		int INTERVAL_TYPE_TIPS = 2;
		int INTERVAL_TYPE_VIDEO = 3;
		int INTERVAL_TYPE_FLOW = 4;
		int INTERVAL_TYPE_SIMULATOR = 5;
	}

	/**
	 * Does nothing when no log service is registered, so any report made while the service is
	 * absent is dropped.
	 */
	public static void report(int moduleId, int actionType, String attachInfo) {
		LogService service = (LogService) GRobot.getInstance().getServices(
				LogService.class.getSimpleName());
		if (service != null) {
			service.reportAction(moduleId, actionType, attachInfo);
		}
	}

}
