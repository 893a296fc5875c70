/*
 * Turns a raw decoder frame whose rows are padded to a stride (planeSize) and whose height is
 * padded (heightAlign) into tightly packed 4:2:0 data. The two public entry points pick a routine
 * by color format: semi-planar input has interleaved chroma pairs, and planar input has separate U
 * and V planes. deinterleave fills three separate Y, U and V arrays, and convert fills one I420
 * buffer laid out as Y, then U, then V. Each routine checks the sizes against the maxima given to
 * the constructor, checks the exact input and output lengths, copies row by row dropping the
 * padding, then checks the total byte count. The only state is the two maxima.
 */
package com.tencent.apollo.utils;

import android.media.MediaCodecInfo;

public class I420Convertor {

  private static final String TAG = "I420Conventor";

  /**
   * These bounds gate every routine: imgWidth and planeSize must not exceed maxWidth, and
   * imgHeight and heightAlign must not exceed maxHeight, or the call logs and returns false.
   */
  public I420Convertor(int maxWidth, int maxHeight) {
    mMaxWidth = maxWidth;
    mMaxHeight = maxHeight;
  }

  /**
   * Both semi-planar codes share the NV12 path and planar input takes the I420 path. The outputs
   * must be exactly w*h, w*h/4 and w*h/4 bytes long. An unknown format is logged in hex and
   * returns false.
   */
  public boolean deinterleave(byte[] raw, int colorFormat, byte[] yuvY, byte[] yuvU, byte[] yuvV, int imgWidth, int imgHeight, int planeSize, int heightAlign) {
    switch (colorFormat) {
      case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
      case 2141391876: {
        return deinterleaveNV12(raw, yuvY, yuvU, yuvV, imgWidth, imgHeight, planeSize, heightAlign);
      }
      case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar: {
        return deinterleaveI420(raw, yuvY, yuvU, yuvV, imgWidth, imgHeight, planeSize, heightAlign);
      }
      default: {
        String errorStr = String.format("Not supported color format: 0x%x", colorFormat);
        LogUtil.sharedInstance().LOG_E(TAG, "deinterleave()", errorStr);
        return false;
      }
    }
  }

  /**
   * Uses the same dispatch as deinterleave, but the single output must be exactly w*h*3/2 bytes
   * long.
   */
  public boolean convert(byte[] src, int colorFormat, byte[] i420, int imgWidth, int imgHeight, int planeSize, int heightAlign) {
    switch (colorFormat) {
      case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
      case 2141391876: {
        return convertNV12(src, i420, imgWidth, imgHeight, planeSize, heightAlign);
      }
      case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar: {
        return normalizeI420(src, i420, imgWidth, imgHeight, planeSize, heightAlign);
      }
      default: {
        String errorStr = String.format("Not supported color format: 0x%x", colorFormat);
        LogUtil.sharedInstance().LOG_E(TAG, "convert()", errorStr);
        return false;
      }
    }
  }

  // YV12 is not handled; always fails
  protected boolean deinterleaveYV12(byte[] raw, byte[] yuvY, byte[] yuvU, byte[] yuvV, int imgWidth, int imgHeight, int planeSize, int heightAlign) {
    return false;
  }

  // NV21 -> UV12
  protected boolean deinterleaveNV21(byte[] raw, byte[] yuvY, byte[] yuvU, byte[] yuvV, int imgWidth, int imgHeight, int planeSize, int heightAlign) {
    // The layout handling matches deinterleaveNV12, but NV21 stores V first: the even byte of
    // each chroma pair goes to yuvV.
    if (imgWidth > mMaxWidth || imgHeight > mMaxHeight || planeSize > mMaxWidth || heightAlign > mMaxHeight) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveNV21()", "Error: w or h invalid");
      return false;
    }

