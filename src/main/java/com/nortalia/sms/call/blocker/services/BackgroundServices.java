/*
 * A started background service that creates three broadcast receivers and registers them at
 * runtime: a call receiver for phone-state changes, a screen receiver for screen on and off, and
 * an SMS receiver. Registration happens once in onCreate and is undone in onDestroy. Because the
 * service is sticky, the system may restart it after killing it, which runs onCreate again and
 * registers the receivers anew.
 */
package com.nortalia.sms.call.blocker.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.nortalia.sms.call.blocker.broadcast.AlarmReceiver;
import com.nortalia.sms.call.blocker.broadcast.CallReceiver;
import com.nortalia.sms.call.blocker.broadcast.IncomingSms;

/**
 * Keeps the call, screen and SMS receivers registered while the service runs.
 */
public class BackgroundServices extends Service {

    private BroadcastReceiver alarmReceiver, callReceiver, incomingSms;
    private IntentFilter intentFilter1, intentFilter2, intentFilter3;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        callReceiver = new CallReceiver();
        intentFilter1 = new IntentFilter();
        intentFilter1.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // For ordered broadcasts, a higher priority gets the broadcast before lower-priority
        // receivers.
        intentFilter1.setPriority(999);
        registerReceiver(callReceiver, intentFilter1);
        // Screen on and off broadcasts reach only receivers registered at runtime, not ones
        // declared in the manifest.
        intentFilter2 = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter2.addAction(Intent.ACTION_SCREEN_OFF);
        alarmReceiver = new AlarmReceiver();
        registerReceiver(alarmReceiver, intentFilter2);
        intentFilter3 = new IntentFilter();
        intentFilter3.addAction("android.provider.Telephony.SMS_RECEIVED");
        intentFilter3.setPriority(99);
        incomingSms = new IncomingSms();
        registerReceiver(incomingSms, intentFilter3);
    }

    @Override
    public void onDestroy() {
        // Each registered receiver must be unregistered here, or the service leaks it.
        unregisterReceiver(callReceiver);
        unregisterReceiver(alarmReceiver);
        unregisterReceiver(incomingSms);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after a kill, calling this again with
        // a null intent.
        return START_STICKY;
    }
}
