package com.testin.agent.crashstore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the agent's database; CrashStore and StartRecordStore share its file, so it makes both
 * tables.
 */
public class CrashDbHelper extends SQLiteOpenHelper {

    /**
     * name is the database file, and a null cursor factory means the default one.
     */
    public CrashDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id comes first: the stores read column 0 as the row id and column 1 as post.
        db.execSQL("CREATE TABLE crashtable (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT,"
                + " time INTEGER, tag INTEGER, dei TEXT, pro TEXT, mach TEXT, oti TEXT, msg TEXT,"
                + " nwt TEXT, act TEXT, et TEXT, log TEXT, csc TEXT, cpun TEXT, uuid TEXT,"
                + " crashed_num INTEGER, max_upload_num INTEGER, ct INTEGER)");
        // Made here because both stores share this file and its version.
        db.execSQL("CREATE TABLE starttable (_id INTEGER PRIMARY KEY AUTOINCREMENT, post TEXT,"
                + " max_upload_num INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored crash and start record before both tables are
        // recreated.
        db.execSQL("DROP TABLE IF EXISTS crashtable");
        db.execSQL("DROP TABLE IF EXISTS starttable");
        onCreate(db);
    }
}
