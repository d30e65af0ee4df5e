/*
 * Keeps start payloads as rows of the SQLite table starttable, each holding JSON text in column
 * post and an attempt counter in max_upload_num. Every data method takes the instance lock, opens
 * the database through the helper, runs its SQL and logs any exception through ErrorLogger instead
 * of throwing it. Inserts are capped at 50 rows. Upload attempts raise the counter, and rows whose
 * counter reaches DeviceInfo.getMaxUploadNum(context) are deleted. An id of -1 stands for the
 * newest row, the one with the highest _id. Reads wrap column 1 of each row in a StartRecord typed
 * "register".
 */
package com.testin.agent.crashstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.testin.agent.core.ErrorLogger;
import com.testin.agent.model.StartRecord;
import com.testin.agent.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class StartRecordStore {

    /**
     * Set by ensureHelper, which the constructor calls; every data method dereferences it.
     */
    private CrashDbHelper dbHelper = null;
    private Context context = null;

    public StartRecordStore(Context context) {
        this.context = context;
        ensureHelper();
    }

    public void ensureHelper() {
        synchronized (this) {
            // Checked under the lock so that two concurrent first calls cannot each build a
            // helper.
            if (dbHelper == null) {
                dbHelper = new CrashDbHelper(context, "TestinAgent.db", 14);
            }
        }
    }

    /**
     * With -1 the row with the highest _id is deleted, and with any other value only the row with
     * that _id; an id that matches no row deletes nothing.
     */
    public void deleteRecord(int startId) {
        synchronized (this) {
            SQLiteDatabase db = null;
            try {
                 db = dbHelper.getWritableDatabase();
                final String sql = startId == -1 ? "Delete From starttable where _id=(select max(_id) from starttable)"
                                    : "Delete From starttable where _id=" + startId;
                db.execSQL(sql);
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                if(db != null){
                    db.close();
                }
            }
        }
    }

    /**
     * Returns true once the insert has run without throwing, and false if any step threw.
     */
    public boolean addRecord(String jsonData) {
        synchronized (this) {
            boolean result = false;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            ContentValues values = null;
            try {
                db = dbHelper.getWritableDatabase();
                cursor = db.rawQuery("SELECT * FROM starttable", null);
                cursor.moveToFirst();
                int count = cursor.getCount();
                // Only when exactly 50 rows exist, column 0 of the first row the cursor returns is
                // taken as its _id and that row is deleted, so the insert below brings the table
                // back to 50; for example, ids 1..50 lose id 1. With 0 rows, moveToFirst fails but
                // no column is read.
                if (count == 50) {
                    int minId = cursor.getInt(0);
                    final String sql = "Delete From starttable where _id=" + minId;
                    db.execSQL(sql);
                }
                values = new ContentValues();
                values.put("post", jsonData);
                // A new row starts with zero upload attempts.
                values.put("max_upload_num", 0);
                db.insert("starttable", null, values);
                result = true;
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                if (cursor != null)
                    cursor.close();
                if (values != null)
                    values.clear();
                if (db != null)
                    db.close();
            }
            return result;
        }
    }

    /**
     * Returns null when the table is empty or a step throws; otherwise column 1 of the last row
     * the unordered SELECT returns.
     */
    public StartRecord getLatestRecord() {
        synchronized (this) {
            StartRecord record = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.rawQuery("SELECT * FROM starttable", null);
                if (cursor.getCount() > 0) {
                    cursor.moveToLast();
                    record = new StartRecord();
                    record.setType("register");
                    record.setContent(cursor.getString(1));
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null)
                    db.close();
            }
            return record;
        }
    }

    public void incrementUploadCount(int startId) {
        synchronized (this) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                final String sql = startId == -1 ? "update starttable set max_upload_num=max_upload_num+1 where _id=(select max(_id) from starttable)"
                                    : "update starttable set max_upload_num=max_upload_num+1 where _id=" + startId;
                db.execSQL(sql);
                // The prune covers every row, not just startId; with a limit of 3, a row at 2 goes
                // to 3 and is removed.
                db.execSQL("Delete From starttable where max_upload_num>=" + DeviceInfo.getMaxUploadNum(context));
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                if(db != null){
                    db.close();
                }
            }
        }
    }

    /**
     * Gives an empty list for an empty table; if a read throws partway, the rows read before it
     * are still returned.
     */
    public List getAllRecords() {
        synchronized (this) {
            List list = new ArrayList();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();

                cursor = db.rawQuery("SELECT * FROM starttable", null);
                if (cursor.getCount() > 0) {
                    // The first row is read before the loop because moveToNext advances past the
                    // current row.
                    cursor.moveToFirst();
                    StartRecord startModel = new StartRecord();
                    startModel.setType("register");
                    startModel.setContent(cursor.getString(1));
                    list.add(startModel);
                    while (cursor.moveToNext()) {
                        startModel = new StartRecord();
                        startModel.setType("register");
                        startModel.setContent(cursor.getString(1));
                        list.add(startModel);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null)
                    db.close();
            }
            return list;
        }
    }

    public void clearRecords() {
        synchronized (this) {
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // Setting the starttable entry in sqlite_sequence to 0 makes the next
                // AUTOINCREMENT _id start at 1 again.
                db.execSQL("delete from starttable;");
                db.execSQL("update sqlite_sequence set seq=0 where name='starttable';");
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Counts one attempt for every row at once, then drops each row whose counter reached the
     * limit, so with a limit of 3 a row added with 0 survives two calls and is deleted on the
     * third.
     */
    public void incrementAllAndPrune() {
        synchronized (this) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                db.execSQL("update starttable set max_upload_num=max_upload_num+1");
                db.execSQL("delete From starttable where max_upload_num>=" + DeviceInfo.getMaxUploadNum(context));
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                if (db != null)
                    db.close();
            }
        }
    }
}
