package com.game.mds.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject whose safePut never throws: a value JSON cannot hold is logged and left out.
 */
public class CJsonObject extends JSONObject {

	public CJsonObject safePut(String key, Object value) {
		try {
			put(key, value);
		} catch (JSONException e) {
			CommonUtil.printLog("warn", e);
		}
		return this;
	}
}
