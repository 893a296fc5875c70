/*
 * Plays a live stream or video file into an OpenGL ES texture that native Unity code can sample.
 * pandora_player_set_url classifies the URL into a play type. pandora_player_init then creates an
 * external OES texture with its SurfaceTexture and Surface, plus a TXLivePlayer for RTMP or FLV
 * live streams or a TXVodPlayer for the other types, all kept in static fields. Decoded frames set
 * s_UpdateSurface through onFrameAvailable, and pandora_player_update_textures, which needs the
 * thread holding the GL context, latches each frame and draws it through Square into an RGB
 * framebuffer texture whose id pandora_player_get_texture returns. Resolution events flag that
 * framebuffer for rebuild, and events and network status go to native code through
 * nativePostEvent.
 */
package com.tencent.pandora.player;

import android.graphics.SurfaceTexture;
import android.opengl.GLES30;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.tencent.rtmp1.ITXLivePlayListener;
import com.tencent.rtmp1.TXLivePlayConfig;
import com.tencent.rtmp1.TXLivePlayer;
import com.tencent.rtmp1.TXVodPlayConfig;
import com.tencent.rtmp1.TXVodPlayer;
import com.unity3d.player.UnityPlayer;

import javax.microedition.khronos.opengles.GL10;

public class LivePlayer implements SurfaceTexture.OnFrameAvailableListener, ITXLivePlayListener {

    /**
     * Implemented in the LivePlayer native library loaded below; it takes an event id, two integer
     * arguments and a string.
     */
    public static native void nativePostEvent(int evt, int arg1, int arg2, String url);
    /**
     * Event id used for the formatted network status text.
     */
    private static final int NET_STATUS_MSG_LOG = 1000;
    /**
     * Play types are ordered so values up to FLV use the live player and larger ones the VOD
     * player; -1 means unsupported.
     */
    private static final int RTMP = 1;
    private static final int FLV = 2;
    private static final int M3U8 = 3;
    private static final int MP4 = 4;
    private static final int LOCAL_MP4 = 5;
    private static final int LOCAL_FLV = 6;
    private static final int DEFUALT_WIDTH = 1280;
    private static final int DEFUALT_HEIGHT = 720;
    /**
     * Texture target required for textures fed by a SurfaceTexture.
     */
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
    private static TXVodPlayer s_VodPlayer = null;
    private static TXVodPlayConfig s_VodConfig = null;
    private static TXLivePlayer s_LivePlayer = null;
    private static TXLivePlayConfig s_LiveConfig = null;
    private static SurfaceTexture s_SurfaceTex = null;
    /**
     * -1 marks GL objects not yet created; the update path builds the framebuffer while s_FboID is
     * below 0.
     */
    private static int s_TextureID = -1;
    private static int s_FboTexID = -1;
    private static int s_FboID = -1;
    /**
     * Video size from resolution events; it stays 0 until known, and pandora_create_fbo then
     * substitutes 1280x720.
     */
    private static int s_Width = 0;
    private static int s_Height = 0;
    private static  LivePlayer s_this = null;
    /**
     * Set by onFrameAvailable and cleared only by close, so after the first frame every update
     * call latches and draws.
     */
    private static boolean s_UpdateSurface = false;
    private static int s_PlayType = -1;
    private static float[] s_STMatirx = new float[16];   //视频是利用SufaceTexture来渲染的，所以需要用这个矩阵来旋转图像坐标。
    private static Surface s_Surface = null;    //获取stsurface
    private static Square s_Square = null;
    private static String s_Url = "";
    /**
     * Written by onPlayEvent and read by the render path; volatile makes the write visible across
     * threads.
     */
    private static volatile boolean s_RecreateTex = false;
    static {
        System.loadLibrary("LivePlayer");
    }

