/*
 * Shows a live camera preview on a SurfaceView, takes a JPEG on request and saves it, with a
 * game-layer bitmap drawn over it, as a timestamped file under DCIM/Bralabex. The surface
 * callbacks open the back camera when the surface is created, apply the picture size and start
 * preview on each surface change, and release the camera when the surface is destroyed. takePhoto
 * clears the static canTake flag so a second shot is refused until the current one is combined.
 * The picture callback stores the JPEG bytes and calls combPicture, which acts only once
 * setGameBitmap has also supplied the overlay; it hands both to a background SavePictureTask and
 * restarts preview. One shared instance lives in a static field, built by getInstance and dropped
 * by release.
 */
package com.priteria.bralabex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 使用相机的surfaceView 将相机传过来的稍带和游戏界面画面进行叠加，拍照，保存
 */
public class CameraSurfaceView extends SurfaceView implements  SurfaceHolder.Callback{
    private Camera mCamera = null;
    /**
     * Static, so its value is shared by every instance; it is set when a camera is bound to the
     * holder and cleared on bind failure, in destroyed and in surfaceDestroyed.
     */
    public static boolean isOpen = false;
    private static final String TAG = "CameraSurfaceView";
    private static Context mContext;
    private Bitmap gameBitmap = null;
    private byte[] picDatas = null;
    private String mScreenshotPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Bralabex";
    /**
     * Static picture size chosen by setCameraAttr, overwritten each time the camera attributes are
     * applied.
     */
    public static Camera.Size mSize;
    private static CameraSurfaceView mCamerSurfaceView;
    /**
     * Set back to true by combPicture and by destroyed.
     */
    public static boolean canTake = true; //有没有执行过拍摄操作

    public int curCameraFacing =  Camera.CameraInfo.CAMERA_FACING_BACK;

    public Bitmap getGameBitmap() {
        return gameBitmap;
    }

    public void setGameBitmap(Bitmap gameBitmap) {
        this.gameBitmap = gameBitmap;
    }

