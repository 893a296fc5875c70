/*
 * Decodes H.264 video and AAC audio packets pushed in by a caller, using two Android MediaCodec
 * decoders, and hands I420 frames and PCM to a DecodeCoreCallback. The caller sets codec headers
 * and formats through the setters. start() then configures both decoders and launches a command
 * thread. Encoded packets go into two lists, each paired with a semaphore released once per push.
 * The command thread consumes queued commands: 2 starts the video and audio threads, 4 and 5 pause
 * and resume, 6 marks end of stream, and 3 or any unknown value asks all threads to exit. Each
 * decode thread feeds one packet per pass, drains output, and releases its own decoder when its
 * loop ends.
 */
package com.tencent.apollo.g.xplayer.dec.hwdec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Environment;

import com.tencent.apollo.g.xplayer.dec.BasicType;
import com.tencent.apollo.utils.AndroidSys;
import com.tencent.apollo.utils.FileUtils;
import com.tencent.apollo.utils.I420Convertor;
import com.tencent.apollo.utils.LogUtil;
import com.tencent.apollo.utils.SafeLinkedList;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Setters must run before start(). setupVideoDecoder reads mSPS and mPPS with .length, and
 * setupAudioDecoder wraps mESDS. Only IOException is caught there, so a missing header surfaces as
 * an exception from start() rather than a false return.
 */
public class DecodeCore {
  private final static String TAG="DecodeCore";
  private final static String V_MIME = "video/avc";
  private final static String A_MIME = "audio/mp4a-latm";

  /**
   * Raw parameter sets without a start code; setupVideoDecoder prepends 00 00 00 01 to each before
   * passing them as csd-0 and csd-1.
   */
  private byte[] mSPS;
  private byte[] mPPS;
  private byte[] mESDS;
  /**
   * Input geometry from setVideoFormat. Width and height size the decoder format and the I420
   * conversion; stride and slice height are only logged beside the decoder's reported values.
   */
  private int mVInputWidth;
  private int mVInputHeight;
  private int mVInputStride;
  private int mVInputSliceHeight;
  /**
   * Filled by the push methods and emptied by the decode threads. Each add is followed by one
   * semaphore release, so permits track queued items.
   */
  private SafeLinkedList<BasicType.H264Data> mVideoEncodeList = new SafeLinkedList<>();
  private SafeLinkedList<BasicType.AACData> mAudioEncodeList = new SafeLinkedList<>();
  /**
   * Set only after start() succeeds; reported by isStarted().
   */
  private volatile boolean mStart = false;
  /**
   * The three exit flags are polled by the loops of the video, audio and command threads; the
   * decode threads also set their own flag on an EOS output or a decoder error.
   */
  private volatile boolean mExitVideoThread = false;
  private volatile boolean mExitAudioThread = false;
  private volatile boolean mExitMainThread = false;
  private int mVFrameRate;
  /**
   * Derived in setVideoFormat and sent to the decoder as KEY_MAX_INPUT_SIZE.
   */
  private int mVMaxInputSize;
  private int mVOutputWidth;
  private int mVOutputHeight;
  private int mVOutputStride;
  private int mVOutputSliceHeight;
  /**
   * Starts as the color format chosen by CodecHelper and is replaced by the decoder's reported
   * color-format on each output format change; the converter receives it for every frame.
   */
  private int mVColorFormat;
  private int mVTimeoutMs;

  private int mASampleFreq;
  private int mAChannels;
  private int mABitDepth;
  private int mAFrameSize;
  /**
   * Per-frame audio wait in ms, multiplied by 1000 at each dequeue call because MediaCodec
   * timeouts are in microseconds.
   */
  private int mATimeoutMs;

  /**
   * FIFO of commands written by the push methods and read only by the command thread, which polls
   * it every 100 ms.
   */
  private SafeLinkedList<BasicType.DecoderCommands>mDecoderCommandList = new SafeLinkedList<>();
  /**
   * Set true by command 2 after both decode threads are started; until then those threads sleep in
   * 100 ms steps. The command thread also reads it at exit to decide whether it must release the
   * decoders itself.
   */
  private volatile boolean mCanOutputFrame;
  /**
   * Semaphores that decode threads wait on for up to 1000 ms before checking their packet list.
   */
  private final AndroidSys.SemaphoreWrapper mVideoSema = new AndroidSys.SemaphoreWrapper();
  private final AndroidSys.SemaphoreWrapper mAudioSeam = new AndroidSys.SemaphoreWrapper();
  /**
   * Set together by commands 4 and 5; a paused decode thread sleeps 100 ms per pass and leaves
   * queued packets in its list.
   */
  private volatile boolean mPauseVideo;
  private volatile boolean mPauseAudio;
  /**
   * Set together by command 6. Once set, the pop methods stop waiting on the semaphore, and an
   * empty list makes the decode thread queue an EOS buffer.
   */
  private volatile boolean mSawVideoEOS;
  private volatile boolean mSawAudioEOS;
  // I420的数据
  private byte[] mI420Data;
  /**
   * Configured in start(). Each decoder is started, flushed, stopped and released by its own
   * decode thread, or released by the command thread if the decode threads never ran.
   */
  private MediaCodec mMediaVideoDecoder;
  private MediaCodec mMediaAudioDecoder;
  private I420Convertor mI420Convertor;
  private DecodeCoreCallback mDecodeCoreCallback;
  private int mVBitRate;
  private int mABitRate;

  /**
   * The callback is invoked from the command, video and audio threads, not from the caller's
   * thread.
   */
  public void setListener(DecodeCoreCallback callback) {
    mDecodeCoreCallback = callback;
  }

