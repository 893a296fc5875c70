package com.tencent.apollo.g.xplayer.dec.hwdec;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class CodecHelperTest {
    private static void addDecoder(String name, int... colorFormats) {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(name)
                .setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1280, 720))
                        .setIsEncoder(false)
                        .setColorFormats(colorFormats)
                        .build())
                .build());
    }

    @Test
    public void hardwareDecoderIsPickedByTheYuvLayoutItOffers() {
        // the first decoder offers RGB and a vendor layout, the next hardware one semi-planar; software ones are skipped
        addDecoder("OMX.vendor.avc.decoder", MediaCodecInfo.CodecCapabilities.COLOR_Format16bitRGB565, 0x7FA30C03);
        addDecoder("OMX.google.h264.decoder", MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        addDecoder("OMX.other.avc.decoder", MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, 0x7FA30C04);

        CodecHelper.MediaCodecInfoWrapper w = CodecHelper.getSuitableCodec(CodecHelper.getDecoderInfos("video/avc", true), "video/avc");
        assertEquals(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, w.colorFormat);
        assertEquals("OMX.other.avc.decoder", w.codecName);
    }
}
