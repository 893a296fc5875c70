/*
 * Bridges a download channel to a content provider in another app through the channel's configured
 * URIs. Each operation acquires an unstable provider client for cloudUri and runs one query or
 * delete against its own URI. It then closes the cursor and client in finally, so no client is
 * held between calls. isSupportPreDownload asks whether the channel can pre-download,
 * getPreDownloadFilePath looks up a finished file by md5, and deleteFiles asks the provider to
 * remove files by name. An empty URI, a client that cannot be acquired or a caught exception all
 * give the method's failure value, false or "none".
 */
package com.belmeno.mgpa.gradish;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.CloserUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.util.List;

public class CommonFileMover implements PreDownloader {

    public static final String TAG = SdkConstants.TAG_PREFIX + "-CommonFileMover";

    /**
     * Channel name; it is used in log lines and returned by getChannel.
     */
    public final String channel;

    /**
     * Used only to acquire the provider client; the other three URIs are queried or deleted
     * through the client acquired for this one.
     */
    public final String cloudUri;
    public final String preDownloadUri;
    public final String deleteUri;
    public final String fileUri;

    public CommonFileMover(
            String channel,
            String cloudUri,
            String preDownloadUri,
            String fileUri,
            String deleteUri) {
        this.channel = channel;
        this.cloudUri = cloudUri;
        this.preDownloadUri = preDownloadUri;
        this.fileUri = fileUri;
        this.deleteUri = deleteUri;
    }

    /**
     * Returns null when cloudUri is empty or when the resolver finds no provider for it. The
     * unstable client lets the provider process die without killing this one; such a death
     * surfaces as an exception that each caller catches.
     */
    private ContentProviderClient acquireClient() {
        if (StringUtil.isEmpty(cloudUri)) {
            return null;
        }
        Uri uri = Uri.parse(cloudUri);
        return AppUtil.getAppContext().getContentResolver().acquireUnstableContentProviderClient(uri);
    }

    @Override
    public boolean isSupportPreDownload() {
        if (StringUtil.isEmpty(preDownloadUri)) {
            return false;
        }
        ContentProviderClient unstableClient = null;
        Cursor cursor = null;
        try {
            unstableClient = acquireClient();
            if (unstableClient == null) {
                LogUtil.d(TAG, "[isSupportPreDownload]: unstableClient get null. in channel: " + channel);
                return false;
            }
            // The provider answers in column 0 of the first row: 1 means supported, and any other
            // value such as 0 or 2 means not. A null cursor or an empty result falls through to
            // false.
            cursor = unstableClient.query(Uri.parse(preDownloadUri), null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int res = cursor.getInt(0);
                LogUtil.d(TAG, "[isSupportPreDownload]: in channel: " + channel + " res: " + (res == 1));
                return res == 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the client it came from.
            CloserUtil.close(cursor);
            CloserUtil.close(unstableClient);
        }
        return false;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public String getPreDownloadFilePath(String md5, String fileName) {
        LogUtil.d(TAG, "[getPreDownloadFilePath]: fileName: " + fileName + " channel: " + channel);
        if (StringUtil.isEmpty(fileUri)) {
            return "none";
        }
        ContentProviderClient unstableClient = null;
        Cursor cursor = null;
        try {
            unstableClient = acquireClient();
            if (unstableClient == null) {
                return "none";
            }
            // md5 is sent as a query parameter, e.g. fileUri?md5=ab12. Rows are still filtered
            // below, so a provider that ignores the parameter and returns every row still gives
            // the right match.
            cursor = unstableClient.query(
                    Uri.parse(fileUri).buildUpon().appendQueryParameter("md5", md5).build(),
                    null, null, null, null);
            if (cursor != null) {
                int columnIndexMd5 = cursor.getColumnIndex("md5");
                int columnIndexFilePath = cursor.getColumnIndex("fileUri");
                int columnIndexState = cursor.getColumnIndex("state");
                // If any of the three columns is missing, getColumnIndex gives -1 and no row is
                // read.
                if (columnIndexMd5 >= 0 && columnIndexFilePath >= 0 && columnIndexState >= 0) {
                    while (cursor.moveToNext()) {
                        String targetMd5 = cursor.getString(columnIndexMd5);
                        String filePath = cursor.getString(columnIndexFilePath);
                        int state = cursor.getInt(columnIndexState);
                        LogUtil.d(TAG, "[getPreDownloadFilePath]: "
                                + " in channel: "
                                + channel
                                + " fileName: " + fileName + " fileUri: " + filePath + " state: " + state);
                        // Matching ignores case, and the first matching row with state 2 and a
                        // non-empty path wins. For example, a request for "ab12" matches a row
                        // "AB12", but if that row has state 1 the loop moves on. A null md5 throws
                        // here, which is caught and gives "none".
                        if (md5.equalsIgnoreCase(targetMd5)) {
                            if (state == 2 && !TextUtils.isEmpty(filePath)) {
                                return filePath;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloserUtil.close(cursor);
            CloserUtil.close(unstableClient);
        }
        // The literal "none", never null, means no finished file was found.
        return "none";
    }

    @Override
    public boolean deleteFiles(List fileNames) {
        if (StringUtil.isEmpty(deleteUri)) {
            return false;
        }
        ContentProviderClient unstableClient = null;
        try {
            unstableClient = acquireClient();
            if (unstableClient == null) {
                return false;
            }
            Uri.Builder uriBuilder = Uri.parse(deleteUri).buildUpon();
            // Each element must be a String, or the cast throws and the method returns false. Each
            // name becomes its own repeated "file" parameter, e.g. [a, b] gives
            // deleteUri?file=a&file=b, sent in one delete call. An empty list sends the bare
            // deleteUri.
            for (String fileName : (List<String>) fileNames) {
                uriBuilder.appendQueryParameter("file", fileName);
            }
            unstableClient.delete(uriBuilder.build(), null, null);
            // True only means the delete call did not throw; the row count it returns is ignored.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloserUtil.close(unstableClient);
        }
        return false;
    }

    /**
     * Note the constructor takes fileUri before deleteUri, unlike the field order.
     */
    public static CommonFileMover fromConfig(PreDownloadConfig.ChannelConfig config) {
        return new CommonFileMover(config.channel, config.cloudUri, config.preDownloadUri, config.fileUri,
                config.deleteUri);
    }

    /**
     * File state, network and Wi-Fi events have no effect on this mover.
     */
    @Override
    public void onFileStateChanged(String stateChangeName, boolean isOk, String md5) {

    }

    @Override
    public void onNetworkChanged(boolean isWebOK) {

    }

    @Override
    public void onWifiChanged(boolean isWifi) {

    }
}
