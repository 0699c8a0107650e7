/*
 * Tests the call log and inbox add-from screens for both lists. Each screen loads its rows on a
 * background thread and posts them to the main looper. Checked rows are added on Add and ignored
 * on Cancel, and both buttons start the screen's list screen. In fill, Ann (5551001) and Ben
 * (5552002) go on the black list and Wes (5558008) and Wil (5559009) on the white list. A number
 * already on the screen's list is skipped, one on the other list is moved, and a new one is added.
 */
package com.nortalia.sms.call.blocker.blackListed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListView;

import com.nortalia.sms.call.blocker.R;
import com.nortalia.sms.call.blocker.db.DBHandler;
import com.nortalia.sms.call.blocker.model.BlackWhiteListModel;
import com.nortalia.sms.call.blocker.model.CallLogData;
import com.nortalia.sms.call.blocker.whiteListed.FromCallLogsWhiteList;
import com.nortalia.sms.call.blocker.whiteListed.FromMessagesWhiteList;
import com.nortalia.sms.call.blocker.whiteListed.MainWhiteListedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import phone.PhoneTestRunner;

/**
 * The add-from screens over the call log and the SMS inbox. Each shows, newest first, the rows
 * from 5558008, 5556006 and 5551001.
 */
@RunWith(PhoneTestRunner.class)
public class AddFromLogsTest {

    /**
     * These are inserted in this order, with dates 1000, 2000 and 3000, so the screens list them
     * reversed: 5558008 at 0, 5556006 at 1, 5551001 at 2.
     */
    private static final String[] NUMBERS = {"5551001", "5556006", "5558008"};
    private DBHandler db;

    @Before
    public void fill() {
        phone.Phone.install();
        db = new DBHandler(RuntimeEnvironment.getApplication());
        db.addBlackWhite(new BlackWhiteListModel("Ann", "5551001", "Black List"));
        db.addBlackWhite(new BlackWhiteListModel("Ben", "5552002", "Black List"));
        db.addBlackWhite(new BlackWhiteListModel("Wes", "5558008", "White List"));
        db.addBlackWhite(new BlackWhiteListModel("Wil", "5559009", "White List"));
    }

