/*
 * Runs plain Robolectric tests, with no installed phone, on the launcher: its three titled pages
 * and its started service, and the lists page. The lists page shows a count for each list and the
 * blocking mode row, and its mode dialog writes the chosen mode to DBHandler row 1.
 */
package com.nortalia.sms.call.blocker;

import static org.junit.Assert.assertEquals;
import static com.nortalia.sms.call.blocker.Launch.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.nortalia.sms.call.blocker.db.DBHandler;
import com.nortalia.sms.call.blocker.model.BlackWhiteListModel;
import com.nortalia.sms.call.blocker.services.BackgroundServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idling lets the pager attach its page fragments, so listsPage can find one with a view.
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    private ListView listsPage(MainActivity activity) {
        // Fragment 0 in the manager's list is taken to be the lists page, the first one the pager
        // adds.
        return (ListView) activity.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.listView_blacklist);
    }

    @Test
    public void launcherShowsThreeTitledPagesAndStartsTheService() {
        MainActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Lists", pager.getAdapter().getPageTitle(0));
        assertEquals("Blocked calls", pager.getAdapter().getPageTitle(1));
        assertEquals("Blocked messages", pager.getAdapter().getPageTitle(2));
        // Here the service is only recorded as started, not run. Launch.runStartedService is what
        // runs it.
        assertEquals(BackgroundServices.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void listsPageShowsBothCountsAndStoresTheDefaultMode() {
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.addBlackWhite(new BlackWhiteListModel("A", "5551001", "Black List"));
        db.addBlackWhite(new BlackWhiteListModel("B", "5551002", "Black List"));
        db.addBlackWhite(new BlackWhiteListModel("C", "5551003", "White List"));
        ListView list = listsPage(start());
        // Each list row shows its label with the number of entries in parentheses: two black, then
        // one white.
        assertEquals("Black list(2)", text(list, 0, R.id.textName));
        assertEquals("White list(1)", text(list, 1, R.id.textName));
        assertEquals("Blocking mode", text(list, 2, R.id.textName));
        assertEquals("Block the black list", text(list, 2, R.id.typeListOption));
        // With no mode stored before launch, opening the lists page stores the default in row 1.
        assertEquals("Block the black list", db.getListOptionString(1));
    }

    @Test
    public void modeDialogStoresTheChoiceAndCancelKeepsTheStoredMode() {
        ListView list = listsPage(start());
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());

        // Tapping row 2, the mode row, opens the single-choice mode dialog.
        list.performItemClick(null, 2, 2);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The stored default, "Block the black list", is choice 1, so that choice opens already
        // checked.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(3);
        // Choice 3 is checked but then cancelled, so the stored mode must stay the default.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the work that the dialog's buttons post to the main looper.
        shadowOf(dialog.getContext().getMainLooper()).idle();
        assertEquals("Block the black list", db.getListOptionString(1));

        list.performItemClick(null, 2, 2);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(3);
        // This time choice 3 is confirmed, so it is written to row 1.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(dialog.getContext().getMainLooper()).idle();
        assertEquals("Accept white list and contacts", db.getListOptionString(1));
        // The row is read again from the same activity, which is the list's context, to check that
        // the page shows the new mode too.
        assertEquals("Accept white list and contacts", text(listsPage((MainActivity) list.getContext()), 2, R.id.typeListOption));
    }
}
