/*
 * Groups the GL callback interfaces. Listener's default methods already do the work, so an
 * implementer gets a working renderer without overriding anything.
 */
package com.lannotro.ftt;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The callbacks of the GL game view.
 */
public class GraphicsView {
	/**
	 * Renders the engine: tells it the surface size and steps it once a frame.
	 */
	public interface Listener extends GLSurfaceView.Renderer {
		/**
		 * Nothing is set up here, and the engine learns the size in onSurfaceChanged instead.
		 */
		default void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}

		default void onSurfaceChanged(GL10 gl, int width, int height) {
			FTTJNI.SetScreen(width, height);
		}

		default void onDrawFrame(GL10 gl) {
			// This runs on the render thread, so the engine's step runs there and not on the UI
			// thread.
			FTTJNI.step();
		}
	}

	/**
	 * Chooses the EGL configuration of the game view.
	 */
	public interface ConfigChooser extends GLSurfaceView.EGLConfigChooser {
	}
}
