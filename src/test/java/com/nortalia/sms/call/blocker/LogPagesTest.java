/*
 * Runs Robolectric tests, under PhoneTestRunner, on the launcher's blocked calls page (index 1)
 * and blocked messages page (index 2). Before each test, fill installs the phone, puts Ann and Ben
 * on the black list and adds the contact Carol. Each test launches through Launch, which also runs
 * the started service so that phone.Phone.ring and receiveSms reach its receivers. The tests then
 * check that the page's list reloads, and the messages page reloads only after a delay.
 */
package com.nortalia.sms.call.blocker;

import static org.junit.Assert.assertEquals;
import static com.nortalia.sms.call.blocker.Launch.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortalia.sms.call.blocker.db.DBHandler;
import com.nortalia.sms.call.blocker.model.BlackWhiteListModel;
import com.nortalia.sms.call.blocker.model.MessageReceiverModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import phone.PhoneTestRunner;

@RunWith(PhoneTestRunner.class)
public class LogPagesTest {

    /**
     * Shared with the tests so that a logged message can be stored before the launcher opens.
     */
    private DBHandler db;

    @Before
    public void fill() {
        phone.Phone.install();
        db = new DBHandler(RuntimeEnvironment.getApplication());
        db.addBlackWhite(new BlackWhiteListModel("Ann", "5551101", "Black List"));
        db.addBlackWhite(new BlackWhiteListModel("Ben", "5551102", "Black List"));
        phone.Phone.addContact("Carol", "5553003", Phone.TYPE_MOBILE);
    }

    /** Swipes the launcher to the page and returns its view. */
    private static View page(MainActivity activity, int index) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(index);
        // The pager's fragment transaction runs on the main looper, and until it runs the page has
        // no view.
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags each page fragment "android:switcher:" plus the pager id and
        // the position, and this lookup rebuilds that tag.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + index).getView();
    }

    @Test
    public void blockedCallsPageShowsTheLoggedCallsNewestFirstAndReloadsOnACall() {
        // The mode was never set, so the default "Block the black list" is in force, and both
        // ringing numbers are on the black list.
        View calls = page(Launch.launcher(), 1);
        ListView list = (ListView) calls.findViewById(R.id.listView_blacklist);
        // The empty page shows the txt placeholder and no rows.
        assertEquals("No blocked calls yet", ((TextView) calls.findViewById(R.id.txt)).getText().toString());
        assertEquals(0, list.getAdapter().getCount());

        phone.Phone.ring("5551101");
        phone.Phone.ring("5551102");
        // The calls page reloads as the call arrives. Unlike the messages page below, no looper
        // idling is needed.
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: 5551102 rang last, so it is row 0.
        assertEquals("5551102", text(list, 0, R.id.textName));
        assertEquals("5551101", text(list, 1, R.id.textName));
        // The typeListOption view of a call row shows the mode that was in force when the call was
        // blocked.
        assertEquals("Block the black list", text(list, 0, R.id.typeListOption));
        assertEquals(View.GONE, calls.findViewById(R.id.txt).getVisibility());
    }

    @Test
    public void blockedMessagesPageShowsContactNamesReloadsAfterAnSmsAndShowsATappedMessage() throws Exception {
        // This message is logged before launch, from Carol's number, so the page must show her
        // contact name, not 5553003.
        db.addIncomingSms(new MessageReceiverModel("5553003", "earlier", "10:00 AM", "2026-12-16"));
        View messages = page(Launch.launcher(), 2);
        ListView list = (ListView) messages.findViewById(R.id.listView_blacklist);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Carol", text(list, 0, R.id.textName));

        phone.Phone.receiveSms("5551101", "spam");
        // Right after the SMS the list still has one row, because the reload is posted with a
        // delay.
        assertEquals(1, list.getAdapter().getCount());
        // Advancing the main looper's clock by one second runs the pending reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("5551101", text(list, 0, R.id.textName));
        // On the messages page, the typeListOption view holds the message body.
        assertEquals("spam", text(list, 0, R.id.typeListOption));
        assertEquals("Carol", text(list, 1, R.id.textName));

        // Row 1 is Carol's message. The dialog's title is the raw number, not the contact name,
        // and its message is the body.
        list.performItemClick(null, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("5553003", shadowOf(dialog).getTitle().toString());
        assertEquals("earlier", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void blockedMessagesPageDropsItsPendingReloadWhenTheScreenCloses() throws Exception {
        // A controller is used so that the screen can be paused, stopped and destroyed while the
        // reload is still pending.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        page(launcher.get(), 2);
        phone.Phone.receiveSms("5551101", "spam");
        launcher.pause().stop().destroy();
        // There is no assertion. The test passes only if running the looper past the reload's
        // delay after destroy throws nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