  /**
   * Arrays are stored as given and read when start() builds the video format.
   */
  public void setSPSPPS(byte[] sps,byte[] pps) {
    mSPS = sps;
    mPPS = pps;
  }

  public void setESDS(byte[] esds) {
    mESDS = esds;
  }

  /**
   * mVMaxInputSize allows four bytes per pixel, e.g. 1280x720 gives 3686400 bytes, so each packet
   * must fit in an input buffer of at least that request.
   */
  public void setVideoFormat(int width,int height,int stride,int sliceHeight,int frameRate,int bitRate) {
    mVInputWidth = width;
    mVInputHeight = height;
    mVInputStride = stride;
    mVInputSliceHeight = sliceHeight;
    mVFrameRate = frameRate;
    mVMaxInputSize = mVInputWidth * mVInputHeight * 4;
    // This is the per-frame wait in ms, later multiplied by 1000 because MediaCodec dequeue
    // timeouts are in microseconds. At 25 fps it is 1000/25 = 40 ms (40000 us). A frame rate not
    // known yet (0) waits up to 1000 ms.
    mVTimeoutMs = 1000 / Math.max(mVFrameRate, 1);
    mVBitRate = bitRate;
  }

  /**
   * Frame duration in ms with integer division. For example, frameSize 1024, 44100 Hz, 2 channels
   * and 16 bits give 1024000 / 176400 = 5 ms. A bit depth below 8 or a zero frequency or channel
   * count makes the divisor zero and throws ArithmeticException.
   */
  public void setAudioFormat(int samplingFreq,int channels,int bitDepth,int frameSize,int bitRate) {
    mASampleFreq = samplingFreq;
    mAChannels = channels;
    mABitDepth = bitDepth;
    mAFrameSize = frameSize;
    mATimeoutMs = (mAFrameSize * 1000) / (mASampleFreq * mAChannels
        * (mABitDepth / 8));
    mABitRate = bitRate;
  }

  /**
   * Setup runs in order: API check, video decoder, audio decoder. Only the command thread is
   * started here; decoding begins once pushCanOutput() queues command 2. Because a Thread can be
   * started only once, a second successful call is not possible.
   */
  public boolean start() {
    boolean result = false;
    LogUtil.sharedInstance().LOG_I(TAG,"start()","...");
    if(!checkPrerequisites()) {
      return result;
    }
    if(!setupVideoDecoder()) {
      return result;
    }
    if(!setupAudioDecoder()) {
      // The video decoder is already configured at this point, so it is released when audio setup
      // fails; otherwise it would never be released, since no thread would run to free it.
      mMediaVideoDecoder.release();
      mMediaVideoDecoder = null;
      return result;
    }
    mMainDecodeThread.start();
    mStart = true;
    LogUtil.sharedInstance().LOG_I(TAG,"start()","...OK");
    return true;
  }

  /**
   * Blocks until the command thread ends. It queues no command itself, so it returns only after
   * pushExit, pushEOS, pushDisableOutput or an unknown command has ended the command loop. The
   * exit flags are reset afterwards.
   */
  public void stop() {
    LogUtil.sharedInstance().LOG_I(TAG,"stop()","...");
    try {
      if(mMainDecodeThread.isAlive()) {
        mMainDecodeThread.join();
      }
    } catch (InterruptedException e) {
      LogUtil.sharedInstance().LOG_E(TAG,"stop()",e.getMessage());
    }

    mExitVideoThread = false;
    mExitAudioThread = false;
    mExitMainThread = false;
    LogUtil.sharedInstance().LOG_I(TAG,"stop()","...OK");
  }

  public boolean isStarted() {
    return mStart;
  }

  /**
   * The item is added before the release, so a decode thread that wins the permit finds the packet
   * in the list. A null data or negative ptsus is accepted here and dropped when popped.
   */
  public void pushEncodedVideo(byte[] encodedData, long ptsus, boolean keyFrame) {
    LogUtil.sharedInstance().LOG_D(TAG,"pushEncodedVideo","");
    BasicType.H264Data data = new BasicType.H264Data();
    data.data = encodedData;
    data.ptsUs = ptsus;
    data.keyFrame = keyFrame;
    mVideoEncodeList.add(data);
    mVideoSema.release();
  }

  public void pushEncodedAudio(byte[] encodedData, long ptsus) {
    LogUtil.sharedInstance().LOG_D(TAG,"pushEncodedAudio","");
    BasicType.AACData data = new BasicType.AACData();
    data.data = encodedData;
    data.ptsUs = ptsus;
    mAudioEncodeList.add(data);
    mAudioSeam.release();
  }

  /**
   * Any value is queued. The command thread handles 2 to 6, and any other value stops all three
   * threads.
   */
  public void pushCMD(int command, int subCmd) {
    LogUtil.sharedInstance().LOG_I(TAG,"pushCMD()","command = "+command+"; subCmd = "+subCmd);
    BasicType.DecoderCommands cmd = new BasicType.DecoderCommands();
    cmd.command = command;
    cmd.subCmd = subCmd;
    mDecoderCommandList.add(cmd);
  }

  /**
   * Command 2 starts both decode threads. It must be queued at most once, because a second start()
   * on those threads would throw in the command thread.
   */
  public void pushCanOutput() {
    LogUtil.sharedInstance().LOG_I(TAG,"pushCanOutput()","");
    BasicType.DecoderCommands cmd = new BasicType.DecoderCommands();
    cmd.command = 2;
    mDecoderCommandList.add(cmd);
  }

