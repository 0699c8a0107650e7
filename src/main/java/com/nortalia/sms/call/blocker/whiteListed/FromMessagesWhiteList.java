/*
 * Lets the user pick senders from the SMS inbox and add them to the white list kept through
 * DBHandler. onCreate sets up the action bar and buttons, then initViews starts
 * FetchMessagesThread, which reads one row per sender from the inbox, looks up contact names and
 * hands the rows back through CustomHandler on the UI thread to fill the list. Row taps update
 * count and checkedPositions, which drive the Add button. Add runs addToWhiteList, which matches
 * each chosen number on its trailing digits against stored rows and then turns a black-listed
 * entry white, reports one already white, or inserts a new white entry. Add and Cancel both close
 * the screen and open MainWhiteListedActivity.
 */
package com.nortalia.sms.call.blocker.whiteListed;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.nortalia.sms.call.blocker.R;
import com.nortalia.sms.call.blocker.adapter.MessageListAdapter;
import com.nortalia.sms.call.blocker.db.DBHandler;
import com.nortalia.sms.call.blocker.model.BlackWhiteListModel;
import com.nortalia.sms.call.blocker.model.ParcelableSMSLogs;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own click, item-click and scroll listener; getIDs registers it on the
 * buttons and populateMessageList registers it on the list.
 */
