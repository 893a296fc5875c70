/*
 * Keeps local copies of web resources listed in a remote JSON config and serves them to an X5
 * WebView in place of network loads. initX5WebViewCache resets the shared static state and queues
 * the config download. The parsed config decides which files to fetch, and each fetch goes to a
 * temp file. Once every queued download has run, the temp files are renamed over the old copies,
 * unlisted files are deleted, and the service and cache process are stopped.
 * getFilterSourceResponse only reads from disk, and answers when both the serialized config file
 * and the hashed local file exist.
 */
package com.tencent.slugsdk.webview;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.tencent.msdk.tools.Logger;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and share the fields below, so a second initX5WebViewCache call replaces
 * the state that any run still in progress reads.
 */
public class X5WebViewOfflineCacheCore {
    /**
     * Created anew by each initX5WebViewCache call, because a run shuts it down when it finishes
     * and a shut-down executor rejects new tasks.
     */
    private static ThreadPoolExecutor cachedThreadPool = null;
    /**
     * Directory ingameOfflinePackage under the app's files dir. getFilterSourceResponse also
     * overwrites it from the context it is given.
     */
    private static String offLineCachePath = null;
    /**
     * Counts config download attempts. Compared against configDownLoadMaxTimes, whose value of 2
     * allows two attempts in all before the run gives up.
     */
    private static int configDownLoadTimes = 0;
    private static int configDownLoadMaxTimes = 2;
    private static String configDownLoadUrl = null;
    /**
     * The WebView side serves files only while this file exists in the cache dir, and
     * deleteFileNotInCacheList never deletes it.
     */
    private static String hashmapConfigName = "cacheConfig.hashmap";//配置文件名物理存储
    /**
     * Hashed file names of every resource in an enabled config group. Any other file in the cache
     * dir, apart from the config file, is deleted at the end of a run.
     */
    private static ArrayList<String> configSourceList = null;
    /**
     * URLs from the config whose local file is missing or whose MD5 differs from the listed
     * version.
     */
    private static ArrayList<String> downLoadList = null;
    /**
     * Maps each final file name to its temp file name, for downloads that succeeded. After the
     * last download it is read to swap the temp files in.
     */
    private static HashMap<String, String> downloadSuccessFileName = null;
    /**
     * Inserted into temp names, giving <md5>_temp_app.js where the final file is <md5>_app.js.
     */
    private static String tempTag = "temp";
    /**
     * Number of download tasks that have finished, whether or not they succeeded. The task that
     * raises it to downLoadList.size() does the final swap and shutdown.
     */
    private static int downloadCount = 0;
    /**
     * Used to write maxAge to SharedPreferences and to look up this process's name before killing
     * it.
     */
    private static Context curContext = null;
    /**
     * Stopped by killProcessAndServer at the end of every run, including runs that fail.
     */
    private static Service cacheService = null;
    /**
     * Local path of the config file. It is deleted when the config download gives up.
     */
    private static String cacheConfigUrl = null;

