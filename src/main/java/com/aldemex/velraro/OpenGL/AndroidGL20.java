package com.aldemex.velraro.OpenGL;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * The OpenGL ES 2.0 calls of the game, each forwarded to {@link GLES20} with the same signature.
 * There is one instance, reached as getInstance().
 */
public class AndroidGL20 {
    private static final AndroidGL20 instance = new AndroidGL20();

    private AndroidGL20() {
    }

    public static AndroidGL20 getInstance() {
        return instance;
    }

    public void glActiveTexture(int a) {
        GLES20.glActiveTexture(a);
    }

    public void glAttachShader(int a, int b) {
        GLES20.glAttachShader(a, b);
    }

    public void glBindBuffer(int a, int b) {
        GLES20.glBindBuffer(a, b);
    }

    public void glBindFramebuffer(int a, int b) {
        GLES20.glBindFramebuffer(a, b);
    }

    public void glBindRenderbuffer(int a, int b) {
        GLES20.glBindRenderbuffer(a, b);
    }

    public void glBindTexture(int a, int b) {
        GLES20.glBindTexture(a, b);
    }

    public void glBlendFunc(int a, int b) {
        GLES20.glBlendFunc(a, b);
    }

    public void glBufferData(int a, int b, Buffer c, int d) {
        GLES20.glBufferData(a, b, c, d);
    }

    public int glCheckFramebufferStatus(int a) {
        return GLES20.glCheckFramebufferStatus(a);
    }

    public void glClear(int a) {
        GLES20.glClear(a);
    }

    public void glClearDepthf(float a) {
        GLES20.glClearDepthf(a);
    }

    public void glCompileShader(int a) {
        GLES20.glCompileShader(a);
    }

    public void glCompressedTexImage2D(int a, int b, int c, int d, int e, int f, int g, Buffer h) {
        GLES20.glCompressedTexImage2D(a, b, c, d, e, f, g, h);
    }

    public int glCreateProgram() {
        return GLES20.glCreateProgram();
    }

    public int glCreateShader(int a) {
        return GLES20.glCreateShader(a);
    }

    public void glCullFace(int a) {
        GLES20.glCullFace(a);
    }

    public void glDeleteBuffers(int a, IntBuffer b) {
        GLES20.glDeleteBuffers(a, b);
    }

    public void glDeleteFramebuffers(int a, IntBuffer b) {
        GLES20.glDeleteFramebuffers(a, b);
    }

    public void glDeleteProgram(int a) {
        GLES20.glDeleteProgram(a);
    }

    public void glDeleteRenderbuffers(int a, IntBuffer b) {
        GLES20.glDeleteRenderbuffers(a, b);
    }

    public void glDeleteShader(int a) {
        GLES20.glDeleteShader(a);
    }

    public void glDeleteTextures(int a, IntBuffer b) {
        GLES20.glDeleteTextures(a, b);
    }

    public void glDepthFunc(int a) {
        GLES20.glDepthFunc(a);
    }

    public void glDepthMask(boolean a) {
        GLES20.glDepthMask(a);
    }

    public void glDisable(int a) {
        GLES20.glDisable(a);
    }

    public void glDisableVertexAttribArray(int a) {
        GLES20.glDisableVertexAttribArray(a);
    }

    public void glDrawArrays(int a, int b, int c) {
        GLES20.glDrawArrays(a, b, c);
    }

    public void glDrawElements(int a, int b, int c, int d) {
        GLES20.glDrawElements(a, b, c, d);
    }

    public void glEnable(int a) {
        GLES20.glEnable(a);
    }

    public void glEnableVertexAttribArray(int a) {
        GLES20.glEnableVertexAttribArray(a);
    }

    public void glFramebufferRenderbuffer(int a, int b, int c, int d) {
        GLES20.glFramebufferRenderbuffer(a, b, c, d);
    }

    public void glGenBuffers(int a, IntBuffer b) {
        GLES20.glGenBuffers(a, b);
    }

    public void glGenerateMipmap(int a) {
        GLES20.glGenerateMipmap(a);
    }

    public void glGenFramebuffers(int a, IntBuffer b) {
        GLES20.glGenFramebuffers(a, b);
    }

    public void glGenRenderbuffers(int a, IntBuffer b) {
        GLES20.glGenRenderbuffers(a, b);
    }

    public void glGenTextures(int a, IntBuffer b) {
        GLES20.glGenTextures(a, b);
    }

    public int glGetAttribLocation(int a, String b) {
        return GLES20.glGetAttribLocation(a, b);
    }

    public void glGetProgramiv(int a, int b, IntBuffer c) {
        GLES20.glGetProgramiv(a, b, c);
    }

    public String glGetProgramInfoLog(int a) {
        return GLES20.glGetProgramInfoLog(a);
    }

    public void glGetShaderiv(int a, int b, IntBuffer c) {
        GLES20.glGetShaderiv(a, b, c);
    }

    public String glGetShaderInfoLog(int a) {
        return GLES20.glGetShaderInfoLog(a);
    }

    public String glGetString(int a) {
        return GLES20.glGetString(a);
    }

    public int glGetUniformLocation(int a, String b) {
        return GLES20.glGetUniformLocation(a, b);
    }

    public void glLinkProgram(int a) {
        GLES20.glLinkProgram(a);
    }

    public void glRenderbufferStorage(int a, int b, int c, int d) {
        GLES20.glRenderbufferStorage(a, b, c, d);
    }

    public void glShaderSource(int a, String b) {
        GLES20.glShaderSource(a, b);
    }

    public void glTexImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i) {
        GLES20.glTexImage2D(a, b, c, d, e, f, g, h, i);
    }

    public void glTexParameterf(int a, int b, float c) {
        GLES20.glTexParameterf(a, b, c);
    }

    public void glTexParameteri(int a, int b, int c) {
        GLES20.glTexParameteri(a, b, c);
    }

    public void glUniform1f(int a, float b) {
        GLES20.glUniform1f(a, b);
    }

    public void glUniform1i(int a, int b) {
        GLES20.glUniform1i(a, b);
    }

    public void glUniform2fv(int a, int b, FloatBuffer c) {
        GLES20.glUniform2fv(a, b, c);
    }

    public void glUniform3f(int a, float b, float c, float d) {
        GLES20.glUniform3f(a, b, c, d);
    }

    public void glUniform4f(int a, float b, float c, float d, float e) {
        GLES20.glUniform4f(a, b, c, d, e);
    }

    public void glUniformMatrix4fv(int a, int b, boolean c, FloatBuffer d) {
        GLES20.glUniformMatrix4fv(a, b, c, d);
    }

    public void glUseProgram(int a) {
        GLES20.glUseProgram(a);
    }

    public void glVertexAttrib1f(int a, float b) {
        GLES20.glVertexAttrib1f(a, b);
    }

    public void glVertexAttrib3f(int a, float b, float c, float d) {
        GLES20.glVertexAttrib3f(a, b, c, d);
    }

    public void glVertexAttribPointer(int a, int b, int c, boolean d, int e, int f) {
        GLES20.glVertexAttribPointer(a, b, c, d, e, f);
    }

    public void glViewport(int a, int b, int c, int d) {
        GLES20.glViewport(a, b, c, d);
    }
}
