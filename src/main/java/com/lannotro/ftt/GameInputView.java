/*
 * A GLSurfaceView that takes input focus when it is built. Its nested factory interface only
 * narrows the context-factory type to this view.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The GL view the game draws in; its render thread runs a GraphicsView.Listener.
 */
public class GameInputView extends GLSurfaceView {
	/**
	 * Makes and ends the view's EGL contexts.
	 */
	public interface EGLContextFactory extends GLSurfaceView.EGLContextFactory {
	}

	public GameInputView(Context context) {
		super(context);
		// The game view holds focus, so gamepad keys and joystick moves reach it.
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Focus is asked for at construction, so input is routed to the view from its first frame.
		requestFocus();
	}
}
