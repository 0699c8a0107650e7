/*
 * Stand-in for the phone around the app: it installs the phone's data (PhoneProvider) and the
 * permissions that an installer grants, puts contacts in as the contacts app would, rings the
 * phone from a number, ends the ringing call through its ITelephony (writing it to the call log
 * and going idle, as a phone does), and delivers an SMS as the ordered SMS_RECEIVED broadcast, with the
 * messaging app storing it in the inbox unless a receiver aborted it.
 */
package phone;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.EncodeException;
import com.android.internal.telephony.GsmAlphabet;
import com.android.internal.telephony.ITelephony;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import static org.robolectric.Shadows.shadowOf;

public class Phone {

    private static String ringing;

    /** The phone's hidden telephony service, as TelephonyManager.getITelephony() hands it out. */
    static final ITelephony TELEPHONY = new ITelephony() {
        @Override
        public boolean endCall() {
            if (ringing == null) {
                return false;
            }
            ContentValues call = new ContentValues();
            call.put(CallLog.Calls.NUMBER, ringing);
            call.put(CallLog.Calls.TYPE, CallLog.Calls.REJECTED_TYPE);
            call.put(CallLog.Calls.DATE, System.currentTimeMillis());
            call.put(CallLog.Calls.DURATION, 0);
            RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
            state(TelephonyManager.EXTRA_STATE_IDLE, ringing);
            ringing = null;
            return true;
        }
    };

    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, "sms");
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.READ_CALL_LOG, android.Manifest.permission.WRITE_CALL_LOG,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.READ_SMS,
                android.Manifest.permission.WRITE_SMS);
        ringing = null;
    }

    /** Adds a contact with one number of the given type (null: no number); returns its URI. */
    public static Uri addContact(String name, String number, int type) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        Uri uri = resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact);
        if (number != null) {
            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, uri.getLastPathSegment());
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            phone.put(ContactsContract.CommonDataKinds.Phone.TYPE, type);
            resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        }
        return uri;
    }

    /** An incoming call from the number starts to ring. */
    public static void ring(String number) {
        ringing = number;
        state(TelephonyManager.EXTRA_STATE_RINGING, number);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void state(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra("incoming_number", number);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /**
     * An SMS from the sender arrives, in one PDU per part; the messaging app stores what no
     * receiver aborted.
     */
    public static void receiveSms(String sender, String... parts) throws EncodeException {
        Context app = RuntimeEnvironment.getApplication();
        BroadcastReceiver messagingApp = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ContentValues sms = new ContentValues();
                String body = "";
                for (Object pdu : (Object[]) intent.getExtras().get("pdus")) {
                    SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
                    sms.put("address", message.getOriginatingAddress());
                    body += message.getMessageBody();
                }
                sms.put("body", body);
                sms.put("date", System.currentTimeMillis());
                context.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
            }
        };
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(0);
        app.registerReceiver(messagingApp, filter);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = deliverPdu(sender, parts[i]);
        }
        intent.putExtra("pdus", pdus);
        intent.putExtra("format", "3gpp");
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
        app.unregisterReceiver(messagingApp);
    }

    /** A GSM SMS-DELIVER PDU: no SMSC, the sender's address, 7-bit text. */
    private static byte[] deliverPdu(String sender, String text) throws EncodeException {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(sender.replace("+", "").length());
        byte[] address = PhoneNumberUtils.networkPortionToCalledPartyBCD(sender);
        pdu.write(address, 0, address.length);
        pdu.write(0x00);
        pdu.write(0x00);
        byte[] timestamp = {0x62, 0x21, 0x71, 0x21, 0x43, 0x65, 0x00};
        pdu.write(timestamp, 0, timestamp.length);
        byte[] userData = GsmAlphabet.stringToGsm7BitPacked(text);
        pdu.write(userData, 0, userData.length);
        return pdu.toByteArray();
    }
}