    public static void pandora_player_set_url(String url) {
        s_Url = url;
        if(s_Url.indexOf("rtmp:",0) >=0)
        {
            s_PlayType = RTMP;
        }
        else if(s_Url.indexOf("http",0)>=0 && s_Url.indexOf(".flv",0)>=0)
        {
            s_PlayType = FLV;
        }
        else if(s_Url.indexOf("http",0)>=0 && s_Url.indexOf(".m3u8",0)>=0)
        {
            s_PlayType = M3U8;
        }
        else if(s_Url.indexOf("http",0)>=0 && s_Url.indexOf(".mp4",0)>=0)
        {
            s_PlayType = MP4;
        }
        else if(s_Url.indexOf(".mp4",0)>=0)
        {
            s_PlayType = LOCAL_MP4;
        }
        else if(s_Url.indexOf(".flv",0)>=0)
        {
            s_PlayType = LOCAL_FLV;
        }
        else
        {
            s_PlayType = -1;
            Log.e("pandora","url is error, the type only support rtmp, flv, m3u8, mp4");
        }

        Log.i("pandora","======================== s_PlayType:" + s_PlayType);
    }
    public static void pandora_player_init()
    {
        // Returns early without a valid type or when a player already exists, so a second call
        // keeps the first player. A GL context must be current because a texture is created.
        if(s_PlayType <= 0 || s_LivePlayer != null || s_VodPlayer != null) {
            return;
        }

        //创建texture
        int[] tex = new int[1];
        GLES30.glGenTextures(1,tex,0);
        s_TextureID = tex[0];
        GLES30.glBindTexture(GL_TEXTURE_EXTERNAL_OES,s_TextureID);
        GLES30.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES30.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES30.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        s_this = new LivePlayer();
        s_SurfaceTex = new SurfaceTexture(s_TextureID);
        s_SurfaceTex.setOnFrameAvailableListener(s_this);
        s_Surface = new Surface(s_SurfaceTex);

        // RTMP and FLV go to the live player; M3U8, MP4 and local files go to the VOD player.
        if(s_PlayType <= FLV)
        {
            s_LivePlayer = new TXLivePlayer(UnityPlayer.currentActivity);
            s_LivePlayer.setSurface(s_Surface);
            s_LivePlayer.setPlayListener(s_this);
            s_LivePlayer.enableHardwareDecode(true);
            s_LiveConfig = new TXLivePlayConfig();
            s_LivePlayer.setConfig(s_LiveConfig);
        }
        else
        {
            s_VodPlayer = new TXVodPlayer(UnityPlayer.currentActivity);
            s_VodPlayer.setSurface(s_Surface);
            s_VodPlayer.setPlayListener(s_this);
            s_VodPlayer.enableHardwareDecode(true);
            s_VodConfig = new TXVodPlayConfig();
            s_VodPlayer.setConfig(s_VodConfig);
        }

        s_Square = new Square();
    }

