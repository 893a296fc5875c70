/* Stand-in for the cocos2d-x engine's video helper (org.cocos2dx.lib.Cocos2dxVideoHelper): remembers the last state each video index was put in (-1: all). */
package org.cocos2dx.lib;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxVideoHelper {
    public static final Map<Integer, String> states = new HashMap<>();

    public static void stopVideo(int index) { states.put(index, "stopped"); }
    public static void pauseVideo(int index) { states.put(index, "paused"); }
    public static void resumeVideo(int index) { states.put(index, "resumed"); }
}
