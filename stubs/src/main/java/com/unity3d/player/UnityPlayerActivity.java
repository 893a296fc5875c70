/*
 * Stand-in for the Unity engine's activity (com.unity3d.player.UnityPlayerActivity), which ships with the
 * engine: it creates the player view (which makes itself UnityPlayer.currentActivity) and shows it as the
 * window's content.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
}
