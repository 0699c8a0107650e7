/*
 * Reads the device call log, shows each call in a multi-select list, and saves the checked numbers
 * to the black list through DBHandler. onCreate opens a call-log cursor with newest calls first.
 * initViews then starts a FetchCallLogsThread that turns the rows into CallLogData through
 * fetchCallLogs and posts an empty message to CustomHandler, which binds the result to the adapter
 * on the main thread and dismisses the progress dialog. The thread and the handler share
 * recordsStored, listCallLogs, fetchCallLogsThread and currentTag. Pressing Add runs
 * addToBlackList, either at once or after an interstitial ad closes, and then returns to
 * MainBlackListedActivity.
 */
package com.nortalia.sms.call.blocker.blackListed;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.nortalia.sms.call.blocker.R;
import com.nortalia.sms.call.blocker.adapter.CustomAdapterCallLogs;
import com.nortalia.sms.call.blocker.db.DBHandler;
import com.nortalia.sms.call.blocker.model.BlackWhiteListModel;
import com.nortalia.sms.call.blocker.model.CallLogData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FromCallLogsBlackList extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private ListView mListView;

    /**
     * Shown by loadCallLogs before the fetch thread starts, and dismissed by CustomHandler once a
     * current result arrives.
     */
    private ProgressDialog progressDialogCallLogs;
    /**
     * Created in initViews on the main thread, so messages sent from the fetch thread are handled
     * on the main thread.
     */
    private CustomHandler customHandler;
    /**
     * Non-null only while a fetch is pending. CustomHandler clears it when it accepts a result,
     * and stopThread clears it on cancel, which lets startThread launch a new one.
     */
    private FetchCallLogsThread fetchCallLogsThread;
    private CustomAdapterCallLogs adapterCallLogs;
    /**
     * Cache written by the fetch thread. loadCallLogs treats null as "not fetched yet" and starts
     * a thread.
     */
    private ArrayList<CallLogData> listCallLogs;
    /**
     * List handed to the adapter. It starts empty and is replaced by the list fetchCallLogs
     * returns, which is the same object as callLogsArray.
     */
    private ArrayList<CallLogData> recordsStored;

    /**
     * Number of rows currently counted as checked. onItemClick raises and lowers it, and
     * updateAddButton uses it for the Add label.
     */
    int count = 0;
    /**
     * Positions of checked rows in the list. addToBlackList uses them as indexes into
     * callLogsArray.
     */
    ArrayList<Integer> checkedPositions = new ArrayList<Integer>();
    private DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            stopThread();
        }
    };
    private Button btnAdd;
    private Button btnCancel;

    private DBHandler dbHandler;
    /**
     * Set by BlackCallList and WhiteCallList for the number being processed, then read right after
     * by addToBlackList.
     */
    private boolean flagBlack = false;
    private boolean flagWhite = false;
    /**
     * Generation tag, 0 or 1, given to each new fetch thread and compared by CustomHandler.
     */
    private int currentTag = 0;
    /**
     * Opened in onCreate and read once by fetchCallLogs, whose finally block closes it.
     */
    private Cursor cursor;
    /**
     * Collects one CallLogData per cursor row in query order. Because it is the list shown in the
     * ListView, a list position is also an index here.
     */
    private ArrayList<CallLogData> callLogsArray;
    /**
     * Scratch values overwritten for each row by fetchCallLogs on the fetch thread.
     */
    String contactName;
    String phoneNumber;
    String callType;
    String callDate;
    String callTime;
    String callDuration;
    ContentResolver contentResolver;

    private AdRequest adrequest;

    /**
     * Static and empty until onCreate fills it from a string resource.
     */
    private static String AD_UNIT_ID = "";

    private InterstitialAd interstitialAd;
    AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_from_calllog_sms);

        //Initialise AD Unit ID............
        AD_UNIT_ID = getResources().getString(R.string.inters_adid);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AD_UNIT_ID);
        Log.d("Ad ID", "ID" + AD_UNIT_ID);
        // Reloads an ad after each close, so one can be ready for the next show. onClick and
        // onBackPressed replace this listener with their own.
        interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        ActionBar bar = getSupportActionBar();
        bar.setTitle(R.string.frm_log);
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        bar.setDisplayHomeAsUpEnabled(true);



        // Must exist before the fetch thread starts, because fetchCallLogs appends to it.
        callLogsArray = new ArrayList<>();
        dbHandler = new DBHandler(this);

        contentResolver = getContentResolver();
        mListView = (ListView) findViewById(R.id.lv_calllog_sms);


        // Newest first, so position 0 in the list is the most recent call.
        String strOrder = android.provider.CallLog.Calls.DATE + " DESC";
        // A null projection returns every column; fetchCallLogs looks columns up by name. The
        // cursor is not managed by the activity, which would requery it on restart after
        // fetchCallLogs has closed it.
        cursor = getContentResolver().query(
                CallLog.Calls.CONTENT_URI,
                null, null, null, strOrder);

        // Buttons are bound before initViews, because onItemClick, which populateCallLogList
        // registers, calls updateAddButton on btnAdd.
        getIDs();
        initViews();
    }

    private void getIDs() {

        btnAdd = (Button) findViewById(R.id.btn_add);
        btnCancel = (Button) findViewById(R.id.btn_cancel);

        btnCancel.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

    }

    /**
     * Builds a fresh AdRequest for each load. isLoaded turns true only later, when the load
     * finishes.
     */
    public void requestNewInterstitial() {
        adrequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adrequest);

    }

    /***** Setting Home Button ******/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes this screen and starts MainBlackListedActivity explicitly. Other
        // items go to the superclass.
        boolean retValue = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
            startActivity(new Intent(FromCallLogsBlackList.this, MainBlackListedActivity.class));
        } else {
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel leaves without saving anything.
            case R.id.btn_cancel:
                finish();
                startActivity(new Intent(FromCallLogsBlackList.this, MainBlackListedActivity.class));
                break;
            // If an ad is ready, it is shown and saving waits for its close callback. Otherwise
            // the selection is saved and the screen left at once.
            case R.id.btn_add:

                if (interstitialAd.isLoaded() && interstitialAd != null) {
                    interstitialAd.show();
                } else {
                    requestNewInterstitial();
                    addToBlackList();
                    finish();
                    startActivity(new Intent(FromCallLogsBlackList.this, MainBlackListedActivity.class));
                }
                // Replaces the reload-only listener from onCreate. When the shown ad is closed,
                // this saves the checked numbers, loads the next ad and returns to the main list.
                interstitialAd.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        requestNewInterstitial();
                        addToBlackList();
                        finish();
                        startActivity(new Intent(FromCallLogsBlackList.this, MainBlackListedActivity.class));
                    }
                });

                break;
        }
    }


    /**
     * Runs on the fetch thread. Each row's number, cached name, type, date in milliseconds and
     * duration in seconds become one CallLogData. An exception on any row ends the loop, but rows
     * already added are kept. The finally block closes the cursor in every case. The returned
     * object is callLogsArray itself.
     */
    public ArrayList<CallLogData> fetchCallLogs() {
        // Formats use the default locale and time zone. The time is 12-hour with an AM/PM marker.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm aa");
        try {
            if (cursor != null) {
                // The Toast goes through runOnUiThread because this code runs off the main thread.
                // With zero rows the loop adds nothing and an empty list is returned.
                if (cursor.getCount() == 0) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(FromCallLogsBlackList.this, R.string.no_call_logs_list, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                // The name column index is looked up once and reused for every row.
                int name = cursor
                        .getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME);

                while (cursor.moveToNext()) {
                    Bitmap icon = null;
                    Bitmap defaultImage = null;

                    phoneNumber = cursor.getString(cursor
                            .getColumnIndex(android.provider.CallLog.Calls.NUMBER));
                    // CACHED_NAME is null for numbers without a saved contact, so the number
                    // itself is shown as the name.
                    contactName = phoneNumber;
                    if (cursor.getString(name) != null) {
                        contactName = cursor.getString(name);
                    }

                    callType = cursor.getString(cursor
                            .getColumnIndex(android.provider.CallLog.Calls.TYPE));

                    // DATE holds epoch milliseconds as text. The same value is formatted once as a
                    // date and once as a time.
                    callDate = sdfDate.format(new Date(Long.valueOf(cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.DATE)))));
                    callTime = sdfTime.format(new Date(Long.valueOf(cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.DATE)))));
                    callDuration = getSecondTime(cursor
                            .getString(cursor
                                    .getColumnIndex(android.provider.CallLog.Calls.DURATION)));

                    // The default contact image is decoded again for every row.
                    defaultImage = BitmapFactory.decodeResource(getResources(), R.mipmap.default_call_log_contact_image);

                    // Types other than outgoing, incoming and missed match no case and leave icon
                    // null.
                    int cTypeCode = Integer.parseInt(callType);

                    switch (cTypeCode) {
                        case CallLog.Calls.OUTGOING_TYPE:
                            icon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_call_outgoing);
                            break;
                        case CallLog.Calls.INCOMING_TYPE:
                            icon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_call_incmoing);
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                            icon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_call_missed);
                            break;

                    }

                    CallLogData callData = new CallLogData();
                    // The label is added here, so getSecondTime's value such as "0:1:5" is shown
                    // as "Call Duration: 0:1:5".
                    callData.setCallDuration("Call Duration: " + callDuration);
                    callData.setCallType(icon);
                    callData.setCallDate(callDate);
                    callData.setCallTime(callTime);
                    callData.setDetailImage(defaultImage);
                    callData.setCallNumber(phoneNumber);
                    callData.setCallNameNumber(contactName);
                    callLogsArray.add(callData);
                }
            } else {
                Log.e("Cursor close 1", "----------------");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return callLogsArray;
    }

    /**
     * The handler is created before populateCallLogList starts the thread, so run() has a handler
     * to post to.
     */
    private void initViews() {
        // this is how we make this activity available to our customHandler
        customHandler = new CustomHandler(this);
        progressDialogCallLogs = new ProgressDialog(this);

        recordsStored = new ArrayList<CallLogData>();

        populateCallLogList();
    }


    /**
     * loadCallLogs runs first. On the first call, listCallLogs is null, so it only starts the
     * fetch, and the adapter is built around the still empty recordsStored. CHOICE_MODE_MULTIPLE
     * makes the ListView track each row's checked state.
     */
    public void populateCallLogList() {
        loadCallLogs();
        adapterCallLogs = new CustomAdapterCallLogs(this, R.layout.add_from_call_logs_adapter, recordsStored);
        mListView.setAdapter(adapterCallLogs);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        mListView.setFastScrollEnabled(true);

    }


    /**
     * Not cancelable, so the dialog stays up until CustomHandler dismisses it.
     */
    private void showProgressDialog(String message) {

        progressDialogCallLogs.setMessage(message);
        progressDialogCallLogs.setIndeterminate(true);
        progressDialogCallLogs.setCancelable(false);
        progressDialogCallLogs.show();
    }

    private void loadCallLogs() {

        if (listCallLogs == null) {
            showProgressDialog(getString(R.string.fetching_call_logs));
            startThread();
        } else {
            recordsStored = listCallLogs;
            adapterCallLogs.setArrayList(recordsStored);
        }
    }


    /**
     * Synchronized with stopThread, so the null check and the assignment of fetchCallLogsThread
     * cannot interleave with a cancel.
     */
    public synchronized void startThread() {
        // Only one fetch thread runs at a time. It gets currentTag as its tag.
        if (fetchCallLogsThread == null) {
            fetchCallLogsThread = new FetchCallLogsThread(currentTag);
            fetchCallLogsThread.start();
        }
    }

    /**
     * interrupt() only sets the thread's flag, and fetchCallLogs never reads it. The stale result
     * is dropped because CustomHandler sees a null fetchCallLogsThread or a changed tag.
     */
    public synchronized void stopThread() {
        if (fetchCallLogsThread != null) {
            Log.i("Cancel thread", "stop thread");
            FetchCallLogsThread moribund = fetchCallLogsThread;
            // Flips the generation tag between 0 and 1. A result from the thread being cancelled
            // then carries a tag that no longer equals currentTag, and CustomHandler ignores it.
            this.currentTag = fetchCallLogsThread.tag == 0 ? 1 : 0;
            fetchCallLogsThread = null;
            moribund.interrupt();
        }
    }

    // This function converts seconds to time in hours,minutes,seconds
    public static String getSecondTime(String totalSeconds) {
        int seconds = Integer.parseInt(totalSeconds) % 60;
        int totalMinutes = Integer.parseInt(totalSeconds) / 60;
        int minutes = totalMinutes % 60;
        int hours = totalMinutes / 60;
        return hours + ":" + minutes + ":" + seconds;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        CheckedTextView checkBox = (CheckedTextView) view.findViewById(R.id.checked_add);

        if (checkBox.isChecked()) {
            count++;
            checkBox.setChecked(true);
            checkedPositions.add(position);
            updateAddButton(count);
        } else {
            count--;
            checkBox.setChecked(false);
            // Integer.valueOf is used to remove the entry equal to position. Passing a plain int
            // would instead remove by index.
            checkedPositions.remove(Integer.valueOf(position));
            updateAddButton(count);
        }
        Log.v("List Number", String.valueOf(position));
    }

    /**
     * Each checked position picks the call at that index in callLogsArray. Rows are read again
     * from the database for every number, so if the same number is checked twice, the first pass
     * inserts it and the second finds it through BlackCallList and only shows a toast.
     */
    public void addToBlackList() {
        for (int i = 0; i < checkedPositions.size(); i++) {

            int indexPosition = checkedPositions.get(i);

            CallLogData dataValue = callLogsArray.get(indexPosition);
            String name = dataValue.getCallNameNumber();
            String number = dataValue.getCallNumber();
            // BlackCallList runs before WhiteCallList so an entry already on the black list is
            // reported rather than changed. If flagWhite is set, the row was already converted
            // inside WhiteCallList, and only the last branch inserts a new row.
            BlackCallList(number);
            WhiteCallList(number, name);
            if (flagBlack) {
                Toast.makeText(FromCallLogsBlackList.this, getString(R.string.num_already_bl) + number, Toast.LENGTH_SHORT).show();
            } else if (flagWhite) {
                Toast.makeText(FromCallLogsBlackList.this,
                        getString(R.string.num_update_wl_to_bl) + number, Toast.LENGTH_SHORT).show();
            } else {
                // The status text "Black List" is what BlackCallList compares against,
                // case-insensitively.
                dbHandler.addBlackWhite(new BlackWhiteListModel(name, number, "Black List"));
            }


        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    /**
     * With zero checks the button is disabled and shows the plain label. Three checks give the
     * label followed by " (3)".
     */
    private void updateAddButton(int checkedCount) {

        String text = getResources().getString(R.string.common_add);
        boolean visible = checkedCount > 0;

        if (visible) {
            text += " (" + checkedCount + ")";
        }

        btnAdd.setEnabled(visible);
        btnAdd.setClickable(visible);
        btnAdd.setText(text);
    }

    //Comparing Same Call Number
    private void BlackCallList(String incomingnumber) {
        String num = "";

        try {
            long temp = Long.valueOf(incomingnumber);

            // Each block peels off the last digit while the value is above 0 and prepends it, so
            // the eight blocks keep at most the last eight digits. "919876543210" gives
            // "76543210"; "123" gives "123".
            if (temp > 0) {
                // d is the last digit, and i works out to that same digit. Subtracting d and
                // dividing by ten drops it. For 123, d is 3 and temp1 is 12.
                double d = temp % 10;
                int i = (int) (temp - (temp - d));
                long temp1 = (long) ((temp - d) / 10);
                num = i + num;
                temp = temp1;
            }

            if (temp > 0) {
                double d = temp % 10;
                int i = (int) (temp - (temp - d));
                long temp1 = (long) ((temp - d) / 10);
                num = i + num;
                temp = temp1;
            }

            if (temp > 0) {
                double d = temp % 10;
                int i = (int) (temp - (temp - d));
                long temp1 = (long) ((temp - d) / 10);
                num = i + num;
                temp = temp1;
            }

            if (temp > 0) {
                double d = temp % 10;
                int i = (int) (temp - (temp - d));
                long temp1 = (long) ((temp - d) / 10);
                num = i + num;
                temp = temp1;
            }

            if (temp > 0) {
                double d = temp % 10;
                int i = (int) (temp - (temp - d));
                long temp1 = (long) ((temp - d) / 10);
                num = i + num;
                temp = temp1;
            }

            if (temp > 0) {
                double d = temp % 10;
                int i = (int) (temp - (temp - d));
                long temp1 = (long) ((temp - d) / 10);
                num = i + num;
                temp = temp1;
            }

            if (temp > 0) {
                double d = temp % 10;
                int i = (int) (temp - (temp - d));
                long temp1 = (long) ((temp - d) / 10);
                num = i + num;
                temp = temp1;
            }

            if (temp > 0) {
                double d = temp % 10;
                int i = (int) (temp - (temp - d));
                long temp1 = (long) ((temp - d) / 10);
                num = i + num;
                temp = temp1;
            }
        } catch (Exception e) {
            num = incomingnumber;
        }


        // Reset before the scan, so an empty table or no match leaves it false.
        flagBlack = false;
        List<BlackWhiteListModel> blacked = dbHandler.getAllRows();
        for (BlackWhiteListModel blackWhite : blacked) {
            int id = blackWhite.getId();
            String number = blackWhite.getNumber();
            String status = blackWhite.getStatus();
            // Rows with id 0 never match, and an empty number, from a private caller, matches no
            // row. The loop stops at the first black-list match, so flagBlack reflects only
            // whether some match exists.
            if (id == 0) {
                flagBlack = false;
            } else if (!TextUtils.isEmpty(num) && number.replaceAll(" ", "").replace("+", "").replace("-", "").contains(num) && status.equalsIgnoreCase("Black List")) {
                flagBlack = true;
                break;
            } else {
                flagBlack = false;
            }
        }
    }

    //If call Number is in WHiteList then remove From WhiteList and add to BlackList
    private void WhiteCallList(String incomingnumber, String name) {
        String num = "";

        try {
            long temp = Long.valueOf(incomingnumber);

            // Same suffix extraction as in BlackCallList. Both must stay identical, or the
            // black-list and white-list checks would compare different keys for the same number.
            if (temp > 0) {
                double d = temp % 10;
                int i = (int) (temp - (temp - d));
                long temp1 = (long) ((temp - d) / 10);
                num = i + num;
                temp = temp1;
            }

            if (temp > 0) {
                double d = temp % 10;
                int i = (int) (temp - (temp - d));
                long temp1 = (long) ((temp - d) / 10);
                num = i + num;
                temp = temp1;
            }

            if (temp > 0) {
                double d = temp % 10;
                int i = (int) (temp - (temp - d));
                long temp1 = (long) ((temp - d) / 10);
                num = i + num;
                temp = temp1;
            }

            if (temp > 0) {
                double d = temp % 10;
                int i = (int) (temp - (temp - d));
                long temp1 = (long) ((temp - d) / 10);
                num = i + num;
                temp = temp1;
            }

            if (temp > 0) {
                double d = temp % 10;
                int i = (int) (temp - (temp - d));
                long temp1 = (long) ((temp - d) / 10);
                num = i + num;
                temp = temp1;
            }

            if (temp > 0) {
                double d = temp % 10;
                int i = (int) (temp - (temp - d));
                long temp1 = (long) ((temp - d) / 10);
                num = i + num;
                temp = temp1;
            }

            if (temp > 0) {
                double d = temp % 10;
                int i = (int) (temp - (temp - d));
                long temp1 = (long) ((temp - d) / 10);
                num = i + num;
                temp = temp1;
            }

            if (temp > 0) {
                double d = temp % 10;
                int i = (int) (temp - (temp - d));
                long temp1 = (long) ((temp - d) / 10);
                num = i + num;
                temp = temp1;
            }
        } catch (Exception e) {
            num = incomingnumber;
        }

        // Reset so that a number without a white-list match leaves flagWhite false for
        // addToBlackList.
        flagWhite = false;
        List<BlackWhiteListModel> blacked = dbHandler.getAllRows();
        for (BlackWhiteListModel blackWhite : blacked) {
            int id = blackWhite.getId();
            String number = blackWhite.getNumber();
            String status = blackWhite.getStatus();
            if (id == 0) {
                flagWhite = false;
            } else if (!TextUtils.isEmpty(num) && number.replaceAll(" ", "").replace("+", "").replace("-", "").contains(num) && status.equalsIgnoreCase("White List")) {
                flagWhite = true;
                // Keeps the row id and its stored number, but replaces the stored name with the
                // call-log name and sets the status to black list.
                dbHandler.updateSingleRow(new BlackWhiteListModel(id, name, number, "Black List"));
                break;
            } else {
                flagWhite = false;
            }
        }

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
     * The fetch thread may still be reading the cursor while the screen is paused or stopped, so it
     * is released only here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cursor.close();
    }

    @Override
    public void onBackPressed() {

        if (interstitialAd.isLoaded() && interstitialAd != null) {
            interstitialAd.show();
        } else {
            requestNewInterstitial();
            finish();
        }
        // Replaces the current listener so that closing the ad requests a new one and finishes the
        // activity.
        interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
                finish();
            }
        });
        super.onBackPressed();

    }

    /**
     * Static, and holds the activity only through a WeakReference, so queued messages do not keep
     * a destroyed activity in memory.
     */
    static class CustomHandler extends Handler {

        private final WeakReference<FromCallLogsBlackList> activityHolder;

        public CustomHandler(FromCallLogsBlackList activity) {
            activityHolder = new WeakReference<FromCallLogsBlackList>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            FromCallLogsBlackList activity = activityHolder.get();

            // A result is applied only if the thread is still current and its tag matches currentTag.
            // This drops output from a stopped thread.
            if (activity.fetchCallLogsThread != null) {

                // On a match, clearing fetchCallLogsThread lets startThread run again.
                // recordsStored was written by the fetch thread before it sent the message, so the
                // adapter receives the finished list.
                if (activity.currentTag == activity.fetchCallLogsThread.tag) {
                    Log.i("received result", "received result");
                    activity.fetchCallLogsThread = null;
                    activity.adapterCallLogs.setArrayList(activity.recordsStored);
                    activity.progressDialogCallLogs.dismiss();
                }
            }
        }
    }


    /**
     * Inner class, so run() writes recordsStored and listCallLogs on the activity directly.
     */
    public class FetchCallLogsThread extends Thread {

        /**
         * Starts at -1 until the constructor copies currentTag into it.
         */
        public int tag = -1;

        public FetchCallLogsThread(int tag) {
            this.tag = tag;
        }

        @Override
        public void run() {

            recordsStored = fetchCallLogs();

            // Caching the result lets loadCallLogs reuse it instead of querying again. The
            // cursor is closed after one pass, so it cannot be read twice.
            listCallLogs = recordsStored;

            // CustomHandler reads no message fields, so only the arrival of the message matters.
            customHandler.sendEmptyMessage(0);
        }

    }

}
