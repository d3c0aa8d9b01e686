/*
 * Reads and writes rows of the bgsound table, each a name, path and type under an autoincrement
 * _id, and opens pelneza.db through the inherited helper on every call.
 */
package com.pelneza.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Background sound table in pelneza.db. Database.onCreate creates and seeds it together with
 * search_history.
 */
public class BgsoundDatabase extends Database {
	static final String TABLE_NAME = "bgsound";
	public static final String ID = "_id";
	public static final String NAME = "name";
	public static final String PATH = "path";
	public static final String TYPE = "type";
	
	public BgsoundDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	/**
	 * Static so Database.onCreate can build the table without an instance; the SQL text is also
	 * printed to standard output.
	 */
	public static String createTable() {
		String sql = "CREATE TABLE " + TABLE_NAME + "(" +
			ID + "  INTEGER PRIMARY KEY  AUTOINCREMENT," +
			NAME+" VARCHAR"+", " +
			PATH+" VARCHAR"+", " +
			TYPE+" VARCHAR"+");";
		System.out.println(sql);
		return sql;
	}
	
	public Cursor select(){
		SQLiteDatabase db = this.getReadableDatabase();
		// Rows come back in _id order, so the seed rows come before later inserts; the caller owns
		// the cursor and must close it.
		Cursor cursor = db.query(TABLE_NAME,null,null,null,null,null," "+ID+" asc");
		return cursor;
	}
	public long insert(String name,String path,String type){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(NAME, name);
		cv.put(PATH, path);
		cv.put(TYPE, type);
		// Returns the new _id, or -1 if SQLite rejects the row.
		long row = db.insert(TABLE_NAME,null, cv);
		return row;
	}
	public void delete(String id){
		SQLiteDatabase db = this.getWritableDatabase();
		String where = ID+"=?";
		String[] whereValue = {id};
		db.delete(TABLE_NAME,where,whereValue);
	}
	public void update(int id, String name,String path,String type){
		SQLiteDatabase db = this.getWritableDatabase();
		String where = ID+"=?";
		String[] whereValue = {Integer.toString(id)};
		ContentValues cv = new ContentValues();
		cv.put(NAME, name);
		cv.put(PATH, path);
		cv.put(TYPE, type);				
		// All three columns are overwritten, so the current values must be passed for any that are
		// not meant to change.
		db.update(TABLE_NAME, cv, where, whereValue);
	}
	public void delall(){
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = " delete from "+ TABLE_NAME;
		// Because the table uses AUTOINCREMENT, the reseeded rows get ids above any used before,
		// e.g. nine seeds followed by two inserts leave the next seeds at 12 to 20.
		db.execSQL(sql);
		// The table still exists: only its seed rows are put back.
		initBgsoundTable(db);
	}
}
