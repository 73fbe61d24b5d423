package com.privono.android.chatsetup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Every intent received here goes to FinalNotificationIntentService through startWakefulService.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		String registrationId = intent.getStringExtra("registration_id");
		// Logs only whether a registration id is present, never its value.
		System.out.println("REGISTRATION ID received = " + (registrationId != null));

		// Explicitly specify that FinalNotificationIntentService will handle the intent.
		ComponentName comp = new ComponentName(context.getPackageName(),
				FinalNotificationIntentService.class.getName());

		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context,(intent.setComponent(comp)));
	}
}