    // The raw buffer must hold the whole padded frame, for example 16*16*3/2 = 384 bytes for
    // stride 16 and aligned height 16.
    int yuvAlignedLength = planeSize * heightAlign * 3 / 2;
    if (raw.length != yuvAlignedLength) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveNV21()", "Error: yuv aligned length not match");
      return false;
    }

    int expectedY = imgWidth * imgHeight;
    int expectedUV = expectedY / 4;
    if (yuvY.length != expectedY) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveNV21()", "Error: y not match");
      return false;
    }
    if (yuvU.length != expectedUV) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveNV21()", "Error: u not match");
      return false;
    }
    if (yuvV.length != expectedUV) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveNV21()", "Error: v not match");
      return false;
    }

    int totalBytesRead = 0;
    int yBytesRead = 0;
    int uvBytesRead = 0;
    int uIndex = 0, vIndex = 0;

    int y_plane_size = planeSize;
    int y_plane_width = imgWidth;
    int u_plane_width = imgWidth;
    // Y
    for (int i = 0; i < imgHeight; i++) {
      // Only imgWidth bytes of each planeSize-wide source row are kept, so the stride padding is
      // dropped.
      System.arraycopy(raw, i * y_plane_size, yuvY, i * y_plane_width, y_plane_width);
      yBytesRead += y_plane_width;
    }

    // UV
    int uPosition = planeSize * heightAlign;
    int u_plane_stride_size = planeSize;
    int u_plane_w = u_plane_width / 2;
    int u_plane_h = imgHeight / 2;
    for (int i = 0; i < u_plane_h; i++) {
      for (int j = 0; j < u_plane_w; j++) {
        int uvIndex = uPosition + i * u_plane_stride_size + j * 2;
        yuvU[uIndex] = raw[uvIndex + 1];
        ++uIndex;
        yuvV[vIndex] = raw[uvIndex];
        ++vIndex;
        uvBytesRead += 2;
      }
    }

    if (uvBytesRead != uIndex + vIndex) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveNV21()", "Error: uvBytesRead:" + uvBytesRead + "; uIndex:" + uIndex + "; vIndex:" + vIndex);
      return false;
    }

    totalBytesRead += yBytesRead + uvBytesRead;
    int expectedYUVLength = expectedY + 2 * expectedUV;
    // This fails for odd dimensions because the loops cover fewer chroma samples than w*h/4, and
    // the output arrays have already been partly written by then.
    if (totalBytesRead != expectedYUVLength) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveNV12()", "Error: totalRead:" + totalBytesRead + "; expectedYUVRead:" + expectedYUVLength);
      return false;
    }
    return true;
  }

  // NV12 -> UV12
  protected boolean deinterleaveNV12(byte[] raw, byte[] yuvY, byte[] yuvU, byte[] yuvV, int imgWidth, int imgHeight, int planeSize, int heightAlign) {
    if (imgWidth > mMaxWidth || imgHeight > mMaxHeight || planeSize > mMaxWidth || heightAlign > mMaxHeight) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveNV12()", "Error: w or h invalid");
      return false;
    }

    // A mismatch rejects the frame before anything is written, so callers must pass the exact
    // padded size, not the decoder's whole buffer capacity.
    int yuvAlignedLength = planeSize * heightAlign * 3 / 2;
    if (raw.length != yuvAlignedLength) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveNV12()", "Error: yuv aligned length not match");
      return false;
    }

    // For example, w=12 and h=10 give 120 luma bytes and 30 bytes for each chroma plane. The
    // division floors for odd sizes.
    int expectedY = imgWidth * imgHeight;
    int expectedUV = expectedY / 4;
    if (yuvY.length != expectedY) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveNV12()", "Error: y not match");
      return false;
    }
    if (yuvU.length != expectedUV) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveNV12()", "Error: u not match");
      return false;
    }
    if (yuvV.length != expectedUV) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveNV12()", "Error: v not match");
      return false;
    }

    int totalBytesRead = 0;
    int yBytesRead = 0;
    int uvBytesRead = 0;
    int uIndex = 0, vIndex = 0;

    int y_plane_size = planeSize;
    int y_plane_width = imgWidth;
    int u_plane_width = imgWidth;
    // Y
    for (int i = 0; i < imgHeight; i++) {
      // Row i is read at i*planeSize and written at i*imgWidth, so for stride 16 and width 12,
      // source bytes 16..27 become output bytes 12..23.
      System.arraycopy(raw, i * y_plane_size, yuvY, i * y_plane_width, y_plane_width);
      yBytesRead += y_plane_width;
    }

    // UV
    int uPosition = planeSize * heightAlign;
    // In NV12 each chroma row has the same stride as a luma row because it holds w/2 U,V pairs.
    // Chroma starts after the whole padded luma area, planeSize*heightAlign, and not after the
    // visible rows.
    int u_plane_stride_size = planeSize;
    int u_plane_w = u_plane_width / 2;
    int u_plane_h = imgHeight / 2;
    for (int i = 0; i < u_plane_h; i++) {
      for (int j = 0; j < u_plane_w; j++) {
        // For example, with stride 16 and aligned height 16, the pair at row 1, column 2 sits at
        // 256+16+4 = 276: U is raw[276] and V is raw[277].
        int uvIndex = uPosition + i * u_plane_stride_size + j * 2;
        yuvU[uIndex] = raw[uvIndex];
        ++uIndex;
        yuvV[vIndex] = raw[uvIndex + 1];
        ++vIndex;
        uvBytesRead += 2;
      }
    }

    // This holds whenever each pair writes exactly one U and one V byte.
    if (uvBytesRead != uIndex + vIndex) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveNV12()", "Error: uvBytesRead:" + uvBytesRead + "; uIndex:" + uIndex + "; vIndex:" + vIndex);
      return false;
    }

    totalBytesRead += yBytesRead + uvBytesRead;
    // For w=5 and h=4 the loops read 2*2 pairs, giving 20+8 = 28 bytes against an expected 30, so
    // the call returns false after writing.
    int expectedYUVLength = expectedY + 2 * expectedUV;
    if (totalBytesRead != expectedYUVLength) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveNV12()", "Error: totalRead:" + totalBytesRead + "; expectedYUVRead:" + expectedYUVLength);
      return false;
    }
    return true;
  }

  // I420 -> UY12
  private boolean deinterleaveI420(byte[] raw, byte[] yuvY, byte[] yuvU, byte[] yuvV, int imgWidth, int imgHeight, int planeSize, int heightAlign) {
    if (imgWidth > mMaxWidth || imgHeight > mMaxHeight || planeSize > mMaxWidth || heightAlign > mMaxHeight) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveI420()", "Error: w or h invalid");
      return false;
    }

    // The same padded-length rule applies as for semi-planar input, since 4:2:0 planar also totals
    // 1.5 bytes per padded pixel.
    int yuvAlignedLength = planeSize * heightAlign * 3 / 2;
    if (raw.length != yuvAlignedLength) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveI420()", "Error: yuv aligned length not match");
      return false;
    }

    int expectedY = imgWidth * imgHeight;
    int expectedUV = expectedY / 4;
    if (yuvY.length != expectedY) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveI420()", "Error: y not match");
      return false;
    }
    if (yuvU.length != expectedUV) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveI420()", "Error: u not match");
      return false;
    }
    if (yuvV.length != expectedUV) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveI420()", "Error: v not match");
      return false;
    }

    int totalBytesRead = 0;
    int yBytesRead = 0;
    int uBytesRead = 0;
    int vBytesRead = 0;

    int y_plane_size = planeSize;
    int y_plane_width = imgWidth;
    int u_plane_width = imgWidth;
    // Y
    for (int i = 0; i < imgHeight; i++) {
      System.arraycopy(raw, i * y_plane_size, yuvY, i * y_plane_width, y_plane_width);
      yBytesRead += y_plane_width;
    }

    // UV
    int uPosition = planeSize * heightAlign;
    // In the padded planar layout the U plane follows the padded luma area and is a quarter of its
    // size, with V after it. For example, stride 16 and height 16 put U at 256 and V at 320.
    int vPosition = uPosition + (planeSize * heightAlign) / 4;
    // The chroma stride is half the luma stride, 8 in that example, and each row copies w/2
    // visible bytes, dropping the rest.
    int u_plane_stride_size = planeSize / 2;
    int u_plane_w = u_plane_width / 2;
    for (int i = 0; i < imgHeight / 2; i++) {
      System.arraycopy(raw, i * u_plane_stride_size + uPosition, yuvU, i * u_plane_w, u_plane_w);
      System.arraycopy(raw, i * u_plane_stride_size + vPosition, yuvV, i * u_plane_w, u_plane_w);
      uBytesRead += u_plane_w;
      vBytesRead += u_plane_w;
    }

    // The planar copy writes w/2 bytes per row for h/2 rows, so odd sizes fail here just as in the
    // semi-planar path.
    totalBytesRead += yBytesRead + uBytesRead + vBytesRead;
    int expectedYUVLength = expectedY + 2 * expectedUV;
    if (totalBytesRead != expectedYUVLength) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveI420()", "Error: totalRead:" + totalBytesRead + "; expectedYUVRead:" + expectedYUVLength);
      return false;
    }
    return true;
  }

  /**
   * Runs the same checks as deinterleaveI420 and logs under that name, but reads chroma as
   * interleaved pairs: imgHeight rows with a row step of (planeSize/4)*2 and w/4 pairs per row.
   */
  protected boolean deinterleaveI420_not_verify(byte[] raw, byte[] yuvY, byte[] yuvU, byte[] yuvV, int imgWidth, int imgHeight, int planeSize, int heightAlign) {
    if (imgWidth > mMaxWidth || imgHeight > mMaxHeight || planeSize > mMaxWidth || heightAlign > mMaxHeight) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveI420()", "Error: w or h invalid");
      return false;
    }

    int yuvAlignedLength = planeSize * heightAlign * 3 / 2;
    if (raw.length != yuvAlignedLength) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveI420()", "Error: yuv aligned length not match");
      return false;
    }

    int expectedY = imgWidth * imgHeight;
    int expectedUV = expectedY / 4;
    if (yuvY.length != expectedY) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveI420()", "Error: y not match");
      return false;
    }
    if (yuvU.length != expectedUV) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveI420()", "Error: u not match");
      return false;
    }
    if (yuvV.length != expectedUV) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveI420()", "Error: v not match");
      return false;
    }

    int totalBytesRead = 0;
    int yBytesRead = 0;
    int uvBytesRead = 0;
    int uIndex = 0, vIndex = 0;

    int y_plane_size = planeSize;
    int y_plane_width = imgWidth;
    int u_plane_width = imgWidth;
    // Y
    for (int i = 0; i < imgHeight; i++) {
      System.arraycopy(raw, i * y_plane_size, yuvY, i * y_plane_width, y_plane_width);
      yBytesRead += y_plane_width;
    }

    // UV
    int uPosition = planeSize * heightAlign;
    int u_plane_stride_size = planeSize / 4;
    int u_plane_w = u_plane_width / 4;
    int u_plane_h = imgHeight;
    for (int i = 0; i < u_plane_h; i++) {
      for (int j = 0; j < u_plane_w; j++) {
        // For example, stride 16 gives a row step of 8 and w=12 gives 3 pairs per row, so 10 rows
        // yield 30 U and 30 V bytes, matching w*h/4. The last pair at 256+72+4 stays inside the
        // 384-byte buffer.
        int uvIndex = uPosition + i * u_plane_stride_size * 2 + j * 2;
        yuvU[uIndex] = raw[uvIndex];
        ++uIndex;
        yuvV[vIndex] = raw[uvIndex + 1];
        ++vIndex;
        uvBytesRead += 2;
      }
    }

    if (uvBytesRead != uIndex + vIndex) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveI420()", "Error: uvBytesRead:" + uvBytesRead + "; uIndex:" + uIndex + "; vIndex:" + vIndex);
      return false;
    }

    totalBytesRead += yBytesRead + uvBytesRead;
    int expectedYUVLength = expectedY + 2 * expectedUV;
    if (totalBytesRead != expectedYUVLength) {
      LogUtil.sharedInstance().LOG_E(TAG, "deinterleaveI420()", "Error: totalRead:" + totalBytesRead + "; expectedYUVRead:" + expectedYUVLength);
      return false;
    }
    return true;
  }

  // NV12 -> UV12
  private boolean convertNV12(byte[] raw, byte[] i420, int imgWidth, int imgHeight, int planeSize, int heightAlign) {
    if (imgWidth > mMaxWidth || imgHeight > mMaxHeight || planeSize > mMaxWidth || heightAlign > mMaxHeight) {
      LogUtil.sharedInstance().LOG_E(TAG, "convertNV12()", "Error: w or h invalid");
      return false;
    }

    int yuvAlignedLength = planeSize * heightAlign * 3 / 2;
    if (raw.length != yuvAlignedLength) {
      LogUtil.sharedInstance().LOG_E(TAG, "convertNV12()", "Error: yuv aligned length not match");
      return false;
    }

    // The packed I420 output has no padding, for example 12*10*3/2 = 180 bytes.
    int yuvPackedLength = imgWidth * imgHeight * 3 / 2;
    if (i420.length != yuvPackedLength) {
      LogUtil.sharedInstance().LOG_E(TAG, "convertNV12()", "Error: yuv real length not match");
      return false;
    }

    // NOTE: Just the same as deinterleave

    int totalBytesRead = 0;
    int yBytesRead = 0;
    int uvBytesRead = 0;
    // The write cursors start at the packed plane offsets, so U fills from 120 and V from 150 in
    // the 12x10 example. Both then advance by one byte for each pair.
    int uIndex = imgWidth * imgHeight, vIndex = uIndex + uIndex / 4;

    int y_plane_size = planeSize;
    int y_plane_width = imgWidth;
    int u_plane_width = imgWidth;
    // Y
    for (int i = 0; i < imgHeight; i++) {
      System.arraycopy(raw, i * y_plane_size, i420, i * y_plane_width, y_plane_width);
      yBytesRead += y_plane_width;
    }

    // UV
    int uPosition = planeSize * heightAlign;
    int u_plane_stride_size = planeSize;
    int u_plane_w = u_plane_width / 2;
    int u_plane_h = imgHeight / 2;
    for (int i = 0; i < u_plane_h; i++) {
      for (int j = 0; j < u_plane_w; j++) {
        int uvIndex = uPosition + i * u_plane_stride_size + j * 2;
        // The pairs are read as in deinterleaveNV12, but each one is split into the U and V
        // regions of the same output array.
        i420[uIndex] = raw[uvIndex];
        ++uIndex;
        i420[vIndex] = raw[uvIndex + 1];
        ++vIndex;
        uvBytesRead += 2;
      }
    }

    totalBytesRead += yBytesRead + uvBytesRead;
    int expectedYUVRead = yuvPackedLength;
    // The total equals the packed length only for even dimensions. Otherwise it returns false with
    // the output already partly written.
    if (totalBytesRead != expectedYUVRead) {
      LogUtil.sharedInstance().LOG_E(TAG, "convertNV12()", "Error: totalRead:" + totalBytesRead + "; expectedYUVRead:" + expectedYUVRead);
      return false;
    }
    return true;
  }

  // I420 -> I420
  protected boolean normalizeI420(byte[] raw, byte[] i420, int imgWidth, int imgHeight, int planeSize, int heightAlign) {
    if (imgWidth > mMaxWidth || imgHeight > mMaxHeight || planeSize > mMaxWidth || heightAlign > mMaxHeight) {
      LogUtil.sharedInstance().LOG_E(TAG, "convertI420()", "Error: w or h invalid");
      return false;
    }

    int yuvAlignedLength = planeSize * heightAlign * 3 / 2;
    if (raw.length != yuvAlignedLength) {
      LogUtil.sharedInstance().LOG_E(TAG, "convertI420()", "Error: yuv aligned length not match");
      return false;
    }

    int yuvPackedLength = imgWidth * imgHeight * 3 / 2;
    if (i420.length != yuvPackedLength) {
      LogUtil.sharedInstance().LOG_E(TAG, "convertI420()", "Error: yuv real length not match");
      return false;
    }

    // NOTE: Just the same as deinterleave

    int totalBytesRead = 0;
    int yBytesRead = 0;
    int uBytesRead = 0;
    int vBytesRead = 0;

    int y_plane_size = planeSize;
    int y_plane_width = imgWidth;
    int u_plane_width = imgWidth;
    // Y
    for (int i = 0; i < imgHeight; i++) {
      System.arraycopy(raw, i * y_plane_size, i420, i * y_plane_width, y_plane_width);
      yBytesRead += y_plane_width;
    }

    // UV
    int uPosition = planeSize * heightAlign;
    // The read offsets follow the padded layout and the write offsets follow the packed one, so
    // stride 16, height 16 and a 12x10 image read U at 256 and V at 320, and write them at 120 and
    // 150.
    int vPosition = uPosition + (planeSize * heightAlign) / 4;
    int uWritePosition = imgWidth * imgHeight;
    int vWritePosition = uWritePosition + uWritePosition / 4;

    int u_plane_stride_size = planeSize / 2;
    int u_plane_w = u_plane_width / 2;
    int u_plane_h = imgHeight / 2;
    for (int i = 0; i < u_plane_h; i++) {
      // Each chroma row is read with the half stride planeSize/2 and written contiguously as w/2
      // bytes, which removes the padding on the right.
      System.arraycopy(raw, i * u_plane_stride_size + uPosition, i420, i * u_plane_w + uWritePosition, u_plane_w);
      System.arraycopy(raw, i * u_plane_stride_size + vPosition, i420, i * u_plane_w + vWritePosition, u_plane_w);
      uBytesRead += u_plane_w;
      vBytesRead += u_plane_w;
    }

    totalBytesRead += yBytesRead + uBytesRead + vBytesRead;
    int expectedYUVRead = yuvPackedLength;
    // Odd widths or heights make the copied total fall short of w*h*3/2, so the call returns false
    // after copying.
    if (totalBytesRead != expectedYUVRead) {
      LogUtil.sharedInstance().LOG_E(TAG, "convertI420()", "Error: totalRead:" + totalBytesRead + "; expectedYUVRead:" + expectedYUVRead);
      return false;
    }
    return true;
  }

  /**
   * Set only by the constructor and read only by the bounds checks at the start of each routine.
   */
  private int mMaxWidth;
  private int mMaxHeight;
}
