package com.tencent.pandora.player;

import android.opengl.GLES30;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A full-viewport quad that draws an external (OES) texture, its coordinates turned by the
 * SurfaceTexture's transform matrix. Needs the GL context current on the calling thread.
 */
public class Square {
    private static final String VERTEX_SHADER =
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = (uSTMatrix * aTexCoord).xy;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
    // x, y, u, v for a triangle strip covering the viewport
    private static final float[] VERTICES = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    private final FloatBuffer mVertices;
    private int mProgram;
    private final int mPositionLoc;
    private final int mTexCoordLoc;
    private final int mMatrixLoc;
    private final int mSamplerLoc;

    public Square() {
        mVertices = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVertices.put(VERTICES).position(0);
        mProgram = GLES30.glCreateProgram();
        int vs = loadShader(GLES30.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fs = loadShader(GLES30.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        GLES30.glAttachShader(mProgram, vs);
        GLES30.glAttachShader(mProgram, fs);
        GLES30.glLinkProgram(mProgram);
        GLES30.glDeleteShader(vs);
        GLES30.glDeleteShader(fs);
        mPositionLoc = GLES30.glGetAttribLocation(mProgram, "aPosition");
        mTexCoordLoc = GLES30.glGetAttribLocation(mProgram, "aTexCoord");
        mMatrixLoc = GLES30.glGetUniformLocation(mProgram, "uSTMatrix");
        mSamplerLoc = GLES30.glGetUniformLocation(mProgram, "sTexture");
    }

    private static int loadShader(int type, String source) {
        int shader = GLES30.glCreateShader(type);
        GLES30.glShaderSource(shader, source);
        GLES30.glCompileShader(shader);
        return shader;
    }

    public void draw(float[] stMatrix, int textureId) {
        GLES30.glUseProgram(mProgram);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES30.glUniform1i(mSamplerLoc, 0);
        GLES30.glUniformMatrix4fv(mMatrixLoc, 1, false, stMatrix, 0);
        mVertices.position(0);
        GLES30.glVertexAttribPointer(mPositionLoc, 2, GLES30.GL_FLOAT, false, 16, mVertices);
        GLES30.glEnableVertexAttribArray(mPositionLoc);
        mVertices.position(2);
        GLES30.glVertexAttribPointer(mTexCoordLoc, 2, GLES30.GL_FLOAT, false, 16, mVertices);
        GLES30.glEnableVertexAttribArray(mTexCoordLoc);
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);
        GLES30.glDisableVertexAttribArray(mPositionLoc);
        GLES30.glDisableVertexAttribArray(mTexCoordLoc);
        GLES30.glBindTexture(GL_TEXTURE_EXTERNAL_OES, 0);
        GLES30.glUseProgram(0);
    }

    public void deleteProgram() {
        GLES30.glDeleteProgram(mProgram);
        mProgram = 0;
    }
}
