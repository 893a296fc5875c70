package com.tencent.ft;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher: Unity's player activity, kept as the main activity that SettingsAndroidImpl works on
 * and restarts.
 */
public class FTMain extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsAndroidImpl.mainActivity = this;
    }
}
