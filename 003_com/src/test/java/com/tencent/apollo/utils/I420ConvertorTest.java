package com.tencent.apollo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class I420ConvertorTest {
    private static final int NV12 = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

    /** A 4x4 NV12 frame in rows of stride 6: Y rows 10*r+c, then the UV pairs (100+i, 200+i). */
    private static byte[] nv12() {
        byte[] raw = new byte[6 * 4 * 3 / 2];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                raw[r * 6 + c] = (byte) (10 * r + c);
            }
        }
        for (int r = 0; r < 2; r++) {
            for (int c = 0; c < 2; c++) {
                raw[24 + r * 6 + c * 2] = (byte) (100 + r * 2 + c);
                raw[24 + r * 6 + c * 2 + 1] = (byte) (200 + r * 2 + c);
            }
        }
        return raw;
    }

    private static final byte[] Y = {0, 1, 2, 3, 10, 11, 12, 13, 20, 21, 22, 23, 30, 31, 32, 33};
    private static final byte[] U = {100, 101, 102, 103};
    private static final byte[] V = {(byte) 200, (byte) 201, (byte) 202, (byte) 203};

    @Test
    public void nv12FrameSplitsIntoPackedPlanes() {
        byte[] y = new byte[16], u = new byte[4], v = new byte[4];
        assertTrue(new I420Convertor(6, 4).deinterleave(nv12(), NV12, y, u, v, 4, 4, 6, 4));
        assertArrayEquals(Y, y);
        assertArrayEquals(U, u);
        assertArrayEquals(V, v);

        byte[] i420 = new byte[24];
        assertTrue(new I420Convertor(6, 4).convert(nv12(), NV12, i420, 4, 4, 6, 4));
        byte[] expected = new byte[24];
        System.arraycopy(Y, 0, expected, 0, 16);
        System.arraycopy(U, 0, expected, 16, 4);
        System.arraycopy(V, 0, expected, 20, 4);
        assertArrayEquals(expected, i420);

        // NV21 stores each pair V first, so the same bytes read as NV21 give the planes swapped
        assertTrue(new I420Convertor(6, 4).deinterleaveNV21(nv12(), y, u, v, 4, 4, 6, 4));
        assertArrayEquals(V, u);
        assertArrayEquals(U, v);
    }

    @Test
    public void framesTheConvertorWasNotSizedForAreRejected() {
        byte[] y = new byte[16], u = new byte[4], v = new byte[4];
        // a convertor made from a 0x0 format takes no frame
        assertFalse(new I420Convertor(0, 0).deinterleave(nv12(), NV12, y, u, v, 4, 4, 6, 4));
        // a buffer shorter than the padded frame
        assertFalse(new I420Convertor(6, 4).deinterleave(new byte[30], NV12, y, u, v, 4, 4, 6, 4));
        // a colour format it does not know
        assertFalse(new I420Convertor(6, 4).deinterleave(nv12(), 0x7F000789, y, u, v, 4, 4, 6, 4));
    }
}