  /**
   * Command 3 is handled as stop: all three loops are told to exit.
   */
  public void pushDisableOutput() {
    LogUtil.sharedInstance().LOG_I(TAG,"pushDisableOutput()","");
    BasicType.DecoderCommands cmd = new BasicType.DecoderCommands();
    cmd.command = 3;
    mDecoderCommandList.add(cmd);
  }

  /**
   * Command 6 sets both EOS flags and ends the command loop, so later commands are not read. Each
   * decode thread first takes whatever packets remain without waiting, then queues an EOS input
   * buffer and drains until the decoder signals EOS.
   */
  public void pushEOS() {
    LogUtil.sharedInstance().LOG_I(TAG,"pushEOS()","");
    BasicType.DecoderCommands cmd = new BasicType.DecoderCommands();
    cmd.command = 6;
    mDecoderCommandList.add(cmd);
  }

  /**
   * Queues the same command 3 as pushDisableOutput, which ends all three loops; the video thread
   * also uses it after a conversion failure or a dump.
   */
  public void pushExit() {
    LogUtil.sharedInstance().LOG_I(TAG,"pushExit()","");
    BasicType.DecoderCommands cmd = new BasicType.DecoderCommands();
    cmd.command = 3;
    mDecoderCommandList.add(cmd);
  }

  public void pushPause() {
    LogUtil.sharedInstance().LOG_I(TAG,"pushPause()","");
    BasicType.DecoderCommands cmd = new BasicType.DecoderCommands();
    cmd.command = 4;
    mDecoderCommandList.add(cmd);
  }

  public void pushResume() {
    LogUtil.sharedInstance().LOG_I(TAG,"pushResume()","");
    BasicType.DecoderCommands cmd = new BasicType.DecoderCommands();
    cmd.command = 5;
    mDecoderCommandList.add(cmd);
  }

  /**
   * MediaCodec first appeared in API level 16, so older systems make start() fail here.
   */
  private boolean checkPrerequisites() {
    LogUtil.sharedInstance().LOG_I(TAG,"checkPrerequisites()","...");
    boolean ok = false;
    if(Build.VERSION.SDK_INT < 16) {
      LogUtil.sharedInstance().LOG_I(TAG,"checkPrerequisites()","Error: OS should be larger than 16");
      ok = false;
    } else {
      ok = true;
      LogUtil.sharedInstance().LOG_I(TAG,"checkPrerequisites()","...Ok");
    }
    return ok;
  }

