/*
 * Opens the system contact picker when the screen is first created, then reads the chosen
 * contact's display name and first mobile number from the contacts provider. Before saving, the
 * number is checked against every stored row. A matching black-list row is relabelled as white, a
 * matching white-list row is left alone, and otherwise a new white-list row is added through
 * DBHandler. BlackCallList and WhiteCallList report back only through the flagBlack and flagWhite
 * fields, which getNameNumber reads after both have run. Picking, cancelling, pressing back and
 * failing all end this screen and start MainWhiteListedActivity.
 */
package com.nortalia.sms.call.blocker.whiteListed;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.nortalia.sms.call.blocker.R;
import com.nortalia.sms.call.blocker.db.DBHandler;
import com.nortalia.sms.call.blocker.model.BlackWhiteListModel;

import java.util.List;

public class FromContactsWhiteList extends AppCompatActivity {
    /**
     * Sent with the picker request; onActivityResult acts only on a result carrying this code.
     */
    private static final int REQUEST_CODE_PICK_CONTACTS = 1;
    /**
     * Set by onActivityResult from the picker's result and read by getNameNumber; it is null until
     * a contact is picked.
     */
    private Uri uriContact;
    private String contactID;
    private DBHandler dbHandler;
    /**
     * Written by BlackCallList and read by getNameNumber to choose the "updated" branch.
     */
    private boolean flagBlack = false;
    private boolean flagWhite = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHandler = new DBHandler(this);
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        // A screen recreated while the picker is open gets the pending pick; it starts no second one.
        if (savedInstanceState == null) {
            startActivityForResult(contactPickerIntent, REQUEST_CODE_PICK_CONTACTS);
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Results with any other request code fall through the switch and are ignored.
        switch (reqCode) {
            case (REQUEST_CODE_PICK_CONTACTS):
                if (resultCode == Activity.RESULT_OK) {
                    uriContact = data.getData();
                    getNameNumber();

                } else {
                    // A cancelled pick goes through the same exit as the back key, which returns
                    // to the list screen.
                    onBackPressed();
                }
                break;
        }
    }

