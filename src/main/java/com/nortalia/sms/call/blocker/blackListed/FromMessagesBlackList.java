/*
 * Lists one inbox SMS per sender, lets the user check rows, and adds the checked senders' numbers
 * to the black list kept through DBHandler. onCreate builds the views, and initViews then starts a
 * FetchMessagesThread. That thread reads the inbox and resolves contact names off the UI thread,
 * then posts an empty message to CustomHandler, which gives the result to the adapter and
 * dismisses the progress dialog. After a fetch, recordsStored, listInboxMessages and
 * smsParcelLogsArray are the same list, so positions in checkedPositions index both the adapter
 * rows and the data addToBlackList reads. On Add, each checked number is checked against
 * black-list rows, then white-list rows, before a new black-list row is inserted.
 */
package com.nortalia.sms.call.blocker.blackListed;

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
import java.util.List;

public class FromMessagesBlackList extends AppCompatActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Inbox cursor opened by fetchInboxSMS on the worker thread; it is closed there in finally and
	 * again in onDestroy if still set.
	 */
	private Cursor cursor;
	private DBHandler dbHandler;
	private ListView mListView;
	private Button btnAdd, btnCancel;
	ContentResolver contentResolver;
	private ProgressDialog progressDialogInbox;
	private MessageListAdapter messageListAdapter;
	/**
	 * Cache of the fetched inbox rows; once it is non-null, fetchInboxMessages reuses it instead
	 * of starting another worker.
	 */
	private ArrayList<ParcelableSMSLogs> listInboxMessages;
	/**
	 * List the adapter shows; it starts empty in initViews and is replaced by the fetched list
	 * when the worker finishes.
	 */
	private ArrayList<ParcelableSMSLogs> recordsStored;
	/**
	 * Collects every row fetchInboxSMS reads and is the list it returns, so addToBlackList looks
	 * up checked positions here.
	 */
	private ArrayList<ParcelableSMSLogs> smsParcelLogsArray;
	private FetchMessagesThread fetchMessagesThread;
	private CustomHandler customHandler;
	/**
	 * Number of rows currently checked, shown on the Add button by updateAddButton.
	 */
	int count = 0;
/**
 * List positions of the checked rows in click order; addToBlackList reads them and onResume
 * re-checks them.
 */
