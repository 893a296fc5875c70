package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.report.entity.EventReportConfig;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the cloud config and the pre-download job list from the SDK domain (PreDownloadEnv.getDomain:
 * "<domain>/predown/config" and "<domain>/predown/job"), and keeps the last job list with its
 * packages' states in a cache file for queries made before the job starts.
 * Fetch failures are reported as the HTTP status, -1 for no answer (or no domain) and -2 for a body
 * that is not a job list.
 */
public class CloudConfigLoader {
    private static final String TAG = "MGPA-CloudConfigLoader";
    private static final String CONFIG_PATH = "/predown/config";
    private static final String JOB_PATH = "/predown/job";
    private static final String CACHE_FILE = "jobCache.json";

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface FetchCallback<T> {
        void onFetchSuccess(T result);

        void onFetchFail(int errorCode);
    }

    /**
     * The cloud config ({"enable":bool, "strategy":["own",...], "report":bool}); the default
     * (disabled, no cores, reporting on) when it cannot be read.
     */
    public CloudConfig load() {
        try {
            JSONObject json = new JSONObject(get(PreDownloadEnv.getDomain() + CONFIG_PATH, false));
            List<String> names = new ArrayList<>();
            JSONArray strategy = json.optJSONArray("strategy");
            if (strategy != null) {
                for (int i = 0; i < strategy.length(); i++) {
                    names.add(strategy.optString(i));
                }
            }
            return new CloudConfig(new PreDownloadServiceConfig(json.optBoolean("enable", false), names),
                    new EventReportConfig(json.optBoolean("report", true)));
        } catch (Exception e) {
            LogUtil.w(TAG, "[load]: cloud config unavailable, use default: " + e);
            return CloudConfig.createDefault();
        }
    }

    /**
     * Fetches the job list from the domain, keeps it in the cache and answers on the given thread.
     */
    public void fetchJob(PreDownloadThread thread, FetchCallback<PreDownloadJob> callback) {
        load(PreDownloadEnv.getDomain() + JOB_PATH, true, thread, callback);
    }

    public void load(PreDownloadThread thread, FetchCallback<PreDownloadJob> callback) {
        fetchJob(thread, callback);
    }

    /**
     * Fetches a job list from the given url (the hot-fix list) and answers on the given thread.
     */
    public void load(String url, PreDownloadThread thread, FetchCallback<PreDownloadJob> callback) {
        load(url, false, thread, callback);
    }

    private void load(String url, final boolean cache, PreDownloadThread thread, final FetchCallback<PreDownloadJob> callback) {
        int code;
        PreDownloadJob job = null;
        try {
            String body = get(url, cache);
            JSONObject json = new JSONObject(body);
            job = parse(json);
            if (cache) {
                synchronized (CloudConfigLoader.class) {
                    try {
                        writeCache(new JSONObject().put("job", json).put("pkgs", new JSONObject()));
                    } catch (IOException e) {
                        LogUtil.w(TAG, "[load]: job cache not written: " + e);
                    }
                }
            }
            code = 0;
        } catch (HttpException e) {
            code = e.code;
        } catch (IOException e) {
            code = -1;
        } catch (Exception e) {
            code = -2;
        }
        LogUtil.d(TAG, "[load]: " + url + " -> " + code);
        final int errorCode = code;
        final PreDownloadJob result = job;
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                if (errorCode == 0) {
                    callback.onFetchSuccess(result);
                } else {
                    callback.onFetchFail(errorCode);
                }
            }
        };
        if (thread != null) {
            thread.runOnThread(answer);
        } else {
            answer.run();
        }
    }

    private static PreDownloadJob parse(JSONObject json) throws Exception {
        return json.optInt("jobType", 1) == 2 ? PreDownloadJob.parsePreloadJob(json) : PreDownloadJob.parseDownloadJob(json);
    }

    /**
     * Stores one package's status, progress and size in the cache.
     */
    public static synchronized void savePkg(PreDownloadPkg pkg) {
        try {
            JSONObject cache = readCacheJson();
            if (cache == null) {
                return;
            }
            JSONObject state = new JSONObject();
            state.put("status", pkg.getStatus().name());
            state.put("progress", pkg.progress);
            state.put("downloadSize", pkg.downloadSize);
            cache.getJSONObject("pkgs").put(pkg.getFileName(), state);
            writeCache(cache);
        } catch (Exception e) {
            LogUtil.w(TAG, "[savePkg]: " + e);
        }
    }

    /**
     * The cached job with its saved package states, as PreDownloadJob.toJsonString gives it; ""
     * when nothing is cached.
     */
    public static synchronized String readCache() {
        try {
            JSONObject cache = readCacheJson();
            if (cache == null) {
                return "";
            }
            PreDownloadJob job = parse(cache.getJSONObject("job"));
            JSONObject pkgs = cache.getJSONObject("pkgs");
            for (PreDownloadPkg pkg : job.getFileTasks().values()) {
                JSONObject state = pkgs.optJSONObject(pkg.getFileName());
                if (state != null) {
                    pkg.setStatus(PreDownloadPkg.DownloadStatus.valueOf(state.getString("status")));
                    pkg.progress = state.optInt("progress");
                    pkg.downloadSize = state.optLong("downloadSize");
                }
            }
            return job.toJsonString();
        } catch (Exception e) {
            LogUtil.w(TAG, "[readCache]: " + e);
            return "";
        }
    }

    private static File cacheFile() {
        return new File(PreDownloadEnv.getPreDownloadDir(), CACHE_FILE);
    }

    private static JSONObject readCacheJson() throws Exception {
        String text = FileUtil.readFile(cacheFile().getAbsolutePath());
        return StringUtil.isEmpty(text) ? null : new JSONObject(text);
    }

    private static void writeCache(JSONObject cache) throws IOException {
        File file = cacheFile();
        FileUtil.createOrExistsDir(file.getParentFile());
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(cache.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    /**
     * GET; the job list request carries the caller's token and the game package as query values.
     */
    private static String get(String url, boolean withJobParams) throws IOException {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IOException("no usable url: " + url);
        }
        if (withJobParams) {
            httpUrl = httpUrl.newBuilder()
                    .addQueryParameter("token", BgPreDownloadManager.mConfig.getToken())
                    .addQueryParameter("game", AppUtil.getGamePackageName())
                    .build();
        }
        try (Response response = CLIENT.newCall(new Request.Builder().url(httpUrl).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new HttpException(response.code());
            }
            return response.body() == null ? "" : response.body().string();
        }
    }

    private static class HttpException extends IOException {
        final int code;

        HttpException(int code) {
            super("http " + code);
            this.code = code;
        }
    }
}
