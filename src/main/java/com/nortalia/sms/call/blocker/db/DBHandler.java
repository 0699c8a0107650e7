/*
 * Stores the app's call and SMS blocking data in a local SQLite database through Android's
 * SQLiteOpenHelper, which creates four tables on first open and drops and rebuilds them when the
 * version rises. The tables hold phone numbers tagged by a status text, a blocking mode option, a
 * log of incoming calls and a log of incoming messages. Add methods copy model getters into
 * ContentValues rows. Query methods read rows back by column position into new model objects, or
 * return one matched string, or a row count. Black and white list lookups work only when the
 * stored status text is exactly 'Black List' or 'White List'.
 */
package com.nortalia.sms.call.blocker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortalia.sms.call.blocker.model.BlackWhiteListModel;
import com.nortalia.sms.call.blocker.model.BlockingMode;
import com.nortalia.sms.call.blocker.model.CallReceiverModel;
import com.nortalia.sms.call.blocker.model.MessageReceiverModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Each public method gets its own database handle from the helper, so callers need nothing beyond
 * the constructor. Some methods close the handle afterwards and others leave it open; the helper
 * opens it again on the next get call.
 */
public class DBHandler extends SQLiteOpenHelper {

    //Database version
    private static final int DATABASE_VERSION = 1;

    //Database name
    private static final String DATABASE_NAME = "callSMSManager";

    //Table that holds black & white list
    private static final String TABLE_BLACK_WHITE_LIST = "black_white_list";

    //Table that holds the blocking mode
    private static final String TABLE_BLOCKING_MODE = "blocking_mode";

    //Table that holds incoming call receiving
    private static final String TABLE_INCOMING_BLACK_WHITE = "call_receive_inc";

    //Table for receiving sms
    private static final String TABLE_INCOMING_SMS ="sms_receiving";

    //The columns values for black & white list table
    private static final String BLACK_WHITE_ID = "id";
    private static final String BLACK_WHITE_NAME = "name";
    private static final String BLACK_WHITE_NUMBER = "phone_number";
    /**
     * Status text decides which list a row belongs to. The number lookups and counts below compare
     * it with the literals 'Black List' and 'White List' exactly, so a row stored with any other
     * spelling is found only by getAllRows, or by getBlackListed or getWhiteListed called with
     * that same text.
     */
    private static final String BLACK_WHITE_STATUS = "status";

    //The column value for blocking mode table
    private static final String BLACK_MODE_ID = "id";
    /**
     * Holds the text of the chosen blocking mode for one blocking_mode row, addressed by its id.
     */
    private static final String BLOCK_LIST_OPTION = "list_option";

    //The column value for incoming calls
    private static final String INCOMMING_ID = "id_incoming";
    private static final String INCOMMING_NAME = "name_incoming";
    private static final String INCOMMING_TIME = "time_incoming";
    private static final String INCOMMING_DATE = "date_incoming";
    private static final String INCOMMING_LIST_OPTION = "list_opt_incoming";

    //Column value for incoming sms
    private static final String INCOMING_SMS_ID = "id_sms";
    private static final String INCOMING_SMS_NAME = "receiver_name";
    private static final String INCOMING_SMS_BODY = "sms_body";
    private static final String INCOMING_SMS_TIME = "sms_time";
    private static final String INCOMING_SMS_DATE = "sms_date";




