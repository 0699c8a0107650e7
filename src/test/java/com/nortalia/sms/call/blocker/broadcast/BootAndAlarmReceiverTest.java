/*
 * Checks the chain started by a boot broadcast: BackgroundServices is started, and once it has
 * run, a screen-off broadcast starts it again while screen-on starts nothing.
 */
package com.nortalia.sms.call.blocker.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.nortalia.sms.call.blocker.Launch;
import com.nortalia.sms.call.blocker.services.BackgroundServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootAndAlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idling the main looper lets registered receivers handle the broadcast; peek returns the next
     * started service intent, or null when none is queued.
     */
    private Intent broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).peekNextStartedService();
    }

    @Test
    public void bootStartsTheServiceWhoseAlarmReceiverStartsItAgainOnScreenOff() {
        Intent started = broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(BackgroundServices.class.getName(), started.getComponent().getClassName());
        // Runs the started service so that its alarm receiver is in place; the null expected for
        // screen on below also requires that no earlier service intent is still queued.
        Launch.runStartedService();

        assertNull(broadcast(Intent.ACTION_SCREEN_ON));
        assertEquals(BackgroundServices.class.getName(),
                broadcast(Intent.ACTION_SCREEN_OFF).getComponent().getClassName());
    }
}
