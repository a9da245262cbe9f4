/*
 * Exposes the game's OpenGL ES 2.0 calls through one shared object whose methods each pass their
 * arguments unchanged to the matching static GLES20 method and return its result. The object holds
 * no state of its own. All GL state lives in the context current on the calling thread, so every
 * call must run on the thread that owns a current GL context. Calls that depend on earlier binds
 * (textures, buffers, programs) act on whatever the previous calls bound.
 */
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
    /**
     * Built eagerly during class initialization, which the JVM runs once, so getInstance needs no
     * locking.
     */
    private static final AndroidGL20 instance = new AndroidGL20();

    /**
     * Private so that getInstance is the only way to reach the object.
     */
    private AndroidGL20() {
    }

    public static AndroidGL20 getInstance() {
        return instance;
    }

    /**
     * Takes the unit constant GL_TEXTURE0 plus the unit number, e.g. GL_TEXTURE0 + 1 for unit 1,
     * whereas a sampler uniform set through glUniform1i takes the plain number 1.
     */
    public void glActiveTexture(int texture) {
        GLES20.glActiveTexture(texture);
    }

    public void glAttachShader(int program, int shader) {
        GLES20.glAttachShader(program, shader);
    }

    public void glBindBuffer(int target, int buffer) {
        GLES20.glBindBuffer(target, buffer);
    }

    public void glBindFramebuffer(int target, int framebuffer) {
        GLES20.glBindFramebuffer(target, framebuffer);
    }

    public void glBindRenderbuffer(int target, int renderbuffer) {
        GLES20.glBindRenderbuffer(target, renderbuffer);
    }

    public void glBindTexture(int target, int texture) {
        GLES20.glBindTexture(target, texture);
    }

    public void glBlendFunc(int sfactor, int dfactor) {
        GLES20.glBlendFunc(sfactor, dfactor);
    }

    /**
     * size counts bytes, not elements: 100 floats need a size of 400.
     */
    public void glBufferData(int target, int size, Buffer data, int usage) {
        GLES20.glBufferData(target, size, data, usage);
    }

    public int glCheckFramebufferStatus(int target) {
        return GLES20.glCheckFramebufferStatus(target);
    }

    public void glClear(int mask) {
        GLES20.glClear(mask);
    }

    public void glClearDepthf(float depth) {
        GLES20.glClearDepthf(depth);
    }

    public void glCompileShader(int shader) {
        GLES20.glCompileShader(shader);
    }

    /**
     * OpenGL ES 2.0 requires border to be 0.
     */
    public void glCompressedTexImage2D(int target, int level, int internalformat, int width, int height, int border, int imageSize, Buffer data) {
        GLES20.glCompressedTexImage2D(target, level, internalformat, width, height, border, imageSize, data);
    }

    public int glCreateProgram() {
        return GLES20.glCreateProgram();
    }

    public int glCreateShader(int type) {
        return GLES20.glCreateShader(type);
    }

    public void glCullFace(int mode) {
        GLES20.glCullFace(mode);
    }

    public void glDeleteBuffers(int n, IntBuffer buffers) {
        GLES20.glDeleteBuffers(n, buffers);
    }

    public void glDeleteFramebuffers(int n, IntBuffer framebuffers) {
        GLES20.glDeleteFramebuffers(n, framebuffers);
    }

    public void glDeleteProgram(int program) {
        GLES20.glDeleteProgram(program);
    }

    public void glDeleteRenderbuffers(int n, IntBuffer renderbuffers) {
        GLES20.glDeleteRenderbuffers(n, renderbuffers);
    }

    /**
     * A shader still attached to a program is only flagged for deletion and is freed once it is
     * detached or the program is deleted.
     */
    public void glDeleteShader(int shader) {
        GLES20.glDeleteShader(shader);
    }

    public void glDeleteTextures(int n, IntBuffer textures) {
        GLES20.glDeleteTextures(n, textures);
    }

    public void glDepthFunc(int func) {
        GLES20.glDepthFunc(func);
    }

    public void glDepthMask(boolean flag) {
        GLES20.glDepthMask(flag);
    }

    public void glDisable(int cap) {
        GLES20.glDisable(cap);
    }

    public void glDisableVertexAttribArray(int index) {
        GLES20.glDisableVertexAttribArray(index);
    }

    public void glDrawArrays(int mode, int first, int count) {
        GLES20.glDrawArrays(mode, first, count);
    }

    /**
     * offset is a byte offset into the bound GL_ELEMENT_ARRAY_BUFFER, so an index buffer must be
     * bound first; with GL_UNSIGNED_SHORT indices an offset of 12 skips the first 6 indices.
     */
    public void glDrawElements(int mode, int count, int type, int offset) {
        GLES20.glDrawElements(mode, count, type, offset);
    }

    public void glEnable(int cap) {
        GLES20.glEnable(cap);
    }

    public void glEnableVertexAttribArray(int index) {
        GLES20.glEnableVertexAttribArray(index);
    }

    public void glFramebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer) {
        GLES20.glFramebufferRenderbuffer(target, attachment, renderbuffertarget, renderbuffer);
    }

    public void glGenBuffers(int n, IntBuffer buffers) {
        GLES20.glGenBuffers(n, buffers);
    }

    public void glGenerateMipmap(int target) {
        GLES20.glGenerateMipmap(target);
    }

    public void glGenFramebuffers(int n, IntBuffer framebuffers) {
        GLES20.glGenFramebuffers(n, framebuffers);
    }

    public void glGenRenderbuffers(int n, IntBuffer renderbuffers) {
        GLES20.glGenRenderbuffers(n, renderbuffers);
    }

    /**
     * Writes n new names into textures; glDeleteTextures reads names from its buffer the same way.
     */
    public void glGenTextures(int n, IntBuffer textures) {
        GLES20.glGenTextures(n, textures);
    }

    /**
     * Returns -1 when the name is not an active attribute of the linked program.
     */
    public int glGetAttribLocation(int program, String name) {
        return GLES20.glGetAttribLocation(program, name);
    }

    /**
     * The result lands in params rather than being returned; for example, after glLinkProgram,
     * querying GL_LINK_STATUS writes GL_TRUE or GL_FALSE there.
     */
    public void glGetProgramiv(int program, int pname, IntBuffer params) {
        GLES20.glGetProgramiv(program, pname, params);
    }

    public String glGetProgramInfoLog(int program) {
        return GLES20.glGetProgramInfoLog(program);
    }

    public void glGetShaderiv(int shader, int pname, IntBuffer params) {
        GLES20.glGetShaderiv(shader, pname, params);
    }

    public String glGetShaderInfoLog(int shader) {
        return GLES20.glGetShaderInfoLog(shader);
    }

    public String glGetString(int name) {
        return GLES20.glGetString(name);
    }

    /**
     * Returns -1 for a name that is not an active uniform of the linked program; the glUniform
     * calls below ignore location -1 without raising an error.
     */
    public int glGetUniformLocation(int program, String name) {
        return GLES20.glGetUniformLocation(program, name);
    }

    public void glLinkProgram(int program) {
        GLES20.glLinkProgram(program);
    }

    public void glRenderbufferStorage(int target, int internalformat, int width, int height) {
        GLES20.glRenderbufferStorage(target, internalformat, width, height);
    }

    public void glShaderSource(int shader, String string) {
        GLES20.glShaderSource(shader, string);
    }

    /**
     * pixels may be null to reserve storage without uploading data, as for a texture used as a
     * framebuffer target.
     */
    public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
        GLES20.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
    }

    /**
     * Applies to the texture bound to target on the currently active unit.
     */
    public void glTexParameterf(int target, int pname, float param) {
        GLES20.glTexParameterf(target, pname, param);
    }

    public void glTexParameteri(int target, int pname, int param) {
        GLES20.glTexParameteri(target, pname, param);
    }

    /**
     * Uniform setters write into the program made current by glUseProgram, so that call must come
     * first.
     */
    public void glUniform1f(int location, float x) {
        GLES20.glUniform1f(location, x);
    }

    public void glUniform1i(int location, int x) {
        GLES20.glUniform1i(location, x);
    }

    public void glUniform2fv(int location, int count, FloatBuffer v) {
        GLES20.glUniform2fv(location, count, v);
    }

    public void glUniform3f(int location, float x, float y, float z) {
        GLES20.glUniform3f(location, x, y, z);
    }

    public void glUniform4f(int location, float x, float y, float z, float w) {
        GLES20.glUniform4f(location, x, y, z, w);
    }

    /**
     * In OpenGL ES 2.0 transpose must be false; value holds count matrices of 16 floats each, in
     * column-major order.
     */
    public void glUniformMatrix4fv(int location, int count, boolean transpose, FloatBuffer value) {
        GLES20.glUniformMatrix4fv(location, count, transpose, value);
    }

    public void glUseProgram(int program) {
        GLES20.glUseProgram(program);
    }

    public void glVertexAttrib1f(int indx, float x) {
        GLES20.glVertexAttrib1f(indx, x);
    }

    public void glVertexAttrib3f(int indx, float x, float y, float z) {
        GLES20.glVertexAttrib3f(indx, x, y, z);
    }

    /**
     * offset is a byte offset into the bound GL_ARRAY_BUFFER and stride is in bytes: interleaved
     * position (3 floats) and texture coordinates (2 floats) give a stride of 20 and a
     * texture-coordinate offset of 12.
     */
    public void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int offset) {
        GLES20.glVertexAttribPointer(indx, size, type, normalized, stride, offset);
    }

    public void glViewport(int x, int y, int width, int height) {
        GLES20.glViewport(x, y, width, height);
    }
}
