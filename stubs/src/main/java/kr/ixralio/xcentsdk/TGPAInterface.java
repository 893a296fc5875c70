/*
 * Stand-in for the TGPA front the app's SDK glue names (kr.ixralio.xcentsdk.TGPAInterface). The TGPA core
 * behind it is not in this repository, and com.belmeno.mgpa (pre-download, downloader) does not implement
 * this front, so this keeps the game info it is given and answers data queries (XID, OAID ...) from values a
 * test puts in with putData.
 */
package kr.ixralio.xcentsdk;

import java.util.HashMap;
import java.util.Map;

public class TGPAInterface {
    private static final TGPAInterface sInstance = new TGPAInterface();
    public final Map<String, Object> gameInfo = new HashMap<>();
    private final Map<String, String> data = new HashMap<>();

    public static TGPAInterface getInstance() {
        return sInstance;
    }

    public synchronized void UpdateGameInfo(String key, String value) { gameInfo.put(key, value); }
    public synchronized void UpdateGameInfo(int key, String value) { gameInfo.put(String.valueOf(key), value); }
    public synchronized void UpdateGameInfo(String key, Map<String, String> value) { gameInfo.put(key, new HashMap<>(value)); }

    public synchronized String getDataFromTGPA(String key, String defaultValue) {
        String v = data.get(key);
        return v != null ? v : defaultValue;
    }

    /** Test hook: a value the TGPA service knows. */
    public synchronized void putData(String key, String value) {
        data.put(key, value);
    }
}
