/*
 * Plain data holders and integer constants shared by the decoder code. Included are the action
 * flags, event codes, a command with an untyped sub-command, extra color-format ids, and sample
 * buffers: compressed H.264 and AAC input, decoded YUV and PCM output. There is no behavior here;
 * every field is public and mutable, so the code that fills a holder and the code that reads it
 * must agree on who writes it and when.
 */
package com.tencent.apollo.g.xplayer.dec;

public class BasicType {
  public static class DecoderActions {
    public boolean shouldExit;
    public boolean shouldCallback;
  }

  /**
   * Event codes fall into numeric bands: 0 to 10 for decoder and demuxer state changes, 100 for
   * progress, 999 to 1003 for errors and 2000 for network timing.
   */
  public static class DecoderEvents{
    public static final int EVENT_NOT_USED            = 0;
    public static final int EVENT_DECODER_OPENURL     = 1;
    public static final int EVENT_DECODER_STARTED     = 2;
    public static final int EVENT_DECODER_STOPPED     = 3;
    public static final int EVENT_DECODER_PAUSED      = 4;
    public static final int EVENT_DECODER_RESUMED     = 5;
    public static final int EVENT_DECODER_EOS         = 6;
    public static final int EVENT_DECODER_DEMUX_STARTED = 7;
    public static final int EVENT_DECODER_DEMUX_STOPPED = 8;
    public static final int EVENT_DECODER_DEMUX_PAUSED = 9;
    public static final int EVENT_DECODER_DEMUX_RESUMED = 10;
    public static final int EVENT_DECODER_PROGRESS    = 100;

    public static final int EVENT_ERROR_NOT_USED              = 999;
    public static final int EVENT_ERROR_DECODER_STREAM        = 1000;
    public static final int EVENT_ERROR_DECODER_INTERRUPTED   = 1001;
    public static final int EVENT_ERROR_DECODER_H264BSF       = 1002;
    public static final int EVENT_ERROR_DECODER_AACESDS       = 1003;

    public static final int EVENT_NETWORK_INTERVAL            = 2000;
  }

  /**
   * A command is an int code, and subCmd can carry any object, so the receiver must cast subCmd to
   * whatever type the given command implies.
   */
  public static class DecoderCommands{
    public int command;
    public Object subCmd;
  }

  /**
   * Extra color-format ids held as plain ints, the same type as YUV420Data.colorFormat and as the
   * formats a codec reports.
   */
  public static  class ExtraColorTypes{
    public static final int OMX_SEC_COLOR_FORMATNV12TILED = 0x7FC00002;
    public static final int OMX_TI_COLOR_FORMATYUV420PACKEDSEMIPLANAR = 0x7F000100;
    public static final int OMX_QCOM_COLOR_FORMATYVU420SEMIPLANAR = 0x7FA30C00;
    public static final int OMX_QCOM_COLOR_FORMATYUV420PACKEDSEMIPLANAR64X32TILE2M8KA = 0x7FA30C03;
    public static final int OMX_QCOM_COLOR_FormatYUV420PackedSemiPlanar32m = 0x7FA30C04;

    public static final int OMX_COLOR_FORMATANDROIDOPAQUE = 0x7F000789;
  }

  public static class H264Data{
    public byte[] data;
    /**
     * The presentation time is in microseconds, the unit AVSyncEx works in when it compares audio
     * and video pts.
     */
    public long ptsUs;
    public boolean keyFrame;
  }

  public static class AACData{
    public byte[] data;
    public long ptsUs;
  }

  public static class YUV420Data{
    public byte[] data;
    public long ptsUs;
    public int width;
    public int height;
    /**
     * stride and sliceHeight describe how rows and planes are laid out in data, separately from
     * the visible width and height.
     */
    public int stride;
    public int sliceHeight;
    public int colorFormat;
  }

  public static class PCMData{
    public int channels;
    public int sampleRate;
    public byte[] data;
    public long ptsUs;
  }
}
