/*
 * Screens incoming calls when the phone starts ringing. onReceive reads the caller's number, gets
 * the ITelephony interface by reflection, and picks one of three screening methods from the
 * list-mode string that DBHandler returns for id 1. Each screening method reduces the number to
 * its last eight digits and compares them with stored black- or white-list rows. When a call is
 * refused, the method ends it, records the caller with time, date and mode, and starts a thread
 * that later deletes the caller's call-log rows. Fields carry the per-call state (number, time,
 * date, telephony handle) from onReceive into these helpers, so the helpers must run after
 * onReceive fills them.
 */
package com.nortalia.sms.call.blocker.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;
import com.nortalia.sms.call.blocker.R;
import com.nortalia.sms.call.blocker.db.DBHandler;
import com.nortalia.sms.call.blocker.model.BlackWhiteListModel;
import com.nortalia.sms.call.blocker.model.CallReceiverModel;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CallReceiver extends BroadcastReceiver {
    /**
     * Rebuilt from the incoming Context on every broadcast, before any screening method reads or
     * writes through it.
     */
    private DBHandler dbHandler;
    Context mContext;
    private String incomingnumber;
    /**
     * Shared by WhiteNContactCallList and findName; each lookup sets it to null first, so a name
     * from an earlier lookup cannot leak into the next result.
     */
    String contactName = null;
    AudioManager audiomanage;
    int currentVolume = 0;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ITelephony telephonyService;
    /**
     * Filled when ringing is seen and copied into every blocked-call record, so a record carries
     * the ring moment.
     */
    String formattedDate, formattedTime;
    List<BlackWhiteListModel> blacked;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        dbHandler = new DBHandler(mContext);
        Bundle extras = intent.getExtras();

        if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            String state = extras.getString(TelephonyManager.EXTRA_STATE);
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {

            }
            if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {

            }
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                audiomanage = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                Calendar cc = Calendar.getInstance();
                // hh with aa gives a 12-hour clock with an AM/PM marker, e.g. 09:05 PM; the date
                // pattern below gives a four-digit year, month and day joined by hyphens.
                SimpleDateFormat df = new SimpleDateFormat("hh:mm aa");
                formattedTime = df.format(cc.getTime());
                SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
                formattedDate = dff.format(cc.getTime());
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // For a hidden caller this extra can be null; Long.valueOf then throws
                // NumberFormatException, each screening method sets num to null, and
                // TextUtils.isEmpty stops every list row from matching.
                incomingnumber = intent.getExtras().getString("incoming_number");
                try {
                    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

                    Class c;
                    // getITelephony is looked up with getDeclaredMethod on the manager's runtime
                    // class and made accessible so a non-public method can be invoked;
                    // telephonyService must be set here because every screening method calls
                    // endCall on it.
                    c = Class.forName(tm.getClass().getName());
                    Method m = c.getDeclaredMethod("getITelephony");
                    m.setAccessible(true);
                    telephonyService = (ITelephony) m.invoke(tm);

                    // The mode string is tested with contains against each option's resource text
                    // in this order; the first match wins, and a string matching none leaves the
                    // call untouched.
                    String listOption = dbHandler.getListOptionString(1);
                    if (listOption.contains(context.getResources().getString(R.string.accept_all))) {

                    } else {

                        if (listOption.contains(context.getResources().getString(R.string.block_frm_blacklist))) {
                           BlackCallList(incomingnumber);
                        } else if (listOption.contains(context.getResources().getString(R.string.accept_only_whitelist))) {
                           WhiteCallList(incomingnumber);
                        } else if (listOption.contains(context.getResources().getString(R.string.from_white_contact_list))) {
                          WhiteNContactCallList(incomingnumber);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Runs on its own thread after a call is ended. It waits four seconds to give the system time
     * to write the log entry for the ended call before the query. Then, only if READ_CALL_LOG is
     * granted, it removes each call-log row whose number equals phoneNumber exactly, with one
     * delete per _ID. Every exception, including an interrupted sleep, is dropped silently.
     */
    private void deleteNumber(String phoneNumber) {
        try {
            Thread.sleep(4000);
            if(ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                // The match is on the raw incoming string, not the eight-digit form, so a log row
                // stored in another format, such as with a leading +, is not removed.
                Cursor cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.NUMBER + " = ? ", new String[]{phoneNumber}, CallLog.Calls.DEFAULT_SORT_ORDER);
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            int idOfRowToDelete = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
                            mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "= ? ", new String[]{String.valueOf(idOfRowToDelete)});
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }

        } catch (Exception e) {
        }
    }
    /**
     * Ends the call when any row marked Black List contains the caller's trailing digits; callers
     * who match no such row are left to ring.
     */
    private void BlackCallList(String incomingnumber) {

        long temp = 0;
        // Built right to left, one digit per step below.
        String num = "";
        try {
            // Each step peels off the last digit while temp is above 0, keeping at most 8. For
            // example, 9876543210 gives "76543210" and 12345 gives "12345". Input that cannot be
            // parsed as a long falls back to the raw string.
            temp = Long.valueOf(incomingnumber);
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
        } catch (Exception e) {
            num = incomingnumber;
        }

        // The mode text is read again only to be stored in the blocked-call record.
        String listOption = dbHandler.getListOptionString(1);
        List<BlackWhiteListModel> blacked = dbHandler.getAllRows();
        // There is no break, so each further matching Black List row repeats the end-call, record
        // and delete steps.
        for (BlackWhiteListModel bl : blacked) {
            String numberBlackListed = bl.getNumber();
            String statusBlackListed = bl.getStatus();
            // Spaces and '+' are stripped before matching: a stored "+1 987 654 3210" becomes
            // "19876543210", which contains "76543210" taken from 9876543210, so that row matches.
            String numberBlackListedstr = numberBlackListed.replaceAll(" ", "").replace("+", "");

            // Stored numbers lose their spaces and '+' and are then tested for containing num. An
            // empty or missing num, from a hidden caller, matches no number.
            if (!TextUtils.isEmpty(num) && numberBlackListedstr.contains(num) && statusBlackListed.equalsIgnoreCase("Black List")) {
                try {
                    // Reflexively identify and disconnect the phone call
                    if (telephonyService.endCall()) {
                        // Falls back to the raw number when no contact matches.
                        String nameCaller = findName(incomingnumber);
                        dbHandler.addIncommingCalls(new CallReceiverModel(nameCaller, formattedTime, formattedDate, listOption));

                        // deleteNumber sleeps four seconds, so it runs on a new thread instead of
                        // holding up onReceive.
                        Thread t = new Thread() {
                            public void run() {
                                deleteNumber(incomingnumber);
                            }
                        };
                        t.start();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Works the other way from BlackCallList: the call is ended unless some White List row
     * contains the trailing digits. An empty white list therefore rejects every caller, including
     * hidden ones whose num is null.
     */
    private void WhiteCallList(String incomingnumber) {

        long temp = 0;
        String num = "";
        try {
            temp = Long.valueOf(incomingnumber);

            // Same trailing-digit extraction as BlackCallList, keeping at most 8 digits.
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
        } catch (Exception e) {
            num = incomingnumber;
        }

        String listOption = dbHandler.getListOptionString(1);
        // Set once any White List row matches; later rows cannot clear it.
        boolean flag = false;
        List<BlackWhiteListModel> blacked = dbHandler.getAllRows();
        for (BlackWhiteListModel bl : blacked) {
            String numberWhiteListed = bl.getNumber();
            String statusWhiteListed = bl.getStatus();
            String numberWhiteListedstr = numberWhiteListed.replaceAll(" ", "").replace("+", "");
            // Rows with any other status, such as Black List, have no effect in this mode.
            if (!TextUtils.isEmpty(num) && numberWhiteListedstr.contains(num) && statusWhiteListed.equalsIgnoreCase("White List")) {
                flag = true;
            }
        }
        try {
            if (!flag) {
                // Reflexively identify and disconnect the phone call
                if (telephonyService.endCall()) {
                    String nameCaller = findName(incomingnumber);
                    dbHandler.addIncommingCalls(new CallReceiverModel(nameCaller, formattedTime, formattedDate, listOption));

                    Thread t = new Thread() {
                        public void run() {
                            deleteNumber(incomingnumber);
                        }
                    };
                    t.start();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Like WhiteCallList, but a caller is also let through when the phone's contacts know the
     * number, so the call ends only if it is neither white-listed nor a saved contact.
     */
    private void WhiteNContactCallList(String incomingnumber) {

        long temp = 0;
        String num = "";
        try {
            temp = Long.valueOf(incomingnumber);

            // Same trailing-digit extraction as BlackCallList, keeping at most 8 digits.
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if (temp > 0) {
                int x1 = 0;
                double x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
        } catch (Exception e) {
            num = incomingnumber;
        }

        String listOption = dbHandler.getListOptionString(1);
        boolean flag = false;
        List<BlackWhiteListModel> blacked = dbHandler.getAllRows();
        for (BlackWhiteListModel bl : blacked) {
            String numberWhiteListed = bl.getNumber();
            String statusWhiteListed = bl.getStatus();
            String numberWhiteListedstr = numberWhiteListed.replaceAll(" ", "").replace("+", "");
            if (!TextUtils.isEmpty(num) && numberWhiteListedstr.contains(num) && statusWhiteListed.equalsIgnoreCase("White List")) {
                flag = true;
            }
        }

        //-------------------------------- contact exists or not
        ContentResolver cr = mContext.getContentResolver();
        // PhoneLookup is given the full raw number, not the eight-digit form, and the contacts
        // provider decides which stored formats match.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(incomingnumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        contactName = null;
        // Only the first returned contact's name is read; its presence alone decides the outcome
        // here.
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.
                    getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // A contact hit overrides the white-list result, so saved contacts ring even with no White
        // List row.
        if (contactName != null) {
            flag = true;
        }
        //-------------------------------- contact exists or not over

        try {
            // Same end, record and delete sequence as the other two modes.
            if (!flag) {
                // Reflexively identify and disconnect the phone call
                if (telephonyService.endCall()) {
                    String nameCaller = findName(incomingnumber);
                    dbHandler.addIncommingCalls(new CallReceiverModel(nameCaller, formattedTime, formattedDate, listOption));

                    Thread t = new Thread() {
                        public void run() {
                            deleteNumber(incomingnumber);
                        }
                    };
                    t.start();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the display name of the first contact matching the number, or the number itself when
     * none matches; the result labels the blocked-call record.
     */
    private String findName(String incomingnumber) {

//-------------------------------- find name


        ContentResolver cr = mContext.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(incomingnumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        // Only the first matching contact's name is used; it is reset first, so that no earlier
        // call's name is used.
        contactName = null;
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.
                    getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (contactName != null) {
            return contactName;
        }
        //-------------------------------- find name over

        return incomingnumber;
    }

}
