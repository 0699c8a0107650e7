/*
 * Seeds the app's database with two black-listed numbers and one white-listed number. It then
 * drives the black list and white list screens under Robolectric. Each screen must list only its
 * own entries in stored order, and must drop a row only after the removal dialog is confirmed.
 * Each screen must also start the matching add-from screen from its options menu. A last test
 * checks the per-list number lookups on the same rows.
 */
package com.nortalia.sms.call.blocker.blackListed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.nortalia.sms.call.blocker.Launch;
import com.nortalia.sms.call.blocker.R;
import com.nortalia.sms.call.blocker.db.DBHandler;
import com.nortalia.sms.call.blocker.model.BlackWhiteListModel;
import com.nortalia.sms.call.blocker.whiteListed.FromMessagesWhiteList;
import com.nortalia.sms.call.blocker.whiteListed.MainWhiteListedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    private DBHandler db;

    @Before
    public void fillLists() {
        db = new DBHandler(RuntimeEnvironment.getApplication());
        // The third argument picks the list: Ann and Cid go to the black list and Bob to the white
        // list, which the counts below depend on.
        db.addBlackWhite(new BlackWhiteListModel("Ann", "5551001", "Black List"));
        db.addBlackWhite(new BlackWhiteListModel("Bob", "5551002", "White List"));
        db.addBlackWhite(new BlackWhiteListModel("Cid", "5551003", "Black List"));
    }

    /**
     * Returns the text of the row's typeListOption view; the assertions compare it with stored
     * numbers, so that view is expected to show the entry's number.
     */
    private static String numberAt(ListView list, int position) {
        return Launch.text(list, position, R.id.typeListOption);
    }

    /**
     * Clicking a row must open an AlertDialog, or the cast below fails; the chosen button is
     * clicked and the main looper idled so the removal and list refresh have run before the caller
     * asserts.
     */
    private static void confirmRemoval(ListView list, int position, int button) {
        list.performItemClick(null, position, position);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blackListScreenShowsItsEntriesRemovesOneAndOpensItsAddFromScreens() {
        MainBlackListedActivity activity = Robolectric.setupActivity(MainBlackListedActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.listView_blacklist);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("5551001", numberAt(list, 0));
        assertEquals("5551003", numberAt(list, 1));

        // Cancelling keeps both black-listed rows in the database.
        confirmRemoval(list, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, db.getRowsCountBlackListed());
        // Confirming removes Ann, so Cid moves up to position 0 on screen and one black-listed row
        // is left.
        confirmRemoval(list, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("5551003", numberAt(list, 0));
        assertEquals(1, db.getRowsCountBlackListed());

        // Menu item id 1 must start FromCallLogsBlackList and finish this screen.
        shadowOf(activity).clickMenuItem(1);
        assertEquals(FromCallLogsBlackList.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whiteListScreenShowsItsEntriesRemovesOneAndOpensItsAddFromScreens() {
        MainWhiteListedActivity activity = Robolectric.setupActivity(MainWhiteListedActivity.class);
        // The white list screen reuses the listView_blacklist id for its list.
        ListView list = (ListView) activity.findViewById(R.id.listView_blacklist);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("5551002", numberAt(list, 0));

        confirmRemoval(list, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, db.getRowsCountWhiteListed());
        // Removing the white-listed row leaves both black-listed rows untouched.
        assertEquals(2, db.getRowsCountBlackListed());

        // Menu item id 2 must start FromMessagesWhiteList; whether the screen finishes is not
        // checked here.
        shadowOf(activity).clickMenuItem(2);
        assertEquals(FromMessagesWhiteList.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void numberLookupsFindAStoredNumberInItsOwnListOnly() {
        assertEquals("5551002", db.getWhiteListNumber("5551002"));
        // A number stored only in the black list gives an empty string from the white list lookup,
        // not null.
        assertEquals("", db.getWhiteListNumber("5551001"));
        assertEquals("5551001", db.getBlackListNumber("5551001"));
    }
}