    public DBHandler(Context context){
        // A null factory means SQLite uses its default cursor. The database file is not opened or
        // created here, only when a get...Database call first needs it.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist. Each id column is INTEGER PRIMARY
        // KEY, which SQLite makes an alias of the rowid, so an insert that leaves the id out gets
        // a new id assigned, normally one more than the largest present.
        String CREATE_BLACK_WHITE_TABLE = "CREATE TABLE " + TABLE_BLACK_WHITE_LIST
                + "("
                + BLACK_WHITE_ID + " INTEGER PRIMARY KEY,"
                + BLACK_WHITE_NAME +" TEXT,"
                + BLACK_WHITE_NUMBER + " TEXT,"
                + BLACK_WHITE_STATUS + " TEXT"
                + ")";
        String CREATE_BLOCKING_MODE_TABLE = "CREATE TABLE " + TABLE_BLOCKING_MODE
                + "("
                + BLACK_MODE_ID + " INTEGER PRIMARY KEY,"
                + BLOCK_LIST_OPTION + " TEXT"
                + ")";
        // The declared column order matters: SELECT * returns columns in this order, and the list
        // readers below read them by position 0 to 4.
        String CREATE_INCOMMING_CALL = "CREATE TABLE " + TABLE_INCOMING_BLACK_WHITE
                + "("
                + INCOMMING_ID + " INTEGER PRIMARY KEY,"
                + INCOMMING_NAME + " TEXT,"
                + INCOMMING_TIME + " TEXT,"
                + INCOMMING_DATE + " TEXT,"
                + INCOMMING_LIST_OPTION + " TEXT"
                + ")";
        String CREATE_INCOMING_SMS = "CREATE TABLE " + TABLE_INCOMING_SMS
                + "("
                + INCOMING_SMS_ID + " INTEGER PRIMARY KEY,"
                + INCOMING_SMS_NAME + " TEXT,"
                + INCOMING_SMS_BODY + " TEXT,"
                + INCOMING_SMS_TIME + " TEXT,"
                + INCOMING_SMS_DATE + " TEXT"
                + ")";
        db.execSQL(CREATE_BLACK_WHITE_TABLE);
        db.execSQL(CREATE_BLOCKING_MODE_TABLE);
        db.execSQL(CREATE_INCOMMING_CALL);
        db.execSQL(CREATE_INCOMING_SMS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Called only when DATABASE_VERSION is raised above the stored version. Every table is
        // dropped, so both lists, the mode and both logs are lost before onCreate builds empty
        // tables again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLACK_WHITE_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLOCKING_MODE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INCOMING_BLACK_WHITE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INCOMING_SMS);
        onCreate(db);

    }

    /**
     * Inserts one list entry. The model's id is not put in the values, so SQLite assigns a new
     * one, and two calls with the same number create two separate rows.
     */
    public void addBlackWhite(BlackWhiteListModel blackWhiteListModel){
        //get reference of the database
        SQLiteDatabase db = this.getWritableDatabase();
        //Create ContentValues to add key "columns"/values
        ContentValues values = new ContentValues();
        values.put(BLACK_WHITE_NAME, blackWhiteListModel.getName());
        values.put(BLACK_WHITE_NUMBER, blackWhiteListModel.getNumber());
        values.put(BLACK_WHITE_STATUS, blackWhiteListModel.getStatus());
        // Writes the inserted values to standard output, not to the Android log.
        System.out.println("NM: " + blackWhiteListModel.getName()+ " NUM: " + blackWhiteListModel.getNumber() +
                            " STATUS: " + blackWhiteListModel.getStatus());
        //create row
        db.insert(TABLE_BLACK_WHITE_LIST,null, values);
        //close
        db.close();
    }

    /**
     * Each call inserts a new blocking_mode row rather than replacing one. updateListOption
     * changes an existing row by id, and getRowsListOption shows whether any row exists yet.
     */
    public void addListOption(BlockingMode blockingMode){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(BLOCK_LIST_OPTION, blockingMode.getListOptions());
        db.insert(TABLE_BLOCKING_MODE, null, values);
        db.close();
    }

    /**
     * Logs one incoming call. Time and date are stored as whatever text the model supplies, so
     * they are never parsed or checked here.
     */
    public void addIncommingCalls(CallReceiverModel callReceiverModel){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(INCOMMING_NAME, callReceiverModel.getCallerName());
        values.put(INCOMMING_TIME, callReceiverModel.getCallTime());
        values.put(INCOMMING_DATE, callReceiverModel.getCallDate());
        values.put(INCOMMING_LIST_OPTION, callReceiverModel.getTypeListOption());
        db.insert(TABLE_INCOMING_BLACK_WHITE, null, values);
        db.close();
    }

    /**
     * Logs one incoming message the same way; body, time and date go into TEXT columns unchanged.
     */
    public void addIncomingSms(MessageReceiverModel messageReceiverModel){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(INCOMING_SMS_NAME, messageReceiverModel.getSmsReceiverName());
        values.put(INCOMING_SMS_BODY, messageReceiverModel.getSmsBody());
        values.put(INCOMING_SMS_TIME, messageReceiverModel.getSmsTime());
        values.put(INCOMING_SMS_DATE, messageReceiverModel.getSmsDate());
        db.insert(TABLE_INCOMING_SMS, null, values);
        db.close();
    }

    public BlackWhiteListModel getSingleRow(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        // Parameterised query on the id. The projection names the four columns, so positions 0 to
        // 3 below match name order, not table order.
        Cursor cursor = db.query(TABLE_BLACK_WHITE_LIST, new String[]{BLACK_WHITE_ID,
                BLACK_WHITE_NAME, BLACK_WHITE_NUMBER, BLACK_WHITE_STATUS}, BLACK_WHITE_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                }
        // The id comes back as text and is parsed to int. For example, stored id 7 reads as "7"
        // and becomes 7.
        BlackWhiteListModel bwModel = new BlackWhiteListModel(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1), cursor.getString(2), cursor.getString(3));
        cursor.close();
        return bwModel;
    }

