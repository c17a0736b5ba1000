/*
 * Stores log lines in the history table of log.db and reads them back. getInstance builds one
 * shared helper on the application context and, on that first call, deletes rows older than three
 * days. addLog stamps a message with a formatted local time and hands it to insertLog. getAllLog
 * returns the rows as LogHistory objects, newest first by the Timestamp column SQLite fills
 * itself.
 */
package com.jaltemex.easyvpntwo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "ContentValues";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * the table and every stored log.
     */
    private static final int DATABASE_VERSION =9;
    private static final String DATABASE_NAME = "log.db";
    private static final String TABLE_NAME = "history";
    private Context mContext;
     private static final String ID = "_Id";
    private static final String LOG_TIME = "time";
    private static final String LOG_TYPE = "type";
    private static final String LOG_TEXT = "text";
    private static final String TIMESTAMP = "Timestamp";
    private static MyDatabaseHelper sInstance;

    /**
     * synchronized so two threads calling at once cannot both see sInstance as null and build two
     * helpers.
     */
    public static synchronized MyDatabaseHelper getInstance(Context context) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new MyDatabaseHelper(context.getApplicationContext());
            // flush opens the writable database, so the table is created here if it does not exist
            // yet.
            sInstance.flush();
        }
        return sInstance;
    }
    public MyDatabaseHelper(Context context){

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }
    /**
     * Timestamp defaults to CURRENT_TIMESTAMP, which SQLite writes as UTC text "YYYY-MM-DD
     * HH:MM:SS"; both the sort in getAllLog and the cutoff in flush rely on that text ordering by
     * time.
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + LOG_TIME + " TEXT,"
            + LOG_TYPE + " TEXT ," + LOG_TEXT + " TEXT," + TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP"
            +");";
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_TABLE);
        } catch (Exception e){
            Toast.makeText(mContext, "Exception", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String droptable = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(droptable);
        onCreate(db);
    }


    public long insertLog(String time, int type, String text) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LOG_TIME, time);
        values.put(LOG_TYPE, type);
        values.put(LOG_TEXT, text);
        // insert row
        long id = db.insert(TABLE_NAME, null, values);
        return id;
    }

    // Returns all log entries, newest first
    public List<LogHistory> getAllLog() {
        List<LogHistory> logHistories = new ArrayList<LogHistory>();
        // Rows are sorted by Timestamp rather than the time column because that text starts with
        // the day of month and does not sort chronologically.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY " + TIMESTAMP + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        try {
            if (c.moveToFirst()) {
                do {
                    LogHistory logHistory = new LogHistory();
                    logHistory.setId(Integer.parseInt(c.getString(c.getColumnIndex(ID))));
                    logHistory.setType(c.getInt(c.getColumnIndex(LOG_TYPE)));
                    logHistory.setTime(c.getString(c.getColumnIndex(LOG_TIME)));
                    logHistory.setText(c.getString(c.getColumnIndex(LOG_TEXT)));

                    logHistories.add(logHistory);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to get posts from database");
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        System.out.println("Call LOg "+logHistories.size());
        return logHistories;
    }
    public void delete() {
    }

    // Removes log entries older than three days
    public void flush(){
        SQLiteDatabase db = this.getWritableDatabase();
        // The cutoff is the UTC date text three days before today, compared as text: a row stamped
        // three days ago at 10:00 compares greater and is kept, while one from four days ago at
        // 23:59 is deleted.
        String sql= "DELETE FROM " + TABLE_NAME + " WHERE " + TIMESTAMP + " < " + "date(\'now\', \'start of day\',\'-3 days\') ";
        db.execSQL(sql);

        System.out.println("Method is called ");

    }

    public void addLog(int type, String text){

        // The pattern gives day, short month name and 24-hour time with a trailing space, in the
        // default locale and time zone.
        String timeLog = new SimpleDateFormat("dd-MMM HH:mm ").format(new Date(System.currentTimeMillis()));
        insertLog(timeLog, type, text);

    }
    private static final String SELECT_ALL = "SELECT * FROM " + TABLE_NAME;
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

}