    /**
     * Deletes the previous framebuffer and its texture if they exist, then allocates an empty RGB
     * texture of s_Width by s_Height, attaches it as color attachment 0, and unbinds both so later
     * engine rendering is unaffected.
     */
    public static void pandora_create_fbo()
    {
        if(s_Width <= 0 || s_Height <= 0)
        {
            s_Width = DEFUALT_WIDTH;
            s_Height = DEFUALT_HEIGHT;
        }
        Log.i("pandora","pandora_create_fbo ======================= width: " + s_Width + "  height: " + s_Height);
        int [] temp = new int[1];
        // 0 is the default framebuffer and -1 means none, so only positive ids are deleted.
        if(s_FboID > 0)
        {
            temp[0] = s_FboTexID;
            GLES30.glDeleteTextures(1,temp,0);
            temp[0] = s_FboID;
            GLES30.glDeleteFramebuffers(1,temp,0);
        }
        GLES30.glGenFramebuffers(1,temp,0);
        s_FboID = temp[0];
        GLES30.glGenTextures(1,temp,0);
        s_FboTexID = temp[0];
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER,s_FboID);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D,s_FboTexID);
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D,0,GLES30.GL_RGB, s_Width,s_Height,0,GLES30.GL_RGB,GLES30.GL_UNSIGNED_BYTE,null);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D,GLES30.GL_TEXTURE_WRAP_S,GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D,GLES30.GL_TEXTURE_WRAP_T,GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D,GLES30.GL_TEXTURE_MAG_FILTER,GLES30.GL_LINEAR);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D,GLES30.GL_TEXTURE_MIN_FILTER,GLES30.GL_LINEAR);
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER,GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D,s_FboTexID,0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D,0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER,0);

    }

    public static void pandora_player_start(String url)
    {
        pandora_player_set_url(url);
        if(s_PlayType > 0) {
            if((s_PlayType <= FLV && s_VodPlayer != null) || (s_PlayType > FLV && s_LivePlayer != null)) {
                pandora_player_close();
                pandora_player_set_url(url);
            }
            pandora_player_init();
            if(s_PlayType == RTMP)
            {
                s_LivePlayer.startPlay(s_Url, TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
            }
            else if(s_PlayType == FLV)
            {
                s_LivePlayer.startPlay(s_Url, TXLivePlayer.PLAY_TYPE_LIVE_FLV);
            }
            else {
                s_VodPlayer.startPlay(s_Url);
            }

        }
    }

    public static int pandora_player_get_texture()
    {
        // Returns -1 until the first frame has built the framebuffer.
        return s_FboTexID;
    }
    public static void pandora_player_update_textures()
    {
        // Does nothing before the first frame. The framebuffer is rebuilt first when missing or
        // flagged; updateTexImage latches the newest frame into s_TextureID, and the transform
        // matrix is read after it because it belongs to the latched frame.
        if(s_UpdateSurface && s_SurfaceTex != null) {
            if(s_FboID < 0 || s_RecreateTex)
            {
                s_RecreateTex = false;
                pandora_create_fbo();
            }
            s_SurfaceTex.updateTexImage();
            s_SurfaceTex.getTransformMatrix(s_STMatirx);

            // Clears vertex array and buffer bindings left by the engine so they do not affect
            // Square's draw.
            GLES30.glBindVertexArray(0);
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER,0);


            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, s_FboID);
            GLES30.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
            // Disables states that could keep the quad from fully covering the target.
            GLES30.glDisable(GLES30.GL_DEPTH_TEST);
            GLES30.glDisable(GLES30.GL_STENCIL_TEST);
            GLES30.glDisable(GLES30.GL_CULL_FACE);
            GLES30.glDisable(GLES30.GL_BLEND);
            // The viewport matches the framebuffer texture size so the frame fills it.
            GLES30.glViewport(0,0,s_Width,s_Height);
            s_Square.draw(s_STMatirx, s_TextureID);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D,0);
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER,0);
        }
    }
    public static void pandora_player_pause() {
        // The live player is checked first; init creates only one of the two players.
        if (s_LivePlayer != null){
            s_LivePlayer.pause();
        }
        else if(s_VodPlayer != null){
            s_VodPlayer.pause();
        }
    }
    public static void pandora_player_resume() {
        if (s_LivePlayer != null){
            s_LivePlayer.resume();
        }
        else if(s_VodPlayer != null){
            s_VodPlayer.resume();
        }
    }


    public static void pandora_player_close() {
        // Returns at once when no player exists. Otherwise it detaches the listener before
        // stopping so no further events arrive, then frees Square, the surfaces and the GL
        // objects, and resets every static field to its initial value so set_url and init can run
        // again. The GL deletes need the context thread.
        if (s_LivePlayer != null) {
            s_LivePlayer.setPlayListener(null);
            s_LivePlayer.stopPlay(true);
        } else if (s_VodPlayer != null) {
            s_VodPlayer.setPlayListener(null);
            s_VodPlayer.stopPlay(true);
        }
        else
            return;
        s_Square.deleteProgram();
        s_LivePlayer = null;
        s_VodPlayer = null;
        s_LiveConfig = null;
        s_VodConfig  = null;
        s_this = null;
        s_Surface.release();
        s_SurfaceTex.release();
        s_Surface = null;
        s_Square = null;
        s_SurfaceTex = null;
        s_UpdateSurface = false;
        s_Url = "";
        s_PlayType = -1;
        int[] temp = new int[1];
        temp[0] = s_TextureID;
        GLES30.glDeleteTextures(1,temp,0);
        temp[0] = s_FboTexID;
        GLES30.glDeleteTextures(1,temp,0);
        temp[0] = s_FboID;
        GLES30.glDeleteFramebuffers(1,temp,0);
        s_TextureID = -1;
        s_FboTexID = -1;
        s_FboID = -1;
        s_Width = 0;
        s_Height = 0;
        s_RecreateTex = false;
        Log.i("pandora","pandora_player_close =======================");

    }


    /**
     * Only raises a flag; the GL work happens in pandora_player_update_textures.
     */
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        s_UpdateSurface = true;
    }

    @Override
    public void onNetStatus(Bundle status) {
        String text = String.format(
                "%-14s %-14s %-12s\n%-14s %-14s %-12s\n%-14s %-14s %-12s\n%-14s %-12s %-12s",
                "CPU:" + status.getString("CPU_USAGE"),
                "RES:" + status.getInt("VIDEO_WIDTH") + "*" + status.getInt("VIDEO_HEIGHT"),
                "SPD:" + status.getInt("NET_SPEED") + "Kbps",
                "JIT:" + status.getInt("NET_JITTER"),
                "FPS:" + status.getInt("VIDEO_FPS"),
                "ARA:" + status.getInt("AUDIO_BITRATE") + "Kbps",
                "QUE:" + status.getInt("CODEC_CACHE") + "|" + status.getInt("CACHE_SIZE"),
                "DRP:" + status.getInt("CODEC_DROP_CNT") + "|" + status.getInt("DROP_SIZE"),
                "VRA:" + status.getInt("VIDEO_BITRATE") + "Kbps",
                "SVR:" + status.getString("SERVER_IP"),
                "AVRA:" + status.getInt("SET_VIDEO_BITRATE"),
                "PLA:" + status.getInt("EVT_PLAYABLE_DURATION")
        );
        nativePostEvent(NET_STATUS_MSG_LOG,0,0,text);
    }
    @Override
    public void onPlayEvent(int event, Bundle param) {
       // 2009: resolution change event
       if(event == 2009)
       {
           int width = param.getInt("EVT_PARAM1");
           int height = param.getInt("EVT_PARAM2");
           Log.i("pandora","onPlayEvent PLAY_EVT_CHANGE_RESOLUTION=================" + width +" * " + height);
           // Zero dimensions fall back to 1280x720, matching the framebuffer defaults.
           if(width == 0)
           {
               width = 1280;

           }
           if(height == 0)
           {
               height = 720;
           }
           boolean recreate = false;
           // A rebuild is flagged only when a size was already set and differs. Example: the
           // framebuffer was built before any event, so pandora_create_fbo set 1280x720; a later
           // 1920x1080 event differs and sets s_RecreateTex, and the next update rebuilds at
           // 1920x1080.
           if(s_Width > 0 || s_Height > 0) {
               if (s_Width != width || s_Height != height) {
                   Log.i("pandora", "onPlayEvent s_RecreateTex = true=================");
                   recreate = true;
               }
           }
           s_Width = width;
           s_Height = height;
           if(recreate) {
               s_RecreateTex = true;
           }
           nativePostEvent(event, width, height,"PLAY_EVT_CHANGE_RESOLUTION");
       }
       else{
           // Other events forward their EVT_MSG text with zero integer arguments.
           String msg = param.getString("EVT_MSG");
           nativePostEvent(event,0,0,msg);
       }
    }


}
