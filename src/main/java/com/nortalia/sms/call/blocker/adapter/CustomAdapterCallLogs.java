/*
 * Binds call log entries to list rows that show the date, time, duration, name or number, a call
 * type icon, a contact picture and a checkable layout. Its own reference to the list is what
 * getCount, getItem and getView read, so setArrayList can point the adapter at a new list and
 * refresh. getView reuses recycled rows through a ViewHolder stored as the view tag, and copies
 * each row's check mark from the parent ListView.
 */
package com.nortalia.sms.call.blocker.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortalia.sms.call.blocker.R;
import com.nortalia.sms.call.blocker.model.CallLogData;
import com.nortalia.sms.call.blocker.view.CheckedTextViewRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CustomAdapterCallLogs extends ArrayAdapter<CallLogData> {

	private Context mContext;
	/**
	 * Read by getCount, getItem and getView and replaced by setArrayList, so these methods follow
	 * the latest list rather than the one given to the superclass.
	 */
	private ArrayList<CallLogData> callLogsArrayList;
    private List<CallLogData> listdata;
    /**
     * Shared across getView calls; each call reassigns it, from a new inflation or from the
     * recycled view's tag, before any use.
     */
    ViewHolder holder;

    public CustomAdapterCallLogs(Context context, int textViewResourceId, ArrayList<CallLogData> callLogsArrayList) {
        super(context, textViewResourceId, callLogsArrayList);
        this.callLogsArrayList = callLogsArrayList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return callLogsArrayList.size();
    }

    @Override
    public CallLogData getItem(int position) {
        return callLogsArrayList.get(position);
    }

    /**
     * Swaps the backing list, then calls notifyDataSetChanged so the ListView asks again for the
     * count and redraws its rows.
     */
    public void setArrayList(ArrayList<CallLogData> callLogsArrayList){
        this.callLogsArrayList = callLogsArrayList;
        notifyDataSetChanged();
    }

    private static class ViewHolder
	{
		  TextView callLogDate,callLogTime,callLogDuration,callNumberName;
          ImageView callLogDetailImage,callLogType;
          CheckedTextViewRelativeLayout chckRel;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final View view = convertView;
		final CallLogData callDataList = callLogsArrayList.get(position);

		// With no row to recycle, the layout is inflated and its child views are looked up once
		// and kept in the tag, so reuse of this view skips findViewById.
		if (view == null) {

			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.add_from_call_logs_adapter, null);

			holder = new ViewHolder();
			holder.callNumberName = (TextView) convertView.findViewById(R.id.text_calllog_name);
            holder.callLogType = (ImageView) convertView.findViewById(R.id.call_log_type);
			holder.callLogDate = (TextView) convertView.findViewById(R.id.text_calllog_date);
            holder.callLogTime = (TextView) convertView.findViewById(R.id.text_calllog_time);
            holder.callLogDetailImage = (ImageView) convertView.findViewById(R.id.call_log_detail_contact_img);
            holder.callLogDuration = (TextView) convertView.findViewById(R.id.text_calllog_duration);
            holder.chckRel = (CheckedTextViewRelativeLayout) convertView.findViewById(R.id.rootChech_box);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();


		}
        if (callDataList != null) {

            holder.callLogDate.setText(callDataList.getCallDate());
            holder.callLogTime.setText(callDataList.getCallTime());
            holder.callLogDuration.setText(callDataList.getCallDuration());
            holder.callNumberName.setText(callDataList.getCallNameNumber());
            holder.callLogType.setImageBitmap(callDataList.getCallType());

            // Assumes the adapter's parent is a ListView; reading the checked state on every bind
            // keeps a recycled row from showing the check of the entry it held before.
            ListView mListView = (ListView) parent;

            holder.chckRel.setChecked(mListView.isItemChecked(position));
            try {
                if (callDataList.getDetailImage() != null) {
                    holder.callLogDetailImage.setImageBitmap(callDataList.getDetailImage());
                } else {
                    holder.callLogDetailImage.setImageResource(R.mipmap.default_call_log_contact_image);
                }
            } catch (OutOfMemoryError out) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.callLogDetailImage.setImageDrawable(mContext.getDrawable(R.mipmap.default_call_log_contact_image));
                }
                out.printStackTrace();
            }
        }
		
		return convertView;
	}


}