    /**
     * Must run before any download, because it sets the context, service, paths and pool that the
     * download tasks read. It returns right after queueing the config download, and the rest of
     * the run happens on the pool thread.
     */
    public static void initX5WebViewCache(Context thiscontext, Service thisService, String configUrl) {
        try {
            Log.d("initX5WebViewCache", "initX5WebViewCache");
            //获取配置文件
            configSourceList = null;
            downLoadList = null;
            downloadSuccessFileName = null;
            downloadCount = 0;
            configDownLoadTimes = 0;
            configDownLoadUrl = configUrl;
            curContext = thiscontext;
            cacheService = thisService;
            offLineCachePath = getOffLineCachePath(thiscontext);
            cacheConfigUrl = offLineCachePath + "/" + hashmapConfigName;
            // A ThreadPoolExecutor only starts threads beyond its core size when the queue refuses
            // a task, and an unbounded deque never does. With a core of zero, queued tasks are
            // therefore run by a single worker that is started when none is alive.
            cachedThreadPool = new ThreadPoolExecutor(0, 6, 6L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
            File cacheDirs = new File(offLineCachePath);
            // Without the directory nothing can be stored, so the failure is reported with
            // killProcess set to true, which stops the service and possibly the process.
            if (!cacheDirs.exists()) {
                boolean dirStatus = cacheDirs.mkdirs();//创建父目录返回的结果
                if (!dirStatus) {
                    exceptionFn("cacheDirs.mkdirs Exception，创建目录失败或没权限："+cacheDirs, true);
                    return;
                }
            }
            // Only queues the task. The config parse and all resource downloads follow from that
            // task.
            downloadConfig();
        } catch (Exception ex) {
            exceptionFn("initX5WebViewCache Exception:" + ex.getMessage(), true);
        }
    }

    /**
     * Returns null unless it can serve a local copy. It rebuilds the cache path from the given
     * context, so it does not depend on initX5WebViewCache having run in this process.
     */
    public static WebResourceResponse getFilterSourceResponse(String url, Context context) { //处理x5内核加载页面
        WebResourceResponse response = null;
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Only http and https URLs are looked up. Any other scheme, or a URL with no scheme,
            // falls through with a null response.
            if (scheme != null && (scheme.trim().equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
                try {
                    offLineCachePath = getOffLineCachePath(context);
                    String configPath = offLineCachePath + "/" + hashmapConfigName;
                    // The config file acts as the on/off switch. parseConfig and the config retry
                    // path delete it to stop serving even though resource files stay on disk.
                    if (fileIsExist(configPath)) {
                        String md5FileName = getMd5FileName(url, "");
                        String localFilePath = offLineCachePath + "/" + md5FileName;
                        if (fileIsExist(localFilePath)) {
                            String fileExt = getFileExt(url);
                            String contentType = getResponseMimetype(fileExt);
                            Map<String, String> responseHeaders = new HashMap<String, String>();
                            responseHeaders.put("server", "OfflinePackage");
                            // Only js and json responses get a wildcard CORS header.
                            if (fileExt != null) {
                                if (fileExt.equals("js") || fileExt.equals("json")) {
                                    responseHeaders.put("Access-Control-Allow-Origin", "*");
                                }
                            }
                            //设置本地缓存时间
                            SharedPreferences sharedPreferences = context.getSharedPreferences("X5WebViewOfflineCacheCore", Context.MODE_PRIVATE);
                            // Written by parseConfig from the config's maxAge. When it was never
                            // stored, no cache-control header is sent.
                            String maxAge = sharedPreferences.getString("maxAge", null);
                            if (maxAge != null) {
                                responseHeaders.put("cache-control", "max-age=" + maxAge);
                            }
                            Log.d("getFilterSourceResponse", "getFilterSourceResponse localFilePath1：" + localFilePath + "; maxAge:" + maxAge);
                            deBugLog("getFilterSourceResponse", "getFilterSourceResponse localFilePath：" + localFilePath);
                            // The stream is not closed here, because it is handed to the response
                            // for the WebView to read.
                            InputStream byteStream = new FileInputStream(localFilePath);
                            // Every local hit is reported as status 200 with UTF-8 encoding,
                            // whatever the content type.
                            response = new WebResourceResponse(contentType, "UTF-8", 200, "ok", responseHeaders, byteStream);
                        } else {
                            deBugLog("getFilterSourceResponse", "getFilterSourceResponse localFile not exist" + localFilePath);
                        }
                    } else {
                        deBugLog("getFilterSourceResponse", "getFilterSourceResponse config not exist");
                    }
                } catch (Exception ex) {
                    // Lookup errors are reported without killing the process, and the method
                    // returns null.
                    exceptionFn("getFilterSourceResponse error" + ex.getMessage() + "; url:" + url, false);
                }
            } else {
                deBugLog("getFilterSourceResponse", "getFilterSourceResponse scheme not http");
            }

        } catch (Exception ex) {
            exceptionFn("getFilterSourceResponse error" + ex.getMessage() + "; url:" + url, false);
        }
        return response;
    }

    private static String getOffLineCachePath(Context thiscontext) {
        String offLineCachePath = null;
        try {
            offLineCachePath = thiscontext.getFilesDir() + "/ingameOfflinePackage";
        } catch (Exception ex) {
            exceptionFn("getOffLineCachePath error" + ex.getMessage(), true);
        }
        return offLineCachePath;
    }

    /**
     * Matching ignores case. Null or empty extensions map to application/json, and extensions not
     * in the list, such as woff, keep the text/html default.
     */
    private static String getResponseMimetype(String fileExt) {
        String mimeType = "text/html";
        try {
            if (strIsEmpty(fileExt)) {
                mimeType = "application/json";
            } else {
                switch (fileExt.toLowerCase()) {
                    case "js":
                        mimeType = "text/javascript";
                        break;
                    case "css":
                        mimeType = "text/css";
                        break;
                    case "gif":
                        mimeType = "image/gif";
                        break;
                    case "jpg":
                    case "jpeg":
                        mimeType = "image/jpeg";
                        break;
                    case "png":
                        mimeType = "image/png";
                        break;
                    case "htm":
                    case "html":
                    case "shtml":
                    case "stm":
                    case "shtm":
                        mimeType = "text/html";
                        break;
                    case "svg":
                        mimeType = "image/svg+xml";
                        break;
                    case "ico":
                        mimeType = "image/x-icon";
                        break;
                    case "json":
                        mimeType = "application/json";
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            exceptionFn("getResponseMimetype error" + ex.getMessage(), false);
        }
        return mimeType;
    }

    /**
     * Queues one task per URL. Each task writes to a temp name, and the last task to finish moves
     * all successful temps into place, prunes the directory and ends the run.
     */
    private static void downloadSource(ArrayList list) {
        try {
            if (list != null && list.size() > 0) {
                // A fresh map for each run, so results from an earlier run are never swapped in.
                downloadSuccessFileName = new HashMap<>();
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    final String fileUrl = iterator.next().toString();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                deBugLog("downloadFileItem：", fileUrl);
                                //下载文件
                                deBugLog("downloadFileitems：", "curTime-downloadFileitems");
                                // On success the data sits only in the temp file, and the old
                                // final file stays readable by the WebView until the swap.
                                boolean downloadSuccess = downloadFile(fileUrl, "source");
                                // Counted before the success check, so failed downloads still move
                                // the run toward its end.
                                downloadCount++;
                                String md5FileName = getMd5FileName(fileUrl, null);
                                String md5TempFileName = getMd5FileName(fileUrl, tempTag);
                                if (downloadSuccess) {
                                    downloadSuccessFileName.put(md5FileName, md5TempFileName);
                                } else {
                                    // A failed URL loses both its old copy and its partial temp
                                    // file. The WebView then goes to the network for it, and the
                                    // next run sees the file missing and fetches it again.
                                    deleteFile(offLineCachePath + "/" + md5FileName);
                                    deleteFile(offLineCachePath + "/" + md5TempFileName);
                                    deBugLog("downloadFileFailed：", fileUrl);
                                }
                                //如果文件已经下载完毕
                                if (downloadCount >= downLoadList.size()) {
                                    deBugLog("downloadSourceend：", "curTime-downloadSourceend");
                                    //停止接收新的任务
                                    cachedThreadPool.shutdown();
                                    //如果文件下载成功都成功，就删除原文件
                                    deBugLog("downloadSuccessFileName：", downloadSuccessFileName.toString());
                                    // Deletes the old file first, then renames the temp into its
                                    // place. For example, <md5>_temp_app.js becomes <md5>_app.js.
                                    for (Map.Entry<String, String> entry : downloadSuccessFileName.entrySet()) {
                                        String filePath = offLineCachePath + "/" + entry.getKey();
                                        String tempFilePath = offLineCachePath + "/" + entry.getValue();
                                        deleteFile(filePath);
                                        renameFile(tempFilePath, filePath);
                                    }
                                    //本次文件下载完毕
                                    deleteFileNotInCacheList();
                                    Log.d("initCacheTime2", "curTime-end: " + System.currentTimeMillis());
                                    killProcessAndServer();
                                }
                            } catch (Exception ex) {
                                exceptionFn("downloadSource runable error: " + ex.getMessage() + "; url:" + fileUrl, false);
                            }
                        }

                    };
                    //将任务加入线程池，执行
                    cachedThreadPool.execute(runnable);
                }
            } else {
                // With nothing to download, it goes straight to pruning and stopping, with no swap
                // step.
                cachedThreadPool.shutdown();
                deleteFileNotInCacheList();
                killProcessAndServer();
            }
        } catch (Exception ex) {
            exceptionFn("downloadSource error" + ex.getMessage(), true);
        }
    }

    /**
     * Keeps the config file and every hash key listed in configSourceList. It removes leftover
     * temps, files of disabled groups and files whose URLs left the config.
     */
    private static void deleteFileNotInCacheList() {
        try {
            ///删除除配置文件列表外的所有文件
            ArrayList<String> dirFileNames = getDirFileName(offLineCachePath);
            if (dirFileNames != null && dirFileNames.size() > 0) {
                Iterator iterator = dirFileNames.iterator();
                while (iterator.hasNext()) {
                    String fileName = iterator.next().toString();
                    // Needs parseConfig to have filled configSourceList first. A null list throws
                    // here, and that is reported without a kill.
                    if (!fileName.equals(hashmapConfigName) && !configSourceList.contains(fileName)) {
                        deleteFile(offLineCachePath + "/" + fileName);
                    }
                }
            }
        } catch (Exception ex) {
            exceptionFn("deleteFileNotInCacheList error" + ex.getMessage(), false);
        }
    }

    /**
     * Finds this process's entry by pid among running processes. Returns an empty string when none
     * matches or the lookup fails.
     */
    private static String getProcessName(Context context) {
        String processName = "";
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo runningAppProcess : manager.getRunningAppProcesses()) {
                if (runningAppProcess.pid == android.os.Process.myPid()) {
                    processName = runningAppProcess.processName;
                }
            }
        } catch (Exception ex) {
            exceptionFn("getprocessName error" + ex.getMessage(), false);
        }
        return processName;
    }

    /**
     * Stopping the service happens in any process, but the kill happens only in a process whose
     * name contains ingame_inner_webview_cache, so in other processes the cache run just ends.
     */
    private static void killProcessAndServer() {
        try {
            deBugLog("killProcessAndServer", "killProcessAndServer");
            if (cacheService != null) {
                cacheService.stopSelf();
            }
            String processName = getProcessName(curContext);
            if (!strIsEmpty(processName) && processName.indexOf("ingame_inner_webview_cache") > -1) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } catch (Exception ex) {
            Logger.e("--Exception--", "killProcessAndServer error" + ex.getMessage());
        }
    }

    /**
     * Logs at once, then reports and optionally kills on a new thread. The caller therefore
     * continues, and may return, before the report is sent or the process dies.
     */
    private static void exceptionFn(String message0, boolean killProcess0) {
        String msg = message0;
        boolean killPro = killProcess0;
        Logger.e("--Exception--", message0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                X5WebViewCommonUtil.reportFn(msg, "", "");
                if (killPro) {
                    killProcessAndServer();
                }
            }
        }).start();
    }

    /**
     * Expects a top-level boolean enableCache, an optional integer maxAge, and groups whose values
     * are objects holding a list of url/version entries. Any missing required field throws into
     * the catch below.
     */
    private static void parseConfig(JSONObject obj) {
        try {
            String sourceConfigMd5;
            HashMap<String, Map> hashMapConfig = new HashMap<>();
            String cacheConfigUrl = offLineCachePath + "/" + hashmapConfigName;
            boolean enableCache = obj.getBoolean("enableCache");
            boolean hasMaxAge = obj.has("maxAge");
            String maxAge = null;
            if (hasMaxAge) {
                // Stored as the decimal string of the integer, for example 3600 becomes "3600",
                // ready to go into the max-age header.
                maxAge = obj.getInt("maxAge") + "";
            }
            // A disabled config deletes the config file, which stops all serving at once while the
            // resource files stay on disk, and then ends the run with no downloads.
            if (!enableCache) {
                deleteFile(cacheConfigUrl);
                cachedThreadPool.shutdown();
                killProcessAndServer();
            } else {
                //初始化webview配置
                if (maxAge != null && curContext != null) {
                    SharedPreferences sharedPreferences = curContext.getSharedPreferences("X5WebViewOfflineCacheCore", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
                    editor.putString("maxAge", maxAge);
                    editor.commit();
                }
                downLoadList = new ArrayList<String>();
                configSourceList = new ArrayList<String>();
                // Only object-valued keys count as groups. Scalar keys such as enableCache and
                // maxAge are skipped by the instanceof check.
                for (Iterator iter = obj.keys(); iter.hasNext(); ) {
                    String key = (String) iter.next();
                    Object data = obj.get(key);
                    if (data instanceof JSONObject) {
                        // A group without its own enableCache is enabled. A disabled group's files
                        // are kept out of configSourceList, so the end-of-run prune deletes them.
                        boolean configEnableCache = true;
                        if (((JSONObject) data).has("enableCache")) {
                            configEnableCache = ((JSONObject) data).getBoolean("enableCache");
                        }
                        if (configEnableCache) {
                            JSONArray sourceList = ((JSONObject) data).getJSONArray("list");
                            int sourceListLen = sourceList.length();
                            for (int i = 0; i < sourceListLen; i++) {
                                JSONObject sourceConfig = sourceList.getJSONObject(i);
                                String url = sourceConfig.getString("url");
                                String version = sourceConfig.getString("version");
                                // Built the same way as getFilterSourceResponse's lookup name, so
                                // a file downloaded for this entry is the one the WebView side
                                // finds.
                                String hashKey = getMd5FileName(url, "");
                                String filePath = offLineCachePath + "/" + hashKey;
                                configSourceList.add(hashKey);
                                deBugLog("md5File-getFileMd51:", filePath);
                                // A file is fetched when it is missing, or when its lowercase hex
                                // MD5 differs from version. For example, a version of "abc" never
                                // matches a real MD5, so that file is downloaded on every run.
                                if (!fileIsExist(filePath)) {
                                    downLoadList.add(url);
                                } else {
                                    // If hashing fails, getFileMd5 returns null and the file is
                                    // kept as it is rather than queued.
                                    sourceConfigMd5 = getFileMd5(filePath);
                                    if (sourceConfigMd5 != null && !sourceConfigMd5.equals(version)) {
                                        deBugLog("md5File-getFileMd5:", filePath);
                                        downLoadList.add(url);
                                    }
                                }
                                // Every entry in an enabled group is recorded, whether or not it
                                // needs downloading.
                                Map<String, String> sourceMap = new HashMap<String, String>();
                                sourceMap.put("url", url);
                                sourceMap.put("version", version);
                                hashMapConfig.put(hashKey, sourceMap);
                            }
                        }
                    }
                }
                deBugLog("downloadSourcebegin：", "curTime-downloadSourcebegin");
                // Written before any download starts, so the WebView can keep serving existing
                // files throughout the run.
                writeMapToFile(cacheConfigUrl, hashMapConfig);
                downloadSource(downLoadList);
            }
        } catch (Exception ex) {
            Log.d("parseConfig error", "parse failed", ex);
            // A config that fails to parse turns serving off by removing the config file, then
            // reports and ends the run.
            deleteFile(cacheConfigUrl);
            exceptionFn("parseConfig error" + ex.getMessage(), true);
        }
    }

    /**
     * An empty path gives false. A null path throws, is reported without a kill, and also gives
     * false.
     */
    private static boolean fileIsExist(String filePath) {
        boolean status = false;
        try {
            if (!filePath.equals("")) {
                File file = new File(filePath);
                status = file.exists();
            }
        } catch (Exception ex) {
            exceptionFn("fileIsExist error" + ex.getMessage() + "; url:" + filePath, false);
        }
        return status;
    }

    /**
     * Returns true only when the file existed and the delete succeeded.
     */
    private static boolean deleteFile(String filePath) {
        boolean status = false;
        try {
            if (!filePath.equals("")) {
                File file = new File(filePath);
                if (file.exists()) {
                    status = file.delete();
                }
            }
        } catch (Exception ex) {
            exceptionFn("deleteFile error" + ex.getMessage() + "; url:" + filePath, false);
        }
        return status;
    }

    /**
     * Does nothing when either path is null or empty. The result of renameTo is not checked.
     */
    private static void renameFile(String oldPath, String newPath) {
        try {
            if (!strIsEmpty(oldPath) && !strIsEmpty(newPath)) {
                File oldFile = new File(oldPath);
                File newFile = new File(newPath);
                oldFile.renameTo(newFile);
            }
        } catch (Exception ex) {
            exceptionFn("renameFile error" + ex.getMessage() + "; url:" + newPath, false);
        }
    }

    /**
     * Returns null for an empty path, a missing directory or an error, and an empty list for an
     * empty directory or when listFiles returns null.
     */
    private static ArrayList<String> getDirFileName(String path) {
        ArrayList<String> arrFile = new ArrayList<String>();
        try {
            if (strIsEmpty(path)) {
                arrFile = null;
            } else {
                File file = new File(path);
                if (!file.exists()) { // 判断文件夹是否存在
                    arrFile = null;
                } else {
                    File[] subFile = file.listFiles();
                    int subFileCount = 0;
                    if (subFile != null) {
                        subFileCount = subFile.length;
                    }
                    for (int iFileLength = 0; iFileLength < subFileCount; iFileLength++) {
                        String filename = subFile[iFileLength].getName();
                        arrFile.add(filename);
                    }
                }
            }
        } catch (Exception ex) {
            exceptionFn("getDirFileName error" + ex.getMessage() + "; url:" + path, false);
            arrFile = null;
        }
        return arrFile;
    }

    /**
     * Overwrites the file with the Java-serialized object. Errors are reported but not thrown, so
     * parseConfig goes on to the downloads.
     */
    private static void writeMapToFile(String tempconfigPath, Object data) {
        //将map写入物理存储
        try {
            File result = new File(tempconfigPath);
            FileOutputStream f = new FileOutputStream(result);
            ObjectOutputStream objwrite = new ObjectOutputStream(f);
            objwrite.writeObject(data);
            objwrite.flush();
            objwrite.close();
            f.close();
        } catch (Exception ex) {
            exceptionFn("writeMapToFile error" + ex.getMessage() + "; url:" + tempconfigPath, false);
        }
    }

    /**
     * True for null or the empty string only.
     */
    private static boolean strIsEmpty(String url) {
        boolean reault = false;
        try {
            reault = url == null || url.equals("");
        } catch (Exception ex) {
            exceptionFn("strIsEmpty error" + ex.getMessage(), false);
            reault = false;
        }
        return reault;
    }

    /**
     * Returns the deserialized object, or null after reporting any read or class error.
     */
    private static Object readMapFromFile(String url) {
        //将map从物理存储中读取
        Object data = null;
        try {
            FileInputStream fread = new FileInputStream(url);
            ObjectInputStream objread = new ObjectInputStream(fread);
            data = objread.readObject();
            objread.close();
            fread.close();
        } catch (Exception ex) {
            exceptionFn("readMapFromFile error" + ex.getMessage() + "; url:" + url, false);
        }
        return data;
    }

    /**
     * Queues one attempt on the pool. A failed attempt queues the next one from inside its own
     * task, so retries run one after another.
     */
    private static void downloadConfig() {
        try {
            Runnable runnableConfig = new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("configDownLoadUrl", "run: " + configDownLoadUrl);
                        //下载文件
                        boolean configDownLoadSuccess = downloadFile(configDownLoadUrl, "config");
                        // Trace with a max of 2: the first failure sets the count to 1 and 2 > 1
                        // queues a retry, then the second failure sets it to 2 and the run gives
                        // up.
                        configDownLoadTimes++;
                        if (!configDownLoadSuccess) {
                            if (configDownLoadMaxTimes > configDownLoadTimes) {
                                //配置重新下载
                                downloadConfig();
                            } else {
                                //如果没有配置文件，并且文件下载失败，就删除配置文件
                                Log.d("configDownLoadUrl", "configPath: " + cacheConfigUrl);
                                // Deleting the config file turns off serving of any files left
                                // from earlier runs. The report is then sent with killProcess set
                                // to true.
                                deleteFile(cacheConfigUrl);
                                exceptionFn("配置文件下载失败超过最大重试次数，已下载次数：" + configDownLoadTimes, true);
                            }
                        }
                    } catch (Exception ex) {
                        exceptionFn("runnableConfig Exception: " + ex.getMessage(), false);
                    }

                }

            };
            cachedThreadPool.execute(runnableConfig);
        } catch (Exception ex) {
            exceptionFn("downloadConfig failed! " + ex.getMessage(), false);
        }
    }

    /**
     * Returns the lowercase text after the last dot of the last path segment. For example,
     * /js/app.min.JS gives js, and a segment with no dot gives null.
     */
    private static String getFileExt(String fileUrl) {
        String fileExt = null;
        try {
            int fileExtIndex;
            String fileName = getFileName(fileUrl);
            if (fileName != null) {
                fileExtIndex = fileName.lastIndexOf(".");
                if (fileExtIndex > -1) {
                    fileExt = fileName.substring(fileExtIndex + 1).toLowerCase();
                } else {
                    fileExt = null;
                }
            }
        } catch (Exception ex) {
            exceptionFn("getFileExt error! " + ex.getMessage() + "; url:" + fileUrl, false);
        }
        return fileExt;
    }

    private static String getFileName(String fileUrl) { //计算文件名
        String fileName = null;
        try {
            int fileNameIndex;
            if (!strIsEmpty(fileUrl)) {
                Uri uri = Uri.parse(fileUrl);
                String filePath = uri.getPath();
                fileNameIndex = filePath.lastIndexOf("/");
                if (fileNameIndex > -1) {
                    fileName = filePath.substring(fileNameIndex + 1);
                }
            }
        } catch (Exception ex) {
            exceptionFn("getFileName error! " + ex.getMessage() + "; url:" + fileUrl, false);
        }
        return fileName;
    }

    private static String getMd5FileName(String url, String type) {
        try {
            String fileName;
            if (url.equals("")) {
                fileName = "";
            } else {
                String tempTagNew = "";
                if (type != null && !type.equals("")) {
                    tempTagNew = type + "_";
                }
                int indexFind = url.indexOf('?');
                String newUrl = url;
                if (indexFind > -1) {
                    newUrl = url.substring(0, indexFind);
                }
                fileName = md5(newUrl) + "_" + tempTagNew + getFileName(newUrl);
            }
            return fileName;
        } catch (Exception ex) {
            exceptionFn("getMd5FileName error! " + ex.getMessage() + "; url:" + url, false);
            return "";
        }
    }

    /**
     * For a resource, returns true once the body is in the temp file. For the config, returns true
     * once the JSON parses and parseConfig has run, since parseConfig handles its own errors.
     */
    private static boolean downloadFile(String url, String type) {
        try {
            boolean result = false;
            Log.d("downloadFile url", "downloadFile: " + url);
            if (url.equals("")) {
                result = false;
            } else {
                deBugLog("downloadFileTime", "url: " + url + "; curTime-startTime");
                String storeTempFileName = getMd5FileName(url, tempTag);
                URL myURL = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
                conn.setRequestMethod("GET");
                // Two-second connect and read limits, so a slow server fails the attempt instead
                // of holding the single pool thread.
                conn.setConnectTimeout(2000);
                conn.setReadTimeout(2000);
                conn.setUseCaches(false);
                conn.connect();
                try {
                int responseCode = conn.getResponseCode();
                // A non-200 status is reported with its code and fails the attempt. The finally
                // block still disconnects.
                if (responseCode != 200) {
                    X5WebViewCommonUtil.reportFn("download file failed", responseCode + "", url);
                    return false;
                }
                InputStream inputStream = conn.getInputStream();
                if (inputStream == null) {
                    X5WebViewCommonUtil.reportFn("stream is null", responseCode + "", url);
                    return false;
                }

                if (!type.equals("config")) {
                    // 资源先写入临时文件，全部下载完成后再改名
                    FileOutputStream fos = new FileOutputStream(offLineCachePath + "/" + storeTempFileName);
                    byte[] buf = new byte[1024];
                    int numread, downLoadFileSize = 0;
                    try {
                    while (true) {
                        numread = inputStream.read(buf);
                        if (numread == -1) {
                            break;
                        }
                        fos.write(buf, 0, numread);
                        downLoadFileSize += numread;
                    }
                    } finally {
                        fos.close();
                    }
                    inputStream.close();
                    deBugLog("DOWNLOADSize", "url: " + url + "; download size:" + downLoadFileSize);
                    deBugLog("downloadFileTime", "url: " + url + "; curTime-endTime=");

                    result = true;
                } else {
                    //读取配置文件为hashmap,并且保存
                    try {
                        deBugLog("downloadConfig", "downloadConfig");
                        InputStreamReader input = new InputStreamReader(inputStream, "UTF-8");
                        BufferedReader buffer = new BufferedReader(input);
                        String inputLine;
                        StringBuffer resultData = new StringBuffer();

                        // readLine drops line breaks. JSON cannot hold raw line breaks inside
                        // strings, so the joined text parses the same.
                        while ((inputLine = buffer.readLine()) != null) {
                            resultData.append(inputLine);
                        }
                        buffer.close();
                        input.close();
                        inputStream.close();

                        JSONObject jsonObject = new JSONObject(resultData.toString());
                        // Runs on this same pool thread. The downloads it queues start only after
                        // this task returns.
                        parseConfig(jsonObject);
                        result = true;
                    } catch (Exception ex) {
                        inputStream.close();
                        exceptionFn("read config error" + ex.getMessage() + "; url:" + url, false);
                        result = false;
                    }
                }
                } finally {
                    // Disconnects on every path, including the early returns above.
                    conn.disconnect();
                }
            }
            return result;
        } catch (Exception ex) {
            // Covers malformed URLs, connection failures and write errors. Each is reported
            // without a kill and gives false.
            exceptionFn("downloadFile is Error: " + ex.getMessage() + "; url:" + url, false);
            return false;
        }
    }

    /**
     * Returns 32 lowercase hex characters, or null for the empty string. getBytes uses the
     * platform default charset.
     */
    private static String md5(String string) {
        String result = null;
        if (!string.equals("")) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] bytes = md5.digest(string.getBytes());
                result = "";
                for (byte b : bytes) {
                    // Single-digit bytes are padded. For example, 0x0a gives "a", which becomes
                    // "0a", keeping every byte at two characters.
                    String temp = Integer.toHexString(b & 0xff);
                    if (temp.length() == 1) {
                        temp = "0" + temp;
                    }
                    result += temp;
                }
            } catch (NoSuchAlgorithmException ex) {
                exceptionFn("md5 string error" + ex.getMessage(), false);
            }
        }
        return result;
    }

    /**
     * Returns 40 lowercase hex characters, or null when the file is missing or reading fails.
     */
    private static String getFileSha1(String filePath) {
        String fileHash = null;
        try {
            if (fileIsExist(filePath)) {
                InputStream inputStream = new FileInputStream(filePath);
                byte[] buffer = new byte[1024];
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                int numRead = 0;
                while (numRead != -1) {
                    numRead = inputStream.read(buffer);
                    if (numRead > 0) {
                        digest.update(buffer, 0, numRead);
                    }
                }
                byte[] sha1Bytes = digest.digest();
                inputStream.close();
                fileHash = convertHashToString(sha1Bytes);
            }
        } catch (Exception ex) {
            exceptionFn("getSha1 error," + ex.getMessage(), false);
        }
        return fileHash;
    }

    private static String convertHashToString(byte[] md5Bytes) {
        String returnVal = null;
        StringBuilder retVal;
        try {
            retVal = new StringBuilder();
            for (int i = 0; i < md5Bytes.length; i++) {
                // Adding 0x100 forces three hex digits, and dropping the first keeps a zero-padded
                // pair. For example, 0x0a + 0x100 = 0x10a gives "10a", which becomes "0a".
                retVal.append(Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            returnVal =retVal.toString().toLowerCase();
        } catch (Exception ex) {
            exceptionFn("convertHashToString error,"+ ex.getMessage() , false);
            returnVal = null;
        }
        return returnVal;
    }

    /**
     * Produces the same lowercase hex format as md5(), which is what parseConfig compares against
     * a version. Returns null on any read error.
     */
    private static String getFileMd5(String path) {
        String result = null;
        try {

            MessageDigest digest = MessageDigest.getInstance("md5");

            File file = new File(path);
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];

            // 记录读取的长度
            int len = -1;

            // 每次读取1024到数组中，然后更新到digest中
            while ((len = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] result1 = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : result1) {
                int number = b & 0xff;
                String str = Integer.toHexString(number);
                if (str.length() == 1) {
                    sb.append("0" + str);
                } else {
                    sb.append(str);
                }
            }
            // 结果为16个字节码（128位），每个字节码由2个16进制码组成
            fis.close();
            result = sb.toString();
        } catch (Exception ex) {
            exceptionFn("getFileMd5 error,"+ ex.getMessage() + "; url:" + path, false);
            result = null;
        }

        return result;
    }

    /**
     * The body is empty, so every deBugLog call in this class has no effect.
     */
    private static void deBugLog(final String str0, final String str1) {
    }
}
