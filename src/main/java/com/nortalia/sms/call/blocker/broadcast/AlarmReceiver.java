/*
 * Starts BackgroundServices whenever a screen-off broadcast arrives, comparing the action
 * case-insensitively; any other action delivered here is ignored.
 */
package com.nortalia.sms.call.blocker.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortalia.sms.call.blocker.services.BackgroundServices;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if(Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(intent.getAction())) {
			context.startService(new Intent(context, BackgroundServices.class));
		}
		
	}
}
