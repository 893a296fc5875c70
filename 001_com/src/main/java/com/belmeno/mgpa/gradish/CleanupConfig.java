/*
 * Parses a cleanup description made of a versionCode and two string arrays, dir and fileName, into
 * public fields. It returns false for null input or any parse failure.
 */
package com.belmeno.mgpa.gradish;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CleanupConfig {
    private final static String cleanKey = SdkConstants.TAG_PREFIX + "_cleanPDFiles";
    public ArrayList fileNames;
    public ArrayList dirs;

    public long versionCode;

    public CleanupConfig() {
    }

    public boolean parse(JSONObject data) {
        if (data == null) {
            return false;
        }
        try {
            // A missing key or wrong type throws JSONException, which is caught below; by then
            // versionCode may already be updated.
            versionCode = data.getLong("versionCode");
            JSONArray removeDirs = data.getJSONArray("dir");
            JSONArray removeFileNames = data.getJSONArray("fileName");
            // Fresh lists are made on each parse, so a later parse never merges with an earlier
            // one.
            dirs = new ArrayList<String>();
            fileNames = new ArrayList<String>();
            for (int i = 0; i < removeDirs.length(); i++) {
                String element = (String) removeDirs.getString(i);
                dirs.add(element);
            }
            for (int i = 0; i < removeFileNames.length(); i++) {
                String element = (String) removeFileNames.getString(i);
                fileNames.add(element);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
