/*
 * Keeps the black list screen's onCreate, onResume, menu and tap-to-remove dialog, and overrides
 * only its three hooks: the title, the rows read from the database, and the add-from screens that
 * the menu opens.
 */
package com.nortalia.sms.call.blocker.whiteListed;

import com.nortalia.sms.call.blocker.R;
import com.nortalia.sms.call.blocker.blackListed.MainBlackListedActivity;
import com.nortalia.sms.call.blocker.model.BlackWhiteListModel;

import java.util.List;

/**
 * The white list's screen: MainBlackListedActivity over the white list and its add-from screens.
 */
public class MainWhiteListedActivity extends MainBlackListedActivity {

    @Override
    protected int getListTitle() {
        return R.string.white_listed_listview;
    }

    @Override
    protected List<BlackWhiteListModel> getEntries() {
        // Rows are selected by this status string, which entries for the white list carry in
        // BlackWhiteListModel's status.
        return dbHandler.getWhiteListed("White List");
    }

    @Override
    protected Class<?>[] getAddFromScreens() {
        // The menu item ids 0, 1 and 2 index this array, so the order must stay contacts, call
        // log, messages.
        return new Class<?>[]{FromContactsWhiteList.class, FromCallLogsWhiteList.class, FromMessagesWhiteList.class};
    }
}
