package com.game.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.game.mds.common.CommonUtil;
import com.game.mds.common.CompressionUtil;
import com.game.mds.common.MdsConstants;
import com.game.mds.dao.SaveInfo;

import java.io.File;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import server.mds.MdsCollector;

@RunWith(RobolectricTestRunner.class)
public class MdsAgentTest {
	private MdsCollector collector;
	private Activity activity;
	private Thread.UncaughtExceptionHandler defaultHandler;

	@Before
	public void startTheGame() throws Exception {
		collector = Collector.get();
		collector.clear();
		collector.setConfig("{}");
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// A new process: the once-per-process uploads are due again and nothing is cached in memory.
		MdsAgent.isFirst = true;
		MdsAgent.isPostFile = true;
		MdsAgent.TEMP_KEY.clear();
		activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		MdsAgent.onCreateT(activity);
	}

	@After
	public void restoreCrashHandler() {
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
	}

	@Test
	public void offlineEventsAndSessionWaitInTheCacheAndAreUploadedOnTheNextResume() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		MdsAgent.onResume(activity);
		Collector.drainPool();
		// a label of several KB of Chinese text, so the cached log crosses the 2048-byte read buffer
		String label = "金币".repeat(1000);
		MdsAgent.postEvent("buy", label, 5);
		MdsAgent.onPause(activity);
		Collector.drainPool();

		File cache = new File(MdsConstants.baseCacheURIString);
		JSONObject cached = new JSONObject(CompressionUtil.decompress(SaveInfo.readFileWithFixedSizeBuffer(cache)));
		assertEquals("buy", cached.getJSONArray("eventLog").getJSONObject(0).getString("event_id"));
		assertEquals("mds-app-key", cached.getJSONArray("activityLog").getJSONObject(0).getString("app_key"));
		assertTrue(cached.has("clientDataLog"));
		assertTrue(collector.requests("/mds/sendEvent").isEmpty());
		assertTrue(collector.requests("/mds/sendActivityLog").isEmpty());

