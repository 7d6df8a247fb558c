package com.lannotro.ftt;

import android.content.Context;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GameInputView2 extends GameInputView {
	public GameInputView2(Context paramContext) {
		super(paramContext);
	}

	public boolean onGenericMotionEvent(MotionEvent paramMotionEvent) {
		boolean bool = false;
		InputDevice tempInputDevice = paramMotionEvent.getDevice();
		if ((tempInputDevice != null) && ((tempInputDevice.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) )
		{
			int mr = 0;
			// Axis 0 is AXIS_X.
			tempInputDevice.getMotionRange(mr);
			InputDevice.MotionRange tempMotionRangeX = tempInputDevice.getMotionRange(mr);

			float rangeMin = tempMotionRangeX.getMin();
			float rangeMax = tempMotionRangeX.getMax();

			float x = paramMotionEvent.getAxisValue(MotionEvent.AXIS_X);
			float y = paramMotionEvent.getAxisValue(MotionEvent.AXIS_Y);
			FTTDeviceManager.controllerAxisX = x;
			FTTDeviceManager.controllerAxisY = y;
			// Returning true consumes the joystick event.
			bool = true;
		}
		return bool;
	}

	// Gamepad buttons map to bits from 0, the D-pad to bits 28 to 31
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		// 96 is KEYCODE_BUTTON_A, so BUTTON_A sets bit 0 and BUTTON_B (97) sets bit 1.
		int switchKeyCode = paramInt - 96;
		if ((switchKeyCode >= 0) && (switchKeyCode < 28))
		{
			FTTDeviceManager.controllerButtons |= 1 << switchKeyCode;
			return true;
		}

		switchKeyCode = paramInt - KeyEvent.KEYCODE_DPAD_UP;
		if ((switchKeyCode >= 0) && (switchKeyCode < 4))
		{
			// Addition binds before the shift. For example, DPAD_LEFT is 2 past DPAD_UP, so it
			// sets bit 30.
			FTTDeviceManager.controllerButtons |= 1 << switchKeyCode + 28;
			return true;
		}

		return false;
	}

	public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent) {
		int switchKeyCode = paramInt - 96;
		if ((switchKeyCode >= 0) && (switchKeyCode < 28))
		{
			// XOR with all ones inverts the mask, clearing just this button's bit.
			FTTDeviceManager.controllerButtons &= (0xFFFFFFFF ^ 1 << switchKeyCode);
			return true;
		}

		switchKeyCode = paramInt - KeyEvent.KEYCODE_DPAD_UP;
		if ((switchKeyCode >= 0) && (switchKeyCode < 4))
		{
			FTTDeviceManager.controllerButtons &= (0xFFFFFFFF ^ 1 << switchKeyCode + 28);
			return true;
		}
		return false;
	}
}