    /**
     * Resolves the picked contact to an ID, a mobile number and a name, then runs both list checks
     * and picks exactly one of four outcomes.
     */
    private void getNameNumber()
    {
        try
        {
            String contactNumber = null;
            String contactName = null;
            Cursor cursorID = getContentResolver().query(uriContact,
                    new String[]{ContactsContract.Contacts._ID},
                    null, null, null);

            // This cursor holds every column of the contact row, so DISPLAY_NAME can be read from
            // it further down.
            Cursor cursorName = getContentResolver().query(uriContact, null,
                    null, null, null);
            if (cursorID.moveToFirst())
            {
                // If the contact row is empty, contactID keeps its earlier value, which is null on
                // a fresh screen.
                contactID = cursorID.getString(cursorID.getColumnIndex(ContactsContract.Contacts._ID));
            }
            cursorID.close();
            Log.d("Con ID:", "Contact ID: " + contactID);
            // Only numbers of type mobile are matched, and only the first is used. A contact with
            // only home or work numbers leaves contactNumber null and reaches the "not found"
            // branch.
            Cursor cursorPhone = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = "
                            + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, new String[]{contactID}, null);
            if (cursorPhone.moveToFirst())
            {
                contactNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Order matters. BlackCallList may relabel a black-listed row as "White List", and
                // then WhiteCallList finds it too. Because flagBlack is tested first below, that
                // number gets the "updated" message rather than "already white listed".
                BlackCallList(contactNumber);
                WhiteCallList(contactNumber);
            }
            cursorPhone.close();
            Log.d("Phone Num:", "Contact Phone Number: " + contactNumber);
            if (cursorName.moveToFirst())
            {
                contactName = cursorName.getString(cursorName.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }
            cursorName.close();

            // The branches are tested in this order, so a missing number wins, then a black-list
            // update, then an existing white-list entry, and only then is a new row inserted.
            if(contactNumber==null)
            {
                Toast.makeText(getApplicationContext(), getString(R.string.num_not_found) + getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                finish();
                startActivity(new Intent(FromContactsWhiteList.this, MainWhiteListedActivity.class));
            }
            else if(flagBlack)
            {
                Toast.makeText(this, getString(R.string.num_updated_bl_to_wl)+contactNumber, Toast.LENGTH_SHORT).show();
                finish();
                startActivity(new Intent(FromContactsWhiteList.this, MainWhiteListedActivity.class));
            }
            else if(flagWhite)
            {
                Toast.makeText(this, getString(R.string.num_already_wl)+contactNumber, Toast.LENGTH_SHORT).show();
                finish();
                startActivity(new Intent(FromContactsWhiteList.this, MainWhiteListedActivity.class));
            }
            else {
                // The name may be null if the contact row had no data.
                dbHandler.addBlackWhite(new BlackWhiteListModel(contactName, contactNumber, "White List"));
                finish();
                startActivity(new Intent(FromContactsWhiteList.this, MainWhiteListedActivity.class));
            }
            Log.d("Name:", "Contact Name: " + contactName);
        } catch (Exception e) {
            // Any failure in the queries or database calls skips every message and sends the user
            // back to the list.
            e.printStackTrace();
            finish();
            startActivity(new Intent(FromContactsWhiteList.this, MainWhiteListedActivity.class));
        }
    }
    /**
     * Finds the first black-list row whose stored number contains the last digits of
     * incomingnumber, relabels it as white and sets flagBlack.
     */
    private void BlackCallList(String incomingnumber) {
        double x;
        long temp;
        int x1,x2,x3,x4,x5,x6,x7,x8;
        String num="";
        // Stored numbers are compared without spaces, '+' and '-', so this number loses them too.
        incomingnumber = incomingnumber.replaceAll(" ", "").replace("+", "").replace("-", "");
        try {
            // Keep up to the last eight digits of the number for matching
            temp = Long.valueOf(incomingnumber);
            // Digits are taken from the right while the remainder is above 0, at most eight
            // times. For example, 9876543210 gives "76543210" with 98 left over, and 123 gives
            // "123". A number holding other characters, such as brackets, fails Long parsing, and
            // the catch then matches on the whole number.
            if(temp>0) {
                // Long parsing drops leading zeros, so "0712345" gives 712345 and num ends as
                // "712345". Each step leaves x1 equal to x, since temp - (temp - x) is x, and
                // removes one digit from temp. For example, 9876543210 gives x = 0, num = "0" and
                // temp = 987654321.
                x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if(temp>0) {
                x = temp % 10;
                x2 = (int) (temp - (temp - x));
                num = x2 + num;
                temp = (long) ((temp - x) / 10);
            }
            if(temp>0)
            {
                x = temp % 10;
                x3 = (int) (temp - (temp - x));
                num = x3 + num;
                temp = (long) ((temp - x) / 10);
            }
            if(temp>0)
            {
                x = temp % 10;
                x4 = (int) (temp - (temp - x));
                num = x4 + num;
                temp = (long) ((temp - x) / 10);
            }
            if(temp>0){
                x = temp % 10;
                x5 = (int) (temp - (temp - x));
                num = x5 + num;
                temp = (long) ((temp - x) / 10);
            }
            if(temp>0)
            {
                x = temp % 10;
                x6 = (int) (temp - (temp - x));
                num = x6 + num;
                temp = (long) ((temp - x) / 10);
            }
            if(temp>0)
            {
                x = temp % 10;
                x7 = (int) (temp - (temp - x));
                num = x7 + num;
                temp = (long) ((temp - x) / 10);
            }
            if(temp>0)
            {
                x = temp % 10;
                x8 = (int) (temp - (temp - x));
                num = x8 + num;
                temp = (long) ((temp - x) / 10);
            }
        }
        catch (Exception e)
        {
            // This path covers numbers with other characters and numbers beyond the range of long.
            // The whole normalized number is then matched instead of its last eight digits.
            num= incomingnumber;
        }
        // Every row is scanned, whatever its status, and the status test below picks out
        // black-list rows.
        List<BlackWhiteListModel> blacked = dbHandler.getAllRows();

        for (BlackWhiteListModel bl : blacked) {
            int id = bl.getId();
            String number = bl.getNumber();
            String status = bl.getStatus();
            String name=bl.getName();
            // A row with id 0 never matches, and it resets the flag.
            if (id == 0) {
                flagBlack=false;
            } else {
                String dbNumber = number.replaceAll(" ", "").replace("+", "").replace("-", "");
                // The match is on a substring, not on equality. For example, "76543210" matches a
                // stored "+91 98765-43210" because its normalized form, "919876543210", contains
                // it.
                if (dbNumber.contains(num) && status.equalsIgnoreCase("Black List"))
                {
                    flagBlack=true;
                    // The row keeps its id, name and number as stored, unnormalized, and only its
                    // status changes.
                    dbHandler.updateSingleRow(new BlackWhiteListModel(id,name,number,"White List"));
                    break;
                }else {
                   // The flag is reset on each row that does not match, so it ends true only when
                   // the loop breaks on a match. An empty table leaves it unchanged.
                   flagBlack=false;
                }

            }
        }
    }
    /**
     * Same suffix matching as BlackCallList. It only sets flagWhite and never changes the database.
     */
    private void WhiteCallList(String incomingnumber) {
        // The digit extraction and normalization below work exactly as in BlackCallList.
        double x;
        long temp;
        int x1,x2,x3,x4,x5,x6,x7,x8;
        String num="";
        // Stored numbers are compared without spaces, '+' and '-', so this number loses them too.
        incomingnumber = incomingnumber.replaceAll(" ", "").replace("+", "").replace("-", "");
        try {
            // Keep up to the last eight digits of the number for matching
            temp = Long.valueOf(incomingnumber);
            if(temp>0) {
                x = temp % 10;
                x1 = (int) (temp - (temp - x));
                num = x1 + num;
                temp = (long) ((temp - x) / 10);
            }
            if(temp>0) {
                x = temp % 10;
                x2 = (int) (temp - (temp - x));
                num = x2 + num;
                temp = (long) ((temp - x) / 10);
            }
            if(temp>0)
            {
                x = temp % 10;
                x3 = (int) (temp - (temp - x));
                num = x3 + num;
                temp = (long) ((temp - x) / 10);
            }
            if(temp>0)
            {
                x = temp % 10;
                x4 = (int) (temp - (temp - x));
                num = x4 + num;
                temp = (long) ((temp - x) / 10);
            }
            if(temp>0){
                x = temp % 10;
                x5 = (int) (temp - (temp - x));
                num = x5 + num;
                temp = (long) ((temp - x) / 10);
            }
            if(temp>0)
            {
                x = temp % 10;
                x6 = (int) (temp - (temp - x));
                num = x6 + num;
                temp = (long) ((temp - x) / 10);
            }
            if(temp>0)
            {
                x = temp % 10;
                x7 = (int) (temp - (temp - x));
                num = x7 + num;
                temp = (long) ((temp - x) / 10);
            }
            if(temp>0)
            {
                x = temp % 10;
                x8 = (int) (temp - (temp - x));
                num = x8 + num;
                temp = (long) ((temp - x) / 10);
            }

        }
        catch (Exception e)
        {
            num=incomingnumber;

        }
        // Rows that BlackCallList has just relabelled are read again here with their new status.
        List<BlackWhiteListModel> blacked = dbHandler.getAllRows();

        for (BlackWhiteListModel bl : blacked) {
            int id = bl.getId();
            String number = bl.getNumber();
            String status=bl.getStatus();
            if (id == 0)
            {
               flagWhite=false;
            } else {
                String dbNumber = number.replaceAll(" ", "").replace("+", "").replace("-", "");
                // The first white-list row whose normalized number contains num stops the scan
                // with the flag set.
                if(dbNumber.contains(num) && status.equalsIgnoreCase("White List")) {
                    flagWhite=true;
                    break;
                }
                else
                {
                    flagWhite=false;
                }
            }
        }
    }
    /**
     * The back key runs the same exit as onBackPressed, so the user lands on the white-list
     * screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Returning true consumes the key, so the framework does not handle it again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        // RESULT_OK is reported on every back press, even when no contact was picked, and the
        // result intent carries no data.
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
        startActivity(new Intent(FromContactsWhiteList.this, MainWhiteListedActivity.class));
        // This runs after finish and startActivity, so the list screen has already been requested
        // by the time the default back handling runs.
        super.onBackPressed();
    }
}
