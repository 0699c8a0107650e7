/*
 * Binds SMS log entries to checkable rows that show the sender name, date and message body.
 * getCount, getItem and getView read the messageListArray field, which setArrayList can replace
 * before refreshing the list. Rows are recycled through a ViewHolder kept in the view tag, and
 * each row's check mark is copied from the parent ListView's checked positions.
 */
package com.nortalia.sms.call.blocker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nortalia.sms.call.blocker.R;
import com.nortalia.sms.call.blocker.model.ParcelableSMSLogs;
import com.nortalia.sms.call.blocker.view.CheckedTextViewRelativeLayout;

import java.util.ArrayList;

public class MessageListAdapter extends ArrayAdapter<ParcelableSMSLogs> {

	   /**
	    * Public and replaceable through setArrayList; the list held here is what the adapter
	    * counts, returns and draws.
	    */
	   public ArrayList<ParcelableSMSLogs> messageListArray ;
	   private Context mContext;
	   /**
	    * Shared across getView calls; each call sets it from a new inflation or from the recycled
	    * view's tag before using it.
	    */
	   ViewHolder holder;
	   
       public MessageListAdapter(Context context, int textViewResourceId, ArrayList<ParcelableSMSLogs> messageListArray) {
		        super(context, textViewResourceId,messageListArray);
		        this.messageListArray = messageListArray;
		        this.mContext = context;
       } 	
		
       private static class ViewHolder
		{
			  TextView smsNameNumber,smsDate,smsBody;
              CheckedTextViewRelativeLayout checkBox;
		}
       @Override
 		public View getView(final int position, View convertView, ViewGroup parent) {
 			final View view = convertView;
 			
 			// With no recycled row, the layout is inflated and its views are looked up once and
 			// cached in the tag; otherwise the cached holder is reused.
 			if (view == null) {
 				
 				LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.add_from_sms_logs_adapter, null);

 				holder = new ViewHolder();
 				holder.smsNameNumber = (TextView) convertView.findViewById(R.id.text_sms_name);
 				holder.smsDate = (TextView) convertView.findViewById(R.id.text_sms_date);
 				holder.smsBody = (TextView) convertView.findViewById(R.id.text_sms_body);
                holder.checkBox = (CheckedTextViewRelativeLayout) convertView.findViewById(R.id.rootChech_box);

 				convertView.setTag(holder);
 			} else {
 				holder = (ViewHolder) convertView.getTag();
					
					
 			}
			
 			final ParcelableSMSLogs smsLogData = messageListArray.get(position);
 			
 			// A null entry skips binding, so the row's views keep whatever text they already held.
 			if (smsLogData != null) {
 				
 				holder.smsNameNumber.setText(smsLogData.getSmsName());
 				holder.smsDate.setText(smsLogData.getSmsDate());
 				holder.smsBody.setText(smsLogData.getSmsBody());

                // Assumes the adapter's parent is a ListView; reading isItemChecked on each bind
                // keeps recycled rows from carrying a stale check mark.
                ListView mListView = (ListView) parent;
                holder.checkBox.setChecked(mListView.isItemChecked(position));


			}
			
 			return convertView;
 		}


		@Override
	    public int getCount() {
	        return messageListArray.size();
	    }

	    @Override
	    public ParcelableSMSLogs getItem(int position) {
	        return messageListArray.get(position);
	    }

        /**
         * Points the adapter at a new list, then notifies observers so the ListView redraws with
         * the new contents and count.
         */
        public void setArrayList(ArrayList<ParcelableSMSLogs> messageList){
            this.messageListArray = messageList;
            notifyDataSetChanged();
        }	

}
