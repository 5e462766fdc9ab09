/*
 * Creates and versions the internetLog.db SQLite database, which holds the Traffic table and a
 * CALL_LOG table, and hands it out through one shared helper instance.
 */
package com.synezo.calllogmanager.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TrafficDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising or lowering this number makes SQLiteOpenHelper call onUpgrade or onDowngrade, and
     * both of them wipe the tables.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "internetLog.db";
    private static TrafficDatabaseHelper instance;


    private TrafficDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lazily created; only the first caller's context is used.
     */
    public static TrafficDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TrafficDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Traffic (id INTEGER PRIMARY KEY,date INTEGER,mobile_bytes_received INTEGER,mobile_bytes_transmitted INTEGER,total_bytes_received INTEGER,total_bytes_transmitted INTEGER )");
        // The CALL_LOG table lives in this same database, and its name matches
        // AppConstants.callLogKey.
        db.execSQL("CREATE TABLE CALL_LOG(Name TEXT,Number TEXT,With_CodeNumber TEXT,Type NUMBER,Call_day_Time TEXT,Duration TEXT);");
        Log.i("LLLLL","CREATE TABLE CALL_LOG(Name TEXT,Number TEXT,With_CodeNumber TEXT,Type NUMBER,Call_day_Time TEXT,Duration TEXT);");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override SQLiteOpenHelper throws on a downgrade; routing it to onUpgrade
        // drops and rebuilds the tables instead.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops both tables, throwing away all stored traffic history, and creates them again.
        db.execSQL("DROP TABLE IF EXISTS Traffic");
        // CALL_LOG rows are lost along with the traffic rows.
        db.execSQL("DROP TABLE IF EXISTS CALL_LOG");
        onCreate(db);
    }
}
