package com.game.mds.objects;

import android.content.Context;

import com.game.mds.common.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One custom event: its id, optional label and value (acc), stamped with the time, the
 * activity and the app's key and version when it is made.
 */
public class PostObjEvent {
	private final String event_id;
	private final String label;
	private final String acc;
	private final String time;
	private final String activity;
	private final String app_key;
	private final String app_version;

	public PostObjEvent(String event_id, String label, String acc, Context context) {
		this.event_id = event_id;
		this.label = label;
		this.acc = acc;
		this.time = CommonUtil.getTime();
		this.activity = CommonUtil.getActivityName(context);
		this.app_key = CommonUtil.getAppKey(context);
		this.app_version = CommonUtil.getVersion(context);
	}

	public String getEvent_id() {
		return event_id;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("event_id", event_id);
		// A missing label is left out of the event.
		json.putOpt("label", label);
		json.put("acc", acc);
		json.put("time", time);
		json.put("activity", activity);
		json.put("app_key", app_key);
		json.put("app_version", app_version);
		return json;
	}
}
