/*
 * Lists the blocked incoming calls stored in the database, showing caller name, time, date and
 * list type in each row, or a message when there are none. ShowCallList reads the rows, copies
 * them into arrayList and puts a new adapter on the ListView. A receiver for phone state changes
 * is registered on the host activity in onCreateView and calls ShowCallList on each broadcast.
 * onDestroy unregisters that receiver.
 */
package com.nortalia.sms.call.blocker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nortalia.sms.call.blocker.db.DBHandler;
import com.nortalia.sms.call.blocker.model.CallReceiverModel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class CallsFragmentActivity extends Fragment {
    private DBHandler dbHandler;
    /**
     * Reused across reloads. ShowCallList clears it and refills it, and the adapter reads it
     * directly.
     */
    private List<CallReceiverModel> arrayList;
    TextView tv, txt;
    ListView list;
    /**
     * Created along with the fragment, so the same instance is the one registered and later
     * unregistered.
     */
    UserDefinedBroadcastReceiver broadCastReceiver = new UserDefinedBroadcastReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calls, container, false);

        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        dbHandler = new DBHandler(getActivity().getApplicationContext());
        arrayList = new ArrayList<>();
        tv = (TextView) rootView.findViewById(R.id.textName);
        txt = (TextView) rootView.findViewById(R.id.txt);

        list = (ListView) rootView.findViewById(R.id.listView_blacklist);
        // This must come after txt and list are looked up, because ShowCallList writes to both.
        ShowCallList();

        // Registered after the first load, so only later phone state changes trigger a reload.
        registerBroadcastReceiver();
        return rootView;
    }

    public void registerBroadcastReceiver() {
        // Registration is on the host activity, so the pairing with unregisterBroadcastReceiver in
        // onDestroy keeps the activity from holding this receiver after the fragment is gone.
        getActivity().registerReceiver(broadCastReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    public void unregisterBroadcastReceiver() {
        getActivity().unregisterReceiver(broadCastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceiver();
    }

    /**
     * Rebuilds the adapter from the database. With zero rows, only the empty-list message is set
     * and shown, and the adapter is given an empty list.
     */
    private void ShowCallList() {

        // Clearing first keeps a reload from appending the rows again after the previous ones.
        arrayList.clear();

        int callRows = dbHandler.getCountInComingCallRows();

        if (callRows == 0) {

            txt.setText(R.string.block_calls_listed);
            txt.setVisibility(View.VISIBLE);

        } else {
            txt.setVisibility(View.GONE);
            List<CallReceiverModel> blackListed = dbHandler.getAllInCommingCalls();

            // Only caller name, time, date and list type are copied into each new model. Any other
            // fields of the stored rows are not carried into the list.
            for (CallReceiverModel receiverModel : blackListed) {

                String name = receiverModel.getCallerName();
                String time = receiverModel.getCallTime();
                String date = receiverModel.getCallDate();
                String type = receiverModel.getTypeListOption();

                CallReceiverModel model = new CallReceiverModel();

                model.setCallerName(name);
                model.setCallTime(time);
                model.setCallDate(date);
                model.setTypeListOption(type);

                arrayList.add(model);


            }
        }
        // The adapter is built even when there are no rows, in which case the list is empty and
        // only the message shows.
        CustomAdapter cus = new CustomAdapter(getActivity(), arrayList);
        list.setAdapter(cus);

        // Row taps are accepted but trigger nothing.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view,
                    int position, long id) {

            }
        });

    }

    // Reloads the blocked call list whenever the phone state changes
    public class UserDefinedBroadcastReceiver extends BroadcastReceiver {

        /**
         * Reloads on every phone state broadcast. A single call can change state several times,
         * and each change triggers a full reload.
         */
        @Override
        public void onReceive(Context context, Intent intent) {


            ShowCallList();

        }
    }

    public class CustomAdapter extends BaseAdapter {
        private ArrayList<CallReceiverModel> arrayList;
        private List<CallReceiverModel> listdata;
        private Context mContext;
        private LayoutInflater mInflater = null;
        /**
         * A single holder field is reassigned on every getView call and always points at the row
         * currently being bound.
         */
        ViewHolder holder;

        public CustomAdapter(Activity context,
                             List<CallReceiverModel> blackNumbers) {
            // listdata is the caller's list, and getCount, getItem and getView all read it. The
            // separate arrayList is filled once in the constructor.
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

            // New rows are inflated only when no recycled view is offered. Otherwise the cached
            // ViewHolder supplies the four text views.
            if (view == null) {

                mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.call_tab_row, null);

                holder = new ViewHolder();

                holder.callerName = (TextView) view.findViewById(R.id.textName);
                holder.tvTime = (TextView) view.findViewById(R.id.textView4);
                holder.tvDate = (TextView) view.findViewById(R.id.textView3);

                holder.listOption = (TextView) view.findViewById(R.id.typeListOption);


                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();

            }

            final CallReceiverModel incomingCallModel = listdata.get(position);

            holder.callerName.setText(incomingCallModel.getCallerName());
            holder.tvTime.setText(incomingCallModel.getCallTime());
            holder.tvDate.setText(incomingCallModel.getCallDate());
            holder.listOption.setText(incomingCallModel.getTypeListOption());

            return view;
        }

        private class ViewHolder {

            TextView callerName, tvTime, tvDate, listOption;
        }
    }

}
