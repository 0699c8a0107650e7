package com.nortalia.sms.call.blocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.nortalia.sms.call.blocker.db.DBHandler;
import com.nortalia.sms.call.blocker.model.BlackWhiteListModel;
import com.nortalia.sms.call.blocker.model.BlockingMode;
import com.nortalia.sms.call.blocker.services.BackgroundServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: opens the launcher as a user does and runs the service that it starts, as
 * Android would, so that the service's receivers get the phone's broadcasts; reads list rows.
 */
public class Launch {

    public static MainActivity launcher() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        return activity;
    }

    public static void runStartedService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(BackgroundServices.class, started).create().startCommand(0, 1);
    }

    /**
     * Installs the phone with the contact Carol (5553003), puts Ann (5551001) on the black list
     * and Bob (5552002) on the white list, and opens the launcher.
     */
    public static DBHandler phoneWithLists() {
        phone.Phone.install();
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.addBlackWhite(new BlackWhiteListModel("Ann", "5551001", "Black List"));
        db.addBlackWhite(new BlackWhiteListModel("Bob", "5552002", "White List"));
        phone.Phone.addContact("Carol", "5553003", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        launcher();
        return db;
    }

    /** Stores the blocking mode with the given text, as the mode dialog does. */
    public static void mode(int text) {
        Application app = RuntimeEnvironment.getApplication();
        new DBHandler(app).updateListOption(new BlockingMode(1, app.getString(text)));
    }

    /** The text of the view with this id in the list's row at this position. */
    public static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
