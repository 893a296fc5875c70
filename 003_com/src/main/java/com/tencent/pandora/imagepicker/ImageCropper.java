/*
 * Builds and launches the Android intents for picking from the album, taking a photo and cropping,
 * and each result returns to the given activity under one of the request codes below. Album and
 * camera requests first reset a single temporary JPEG path, which the camera and crop steps then
 * write to. AndroidGallery.pickType chooses video versus images and the front versus rear request
 * code.
 */
package com.tencent.pandora.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class ImageCropper
{
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final String VIDEO_MP4 = "video/mp4";

	public static final int PHOTO_LIB_REQUEST_CODE = 0x0;
	public static final int CAMERA_FRONT_REQUEST_CODE = 0x1;
	public static final int ALBUM_REQUEST_CODE = 0x2;
	public static final int VIDEO_ALBUM_REQUEST_CODE = 0x3;
	public static final int CAMERA_REAR_REQUEST_CODE = 0x4;

	public static final int CROP_REQUEST_CODE = 99;
	private static final String TEMP_PHOTO_FILE = "/pandora_temp_0001.jpg";
	/**
	 * Shared output file for camera and crop; null until clearImageCache first runs, after which
	 * the same path is reused.
	 */
	public static String imagePath = null;

	public static void clearImageCache()
	{
		if(imagePath == null)
		{
			// Built once from the external storage root plus TEMP_PHOTO_FILE, so every capture
			// overwrites one file.
			imagePath = Environment.getExternalStorageDirectory().getPath() + TEMP_PHOTO_FILE;
		}
		try
		{
			File file = new File(imagePath);
			if (file.exists())
				file.delete();
		}
		catch (Exception e)
		{
			Log.d("Unity", e.toString());
		}
	}

	public static void requestAlbum(Activity activity)
	{
		clearImageCache();
		try
		{
			Intent albumIntent = new Intent(Intent.ACTION_PICK, null);

			// pickType 3 picks mp4 video and reports VIDEO_ALBUM_REQUEST_CODE, also 3; any other
			// value browses external images under ALBUM_REQUEST_CODE.
			if(AndroidGallery.pickType == 3)
			{
				albumIntent.setType(VIDEO_MP4);
				activity.startActivityForResult(albumIntent, VIDEO_ALBUM_REQUEST_CODE);
			} else{
				albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				activity.startActivityForResult(albumIntent, ALBUM_REQUEST_CODE);

			}
		}
		catch (Exception e)
		{
			Log.d("requestAlbum failed:", e.toString());
		}
	}
	
	public static void requestCamera(Activity activity)
	{
		clearImageCache();
		try
		{
			Uri imageUri = Uri.parse("file://" + imagePath);
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // Only pickType 1 yields CAMERA_FRONT_REQUEST_CODE; every other value reports the rear
            // code 4, and the photo is written to imagePath either way.
            if (AndroidGallery.pickType == 1)
            {
                activity.startActivityForResult(cameraIntent, CAMERA_FRONT_REQUEST_CODE);
            }
            else
            {
                activity.startActivityForResult(cameraIntent, CAMERA_REAR_REQUEST_CODE);
            }
		}
		catch (Exception e)
		{
			Log.d("requestCamera failed:", e.toString());
		}
	}

	/**
	 * Expects imagePath to be set already by an album or camera request. The output size in pixels
	 * equals the aspect arguments, and with no inline bitmap requested the JPEG is written to
	 * imagePath.
	 */
	public static void requestCrop(Activity activity, Uri rawImgUri, int aspectWidth, int aspectHeight)
	{
		try
		{
			Uri imageUri = Uri.parse("file://" + imagePath);
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(rawImgUri, IMAGE_UNSPECIFIED);
			intent.putExtra("crop", "true");
			// Equal sides send a 999:1000 ratio instead of the given values; unequal ones pass
			// through, e.g. 400 by 300 sends 400:300.
			if(aspectWidth == aspectHeight){
				intent.putExtra("aspectX", 999);
				intent.putExtra("aspectY", 1000);
			}
			else
			{
				intent.putExtra("aspectX", aspectWidth);
				intent.putExtra("aspectY", aspectHeight);	
			}			
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);
			intent.putExtra("outputX", aspectWidth);
			intent.putExtra("outputY", aspectHeight);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			activity.startActivityForResult(intent, CROP_REQUEST_CODE);
		}
		catch (Exception e)
		{
			Log.d("requestAlbum failed:", e.toString());
		}
	}
}
