/*
 * Stand-in for the phone's own data: the contacts (com.android.contacts), the call log (call_log)
 * and the SMS store (sms), kept in an in-memory SQLite database. Each query runs as it is given
 * (projection, selection, arguments, order) through SQLiteQueryBuilder; phone_lookup/<number>
 * finds the contacts with a number that PhoneNumberUtils.compare matches, as a phone does.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class PhoneProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 INTEGER)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, type INTEGER,"
                + " date INTEGER, duration INTEGER)");
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person INTEGER,"
                + " body TEXT, date INTEGER)");
        return true;
    }

    /** The table of a URI: contacts/..., data/phones, call_log's calls, sms/inbox or sms/<id>. */
    private static String table(Uri uri) {
        switch (uri.getAuthority()) {
            case "call_log":
                return "calls";
            // Every sms URI, inbox included, maps to one table with no message type, so sms/inbox
            // queries return all stored messages, whereas the real SMS provider lists only
            // received ones under inbox.
            case "sms":
                return "sms";
            default:
                return uri.getPathSegments().get(0);
        }
    }

    /** The row id that a URI ends with, or null. */
    private static String rowId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? last : null;
    }

    private static String where(Uri uri, String selection) {
        return rowId(uri) == null ? selection : DatabaseUtils.concatenateWhere(selection, "_id = ?");
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        return rowId(uri) == null ? selectionArgs
                : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{rowId(uri)});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        if ("phone_lookup".equals(uri.getPathSegments().get(0))) {
            List<String> ids = new ArrayList<>();
            StringBuilder in = new StringBuilder();
            Cursor phones = db.query("data", new String[]{"contact_id", "data1"}, null, null, null, null, null);
            while (phones.moveToNext()) {
                if (PhoneNumberUtils.compare(uri.getLastPathSegment(), phones.getString(1))) {
                    ids.add(phones.getString(0));
                    in.append(in.length() == 0 ? "?" : ",?");
                }
            }
            phones.close();
            builder.setTables("contacts");
            selection = DatabaseUtils.concatenateWhere(selection, "_id IN (" + in + ")");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, ids.toArray(new String[0]));
        } else {
            builder.setTables(table(uri));
            selection = where(uri, selection);
            selectionArgs = args(uri, selectionArgs);
        }
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws here, whereas the real contacts, call log and SMS providers change
        // the matching rows.
        throw new UnsupportedOperationException("nothing here updates the phone's data");
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, whereas the real providers return a MIME type for the URIs
        // they serve.
        return null;
    }
}
