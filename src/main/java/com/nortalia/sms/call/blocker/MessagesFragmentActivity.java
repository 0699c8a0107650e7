/*
 * Lists the blocked SMS stored in the database with sender, body, time and date, or shows a
 * message when there are none. Tapping a row opens a dialog with the full sender and body. A
 * receiver for SMS_RECEIVED is registered on the host activity in onCreateView. Its onReceive
 * posts a reload through handlerTimer, which calls ShowSmsList one second later. onDestroy
 * unregisters the receiver and drops any reload still pending. Each row shows the contact's
 * display name when a contacts lookup finds one, and the stored sender text otherwise.
 */
package com.nortalia.sms.call.blocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nortalia.sms.call.blocker.db.DBHandler;
import com.nortalia.sms.call.blocker.model.MessageReceiverModel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class MessagesFragmentActivity extends Fragment {
    /**
     * Filled again from the database on each tap, separately from the list the adapter shows.
     */
    private List<MessageReceiverModel> listModelSms;
    /**
     * The Handler is bound to the looper of the thread that constructs the fragment, and delayed
     * reloads run there.
     */
    Handler handlerTimer = new Handler();
    private List<MessageReceiverModel> arrayList;
    DBHandler dbHandler;
    TextView tv,txt;
    ListView list;
    UserDefinedMsgBroadcastReceiver msgBroadcastReceiver = new UserDefinedMsgBroadcastReceiver();
    AdView adView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_messages, container, false);

        dbHandler = new DBHandler(getActivity());
        arrayList = new ArrayList<>();
        adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        tv = (TextView) rootView.findViewById(R.id.textName);
        txt = (TextView) rootView.findViewById(R.id.txt);
        list = (ListView) rootView.findViewById(R.id.listView_blacklist);

        // This must run after txt and list are looked up, because ShowSmsList writes to both.
        ShowSmsList();
        // ShowSmsList installs the same popup listener again on every reload.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view,
                    int position, long id) {
                popUpMessage(position);
            }
        });
        registerBroadcastReceiver();
        return rootView;
    }
    public void registerBroadcastReceiver() {
        // Priority sets this receiver's place in the ordered delivery of the broadcast, with
        // higher values receiving it earlier.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(1000);
        getActivity().registerReceiver(msgBroadcastReceiver, filter);
    }

    public void unregisterBroadcastReceiver() {
        getActivity().unregisterReceiver(msgBroadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceiver();
        // A reload still pending from a recent SMS would run without an activity.
        handlerTimer.removeCallbacksAndMessages(null);
    }
    private void popUpMessage(int position) {

        // The tapped position is used to index a freshly read list. The popup matches the row only
        // while the stored rows and their order are the same as at the last reload.
        listModelSms = dbHandler.getAllIncomingSMS();
        MessageReceiverModel receiverModel = listModelSms.get(position);
        String senderNameNum = receiverModel.getSmsReceiverName();
        String smsBody = receiverModel.getSmsBody();
        // Neither button has an action, and either one just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(senderNameNum)
                .setMessage(smsBody)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }
    /**
     * Same rebuild pattern as the call list. With zero rows, only the empty-list message is set
     * and shown.
     */
    private void ShowSmsList() {

        // Cleared so that a reload replaces the previous rows instead of adding to them.
        arrayList.clear();

        int smsRows = dbHandler.getCountInComingSMSRows();

        if (smsRows == 0) {

            txt.setText(R.string.block_msgs_listed);
            txt.setVisibility(View.VISIBLE);

        } else {
            txt.setVisibility(View.GONE);
            List<MessageReceiverModel> smsList = dbHandler.getAllIncomingSMS();

            // Only sender, body, time and date are copied into each new model.
            for (MessageReceiverModel msg : smsList) {

                MessageReceiverModel model = new MessageReceiverModel();

                model.setSmsReceiverName(msg.getSmsReceiverName());
                model.setSmsBody(msg.getSmsBody());
                model.setSmsTime(msg.getSmsTime());
                model.setSmsDate(msg.getSmsDate());
                arrayList.add(model);
            }
        }
        CustomAdapter cus = new CustomAdapter(getActivity(), arrayList);
        list.setAdapter(cus);

        // Replaces the listener set in onCreateView with an equivalent one bound to the new
        // adapter.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view,
                    int position, long id) {
                popUpMessage(position);
            }
        });

    }
    // Reloads the blocked message list shortly after an SMS arrives
    public class UserDefinedMsgBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            // Each incoming SMS posts its own reload. Two messages arriving within a second lead
            // to two reloads, each running one second after its broadcast.
            handlerTimer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShowSmsList();

                }
            }, 1000);

        }
    }
    public class CustomAdapter extends BaseAdapter {
        private List<MessageReceiverModel> listdata;
        private Context mContext;
        private LayoutInflater mInflater = null;
        /**
         * Copy made in the constructor. The methods shown here read listdata instead.
         */
        private ArrayList<MessageReceiverModel> arrayList;
        ViewHolder holder;

        public CustomAdapter(Activity context, List<MessageReceiverModel> blackNumbers) {
            this.listdata = blackNumbers;
            this.mContext = context;
            arrayList = new ArrayList<>();
            arrayList.addAll(listdata);
            mInflater = context.getLayoutInflater();
        }

        @Override
        public int getCount() {

            return listdata.size();
        }

        @Override
        public Object getItem(int position) {

            return listdata.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;

            // New rows are inflated only when no recycled view is offered. Otherwise the
            // ViewHolder stored as the tag supplies the four views.
            if (view == null) {

                mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.sms_tab_row, null);

                holder = new ViewHolder();

                holder.tv = (TextView) view.findViewById(R.id.textName);
                holder.tvSub = (TextView) view.findViewById(R.id.typeListOption);
                holder.tvTime = (TextView) view.findViewById(R.id.textView3);
                holder.tvDate = (TextView) view.findViewById(R.id.textView4);

                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();

            }

            MessageReceiverModel smsModel = listdata.get(position);

            // Look up the sender in the contacts to show a name instead of the number

            ContentResolver cr = getActivity().getContentResolver();
            // Spaces are removed from the stored sender before it is encoded into the lookup URI,
            // so "12 34" is looked up as "1234".
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(smsModel.getSmsReceiverName().replaceAll(" ","")));
            // A contacts query runs every time a row is bound, including on each scroll that
            // rebinds a row.
            Cursor cursor = cr.query(uri,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);

            String contactName = null;
            // Only the first matching contact's display name is used.
            if (cursor != null && cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.
                        getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }

            // The cursor is closed whether or not a name was found.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // If no contact matches, the stored sender text is shown as it is, spaces included.
            if (contactName != null) {
                holder.tv.setText(contactName);
            } else {
                holder.tv.setText(smsModel.getSmsReceiverName());
            }
            holder.tvSub.setText(smsModel.getSmsBody());
            holder.tvTime.setText(smsModel.getSmsTime());
            holder.tvDate.setText(smsModel.getSmsDate());

            return view;
        }

        class ViewHolder {
            TextView tv, tvSub, tvTime, tvDate;

        }

    }
}
