// Stand-in for android-all's EGLContextImpl, whose constructor makes a GLImpl with natives that no
// host has (EGL10's static init builds EGL_NO_CONTEXT with it). A context here has no GL.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long context) { mEGLContext = context; }

    @Override public GL getGL() { return null; }

    @Override public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override public int hashCode() { return Long.hashCode(mEGLContext); }
}
