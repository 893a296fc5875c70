/*
 * Decides once, while the object is being built, whether this device is on a notch blacklist read
 * from a JSON control file in the app's external files directory. The constructor builds the file
 * path and parses the file at once, so isNotchBlack only returns the cached result. The device
 * counts as listed when its lowercased model is in the blacklist's model list or its lowercased
 * brand is in the brand list. A missing file, empty content, no "notchConfigBlack" key or any
 * exception while parsing leaves the flag false.
 */
package com.tencent.kgvmp.notch;

import android.content.Context;

import com.tencent.kgvmp.common.Constants;
import com.tencent.kgvmp.config.NotchBlacklist;
import com.tencent.kgvmp.util.DeviceInfo;
import com.tencent.kgvmp.util.FileUtils2;
import com.tencent.kgvmp.util.StringUtils;
import com.tencent.kgvmp.util.TextUtils2;

import java.io.File;

import org.json.JSONObject;

public class NotchCloudConfig
{
    private Context mContext;

    private String controlFilePath;

    private boolean inNotchBlacklist = false;

    private NotchBlacklist mNotchConfigBlack;

    public NotchCloudConfig(Context context)
    {
        mContext = context;
        File filePath = mContext.getExternalFilesDir("");
        controlFilePath = filePath.getPath() + File.separator + Constants.CONTROL_FILE_NAME;
        checkCloudConfig();
    }

    private void checkCloudConfig()
    {
        try
        {
            if(FileUtils2.fileExists(controlFilePath))
            {
                String jsonStr = FileUtils2.readFile(controlFilePath);
                if (!TextUtils2.isEmpty(jsonStr))
                {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.has("notchConfigBlack"))
                    {
                        mNotchConfigBlack = new NotchBlacklist();
                        mNotchConfigBlack.parse(jsonObject.getJSONObject("notchConfigBlack"));
                        // Matching uses exact equality, so blacklist entries only match when they
                        // are written in lowercase.
                        String model = DeviceInfo.getModel().toLowerCase();
                        String brand = DeviceInfo.getBrand().toLowerCase();
                        // Either a model match or a brand match is enough to set the flag.
                        if (StringUtils.contains(mNotchConfigBlack.modelList, model)) {
                            inNotchBlacklist = true;
                        } else if (StringUtils.contains(mNotchConfigBlack.brandList, brand)) {
                            inNotchBlacklist = true;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean isNotchBlack()
    {
        return inNotchBlacklist;
    }
}
