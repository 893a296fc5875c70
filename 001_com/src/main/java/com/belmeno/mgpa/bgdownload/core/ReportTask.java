/*
 * Sends one report event on a background thread: it encrypts the event data with
 * PreDownloadReport.aesKey, wraps it in a JSON envelope with the event name, time and fixed SDK
 * fields, and posts it to the domain from PreDownloadHelper.getDomain. The endpoint path and the
 * names of the key and data fields depend on the event name. Failures are logged by exception type
 * and the response is only logged, never returned.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.os.AsyncTask;
import android.util.Log;

import com.belmeno.mgpa.toolkit.util.AESUtil;
import com.belmeno.mgpa.toolkit.util.DateUtil;
import com.belmeno.mgpa.toolkit.util.HttpsUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;

import org.json.JSONObject;

public class ReportTask extends AsyncTask<Void, Void, Void> {
    private String event_name;
    private String event_data;

    public ReportTask(String event_name, String event_data) {
        this.event_name = event_name;
        this.event_data = event_data;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            String eventName = this.event_name;
            String eventData = this.event_data;

            // A null name or data skips the request entirely; empty strings are still sent.
            if (null == eventName || null == eventData) {
                LogUtil.error("report failed! ple check event_name/event_data!");
                return null;
            }

            LogUtil.debug("event_name: %s , event_data: %s", eventName, eventData);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Content-Type", "application/json");
            headerMap.put("accept", "application/json");
            // The plain data is replaced by its encrypted Base64 form before it goes into the
            // envelope.
            eventData = AESUtil.encryptToBase64(eventData, PreDownloadReport.aesKey);
            JSONObject requestJson = new JSONObject();
            requestJson.put("event_name", eventName);
            requestJson.put("event_time", DateUtil.getCurrentTimeStamp());
            requestJson.put("sdk_type", "mgpa");
            requestJson.put("sdk_tag", "Android");
            requestJson.put("version_name", "5.0.3");
            requestJson.put("version_code", String.valueOf(503));
            String reportUrl;
            // Only TGPA_IN_GAME_HOTFIX uses the v3 path with encrypted_key/encrypted_data; every
            // other event goes to v1 with key/event_data.
            if (eventName.equals("TGPA_IN_GAME_HOTFIX")) {
                // report use v3
                reportUrl = "/task/pd_data_report_v3";
                requestJson.put("encrypted_key", PreDownloadReport.encryptedAesKey);
                requestJson.put("encrypted_data", eventData);
            } else {
                // report use v1
                reportUrl = "/predown/pd_data_report";
                requestJson.put("key", PreDownloadReport.encryptedAesKey);
                requestJson.put("event_data", eventData);
            }
            String requestData = requestJson.toString();
            Log.d("MGPA_PD_SimpleReport", "[reportRoute]: " + reportUrl);
            // The path is appended directly to the domain; an empty domain leaves only the path.
            String fullUrl = PreDownloadHelper.getDomain() + reportUrl;
            // String.valueOf turns a null response into the text "null" for the log.
            String reportResult = String.valueOf(HttpsUtil.post(fullUrl, requestData, headerMap));
            LogUtil.debug("simple report finished. report url: %s ,response data: %s .", fullUrl, reportResult);
        } catch (InvalidParameterException e) {
            e.printStackTrace();
            LogUtil.error("simple report report data exception, ple check iv!");
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.error("simple report report data failed, ple check network!");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("simple report report data exception, ple check!");
        }
        return null;
    }
}
