/*
 * Keeps crash records in an SQLite table reached through a single CrashDbHelper, converting
 * CrashRecord objects to rows and back. Rows tagged 11 are merged by message and et: a repeat
 * raises the row's ct count instead of adding a new row, and old rows are trimmed once the summed
 * ct exceeds a per-device limit. The maximum upload number from DeviceInfo is used in two ways: it
 * caps how many rows are kept by insertRecord, and it removes rows whose max_upload_num counter
 * reaches it. Most public methods lock on the instance, open a database, and send any exception to
 * ErrorLogger instead of throwing it.
 */
package com.testin.agent.crashstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.testin.agent.core.ErrorLogger;
import com.testin.agent.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class CrashStore {
	private CrashDbHelper helper = null;
	private Context context = null;

	public CrashStore(Context ctx) {
		context = ctx;
		openHelper();
	}

	/**
	 * Reads the cursor's current row by column name without moving the cursor, so the caller must
	 * position it first; _id, crashed_num, max_upload_num and ct are read as integers.
	 */
	private CrashRecord createObject(Cursor c) {
		CrashRecord sr = new CrashRecord();
		sr.setId(c.getInt(c.getColumnIndex("_id")));
		sr.setType(c.getString(c.getColumnIndex("type")));
		sr.setTime(c.getString(c.getColumnIndex("time")));
		sr.setTag(c.getString(c.getColumnIndex("tag")));
		sr.setDei(c.getString(c.getColumnIndex("dei")));
		sr.setPro(c.getString(c.getColumnIndex("pro")));
		sr.setMach(c.getString(c.getColumnIndex("mach")));
		sr.setOti(c.getString(c.getColumnIndex("oti")));
		sr.setMsg(c.getString(c.getColumnIndex("msg")));
		sr.setNwt(c.getString(c.getColumnIndex("nwt")));
		sr.setAct(c.getString(c.getColumnIndex("act")));
		sr.setEt(c.getString(c.getColumnIndex("et")));
		sr.setLog(c.getString(c.getColumnIndex("log")));
		sr.setCsc(c.getString(c.getColumnIndex("csc")));
		sr.setCpun(c.getString(c.getColumnIndex("cpun")));
		sr.setUuid(c.getString(c.getColumnIndex("uuid")));
		sr.setCrashedNum(c.getInt(c.getColumnIndex("crashed_num")));
		sr.setMaxUploadNum(c.getInt(c.getColumnIndex("max_upload_num")));
		sr.setCt(c.getInt(c.getColumnIndex("ct")));
		return sr;
	}

	/**
	 * Leaves out _id so the insert assigns a new one, and stores ct as 1 whatever the record
	 * holds, so a newly inserted row counts as one occurrence.
	 */
	private ContentValues toContentValues(CrashRecord o) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("type", o.getType());
		initialValues.put("time", o.getTime());
		initialValues.put("tag", o.getTag());
		initialValues.put("dei", o.getDei());
		initialValues.put("pro", o.getPro());
		initialValues.put("mach", o.getMach());
		initialValues.put("oti", o.getOti());
		initialValues.put("msg", o.getMsg());
		initialValues.put("nwt", o.getNwt());
		initialValues.put("act", o.getAct());
		initialValues.put("et", o.getEt());
		initialValues.put("log", o.getLog());
		initialValues.put("csc", o.getCsc());
		initialValues.put("cpun", o.getCpun());
		initialValues.put("uuid", o.getUuid());
		initialValues.put("crashed_num", o.getCrashedNum());
		initialValues.put("max_upload_num", o.getMaxUploadNum());
		initialValues.put("ct",1);
		return initialValues;
	}

	// Drops the oldest tag=11 record once the summed crash count exceeds the limit
	private void trimExcess() {
		// Removes at most one row per call, even if the total is over by more. Example: with a
		// limit of 20 and a sum of 23, the oldest tag-11 row is deleted, which lowers the sum by
		// that row's ct.
		if (sumCount() > DeviceInfo.getMaxCrashCount(context)) {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cur = db.rawQuery("SELECT * FROM crashtable where tag=11 ORDER BY time ASC", null);
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				// Column 0 of SELECT * is taken as the row's _id.
				db.execSQL("Delete From crashtable where _id=" + cur.getInt(0));
			}
			if (cur != null)
				cur.close();
		}
	}

	/**
	 * Creates the helper only once, so calling this again keeps the existing instance.
	 */
	public void openHelper() {
		if (helper == null)
			helper = new CrashDbHelper(context, "TestinAgent.db", 14);
	}

	/**
	 * Returns true only when a new row is inserted; when a duplicate is merged into an existing
	 * row, the result stays false even though the update ran.
	 */
	public boolean saveRecord(CrashRecord record) {
		boolean result = false;
		synchronized (this) {
			ContentValues initialValues = null;
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				db = helper.getWritableDatabase();
				// String.valueOf turns a null msg or et into the text "null", which does not match
				// a NULL stored by insert, so such records are always inserted as new rows.
				cur = db.rawQuery("SELECT _id FROM crashtable where tag=11 and msg=? and et=?",
						new String[] { String.valueOf(record.getMsg()), String.valueOf(record.getEt()) });
				if (cur.getCount() > 0){
					cur.moveToFirst();
					// The stored time is replaced by the latest crash time, while ct keeps the
					// number of occurrences. Example: a row with ct 3 becomes ct 4.
					db.execSQL("update crashtable set ct=ct+1 , time=" + record.getTime() + " where _id=" + cur.getInt(0));
				}else {
					initialValues = toContentValues(record);
					result = db.insert("crashtable", null, initialValues) != -1;
				}
				// Runs after both the update and the insert branch. sumCount locks on this same
				// instance, and Java locks are re-entrant, so the nested call does not block.
				trimExcess();
			} catch (Exception e) {
				ErrorLogger.log(e);
			} finally {
				if (initialValues != null)
					initialValues.clear();
				if (db != null)
					db.close();
				if(cur != null)
					cur.close();
			}
		}
		return result;
	}

	public int sumCount() {
		synchronized (this) {
			int result = 0;
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				db = helper.getWritableDatabase();
				// An aggregate query returns one row even when no rows match; the value is read
				// through the literal column name "sum(ct)".
				cur = db.rawQuery("SELECT sum(ct) FROM crashtable where tag=11", null);
				if (cur.getCount() > 0){
					cur.moveToFirst();
					result = cur.getInt(cur.getColumnIndex("sum(ct)"));
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			} finally {
				if (db != null)
					db.close();
				if(cur != null)
					cur.close();
			}
			return result;
		}
	}

	/**
	 * Counts tag-10 rows and deletes the first one returned (the query has no ordering) only when
	 * the count equals the limit exactly. Example: with a limit of 5 and 5 rows, one is deleted
	 * and the new record is inserted, keeping the total at 5.
	 */
	public boolean insertRecord(CrashRecord record) {
		boolean result = false;
		synchronized (this) {
			ContentValues initialValues = null;
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				db = helper.getWritableDatabase();
				cur = db.rawQuery("SELECT * FROM crashtable where tag=10", null);
				cur.moveToFirst();
				if (cur.getCount() == DeviceInfo.getMaxUploadNum(context))
					db.execSQL("Delete From crashtable where _id=" + cur.getInt(0));
				initialValues = toContentValues(record);
				result = db.insert("crashtable", null, initialValues) != -1;
			} catch (Exception e) {
				ErrorLogger.log(e);
				result = false;
			} finally {
				if (initialValues != null)
					initialValues.clear();
				if (db != null)
					db.close();
				if(cur != null)
					cur.close();
			}
			return result;
		}
	}

	/**
	 * Returns every tag-11 row as a CrashRecord, or an empty list when there are none or the query
	 * fails.
	 */
	public List getReportedRecords() {
		synchronized (this) {
			List records = new ArrayList();
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				db = helper.getWritableDatabase();
				cur = db.rawQuery("SELECT * FROM crashtable where tag=11", null);
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					do {
						records.add(createObject(cur));
					} while (cur.moveToNext());
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			} finally {
				if (db != null)
					db.close();
				if(cur != null)
					cur.close();
			}
			return records;
		}
	}

	/**
	 * Returns rows of every tag, read through the readable database.
	 */
	public List getAllRecords() {
		synchronized (this) {
			List records = new ArrayList();
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				db = helper.getReadableDatabase();
				cur = db.rawQuery("SELECT * FROM crashtable", null);
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					do {
						records.add(createObject(cur));
					} while (cur.moveToNext());
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			} finally {
				if (db != null)
					db.close();
				if(cur != null)
					cur.close();
			}
			return records;
		}
	}

	public void clearAll() {
		synchronized (this) {
			try {
				SQLiteDatabase db = helper.getReadableDatabase();
				String sql_delete = "delete from crashtable;";
				db.execSQL(sql_delete);
				// Resetting the sqlite_sequence entry makes _id numbering start again after the
				// wipe.
				String update_sql = "update sqlite_sequence set seq=0 where name='crashtable';";
				db.execSQL(update_sql);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}
	}

	public void clearReported() {
		synchronized (this) {
			SQLiteDatabase db = null;
			try {
				db = helper.getReadableDatabase();
				String sql_delete = "DELETE FROM crashtable where tag=11";
				db.execSQL(sql_delete);
			} catch (Exception e) {
				ErrorLogger.log(e);
			} finally {
				if (db != null)
					db.close();
			}
		}
	}
	
	/**
	 * Raises the counter only on tag-11 rows, but the delete then removes rows of any tag that
	 * have reached the limit. Example: with a limit of 3, a row at 2 goes to 3 and is deleted.
	 */
	public void incrementUploadCount() {
		synchronized (this) {
			SQLiteDatabase db = null;
			try {
				db = helper.getReadableDatabase();
				String sql_update = "UPDATE crashtable set max_upload_num=max_upload_num+1 where tag=11" ;
				db.execSQL(sql_update);
				String sql_delete = "DELETE FROM crashtable where max_upload_num>="+DeviceInfo.getMaxUploadNum(context) ;
				db.execSQL(sql_delete);
			} catch (Exception e) {
				ErrorLogger.log(e);
			} finally {
				if (db != null)
					db.close();
			}
		}
	}
	/**
	 * Same as incrementUploadCount, except that the counter is raised on every row regardless of
	 * tag.
	 */
	public void incrementAllUploadCount() {
		synchronized (this) {
			SQLiteDatabase db = null;
			try {
				db = helper.getReadableDatabase();
				String sql_update = "UPDATE crashtable set max_upload_num=max_upload_num+1" ;
				db.execSQL(sql_update);
				String sql_delete = "DELETE FROM crashtable where max_upload_num>="+DeviceInfo.getMaxUploadNum(context) ;
				db.execSQL(sql_delete);
			} catch (Exception e) {
				ErrorLogger.log(e);
			} finally {
				if (db != null)
					db.close();
			}
		}
	}
}
