package com.tencent.pandora.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

/**
 * Runs one pick that AndroidGallery asked for: the album (pickType 3: a video), or the camera
 * (pickType 1 front, 4 rear), then the crop of a picked photo to outputImageWidth x outputImageHeight.
 * The result goes to Unity through OpenGalleryFireCallback / PickVideoFireCallback: result 1 with the
 * file, or 0 with an empty path when the pick is cancelled or fails. Then the activity closes.
 */
public class UnityProxyActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            return;
        }
        if (AndroidGallery.pickType == ImageCropper.CAMERA_FRONT_REQUEST_CODE
                || AndroidGallery.pickType == ImageCropper.CAMERA_REAR_REQUEST_CODE)
        {
            ImageCropper.requestCamera(this);
        }
        else
        {
            ImageCropper.requestAlbum(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Unity", "UnityProxyActivity result " + requestCode + "," + resultCode);
        if (resultCode != RESULT_OK)
        {
            fail(requestCode);
            return;
        }
        switch (requestCode)
        {
            case ImageCropper.PHOTO_LIB_REQUEST_CODE:
            case ImageCropper.ALBUM_REQUEST_CODE:
                if (data == null || data.getData() == null)
                {
                    fail(requestCode);
                    return;
                }
                ImageCropper.requestCrop(this, data.getData(), AndroidGallery.outputImageWidth, AndroidGallery.outputImageHeight);
                break;
            case ImageCropper.CAMERA_FRONT_REQUEST_CODE:
            case ImageCropper.CAMERA_REAR_REQUEST_CODE:
                ImageCropper.requestCrop(this, Uri.fromFile(new File(ImageCropper.imagePath)), AndroidGallery.outputImageWidth, AndroidGallery.outputImageHeight);
                break;
            case ImageCropper.CROP_REQUEST_CODE:
                if (new File(ImageCropper.imagePath).exists())
                {
                    AndroidGallery.OpenGalleryFireCallback(1, ImageCropper.imagePath);
                    finish();
                }
                else
                {
                    fail(requestCode);
                }
                break;
            case ImageCropper.VIDEO_ALBUM_REQUEST_CODE:
                String path = data == null ? null : pathOf(data.getData());
                if (path == null || !new File(path).exists())
                {
                    fail(requestCode);
                    return;
                }
                int w = 0;
                int h = 0;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try
                {
                    retriever.setDataSource(path);
                    w = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    h = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                }
                catch (Exception e)
                {
                    Log.d("Unity", "video size unknown: " + e);
                }
                finally
                {
                    try
                    {
                        retriever.release();
                    }
                    catch (Exception e)
                    {
                    }
                }
                AndroidGallery.PickVideoFireCallback(1, path, new File(path).length(), w, h);
                finish();
                break;
            default:
                finish();
        }
    }

    private void fail(int requestCode)
    {
        if (requestCode == ImageCropper.VIDEO_ALBUM_REQUEST_CODE)
        {
            AndroidGallery.PickVideoFireCallback(0, "", 0, 0, 0);
        }
        else
        {
            AndroidGallery.OpenGalleryFireCallback(0, "");
        }
        finish();
    }

    /** The file behind a picked item: a file uri's path, or the media store's DATA column. */
    private String pathOf(Uri uri)
    {
        if (uri == null)
        {
            return null;
        }
        if ("file".equals(uri.getScheme()))
        {
            return uri.getPath();
        }
        Cursor cursor = null;
        try
        {
            cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                return cursor.getString(0);
            }
        }
        catch (Exception e)
        {
            Log.d("Unity", "video path unknown: " + e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return null;
    }
}
