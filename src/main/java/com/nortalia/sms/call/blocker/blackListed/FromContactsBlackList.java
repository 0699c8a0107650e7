/*
 * Lets the user pick a phone contact and puts that contact's first mobile number on the black
 * list. onCreate opens the system contact picker, and onActivityResult passes the chosen contact
 * URI to getNameNumber, which looks up the contact's ID, mobile number and display name.
 * BlackCallList and WhiteCallList match the number against every stored row by its last eight
 * digits and set the shared flags. WhiteCallList also turns a matching white-list row into a
 * black-list row. getNameNumber then shows a message or adds a new row, and every path ends by
 * finishing this screen and opening MainBlackListedActivity.
 */
package com.nortalia.sms.call.blocker.blackListed;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.nortalia.sms.call.blocker.R;
import com.nortalia.sms.call.blocker.db.DBHandler;
import com.nortalia.sms.call.blocker.model.BlackWhiteListModel;

import java.util.List;

public class FromContactsBlackList extends AppCompatActivity
{
	/**
	 * Passed to startActivityForResult and checked again in onActivityResult, so only the picker's
	 * answer is handled.
	 */
	private static final int REQUEST_CODE_PICK_CONTACTS = 1;
	/**
	 * Set from the picker result just before getNameNumber reads it.
	 */
	private Uri uriContact;
    /**
     * Stays null when the picked URI returns no row, and is then passed as the phone query's
     * selection argument.
     */
    private String contactID;
    /**
     * Set by BlackCallList and WhiteCallList and read in getNameNumber. They stay false when the
     * table has no rows, because those loops then never run.
     */
    private boolean flagBlack=false,flagWhite=false;
    /**
     * Created in onCreate, so any later database lookup depends on onCreate having run first.
     */
    private DBHandler dbHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
        dbHandler=new DBHandler(this);
		Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
		// A screen recreated while the picker is open gets the pending pick; it starts no second one.
		if (savedInstanceState == null)
		{
			startActivityForResult(intent,REQUEST_CODE_PICK_CONTACTS);
		}
    }
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data)
    {
		super.onActivityResult(reqCode,resultCode,data);
		// Results with any other request code are ignored.
		switch(reqCode){
			case REQUEST_CODE_PICK_CONTACTS:
			if(resultCode==RESULT_OK)
			{
				uriContact=data.getData();
				getNameNumber();
			}
			else
			{
				// A cancelled or failed pick goes through onBackPressed, which sends the user back
				// to the list screen.
				onBackPressed();
			}
			break;
			default:
			break;
	}
}
    private void getNameNumber()
    {
        String contactName = null;
        String contactNumber = null;
        try
        {
            // The same URI is queried twice: once for the ID alone, and once with all columns so
            // the display name can be read further down.
            Cursor c = getContentResolver().query(uriContact, new String[]{ContactsContract.Contacts._ID}, null, null, null);
            Cursor cursor = getContentResolver().query(uriContact, null, null, null, null);

            if (c.moveToFirst())
            {
                contactID=c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
            }
            c.close();
            Log.d("Con ID:", "Contact ID: " + contactID);

            // Only rows of mobile type for this contact are returned, so a contact with only home
            // or work numbers leaves contactNumber null.
            Cursor phoneCursor = getContentResolver().query(
                    Phone.CONTENT_URI,
                    new String[]{Phone.NUMBER},
                    Phone.CONTACT_ID + " = ? AND " + Phone.TYPE + " = " + Phone.TYPE_MOBILE,
                    new String[]{contactID},
                    null);

            // Only the first mobile number is used. BlackCallList has to run before WhiteCallList:
            // once WhiteCallList has switched a white row to "Black List", BlackCallList would
            // match it and report "already black-listed" instead of "updated".
            if (phoneCursor.moveToFirst())
            {
                contactNumber = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
                BlackCallList(contactNumber);
                WhiteCallList(contactNumber);
            }
            phoneCursor.close();
            Log.d("Phone Num:", "Contact Phone Number: " + contactNumber);

            // If this cursor has no row, contactName stays null and a new row would be saved
            // without a name.
            if (cursor.moveToFirst())
            {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }
            cursor.close();

            // The order of the checks decides the outcome. A missing number wins first, then an
            // existing black entry, then a white entry that was just converted, and only otherwise
            // is a new row added.
            if(contactNumber==null)
            {
                Toast.makeText(getApplicationContext(),getString(R.string.num_not_found) + getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                finish();
                startActivity(new Intent(FromContactsBlackList.this, MainBlackListedActivity.class));
            }
            else if(flagBlack)
            {
                Toast.makeText(this,getString(R.string.num_already_bl) + contactNumber,Toast.LENGTH_SHORT).show();
                finish();
                startActivity(new Intent(FromContactsBlackList.this, MainBlackListedActivity.class));
            }
            else if(flagWhite)
            {
                Toast.makeText(this,getString(R.string.num_update_wl_to_bl) + contactNumber,Toast.LENGTH_SHORT).show();
                finish();
                startActivity(new Intent(FromContactsBlackList.this, MainBlackListedActivity.class));
            }
            else
            {
                // This status text must stay equal to the "Black List" that BlackCallList compares
                // against.
                dbHandler.addBlackWhite(new BlackWhiteListModel(contactName,contactNumber,"Black List"));
                finish();
                startActivity(new Intent(FromContactsBlackList.this, MainBlackListedActivity.class));
            }
        }
        catch (Exception e)
        {
            // Any exception from the queries or database calls skips all messages and saving. A
            // white row already switched by WhiteCallList stays switched.
            e.printStackTrace();
            finish();
            startActivity(new Intent(FromContactsBlackList.this, MainBlackListedActivity.class));
        }
    }

    public void BlackCallList(String incomingnumber)
    {
        // Holds the digits used for matching, built from the right-hand end of the number.
        String num = "";
        // Each step below takes the last digit of temp and puts it in front of num, and stops once
        // temp is 0. For example, "9876543210" gives num "76543210".
        double c1=0,c2=0,c3=0,c4=0,c5=0,c6=0,c7=0,c8=0;
        // Stored numbers are compared without spaces, '+' and '-', so this number loses them too.
        incomingnumber = incomingnumber.replaceAll(" ", "").replace("+", "").replace("-", "");
        try
        {
            // keep up to the last 8 digits of the number
            long temp = Long.valueOf(incomingnumber);
            if (temp > 0)
            {
                c8 = temp % 10;
                // This works out to the last digit itself, so d is that digit as an int.
                int d = (int) (temp - (temp - c8));
                num = d + num;
                // Removes the digit just taken. For example, 1234 becomes 123.
                temp = (long) ((temp - c8) / 10.0);
            }
            if (temp > 0)
            {
                c7 = temp % 10;
                int d = (int) (temp - (temp - c7));
                num = d + num;
                temp = (long) ((temp - c7) / 10.0);
            }
            if (temp > 0)
            {
                c6 = temp % 10;
                int d = (int) (temp - (temp - c6));
                num = d + num;
                temp = (long) ((temp - c6) / 10.0);
            }
            if (temp > 0)
            {
                c5 = temp % 10;
                int d = (int) (temp - (temp - c5));
                num = d + num;
                temp = (long) ((temp - c5) / 10.0);
            }
            if (temp > 0)
            {
                c4 = temp % 10;
                int d = (int) (temp - (temp - c4));
                num = d + num;
                temp = (long) ((temp - c4) / 10.0);
            }
            if (temp > 0)
            {
                c3 = temp % 10;
                int d = (int) (temp - (temp - c3));
                num = d + num;
                temp = (long) ((temp - c3) / 10.0);
            }
            if (temp > 0)
            {
                c2 = temp % 10;
                int d = (int) (temp - (temp - c2));
                num = d + num;
                temp = (long) ((temp - c2) / 10.0);
            }
            if (temp > 0)
            {
                c1 = temp % 10;
                int d = (int) (temp - (temp - c1));
                num = d + num;
                temp = (long) ((temp - c1) / 10.0);
            }
        }
        catch (Exception e)
        {
            // Falls back to the whole stripped text, so such numbers can only match stored numbers
            // that contain that exact text.
            num = incomingnumber;
        }
        // Reads flagBlack only; this method never changes the database.
        List<BlackWhiteListModel> blacked= dbHandler.getAllRows();
        for(BlackWhiteListModel bl:blacked)
        {

            int id=bl.getId();
            String number=bl.getNumber();
            String status=bl.getStatus();
            // Rows with ID 0 never match.
            if(id==0)
            {
                flagBlack=false;
            }
            else
            {
                // Matching is a substring test. For example, stored "+1 555-123-4567" becomes
                // "15551234567", and a picked "555 123 4567" gives "51234567", which it contains.
                // Any row ending in the same eight digits counts.
                if(number.replaceAll(" ","").replace("+","").replace("-","").contains(num)&&status.equalsIgnoreCase("Black List"))
                {
                    flagBlack=true;
                    break;
                }
                else
                {
                    // Resetting the flag on each miss means that, after the loop, flagBlack is
                    // true only if the loop stopped at a match.
                    flagBlack=false;
                }
            }
        }
    }
    /**
     * Same suffix extraction and matching as BlackCallList, but for white-listed rows.
     */
    private void WhiteCallList(String incomingnumber)
    {
        String num = "";
        double c1=0,c2=0,c3=0,c4=0,c5=0,c6=0,c7=0,c8=0;
        // Stored numbers are compared without spaces, '+' and '-', so this number loses them too.
        incomingnumber = incomingnumber.replaceAll(" ", "").replace("+", "").replace("-", "");
        try
        {
            // keep up to the last 8 digits of the number
            long temp = Long.valueOf(incomingnumber);
            if (temp > 0)
            {
                c8 = temp % 10;
                int d = (int) (temp - (temp - c8));
                num = d + num;
                temp = (long) ((temp - c8) / 10.0);
            }
            if (temp > 0)
            {
                c7 = temp % 10;
                int d = (int) (temp - (temp - c7));
                num = d + num;
                temp = (long) ((temp - c7) / 10.0);
            }
            if (temp > 0)
            {
                c6 = temp % 10;
                int d = (int) (temp - (temp - c6));
                num = d + num;
                temp = (long) ((temp - c6) / 10.0);
            }
            if (temp > 0)
            {
                c5 = temp % 10;
                int d = (int) (temp - (temp - c5));
                num = d + num;
                temp = (long) ((temp - c5) / 10.0);
            }
            if (temp > 0)
            {
                c4 = temp % 10;
                int d = (int) (temp - (temp - c4));
                num = d + num;
                temp = (long) ((temp - c4) / 10.0);
            }
            if (temp > 0)
            {
                c3 = temp % 10;
                int d = (int) (temp - (temp - c3));
                num = d + num;
                temp = (long) ((temp - c3) / 10.0);
            }
            if (temp > 0)
            {
                c2 = temp % 10;
                int d = (int) (temp - (temp - c2));
                num = d + num;
                temp = (long) ((temp - c2) / 10.0);
            }
            if (temp > 0)
            {
                c1 = temp % 10;
                int d = (int) (temp - (temp - c1));
                num = d + num;
                temp = (long) ((temp - c1) / 10.0);
            }
        }
        catch (Exception e)
        {
            num = incomingnumber;
        }
        // Unlike BlackCallList, this loop writes to the database when it finds a match.
        List<BlackWhiteListModel> blacked= dbHandler.getAllRows();
        for(BlackWhiteListModel bl:blacked)
        {
            int id=bl.getId();
            String number=bl.getNumber();
            String status=bl.getStatus();
            String name=bl.getName();
            if(id==0)
            {
                flagWhite=false;
            }
            else
            {
                if(number.replaceAll(" ","").replace("+","").replace("-","").contains(num)&&status.equalsIgnoreCase("White List"))
                {
                    flagWhite=true;
                    // Keeps the row's ID, name and stored number and changes only the status. The
                    // break means only the first matching white row is converted.
                    dbHandler.updateSingleRow(new BlackWhiteListModel(id,name,number,"Black List"));
                    break;
                }
                else
                {
                    flagWhite=false;
                }
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag;
        // The back key is consumed here (true is returned), so the default key handling does not
        // run for it.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
            finish();
            flag = true;
        }
        else
        {
            // Every other key goes to the normal handling.
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    @Override
    public void onBackPressed()
    {
        Intent mIntent = new Intent();
        // The result is RESULT_OK with an empty intent, even when this runs after a cancelled
        // pick.
        setResult(RESULT_OK, mIntent);
        finish();
        // The list screen is started before the parent handling, so leaving this screen always
        // lands on MainBlackListedActivity.
        startActivity(new Intent(FromContactsBlackList.this, MainBlackListedActivity.class));
        super.onBackPressed();
    }
}
