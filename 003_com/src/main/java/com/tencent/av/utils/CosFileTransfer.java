/*
 * Moves files to and from an HTTP file service on background threads and reports each result
 * through a listener callback. An upload checks the local path with openFile and hashes the file
 * with SHA1Utils. It then builds a multipart/form-data POST body from getParamString plus the raw
 * file bytes, and reads the stored file's URL from the JSON reply. A download sends an authorised
 * GET and streams the response body into a local file. Each call starts its own thread, closes its
 * streams and connection, then calls the listener on that thread, with error code 0 on success.
 */
package com.tencent.av.utils;

import android.text.TextUtils;

import com.tencent.av.ptt.SHA1Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members, so callers use it without creating an instance; the calls share no state
 * apart from the log tag.
 */
public class CosFileTransfer {
    public static final String TAG = "CosFileTransfer";

    /**
     * Returns at once; the result arrives later through listener, which may be null. param is
     * handed back unchanged as userData, and maxSize is compared in bytes against the file's
     * available length.
     */
    static public void uploadFile(final String srcPath, final String strUrl, final String sign, final int maxSize,
                                  final Object param, final UploadCosFileListener listener) {
        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int errCode = 0;
                // A null, empty or missing path gives null here, so the upload ends with 8193
                // before any network activity.
                File srcFile = CosFileTransfer.openFile(srcPath);
                String fileID= null;
                FileInputStream fis = null;
                HttpURLConnection conn = null;
                OutputStream out = null;
                BufferedReader reader = null;
                String uploadResult = "";
                if (srcFile == null) {
                    errCode = 8193;
                } else {
                    // Hashed before the stream is opened; the digest is sent as the "sha" form
                    // field.
                    String sha1 = SHA1Utils.getFileSHA1(srcPath);
                    try {
                        fis = new FileInputStream(srcFile);
                        // available() on a FileInputStream serves as the file length. An empty
                        // file, or one over the limit, is rejected with 8193; for example, with
                        // maxSize 1048576 a 2,000,000-byte file is refused.
                        int size = fis.available();
                        if (size <= 0 || size > maxSize) {
                            QLog.i(TAG, "uploadFileImpl| file size is invalid. path=" + srcPath + ", size="+size);
                            errCode = 8193;
                        } else {
                            URL url = new URL(strUrl);
                            // The same boundary must be used in the Content-Type header and in
                            // every part delimiter, or the server cannot split the body.
                            final String BOUNDARY = "----------------------------aa502a40917c"; //数据分隔线
                            conn = (HttpURLConnection) url.openConnection();
                            // Timeouts are in milliseconds: 5 s to connect and 30 s to read.
                            conn.setConnectTimeout(5000);
                            conn.setReadTimeout(30000);
                            conn.setDoOutput(true);
                            conn.setDoInput(true);
                            conn.setUseCaches(false);
                            conn.setRequestMethod("POST");
                            conn.setRequestProperty("Connection", "Keep-Alive");
                            // sign is passed through verbatim as the Authorization header.
                            conn.setRequestProperty("Authorization", sign);
                            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="
                                    + BOUNDARY);

                            out = new DataOutputStream(conn.getOutputStream());
                            Map<String, String> paramMap = new HashMap<>(3);
                            paramMap.put("op", "upload");
                            paramMap.put("sha", sha1);
                            paramMap.put("biz_attr", "");
                            // The body is written in this order: three text fields, the file part
                            // header, the raw bytes, then the closing "--BOUNDARY--" line. The
                            // fields come out in HashMap iteration order, so their order is not
                            // fixed.
                            String paramString = getParamString(paramMap, BOUNDARY);
                            paramString += "--" + BOUNDARY + "\r\n";
                            // The filename sent is the full local path, not just the last name
                            // segment.
                            paramString += "Content-Disposition: form-data; name=\"filecontent\"; filename=\"" + srcPath + "\"" + "\r\n";
                            paramString += "Content-Type: application/octet-stream\r\n\r\n";
                            out.write(paramString.getBytes());
                            byte[] bufferOut = new byte[1024];
                            int bytes = 0;
                            // Copies the file in 1024-byte chunks; read returns -1 at end of file.
                            while ((bytes = fis.read(bufferOut)) != -1) {
                                out.write(bufferOut, 0, bytes);
                            }
                            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes());
                            out.flush();

                            // Reading the status sends the buffered request and waits for the
                            // reply; only 200 goes on to JSON parsing.
                            final int rcode = conn.getResponseCode();
                            QLog.i(TAG, "uploadFileImpl|rcode="+rcode);
                            if (rcode == HttpURLConnection.HTTP_OK) {
                                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                String line = "";
                                while ((line = reader.readLine()) != null) {
                                    uploadResult += line;
                                }
                                QLog.i(TAG, "uploadFileImpl|upload result="+uploadResult);
                                // A reply code of 0 takes data.source_url as fileID, and any other
                                // code logs the message and gives 8195. A missing key throws
                                // JSONException, which also gives 8195.
                                JSONObject jsonResult = new JSONObject(uploadResult);
                                int code = jsonResult.getInt("code");
                                if (code == 0) {
                                    JSONObject data = jsonResult.getJSONObject("data");
                                    fileID = data.getString("source_url");
                                } else {
                                    String message = jsonResult.getString("message");
                                    QLog.i(TAG, "uploadFileImpl|upload failed. code ="+code+", message="+message);
                                    errCode = 8195;
                                }
                            } else {
                                QLog.i(TAG, "uploadFileImpl|upload file failed. http response code ="+rcode);
                                errCode = 8195;
                            }
                        }
                    } catch (UnknownHostException e) {
                        QLog.i(TAG, "uploadFileImpl|upload file failed. neteork is invalid.");
                        errCode = 8195;
                        e.printStackTrace();
                    } catch (IOException e) {
                        QLog.i(TAG, "uploadFileImpl|upload file failed. io exception. path="+srcPath);
                        errCode = 8193;
                        e.printStackTrace();
                    } catch (JSONException e) {
                        QLog.i(TAG, "uploadFileImpl|upload file failed. response josn is invalid. result="+uploadResult);
                        errCode = 8195;
                        e.printStackTrace();
                    }
                }
                // Cleanup runs on every path, including the early validation failures where these
                // are still null; on any failure fileID stays null.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
                if (listener != null) {
                    // The callback runs on the worker thread, not the caller's, so listeners that
                    // touch UI must switch threads themselves.
                    listener.onCompleted(errCode, fileID, param);
                }
            }
        });
        uploadThread.start();
    }

    /**
     * No timeouts are set here, so the connection's defaults apply. An empty URL gives 12292 and
     * an empty savePath gives 12289, both without connecting.
     */
    static public void downloadFile(final String downloadUrl, final String savePath, final String sign,
                                    final Object param, final DownloadCosFileListener listener) {
        Thread downloadTask = new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                InputStream is = null;
                HttpURLConnection connection = null;
                int errCode = 0;
                if (TextUtils.isEmpty(downloadUrl)) {
                    QLog.i("CosFileTransfer", "downloadFileImpl| file url is empty.");
                    errCode = 12292;
                } else if (TextUtils.isEmpty(savePath)) {
                    QLog.i("CosFileTransfer", "downloadFileImpl| save path is empty.");
                    errCode = 12289;
                } else {
                    try {
                        URL url = new URL(downloadUrl);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("Authorization", sign);
                        connection.setRequestProperty("Connection", "Keep-Alive");
                        connection.setRequestProperty("Accept", "*/*");
                        // Status 200 writes the file, 404 gives 12292, and any other status gives
                        // 12291.
                        int code = connection.getResponseCode();
                        if (code == HttpURLConnection.HTTP_OK) {
                            File file = new File(savePath);

                            // 如果文件不存在，则创建一个新文件
                            if (!file.exists()) {
                                // The file is created or truncated by the FileOutputStream before
                                // the body stream is opened, so a later failure can leave it empty
                                // or partly written.
                                file.createNewFile();
                            }

                            // 初始化输出流
                            fos = new FileOutputStream(file);

                            // 连接设置获得数据流
                            try {
                                is = connection.getInputStream();
                            } catch (IOException e) {
                                // This error gives 12291 and leaves is null, so the copy loop
                                // below is skipped.
                                errCode = 12291;
                                QLog.i(TAG, "downloadFileImpl|download file failed. neteork is invalid.");
                                e.printStackTrace();
                            }
                            if (is != null) {
                                byte[] buffer = new byte[1024];
                                int length = 0;
                                while ((length = is.read(buffer)) != -1) {
                                    fos.write(buffer, 0, length);
                                }
                            }
                        } else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                            errCode = 12292;
                            QLog.i(TAG, "downloadFileImpl| remote file is not exist. url="+downloadUrl);
                        } else {
                            errCode = 12291;
                            QLog.i(TAG, "downloadFileImpl| network invalid. url="+downloadUrl);
                        }
                    } catch (MalformedURLException e) {
                        errCode = 12292;
                        QLog.i(TAG, "downloadFileImpl| remote file is not exist. url="+downloadUrl);
                        e.printStackTrace();
                    } catch (UnknownHostException e) {
                        errCode = 12291;
                        QLog.i(TAG, "downloadFileImpl| download file failed. neteork is invalid.");
                        e.printStackTrace();
                    } catch (IOException e) {
                        errCode = 12289;
                        QLog.i(TAG, "downloadFileImpl| write file faile. path=" + savePath);
                        e.printStackTrace();
                    }
                }
                // Closed in the order output file, input stream, connection, whether or not the
                // download succeeded.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                if (listener != null) {
                    listener.onCompleted(errCode, param);
                }
            }
        });
        downloadTask.start();
    }

    /**
     * Checks only that the path exists, so a directory also passes here and fails later when it is
     * opened as a stream.
     */
    private static File openFile(String path) {
        File file = null;
        if (path == null || path.equals("")) {
            QLog.i(TAG, "checkFile| filePath == null.");
        } else {
            file = new File(path);
            if (!file.exists()) {
                QLog.i(TAG, "checkFile| filePath is not exist. path=" + path);
                file = null;
            }
        }
        return file;
    }

    /**
     * Emits one part per entry: a delimiter line, a Content-Disposition header, a blank line, the
     * value, then CRLF. For example, {"op":"upload"} with boundary B yields
     * "--B\r\nContent-Disposition: form-data; name=\"op\"\r\n\r\nupload\r\n". A null map yields an
     * empty string.
     */
    private static String getParamString(Map<String, String> paramMap, String boundary) {
        String strBuf = "";
        if (paramMap != null) {
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                strBuf += "--" + boundary + "\r\n";
                strBuf += "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n";
                strBuf += entry.getValue() + "\r\n";
            }
        }
        return strBuf;
    }

    /**
     * fileID is the source_url from the reply when errCode is 0, and null otherwise; userData is
     * the param passed to uploadFile.
     */
    public static interface UploadCosFileListener {
        void onCompleted(int errCode, String fileID, Object userData);
    }

    /**
     * errCode is 0 once the body has been fully written to savePath; userData is the param passed
     * to downloadFile.
     */
    public static interface DownloadCosFileListener {
        void onCompleted(int errCode, Object userData);
    }
}
