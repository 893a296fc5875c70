import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.mds.Collector;
import com.game.mds.MdsAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import server.mds.MdsCollector;

/**
 * The start of part 002: the engine's activity from the manifest's launcher entry, and the calls the
 * game's engine makes into the MDS agent, reported to the collector stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		MdsCollector collector = Collector.get();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		ShadowLooper.idleMainLooper();

		MdsAgent.onCreateT(activity);
		MdsAgent.onResume(activity);
		MdsAgent.startTracePage("MainScene");
		// The page stays open until the agent has recorded its start.
		for (int i = 0; i < 500 && !MdsAgent.jniForTraceMap.containsKey("MainScene"); i++) {
			Thread.sleep(20);
		}
		MdsAgent.endTracePage("MainScene");
		MdsAgent.postEvent("enter_game", "lobby", 1);
		Collector.drainPool();
		MdsAgent.onPause(activity);
		Collector.drainPool();

		List<MdsCollector.Request> clientData = collector.await("/mds/sendClientData", 1, 10000);
		List<MdsCollector.Request> activityLogs = collector.await("/mds/sendActivityLog", 2, 10000);
		List<MdsCollector.Request> events = collector.await("/mds/sendEvent", 1, 10000);
		System.out.println("Launcher: " + launcher.getName());
		System.out.println("Screen texts: " + texts(activity.getWindow().getDecorView()));
		for (String path : new String[] {"/mds/refreshConfiguration", "/mds/sendClientData", "/mds/sendActivityLog", "/mds/sendEvent"}) {
			for (MdsCollector.Request request : collector.requests(path)) {
				System.out.println("Collector " + path + ": " + URLDecoder.decode(request.body, "UTF-8"));
			}
		}
		JSONObject client = decoded(clientData.get(0));
		assertEquals("mds-app-key", client.getString("app_key"));
		assertEquals("channel-0", client.getString("channel_id"));
		JSONObject event = decoded(events.get(0));
		assertEquals("enter_game", event.getString("event_id"));
		assertEquals("lobby", event.getString("label"));
		assertEquals("channel-0", event.getString("channel_id"));
		boolean page = false;
		boolean session = false;
		for (MdsCollector.Request request : activityLogs) {
			JSONObject log = decoded(request);
			assertEquals("mds-app-key", log.getString("app_key"));
			page |= "MainScene".equals(log.getString("activity"));
			session |= launcher.getName().equals(log.getString("activity")) && log.has("session_id");
		}
		assertFalse(!page || !session);

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-002.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + png.getAbsolutePath());
	}

	private static JSONObject decoded(MdsCollector.Request request) throws Exception {
		JSONObject json = new JSONObject(request.body);
		JSONObject out = new JSONObject();
		for (java.util.Iterator<String> it = json.keys(); it.hasNext();) {
			String key = it.next();
			out.put(key, URLDecoder.decode(json.getString(key), "UTF-8"));
		}
		return out;
	}

	private static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView) {
			out.append('[').append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
