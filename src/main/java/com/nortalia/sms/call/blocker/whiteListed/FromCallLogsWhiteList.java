/*
 * Lists the device call log in a multi-select screen and adds the chosen numbers to the white list
 * kept by DBHandler. onCreate queries the call log, newest first, and initViews starts
 * FetchCallLogsThread behind a progress dialog; the thread fills callLogsArray through
 * fetchCallLogs and signals CustomHandler, which gives the list to the adapter on the main thread.
 * Row clicks keep checkedPositions and count in step with the list's checked rows, which drive the
 * Add button. Add, either directly or after an interstitial ad closes, runs addToWhiteList, which
 * checks each number with BlackCallList and then WhiteCallList before inserting it. The cursor
 * must be queried before the thread starts, and positions index callLogsArray because the adapter
 * shows that same list object.
 */
package com.nortalia.sms.call.blocker.whiteListed;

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

/**
 * The two scroll callbacks are implemented empty; row clicks and the two buttons carry the
 * behaviour.
 */
public class FromCallLogsWhiteList extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener, AbsListView.OnScrollListener{

    private ListView mListView;
    /**
     * fetchCallLogs fills this list and returns it, and the adapter then shows that same object,
     * so a list position is also an index here.
     */
    private ArrayList<CallLogData> callLogsArray;
    private Button btnAdd, btnCancel;
    private CustomAdapterCallLogs adapter;
    /**
     * Scratch values overwritten for each cursor row in fetchCallLogs before being copied into a
     * CallLogData.
     */
    String contactName, phoneNumber, callDate, callTime, callType,callDuration,imageThumbNail;
    ContentResolver contentResolver;
    private Cursor cursor;
    AdView adView;
    /**
     * Number of rows currently checked; checkedPositions holds their list positions in the order
     * they were checked.
     */
    int count=0;
    ArrayList<Integer> checkedPositions=new ArrayList<Integer>();

    /**
     * Filled from the inters_adid string resource in onCreate, before the interstitial is given
     * its unit id.
     */
    private static String AD_UNIT_ID="";
    private InterstitialAd interstitialAd;
    private AdRequest adrequest;
    private DBHandler dbHandler;
    /**
     * Set by BlackCallList and WhiteCallList for one number and read straight after them in
     * addToWhiteList.
     */
    private boolean flagBlack=false, flagWhite=false;


    private CustomAdapterCallLogs adapterCallLogs;
    private ProgressDialog progressDialogCallLogs;
    /**
     * recordsStored is the list handed to the adapter; listCallLogs keeps the fetched result so
     * loadCallLogs can reuse it instead of starting another fetch.
     */
    private ArrayList<CallLogData> recordsStored, listCallLogs;

    private FetchCallLogsThread fetchCallLogsThread;
    /**
     * Holds 0 or 1; a new fetch thread takes this value as its tag, and stopThread flips it.
     */
    private int currentTag=0;

    private CustomHandler customHandler;

