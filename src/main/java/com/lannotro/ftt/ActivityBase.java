/*
 * Activity base that keeps one static FTTMainActivity reference.
 */
package com.lannotro.ftt;

import android.app.Activity;

public class ActivityBase extends Activity {
  static FTTMainActivity mainActivity;
}