  /**
   * Picks a decoder and its color format through CodecHelper. It builds an AVC format carrying SPS
   * and PPS in start-code form and configures the decoder without starting it; the video thread
   * starts it later. Only IOException from codec creation is turned into false.
   */
  private boolean setupVideoDecoder() {
    try {
      LogUtil.sharedInstance().LOG_I(TAG,"setupVideoDecoder()","...");
      List<MediaCodecInfo> codecInfoList = CodecHelper.getDecoderInfos(V_MIME,true);
      CodecHelper.MediaCodecInfoWrapper codecInfoWrapper = CodecHelper.getSuitableCodec(codecInfoList,V_MIME);
      MediaFormat format = MediaFormat.createVideoFormat(V_MIME,mVInputWidth,mVInputHeight);
      format.setInteger(MediaFormat.KEY_COLOR_FORMAT,codecInfoWrapper.colorFormat);
      mVColorFormat = codecInfoWrapper.colorFormat;
      // sps&pps
      byte[] startCode = new byte[] {0x00,0x00,0x00,0x01};
      byte[] header_sps = new byte[startCode.length+mSPS.length];
      System.arraycopy(startCode,0,header_sps,0,startCode.length);
      System.arraycopy(mSPS,0,header_sps,0+startCode.length,mSPS.length);
      format.setByteBuffer("csd-0",ByteBuffer.wrap(header_sps));

      byte[] header_pps = new byte[startCode.length+mPPS.length];
      System.arraycopy(startCode,0,header_pps,0,startCode.length);
      System.arraycopy(mPPS,0,header_pps,0+startCode.length,mPPS.length);
      format.setByteBuffer("csd-1",ByteBuffer.wrap(header_pps));

      format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,mVMaxInputSize);
      mMediaVideoDecoder = MediaCodec.createByCodecName(codecInfoWrapper.codecName);
      // With a null surface, decoded frames come back in output byte buffers, which the video
      // thread copies and converts.
      mMediaVideoDecoder.configure(format,null,null,0);
      LogUtil.sharedInstance().LOG_I(TAG,"setupVideoDecoder()","...Ok");
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      LogUtil.sharedInstance().LOG_I(TAG,"setupVideoDecoder()","...Failed");
      return false;
    }
  }

  /**
   * The two CodecHelper lists only decide whether any AAC decoder exists; if both are empty, setup
   * fails. The decoder actually created is picked by MIME type through createDecoderByType.
   */
  private boolean setupAudioDecoder() {
    try {
      LogUtil.sharedInstance().LOG_I(TAG,"setupAudioDecoder()","...");
      List<MediaCodecInfo> codecInfos1 = CodecHelper.getDecoderInfos(A_MIME, true);
      List<MediaCodecInfo> codecInfos2 = CodecHelper.getDecoderInfos(A_MIME, false);
      if (codecInfos1.size() > 0) {
        CodecHelper.getSuitableCodec(codecInfos1, A_MIME);
      } else if (codecInfos2.size() > 0) {
        CodecHelper.getSuitableCodec(codecInfos2, A_MIME);
      } else {
        LogUtil.sharedInstance().LOG_I(TAG, "setupAudioDecoder()", "Error: no suitable " +
            "audio codec found");
        return false;
      }

      MediaFormat mediaFormat = new MediaFormat();
      mediaFormat.setString(MediaFormat.KEY_MIME, A_MIME);
      mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, mAChannels);
      mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, mASampleFreq);
      mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mABitRate);
      mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
          MediaCodecInfo.CodecProfileLevel.AACObjectLC);
      // The stored ESDS bytes are passed unchanged as the decoder's codec-specific data.
      mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(mESDS));

      mMediaAudioDecoder = MediaCodec.createDecoderByType(A_MIME);
      mMediaAudioDecoder.configure(mediaFormat, null, null, 0);
      LogUtil.sharedInstance().LOG_I(TAG,"setupAudioDecoder()","...Ok");
      return true;
    } catch (IOException e) {
      LogUtil.sharedInstance().LOG_E(TAG,"setupAudioDecoder()",
          "Error: msg["+e.getMessage()+"]; cause["+e.getCause()+"]");
      e.printStackTrace();
      LogUtil.sharedInstance().LOG_I(TAG,"setupAudioDecoder()","...Failed");
      return false;
    }
  }

  /**
   * Each object is created only when still null, so later format changes keep the first stride,
   * slice height and buffer size. The method always returns true.
   */
  private boolean setupVideoConvertor(int width,int height,int stride,int sliceHeight) {
    LogUtil.sharedInstance().LOG_I(TAG,"setupVideoConvertor()","...");
    // 初始化颜色转换器
    if(null == mI420Convertor) {
      mI420Convertor = new I420Convertor(stride,sliceHeight);
    }
    // 初始化I420的数据
    if(null == mI420Data) {
      int size = width * height * 3 / 2;
      mI420Data = new byte[size];
    }
    LogUtil.sharedInstance().LOG_I(TAG,"setupVideoConvertor()","...OK");
    return true;
  }

  /**
   * 出队编码的视频
   *
   * @return
   *    返回的是H264Data,若H264Data为null，则不应该继续使用
   */
  private BasicType.H264Data doPopEncodedVideo() {
    BasicType.H264Data h264Data = null;
    if(mSawVideoEOS) {
      LogUtil.sharedInstance().LOG_I(TAG,"doPopEncodedVideo()","SawVideoEOS set, so break acquired.");
      h264Data = null;
    } else {
      boolean acquired = mVideoSema.acquire(1000);
      if(!acquired) {
        h264Data = null;
        LogUtil.sharedInstance().LOG_E(TAG,"doPopEncodedVideo()","Error: Video acquire failed. Try next");
        return h264Data;
      }
    }
    if(mVideoEncodeList.isEmpty()) {
      LogUtil.sharedInstance().LOG_E(TAG,"doPopEncodedVideo()","Error: Video acquired, but list is empty");
      h264Data = null;
    } else {
      // Removes the oldest packet, so packets are decoded in push order.
      h264Data = mVideoEncodeList.remove(0);

      // Null items, null data and negative timestamps are dropped here. Returning null lets the
      // caller retry, or queue EOS when the EOS flag is set.
      if(h264Data == null || h264Data.data == null || h264Data.ptsUs < 0) {
        boolean itemNull = (h264Data == null);
        boolean itemDataNull = itemNull || (h264Data.data == null);
        boolean itemPtsNull = itemNull || (h264Data.ptsUs < 0);
        LogUtil.sharedInstance().LOG_E(TAG,"doPopEncodedVideo()","Error: Invalid item. "
        +"itemNull:"+itemNull+"; itemDataNull:"+itemDataNull+"; itemPtsNegative:"+itemPtsNull);
        h264Data = null;
      }
    }
    return h264Data;
  }

  /**
   * Same protocol as doPopEncodedVideo, using the audio list, the audio semaphore and
   * mSawAudioEOS.
   */
  private BasicType.AACData doPopEncodedAudio() {
    BasicType.AACData aacData = null;
    if(mSawAudioEOS) {
      aacData = null;
      LogUtil.sharedInstance().LOG_E(TAG,"doPopEncodedAudio()","SawAudiEOS was set, so break acquire.");
    } else {
      boolean acquired = mAudioSeam.acquire(1000);
      if(!acquired) {
        aacData = null;
        LogUtil.sharedInstance().LOG_E(TAG,"doPopEncodedAudio()", "Error: Audio acquire failed. Try next");
        return null;
      }
    }
    if(mAudioEncodeList.isEmpty()) {
      aacData = null;
      LogUtil.sharedInstance().LOG_E(TAG,"doPopEncodedAudio()","Error: Audio acquired, but list is empty");
    } else {
      aacData = mAudioEncodeList.remove(0);
      if(aacData == null || aacData.data == null || aacData.ptsUs < 0) {
        boolean itemNull = (aacData == null);
        boolean itemDataNull = itemNull || (aacData.data == null);
        boolean itemPtsNull = itemNull || (aacData.ptsUs < 0);
        LogUtil.sharedInstance().LOG_E(TAG,"doPopEncodedAudio()","Error: Invalid item. "
            +"itemNull:"+itemNull+"; itemDataNull:"+itemDataNull+"; itemPtsNegative:"+itemPtsNull);
        aacData = null;
      }
    }
    return aacData;
  }

  /**
   * Video decode loop. It is started by command 2 and uses the array form of MediaCodec buffers;
   * each pass feeds one packet or the EOS marker, then drains output.
   */
  private Thread mVideoDecodeThread = new Thread("AS-J-VideoDec") {
    private static final String TAG="DecodeCode.VideoDec";
    private static final String FUNC="run()";
    // When true, raw decoder output and converted I420 frames are also written to two files under
    // external storage, and the first delivered frame queues an exit.
    private boolean mDumpOneYuv=false;
    @Override
    public void run() {
      super.run();
      int so_far = 0;
      int ok_dequeueinputbuffer_count=0;
      int ok_queueinputbuffer_count=0;
      int ok_dequeueoutputbuffer_count=0;

      // The decoder is started on this thread, after configure() ran in start().
      mMediaVideoDecoder.start();
      ByteBuffer[] inputBuffers = mMediaVideoDecoder.getInputBuffers();
      ByteBuffer[] outputBuffers = mMediaVideoDecoder.getOutputBuffers();
      boolean sawInputEOS = false;
      BasicType.H264Data pendingVideo = null;
      String stat_func_string;
      String stat_info_string;

      // for dump
      FileUtils.FileWriter fileWriter = new FileUtils.FileWriter();
      FileUtils.FileWriter fi420 = new FileUtils.FileWriter();
      if(mDumpOneYuv) {
        fileWriter.open(Environment.getExternalStorageDirectory().getPath() + "/mmcodec/JavaYuv.yuv");
        fi420.open(Environment.getExternalStorageDirectory().getPath() + "/mmcodec/JavaI420.yuv");
      }

      while(!mExitVideoThread) {
        // Both sleeps keep the packet in the list, so nothing is dropped while output is disabled
        // or paused.
        if (!mCanOutputFrame) {
          AndroidSys.sleep(100);
          continue;
        }
        if (mPauseVideo) {
          AndroidSys.sleep(100);
          continue;
        }
        // 获取H264Data
        BasicType.H264Data h264Data = (pendingVideo != null) ? pendingVideo : doPopEncodedVideo();
        pendingVideo = null;
        // Without EOS, a null packet means a timeout or an invalid item, so the pass restarts;
        // with EOS, it switches this pass to queue the end-of-stream marker.
        if(h264Data == null) {
          // 若h264Data为null，且该包不为EOS，则直接返回
          if(!mSawVideoEOS) {
            LogUtil.sharedInstance().LOG_I(TAG,FUNC,"doPopEncodedVideo() failed. Try next");
            continue;
          } else {
            LogUtil.sharedInstance().LOG_I(TAG,FUNC,"doPopEncodedVideo() failed, but "
                +"encounter video eos.");
            sawInputEOS = true;
          }
        }
        // Counts passes that reach input dequeue; it appears only in the stat log strings.
        so_far++;

        // Waits up to one frame interval, e.g. 40000 us at 25 fps, for a free input buffer.
        int inputBufferId = mMediaVideoDecoder.dequeueInputBuffer(mVTimeoutMs * 1000);
        if (inputBufferId < 0) {
          LogUtil.sharedInstance().LOG_E(TAG, FUNC,
              "call_dequeueInputBuffer_returned " + inputBufferId+", try next");
          // No input buffer was free, so the packet (or the EOS null) is held for the next pass
          // instead of being lost.
          pendingVideo = h264Data;
          continue;
        }
        ok_dequeueinputbuffer_count++;

        if (!sawInputEOS) {
          ByteBuffer buffer = inputBuffers[inputBufferId];
          buffer.clear();
          // put throws BufferOverflowException if the packet exceeds the input buffer's capacity.
          buffer.put(h264Data.data, 0, h264Data.data.length);
          buffer.flip();

          mMediaVideoDecoder.queueInputBuffer(inputBufferId, 0, h264Data.data.length,
              h264Data.ptsUs, 0);
          ok_queueinputbuffer_count++;

          if (ok_queueinputbuffer_count == 1) {
            LogUtil.sharedInstance().LOG_I(TAG, FUNC, "Feed_a_video_buffer_ok");
          }
        } else {
          // An empty buffer carrying only the EOS flag tells the decoder no more input follows.
          mMediaVideoDecoder.queueInputBuffer(inputBufferId, 0, 0, 0,
              MediaCodec.BUFFER_FLAG_END_OF_STREAM);
          ok_queueinputbuffer_count++;

          LogUtil.sharedInstance().LOG_I(TAG, FUNC, "Feed_eos_video_buffer_ok");
        }
        // The first output wait lasts one frame interval; the loop below sets it to zero after any
        // non-empty result.
        long outputTimeoutUs = mVTimeoutMs * 1000;
        while(true) {
          MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
          int outputBufferId = mMediaVideoDecoder.dequeueOutputBuffer(bufferInfo,outputTimeoutUs);

          stat_info_string = String.format("stat_count:{input:%d,dequeue:%d,queue:%d}",so_far, ok_dequeueinputbuffer_count, ok_queueinputbuffer_count);
          stat_func_string = "Video_output_flag";

          // The EOS flag is checked before the buffer id, so an output carrying it ends the thread
          // whatever id was returned.
          if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            LogUtil.sharedInstance().LOG_I(TAG, FUNC, stat_func_string + "_recv_eos");
            mExitVideoThread = true;
            break;
          } else if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
            stat_func_string += "_try_again";
            stat_func_string += ". " + stat_info_string;
            LogUtil.sharedInstance().LOG_I(TAG, FUNC, stat_func_string);
          } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat format = mMediaVideoDecoder.getOutputFormat();
            int width = format.getInteger("width");
            int height = format.getInteger("height");
            int stride = format.getInteger("stride");
            int slice_height = format.getInteger("slice-height");
            int color_format = format.getInteger("color-format");

            stat_func_string += "_format_changed";
            stat_info_string = String.format("w:%d->%d,h:%d->%d,s:%d->%d,sh:%d->%d,c:0x%x->0x%x", mVInputWidth, width, mVInputHeight, height, mVInputStride, stride, mVInputSliceHeight, slice_height, mVColorFormat, color_format) + ". " + stat_info_string;
            stat_func_string += ". " + stat_info_string;
            LogUtil.sharedInstance().LOG_I(TAG, FUNC, stat_func_string);

            mVOutputWidth = width;
            mVOutputHeight = height;
            mVOutputStride = stride;
            mVOutputSliceHeight = slice_height;
            mVColorFormat = color_format;

            setupVideoConvertor(mVInputWidth, mVInputHeight, mVOutputStride, mVOutputSliceHeight);

            String supported_color_string = String.format("supported color: i420:0x%x,nv12:0x%x", MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            LogUtil.sharedInstance().LOG_I(TAG, FUNC, supported_color_string);

            // notify for video size & framerate
            if(null!=mDecodeCoreCallback) {
              // Reports the input width and height in both the source and output positions, along
              // with the configured frame rate.
              mDecodeCoreCallback.onVideoFormat(mVInputWidth, mVInputHeight, mVInputWidth, mVInputHeight, mVFrameRate);
            }
          } else if (outputBufferId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            // The array form of output buffers must be fetched again after this result, or indexes
            // would point into the old array.
            outputBuffers = mMediaVideoDecoder.getOutputBuffers();
            stat_func_string = "Vidoe_output_flag_buffers_array_changed. ";
            stat_func_string += stat_info_string;
            LogUtil.sharedInstance().LOG_I(TAG, FUNC, stat_func_string);
          } else if (outputBufferId < 0) {
            /*turn off video for unexcepted error*/
            LogUtil.sharedInstance().LOG_I(TAG, FUNC, "Unexcepted_video_error_occurred: " + outputBufferId);
            mExitVideoThread = true;
            break;
          } else {
            // Only the valid region of offset plus size is copied, and the copy is taken before
            // the buffer is released back to the decoder.
            ByteBuffer buffer = outputBuffers[outputBufferId];
            buffer.position(bufferInfo.offset);
            buffer.limit(bufferInfo.offset+bufferInfo.size);
            byte[] yuv = new byte[bufferInfo.size];
            buffer.get(yuv);

            if (fileWriter.isOpened()) {
              fileWriter.writeBytes(yuv, yuv.length);
            }

            // False because there is no surface to render to.
            mMediaVideoDecoder.releaseOutputBuffer(outputBufferId, false);
            ok_dequeueoutputbuffer_count++;
            if (ok_dequeueoutputbuffer_count == 1) {
              LogUtil.sharedInstance().LOG_I(TAG, FUNC, "Got_video_buffer_ok. buffer_id = " + outputBufferId + "; ptsUs = " + bufferInfo.presentationTimeUs + "; buffer_size = " + bufferInfo.size);
            }

            // convert
            if (mI420Convertor == null || !mI420Convertor.convert(yuv, mVColorFormat, mI420Data, mVInputWidth, mVInputHeight, mVOutputStride, mVOutputSliceHeight)) {
              LogUtil.sharedInstance().LOG_E(TAG, FUNC, "Error: I420Convertor.convert()");
              DecodeCore.this.pushExit();
              break;
            }

            // do dumpping if necessary
            if (fi420.isOpened()) {
              fi420.writeBytes(mI420Data, mI420Data.length);
            }

            if(null!=mDecodeCoreCallback) {
              mDecodeCoreCallback.onVideoData(mI420Data,bufferInfo.presentationTimeUs);
            }
            if (mDumpOneYuv) {
              DecodeCore.this.pushExit();
            }
          }
          // Before EOS, the inner loop keeps reading, without waiting after the first read, until
          // the decoder has nothing ready. After the
          // EOS buffer is queued, it keeps draining, through try-again results too, until the EOS
          // flag or an error breaks out.
          if(sawInputEOS) {
            continue;
          } else if (outputBufferId != MediaCodec.INFO_TRY_AGAIN_LATER) {
            outputTimeoutUs = 0;
            continue;
          } else {
            break;
          }
        }
        /*First eos maybe received in both input and out at the same loop.*/
      }
      // for dump
      if (fileWriter.isOpened()) {
        fileWriter.close();
      }
      if (fi420.isOpened()) {
        fi420.close();
      }
      mMediaVideoDecoder.flush();
      mMediaVideoDecoder.stop();
      mMediaVideoDecoder.release();
      mMediaVideoDecoder = null;
      LogUtil.sharedInstance().LOG_I(TAG,FUNC,"Thread Exit");
    }
  };

  /**
   * Audio decode loop, parallel to the video one. Decoded PCM goes straight to onAudioData without
   * conversion, and before EOS only one output dequeue runs per input packet.
   */
  private Thread mAudioDecodeThread = new Thread("AS-J-AudioDec") {
    private static final String TAG="DecodeCode.AudioDec";
    private static final String FUNC="run()";

    @Override
    public void run() {
      super.run();
      int so_far = 0;
      int ok_dequeueinputbuffer_count=0;
      int ok_queueinputbuffer_count=0;
      int ok_dequeueoutputbuffer_count=0;

      mMediaAudioDecoder.start();
      ByteBuffer[] inputBuffers = mMediaAudioDecoder.getInputBuffers();
      ByteBuffer[] outputBuffers = mMediaAudioDecoder.getOutputBuffers();
      boolean sawInputEOS = false;
      BasicType.AACData pendingAudio = null;
      String stat_func_string;
      String stat_info_string;
      // for dump
      FileUtils.FileWriter fileWriter = new FileUtils.FileWriter();
      // Opening and then closing right away creates or touches the dump file; the write below runs
      // only when the writer reports itself open.
      fileWriter.open(Environment.getExternalStorageDirectory().getPath() + "/mmcodec/JavaPcm.pcm");
      fileWriter.close();
      while(!mExitAudioThread) {
        if (!mCanOutputFrame) {
          AndroidSys.sleep(100);
          continue;
        }
        if (mPauseAudio) {
          AndroidSys.sleep(100);
          continue;
        }
        // 获取AACData
        BasicType.AACData aacData = (pendingAudio != null) ? pendingAudio : doPopEncodedAudio();
        pendingAudio = null;
        if(aacData == null) {
          // 若aacData为null，且该包不为EOS，则直接返回
          if(!mSawAudioEOS) {
            LogUtil.sharedInstance().LOG_I(TAG,FUNC,"doPopEncodedAudio() failed. Try next");
            continue;
          } else {
            LogUtil.sharedInstance().LOG_I(TAG,FUNC,"doPopEncodedAudio() failed, but "
            +"encounter audio eos.");
            sawInputEOS = true;
          }
        }
        so_far++;

        // Input wait of one audio frame duration, e.g. 5000 us with the example from
        // setAudioFormat.
        int inputBufferId = mMediaAudioDecoder.dequeueInputBuffer(mATimeoutMs * 1000);
        if(inputBufferId < 0) {
          LogUtil.sharedInstance().LOG_E(TAG,FUNC,"call_dequeueInputBuffer_returned "
          +inputBufferId+", try next.");
          // Held for the next pass so no packet is skipped when every input buffer is busy.
          pendingAudio = aacData;
          continue;
        }
        ok_dequeueinputbuffer_count++;

        if (!sawInputEOS) {
          ByteBuffer buffer = inputBuffers[inputBufferId];
          buffer.clear();
          buffer.put(aacData.data,0,aacData.data.length);
          buffer.flip();

          mMediaAudioDecoder.queueInputBuffer(inputBufferId, 0, aacData.data.length,
              aacData.ptsUs, 0);
          ok_queueinputbuffer_count++;

          if (ok_queueinputbuffer_count == 1) {
            LogUtil.sharedInstance().LOG_I(TAG,FUNC,"Feed_a_audio_buffer_ok");
          }
        } else {
          // Empty input buffer with only the EOS flag.
          mMediaAudioDecoder.queueInputBuffer(inputBufferId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
          ok_queueinputbuffer_count++;

          LogUtil.sharedInstance().LOG_I(TAG, FUNC, "Feed_eos_audio_buffer_ok");
        }
        while(true) {
          MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
          // Every output wait uses the full frame duration; unlike video, the timeout is never
          // reduced to zero.
          int outputBufferId = mMediaAudioDecoder.dequeueOutputBuffer(bufferInfo,mATimeoutMs*1000);

          stat_info_string = String.format("stat_count:{input:%d,dequeue:%d,queue:%d}",so_far, ok_dequeueinputbuffer_count, ok_queueinputbuffer_count);
          stat_func_string = "Audio_output_flag";

          if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            LogUtil.sharedInstance().LOG_I(TAG, FUNC, stat_func_string + "_recv_eos");
            mExitAudioThread = true;
            break;
          } else if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
            stat_func_string += "_try_again";
            stat_func_string += ". " + stat_info_string;
            LogUtil.sharedInstance().LOG_I(TAG, FUNC, stat_func_string);
          } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat format = mMediaAudioDecoder.getOutputFormat();
            // The sample rate and channel count are updated from the decoder, but mATimeoutMs
            // keeps the value computed in setAudioFormat.
            int fs = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int ch = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            stat_func_string += "_format_changed";
            stat_info_string = String.format("fs:%d->%d,ch:%d->%d", mASampleFreq, fs, mAChannels, ch) + ". " + stat_info_string;
            stat_func_string += ". " + stat_info_string;
            LogUtil.sharedInstance().LOG_I(TAG, FUNC, stat_func_string);

            mASampleFreq = fs;
            mAChannels = ch;

            // notify for audio format
            if(null!=mDecodeCoreCallback) {
              // Bit depth is the configured value; the decoder's format change does not provide
              // it.
              mDecodeCoreCallback.onAudioFormat(mASampleFreq, mAChannels, mABitDepth);
            }
          } else if (outputBufferId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            outputBuffers = mMediaAudioDecoder.getOutputBuffers();
            stat_func_string += "_buffers_array_changed. ";
            stat_func_string += stat_info_string;
            LogUtil.sharedInstance().LOG_I(TAG, FUNC, stat_func_string);
          } else if (outputBufferId < 0) {
            /*turn off audio for unexcepted error*/
            LogUtil.sharedInstance().LOG_I(TAG, FUNC, "Unexcepted_audio_error_occurred: " + outputBufferId);
            mExitAudioThread = true;
            break;
          } else {
            ByteBuffer buffer = outputBuffers[outputBufferId];
            buffer.position(bufferInfo.offset);
            buffer.limit(bufferInfo.offset+bufferInfo.size);
            // A new array per buffer, so each onAudioData call owns its data, unlike the shared
            // I420 array used for video.
            byte[] pcm = new byte[bufferInfo.size];
            buffer.get(pcm);

            if (fileWriter != null && fileWriter.isOpened()) {
              fileWriter.writeBytes(pcm, pcm.length);
            }

            mMediaAudioDecoder.releaseOutputBuffer(outputBufferId, false);
            ok_dequeueoutputbuffer_count++;
            if (ok_dequeueoutputbuffer_count == 1) {
              LogUtil.sharedInstance().LOG_I(TAG, FUNC, "Got_audio_buffer_ok. buffer_id = " + outputBufferId + "; ptsUs = " + bufferInfo.presentationTimeUs);
            }
            if(null!=mDecodeCoreCallback) {
              mDecodeCoreCallback.onAudioData(pcm,bufferInfo.presentationTimeUs);
            }
          }
          // Before EOS, the drain stops after one result, whether a frame, a try-again or a format
          // change. After EOS, it keeps dequeuing until the EOS flag or an error breaks out.
          if(sawInputEOS) {
            continue;
          } else {
            break;
          }
        }
        /*First eos maybe received in both input and out at the same loop.*/
      }
      if(null!=fileWriter && fileWriter.isOpened()) {
        fileWriter.close();
      }
      mMediaAudioDecoder.flush();
      mMediaAudioDecoder.stop();
      mMediaAudioDecoder.release();
      mMediaAudioDecoder = null;
      LogUtil.sharedInstance().LOG_I(TAG,FUNC,"Thread Exit");
    }
  };

  /**
   * Command thread started by start(). It processes commands in order and, once its loop ends,
   * waits for both decode threads before reporting onEvent(3,0).
   */
  private Thread mMainDecodeThread = new Thread("AS-J-MainDec") {
    private static final String TAG="DecodeCore.MainThread";
    private static final String FUNC="run()";

    @Override
    public void run() {
      super.run();

      while(!mExitMainThread) {
        // Polling with a 100 ms sleep means a command can wait up to that long before it takes
        // effect.
        if(mDecoderCommandList.isEmpty()) {
          // do nothing for empty list
          AndroidSys.sleep(100);
          continue;
        } else {
          // remove the first cmd
          BasicType.DecoderCommands cmd = mDecoderCommandList.remove(0);
          int cmdId = cmd.command;
          switch (cmdId) {
            // The start event is sent before the threads start. mCanOutputFrame is set afterwards,
            // and the decode threads sleep until they see it.
            case 2:
              LogUtil.sharedInstance().LOG_I(TAG, FUNC, "Receive cmd: start");
              if(null!=mDecodeCoreCallback) {
                mDecodeCoreCallback.onEvent(2,0);
              }
              mVideoDecodeThread.start();
              mAudioDecodeThread.start();
              mCanOutputFrame = true;
              break;
            // Only the flags are set; each thread ends at its next loop check, and a decode thread
            // may first finish the packet it is feeding.
            case 3:
              LogUtil.sharedInstance().LOG_I(TAG, FUNC, "Receive cmd: stop");
              mExitVideoThread = true;
              mExitAudioThread = true;
              mExitMainThread = true;
              break;
            case 4:
              LogUtil.sharedInstance().LOG_I(TAG, FUNC, "Receive cmd: pause");
              mPauseAudio = true;
              mPauseVideo = true;
              break;
            case 5:
              LogUtil.sharedInstance().LOG_I(TAG, FUNC, "Receive cmd: resume");
              mPauseAudio = false;
              mPauseVideo = false;
              break;
            // Ends only the command loop. The decode threads keep running until they receive an
            // EOS output, and the join below waits for that.
            case 6:
              LogUtil.sharedInstance().LOG_I(TAG, FUNC, "Receive cmd: eos");
              mSawAudioEOS=mSawVideoEOS=true;
              mExitMainThread=true;
              break;
            // Any unrecognised command is treated like stop, so a bad value ends decoding instead
            // of being ignored.
            default:
              LogUtil.sharedInstance().LOG_E(TAG,FUNC,"Error: Receive cmd = "+cmdId);

              mExitVideoThread = true;
              mExitAudioThread = true;
              mExitMainThread = true;
              break;
          }
        }
      }
      // The joins run only after the command loop ends, so onEvent(3,0) is sent once both decode
      // threads have finished. If command 2 never arrived, the threads were never started and both
      // joins are skipped, so the configured decoders are released here instead.
      try {
        if(mVideoDecodeThread.isAlive()) {
          LogUtil.sharedInstance().LOG_I(TAG,FUNC,"stop videoDecodeThread...");
          mVideoDecodeThread.join();
          LogUtil.sharedInstance().LOG_I(TAG,FUNC,"stop videoDecodeThread...Ok");
        } else {
          LogUtil.sharedInstance().LOG_I(TAG,FUNC,"stop videoDecodeThread...Ignored");
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      try {
        if(mAudioDecodeThread.isAlive()) {
          LogUtil.sharedInstance().LOG_I(TAG,FUNC,"stop audioDecodeThread...");
          mAudioDecodeThread.join();
          LogUtil.sharedInstance().LOG_I(TAG,FUNC,"stop audioDecodeThread...Ok");
        } else {
          LogUtil.sharedInstance().LOG_I(TAG,FUNC,"stop audioDecodeThread...Ignored");
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      if(!mCanOutputFrame) {
        if(null!=mMediaVideoDecoder) {
          mMediaVideoDecoder.release();
          mMediaVideoDecoder = null;
        }
        if(null!=mMediaAudioDecoder) {
          mMediaAudioDecoder.release();
          mMediaAudioDecoder = null;
        }
      }
      if(null!=mDecodeCoreCallback) {
        mDecodeCoreCallback.onEvent(3,0);
      }
      LogUtil.sharedInstance().LOG_I(TAG,FUNC,"Thread Exit");
    }
  };
}
