/*
 * Creates EGL contexts for GameInputView, preferring OpenGL ES 3 when EglConfigChooser allows it
 * and otherwise using ES 2. The version actually used is stored in a static field that
 * GetGLESVersion exposes. When ES 3 creation fails, graphics option availability and settings in
 * FTTGraphicsOptions are adjusted before falling back, or an exception is thrown.
 */
package com.lannotro.ftt;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class FTTContextFactory implements GameInputView.EGLContextFactory {

    static int glesVersion;

    public static int GetGLESVersion() {
    	return glesVersion;
    }

    public static void setGlesVersion(int major, int minor) {
    	// Packs the major version into the high 16 bits and the minor into the low bits. For
    	// example, 3.0 gives 3 << 16 = 196608, and 2.0 gives 131072.
    	FTTContextFactory.glesVersion = major << 16 | minor;
    }

    @Override
    public EGLContext createContext( EGL10 egl, EGLDisplay display, EGLConfig eglConfig ) {
        // A null config yields a null context rather than an attempt to create one.
        if( eglConfig == null )
            return null;

        // Each attribute list is a key-value pair terminated by EGL_NONE.
        int[] egl3ContextAttrs = {
            EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
            EGL10.EGL_NONE
        };
        int[] egl2ContextAttrs = {
            EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
            EGL10.EGL_NONE
        };
 
        if( EglConfigChooser.isEs3Enabled() ) {
            EGLContext context = egl.eglCreateContext( display, eglConfig, EGL10.EGL_NO_CONTEXT, egl3ContextAttrs );
            // Recorded as 3.0 before the error check, and overwritten with 2.0 if the fallback
            // runs.
            setGlesVersion(3, 0);
			// Fall back to a GLES2 context if GLES3 creation failed.
			if( egl.eglGetError() != EGL10.EGL_SUCCESS ) {
                // The fallback runs only when option 2,1 is available. Otherwise creation fails
                // with IllegalArgumentException.
                if( !FTTGraphicsOptions.GetOptionAvailability( 2, 1 ) ) {
                    throw new IllegalArgumentException( "gles3 context failed" );
                }
                // Option 2,1 is set to 1 when option 2,3 is unavailable. Option 2,2 is then always
                // marked unavailable before the failed context is destroyed.
                if( !FTTGraphicsOptions.GetOptionAvailability( 2, 3 ) ) {
				    FTTGraphicsOptions.SetGraphicsOption( 2, 1, 1 );
                }
                FTTGraphicsOptions.SetOptionAvailability( 2, 2, false );
			    egl.eglDestroyContext( display, context );
                context = egl.eglCreateContext( display, eglConfig, EGL10.EGL_NO_CONTEXT, egl2ContextAttrs );
                setGlesVersion(2, 0);
			}
			return context;
        }

		// Without ES 3 enabled, an ES 2 context is created directly with no error check.
		setGlesVersion(2, 0);
		return egl.eglCreateContext( display, eglConfig, EGL10.EGL_NO_CONTEXT, egl2ContextAttrs );
	}
 
    @Override
    public void destroyContext( EGL10 egl, EGLDisplay display, EGLContext context ) {
        egl.eglDestroyContext( display, context );
    }
}
