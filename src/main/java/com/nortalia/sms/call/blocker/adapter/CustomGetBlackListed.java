/*
 * Backs a list of blacklist entries, showing each entry's name and number in a row inflated from
 * blacklist_activity_row. Count, items and rows all come from the list passed to the constructor,
 * held by reference, and each item's id is its position.
 */
package com.nortalia.sms.call.blocker.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortalia.sms.call.blocker.R;
import com.nortalia.sms.call.blocker.model.BlackWhiteListModel;

import java.util.ArrayList;
import java.util.List;

public class CustomGetBlackListed extends BaseAdapter {

    private Context mContext;
    private List<BlackWhiteListModel> listdata;
    private LayoutInflater mInflater = null;
    private ArrayList<BlackWhiteListModel> arrayList;
	/**
	 * Shared across getView calls and reassigned on each one before it is used.
	 */
	ViewHolder holder;



    public CustomGetBlackListed(Activity context, List<BlackWhiteListModel> calldata) {

        this.listdata = calldata;
        this.mContext = context;
        this.arrayList = new ArrayList<>();
        this.arrayList.addAll(listdata);
        // getView fetches an inflater from the system service before inflating a new row, so this
        // value is overwritten the first time a row has to be created.
        mInflater = context.getLayoutInflater();
    }


    @Override
    public int getCount() {
        return listdata.size();
    }

    final static private class ViewHolder {
		TextView blackName,blackNumber;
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
    public View getView(int position, View convertView, ViewGroup parent) {
		final View view = convertView;

        // With nothing to recycle, a row is inflated and its two text views are cached in a
        // ViewHolder tag; a recycled row gives its holder back through getTag.
        if (view == null) {
            mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.blacklist_activity_row, null);
			holder = new ViewHolder();
			holder.blackName = (TextView) convertView.findViewById(R.id.textName);
			holder.blackNumber = (TextView) convertView.findViewById(R.id.typeListOption);

			convertView.setTag(holder);
        } else {
			holder = (ViewHolder) convertView.getTag();


		}

        // The entry is used without a null check, so each element of listdata must be non-null.
        BlackWhiteListModel blackWhiteListModel = listdata.get(position);

		holder.blackName.setText(blackWhiteListModel.getName());
		// The number is shown in the view with id typeListOption.
		holder.blackNumber.setText(blackWhiteListModel.getNumber());

        return convertView;
    }

}