ArrayList<Integer> checkedPositions=new ArrayList<>();
	/**
	 * Results of the latest BlackCallList and WhiteCallList scans, read by addToBlackList right
	 * after both run.
	 */
	private boolean flagBlack = false, flagWhite = false;

	/**
	 * Tag a worker must carry for CustomHandler to accept its result; stopThread switches it
	 * between 0 and 1.
	 */
	private int currentTag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_from_calllog_sms);
		ActionBar bar = getSupportActionBar();
		bar.setTitle(R.string.frm_msgs);
		bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
		bar.setDisplayHomeAsUpEnabled(true);
		smsParcelLogsArray = new ArrayList<>();
		dbHandler = new DBHandler(this);
		contentResolver = getContentResolver();
		// mListView must be found before initViews, because populateMessageList sets its adapter
		// and listeners.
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
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// Up finishes this screen and opens MainBlackListedActivity, the same as the Cancel
		// button.
		if (item.getItemId() == android.R.id.home) {
			finish();
		startActivity(new Intent(this, MainBlackListedActivity.class));
		result = true;
		}
	else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Runs on the worker thread. The selection text closes and reopens parentheses so that, inside
	 * the provider's WHERE clause, it also adds GROUP BY (address). Each row's address is resolved
	 * to a contact name, the date is formatted as yyyy-MM-dd, and the row is appended to
	 * smsParcelLogsArray. Any exception stops the loop but keeps the rows read so far.
	 */
	public ArrayList<ParcelableSMSLogs> fetchInboxSMS() {
		Uri uriSms = Uri.parse("content://sms/inbox");
		String[] reqCols = new String[] { "_id", "address", "body", "date" };
		// One row per sender, newest first
		cursor = getContentResolver().query(uriSms,
				new String[]{ "DISTINCT _id", "address", "body","date" }, "address IS NOT NULL) GROUP BY (address",
				null,"date DESC");
		int counter = 0;
		SimpleDateFormat dff = new SimpleDateFormat(
				"yyyy-MM-dd");
		try {

			if (cursor != null) {

				ParcelableSMSLogs smsLogData;
				// moveToFirst is called before the count check, so an empty inbox skips the
				// do-while and returns the list unchanged.
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					do {

						// One contacts query per message row; getContactName falls back to the
						// number itself when no contact matches.
						String nameNum = getContactName(getApplicationContext(),
								cursor.getString(cursor
								.getColumnIndexOrThrow("address")));

						String number = cursor.getString(cursor
								.getColumnIndexOrThrow("address"));
						String body = cursor.getString(cursor
								.getColumnIndexOrThrow("body"));

						// The date column holds epoch milliseconds as text; a non-numeric value
						// throws here and ends the loop through the catch.
						String date = dff.format(new Date(Long.valueOf(cursor
								.getString(
										cursor.getColumnIndexOrThrow("date")))));

						smsLogData = new ParcelableSMSLogs();
						smsLogData.setSmsName(nameNum);
						smsLogData.setSmsNumber(number);
						smsLogData.setSmsBody(body);
						smsLogData.setSmsDate(date);
						// The list is appended to and never cleared, so a second call would add
						// the inbox again after the first result.
						smsParcelLogsArray.add(smsLogData);
						counter++;

					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return smsParcelLogsArray;
	}

	/**
	 * The handler is created here on the UI thread, so handleMessage runs there. The dialog and
	 * recordsStored must exist before populateMessageList, which shows the one and hands the other
	 * to the adapter.
	 */
	private void initViews() {
		customHandler = new CustomHandler(this);
		progressDialogInbox = new ProgressDialog(FromMessagesBlackList.this);
		recordsStored = new ArrayList<>();
		populateMessageList();
	}

	/**
	 * The fetch runs first and the adapter is built over recordsStored. On the first call the
	 * fetch only starts the worker, so the adapter holds the empty list until CustomHandler calls
	 * setArrayList.
	 */
	public void populateMessageList() {
		fetchInboxMessages();
		messageListAdapter = new MessageListAdapter(FromMessagesBlackList.this,
				R.layout.add_from_sms_logs_adapter, recordsStored);
		mListView.setFastScrollEnabled(true);
		mListView.setAdapter(messageListAdapter);
		mListView.setTextFilterEnabled(true);
		mListView.setOnScrollListener(this);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setOnItemClickListener(this);

	}

	private DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			stopThread();
		}
	};

	/**
	 * Show progress dialog
	 */
	private void showProgressDialog(String message) {
		progressDialogInbox.setMessage(message);
		progressDialogInbox.setIndeterminate(true);
		progressDialogInbox.setCancelable(false);
		progressDialogInbox.show();
	}

	/**
	 * Fetch list of message in background thread
	 */
	private void fetchInboxMessages() {
		// listInboxMessages stays null until a worker finishes, so an earlier call shows the
		// dialog and calls startThread, which starts nothing while a worker is recorded. The else
		// branch uses the adapter from the previous call, before it is replaced.
		if (listInboxMessages == null) {
			showProgressDialog(getString(R.string.fetching_msgs));
			startThread();
		} else {
			recordsStored = listInboxMessages;
			messageListAdapter.setArrayList(recordsStored);
		}

	}

	/**
	 * Holds the activity only through a WeakReference, so a queued message does not keep a
	 * finished activity reachable.
	 */
	static class CustomHandler extends Handler {
		private final WeakReference<FromMessagesBlackList> activityHolder;

		public CustomHandler(FromMessagesBlackList inboxlist) {
			activityHolder = new WeakReference<>(inboxlist);
		}

		@Override
		public void handleMessage(Message msg) {
			FromMessagesBlackList inboxListActivity = activityHolder.get();
			// Only the worker whose tag matches currentTag may update the list. A worker
			// discarded by stopThread() has the other tag and its result is ignored here.
			if (inboxListActivity.fetchMessagesThread != null
					&& inboxListActivity.currentTag == inboxListActivity.fetchMessagesThread.tag) {
				Log.i("received result", "received result");
				// Clearing the field marks the fetch as done, so a later startThread may start a
				// new worker.
				inboxListActivity.fetchMessagesThread = null;
				inboxListActivity.messageListAdapter.setArrayList(inboxListActivity.recordsStored);
				inboxListActivity.progressDialogInbox.dismiss();
			}
		}
	}

	public class FetchMessagesThread extends Thread {
		public int tag = -1;

		public FetchMessagesThread(int tag) {
			this.tag = tag;

		}

		@Override
		public void run() {
			// These assignments also happen for a worker discarded by stopThread, because
			// fetchInboxSMS never checks for interruption; only the handler's tag check ignores
			// that result.
			recordsStored = fetchInboxSMS();
			listInboxMessages = recordsStored;
			customHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Synchronized with stopThread so that checking and creating fetchMessagesThread cannot
	 * interleave with the tag swap; at most one worker is recorded at a time.
	 */
	public synchronized void startThread() {
		if (fetchMessagesThread == null) {
			fetchMessagesThread = new FetchMessagesThread(currentTag);
			fetchMessagesThread.start();
		}
	}

	public synchronized void stopThread() {
		if (fetchMessagesThread != null) {
			Log.i("Cancel thread", "stop thread");
			FetchMessagesThread moribund = fetchMessagesThread;
			// Flips currentTag between 0 and 1 so the old worker's tag no longer matches.
			currentTag = fetchMessagesThread.tag == 0 ? 1 : 0;

			fetchMessagesThread = null;

			// interrupt only sets the flag; the worker still finishes its queries.
			moribund.interrupt();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		 // count and checkedPositions follow the box's state as the click arrives: a checked box
		 // adds the position and an unchecked one removes it, and the Add button is relabelled
		 // each time.
		 CheckedTextView chk = (CheckedTextView) view.findViewById(R.id.checked_add);

		if (chk.isChecked()) {
			count++;
			chk.setChecked(true);
			checkedPositions.add(position);
			updateAddButton(count);

		} else {
			count--;
			chk.setChecked(false);
			// The cast selects remove(Object), which removes by value. With positions [5, 2],
			// unchecking 2 leaves [5]; remove(int) would ask for index 2 of a two-element list and
			// throw.
			checkedPositions.remove((Integer) position);
			updateAddButton(count);
		}

       Log.v("List Number", String.valueOf(position));

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastInScreen = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onClick(View v) {
		// Both buttons finish this screen and open MainBlackListedActivity; Add writes the checked
		// numbers first.
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			startActivity(new Intent(this, MainBlackListedActivity.class));

			break;
		case R.id.btn_add:
			addToBlackList();
			finish();
			startActivity(new Intent(this, MainBlackListedActivity.class));
			break;
		}
	}

	/**
	 * For each checked position, the two scans set the flags. An already black-listed number only
	 * shows a message, a white-listed number was already switched by WhiteCallList, and any other
	 * number is inserted as a new black-list row.
	 */
	public void addToBlackList() {
		for (int i = 0; i < checkedPositions.size(); i++) {
			int position = checkedPositions.get(i);
			ParcelableSMSLogs logData = smsParcelLogsArray.get(position);
			String name = logData.getSmsName();
			String number = logData.getSmsNumber();
			// BlackCallList runs before WhiteCallList. WhiteCallList rewrites matching white-list
			// rows as "Black List", and those rows would then count as already black-listed.
			BlackCallList(number);
			WhiteCallList(number, name);
			if (flagBlack) {
				Toast.makeText(FromMessagesBlackList.this, getString(R.string.num_already_bl) + number,
						Toast.LENGTH_SHORT).show();
			} else if (flagWhite) {
				Toast.makeText(FromMessagesBlackList.this, getString(R.string.num_update_wl_to_bl)+number,
						Toast.LENGTH_SHORT).show();
			} else {
				dbHandler.addBlackWhite(new BlackWhiteListModel(name, number, "Black List"));
			}
		}
	}

	/**
	 * For example, count 3 enables the button and shows the add label followed by " (3)"; 0 or
	 * less disables it and shows the bare label.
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
	 * Queries the PhoneLookup filter URI for the number and returns the first matching display
	 * name, or the number itself when nothing matches. It returns null only when the query yields
	 * no cursor.
	 */
	public String getContactName(Context context, String phoneNumber) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri,
				new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null,
				null, null);
		if (cursor == null) {
			return null;
		}
		String contactName = null;
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		} else {
			contactName = phoneNumber;
		}

		if ((cursor != null) && (!cursor.isClosed())) {
			cursor.close();
		}

		return contactName;
	}

	/**
	 * Sets flagBlack by whether any black-list row, with spaces, '+' and '-' removed from its
	 * number, contains the derived digits.
	 */
	private void BlackCallList(String incomingnumber) {
		String num = "";
		// Collect up to the last eight digits of the number for matching
		try {
			// Long.valueOf throws for text containing '+', spaces or other non-digits, so such
			// numbers go to the catch and are matched whole. Leading zeros are lost: "0123" gives
			// "123".
			long temp = Long.valueOf(incomingnumber);
			if (temp > 0) {
				// temp - (temp - x) equals temp % 10, so each block prepends the last digit and
				// drops it from temp. "15551234567" yields "51234567". Digits stop once temp is 0,
				// so "1234" yields "1234".
				double x = temp % 10;
				int x1 = (int) (temp - (temp - x));
				num = x1 + num;
				long l = (long) ((temp - x) / 10);
				temp = l;
			}
			if (temp > 0) {
				double x = temp % 10;
				int x1 = (int) (temp - (temp - x));
				num = x1 + num;
				long l = (long) ((temp - x) / 10);
				temp = l;
			}
			if (temp > 0) {
				double x = temp % 10;
				int x1 = (int) (temp - (temp - x));
				num = x1 + num;
				long l = (long) ((temp - x) / 10);
				temp = l;
			}
			if (temp > 0) {
				double x = temp % 10;
				int x1 = (int) (temp - (temp - x));
				num = x1 + num;
				long l = (long) ((temp - x) / 10);
				temp = l;
			}
			if (temp > 0) {
				double x = temp % 10;
				int x1 = (int) (temp - (temp - x));
				num = x1 + num;
				long l = (long) ((temp - x) / 10);
				temp = l;
			}
			if (temp > 0) {
				double x = temp % 10;
				int x1 = (int) (temp - (temp - x));
				num = x1 + num;
				long l = (long) ((temp - x) / 10);
				temp = l;
			}
			if (temp > 0) {
				double x = temp % 10;
				int x1 = (int) (temp - (temp - x));
				num = x1 + num;
				long l = (long) ((temp - x) / 10);
				temp = l;
			}
			if (temp > 0) {
				double x = temp % 10;
				int x1 = (int) (temp - (temp - x));
				num = x1 + num;
				long l = (long) ((temp - x) / 10);
				temp = l;
			}
		} catch (Exception e) {
			num = incomingnumber;
		}

		/*
		 * Check whether the number is already in the black list
		 */
		List<BlackWhiteListModel> black = dbHandler.getAllRows();
		// The loop stops at the first match, so flagBlack tells whether any row matched.
		for (BlackWhiteListModel cn : black) {
			String blNumber;
			int blId = cn.getId();
			blNumber = cn.getNumber();
			String blList = cn.getStatus();
			if (blId != 0) {
				// For example, a stored "+1 555-123-4567" becomes "15551234567", which contains
				// "51234567".
				blNumber = blNumber.replaceAll(" ", "")
						.replace("+", "").replace("-", "");
				if (blNumber.contains(num)
						&& blList.equalsIgnoreCase("Black List")) {
					flagBlack = true;
					break;
				} else {
					flagBlack = false;

				}
			} else {
				// If getAllRows returns no rows, the loop does not run and flagBlack keeps its
				// value from the previous number.
				flagBlack = false;
			}
		}

	}

	/**
	 * Derives digits the same way as BlackCallList. On the first white-list row whose stripped
	 * number contains them, it rewrites that row as black list and sets flagWhite.
	 */
	private void WhiteCallList(String incomingnumber, String name) {
		String num = "";
		// Collect up to the last eight digits of the number for matching
		try {
			long temp = Long.valueOf(incomingnumber);
			if (temp > 0) {
				double x = temp % 10;
				int x1 = (int) (temp - (temp - x));
				num = x1 + num;
				long l = (long) ((temp - x) / 10);
				temp = l;
			}
			if (temp > 0) {
				double x = temp % 10;
				int x1 = (int) (temp - (temp - x));
				num = x1 + num;
				long l = (long) ((temp - x) / 10);
				temp = l;
			}
			if (temp > 0) {
				double x = temp % 10;
				int x1 = (int) (temp - (temp - x));
				num = x1 + num;
				long l = (long) ((temp - x) / 10);
				temp = l;
			}
			if (temp > 0) {
				double x = temp % 10;
				int x1 = (int) (temp - (temp - x));
				num = x1 + num;
				long l = (long) ((temp - x) / 10);
				temp = l;
			}
			if (temp > 0) {
				double x = temp % 10;
				int x1 = (int) (temp - (temp - x));
				num = x1 + num;
				long l = (long) ((temp - x) / 10);
				temp = l;
			}
			if (temp > 0) {
				double x = temp % 10;
				int x1 = (int) (temp - (temp - x));
				num = x1 + num;
				long l = (long) ((temp - x) / 10);
				temp = l;
			}
			if (temp > 0) {
				double x = temp % 10;
				int x1 = (int) (temp - (temp - x));
				num = x1 + num;
				long l = (long) ((temp - x) / 10);
				temp = l;
			}
			if (temp > 0) {
				double x = temp % 10;
				int x1 = (int) (temp - (temp - x));
				num = x1 + num;
				long l = (long) ((temp - x) / 10);
				temp = l;
			}
		} catch (Exception e) {
			num = incomingnumber;
		}

		/*
		 * Move the number from the white list to the black list if present
		 */
		List<BlackWhiteListModel> white = dbHandler.getAllRows();
		// The loop stops at the first match, so flagWhite tells whether any row matched.
		for (BlackWhiteListModel cn : white) {
			String blNumber;
			int blId = cn.getId();
			blNumber = cn.getNumber();
			String blList = cn.getStatus();
			if (blId != 0) {
				blNumber = blNumber.replaceAll(" ", "")
						.replace("+", "").replace("-", "");
				if (blNumber.contains(num)
						&& blList.equalsIgnoreCase("White List")) {
					flagWhite = true;
					// The row keeps its stored number as written, unstripped; only the name, taken
					// from the message, and the status change.
					dbHandler.updateSingleRow(new BlackWhiteListModel(blId, name, cn.getNumber(),
							"Black List"));
					break;
				} else {
					flagWhite = false;

				}
			} else {
				flagWhite = false;
			}
		}

	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate's first populateMessageList(), which builds a second
		// adapter over the same recordsStored list. The new adapter clears the list's checks, so
		// the rows still counted as checked are checked again.
		populateMessageList();
		// Positions saved before the pause are checked again in the list that now holds the new
		// adapter.
		for (int position : checkedPositions) {
			mListView.setItemChecked(position, true);
		}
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
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * finish runs before the default back handling; unlike Cancel and Up, this path does not open
	 * MainBlackListedActivity.
	 */
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
