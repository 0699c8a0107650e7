/*
 * Intercepts incoming SMS broadcasts and, depending on a list mode stored in the app database,
 * either lets a message through or aborts the broadcast and logs it. onReceive joins the PDUs into
 * one sender and body, reads the mode string and hands off to one of three filters. Each filter
 * reduces the sender number to its last eight digits and compares it with the black and white list
 * rows from DBHandler. Blocked messages are recorded through addIncomingSms, with a name from
 * findName and the receipt time set in onReceive, and the blacklist path also deletes matching
 * inbox rows. The filters rely on onReceive having set mContext, dbHandler and the formatted date
 * and time first.
 */
package com.nortalia.sms.call.blocker.broadcast;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.nortalia.sms.call.blocker.R;
import com.nortalia.sms.call.blocker.db.DBHandler;
import com.nortalia.sms.call.blocker.model.BlackWhiteListModel;
import com.nortalia.sms.call.blocker.model.MessageReceiverModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class IncomingSms extends BroadcastReceiver {

    AudioManager audiomanage;
    /**
     * senderNum and message are static, so every instance of this receiver shares them; onReceive
     * clears message and the PDU loop overwrites senderNum before the filters read them.
     */
    static String senderNum = null;
    static String message = "";
    final SmsManager sms = SmsManager.getDefault();
    /**
     * Written as a side effect by findName and WhiteNContactSmsList, each of which resets it to
     * null before its own lookup.
     */
    String contactName = null;
    int currentVolume = 0;

    /**
     * Set in onReceive when the broadcast arrives and stamped on each log record the filters
     * write.
     */
    String formattedDate;
    String formattedTime;
    private DBHandler dbHandler;
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // Created on each broadcast with the receiving context, before any filter uses it.
        dbHandler = new DBHandler(mContext);
        Calendar cc = Calendar.getInstance();
        // "hh:mm aa" gives a 12-hour time with an AM/PM marker, such as 03:07 PM; both formatters
        // use the default locale.
        SimpleDateFormat df = new SimpleDateFormat("hh:mm aa");
        formattedTime = df.format(cc.getTime());
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
        formattedDate = dff.format(cc.getTime());

        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                // The PDUs are the parts of one message from one sender: each overwrites senderNum
                // and appends its text to message, so a long message is handled whole.
                Object[] pdusObj = (Object[]) bundle.get("pdus");
                // Clearing is needed because message is static and built with +=, so without it
                // the previous broadcast's text would be kept in front of the new one.
                message = "";
                for (int i = 0; i < pdusObj.length; i++) {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    String phoneNumber = currentMessage.getDisplayOriginatingAddress();
                    senderNum = phoneNumber;
                    message += currentMessage.getDisplayMessageBody();
                }

                // The stored mode is tested by substring against the string resources below, so it
                // only has to contain a resource's text to select that branch.
                String listOption = dbHandler.getListOptionString(1);
                // flag is local, so every broadcast that reaches this receiver gets the list check.
                boolean flag = false;
                if (flag == false) {
                    flag = true;
                    // Branches are tried in this order and only the first match runs; a mode that
                    // matches none of the four leaves the message untouched, the same as accept
                    // all.
                    if (listOption.contains(context.getResources().getString(R.string.accept_all))) {
                        // Accept all: nothing is blocked

                    } else if (listOption.contains(context.getResources().getString(R.string.block_frm_blacklist))) {
                        BlackSmsList(senderNum, message);

                    } else if (listOption.contains(context.getResources().getString(R.string.accept_only_whitelist))) {
                        WhiteSmsList(senderNum, message);

                    } else if (listOption.contains(context.getResources().getString(R.string.from_white_contact_list))) {
                        WhiteNContactSmsList(senderNum, message);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes every inbox row whose body and address equal the given message and number exactly.
     * Nothing happens without READ_SMS, and any exception, including a failed delete, is
     * swallowed.
     */
    public void deleteSMS(Context context, String message, String number) {
        try {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
                Uri uriSms = Uri.parse("content://sms/inbox");
                // The query has no selection, so the whole inbox is scanned row by row; columns
                // are read by position, so index 0 is _id, 2 is address and 5 is body, as in the
                // projection.
                Cursor c = context.getContentResolver().query(uriSms,
                        new String[]{"_id", "thread_id", "address", "person", "date", "body"}, null, null, null);

                try {
                    if (c != null && c.moveToFirst()) {
                        do {
                            long id = c.getLong(0);
                            long threadId = c.getLong(1);
                            String address = c.getString(2);
                            String body = c.getString(5);
                            if (message.equals(body) && address.equals(number)) {
                                // Each match is deleted by its own _id, so several identical
                                // messages from the same sender are all removed.
                                context.getContentResolver().delete(Uri.parse("content://sms/" + id), null, null);
                            }
                        } while (c.moveToNext());
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }


            }
        } catch (Exception e) {
        }
    }

    /**
     * Aborts, logs and deletes the message when the sender's digits match a row whose status is
     * "Black List", ignoring case; otherwise it returns with no effect.
     */
    private void BlackSmsList(String str, String message) {
        String num = "";

        // Collect up to the last eight digits of the sender number for matching
        try {
            long temp;
            // Spaces and plus signs are stripped so Long.valueOf can parse the number, and leading
            // zeros are lost in parsing, so "0123" yields 123. A sender containing letters or
            // dashes throws NumberFormatException and falls to the catch.
            temp = Long.valueOf(str.replaceAll(" ", "").replace("+", ""));

            // Each step takes the last digit while temp is above 0, so num ends with at most
            // eight trailing digits. For example, "+1 555 123 4567" becomes 15551234567 and gives
            // num "51234567", leaving temp at 155.
            if (temp > 0) {
                double x = temp % 10;
                // temp - (temp - x) equals x, the last digit: for temp 15551234567, x is 7.0, so 7
                // is put in front of num and temp becomes 1555123456. The seven blocks below
                // repeat this step, and each does nothing once temp reaches 0.
                int x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                double x = temp % 10;
                int x2 = (int) (temp - (temp - x));
                num = x2 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                double x = temp % 10;
                int x3 = (int) (temp - (temp - x));
                num = x3 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                double x = temp % 10;
                int x4 = (int) (temp - (temp - x));
                num = x4 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                double x = temp % 10;
                int x5 = (int) (temp - (temp - x));
                num = x5 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                double x = temp % 10;
                int x6 = (int) (temp - (temp - x));
                num = x6 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                double x = temp % 10;
                int x7 = (int) (temp - (temp - x));
                num = x7 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                double x = temp % 10;
                int x8 = (int) (temp - (temp - x));
                num = x8 + num;
                temp = (long) ((temp - x) / 10);
            }
        } catch (Exception e) {
            // On a parse failure num keeps the raw sender string, so alphanumeric sender IDs are
            // matched as text.
            num = str;
        }

        List<BlackWhiteListModel> blacked = dbHandler.getAllRows();
        for (BlackWhiteListModel bl : blacked) {
            String numberBlackListed = bl.getNumber();
            String statusBlackListed = bl.getStatus();

            // A row matches when its stripped number contains num anywhere. For example, a stored
            // "+1 555 123 4567" becomes 15551234567, which contains "51234567". A sender with
            // fewer than eight digits matches any row containing those digits, so "123" matches
            // "555 1234".
            if (numberBlackListed.replaceAll(" ", "").replace("+", "").contains(num) && statusBlackListed.equalsIgnoreCase("Black List")) {

                // SMS_RECEIVED is an ordered broadcast, so aborting stops lower-priority receivers
                // from getting this message. It runs once, for the first matching blacklist row.
                this.abortBroadcast();

                String nameSms = findName(str);
                dbHandler.addIncomingSms(new MessageReceiverModel(nameSms, message, formattedTime, formattedDate));

                // str is the unstripped sender, so the inbox address must equal it exactly for a
                // row to be deleted.
                deleteSMS(mContext, message, str);
                break;
            }
        }
    }

    /**
     * Lets the message through only if some "White List" row passes the same eight-digit suffix
     * test as BlackSmsList. Otherwise it aborts the broadcast and logs the message, without
     * deleting it from the inbox.
     */
    private void WhiteSmsList(String str, String message) {
        boolean flag = false;
        String num = "";

        // Collect up to the last eight digits of the sender number for matching
        try {
            long temp;

            temp = Long.valueOf(str.replaceAll(" ", "").replace("+", ""));

            if (temp > 0) {
                double x = temp % 10;
                int x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                double x = temp % 10;
                int x2 = (int) (temp - (temp - x));
                num = x2 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                double x = temp % 10;
                int x3 = (int) (temp - (temp - x));
                num = x3 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                double x = temp % 10;
                int x4 = (int) (temp - (temp - x));
                num = x4 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                double x = temp % 10;
                int x5 = (int) (temp - (temp - x));
                num = x5 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                double x = temp % 10;
                int x6 = (int) (temp - (temp - x));
                num = x6 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                double x = temp % 10;
                int x7 = (int) (temp - (temp - x));
                num = x7 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                double x = temp % 10;
                int x8 = (int) (temp - (temp - x));
                num = x8 + num;
                temp = (long) ((temp - x) / 10);
            }
        } catch (Exception e) {
            num = str;
        }

        List<BlackWhiteListModel> blacked = dbHandler.getAllRows();
        for (BlackWhiteListModel bl : blacked) {
            String numberBlackListed = bl.getNumber();
            String statusBlackListed = bl.getStatus();

            // Every row is checked because there is no break, but a single match is enough to set
            // flag.
            if (numberBlackListed.replaceAll(" ", "").replace("+", "").contains(num) && statusBlackListed.equalsIgnoreCase("White List")) {

                flag = true;
            }
        }
        if (flag == false) {
            this.abortBroadcast();
            String nameSms = findName(str);
            dbHandler.addIncomingSms(new MessageReceiverModel(nameSms, message, formattedTime, formattedDate));
        }
    }

    /**
     * Works like WhiteSmsList, but a sender found in the phone's contacts is also let through; the
     * message is blocked and logged only when neither the whitelist nor the contact lookup
     * matches.
     */
    private void WhiteNContactSmsList(String str, String message) {
        boolean flag = false;
        String num = "";

        // Collect up to the last eight digits of the sender number for matching
        try {
            long temp;
            temp = Long.valueOf(str.replaceAll(" ", "").replace("+", ""));

            if (temp > 0) {
                double x = temp % 10;
                int x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                double x = temp % 10;
                int x2 = (int) (temp - (temp - x));
                num = x2 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                double x = temp % 10;
                int x3 = (int) (temp - (temp - x));
                num = x3 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                double x = temp % 10;
                int x4 = (int) (temp - (temp - x));
                num = x4 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                double x = temp % 10;
                int x5 = (int) (temp - (temp - x));
                num = x5 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                double x = temp % 10;
                int x6 = (int) (temp - (temp - x));
                num = x6 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                double x = temp % 10;
                int x7 = (int) (temp - (temp - x));
                num = x7 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                double x = temp % 10;
                int x8 = (int) (temp - (temp - x));
                num = x8 + num;
                temp = (long) ((temp - x) / 10);
            }
        } catch (Exception e) {
            num = str;
        }


        List<BlackWhiteListModel> blacked = dbHandler.getAllRows();
        for (BlackWhiteListModel bl : blacked) {
            String numberBlackListed = bl.getNumber();
            String statusBlackListed = bl.getStatus();

            if (numberBlackListed.replaceAll(" ", "").replace("+", "").contains(num) && statusBlackListed.equalsIgnoreCase("White List")) {
                flag = true;
            }
        }

        ContentResolver cr = mContext.getContentResolver();
        // PhoneLookup.CONTENT_FILTER_URI looks the sender up by phone number, and the number is
        // URI-encoded so that a leading plus survives in the path.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(str));
        Cursor cursor = cr.query(uri, new String[]{
                PhoneLookup.DISPLAY_NAME
        }, null, null, null);
        contactName = null; // reset first, so that no earlier message's name is used
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (contactName != null) {
            flag = true;
        }
        if (flag == false) {
            this.abortBroadcast();
            // findName repeats the contact lookup, and since no contact was found here it returns
            // the raw number.
            String nameSms = findName(str);
            dbHandler.addIncomingSms(new MessageReceiverModel(nameSms, message, formattedTime, formattedDate));
        }

    }

    /**
     * Returns the display name of the first contact that PhoneLookup finds for str, or str itself
     * when there is none, so each log record carries a sender label; contactName is left holding
     * the name or null.
     */
    private String findName(String str) {
        ContentResolver cr = mContext.getContentResolver();
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(str));
        Cursor cursor = cr.query(uri, new String[]{
                PhoneLookup.DISPLAY_NAME
        }, null, null, null);
        contactName = null; // reset first, so that no earlier message's name is used
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (contactName != null) {
            return contactName;
        } else {
            return str;
        }
    }

}
