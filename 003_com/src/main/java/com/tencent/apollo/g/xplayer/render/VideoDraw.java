package com.tencent.apollo.g.xplayer.render;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one I420 frame (Y, U, V planes) as a textured quad with OpenGL ES 2.0. The Y plane is
 * srcWidth x srcHeight, U and V are half of that each way. The quad fills the view when isFull,
 * else it keeps the dstWidth:dstHeight aspect, centred. degree turns the picture clockwise.
 * Built by VideoRender on the GL thread.
 */
public class VideoDraw {
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "uniform mat2 uRotate;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = vec4(uRotate * aPosition.xy, 0.0, 1.0);\n" +
            "  vTexCoord = aTexCoord;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D uTexY;\n" +
            "uniform sampler2D uTexU;\n" +
            "uniform sampler2D uTexV;\n" +
            "void main() {\n" +
            "  float y = texture2D(uTexY, vTexCoord).r;\n" +
            "  float u = texture2D(uTexU, vTexCoord).r - 0.5;\n" +
            "  float v = texture2D(uTexV, vTexCoord).r - 0.5;\n" +
            "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
            "}\n";
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final int mProgram;
    private final int[] mTextures = new int[3];
    private final FloatBuffer mTexCoords;
    private final FloatBuffer mVertices = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private int mViewWidth;
    private int mViewHeight;

    public VideoDraw() {
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, VideoRender.loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, VideoRender.loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mProgram);
        GLES20.glGenTextures(3, mTextures, 0);
        for (int tex : mTextures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        mTexCoords = ByteBuffer.allocateDirect(TEX_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTexCoords.put(TEX_COORDS).position(0);
    }

    public void SetViewWidthAndHeight(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
    }

    public void draw(GL10 gl, byte[] y, byte[] u, byte[] v, int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                     float degree, boolean isFull) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        float sx = 1f;
        float sy = 1f;
        if (!isFull && mViewWidth > 0 && mViewHeight > 0 && dstWidth > 0 && dstHeight > 0) {
            float viewAspect = (float) mViewWidth / mViewHeight;
            float frameAspect = (float) dstWidth / dstHeight;
            if (frameAspect > viewAspect) {
                sy = viewAspect / frameAspect;
            } else {
                sx = frameAspect / viewAspect;
            }
        }
        mVertices.put(new float[] {-sx, -sy, sx, -sy, -sx, sy, sx, sy}).position(0);

        GLES20.glUseProgram(mProgram);
        upload(0, mTextures[0], y, srcWidth, srcHeight, "uTexY");
        upload(1, mTextures[1], u, srcWidth / 2, srcHeight / 2, "uTexU");
        upload(2, mTextures[2], v, srcWidth / 2, srcHeight / 2, "uTexV");

        double rad = Math.toRadians(-degree);
        float c = (float) Math.cos(rad);
        float s = (float) Math.sin(rad);
        GLES20.glUniformMatrix2fv(GLES20.glGetUniformLocation(mProgram, "uRotate"), 1, false, new float[] {c, s, -s, c}, 0);

        int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, mVertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, mTexCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    private void upload(int unit, int texture, byte[] plane, int width, int height, String sampler) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(plane));
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, sampler), unit);
    }
}