		shadowOf(cm).setActiveNetworkInfo(network);
		MdsAgent.onResume(activity);
		Collector.drainPool();
		List<MdsCollector.Request> uploads = collector.await("/mds/sendLog", 1, 10000);
		assertEquals(1, uploads.size());
		JSONObject uploaded = new JSONObject(uploads.get(0).body);
		assertEquals(label, uploaded.getJSONArray("eventLog").getJSONObject(0).getString("label"));
		assertEquals(cached.getJSONArray("activityLog").getJSONObject(0).getString("session_id"),
				uploaded.getJSONArray("activityLog").getJSONObject(0).getString("session_id"));
		assertFalse(cache.exists());
	}

	@Test
	public void theCacheMergesRecordsUnderItsSizeCapAndWaitsForItsPath() throws Exception {
		File cache = new File(activity.getCacheDir(), "mobilek_agent_cached");
		int maxSize = MdsConstants.maxLogFileSize;
		try {
			MdsConstants.baseCacheURIString = "";
			new SaveInfo(activity, new JSONObject("{\"eventLog\":[{\"event_id\":\"a\"}]}")).run();
			MdsConstants.baseCacheURIString = cache.getPath();
			assertFalse(cache.exists());
			new SaveInfo(activity, new JSONObject("{\"eventLog\":[{\"event_id\":\"a\"}]}")).run();
			new SaveInfo(activity, new JSONObject("{\"eventLog\":[{\"event_id\":\"b\"}],\"errorLog\":[{}]}")).run();
			long size = cache.length();
			MdsConstants.maxLogFileSize = (int) size;
			new SaveInfo(activity, new JSONObject("{\"eventLog\":[{\"event_id\":\"c\"}]}")).run();
		} finally {
			MdsConstants.maxLogFileSize = maxSize;
		}
		JSONObject cached = new JSONObject(CompressionUtil.decompress(SaveInfo.readFileWithFixedSizeBuffer(cache)));
		assertEquals("[{\"event_id\":\"a\"},{\"event_id\":\"b\"}]", cached.getJSONArray("eventLog").toString());
		assertEquals(1, cached.getJSONArray("errorLog").length());
	}

	@Test
	public void userInfoIsSentAsTheGzipOfItsJson() throws Exception {
		MdsAgent.setUserInfo(7L, 2, 3, "pt-1", "13800000000", "u42", "qq", "mage", "30", "f", "ext");
		MdsCollector.Request request = collector.await("/mds/sendUserInfo", 1, 10000).get(0);
		assertEquals(0x1f, request.rawBody[0]);
		assertEquals(0x8b, request.rawBody[1] & 0xff);
		JSONObject info = new JSONObject(request.body);
		assertEquals("u42", info.getString("user_id"));
		assertEquals(7, info.getLong("game_id"));
		assertEquals("f", info.getString("gender"));
		assertEquals("mds-app-key", info.getString("app_key"));
	}

	@Test
	public void onErrorReportsTheMessageWithTheGameInfo() throws Exception {
		MdsAgent.onError(activity, "boom at level 3");
		JSONObject report = decoded(collector.await("/mds/sendErrorLog", 1, 10000).get(0));
		assertEquals("boom at level 3", report.getString("stacktrace"));
		assertEquals("Android", report.getString("platform"));
		assertEquals("mds-app-key", report.getString("app_key"));
		assertEquals("channel-0", report.getString("channel_id"));
		assertEquals(Cocos2dxActivity.class.getName(), report.getString("activity"));
	}

	@Test
	public void anUncaughtExceptionIsReportedThroughMyCrashHandler() throws Exception {
		MdsAgent.onResume(activity);
		Collector.drainPool();
		Thread crashing = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("crash in the render loop");
			}
		});
		crashing.start();
		JSONObject report = decoded(collector.await("/mds/sendErrorLog", 1, 10000).get(0));
		assertTrue(report.getString("stacktrace").contains("IllegalStateException: crash in the render loop"));
		assertEquals("mds-app-key", report.getString("app_key"));
		crashing.join(15000);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void onlineConfigIsAppliedOnResumeAndReadBack() throws Exception {
		long sessionMillis = MdsConstants.kContinueSessionMillis;
		collector.setConfig("{\"sessionmillis\":\"30\",\"reportpolicy\":\"1\",\"level_cap\":\"60\"}");
		try {
			MdsAgent.onResume(activity);
			Collector.drainPool();
			assertEquals(30000L, MdsConstants.kContinueSessionMillis);
		} finally {
			MdsConstants.kContinueSessionMillis = sessionMillis;
		}
		List<MdsCollector.Request> fetches = collector.requests("/mds/refreshConfiguration");
		assertEquals(1, fetches.size());
		assertEquals("mds-app-key", new JSONObject(fetches.get(0).body).getString("app_key"));
		assertEquals("60", activity.getSharedPreferences("_mds_agent_reference_string", 0).getString("level_cap", null));

		// The config fetched on resume is kept for the next update.
		MdsAgent.updateOnlineConfig(activity);
		assertEquals(1, collector.requests("/mds/refreshConfiguration").size());
		assertEquals("60", MdsAgent.getConfigParams(activity, "level_cap"));
		assertEquals("", MdsAgent.getConfigParams(activity, "no_such_key"));
	}

	@Test
	public void doPingReportsTheNetworkDetailWithTheAddressFromGetip() throws Exception {
		MdsAgent.doPing(activity, "127.0.0.1");
		JSONObject detail = decoded(collector.await("/mds/sendNetworkDetail", 1, 30000).get(0));
		assertEquals(1, collector.requests("/mds/getip/ip").size());
		assertEquals("127.0.0.1", detail.getString("dest"));
		assertEquals("127.0.0.1", detail.getString("address"));
		assertEquals("mds-app-key", detail.getString("app_key"));
		assertTrue(detail.has("netlat") && detail.has("netloss"));
	}

	@Test
	public void gameVariablesAndTheUserIdentifierAreKeptInThePreferences() {
		assertEquals("-1", MdsAgent.getGameVariable(activity, "level"));
		MdsAgent.bindGameVariable(activity, "level", "12");
		assertEquals("12", MdsAgent.getGameVariable("level"));
		MdsAgent.bindGameVariable(activity, "level", "13");
		assertEquals("13", MdsAgent.getGameVariable("level"));
		MdsAgent.bindGameVariable(activity, "user_id", "");
		assertTrue(MdsAgent.isGameVariableIsNull(activity));
		MdsAgent.bindUserIdentifier(activity, "player-9");
		assertEquals("player-9", CommonUtil.getUserIdentifier(activity));
	}

	@Test
	public void hardwareQueriesAnswerFromTheDevice() throws Exception {
		assertEquals("Android", MdsAgent.getHardwareInfo(activity, MdsAgent.HardwareConstants.PLATFORM));
		assertEquals("1.0.0", MdsAgent.getHardwareInfo(activity, MdsAgent.HardwareConstants.APP_VERSION));
		assertTrue(MdsAgent.getHardwareInfo(activity, MdsAgent.HardwareConstants.RESOLUTION).matches("\\d+x\\d+"));
		assertEquals(android.os.Build.MODEL, MdsAgent.getHardwareInfo(activity, MdsAgent.HardwareConstants.DEVICE_NAME));
		assertEquals("", MdsAgent.getHardwareInfo(activity, "no_such_param"));
		JSONObject device = new JSONObject(MdsAgent.getDeviceInfo());
		assertEquals("Android", device.getString("os_type"));
		assertEquals(android.os.Build.VERSION.RELEASE, device.getString("os_version"));
	}

	private static JSONObject decoded(MdsCollector.Request request) throws Exception {
		JSONObject json = new JSONObject(request.body);
		JSONObject out = new JSONObject();
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			String key = it.next();
			out.put(key, URLDecoder.decode(json.getString(key), "UTF-8"));
		}
		return out;
	}
}
