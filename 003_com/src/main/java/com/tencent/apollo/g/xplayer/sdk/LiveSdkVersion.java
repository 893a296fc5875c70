/*
 * Builds a version string by joining four public int fields with underscores. With the default
 * values, getGvideoVersion returns "1_2_1_162127", and changing any field changes that result.
 */
package com.tencent.apollo.g.xplayer.sdk;

public class LiveSdkVersion {
    // gvideo sdk version code
    public int VER_MAJOR = 1;
    public int VER_MINOR = 2;
    public int VER_FIX = 1;
    public int VER_SVN = 162127;

    public String getGvideoVersion() {
        String version;
        version = String.valueOf(VER_MAJOR) + "_" + String.valueOf(VER_MINOR)
                + "_" + String.valueOf(VER_FIX) + "_"
                + String.valueOf(VER_SVN);
        return version;
    }
}
