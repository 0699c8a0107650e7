/*
 * Starts BackgroundServices for every broadcast delivered to it, without checking the action, so
 * each intent it is registered for triggers the start.
 */
package com.nortalia.sms.call.blocker.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortalia.sms.call.blocker.services.BackgroundServices;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, BackgroundServices.class));
	}
}
