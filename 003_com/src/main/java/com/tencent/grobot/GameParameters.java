/*
 * Parses the game's JSON parameter string into public fields. Each field keeps its initialiser
 * default when its key is absent or JSON null. Parsing stops at the first exception, which is only
 * printed, so keys read before the failure keep their parsed values and later ones keep their
 * defaults.
 */
package com.tencent.grobot;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 小悦机器人-游戏-进入参数
 */

public class GameParameters {

    public String gameId = "";
    public String source = "xy_sdk";
    public int platId;
    public int areaId;
    public String partitionId = "";
    public String roleId = "";
    public int systemId = 1;
    public int regionId = 1;
    public String sig = "";
    public String appid = "";
    public String openid = "";
    public String timestamp = "";
    public String msdkEncodeParam = "";
    public String headerUrlStr = "";
    public String question = "";
    public int enc;
    public int loginType;
    public String accessToken = "";
    public String gameCode = "";
    public int shareVoice = 0;
    /**
     * debug is returned by GRobotApplication.getServerKey, and debugLog and shareVoice are
     * compared with 1 to enable debug logging and voice sharing.
     */
    public int debug = 0;
    public int debugLog = 0;


    public GameParameters(String parameters) {
        try {
            // Input that is not valid JSON throws here, leaving every field at its default.
            JSONObject jObj = new JSONObject(parameters);
            if (!jObj.isNull("gameId")) {
                gameId = jObj.getString("gameId");
            }
            if (!jObj.isNull("platId")) {
                // org.json's getInt also accepts numeric strings such as "3"; a non-numeric value
                // throws and ends parsing.
                platId = jObj.getInt("platId");
            }
            if (!jObj.isNull("areaId")) {
                areaId = jObj.getInt("areaId");
            }
            if (!jObj.isNull("partitionId")) {
                partitionId = jObj.getString("partitionId");
            }
            if (!jObj.isNull("roleId")) {
                roleId = jObj.getString("roleId");
            }
            if (!jObj.isNull("sig")) {
                sig = jObj.getString("sig");
            }
            // Some keys differ in case from their fields: "appId" fills appid, "openId" openid and
            // "timeStamp" timestamp.
            if (!jObj.isNull("appId")) {
                appid = jObj.getString("appId");
            }
            if (!jObj.isNull("openId")) {
                openid = jObj.getString("openId");
            }
            if (!jObj.isNull("timeStamp")) {
                timestamp = jObj.getString("timeStamp");
            }
            if (!jObj.isNull("msdkEncodeParam")) {
                msdkEncodeParam = jObj.getString("msdkEncodeParam");
            }
            if (!jObj.isNull("headerUrlStr")) {
                headerUrlStr = jObj.getString("headerUrlStr");
            }
            if (!jObj.isNull("question")) {
                question = jObj.getString("question");
            }
            if (!jObj.isNull("enc")) {
                enc = jObj.getInt("enc");
            }
            if (!jObj.isNull("loginType")) {
                loginType = jObj.getInt("loginType");
            }
            if (!jObj.isNull("accessToken")) {
                accessToken = jObj.getString("accessToken");
            }
            if (!jObj.isNull("gameCode")) {
                gameCode = jObj.getString("gameCode");
            }
            if (!jObj.isNull("shareVoice")) {
                shareVoice = jObj.getInt("shareVoice");
            }
            if (!jObj.isNull("debug")) {
                debug = jObj.getInt("debug");
            }
            if (!jObj.isNull("debugLog")) {
                debugLog = jObj.getInt("debugLog");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getQuestion() {
        // Returns the question trimmed, e.g. "  hi " gives "hi"; an empty question gives "".
        return !TextUtils.isEmpty(question) ? question.trim() : "";
    }
}
