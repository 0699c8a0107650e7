/*
 * Tests the black and white list contact screens. Each starts an ACTION_PICK picker on creation,
 * takes the picked contact's URI from the result, and then starts its own list screen. Along the
 * way it adds, moves or reports the contact's mobile number in a toast. In fill, Ann's number sits
 * on the black list and Bob's on the white list, both stored as digits only. Their contacts write
 * the numbers as "555-1001" and "555 2002". Dan is on neither list, and Eve has only a home
 * number.
 */
package com.nortalia.sms.call.blocker.blackListed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.nortalia.sms.call.blocker.db.DBHandler;
import com.nortalia.sms.call.blocker.model.BlackWhiteListModel;
import com.nortalia.sms.call.blocker.whiteListed.FromContactsWhiteList;
import com.nortalia.sms.call.blocker.whiteListed.MainWhiteListedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import phone.PhoneTestRunner;

@RunWith(PhoneTestRunner.class)
public class AddFromContactsTest {

    private DBHandler db;
    /**
     * The URIs returned by addContact, which pick hands back as the picker's result data.
     */
    private Uri ann, bob, dan, eve;

    @Before
    public void fill() {
        phone.Phone.install();
        db = new DBHandler(RuntimeEnvironment.getApplication());
        db.addBlackWhite(new BlackWhiteListModel("Ann", "5551001", "Black List"));
        db.addBlackWhite(new BlackWhiteListModel("Bob", "5552002", "White List"));
        ann = phone.Phone.addContact("Ann", "555-1001", Phone.TYPE_MOBILE);
        bob = phone.Phone.addContact("Bob", "555 2002", Phone.TYPE_MOBILE);
        dan = phone.Phone.addContact("Dan", "5556006", Phone.TYPE_MOBILE);
        eve = phone.Phone.addContact("Eve", "5557007", Phone.TYPE_HOME);
    }

    /** Opens the screen, picks the contact in the contact picker and returns the toast shown. */
    private static String pick(Class<? extends Activity> screen, Uri contact, Class<?> listScreen) {
        // onCreate has already started the picker, so the next started activity is the picker.
        Activity activity = Robolectric.setupActivity(screen);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The toast is cleared before each pick, so an earlier pick's toast can't be read.
        ShadowToast.reset();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(contact));
        // Every pick, including Eve's failed one, ends by starting the list screen.
        assertEquals(listScreen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The result is null when no toast was shown, as for an added contact.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String rows(List<BlackWhiteListModel> list) {
        StringBuilder rows = new StringBuilder();
        for (BlackWhiteListModel row : list) {
            // Name, number and ';' are joined for each row, so a whole list compares as one
            // string.
            rows.append(row.getName()).append(' ').append(row.getNumber()).append(';');
        }
        return rows.toString();
    }

    @Test
    public void blackListAddsMovesOrReportsThePickedContactsMobileNumber() {
        Class<?> list = MainBlackListedActivity.class;
        assertEquals(null, pick(FromContactsBlackList.class, dan, list));
        // "555-1001" is found on the black list even though it is stored as 5551001, and the toast
        // quotes the number as the contact writes it.
        assertEquals("Already on the black list: 555-1001", pick(FromContactsBlackList.class, ann, list));
        // Bob's number is moved, not copied, which is why the white list ends empty below.
        assertEquals("Moved from the white list to the black list: 555 2002", pick(FromContactsBlackList.class, bob, list));
        // Eve's only number is TYPE_HOME, so no mobile number is found and nothing is stored.
        assertEquals("No mobile number found. Please try again.", pick(FromContactsBlackList.class, eve, list));
        // Dan is stored as 5556006, and the moved rows keep their digits-only numbers.
        assertEquals("Ann 5551001;Bob 5552002;Dan 5556006;", rows(db.getBlackListed("Black List")));
        assertEquals("", rows(db.getWhiteListed("White List")));
    }

    @Test
    public void whiteListAddsMovesOrReportsThePickedContactsMobileNumber() {
        Class<?> list = MainWhiteListedActivity.class;
        assertEquals(null, pick(FromContactsWhiteList.class, dan, list));
        assertEquals("Already on the white list: 555 2002", pick(FromContactsWhiteList.class, bob, list));
        // This is the reverse of the black list case: the black list entry for 555-1001 is moved
        // to the white list.
        assertEquals("Moved from the black list to the white list: 555-1001", pick(FromContactsWhiteList.class, ann, list));
        assertEquals("No mobile number found. Please try again.", pick(FromContactsWhiteList.class, eve, list));
        assertEquals("Ann 5551001;Bob 5552002;Dan 5556006;", rows(db.getWhiteListed("White List")));
        assertEquals("", rows(db.getBlackListed("Black List")));
    }
}