    private static void fillCallLog(String... numbers) {
        for (int i = 0; i < numbers.length; i++) {
            ContentValues call = new ContentValues();
            call.put(CallLog.Calls.NUMBER, numbers[i]);
            // Entry i gets CallLog type INCOMING_TYPE + i, so three numbers become an incoming, an
            // outgoing and a missed call.
            call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE + i);
            // The dates are in milliseconds and rise with i, so the last number given is the
            // newest call.
            call.put(CallLog.Calls.DATE, 1000L * (i + 1));
            call.put(CallLog.Calls.DURATION, 65);
            RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        }
    }

    private static void fillInbox(String... numbers) {
        for (int i = 0; i < numbers.length; i++) {
            ContentValues sms = new ContentValues();
            sms.put("address", numbers[i]);
            sms.put("body", "text " + i);
            sms.put("date", 1000L * (i + 1));
            RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        }
    }

    /**
     * Runs the main looper, where the screens' background threads post, until the condition holds
     * (5 s at most).
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The wait uses the wall clock because the background thread runs in real time. The sleep
        // gives the thread time, and the idle runs whatever it has posted.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the screen and waits for its rows, which a background thread fetches. */
    private static ListView open(Activity activity, int rows) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.lv_calllog_sms);
        idleUntil(() -> list.getChildCount() >= rows);
        // The count must be exact, so that an extra row fails the test rather than passing the
        // wait.
        assertEquals(rows, list.getChildCount());
        return list;
    }

    /** Checks the rows at these positions and taps Add or Cancel; returns the Add label shown. */
    private static String checkAndTap(Class<? extends Activity> screen, int button, int... positions)
            throws InterruptedException {
        Activity activity = Robolectric.setupActivity(screen);
        ListView list = open(activity, NUMBERS.length);
        for (int position : positions) {
            // Each click with the row's view toggles that row's check, and the Add label counts
            // the checked rows: one position gives "Add (1)".
            list.performItemClick(list.getChildAt(position), position, position);
        }
        // The label is read before the tap, while it still shows the count.
        String label = ((Button) activity.findViewById(R.id.btn_add)).getText().toString();
        activity.findViewById(button).performClick();
        // Screens whose class name ends in BlackList must return to the black list screen, and the
        // rest to the white list screen.
        Class<?> listScreen = screen.getSimpleName().endsWith("BlackList")
                ? MainBlackListedActivity.class : MainWhiteListedActivity.class;
        assertEquals(listScreen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        return label;
    }

    /** Opens the screen over its one row, checks the row and taps Add. */
    private static void addTheOnlyRow(Class<? extends Activity> screen) throws InterruptedException {
        Activity activity = Robolectric.setupActivity(screen);
        ListView list = open(activity, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        activity.findViewById(R.id.btn_add).performClick();
    }

    private static String numbers(List<BlackWhiteListModel> list) {
        StringBuilder numbers = new StringBuilder();
        for (BlackWhiteListModel row : list) {
            numbers.append(row.getNumber()).append(';');
        }
        return numbers.toString();
    }

    @Test
    public void blackListAddsTheCheckedCallLogNumbersAndCancelAddsNothing() throws InterruptedException {
        fillCallLog(NUMBERS);
        // Position 1 is 5556006. Cancel stores nothing, so the black list is unchanged.
        assertEquals("Add (1)", checkAndTap(FromCallLogsBlackList.class, R.id.btn_cancel, 1));
        assertEquals("5551001;5552002;", numbers(db.getBlackListed("Black List")));
        assertEquals("Add (3)", checkAndTap(FromCallLogsBlackList.class, R.id.btn_add, 0, 1, 2));
        // 5551001 was already listed and is skipped, 5558008 moves over from the white list, and
        // 5556006 is new.
        assertEquals("5551001;5552002;5558008;5556006;", numbers(db.getBlackListed("Black List")));
        // Only Wil stays on the white list, since Wes's number moved.
        assertEquals("5559009;", numbers(db.getWhiteListed("White List")));
    }

    @Test
    public void whiteListAddsTheCheckedCallLogNumbersAndCancelAddsNothing() throws InterruptedException {
        fillCallLog(NUMBERS);
        // Position 2 is 5551001, and since this is a cancel the white list is unchanged.
        assertEquals("Add (1)", checkAndTap(FromCallLogsWhiteList.class, R.id.btn_cancel, 2));
        assertEquals("5558008;5559009;", numbers(db.getWhiteListed("White List")));
        assertEquals("Add (3)", checkAndTap(FromCallLogsWhiteList.class, R.id.btn_add, 0, 1, 2));
        // 5558008 was already listed, 5551001 moves over from the black list, and 5556006 is new.
        assertEquals("5551001;5558008;5559009;5556006;", numbers(db.getWhiteListed("White List")));
        assertEquals("5552002;", numbers(db.getBlackListed("Black List")));
    }

    @Test
    public void aCallLogRowWithItsImagesCanBeSerialized() throws Exception {
        fillCallLog(NUMBERS);
        ListView list = open(Robolectric.setupActivity(FromCallLogsBlackList.class), NUMBERS.length);
        // Item 0 is the newest call, 5558008.
        CallLogData row = (CallLogData) list.getAdapter().getItem(0);
        assertNotNull(row.getDetailImage());
        // Java serialization throws if any field of the row, its images included, can't be
        // serialized.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(row);
    }

    @Test
    public void aPrivateCallersEmptyNumberMatchesNoListedNumber() throws InterruptedException {
        // A single call log row with an empty number stands for a private caller.
        fillCallLog("");
        addTheOnlyRow(FromCallLogsBlackList.class);
        // The empty number is stored on the black list as an empty entry, seen as the trailing
        // ";".
        assertEquals("5551001;5552002;;", numbers(db.getBlackListed("Black List")));
        addTheOnlyRow(FromCallLogsWhiteList.class);
        // Adding the empty number to the white list does not move the black list's empty entry, so
        // both lists end up holding one.
        assertEquals("5551001;5552002;;", numbers(db.getBlackListed("Black List")));
        assertEquals("5558008;5559009;;", numbers(db.getWhiteListed("White List")));
    }

    @Test
    public void aShortCodeSenderKeepsAllItsDigits() throws InterruptedException {
        // The sender "31" is a two-digit short code, stored exactly as given.
        fillInbox("31");
        addTheOnlyRow(FromMessagesBlackList.class);
        assertEquals("5551001;5552002;31;", numbers(db.getBlackListed("Black List")));
        addTheOnlyRow(FromMessagesWhiteList.class);
        // Here the white list add does move "31" off the black list, because the two numbers match
        // digit for digit.
        assertEquals("5551001;5552002;", numbers(db.getBlackListed("Black List")));
        assertEquals("5558008;5559009;31;", numbers(db.getWhiteListed("White List")));
    }

    @Test
    public void eachCallLogScreenSaysWhenTheCallLogIsEmpty() throws InterruptedException {
        for (Class<? extends Activity> screen : List.of(FromCallLogsBlackList.class, FromCallLogsWhiteList.class)) {
            ShadowToast.reset();
            // Nothing is inserted, so both screens find an empty call log.
            Robolectric.setupActivity(screen);
            // The toast comes from the background load, so the test waits for it.
            idleUntil(() -> ShadowToast.shownToastCount() > 0);
            assertEquals(screen.getSimpleName(), "The call log is empty", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void blackListAddsTheCheckedSendersAndCancelAddsNothing() throws InterruptedException {
        fillInbox(NUMBERS);
        // The same checks run over the inbox: row 1 is 5556006 and Cancel stores nothing.
        assertEquals("Add (1)", checkAndTap(FromMessagesBlackList.class, R.id.btn_cancel, 1));
        assertEquals("5551001;5552002;", numbers(db.getBlackListed("Black List")));
        assertEquals("Add (3)", checkAndTap(FromMessagesBlackList.class, R.id.btn_add, 0, 1, 2));
        assertEquals("5551001;5552002;5558008;5556006;", numbers(db.getBlackListed("Black List")));
        assertEquals("5559009;", numbers(db.getWhiteListed("White List")));
    }

    @Test
    public void whiteListAddsTheCheckedSendersAndCancelAddsNothing() throws InterruptedException {
        fillInbox(NUMBERS);
        // Row 2 is 5551001, and Cancel leaves the white list as it was.
        assertEquals("Add (1)", checkAndTap(FromMessagesWhiteList.class, R.id.btn_cancel, 2));
        assertEquals("5558008;5559009;", numbers(db.getWhiteListed("White List")));
        assertEquals("Add (3)", checkAndTap(FromMessagesWhiteList.class, R.id.btn_add, 0, 1, 2));
        assertEquals("5551001;5558008;5559009;5556006;", numbers(db.getWhiteListed("White List")));
        assertEquals("5552002;", numbers(db.getBlackListed("Black List")));
    }

    @Test
    public void upReturnsToTheScreensOwnList() {
        // Each pair gives an add-from screen and the list screen that Up must start.
        Class<?>[][] screens = {{FromCallLogsBlackList.class, MainBlackListedActivity.class},
                {FromMessagesBlackList.class, MainBlackListedActivity.class},
                {FromCallLogsWhiteList.class, MainWhiteListedActivity.class},
                {FromMessagesWhiteList.class, MainWhiteListedActivity.class}};
        for (Class<?>[] screen : screens) {
            Activity activity = Robolectric.setupActivity(screen[0].asSubclass(Activity.class));
            // Clicking the android.R.id.home menu item acts as the action bar's Up button.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertEquals(screen[1].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void draggingTheListOfOneSenderKeepsTheScreenOpen() throws InterruptedException {
        ContentValues sms = new ContentValues();
        sms.put("address", "5556006");
        sms.put("body", "hello");
        sms.put("date", 1000L);
        // A single inbox row gives the list too few rows to scroll.
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        Activity activity = Robolectric.setupActivity(FromMessagesBlackList.class);
        ListView list = open(activity, 1);
        long time = SystemClock.uptimeMillis();
        // Sends a downward drag from y 20 to 200 in steps of 20 px, with each event's time rising
        // along with y.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 20, 0));
        for (int y = 40; y <= 200; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, 50, 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The test passes only if the drag did not make the screen finish.
        assertFalse(activity.isFinishing());
    }
}
