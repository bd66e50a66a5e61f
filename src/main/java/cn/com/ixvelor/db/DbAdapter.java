/*
 * Thin wrapper around one SQLite database file whose helper creates no tables. Callers check for a
 * table with tabIsExist, create tables through exeSql, then read or clear them. open must be
 * called first, since every method except close uses mDb, which is null until then.
 */
package cn.com.ixvelor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库，表由调用者按需创建
 */
public class DbAdapter {
	private static final String DATABASE_NAME = "ssp.db";
	private static final int DATABASE_VERSION = 1;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Version 1 with an empty onCreate and onUpgrade, so opening the database never creates or
	 * migrates tables.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DbAdapter(Context context) {
		mDbHelper = new DatabaseHelper(context);
	}

	public DbAdapter open() {
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public boolean tabIsExist(String tabName) {
		// Looks the name up in sqlite_master with type 'table', so views and indexes never count.
		Cursor cursor = mDb.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?",
				new String[] { tabName });
		boolean exist = cursor.moveToFirst() && cursor.getInt(0) > 0;
		cursor.close();
		return exist;
	}

	public boolean tableIsEmpty(String tabName) {
		// The table name is put straight into the SQL text, so it must name an existing table or
		// rawQuery throws.
		Cursor cursor = mDb.rawQuery("select count(*) from " + tabName, null);
		boolean empty = !cursor.moveToFirst() || cursor.getInt(0) == 0;
		cursor.close();
		return empty;
	}

	public void exeSql(String sql) {
		mDb.execSQL(sql);
	}

	public void exeSql(String sql, Object[] args) {
		mDb.execSQL(sql, args);
	}

	/**
	 * @return 指向第一行的游标，没有数据时为null
	 */
	public Cursor getSomedata(String sql) {
		// The caller owns the returned cursor and must close it. When there are no rows, the
		// cursor is closed here and null is returned.
		Cursor cursor = mDb.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			return cursor;
		}
		cursor.close();
		return null;
	}

	public void clearOneTable(String tabName) {
		mDb.execSQL("delete from " + tabName);
	}
}
