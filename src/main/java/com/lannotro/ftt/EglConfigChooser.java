package com.lannotro.ftt;

import android.opengl.EGL14;
import android.opengl.EGLExt;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * This class chooses an EGL configuration.
 *
 * An EGL configuration is described by: - an RGB format, i.e. the number of bits per pixel and
 * subpixel (Red, Blue, Green, Alpha); - a depth and a stencil buffers; - many other parameters that
 * we don't modify here.
 *
 * So in short, this chooses an RGB format, a depth buffer and a stencil buffer for our frame
 * buffer.
 */
public class EglConfigChooser implements GraphicsView.ConfigChooser {
  /**
   * Static, so it records the outcome of the most recent chooseConfig call for all instances.
   */
  private static boolean es3Enabled = false;

  public static boolean isEs3Enabled() {
    return es3Enabled;
  }

  /**
   * Reused scratch buffer for eglGetConfigAttrib, so one chooser must not be used from two threads
   * at once.
   */
  private int[] attribValue = new int[1];

  // Subclasses can adjust these values:
  protected int[] es2Attribs =
      new int[] {
        EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
        EGL10.EGL_RED_SIZE, 4,
        EGL10.EGL_GREEN_SIZE, 4,
        EGL10.EGL_BLUE_SIZE, 4,
        EGL10.EGL_ALPHA_SIZE, 0,
        EGL10.EGL_DEPTH_SIZE, 16,
        EGL10.EGL_STENCIL_SIZE, 0,
        EGL10.EGL_NONE
      };
  /**
   * Same minimums as es2Attribs except the renderable type, so both requests ask for comparable
   * buffers.
   */
  protected int[] es3Attribs =
      new int[] {
        EGL10.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
        EGL10.EGL_RED_SIZE, 4,
        EGL10.EGL_GREEN_SIZE, 4,
        EGL10.EGL_BLUE_SIZE, 4,
        EGL10.EGL_ALPHA_SIZE, 0,
        EGL10.EGL_DEPTH_SIZE, 16,
        EGL10.EGL_STENCIL_SIZE, 0,
        EGL10.EGL_NONE
      };

  @Override
  public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

    int[] numConfigs = new int[1];
    // Reset first so a failed earlier call cannot leave ES3 reported as enabled.
    es3Enabled = false;

    // Find out how many configurations suit the ES3 request
    if (egl.eglChooseConfig(display, es3Attribs, null, 0, numConfigs) && numConfigs[0] > 0) {

      FTTGraphicsOptions.SetOptionAvailability(2, 2, true);

      if (!FTTGraphicsOptions.GetOptionAvailability(2, 3)) {
        FTTGraphicsOptions.SetGraphicsOption(2, 1, 2);
      }

      es3Enabled = true;
      // Fall back to ES2 when the graphics option asks for it and ES2 is available
      if ((FTTGraphicsOptions.GetGraphicsOption(2, 0) == 1)
          && FTTGraphicsOptions.GetOptionAvailability(2, 1)) {
        es3Enabled = false;
      }
    } else {
      if (!FTTGraphicsOptions.GetOptionAvailability(2, 3)) {
        FTTGraphicsOptions.SetOptionAvailability(2, 2, false);
        FTTGraphicsOptions.SetGraphicsOption(2, 1, 1);
      }
    }

    // Reached when ES3 has no configs or the options select ES2; without ES2 availability this
    // throws.
    if (!es3Enabled) {
      // Running GLES 2.0, so assert the graphics options allow it
      // If this option has been unset, do not run
      if (FTTGraphicsOptions.GetOptionAvailability(2, 1)
          && egl.eglChooseConfig(display, es2Attribs, null, 0, numConfigs)
          && (numConfigs[0] != 0)) {
        es3Enabled = false;
      } else {
        // Couldn't set up ES2 either so give up
        throw new IllegalArgumentException("eglChooseConfig failed");
      }
    }

