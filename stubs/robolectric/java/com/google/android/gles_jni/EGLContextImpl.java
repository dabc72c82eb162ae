/*
 * Stand-in for the device's EGL context, used only under Robolectric (a test source root).
 * EGL10.EGL_NO_CONTEXT is built from this class; the android-all one creates a GLImpl, whose JNI
 * is not there. This one holds no GL.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }
}
