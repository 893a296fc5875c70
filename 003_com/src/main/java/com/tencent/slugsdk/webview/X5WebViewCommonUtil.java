/*
 * Sends one error report as a form-style POST body, either to the URL in the x5webview.report.url
 * system property or to a default endpoint. The description, code and failing URL are turned from
 * null into empty strings, URL-encoded, and joined with '|' to the device brand, model and OS
 * release. The response code is only logged. Every exception, including a network failure, is
 * caught and logged, so callers never see an exception.
 */
package com.tencent.slugsdk.webview;

import android.os.Build;
import android.util.Log;

import com.tencent.msdk.tools.Logger;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class X5WebViewCommonUtil {

    public static void reportFn(String errorDes, String errorCode, String failingUrl)
    {

        try {
            Log.d("mobileVersion", "reportFn: " + Build.VERSION.SDK_INT);

            if (errorDes == null) {
                errorDes = "";
            }
            if (errorCode == null) {
                errorCode = "";
            }
            if (failingUrl == null) {
                failingUrl = "";
            }
            String encodeBrand = URLEncoder.encode(Build.BRAND, "UTF-8");
            String encodeModel = URLEncoder.encode(Build.MODEL, "UTF-8");
            String encodeOSVersion = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
            if (failingUrl != null) {
                // encode the query part so it does not break the report format
                int paramInex = failingUrl.indexOf("?");
                if (paramInex > -1) {
                    failingUrl = failingUrl.substring(0, paramInex) + URLEncoder.encode(failingUrl.substring(paramInex), "UTF-8");
                }
            }
            errorCode = URLEncoder.encode(errorCode, "UTF-8");
            errorDes = URLEncoder.encode(errorDes, "UTF-8");
            // The fields are in the order url|code|description|brand model|release, and the space
            // between brand and model is left raw.
            String content = "business=sdk&data=" + failingUrl + "|" + errorCode + "|" + errorDes + "|" + encodeBrand + " " + encodeModel + "|" + encodeOSVersion;

            URL ingameReportUrl = new URL(System.getProperty("x5webview.report.url", "https://reports.example/report/sentry"));
            HttpURLConnection connection = (HttpURLConnection) ingameReportUrl.openConnection();
            // Only the connect timeout is set, so reads use HttpURLConnection's default.
            connection.setConnectTimeout(3000);
            connection.setUseCaches(false);
            connection.setRequestProperty("connection", "keep-alive");
            connection.setRequestProperty("encoding", "UTF-8");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            BufferedWriter bufferedWriter = null;
            try {
                connection.connect();
                OutputStream outputStream = connection.getOutputStream();
                OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");
                bufferedWriter = new BufferedWriter(writer);
                bufferedWriter.write(content);
                bufferedWriter.flush();
                // getResponseCode completes the request and waits for the reply; a status other
                // than 200 is logged, not thrown.
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Logger.d("report failed", "code:" + responseCode);
                } else {
                    Logger.d("report success", "code:" + responseCode);
                }
                bufferedWriter.close();
                writer.close();
                outputStream.close();
            } finally {
                // Closing again in finally releases the writer when write or getResponseCode
                // throws. After the normal path this second close does nothing more, because
                // BufferedWriter ignores a repeated close.
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.close();
                    } catch (Exception ignored) {
                    }
                }
                connection.disconnect();
            }
        } catch (Exception e) {
            Logger.e("--Exception--", "reportFn error" + e.getMessage());
        }
    }
}
