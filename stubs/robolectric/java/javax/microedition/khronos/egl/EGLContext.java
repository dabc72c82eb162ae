/*
 * Stand-in for the device's EGL, used only under Robolectric (a test source root). The android-all
 * class reaches EGLImpl, whose JNI is not there. libGDX's Android backend asks EGL at start whether
 * OpenGL ES 2.0 is available; this EGL reports one matching config and succeeds, and creates no
 * surface or context: no GL drawing happens under Robolectric.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Hands out, through getEGL, one shared EGL10 that never touches a device: display and config are
 * fixed empty objects, creation calls return the no-context and no-surface values, and the rest
 * report success.
 */
public abstract class EGLContext {

    private static final EGL EGL_INSTANCE = new DeviceEgl();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();

    private static final class DeviceEgl implements EGL10 {

        private final EGLDisplay display = new EGLDisplay() {
        };
        private final EGLConfig config = new EGLConfig() {
        };

        public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
            // Any request gets this one config and a count of 1, whatever the attributes ask,
            // unlike real EGL, which returns only matching configs.
            if (configs != null && config_size > 0) {
                configs[0] = config;
            }
            if (num_config != null) {
                num_config[0] = 1;
            }
            return true;
        }

        public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) {
            return true;
        }

        public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
            return EGL10.EGL_NO_CONTEXT;
        }

        public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) {
            return EGL10.EGL_NO_SURFACE;
        }

        public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) {
            return EGL10.EGL_NO_SURFACE;
        }

        public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
            return EGL10.EGL_NO_SURFACE;
        }

        public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
            return true;
        }

        public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
            return true;
        }

        public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
            // Any attribute reads as 0 here, while real EGL gives the config's actual value.
            value[0] = 0;
            return true;
        }

        public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) {
            return eglChooseConfig(display, null, configs, config_size, num_config);
        }

        public EGLContext eglGetCurrentContext() {
            return EGL10.EGL_NO_CONTEXT;
        }

        public EGLDisplay eglGetCurrentDisplay() {
            return display;
        }

        public EGLSurface eglGetCurrentSurface(int readdraw) {
            return EGL10.EGL_NO_SURFACE;
        }

        public EGLDisplay eglGetDisplay(Object native_display) {
            return display;
        }

        public int eglGetError() {
            return EGL10.EGL_SUCCESS;
        }

        public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
            if (major_minor != null) {
                major_minor[0] = 1;
                major_minor[1] = 4;
            }
            return true;
        }

        public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
            return true;
        }

        public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
            return true;
        }

        public String eglQueryString(EGLDisplay display, int name) {
            return "";
        }

        public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
            return true;
        }

        public boolean eglReleaseThread() {
            return true;
        }

        public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            return true;
        }

        public boolean eglTerminate(EGLDisplay display) {
            return true;
        }

        public boolean eglWaitGL() {
            return true;
        }

        public boolean eglWaitNative(int engine, Object bindTarget) {
            return true;
        }
    }
}
