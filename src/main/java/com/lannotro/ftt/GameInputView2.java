/*
 * Game input view that turns joystick motion and gamepad key events into static fields on
 * FTTDeviceManager: two axis floats and a button bitmask. Key-down sets a bit and key-up clears
 * the same bit, so the mask always reflects which keys are currently held.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GameInputView2 extends GameInputView {
	public GameInputView2(Context context) {
		super(context);
	}

	/**
	 * Handles only events from devices with the joystick source class. It stores the raw AXIS_X
	 * and AXIS_Y values unscaled; the motion range is read but not applied.
	 */
	public boolean onGenericMotionEvent(MotionEvent event) {
		boolean consumed = false;
		InputDevice inputDevice = event.getDevice();
		if ((inputDevice != null) && ((inputDevice.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) )
		{
			InputDevice.MotionRange motionRangeX = inputDevice.getMotionRange(MotionEvent.AXIS_X);

			float rangeMin = motionRangeX.getMin();
			float rangeMax = motionRangeX.getMax();

			float x = event.getAxisValue(MotionEvent.AXIS_X);
			float y = event.getAxisValue(MotionEvent.AXIS_Y);
			FTTDeviceManager.controllerAxisX = x;
			FTTDeviceManager.controllerAxisY = y;
			consumed = true;
		}
		return consumed;
	}

	// Gamepad buttons map to bits from 0, the D-pad to bits 28 to 31
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// BUTTON_A sets bit 0 and BUTTON_B, the next key code, sets bit 1.
		int switchKeyCode = keyCode - KeyEvent.KEYCODE_BUTTON_A;
		// Offsets 0 to 27 fill bits 0 to 27, so key codes past that block fall through to the
		// D-pad check.
		if ((switchKeyCode >= 0) && (switchKeyCode < 28))
		{
			FTTDeviceManager.controllerButtons |= 1 << switchKeyCode;
			return true;
		}

		switchKeyCode = keyCode - KeyEvent.KEYCODE_DPAD_UP;
		if ((switchKeyCode >= 0) && (switchKeyCode < 4))
		{
			// + binds tighter than <<, so this is 1 << (offset + 28). For example, DPAD_LEFT is
			// two codes after DPAD_UP, so it sets bit 30, and DPAD_RIGHT sets bit 31, the int's
			// sign bit.
			FTTDeviceManager.controllerButtons |= 1 << switchKeyCode + 28;
			return true;
		}

		return false;
	}

	/**
	 * Mirrors onKeyDown. 0xFFFFFFFF ^ mask equals ~mask, so the AND clears only that key's bit and
	 * leaves the other held keys set.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
		int switchKeyCode = keyCode - KeyEvent.KEYCODE_BUTTON_A;
		if ((switchKeyCode >= 0) && (switchKeyCode < 28))
		{
			FTTDeviceManager.controllerButtons &= (0xFFFFFFFF ^ 1 << switchKeyCode);
			return true;
		}

		switchKeyCode = keyCode - KeyEvent.KEYCODE_DPAD_UP;
		if ((switchKeyCode >= 0) && (switchKeyCode < 4))
		{
			FTTDeviceManager.controllerButtons &= (0xFFFFFFFF ^ 1 << switchKeyCode + 28);
			return true;
		}
		// Keys outside both ranges are not consumed, so the default handling sees them.
		return false;
	}
}
