package com.nortalia.sms.call.blocker.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.CallLog;

import com.nortalia.sms.call.blocker.Launch;
import com.nortalia.sms.call.blocker.R;
import com.nortalia.sms.call.blocker.db.DBHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import phone.PhoneTestRunner;

@RunWith(PhoneTestRunner.class)
public class CallReceiverTest {

    private DBHandler db;

    @Before
    public void launch() {
        db = Launch.phoneWithLists();
    }

    private int callLogRows(String number) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null, CallLog.Calls.NUMBER + " = ?", new String[]{number}, null);
        int rows = cursor.getCount();
        cursor.close();
        return rows;
    }

    /** Rings from the number; true when the call was ended and logged as blocked. */
    private boolean blocked(String number) {
        int logged = db.getCountInComingCallRows();
        phone.Phone.ring(number);
        boolean ended = callLogRows(number) > 0;
        // An ended call must add exactly one row to the app's own incoming call log, and a call
        // let through must add none.
        assertEquals(ended, db.getCountInComingCallRows() == logged + 1);
        return ended;
    }

    private String lastLoggedName() {
        return db.getAllInCommingCalls().get(0).getCallerName();
    }

    @Test
    public void blackListModeEndsBlackListedCallsAndDeletesTheirCallLogRow() throws InterruptedException {
        assertTrue(blocked("5551001"));
        assertEquals("5551001", lastLoggedName());
        assertEquals("Block the black list", db.getAllInCommingCalls().get(0).getTypeListOption());
        assertFalse(blocked("5552002"));
        assertFalse(blocked("5554004"));
        // An empty number rings through in this mode but is ended in white list mode.
        assertFalse(blocked(""));
        // The call log row is expected to disappear some time after the call is ended, so this
        // polls every 200 ms for up to 10 seconds before asserting.
        long end = System.currentTimeMillis() + 10000;
        while (callLogRows("5551001") > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals(0, callLogRows("5551001"));
    }

    @Test
    public void whiteListModeEndsEveryCallButTheWhiteListedOnes() {
        Launch.mode(R.string.accept_only_whitelist);
        assertFalse(blocked("5552002"));
        assertTrue(blocked("5553003"));
        // The app logs a contact's name when the number belongs to one, and the bare number
        // otherwise.
        assertEquals("Carol", lastLoggedName());
        assertTrue(blocked("5554004"));
        assertEquals("5554004", lastLoggedName());
        assertTrue(blocked(""));
    }

    @Test
    public void whiteListAndContactsModeLetsContactsThrough() {
        // In this mode white-listed numbers and contacts ring through; black-listed and unknown
        // numbers are ended.
        Launch.mode(R.string.from_white_contact_list);
        assertFalse(blocked("5552002"));
        assertFalse(blocked("5553003"));
        assertTrue(blocked("5551001"));
        assertTrue(blocked("5554004"));
    }

    @Test
    public void acceptAllModeEndsNoCall() {
        Launch.mode(R.string.accept_all);
        assertFalse(blocked("5551001"));
        assertFalse(blocked("5554004"));
    }
}
