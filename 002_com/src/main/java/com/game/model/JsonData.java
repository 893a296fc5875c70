/*
 * Contract for objects that carry a CJsonObject and can copy its contents into either JSON object
 * type.
 */
package com.game.model;

import com.game.mds.common.CJsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonData {
    public CJsonObject getJson();
    public void setJson(CJsonObject json);
    public void appendTo(CJsonObject json);
    public void appendTo(JSONObject json) throws JSONException;
}