    public CameraSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    /**
     * Any facing value other than back or front leaves the camera unchanged.
     */
    public void switchCamera(){
        if(curCameraFacing==Camera.CameraInfo.CAMERA_FACING_BACK){
            openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }else if(curCameraFacing==Camera.CameraInfo.CAMERA_FACING_FRONT){
            openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
    }

    /**
     * Scans each camera index for one whose facing equals type; on a match it releases the current
     * camera, binds the new one to this view's holder, applies the picture size, which also starts
     * preview, and records the facing. A RuntimeException on the way is only logged.
     */
    private Camera openCamera(int type) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int cameraIndex = 0; cameraIndex < cameraCount; cameraIndex++) {
            Camera.getCameraInfo(cameraIndex, cameraInfo);
            if (cameraInfo.facing == type) {
                try {
                    //先停掉相机的预览，并且释放掉它再说后面的
                    if (mCamera != null) {
                        mCamera.stopPreview();
                        mCamera.release();
                    }
                    // Drops any half-collected shot so bytes from the old camera are never
                    // combined with a later overlay.
                    destroyed();
                    mCamera = null;
                    mCamera = Camera.open(cameraIndex);
                    try {
                        isOpen = true;
                        mCamera.setPreviewDisplay(getHolder());
                    } catch (IOException exception) {
                        exception.printStackTrace();
                        isOpen = false;
                        mCamera.release();
                        mCamera = null;
                    }
                    setCameraAttr(mCamera);
                    curCameraFacing = cameraInfo.facing;
                } catch (RuntimeException e) {
                    Log.e(TAG, "Camera failed to open: " + e.getLocalizedMessage());
                }
            }
        }
        return null;
    }


    /**
     * If gameBitmap is still null when the picture callback gets here, nothing happens and the
     * JPEG bytes stay held until another call finds both present.
     */
    public void  combPicture(){
        if(gameBitmap!=null&&picDatas!=null){
            canTake = true;
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("gameBitmap", gameBitmap);
            hashMap.put("picDatas", picDatas);
            new SavePictureTask().execute(hashMap);
            // The map still holds both references for the task, so clearing the fields only makes
            // the next capture start empty.
            gameBitmap = null;
            picDatas = null;
            mCamera.startPreview(); //拍摄图片合成完成之后才开始调用下次的预览
        }
    }

    /**
     * The context is used only on the first call; later calls return the existing view and ignore
     * their argument.
     */
    public static CameraSurfaceView getInstance(Context context){
        if(mCamerSurfaceView==null){
            mContext = context;
            mCamerSurfaceView = new CameraSurfaceView(mContext);
        }
        return mCamerSurfaceView;
    }

    /**
     * Resets only flags and pending capture data; it does not release the camera.
     */
    public void destroyed(){
        CameraSurfaceView.canTake = true;
        isOpen = false;
        gameBitmap = null;
        picDatas = null;
    }

    /**
     * Only forgets the shared instance, so the next getInstance builds a new view; the camera
     * itself is released in surfaceDestroyed.
     */
    public void release(){
        mCamerSurfaceView = null;
    }

    /**
     * Requires an open camera; while a shot is waiting to be combined, calls are ignored.
     */
    public void takePhoto(){
       if(canTake){
           mCamera.takePicture(null, null, pictureCallback);
           //标志位改变
           canTake = false;
       }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) { //holder:保持人的意思，camera通过它和SurfaceView进行联系
        // Camera.open() without an index opens the first back-facing camera; preview starts later,
        // when surfaceChanged applies the attributes.
        mCamera = Camera.open();
        curCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        try {
            mCamera.setPreviewDisplay(holder);//把这个预览效果展示在mSurfaceView上
            isOpen = true;
        } catch (IOException e) {
            mCamera.release();
            isOpen = false;
            mCamera = null;
        }
    }

    /**
     * Picks the supported size whose width is nearest 1280: for widths 640, 1024 and 1600 the gaps
     * are 640, 256 and 320, so 1024 wins; on equal gaps the earlier size is kept because the test
     * is strict.
     */
    private void setCameraAttr(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        //摄像头【照片】尺寸，选宽度最接近1280的
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        int temp = Integer.MAX_VALUE;
        for(Camera.Size size:sizes){
            if(Math.abs(size.width - 1280) < temp){
                temp = Math.abs(size.width - 1280);
                mSize = size;
            }
        }
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setPictureSize(mSize.width, mSize.height);//设置照片尺寸
        camera.setParameters(parameters);
        camera.startPreview(); //通知相机将图像传递进来给SurfaceView，进行预览
    }

    //这个函数在启动的时候也是会被回调一次的
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs on every surface change, including the first one after creation, so attributes are
        // reapplied and preview restarted each time.
        if (mCamera != null) {
            setCameraAttr(mCamera);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) { //SurfaceView的销毁函数,利于release掉资源
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        isOpen = false;
    }

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() { //自定义的拍照Camera Callback
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Android stops preview after takePicture, which is why combPicture restarts it.
            picDatas = data;
            combPicture(); //开始合成图像,合成完成后才开始调用下次的预览
        }
    };

    /**
     * A false result makes the task skip saving without reporting anything.
     */
    private boolean ensureSDCardAccess() {
        File file = new File(mScreenshotPath);
        if (file.exists()) {
            return true;
        } else {
            boolean hasMade = file.mkdirs();
            if (hasMade) {
                return true;
            }
            return false;
        }
    }

    class SavePictureTask extends AsyncTask<HashMap<String, Object>, String, String> {

        @Override
        protected String doInBackground(HashMap<String, Object>... hashMaps) {
            if (ensureSDCardAccess()) {
                HashMap<String, Object> hashMap = hashMaps[0];
                Bitmap gameBitmap = (Bitmap) hashMap.get("gameBitmap"); //游戏层的图片
                byte[] picDatas = (byte[]) hashMap.get("picDatas"); //相机层的图片
                //解码相机拍到的图片
                Bitmap camerBitmap = BitmapFactory.decodeByteArray(picDatas, 0, picDatas.length);

                // The result has the camera image's size; the overlay is drawn at the origin, so a
                // smaller overlay covers only the top-left and a larger one is clipped.
                Bitmap afterCombBitmap = Bitmap.createBitmap(camerBitmap.getWidth(),camerBitmap.getHeight(), Bitmap.Config.ARGB_8888);//用于保存叠加了游戏界面的图片
                //新建一块空画布
                Canvas canvas = new Canvas(afterCombBitmap);
                //依次画带画布里面
                canvas.drawBitmap(camerBitmap, 0, 0, null);
                canvas.drawBitmap(gameBitmap, 0, 0, null);
                //以时间戳作为文件名
                SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                // Names have one-second resolution, so two saves in the same second target the
                // same path.
                String fileName = timeStampFormat.format(new Date(System.currentTimeMillis()));
                File file = new File(mScreenshotPath + "/" + fileName + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file.getPath());
                    // Quality 100; write errors are only printed, and the task's result is always
                    // null.
                    afterCombBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