    static int MY_INT=0;
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_from_calllog_sms);

        // The listener set here asks for a fresh ad after each close; onClick and onBackPressed
        // later replace it with listeners that also leave the screen.
        AD_UNIT_ID=getResources().getString(R.string.inters_adid);
        interstitialAd=new InterstitialAd(this);
        interstitialAd.setAdUnitId(AD_UNIT_ID);
        Log.d("Ad ID", "ID"+AD_UNIT_ID);
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();

        // The up arrow enabled here is handled by the android.R.id.home case in
        // onOptionsItemSelected.
        ActionBar bar = getSupportActionBar();
        bar.setTitle(R.string.frm_log);
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        bar.setDisplayHomeAsUpEnabled(true);
        callLogsArray=new ArrayList<CallLogData>();
        dbHandler=new DBHandler(this);
        contentResolver=getContentResolver();
        mListView=(ListView) findViewById(R.id.lv_calllog_sms);
        // Get the Call Logs (Date Descending)
        String strOrder = android.provider.CallLog.Calls.DATE + " DESC";
        // Newest calls come first, and list positions follow this order. The cursor is not
        // managed by the activity, which would requery it on restart after fetchCallLogs has
        // closed it.
        cursor = getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, null,null,null,strOrder);
        // The cursor must already be queried at this point, because initViews starts the thread
        // that reads it.
        getIDs();
        initViews();
    }

    /**
     * Both buttons report to this activity, and onClick tells them apart by view id.
     */
    private void getIDs()
    {
        btnAdd=(Button) findViewById(R.id.btn_add);
        btnCancel=(Button) findViewById(R.id.btn_cancel);

        btnCancel.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
    }

    /**
     * A fresh request is built on each call and loaded into the single interstitial instance.
     */
    public void requestNewInterstitial(){
        adrequest=new AdRequest.Builder().build();
        interstitialAd.loadAd(adrequest);
    }


    /**
     * Home finishes this screen and explicitly starts MainWhiteListedActivity rather than relying
     * on the back stack.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = false;
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                startActivity(new Intent(FromCallLogsWhiteList.this, MainWhiteListedActivity.class));
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }




    @Override
    public void onClick(View v) {
        switch(v.getId()) {

            case R.id.btn_cancel:
                finish();
                startActivity(new Intent(FromCallLogsWhiteList.this, MainWhiteListedActivity.class));
                break;

            case R.id.btn_add:

                // When an ad is ready it is only shown here; the listener set below then adds the
                // numbers and leaves once the ad closes. Without a ready ad the numbers are added
                // at once.
                if (interstitialAd.isLoaded() && interstitialAd != null) {
                    interstitialAd.show();
                }
                else{
                    requestNewInterstitial();
                    addToWhiteList();
                    finish();
                    startActivity(new Intent(FromCallLogsWhiteList.this, MainWhiteListedActivity.class));
                }
                // Setting this after show() is early enough, since onAdClosed can only fire once
                // the user dismisses the ad.
                interstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed() {
                        requestNewInterstitial();
                        addToWhiteList();
                        finish();
                        startActivity(new Intent(FromCallLogsWhiteList.this, MainWhiteListedActivity.class));
                    }
                });

                break;
            default:
                break;
        }
    }

    // Fetch Call logs from provider
    public  ArrayList<CallLogData>  fetchCallLogs(){
        // Time is 12-hour with an AM/PM marker, date is year-month-day; both are formatted from
        // the same DATE value.
        SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm aa");
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        try
        {
            if (cursor != null)
            {
                // This runs on the fetch thread, so the toast is posted to the UI thread; with no
                // rows the loop adds nothing and an empty list is returned.
                if (cursor.getCount()==0) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(FromCallLogsWhiteList.this, R.string.no_call_logs_list,Toast.LENGTH_LONG).show();
                        }
                    });

                }
                // The cached-name column index is looked up once; the other columns are looked up
                // again on each row.
                int name= cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);

                while (cursor.moveToNext()) {

                    // Read the values from cursor
                    phoneNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                    // The number stands in for the name when the call log holds no cached name.
                    contactName = phoneNumber;

                    if (cursor.getString(name) != null)
                        contactName = cursor.getString(name);

                    callType = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));

                    // CallLog.Calls.DATE holds milliseconds since the epoch; it is read as text
                    // and parsed back to a long for Date.
                    callDate = sdfDate.format(new Date(Long.valueOf(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE)))));
                    callTime = sdfTime.format(new Date(Long.valueOf(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE)))));
                    // CallLog.Calls.DURATION is in seconds; getSecondTime turns it into h:m:s.
                    callDuration=getSecondTime(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION)));

                    // Decoding of Bitmap required to show default icon image
                    Bitmap imageDetail=BitmapFactory.decodeResource(getResources(), R.mipmap.default_call_log_contact_image);
                    Bitmap imageType=null;

                    // Switch for image call logs type
                    int cTypeCode = Integer.parseInt(callType);

                    switch (cTypeCode) {

                        case CallLog.Calls.OUTGOING_TYPE:
                            imageType=BitmapFactory.decodeResource(getResources(), R.mipmap.icon_call_outgoing);
                            break;


                        case CallLog.Calls.INCOMING_TYPE:
                            imageType=BitmapFactory.decodeResource(getResources(), R.mipmap.icon_call_incmoing);
                            break;

                        case CallLog.Calls.MISSED_TYPE:
                            imageType=BitmapFactory.decodeResource(getResources(), R.mipmap.icon_call_missed);
                            break;
                    }


                    // Add all parameters to Call Logs class and finally to array
                    CallLogData callData = new CallLogData();
                    // Only the duration is stored with a label prefix; the other fields are stored
                    // as formatted.
                    callData.setCallDuration("Call Duration: "+callDuration);
                    callData.setCallType(imageType);
                    callData.setCallDate(callDate);
                    callData.setCallTime(callTime);
                    callData.setDetailImage(imageDetail);
                    callData.setCallNumber(phoneNumber);
                    callData.setCallNameNumber(contactName);
                    // Rows are appended in cursor order, newest first, which is the order the list
                    // shows them in.
                    callLogsArray.add(callData);


                }
            } else {
                Log.e("Cursor close 1","----------------");
            }
        }
        catch (Exception e)  {
            e.printStackTrace();
        }
        finally {
            // The cursor is read in a single pass and closed here, so it cannot serve a second
            // fetch.
            cursor.close();
        }
        return callLogsArray;
    }

    // Initiate adapter view with Handler and background tasks queing
    private void initViews() {
        // The handler is created on the main thread, so handleMessage runs there and may touch
        // views and the dialog.
        customHandler = new CustomHandler(this);
        progressDialogCallLogs = new ProgressDialog(this);
        // The adapter starts with this empty list until the fetch thread finishes.
        recordsStored = new ArrayList<CallLogData>();
        populateCallLogList();
    }


    // Start fetching and attach the adapter to the list view
    public void populateCallLogList() {

        // The fetch thread is started before the adapter exists; the handler later swaps the
        // fetched list into the adapter with setArrayList.
        loadCallLogs();
        adapterCallLogs = new CustomAdapterCallLogs(this,R.layout.add_from_call_logs_adapter, recordsStored);
        mListView.setAdapter(adapterCallLogs);
        // In multiple-choice mode the ListView flips a row's checked state before onItemClick
        // runs, and onItemClick reads that state.
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        mListView.setFastScrollEnabled(true);
    }

    // Show when background thread tasks running in progress
    private void showProgressDialog(String message) {
        // The dialog cannot be cancelled by the user; CustomHandler dismisses it when the fetch
        // result arrives.
        progressDialogCallLogs.setMessage(message);
        progressDialogCallLogs.setIndeterminate(true);
        progressDialogCallLogs.setCancelable(false);
        progressDialogCallLogs.show();
    }

    // Stops the fetch thread when the dialog is cancelled
    private DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            stopThread();
        }
    };


    private void loadCallLogs() {

        // listCallLogs is null until a fetch thread has finished, so the first call always starts
        // a fetch.
        if (listCallLogs == null) {
            showProgressDialog(getString(R.string.fetching_call_logs));
            startThread();
        } else {
            recordsStored = listCallLogs;
            adapterCallLogs.setArrayList(recordsStored);
        }
    }


    // Thread starting to fetch call logs from cursor in background
    public class FetchCallLogsThread extends Thread {
        /**
         * Compared with currentTag when the result reaches the handler.
         */
        public int tag = -1;

        /**
         * The tag is fixed when the thread is created, so it records the currentTag value at
         * start.
         */
        public FetchCallLogsThread(int tag) {
            this.tag = tag;
        }

        @Override
        public void run() {
            // The fetch and both field assignments happen on this thread; only the empty message
            // moves the rest of the work to the main thread.
            recordsStored = fetchCallLogs();
            listCallLogs = recordsStored;
            customHandler.sendEmptyMessage(0);
        }
    }


    // On task completed assicated adapter updating it
    static class CustomHandler extends Handler {
        /**
         * A weak reference keeps the handler from holding the activity alive.
         */
        private final WeakReference<FromCallLogsWhiteList> activityHolder;

        public CustomHandler(FromCallLogsWhiteList activity) {
            activityHolder = new WeakReference<FromCallLogsWhiteList>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FromCallLogsWhiteList activity = activityHolder.get();
            // The tag check drops results from a thread that stopThread has cancelled, because
            // currentTag no longer equals that thread's tag.
            if (activity.fetchCallLogsThread != null
                    && activity.currentTag == activity.fetchCallLogsThread.tag) {
                Log.i("received result", "received result");

                // Clearing the field lets startThread start a new fetch later.
                activity.fetchCallLogsThread = null;
                // Replaces the adapter's empty starting list with the fetched rows.
                activity.adapterCallLogs.setArrayList(activity.recordsStored);
                activity.progressDialogCallLogs.dismiss();
            }
        }
    }
    // Fetch Thread startes
    public synchronized void startThread() {
        // A second call while a thread is running does nothing.
        if (fetchCallLogsThread == null) {
            fetchCallLogsThread = new FetchCallLogsThread(currentTag);
            fetchCallLogsThread.start();
        }
    }

    // Fetch Thread stopped
    public synchronized void stopThread() {
        if (fetchCallLogsThread != null) {
            Log.i("Cancel thread", "stop thread");

            // interrupt() does not halt the cursor loop, because fetchCallLogs never tests for
            // interruption; the handler's tag check is what discards the late result.
            FetchCallLogsThread moribund = fetchCallLogsThread;
            // Toggles currentTag between 0 and 1 so the next thread's tag differs from the
            // cancelled one.
            currentTag = fetchCallLogsThread.tag == 0 ? 1 : 0;
            fetchCallLogsThread = null;
            moribund.interrupt();

        }
    }

    // seconds to h:m:s
    public static String getSecondTime(String totalSeconds)
    {
        // Example: "3725" gives s = 5, min = 62, m = 2, h = 1, returning "1:2:5", with no zero
        // padding. Text that is not a number throws, and fetchCallLogs catches it.
        int sec=Integer.parseInt(totalSeconds);
        int s=sec%60;
        int min=(Integer.parseInt(totalSeconds))/60;
        int m=min%60;
        int h=min/60;
        return h+":"+m+":"+s;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        int pos = position;
        CheckedTextView checkItem=(CheckedTextView)v.findViewById(R.id.checked_add);

        // The checked state read here has already been flipped by the ListView, so count and
        // checkedPositions follow it.
        if(checkItem.isChecked()) {

            count++;
            checkItem.setChecked(true);
            checkedPositions.add(position);
            updateAddButton(count);
        }
        else
        {
            count--;
            checkItem.setChecked(false);
            // The cast to Object makes remove() delete the value position rather than the element
            // at that index.
            checkedPositions.remove((Object)position);
            updateAddButton(count);
        }
        Log.v("List Number", String.valueOf(pos));
    }

    // add checked Call Numbers and Names to the White List
    public void addToWhiteList(){

        // Positions are handled in the order the rows were checked.
        for (int i = 0; i < checkedPositions.size(); i++) {

            int position=checkedPositions.get(i);
            // Works because the list positions are indexes into callLogsArray, the same list the
            // adapter shows.
            CallLogData logData=callLogsArray.get(position);
            String name=logData.getCallNameNumber();
            String number=logData.getCallNumber();

            // BlackCallList runs first and can turn a Black List row into a White List row.
            // flagBlack is then tested before flagWhite, so such a number shows the update message
            // rather than the already-listed one.
            BlackCallList(number, name);
            WhiteCallList(number);

            if(flagBlack)
            {
                Toast.makeText(this, getString(R.string.num_updated_bl_to_wl)+number, Toast.LENGTH_SHORT).show();
            }
            else
            {
                if(flagWhite)
                {
                    Toast.makeText(this, getString(R.string.num_already_wl)+number, Toast.LENGTH_SHORT).show();
                }
                else{
                    // A new row is only inserted when the number matched no Black List row and no
                    // White List row.
                    dbHandler.addBlackWhite(new BlackWhiteListModel(name, number, "White List"));
                }
            }
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private void updateAddButton(int checkedCount)
    {
        // With one or more rows checked, the label gets the count in brackets, for example " (3)";
        // with none, the button is disabled and shows the plain label.
        String strAdd = getResources().getString(R.string.common_add);
        boolean enabled = false;
        if (checkedCount > 0)
        {
            enabled = true;
            strAdd = strAdd + " (" + checkedCount + ")";
        }
        btnAdd.setEnabled(enabled);
        btnAdd.setClickable(enabled);
        btnAdd.setText(strAdd);
    }

    // Moves a matching Black List entry to the White List, using up to the last 8 digits of the number
    private void BlackCallList(String incomingnumber, String smsname){

        // The key stays empty when the parsed number is zero or negative, because no digit block
        // runs.
        String num="";

        try {
            // Keeps up to the last 8 digits of the number as the match key, one digit per block,
            // while the remaining value is above 0. For 5551234567 the key is "51234567"; for 123
            // it is "123".
            long temp = Long.valueOf(incomingnumber);

            if(temp>0){

                // x is the last digit, and temp-(temp-x) equals x again. Example: temp 123 gives x
                // = 3, num "3", then temp 12.
                double x=(temp%10);
                int x1=(int)(temp-(temp-x));
                num=x1+num;

                temp=(long) ((temp-x)/10);

            }
            if(temp>0){

                double x=(temp%10);
                int x1=(int)(temp-(temp-x));
                num=x1+num;

                temp=(long) ((temp-x)/10);

            }
            if(temp>0){

                double x=(temp%10);
                int x1=(int)(temp-(temp-x));
                num=x1+num;

                temp=(long) ((temp-x)/10);

            }
            if(temp>0){

                double x=(temp%10);
                int x1=(int)(temp-(temp-x));
                num=x1+num;

                temp=(long) ((temp-x)/10);

            }
            if(temp>0){

                double x=(temp%10);
                int x1=(int)(temp-(temp-x));
                num=x1+num;

                temp=(long) ((temp-x)/10);

            }
            if(temp>0){

                double x=(temp%10);
                int x1=(int)(temp-(temp-x));
                num=x1+num;

                temp=(long) ((temp-x)/10);

            }
            if(temp>0){

                double x=(temp%10);
                int x1=(int)(temp-(temp-x));
                num=x1+num;

                temp=(long) ((temp-x)/10);

            }
            if(temp>0){

                double x=(temp%10);
                int x1=(int)(temp-(temp-x));
                num=x1+num;

                temp=(long) ((temp-x)/10);

            }

        }
        catch (Exception e){
            // A number Long.valueOf cannot parse, such as one with spaces or dashes, is used whole
            // as the key.
            num=incomingnumber;
        }


        // Every stored row comes back, whatever its status, and the loop filters by status below.
        List<BlackWhiteListModel> blacked = dbHandler.getAllRows();

        for (BlackWhiteListModel bl : blacked)
        {

            int id = bl.getId();
            String number = bl.getNumber();
            String status = bl.getStatus();

            // A row with id 0 is treated as no match.
            if(id==0)
            {
                flagBlack=false;
            }
            else {

                // Stored numbers are compared with spaces, '+' and '-' removed, and match when
                // they contain the key anywhere, not only at the end. An empty key, from a
                // private caller, matches none.
                if (!TextUtils.isEmpty(num) && number.replaceAll(" ", "").replace("+", "").replace("-", "").contains(num) && status.equalsIgnoreCase("Black List")) {
                    // The first matching Black List row is rewritten and the loop stops there.
                    flagBlack=true;
                    // The stored number is kept, while the name is replaced with the call-log name
                    // and the status with White List.
                    dbHandler.updateSingleRow(new BlackWhiteListModel(id, smsname, number, "White List"));
                    break;
                }
                else{
                    flagBlack=false;
                }

            }
        }
    }


    // Checks whether the number is already in the White List, using up to the last 8 digits
    private void WhiteCallList(String incomingnumber){

        // As in BlackCallList, the key stays empty for a zero or negative number.
        String num="";

        try {
            // Builds the same 8-digit key as BlackCallList; both must build it the same way for the
            // two checks to agree.
            long temp = Long.valueOf(incomingnumber);

            // Each block peels off one trailing digit exactly as in BlackCallList: 123 yields "3",
            // then "23", then "123".
            if(temp>0){

                double x=(temp%10);
                int x1=(int)(temp-(temp-x));
                num=x1+num;

                temp=(long) ((temp-x)/10);

            }
            if(temp>0){

                double x=(temp%10);
                int x1=(int)(temp-(temp-x));
                num=x1+num;

                temp=(long) ((temp-x)/10);

            }
            if(temp>0){

                double x=(temp%10);
                int x1=(int)(temp-(temp-x));
                num=x1+num;

                temp=(long) ((temp-x)/10);

            }
            if(temp>0){

                double x=(temp%10);
                int x1=(int)(temp-(temp-x));
                num=x1+num;

                temp=(long) ((temp-x)/10);

            }
            if(temp>0){

                double x=(temp%10);
                int x1=(int)(temp-(temp-x));
                num=x1+num;

                temp=(long) ((temp-x)/10);

            }
            if(temp>0){

                double x=(temp%10);
                int x1=(int)(temp-(temp-x));
                num=x1+num;

                temp=(long) ((temp-x)/10);

            }
            if(temp>0){

                double x=(temp%10);
                int x1=(int)(temp-(temp-x));
                num=x1+num;

                temp=(long) ((temp-x)/10);

            }
            if(temp>0){

                double x=(temp%10);
                int x1=(int)(temp-(temp-x));
                num=x1+num;

                temp=(long) ((temp-x)/10);

            }

        }
        catch (Exception e){
            // An unparsable number is used as the key unchanged, as in BlackCallList.
            num=incomingnumber;
        }


        // Despite its name, this list holds every stored row; only White List rows can match
        // below.
        List<BlackWhiteListModel> blacked = dbHandler.getAllRows();

        for (BlackWhiteListModel bl : blacked)
        {

            int id = bl.getId();
            String number = bl.getNumber();
            String status = bl.getStatus();

            if(id==0)
            {
                // A row with id 0 counts as no match, as in BlackCallList.
                flagWhite=false;
            }
            else {

                if (!TextUtils.isEmpty(num) && number.replaceAll(" ","").replace("+", "").replace("-", "").contains(num) && status.equalsIgnoreCase("White List")) {
                    // As in BlackCallList, the loop stops at the first match.
                    flagWhite=true;
                    break;
                }
                else{
                    flagWhite=false;
                }

            }
        }
    }



    /**
     * These three lifecycle overrides only call through to the superclass.
     */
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


    public void onBackPressed() {
        // As in onClick, a ready ad is shown first, and the listener set below leaves the screen
        // when it closes.
        if (interstitialAd.isLoaded() && interstitialAd != null) {
            interstitialAd.show();
        }
        else{
            requestNewInterstitial();
            finish();
            startActivity(new Intent(FromCallLogsWhiteList.this, MainWhiteListedActivity.class));
        }
        // This replaces the Add-button listener, so closing the ad here goes back without adding
        // any numbers.
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                finish();
                startActivity(new Intent(FromCallLogsWhiteList.this, MainWhiteListedActivity.class));
            }
        });
        // super.onBackPressed runs in both branches, after the ad has been shown or the list
        // screen started.
        super.onBackPressed();
    }


}