    // Keep the count from the first query, because the second eglChooseConfig call overwrites
    // numConfigs.
    int numConfigs_ = numConfigs[0];
    EGLConfig[] configs = new EGLConfig[numConfigs_];

    if (!egl.eglChooseConfig(display, (es3Enabled ? es3Attribs : es2Attribs), configs, numConfigs_,
        numConfigs)) {
      throw new IllegalArgumentException("eglChooseConfig#2 failed");
    }

    EGLConfig chosenConfig = null;
    // Lower scores are better. A config scoring above 10000 is never picked and ends in the "No
    // config chosen" exception.
    int bestScore = 10000;
    int score;
    int score_part;
    for (int i = 0; i < numConfigs_; ++i) {

      EGLConfig config = configs[i];

      int red;
      int green;
      int blue;
      int alpha;
      int depth;
      int stencil;

      if (egl.eglGetConfigAttrib(display, config, EGL10.EGL_DEPTH_SIZE, attribValue)) {
        depth = attribValue[0];
      } else {
        depth = 0;
      }

      if (egl.eglGetConfigAttrib(display, config, EGL10.EGL_STENCIL_SIZE, attribValue)) {
        stencil = attribValue[0];
      } else {
        stencil = 0;
      }

      if (egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, attribValue)) {
        red = attribValue[0];
      } else {
        red = 0;
      }

      if (egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, attribValue)) {
        green = attribValue[0];
      } else {
        green = 0;
      }

      if (egl.eglGetConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE, attribValue)) {
        blue = attribValue[0];
      } else {
        blue = 0;
      }

      if (egl.eglGetConfigAttrib(display, config, EGL10.EGL_ALPHA_SIZE, attribValue)) {
        alpha = attribValue[0];
      } else {
        alpha = 0;
      }


      score = 0;
      // RGB
      score_part = 0;
      if (red > 5 && red <= 8) {
        score_part = red - 5;
      } else if (red == 5) {
        score_part = 0;
      } else {
        score_part = Math.abs(red - 5);
        score_part *= 10;
      }
      score += score_part;

      score_part = 0;
      if (green > 6 && green <= 8) {
        score_part = green - 6;
      } else if (green == 6) {
        score_part = 0;
      } else {
        score_part = Math.abs(green - 6);
        score_part *= 10;
      }
      score += score_part;


      score_part = 0;
      if (blue > 5 && blue <= 8) {
        score_part = blue - 5;
      } else if (blue == 5) {
        score_part = 0;
      } else {
        score_part = Math.abs(blue - 5);
        score_part *= 10;
      }
      score += score_part;


      // Alpha targets 0, so any alpha from 1 to 8 adds its own bit count.
      score_part = 0;
      if (alpha > 0 && alpha <= 8) {
        score_part = alpha - 0;
      } else if (alpha == 0) {
        score_part = 0;
      } else {
        score_part = Math.abs(alpha - 0);
        score_part *= 10;
      }
      score += score_part;

      // Depth
      score_part = 0;
      if (depth > 24 && depth <= 32) {
        score_part = depth - 24;

      } else if (depth == 24) {
        score_part = 0;
      } else if (depth == 16) {
        score_part = Math.abs(depth - 24);
        score_part *= 2;
      } else {
        score_part = Math.abs(depth - 24);
        score_part *= 10;
      }
      score += score_part;

      // Stencil
      score_part = 0;
      if (stencil > 8 && stencil <= 8) {
        score_part = stencil - 8;

      } else if (stencil == 8) {
        score_part = 0;
      } else {
        score_part = Math.abs(stencil - 8);
        score_part *= 10;
      }

      score += score_part;

      if (score <= bestScore) {
        chosenConfig = config;
        bestScore = score;
      }
    }

    if (chosenConfig == null) {
      throw new IllegalArgumentException("No config chosen");
    }

    return chosenConfig;
  }
}
