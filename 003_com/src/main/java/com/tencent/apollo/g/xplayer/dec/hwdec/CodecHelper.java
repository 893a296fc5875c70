/*
 * Finds and ranks decoders through the platform MediaCodecList. getDecoderInfos collects every
 * decoder that accepts a MIME type, optionally dropping ones whose names mark them as software.
 * getSuitableCodec takes that list, in its original order, and picks a codec name and an output
 * color format. For video it prefers the first codec that offers YUV420 planar, then semi-planar;
 * otherwise it keeps the first codec and its first reported format.
 */
package com.tencent.apollo.g.xplayer.dec.hwdec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.tencent.apollo.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CodecHelper {
    private static final String TAG = "CodecHelper";

    public static List<MediaCodecInfo> getDecoderInfos(String mime, boolean bForceHW){
        List<MediaCodecInfo> retList = new ArrayList<MediaCodecInfo>();
        MediaCodecInfo codecInfo;
        int codecCnt = MediaCodecList.getCodecCount();

        for(int i = 0; i < codecCnt; i++){
            codecInfo = MediaCodecList.getCodecInfoAt(i);

            // Only decoders are wanted, so encoders are skipped before any name or type check.
            if(codecInfo.isEncoder())
                continue;

            if(bForceHW){
                // These name checks are case-sensitive substring matches, so only the listed
                // spellings are excluded.
                if(	codecInfo.getName().contains(".sw.") || codecInfo.getName().contains(".SW.")||
                        codecInfo.getName().contains("google")||
                        codecInfo.getName().contains("Google")||
                        codecInfo.getName().contains("GOOGLE"))
                    continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for(int j = 0; j < types.length; j++){
                // The codec is added once for each matching entry in its type list, so a type
                // listed twice would add the codec twice.
                if(types[j].equalsIgnoreCase(mime)){
                    retList.add(codecInfo);
                }
            }
        }
        return retList;
    }

    public static MediaCodecInfo.CodecCapabilities getCodecCapabilities(MediaCodecInfo mci, String mime)
    {
        MediaCodecInfo.CodecCapabilities capabilities = null;

        capabilities = mci.getCapabilitiesForType(mime);

        return capabilities;
    }

    public static class MediaCodecInfoWrapper{
        String codecName;
        int colorFormat;
    }

    public static MediaCodecInfoWrapper getSuitableCodec(List<MediaCodecInfo> mediaCodecInfoList, String mime){
        MediaCodecInfoWrapper retInfo = new MediaCodecInfoWrapper();

        // The list must be non-empty, because get(0) throws on an empty list.
        MediaCodecInfo mci = mediaCodecInfoList.get(0);
        String codecName = mci.getName();
        MediaCodecInfo.CodecCapabilities codecCapabilities = getCodecCapabilities(mci, mime);

        if (mime.startsWith("video/")){
            // The fallback format is read before sorting, so it is the first format the codec
            // reported rather than the smallest value.
            retInfo.colorFormat = codecCapabilities.colorFormats[0];
            Arrays.sort(codecCapabilities.colorFormats);
        }
        retInfo.codecName = new String(codecName);

        int i;
        for (i = 0; i < mediaCodecInfoList.size(); i++){
            mci = mediaCodecInfoList.get(i);
            codecName = mci.getName();
            codecCapabilities = getCodecCapabilities(mediaCodecInfoList.get(i), mime);

            if (mime.startsWith("video/")){
                // Arrays.binarySearch needs a sorted array, so each codec's format array is sorted
                // in place before the lookups.
                Arrays.sort(codecCapabilities.colorFormats);
                for(int j = 0; j < codecCapabilities.colorFormats.length; j++){
                    String str = String.format("codec[%s] supports colorFormat_%d:0x%x", codecName, j, codecCapabilities.colorFormats[j]);
                    LogUtil.sharedInstance().LOG_I(TAG, "getSuitableCodec()", str);
                }

                // Planar is checked before semi-planar within each codec, and codecs are tried in
                // list order. The first codec that has either format wins, and the loop breaks.
                if (Arrays.binarySearch(codecCapabilities.colorFormats, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) >= 0){
                    retInfo.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
                    break;
                }
                else if (Arrays.binarySearch(codecCapabilities.colorFormats, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) >= 0){
                    retInfo.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                    break;
                }
            }
        }

        // If no video codec matched, the first codec is kept, matching the default color format.
        if (i == mediaCodecInfoList.size() && mime.startsWith("video/"))
            mci = mediaCodecInfoList.get(0);
        // For non-video types the loop never breaks, so mci ends on the last entry in the list,
        // and that codec's name is returned with colorFormat left at 0.
        retInfo.codecName = new String(mci.getName());

        return retInfo;
    }
}
