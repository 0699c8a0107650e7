/*
 * Stand-in for the phone's TelephonyManager: its hidden getITelephony() hands out the phone's
 * telephony service (Phone.TELEPHONY), which CallReceiver reaches by reflection.
 */
package phone;

import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

@Implements(TelephonyManager.class)
public class ShadowPhoneTelephonyManager extends ShadowTelephonyManager {

    @Implementation
    protected static ITelephony getITelephony() {
        return Phone.TELEPHONY;
    }
}
