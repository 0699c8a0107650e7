package com.nortalia.sms.call.blocker.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.nortalia.sms.call.blocker.Launch;
import com.nortalia.sms.call.blocker.R;
import com.nortalia.sms.call.blocker.db.DBHandler;
import com.nortalia.sms.call.blocker.model.MessageReceiverModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import phone.PhoneTestRunner;

@RunWith(PhoneTestRunner.class)
public class IncomingSmsTest {

    private DBHandler db;

    @Before
    public void launch() {
        db = Launch.phoneWithLists();
    }

    private int inboxRows(String address) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://sms/inbox"), null, "address = ?", new String[]{address}, null);
        int rows = cursor.getCount();
        cursor.close();
        return rows;
    }

    /** An SMS arrives; true when it was kept from the inbox and logged as blocked. */
    private boolean blocked(String sender, String... parts) throws Exception {
        int inbox = inboxRows(sender);
        int logged = db.getCountInComingSMSRows();
        phone.Phone.receiveSms(sender, parts);
        boolean aborted = inboxRows(sender) == inbox;
        // A blocked message must add exactly one row to the app's SMS log, and a delivered one
        // none.
        assertEquals(aborted, db.getCountInComingSMSRows() == logged + 1);
        return aborted;
    }

    private MessageReceiverModel lastLogged() {
        return db.getAllIncomingSMS().get(0);
    }

    @Test
    public void blackListModeBlocksEveryMessageOfABlackListedSender() throws Exception {
        assertTrue(blocked("5551001", "first"));
        assertEquals("5551001", lastLogged().getSmsReceiverName());
        assertEquals("first", lastLogged().getSmsBody());
        assertFalse(blocked("5554004", "hello"));
        // A second message from the same sender is blocked again and logged with its own body.
        assertTrue(blocked("5551001", "second"));
        assertEquals("second", lastLogged().getSmsBody());
        // Two parts arrive as two PDUs in one broadcast; the app must log their bodies joined in
        // order as one message.
        assertTrue(blocked("5551001", "a long message ", "in two parts"));
        assertEquals("a long message in two parts", lastLogged().getSmsBody());
    }

    @Test
    public void whiteListModeBlocksEverySenderButTheWhiteListedOnes() throws Exception {
        Launch.mode(R.string.accept_only_whitelist);
        assertFalse(blocked("5552002", "hi"));
        assertTrue(blocked("5553003", "hi"));
        // The log names a sender by contact name when the number belongs to a contact, and by the
        // number otherwise.
        assertEquals("Carol", lastLogged().getSmsReceiverName());
        assertTrue(blocked("5554004", "hi"));
        assertEquals("5554004", lastLogged().getSmsReceiverName());
    }

    @Test
    public void whiteListAndContactsModeLetsContactsThrough() throws Exception {
        Launch.mode(R.string.from_white_contact_list);
        // Contacts and white-listed senders get through; unknown and black-listed senders are
        // stopped.
        assertFalse(blocked("5553003", "hi"));
        assertFalse(blocked("5552002", "hi"));
        assertTrue(blocked("5554004", "hi"));
        assertTrue(blocked("5551001", "hi"));
    }

    @Test
    public void acceptAllModeBlocksNoMessage() throws Exception {
        Launch.mode(R.string.accept_all);
        assertFalse(blocked("5551001", "hi"));
        assertFalse(blocked("5554004", "hi"));
    }
}
