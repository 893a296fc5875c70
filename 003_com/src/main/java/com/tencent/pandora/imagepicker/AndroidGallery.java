/*
 * Bridges Unity scripts to the Android gallery. OpenGallery or PickVideo records a Unity object
 * name, a pick type and output sizes in static fields, then starts UnityProxyActivity. The result
 * comes back through OpenGalleryFireCallback or PickVideoFireCallback. Each builds a JSON string,
 * sends it to that object's CallDelegateFromNative method and clears the stored name, so one
 * request yields one reply. ImageCropper also reads pickType to choose video or images and front
 * or rear camera codes, while RefreshAlbum separately asks the media scanner to index a saved
 * file.
 */
package com.tencent.pandora.imagepicker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class AndroidGallery
{
    /**
     * Name of the Unity object awaiting a result; null means no request is pending, and both fire
     * methods then only log and return.
     */
    public static String OpenGallery_Callback = null;
    public static int outputImageWidth = 300;
    public static int outputImageHeight = 300;
    /**
     * Set by each open call, even one the checks below reject; ImageCropper treats 3 as video and
     * 1 as the front camera.
     */
    public static int pickType = 0;

    public static void RefreshAlbum(String path)
    {
        Context ctx = UnityPlayer.currentActivity.getApplicationContext();
        File f = new File(path);
        if (Build.VERSION.SDK_INT >= 19)
        {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(f));
            ctx.sendBroadcast(intent);
        }
        else
        {
            ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + f.getAbsolutePath())));
        }
    }

    public static void PickVideoFireCallback( int result, String path, long fileSize, int w, int h)
    {
        if (OpenGallery_Callback == null)
        {
            Log.d("Unity", "NativeGallery: ignored invoking Native callback");
            return;
        }
        // Every value, numbers included, is sent as a quoted JSON string and only the path is
        // escaped, e.g. result 1, size 2048 and width 640 give "result":"1", "size":"2048",
        // "width":"640".
        String jsonRet = "{ \"path\":\"" + escapeJson(path) + "\", \"result\":\"" + result + "\" , \"type\":\"video\", \"size\":\""+ fileSize+"\", \"width\":\""+w+"\", \"height\":\""+h+"\"  }";
        String tmp = OpenGallery_Callback;
        // Cleared before sending, so a repeated fire for the same request finds null and is
        // dropped.
        OpenGallery_Callback = null;
        // Invoke native callback
        Log.d("Unity", "PickVideoFireCallback: " + tmp +" with json = "+jsonRet);
        UnityPlayer.UnitySendMessage(tmp , "CallDelegateFromNative", jsonRet);
    }

    /**
     * Backslashes are escaped before quotes, so a"b becomes a\"b without the added backslash being
     * doubled again; null stays null and shows up as the text null inside the JSON.
     */
    private static String escapeJson(String s)
    {
        if (s == null)
        {
            return null;
        }
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Sends only path and result, with the path inserted as is, unlike the video variant's escaped
     * path and extra fields.
     */
    public static void OpenGalleryFireCallback( int result, String path )
    {
        if ( OpenGallery_Callback == null )
        {
            Log.d("Unity", "NativeGallery: ignored invoking Native callback");
            return;
        }

        // Build json result and clean up
        String jsonRet = "{ \"path\":\"" + path + "\", \"result\":\"" + result + "\" }";
        String tmp = OpenGallery_Callback;
        OpenGallery_Callback = null;

        // Invoke native callback
        Log.d("Unity", "NativeGallery: Invoking callback on object : " + tmp +" with json = "+jsonRet);
        UnityPlayer.UnitySendMessage(tmp , "CallDelegateFromNative", jsonRet);
    }

    public static void PickVideo(final String gameObjectId, int ImageWidth, int ImageHeight)
    {
        Log.d("Unity", "OpenGallery with type[3]");

        // Fixed to 3 so ImageCropper.requestAlbum asks for mp4 video and reports
        // VIDEO_ALBUM_REQUEST_CODE.
        pickType = 3;

        if(null == gameObjectId || gameObjectId.isEmpty())
        {
            Log.d("Unity", "NativeGallery: No callback object id given" );
            return;
        }
        else if(null == UnityPlayer.currentActivity)
        {
            Log.d("Unity", "UnityPlayer.currentActivity is NULL!");
            return;
        }

        UnityPlayer.currentActivity.getApplicationContext();

        outputImageWidth = ImageWidth;
        outputImageHeight = ImageHeight;

        // Make sure only one Open Gallery callback can be active at once
        OpenGallery_Callback = gameObjectId;

        // Trigger Open Gallery Via Proxy Activity
        Log.d("Unity", "PickVideo [" + gameObjectId +"] " + outputImageWidth + "," + outputImageHeight);
        // The proxy activity starts from the current Unity activity; a missing activity is only
        // logged, and OpenGallery_Callback keeps the new name.
        Intent intent = new Intent(UnityPlayer.currentActivity, UnityProxyActivity.class);
        try
        {
            UnityPlayer.currentActivity.startActivity(intent);
        }
        catch( ActivityNotFoundException e )
        {
            Log.e("Unity",e.toString());
        }
    }

    /**
     * Same flow as PickVideo, but type is stored as given, so the caller's value decides how
     * ImageCropper requests its media.
     */
    public static void OpenGallery(final String gameObjectId, int ImageWidth, int ImageHeight, int type )
    {
        Log.d("Unity", "OpenGallery with type[" + type + "]");

        pickType = type;

        if(null == gameObjectId || gameObjectId.isEmpty())
        {
            Log.d("Unity", "NativeGallery: No callback object id given" );
            return;
        }
        else if(null == UnityPlayer.currentActivity)
        {
            Log.d("Unity", "UnityPlayer.currentActivity is NULL!");
            return;
        }

        UnityPlayer.currentActivity.getApplicationContext();

        outputImageWidth = ImageWidth;
        outputImageHeight = ImageHeight;

        // Make sure only one Open Gallery callback can be active at once
        OpenGallery_Callback = gameObjectId;

        // Trigger Open Gallery Via Proxy Activity
        Log.d("Unity", "OpenGallery [" + gameObjectId +"] " + outputImageWidth + "," + outputImageHeight);
        Intent intent = new Intent(UnityPlayer.currentActivity, UnityProxyActivity.class);
        try
        {
            UnityPlayer.currentActivity.startActivity(intent);
        }
        catch( ActivityNotFoundException e )
        {
            Log.e("Unity",e.toString());
        }
    }
}
