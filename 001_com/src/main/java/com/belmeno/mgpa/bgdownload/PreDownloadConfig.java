/*
 * Holds the settings a pre-download runs with: whether mobile data may be used, the target
 * directory, a speed limit, a token, a control role and whether Wi-Fi resumes paused work. The
 * path, token and network flags are fixed at construction, while the speed limit and control role
 * can be changed later through setters. The constructor stores the given limit twice, once as the
 * adjustable limit and once as the fixed local one. Both copy and createDefault go through that
 * constructor, so every new instance starts with the two limits equal.
 */
package com.belmeno.mgpa.bgdownload;

import com.belmeno.mgpa.bgdownload.core.PreDownloadHelper;

import androidx.annotation.Keep;

@Keep
public class PreDownloadConfig {

    private final boolean canMobileNet;
    private final String downloadPath;
    /**
     * Not final because setLimitedSpeed overwrites it with the limit merged for the current job.
     */
    private long limitedSpeed;
    /**
     * The limit the config was built with. Each job merges its cloud limit with this one, so a
     * job's lower cloud limit is not carried over to the next job.
     */
    private final long localLimitedSpeed;
    private final String token;
    private CtrlRole ctrlRole;
    private final boolean isAutoResumeByWiFi;

    public PreDownloadConfig( boolean canMobileNet, String downloadPath, long limitedSpeed, String token, CtrlRole ctrlRole, boolean autoResumeByWiFi) {
        this.canMobileNet = canMobileNet;
        this.downloadPath= downloadPath;
        this.limitedSpeed = limitedSpeed;
        this.localLimitedSpeed = limitedSpeed;
        this.token = token;
        this.ctrlRole = ctrlRole;
        this.isAutoResumeByWiFi = autoResumeByWiFi;
    }

    /**
     * The copy passes the source's current limitedSpeed, so that value becomes both limits of the
     * copy, whatever the source's localLimitedSpeed was.
     */
    public static PreDownloadConfig copy(PreDownloadConfig config) {
        return new PreDownloadConfig(
                config.isCanMobileNet(),
                config.downloadPath, config.limitedSpeed, config.token, config.ctrlRole, config.isAutoResumeByWiFi);
    }

    /**
     * Defaults: no mobile data, the helper's pre-download directory, a limit of 0 for both fields,
     * an empty token, role NONE and Wi-Fi auto-resume enabled.
     */
    public static PreDownloadConfig createDefault() {
        return new PreDownloadConfig(
                false,
                PreDownloadHelper.getPreDownloadDir(),
                0,
                "",
                CtrlRole.NONE,
                true
        );
    }


    public CtrlRole getCtrlRole() {
        return ctrlRole;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public long getLimitedSpeed() {
        return limitedSpeed;
    }

    public long getLocalLimitedSpeed() {
        return localLimitedSpeed;
    }

    public String getToken() {
        return token;
    }

    public boolean isAutoResumeByWiFi() {
        return isAutoResumeByWiFi;
    }

    public boolean isCanMobileNet() {
        return canMobileNet;
    }

    public void setCtrlRole(CtrlRole ctrlRole) {
        this.ctrlRole = ctrlRole;
    }

    public void setLimitedSpeed(long limitedSpeed) {
        this.limitedSpeed = limitedSpeed;
    }

    /**
     * localLimitedSpeed is not included in this string.
     */
    @Override
    public String toString() {
        return "PreDownloadConfig{" +
                "canMobileNet=" + canMobileNet +
                ", downloadPath='" + downloadPath + '\'' +
                ", limitedSpeed=" + limitedSpeed +
                ", token='" + token + '\'' +
                ", ctrlRole=" + ctrlRole +
                ", isAutoResumeByWiFi=" + isAutoResumeByWiFi +
                '}';
    }
}
