/*
 * Keeps search keywords in the search_history table of pelneza.db and returns them newest first.
 * The table is created by the inherited Database.onCreate, while this class's own onUpgrade
 * replaces the parent's for helpers built from it.
 */
package com.pelneza.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SearchHistoryDatabase extends Database {
	static final String TABLE_NAME = "search_history";
	public static final String ID = "_id";
	public static final String KEYWORD = "keyword";
	
	public SearchHistoryDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	/**
	 * Static so Database.onCreate can call it without an instance.
	 */
	public static String createTable() {
		String sql = "CREATE TABLE " + TABLE_NAME + "(" +
			ID + "  INTEGER PRIMARY KEY  AUTOINCREMENT," +
			KEYWORD+" VARCHAR"+");";
		return sql;
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Unlike Database.onUpgrade, only search_history is dropped and made again here; bgsound
		// is left in place.
		String sql = " DROP TABLE IF EXISTS "+ TABLE_NAME;
		db.execSQL(sql);
		db.execSQL(createTable());
		System.out.println(sql);
	}
	public Cursor select(){
		SQLiteDatabase db = this.getReadableDatabase();
		// Ordered by _id descending, so the latest insert comes first, e.g. inserting "a" then "b"
		// reads back as "b", "a"; the caller closes the cursor.
		Cursor cursor = db.query(TABLE_NAME,null,null,null,null,null," "+ID+" desc");
		return cursor;
	}
	public void deleteKeyword(String keyword){
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.query(TABLE_NAME,null,KEYWORD+"=?",new String[] {keyword},null,null," "+ID+" desc");
		// The count only skips a delete that would find nothing; when the keyword is present,
		// every row equal to it is removed, not just the newest.
		if(cursor.getCount()>0){
			db.delete(TABLE_NAME,KEYWORD+"=?", new String[] {keyword});
		}
		cursor.close();
	}
	/**
	 * There is no duplicate check, so inserting the same keyword twice stores two rows unless
	 * deleteKeyword runs first. Returns the new _id or -1.
	 */
	public long insert(String keyword){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(KEYWORD, keyword);
		long row = db.insert(TABLE_NAME,null, cv);
		return row;
	}
	public void delete(String id){
		SQLiteDatabase db = this.getWritableDatabase();
		String where = ID+"=?";
		String[] whereValue = {id};
		db.delete(TABLE_NAME,where,whereValue);
	}
	public void update(int id, String keyword){
		SQLiteDatabase db = this.getWritableDatabase();
		String where = ID+"=?";
		String[] whereValue = {Integer.toString(id)};
		ContentValues cv = new ContentValues();
		cv.put(KEYWORD, keyword);				
		db.update(TABLE_NAME, cv, where, whereValue);
	}
	public void delall(){
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = " delete from  "+ TABLE_NAME;
		// Empties the table but keeps it, so AUTOINCREMENT ids carry on past the removed rows.
		db.execSQL(sql);
	}
	public void deleteTable(){
		// Unlike delall, the table itself is dropped and rebuilt from createTable.
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = " DROP TABLE IF EXISTS "+ TABLE_NAME;
		db.execSQL(sql);
		db.execSQL(createTable());
	}
}
