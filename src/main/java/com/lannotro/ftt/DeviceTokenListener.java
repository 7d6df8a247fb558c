/*
 * Success callback that receives a Firebase instance-ID result and passes its device token to
 * FTTPushNotifications.
 */
package com.lannotro.ftt;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

class DeviceTokenListener implements OnSuccessListener {
	DeviceTokenListener(FTTPushNotifications pushNotifications) {
	}

	/**
	 * The raw Object is cast to InstanceIdResult, so it must be registered on a task of that
	 * result type, or the cast throws ClassCastException.
	 */
	public void onSuccess(Object result) {
		InstanceIdResult instanceIdResult = (InstanceIdResult) result;
		String deviceToken = instanceIdResult.getToken();
		DebugLog.error("FTTPushNotifications", "Device Token: " + deviceToken);
		FTTPushNotifications.setToken(deviceToken);
	}
}
