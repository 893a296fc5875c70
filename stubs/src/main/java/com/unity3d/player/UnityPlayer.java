/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), which ships with the engine
 * and is not in this repository. It keeps the engine's static currentActivity (set by the activity that
 * creates the player) and records every UnitySendMessage(object, method, message) that Java sends to the
 * game's C# side, in order, for the start and tests to read. No rendering.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity = null;

    /** UnitySendMessage calls, {gameObject, method, message} in order. */
    public static final List<String[]> messages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(new String[] {gameObject, method, message});
        }
    }

    /** The last message sent to gameObject's method, or null. */
    public static String lastMessage(String gameObject, String method) {
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                String[] m = messages.get(i);
                if (m[0].equals(gameObject) && m[1].equals(method)) {
                    return m[2];
                }
            }
        }
        return null;
    }
}
