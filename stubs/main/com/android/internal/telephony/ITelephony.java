/*
 * Stand-in for the phone's hidden telephony interface (com.android.internal.telephony.ITelephony),
 * with the one method that this app calls. android-all 15's copy has no endCall(); the phone
 * stand-in in stubs/test implements this one.
 */
package com.android.internal.telephony;

import android.os.RemoteException;

public interface ITelephony {

    boolean endCall() throws RemoteException;
}
