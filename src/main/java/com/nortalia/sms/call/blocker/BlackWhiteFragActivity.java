/*
 * Shows a three-row menu with the blacklist count, the whitelist count and the blocking mode, all
 * read through DBHandler. Tapping row 0 or 1 opens the matching list screen, and tapping row 2
 * opens a single-choice dialog that saves the chosen mode into row id 1. The adapter reads that
 * same row to show the mode as a subtitle. onCreateView creates dbHandler and list before onResume
 * uses them. Each time the fragment resumes, for example after returning from a list screen, the
 * labels are rebuilt so the counts are current.
 */
package com.nortalia.sms.call.blocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortalia.sms.call.blocker.blackListed.MainBlackListedActivity;
import com.nortalia.sms.call.blocker.db.DBHandler;
import com.nortalia.sms.call.blocker.model.BlockingMode;
import com.nortalia.sms.call.blocker.whiteListed.MainWhiteListedActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BlackWhiteFragActivity extends Fragment {
    DBHandler dbHandler;
    /**
     * Kept in a field so the button listeners can dismiss it. It is assigned before show(), so no
     * button can be pressed before it is set.
     */
    AlertDialog levelDialog = null;
    ListView list;
    AdView adView;
    /**
     * Holds the mode picked in the dialog until the positive button saves it. Tapping an item
     * changes only this field.
     */
    private String strOption = "";
    /**
     * Row labels, in the order 0 blacklist, 1 whitelist, 2 mode, which the click listeners and the
     * subtitle check depend on.
     */
    String listItems[];
    /**
     * Counts as of the last database read. They are baked into the labels, so they only change on
     * screen when listItems is rebuilt.
     */
    int blackListed = 0, whiteListed = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_lists, container, false);
        adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The application context is used here, so the handler does not hold on to the activity.
        dbHandler = new DBHandler(getActivity().getApplicationContext());

        blackListed = dbHandler.getRowsCountBlackListed();

        whiteListed = dbHandler.getRowsCountWhiteListed();

        // A result of zero is taken to mean that no mode row exists yet.
        int listOption = dbHandler.getRowsListOption();

        // Default blocking mode when none has been stored yet
        if (listOption == 0) {
            // The default is stored as resource text. AlertDialogBlockingMode matches by that same
            // text, so on first open this default preselects item 1.
            dbHandler.addListOption(new BlockingMode(getString(R.string.block_frm_blacklist)));
        }

        // Each count is appended in parentheses. For example, with 3 blacklisted entries row 0
        // reads as the black_listed_listview text followed by "(3)".
        listItems = new String[]{getString(R.string.black_listed_listview) + "(" + blackListed + ")",
                getString(R.string.white_listed_listview) + "(" + whiteListed + ")",
                getString(R.string.block_mode)};

        list = (ListView) rootView.findViewById(R.id.listView_blacklist);

        CustomAdapter cus = new CustomAdapter(getActivity(), listItems);
        list.setAdapter(cus);

        // The positions here match the order of listItems. onResume installs an identical listener
        // on its new adapter.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    startActivity(new Intent(getActivity(), MainBlackListedActivity.class));

                } else if (position == 1) {
                    startActivity(new Intent(getActivity(), MainWhiteListedActivity.class));

                } else if (position == 2) {
                    AlertDialogBlockingMode();
                }
            }
        });

        return rootView;
    }

    /**
     * Reads the stored mode from row id 1 and preselects the matching dialog item. Matching
     * compares the stored text case-insensitively with the four option strings. If nothing
     * matches, selectedItem stays -1, no item is checked, and strOption keeps its previous value.
     */
    private void AlertDialogBlockingMode() {
        int selectedItem = -1;
        String listOption = dbHandler.getListOptionString(1);

        // Matching runs in option order and the first hit wins. A stored text equal to
        // block_frm_blacklist gives selectedItem 1 and strOption set to that text.
        if (listOption.equalsIgnoreCase(getString(R.string.accept_all))) {
            strOption = getString(R.string.accept_all);
            selectedItem = 0;

        } else if (listOption.equalsIgnoreCase(getString(R.string.block_frm_blacklist))) {
            strOption = getString(R.string.block_frm_blacklist);
            selectedItem = 1;

        } else if (listOption.equalsIgnoreCase(getString(R.string.accept_only_whitelist))) {
            strOption = getString(R.string.accept_only_whitelist);
            selectedItem = 2;

        } else if (listOption.equalsIgnoreCase(getString(R.string.from_white_contact_list))) {
            strOption = getString(R.string.from_white_contact_list);
            selectedItem = 3;
        }


        // The spaces around each label are for display only. Index order here must match the
        // switch in the click listener and the selectedItem values above.
        final CharSequence[] items = {" " + getString(R.string.accept_all) + " ", " "
                + getString(R.string.block_frm_blacklist) + " ", " " + getString(R.string.accept_only_whitelist)
                + " ", " " + getString(R.string.from_white_contact_list) + " "};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.block_mode);
        // Picking an item only updates strOption. Nothing is written until the positive button is
        // pressed.
        builder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                switch (item) {
                    case 0:
                        strOption = getString(R.string.accept_all);
                        break;
                    case 1:
                        strOption = getString(R.string.block_frm_blacklist);
                        break;
                    case 2:
                        strOption = getString(R.string.accept_only_whitelist);
                        break;
                    case 3:
                        strOption = getString(R.string.from_white_contact_list);
                        break;
                }

            }

        });
        // The counts are read when the dialog opens, and the positive listener uses these values
        // to relabel the rows.
        blackListed = dbHandler.getRowsCountBlackListed();

        whiteListed = dbHandler.getRowsCountWhiteListed();

        builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Overwrites row id 1, the row that AlertDialogBlockingMode and the adapter
                // subtitle both read. If the user presses Add without tapping an item, the
                // preselected mode is written back unchanged.
                dbHandler.updateListOption(new BlockingMode(1, strOption));
                levelDialog.dismiss();

                listItems = new String[]{getString(R.string.black_listed_listview) + "(" + blackListed + ")",
                        getString(R.string.white_listed_listview) + "(" + whiteListed + ")",
                        getString(R.string.block_mode)};

                // A fresh adapter makes the list bind its rows again, so row 2's subtitle picks up
                // the mode just saved.
                CustomAdapter cus = new CustomAdapter(getActivity(), listItems);
                list.setAdapter(cus);


            }

        });


        // Cancel saves nothing, even if an item was tapped and strOption changed. The next time
        // the dialog opens, strOption is reset from the stored value whenever a match is found.
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                levelDialog.dismiss();
            }
        });

        levelDialog = builder.create();
        levelDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The counts are read again so that edits made on the list screens show up when the user
        // returns.
        blackListed = dbHandler.getRowsCountBlackListed();

        whiteListed = dbHandler.getRowsCountWhiteListed();

        listItems = new String[]{getString(R.string.black_listed_listview) + "(" + blackListed + ")",
                getString(R.string.white_listed_listview) + "(" + whiteListed + ")",
                getString(R.string.block_mode)};

        CustomAdapter cus = new CustomAdapter(getActivity(), listItems);
        list.setAdapter(cus);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    startActivity(new Intent(getActivity(), MainBlackListedActivity.class));

                } else if (position == 1) {
                    startActivity(new Intent(getActivity(), MainWhiteListedActivity.class));

                } else if (position == 2) {
                    AlertDialogBlockingMode();
                }


            }
        });
    }

    /**
     * Binds the three label strings to rows of list_edit_custom. Position 2 also shows the stored
     * mode as a subtitle.
     */
    public class CustomAdapter extends BaseAdapter {
        String[] items;

        Context mContext;
        LayoutInflater mInflater;

        public CustomAdapter(Activity context, String[] items) {
            this.mInflater = context.getLayoutInflater();
            this.mContext = context;
            this.items = items;

        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself as the item, not the label string.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered. The ViewHolder stored
            // as the tag saves the findViewById lookups when the row is reused.
            if (view == null) {

                // The inflater from the system service replaces the one set in the constructor
                // each time a row is inflated.
                mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = mInflater.inflate(R.layout.list_edit_custom, null);

                holder = new ViewHolder();

                holder.tv = (TextView) view.findViewById(R.id.textName);
                holder.tvSub = (TextView) view.findViewById(R.id.typeListOption);
                holder.iv = (ImageView) view.findViewById(R.id.imageView1);

                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();

            }

            holder.tv.setText(items[position]);

            // Only the blocking mode row shows the current option as subtitle
            if (position == 2) {

                // The database is queried each time row 2 is bound, so the subtitle always
                // reflects the stored value at bind time.
                String listOption = dbHandler.getListOptionString(1);

                holder.tvSub.setText(listOption);
            } else {
                // Recycled views may have shown the subtitle before, so the other rows clear it
                // explicitly.
                holder.tvSub.setText("");


            }

            return view;
        }

        class ViewHolder {
            TextView tv, tvSub;

            ImageView iv;

        }

    }

}
