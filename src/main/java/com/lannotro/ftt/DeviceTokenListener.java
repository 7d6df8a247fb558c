package com.lannotro.ftt;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

class DeviceTokenListener implements OnSuccessListener {
	DeviceTokenListener(FTTPushNotifications p_1) {
	}

	/**
	 * The listener type is raw, so the result is cast; anything but an InstanceIdResult throws
	 * ClassCastException.
	 */
	public void onSuccess(Object result) {
		InstanceIdResult iidd = (InstanceIdResult) result;
		String deviceToken = iidd.getToken();
		DebugLog.error("FTTPushNotifications", "Device Token: " + deviceToken);
		FTTPushNotifications.setToken(deviceToken);
	}
}
