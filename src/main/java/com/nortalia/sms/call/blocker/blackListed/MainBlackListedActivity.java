package com.nortalia.sms.call.blocker.blackListed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nortalia.sms.call.blocker.R;
import com.nortalia.sms.call.blocker.adapter.CustomGetBlackListed;
import com.nortalia.sms.call.blocker.db.DBHandler;
import com.nortalia.sms.call.blocker.model.BlackWhiteListModel;

import java.util.List;

/**
 * Shows the black list, opens its three add-from screens from the menu, and removes an entry
 * when its row is tapped and the removal confirmed. MainWhiteListedActivity does the same for
 * the white list.
 */
public class MainBlackListedActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    protected DBHandler dbHandler;
    private ListView list;
    private List<BlackWhiteListModel> entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_edit_lists);
        setTitle(getListTitle());
        dbHandler = new DBHandler(this);
        list = (ListView) findViewById(R.id.listView_blacklist);
        list.setOnItemClickListener(this);
    }

    /**
     * The add-from screens finish by starting this screen again, so the entries are read each
     * time it comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showEntries();
    }

    private void showEntries() {
        entries = getEntries();
        list.setAdapter(new CustomGetBlackListed(this, entries));
    }

    protected int getListTitle() {
        return R.string.black_listed_listview;
    }

    protected List<BlackWhiteListModel> getEntries() {
        return dbHandler.getBlackListed("Black List");
    }

    /**
     * The add-from screens in menu order: contacts, call log, messages.
     */
    protected Class<?>[] getAddFromScreens() {
        return new Class<?>[]{FromContactsBlackList.class, FromCallLogsBlackList.class, FromMessagesBlackList.class};
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 0, Menu.NONE, R.string.frm_contacts);
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.frm_log);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.frm_msgs);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same idiom as the add-from screens, which finish and start their list screen anew.
        finish();
        startActivity(new Intent(this, getAddFromScreens()[item.getItemId()]));
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final BlackWhiteListModel entry = entries.get(position);
        new AlertDialog.Builder(this)
                .setTitle(entry.getNumber())
                .setMessage(R.string.remove_entry)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dbHandler.deleteSingleRow(entry);
                        showEntries();
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }
}