public class FromMessagesWhiteList extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private ListView mListView;
    private CustomHandler customHandler;
    private FetchMessagesThread fetchMessagesThread;
    private ProgressDialog progressDialogInbox;
    private MessageListAdapter messageListAdapter;
    /**
     * The list the adapter shows. After a fetch, recordsStored, listInboxMessages and
     * smsParcelLogsArray all refer to one list object, because fetchInboxSMS appends to
     * smsParcelLogsArray and returns it. That shared identity lets addToWhiteList index
     * smsParcelLogsArray by the position the list view reports.
     */
    private ArrayList<ParcelableSMSLogs> recordsStored;
    /**
     * Null until the first fetch finishes; once set, fetchInboxMessages reuses it instead of
     * starting another thread.
     */
    private ArrayList<ParcelableSMSLogs> listInboxMessages;
    private ArrayList<ParcelableSMSLogs> smsParcelLogsArray;
    private Button btnAdd, btnCancel;
    private DBHandler dbHandler;
    ContentResolver contentResolver;
    /**
     * Inbox cursor from the latest fetchInboxSMS call; it is closed in that method's finally block
     * and again in onDestroy.
     */
    private Cursor cursor;
    ArrayList<HashMap<String, String>> hashMaps;
    /**
     * Number of checked rows; updateAddButton shows it on the Add button.
     */
    int count = 0;
    /**
     * Adapter positions of the rows now checked, in the order they were checked; onItemClick adds
     * and removes them and addToWhiteList walks them.
     */
    ArrayList<Integer> checkedPositions = new ArrayList<>();
    /**
     * Set by BlackCallList and WhiteCallList and read right after them in addToWhiteList.
     */
    private boolean flagBlack = false, flagWhite = false;
    /**
     * Tag handed to the next fetch thread; stopThread switches it between 0 and 1.
     */
    private int currentTag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_from_calllog_sms);
        final ActionBar bar = getSupportActionBar();
        bar.setTitle(R.string.frm_msgs);
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        bar.setDisplayHomeAsUpEnabled(true);

        // Created before initViews starts the fetch, so the thread has a list to append to;
        // fetchInboxSMS adds to it without clearing it.
        smsParcelLogsArray = new ArrayList<ParcelableSMSLogs>();
        dbHandler = new DBHandler(this);
        contentResolver = getContentResolver();

        mListView = (ListView) findViewById(R.id.lv_calllog_sms);
        getIDs();
        initViews();
    }

    private void getIDs() {
        btnAdd = (Button) findViewById(R.id.btn_add);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean flag = false;
        // The up arrow finishes this screen, starts MainWhiteListedActivity itself, and returns
        // true so the framework does no further up handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            Intent intent = new Intent(this, MainWhiteListedActivity.class);
            startActivity(intent);
            flag = true;
        }
        else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public ArrayList<ParcelableSMSLogs> fetchInboxSMS() {

        Uri inbox = Uri.parse("content://sms/inbox");
        String[] projection = new String[]{Telephony.Sms._ID,
                Telephony.Sms.ADDRESS, Telephony.Sms.BODY,
                Telephony.Sms.DATE};
        // one row per sender, newest first
        String selection = "address IS NOT NULL) GROUP BY (address";
        String orderby = "date DESC";
        // Placed inside the parentheses of the WHERE clause, the selection reads "(address IS NOT
        // NULL) GROUP BY (address)", which groups the rows by sender. The cursor goes into the
        // field so that finally and onDestroy can close it.
        cursor = this.getContentResolver().query(inbox, new String[]{"DISTINCT " + Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE}, selection, null, orderby); // content://sms/inbox

        int counter = 0;
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
        // Any exception ends the loop, but rows added before it stay in the list. A row with no
        // body is listed with none.
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                // The getCount guard keeps the do-while from reading a row out of an empty cursor.
                if (cursor.getCount() > 0) {
                    do {
                        // One contacts query runs per row; getContactName falls back to the
                        // address itself when no contact matches.
                        String nameNum = getContactName(getApplicationContext(), cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.ADDRESS)));
                        String number = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.ADDRESS));
                        String body = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.BODY));
                        String time = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.DATE));
                        // DATE holds epoch milliseconds; the pattern keeps only the day, in the
                        // device's default time zone.
                        String date = dff.format(new Date(Long.valueOf(time)));
                        ParcelableSMSLogs smsLogData = new ParcelableSMSLogs();
                        smsLogData.setSmsName(nameNum);
                        smsLogData.setSmsNumber(number);
                        smsLogData.setSmsBody(body);
                        smsLogData.setSmsDate(date);
                        smsParcelLogsArray.add(smsLogData);
                        counter++;

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return smsParcelLogsArray;
    }

    private void initViews() {
        // The handler is built here on the UI thread, so handleMessage runs there even though the
        // fetch thread sends the message.
        customHandler = new CustomHandler(this);
        progressDialogInbox = new ProgressDialog(this);

        // Starts as an empty list so the adapter has something to show while the fetch runs.
        recordsStored = new ArrayList<>();

        populateMessageList();
    }

    public void populateMessageList() {
        // Starts the fetch before the adapter exists; the results reach the adapter later through
        // CustomHandler calling setArrayList.
        fetchInboxMessages();

        //initiate adapter
        messageListAdapter = new MessageListAdapter(this, R.layout.add_from_sms_logs_adapter, recordsStored);
        //message list hook up
        mListView.setAdapter(messageListAdapter);
        // Multiple-choice mode lets several rows stay checked at once.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        //Assign item click listener
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        mListView.setFastScrollEnabled(true);
    }

    private void showProgressDialog(String message) {
        progressDialogInbox.setMessage(message);
        // Indeterminate and not cancelable, so the dialog stays up until CustomHandler dismisses
        // it.
        progressDialogInbox.setIndeterminate(true);
        progressDialogInbox.setCancelable(false);
        progressDialogInbox.show();
    }

    private void fetchInboxMessages() {
        if (listInboxMessages == null) {
            showProgressDialog(getString(R.string.fetching_msgs));
            startThread();
        } else {
            recordsStored = listInboxMessages;
            messageListAdapter.setArrayList(recordsStored);
        }
    }

    /*Stops the fetch thread when a dialog using this listener is cancelled*/

    private DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            stopThread();
        }
    };

    public synchronized void startThread() {
        // Only one fetch thread exists at a time; a call while one is pending does nothing. Both
        // methods are synchronized, so they never interleave on fetchMessagesThread.
        if (fetchMessagesThread == null) {
            fetchMessagesThread = new FetchMessagesThread(currentTag);
            fetchMessagesThread.start();
        }
    }

    public synchronized void stopThread() {
        if (fetchMessagesThread != null) {
            Log.i("Cancel thread", "stop thread");
            FetchMessagesThread moribund = fetchMessagesThread;
            // Flipping currentTag makes the handler ignore the stopped thread's message, since
            // that thread's tag no longer matches.
            currentTag = (fetchMessagesThread.tag == 0) ? 1 : 0;
            // Clearing the field lets a later startThread launch a fresh thread.
            fetchMessagesThread = null;
            moribund.interrupt();
        }

    }

    static class CustomHandler extends Handler {

        /**
         * A weak reference, so a pending message does not keep a finished activity from being
         * collected.
         */
        private final WeakReference<FromMessagesWhiteList> activityHolder;

        public CustomHandler(FromMessagesWhiteList inboxlist) {
            activityHolder = new WeakReference<>(inboxlist);
        }

        @Override
        public void handleMessage(Message msg) {
            FromMessagesWhiteList inboxListActivity = activityHolder.get();

            // A result is applied only if it comes from the current thread and that thread's tag
            // matches currentTag.
            if ((inboxListActivity.fetchMessagesThread != null) && (inboxListActivity.currentTag == inboxListActivity.fetchMessagesThread.tag)) {
                Log.i("received result", "received result");
                // Clearing the field marks the fetch as done, so startThread may run again.
                inboxListActivity.fetchMessagesThread = null;
                // Hands over the list that the thread stored in recordsStored.
                inboxListActivity.messageListAdapter.setArrayList(inboxListActivity.recordsStored);
                inboxListActivity.progressDialogInbox.dismiss();
            }
        }
    }

    public class FetchMessagesThread extends Thread {
        /**
         * Copied from currentTag when the thread is created; CustomHandler compares the two.
         */
        public int tag = -1;

        public FetchMessagesThread(int tag) {
            this.tag = tag;
        }

        @Override
        public void run() {
            // The inbox query runs off the UI thread, and both fields are written before the
            // message is sent, so handleMessage reads the finished list.
            recordsStored = fetchInboxSMS();
            listInboxMessages = recordsStored;
            // The message carries no data; the handler reads the results from the activity's
            // fields.
            customHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The checkbox inside the tapped row; its current state decides whether the tap counts as
        // a check or an uncheck.
        CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(R.id.checked_add);

        // A checked box adds the position and raises count; an unchecked one does the reverse, so
        // count and checkedPositions change together.
        if (checkedTextView.isChecked()) {
            count++;
            checkedTextView.setChecked(true);
            checkedPositions.add(position);
            updateAddButton(count);
        } else {
            count--;
            checkedTextView.setChecked(false);
            // Integer.valueOf makes remove drop the matching value; remove(int) would drop the
            // element at that index instead.
            checkedPositions.remove(Integer.valueOf(position));
            updateAddButton(count);
        }

        Log.v("List Number", String.valueOf(position));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Cancel writes nothing, so any checked rows are discarded.
                finish();
                Intent intent1 = new Intent(this, MainWhiteListedActivity.class);
                startActivity(intent1);
                break;

            case R.id.btn_add:
                // The database writes happen on this thread before finish, so they are done before
                // MainWhiteListedActivity starts.
                addToWhiteList();
                finish();
                Intent intent = new Intent(this, MainWhiteListedActivity.class);
                startActivity(intent);
                break;
        }
    }

    public void addToWhiteList() {

        for (int i = 0; i < checkedPositions.size(); i++) {
            int position = checkedPositions.get(i);
            // The position from the list view indexes smsParcelLogsArray directly, which is the
            // same list the adapter shows.
            ParcelableSMSLogs logData = smsParcelLogsArray.get(position);
            String name = logData.getSmsName();
            String number = logData.getSmsNumber();

            // BlackCallList runs first and may change a "Black List" row to "White List", so
            // flagBlack is tested before flagWhite.
            BlackCallList(number, name);
            WhiteCallList(number);

            if (flagBlack) {
                Toast.makeText(this, getString(R.string.num_updated_bl_to_wl) + number, Toast.LENGTH_SHORT).show();
            } else if (flagWhite) {
                Toast.makeText(this, getString(R.string.num_already_wl) + number, Toast.LENGTH_SHORT).show();
            } else {
                // New rows get status "White List", the same text that WhiteCallList matches
                // case-insensitively.
                dbHandler.addBlackWhite(new BlackWhiteListModel(name, number, "White List"));
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * The button is enabled only when checkedCount is above zero; 3 gives a label like "Add (3)".
     */
    private void updateAddButton(int checkedCount) {
        String strAdd = getResources().getString(R.string.common_add);
        boolean enabled = false;
        if (checkedCount > 0) {
            enabled = true;
            strAdd = strAdd + " (" + checkedCount + ")";
        }
        this.btnAdd.setEnabled(enabled);
        this.btnAdd.setClickable(enabled);
        this.btnAdd.setText(strAdd);
    }

    /**
     * Looks for a stored "Black List" row whose number, with spaces, plus signs and hyphens
     * removed, contains up to the last eight digits of incomingnumber. The first such row is
     * rewritten as "White List" with the given name, and flagBlack records whether that happened.
     */
    private void BlackCallList(String incomingnumber, String name) {

        String num = "";
        long temp = 0;
        double x;

        try {
            // Long.valueOf throws on text with letters, such as an alphanumeric sender, and the
            // catch then compares on the whole string.
            temp = Long.valueOf(incomingnumber);

            // take up to the last eight digits of the number
            if (temp > 0) {
                // Each block takes the last digit: x is temp % 10, digit equals x, it goes in
                // front of num, and temp drops that digit. For 5551234567, eight blocks give num
                // "51234567" and leave temp at 55; 1234 stops after four blocks with "1234".
                x = temp % 10;
                int digit = (int) (temp - (temp - x));
                num = digit + num;
                temp = (long) ((temp - x) / 10);
            }

            if (temp > 0) {
                x = temp % 10;
                int digit = (int) (temp - (temp - x));
                num = digit + num;
                temp = (long) ((temp - x) / 10);
            }

            if (temp > 0) {
                x = temp % 10;
                int digit = (int) (temp - (temp - x));
                num = digit + num;
                temp = (long) ((temp - x) / 10);
            }


            if (temp > 0) {
                x = temp % 10;
                int digit = (int) (temp - (temp - x));
                num = digit + num;
                temp = (long) ((temp - x) / 10);
            }

            if (temp > 0) {
                x = temp % 10;
                int digit = (int) (temp - (temp - x));
                num = digit + num;
                temp = (long) ((temp - x) / 10);
            }

            if (temp > 0) {
                x = temp % 10;
                int digit = (int) (temp - (temp - x));
                num = digit + num;
                temp = (long) ((temp - x) / 10);
            }

            if (temp > 0) {
                x = temp % 10;
                int digit = (int) (temp - (temp - x));
                num = digit + num;
                temp = (long) ((temp - x) / 10);
            }

            if (temp > 0) {
                x = temp % 10;
                int digit = (int) (temp - (temp - x));
                num = digit + num;
                temp = (long) ((temp - x) / 10);
            }

        } catch (Exception e) {
            num = incomingnumber;
        }

        // Scans every stored row, black and white alike.
        List<BlackWhiteListModel> blacked = dbHandler.getAllRows();
        for (BlackWhiteListModel bl : blacked) {
            int id = bl.getId();
            String number = bl.getNumber();
            String status = bl.getStatus();

            // A row with id 0 counts as no match.
            if (id == 0) {
                flagBlack = false;
            } else {

                // "+1 555-123-4567" becomes "15551234567", which contains "51234567", so the
                // stored number matches the inbox number 5551234567.
                if ((number.replaceAll(" ", "")
                        .replace("+", "")
                        .replace("-", "")).contains(num) && status.equalsIgnoreCase("Black List")) {
                    flagBlack = true;
                    // Keeps the row's id and its stored number, and replaces the name with the one
                    // taken from the inbox.
                    dbHandler.updateSingleRow(new BlackWhiteListModel(id, name, number, "White List"));
                    // The break leaves flagBlack true; each non-matching row before a match resets
                    // it to false.
                    break;
                } else {
                    flagBlack = false;
                }
            }
        }
    }

    /**
     * Runs the same search as BlackCallList, but for "White List" rows, and sets only flagWhite.
     */
    private void WhiteCallList(String incomingnumber) {
        String num = "";
        long temp = 0;
        double x;

        try {

            // Same digit extraction as BlackCallList, so both compare numbers the same way.
            temp = Long.valueOf(incomingnumber);

            // take up to the last eight digits of the number
            if (temp > 0) {
                x = temp % 10;
                int digit = (int) (temp - (temp - x));
                num = digit + num;
                temp = (long) ((temp - x) / 10);
            }

            if (temp > 0) {
                x = temp % 10;
                int digit = (int) (temp - (temp - x));
                num = digit + num;
                temp = (long) ((temp - x) / 10);
            }

            if (temp > 0) {
                x = temp % 10;
                int digit = (int) (temp - (temp - x));
                num = digit + num;
                temp = (long) ((temp - x) / 10);
            }


            if (temp > 0) {
                x = temp % 10;
                int digit = (int) (temp - (temp - x));
                num = digit + num;
                temp = (long) ((temp - x) / 10);
            }

            if (temp > 0) {
                x = temp % 10;
                int digit = (int) (temp - (temp - x));
                num = digit + num;
                temp = (long) ((temp - x) / 10);
            }

            if (temp > 0) {
                x = temp % 10;
                int digit = (int) (temp - (temp - x));
                num = digit + num;
                temp = (long) ((temp - x) / 10);
            }

            if (temp > 0) {
                x = temp % 10;
                int digit = (int) (temp - (temp - x));
                num = digit + num;
                temp = (long) ((temp - x) / 10);
            }

            if (temp > 0) {
                x = temp % 10;
                int digit = (int) (temp - (temp - x));
                num = digit + num;
                temp = (long) ((temp - x) / 10);
            }

        } catch (Exception e) {
            num = incomingnumber;
        }

        List<BlackWhiteListModel> blacked=dbHandler.getAllRows();
        for(BlackWhiteListModel bl:blacked) {
            int id = bl.getId();
            String number =bl.getNumber();
            String status =bl.getStatus();

            // Only reads the table; unlike BlackCallList it changes no rows.
            if (id == 0) {
                flagWhite = false;
            } else {

                if ((number.replaceAll(" ", "")
                        .replace("+", "")
                        .replace("-", "")).contains(num) && status.equalsIgnoreCase("White List")) {
                    flagWhite= true;
                    // The break keeps flagWhite true; any later rows are not checked.
                    break;
                } else {
                    flagWhite = false;
                }
            }
        }
    }

    /**
     * Returns the display name of the first contact matching phoneNumber, the number itself when
     * no contact matches, or null when the query returns no cursor.
     */
    public String getContactName(Context context, String phoneNumber) {
        String contactName = null;
        ContentResolver cr = context.getContentResolver();
        // Uri.encode escapes characters such as "+" so the whole number fits in one path segment
        // of the lookup URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            } else {
                contactName = phoneNumber;
            }

            // The cursor is closed on both branches before returning.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();

            }
        }
        return contactName;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Closes the cursor field last set by fetchInboxSMS. The fetch thread may still be reading it
     * while the screen is paused or stopped, so it is released only here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike Cancel, Back only finishes the screen and does not start MainWhiteListedActivity.
        finish();
        super.onBackPressed();
    }
}