    /**
     * Returns the number when a row with that exact phone_number text has status 'Black List',
     * otherwise the empty string, so callers test the result for emptiness. The match is plain
     * text: '+4412345' does not match a stored '012345'. number + "" turns a null argument into
     * the text "null".
     */
    public String getBlackListNumber(String number){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        String blackNumber = "";
        try{
            cursor = db.rawQuery("SELECT phone_number FROM black_white_list WHERE phone_number=?" +
                    " AND status='Black List'", new String[]{number + ""});
            // getCount is checked first because an empty result has no first row to read, and
            // blackNumber then stays "".
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
                blackNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
            }
        }
        finally {
            // The cursor is released here whether the read went through or threw.
            cursor.close();
        }
        return blackNumber;
    }
    /**
     * Returns the stored number when some row has exactly this phone_number and status 'White
     * List', otherwise "". The match is plain text equality, as in getBlackListNumber.
     */
    public String getWhiteListNumber(String number){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        String blackNumber = "";
        try{
            cursor = db.rawQuery("SELECT phone_number FROM black_white_list WHERE phone_number=? AND" +
                    " status='White List'", new String[]{number + ""});
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
                blackNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
            }
        }
        finally {
            cursor.close();
        }
        return blackNumber;
    }

    /**
     * Reads the list_option text of one blocking_mode row, or "" when no row has that id. id + ""
     * binds 1 as the text "1"; the id column has INTEGER affinity, so SQLite converts the text for
     * the comparison and it still matches row 1.
     */
    public String getListOptionString(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        String listOption = "";
        try{
            cursor = db.rawQuery("SELECT list_option FROM blocking_mode WHERE id=?",
                    new String[]{id + ""});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                listOption = cursor.getString(cursor.getColumnIndex("list_option"));
            }
        }
        finally {
            cursor.close();
        }
        return listOption;
    }

    /**
     * Returns every list entry of both statuses in table order. An empty table gives an empty
     * list, because moveToFirst returns false and the loop never runs.
     */
    public List<BlackWhiteListModel> getAllRows(){
        List<BlackWhiteListModel> blackWhiteListModelsRows = new ArrayList<BlackWhiteListModel>();
        String selectQuery = "SELECT * FROM "+TABLE_BLACK_WHITE_LIST;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if(cursor.moveToFirst()){
            do{
                BlackWhiteListModel blackWhiteListModel = new BlackWhiteListModel();
                // Positions 0 to 3 follow the CREATE TABLE order: id, name, phone_number, status.
                blackWhiteListModel.setId(Integer.parseInt(cursor.getString(0)));
                blackWhiteListModel.setName(cursor.getString(1));
                blackWhiteListModel.setNumber(cursor.getString(2));
                blackWhiteListModel.setStatus(cursor.getString(3));
                //add object into list
                blackWhiteListModelsRows.add(blackWhiteListModel);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return blackWhiteListModelsRows;
    }

    /**
     * Returns the call log newest first. Ordering is by id descending, and SQLite normally gives
     * each insert the next id, so a call logged after ids 1 and 2 gets id 3 and is listed first.
     */
    public List<CallReceiverModel> getAllInCommingCalls(){
        List<CallReceiverModel> incomingCallsList = new ArrayList<CallReceiverModel>();
        String selectQuery = "SELECT * FROM " + TABLE_INCOMING_BLACK_WHITE + " ORDER BY "
                + INCOMMING_ID + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if(cursor.moveToFirst()){
            do{
                CallReceiverModel callReceiverModel = new CallReceiverModel();
                // Positions 0 to 4 follow the table order: id, name, time, date, list option.
                callReceiverModel.setCallId(Integer.parseInt(cursor.getString(0)));
                callReceiverModel.setCallerName(cursor.getString(1));
                callReceiverModel.setCallTime(cursor.getString(2));
                callReceiverModel.setCallDate(cursor.getString(3));
                callReceiverModel.setTypeListOption(cursor.getString(4));
                //add call to list
                incomingCallsList.add(callReceiverModel);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return incomingCallsList;
    }

    /**
     * Returns the message log newest first, by the same descending id order as the call log.
     */
    public List<MessageReceiverModel> getAllIncomingSMS(){
        List<MessageReceiverModel> messageReceiverModelsList = new ArrayList<MessageReceiverModel>();
        String selectQuery = "SELECT * FROM " + TABLE_INCOMING_SMS + " ORDER BY "
                + INCOMING_SMS_ID + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if(cursor.moveToFirst()){
            do{
                MessageReceiverModel smsModel = new MessageReceiverModel();
                // Positions 0 to 4 follow the table order: id, name, body, time, date.
                smsModel.setSmsID(Integer.parseInt(cursor.getString(0)));
                smsModel.setSmsReceiverName(cursor.getString(1));
                smsModel.setSmsBody(cursor.getString(2));
                smsModel.setSmsTime(cursor.getString(3));
                smsModel.setSmsDate(cursor.getString(4));
                messageReceiverModelsList.add(smsModel);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return messageReceiverModelsList;
    }

    /**
     * Returns rows whose status equals the given text exactly. The filter is whatever the caller
     * passes, so passing 'White List' here returns white-listed rows.
     */
    public List<BlackWhiteListModel> getBlackListed(String blackStatus){
        List<BlackWhiteListModel> blackWhiteListModelList = new ArrayList<BlackWhiteListModel>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM "+TABLE_BLACK_WHITE_LIST + " WHERE " +
                BLACK_WHITE_STATUS+"=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(blackStatus)});
        if(cursor.moveToFirst()){
            do{
                BlackWhiteListModel blackWhiteListModel = new BlackWhiteListModel();
                blackWhiteListModel.setId(Integer.parseInt(cursor.getString(0)));
                blackWhiteListModel.setName(cursor.getString(1));
                blackWhiteListModel.setNumber(cursor.getString(2));
                blackWhiteListModel.setStatus(cursor.getString(3));
                blackWhiteListModelList.add(blackWhiteListModel);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return blackWhiteListModelList;
    }
    /**
     * Runs the same query as getBlackListed; which rows come back depends only on the status text
     * passed in.
     */
    public List<BlackWhiteListModel> getWhiteListed(String whiteStatusString){
        List<BlackWhiteListModel> whiteWhiteListModelList = new ArrayList<BlackWhiteListModel>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM "+TABLE_BLACK_WHITE_LIST + " WHERE " +
                BLACK_WHITE_STATUS+"=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(whiteStatusString)});
        if(cursor.moveToFirst()){
            do{
                BlackWhiteListModel whiteListModel = new BlackWhiteListModel();
                whiteListModel.setId(Integer.parseInt(cursor.getString(0)));
                whiteListModel.setName(cursor.getString(1));
                whiteListModel.setNumber(cursor.getString(2));
                whiteListModel.setStatus(cursor.getString(3));
                whiteWhiteListModelList.add(whiteListModel);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return whiteWhiteListModelList;
    }

    /**
     * Rewrites name, number and status of the row whose id equals the model's id. It returns how
     * many rows changed: 1 when the id exists, 0 when it does not, since id is the primary key.
     */
    public int updateSingleRow(BlackWhiteListModel blackWhiteListModel){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(BLACK_WHITE_NAME, blackWhiteListModel.getName());
        values.put(BLACK_WHITE_NUMBER, blackWhiteListModel.getNumber());
        values.put(BLACK_WHITE_STATUS, blackWhiteListModel.getStatus());
        return db.update(TABLE_BLACK_WHITE_LIST, values, BLACK_WHITE_ID +
                " = ?", new String[]{String.valueOf(blackWhiteListModel.getId())});
    }
    /**
     * Sets the list option of the blocking_mode row whose id is the model's id option. A result of
     * 0 means no such row exists, and addListOption must create it first.
     */
    public int updateListOption(BlockingMode blockingMode){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(BLOCK_LIST_OPTION, blockingMode.getListOptions());
        return db.update(TABLE_BLOCKING_MODE, values, BLACK_MODE_ID + " =?",
                new String[]{String.valueOf(blockingMode.getIdOptions())});
    }

    /**
     * Deletes by id alone; the model's name, number and status play no part in which row goes.
     */
    public void deleteSingleRow(BlackWhiteListModel blackWhiteListModel){
        //Get reference of database
        SQLiteDatabase db = this.getWritableDatabase();
        //Delete the row
        db.delete(TABLE_BLACK_WHITE_LIST, BLACK_WHITE_ID + " = ?",
                new String[]{String.valueOf(blackWhiteListModel.getId())});
        db.close();
    }

    /**
     * Counts rows with status 'Black List' by selecting them and taking the cursor's row count
     * rather than running a COUNT query.
     */
    public int getRowsCountBlackListed(){
        String countQuery = "SELECT * FROM " + TABLE_BLACK_WHITE_LIST + " WHERE " +
                BLACK_WHITE_STATUS + "='Black List'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToNext();
        cursor.close();
        return cursor.getCount();
    }

    /**
     * Counts rows with status 'White List' the same way.
     */
    public int getRowsCountWhiteListed(){
        String countQuery = "SELECT * FROM " + TABLE_BLACK_WHITE_LIST + " WHERE " +
                BLACK_WHITE_STATUS + "='White List'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToNext();
        cursor.close();
        return cursor.getCount();
    }

    /**
     * Counts every list entry of any status, including rows whose status matches neither literal.
     */
    public int getRowsCount(){
        String countQuery = "SELECT * FROM " + TABLE_BLACK_WHITE_LIST;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        cursor.close();
        return cursor.getCount();
    }
    /**
     * Counts blocking_mode rows; 0 means no mode has been stored yet, and getListOptionString then
     * returns "" for any id.
     */
    public int getRowsListOption(){
        String countQuery = "SELECT * FROM " + TABLE_BLOCKING_MODE;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        cursor.close();
        return cursor.getCount();
    }
    /**
     * Counts all logged incoming calls.
     */
    public int getCountInComingCallRows(){
        String countQuery = "SELECT * FROM " + TABLE_INCOMING_BLACK_WHITE;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        cursor.close();
        return cursor.getCount();
    }
    /**
     * Counts all logged incoming messages.
     */
    public int getCountInComingSMSRows(){
        String countQuery = "SELECT * FROM " + TABLE_INCOMING_SMS;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        cursor.close();
        return cursor.getCount();
    }
}
