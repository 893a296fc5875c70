package com.belmeno.mgpa.bgdownload.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.CtrlRole;
import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadConfig;
import com.belmeno.mgpa.bgdownload.PreDownloadJobInfo;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.report.Reporter;
import com.belmeno.mgpa.toolkit.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * The rules the pre-download jobs rest on: the job list, the job status as packages change, and
 * the report maps.
 */
@RunWith(RobolectricTestRunner.class)
public class PreDownloadJobTest {

    @Before
    public void setUp() {
        AppUtil.init(RuntimeEnvironment.getApplication());
        BgPreDownloadManager.getInstance().init(new PreDownloadConfig(false, PreDownloadEnv.getPreDownloadDir(), 200, "", CtrlRole.ROM, true));
        BgPreDownloadManager.mConfig.setLimitedSpeed(200);
    }

    private static JSONObject pkg(String name, long size) throws Exception {
        return new JSONObject().put("pkg", name).put("md5", "m-" + name).put("url", "http://127.0.0.1/" + name)
                .put("size", size).put("path", "res").put("predownload_job_id", "job7");
    }

    private static PreDownloadJob twoPackageJob() throws Exception {
        return PreDownloadJob.parseDownloadJob(new JSONObject().put("isDownload", true).put("maxSpeed", 500)
                .put("retryIntervalTime", 30).put("pkgList", new JSONArray().put(pkg("a.pak", 100)).put(pkg("b.pak", 300))));
    }

    @Test
    public void parsesJobListAndWritesItBack() throws Exception {
        PreDownloadJob job = twoPackageJob();

        assertTrue(job.isAllowDownload());
        assertEquals(30, job.getRetryInterval());
        assertEquals(400, job.getTotalSize());
        assertEquals("job7", job.getFirstNonEmptyId());
        // The smaller of the cloud (500) and local (200) limits wins and is kept in the config.
        assertEquals(200, BgPreDownloadManager.mConfig.getLimitedSpeed());
        // a lower cloud limit holds for its own job only; the next job without one is back at 200
        PreDownloadJob.parseDownloadJob(new JSONObject().put("maxSpeed", 50).put("pkgList", new JSONArray()));
        assertEquals(50, BgPreDownloadManager.mConfig.getLimitedSpeed());
        PreDownloadJob.parsePreloadJob(new JSONObject().put("pkgList", new JSONArray()));
        assertEquals(200, BgPreDownloadManager.mConfig.getLimitedSpeed());
        PreDownloadPkg a = job.getPkgByFileName("a.pak");
        assertEquals("m-a.pak", a.getMd5());
        assertEquals("res", a.folderPath);
        assertEquals(PreDownloadEnv.getPreDownloadDir(), a.getDownloadInfo().folderPath);
        assertEquals(a, job.getFileTasks().get("http://127.0.0.1/a.pak"));

        JSONObject summary = new JSONObject(job.toJsonWithNeedFlag());
        assertEquals(1, summary.getInt("needBgPreDownload"));
        assertEquals(400, summary.getLong("totalSize"));
        assertEquals(2, summary.getJSONArray("fileList").length());
        assertEquals(2, PreDownloadJobInfo.convertFrom(job).fileTasks.size());

        job.removePkg("a.pak");
        assertEquals(300, job.getTotalSize());
        assertFalse(job.getFileTasks().containsKey("http://127.0.0.1/a.pak"));
    }

    @Test
    public void jobStatusFollowsPackages() throws Exception {
        PreDownloadJob job = twoPackageJob();
        job.setStatus(PreDownloadJobStatus.INFO_FETCH_END);
        PreDownloadPkg a = job.getPkgByFileName("a.pak");
        PreDownloadPkg b = job.getPkgByFileName("b.pak");

        a.setStatus(PreDownloadPkg.DownloadStatus.START);
        assertTrue(job.tryUpdateJobStatus(PreDownloadPkg.DownloadStatus.START));
        assertEquals(PreDownloadJobStatus.DOWNLOAD_START, job.getStatus());
        assertTrue(job.isStarted());
        assertTrue(job.tryUpdateJobStatus(PreDownloadPkg.DownloadStatus.PROGRESS));
        assertEquals(PreDownloadJobStatus.DOWNLOAD_PROGRESS, job.getStatus());

        // No pause while a package still downloads.
        a.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);
        assertFalse(job.tryUpdateJobStatus(PreDownloadPkg.DownloadStatus.PAUSE));
        a.setStatus(PreDownloadPkg.DownloadStatus.PAUSE);
        assertTrue(job.tryUpdateJobStatus(PreDownloadPkg.DownloadStatus.PAUSE));
        assertEquals(1, job.getStatusCode());

        // One file done, one failed: the job ends with DOWNLOAD_ERROR only once both are final.
        a.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
        assertFalse(job.tryUpdateJobStatus(PreDownloadPkg.DownloadStatus.COMPLETE));
        b.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
        assertTrue(job.tryUpdateJobStatus(PreDownloadPkg.DownloadStatus.FAILED));
        assertEquals(PreDownloadJobStatus.FOLLOW_END, job.getStatus());
        assertEquals(EndReason.DOWNLOAD_ERROR, job.getEndReason());
        assertEquals(3, job.getStatusCode());
        a.progress = 100;
        assertEquals(100, job.getTotalProgress());
    }

    @Test
    public void reportsBuildTheirMapsFromThePackage() throws Exception {
        PreDownloadPkg a = twoPackageJob().getPkgByFileName("a.pak");
        a.stepLog.append("_10");
        a.errorLog.append("_s");
        a.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);

        PreDownloadReport.reportDownloadProgress("0", a, "", 2048, "1", "", "", 64);
        Map<String, String> params = Reporter.last("TGPA_IN_GAME_PREDOWNLOAD").params;
        assertEquals("_10", params.get("progress"));
        assertEquals("_s", params.get("progressStat"));
        assertEquals("a.pak", params.get("pkgName"));
        assertEquals("m-a.pak", params.get("pkgMD5"));
        assertEquals(String.valueOf(PreDownloadPkg.DownloadStatus.PROGRESS.ordinal()), params.get("downloadStatus"));
        assertEquals("100", params.get("pkgSize"));
        assertEquals("own", params.get("engine"));
        assertEquals("64", params.get("downloadedSize"));
        assertEquals(String.valueOf(CtrlRole.ROM.ordinal()), params.get("role"));
        assertEquals("5.0.3", params.get("version_name"));
        assertEquals("com.tencent.czn", params.get("game_name"));
    }
}
