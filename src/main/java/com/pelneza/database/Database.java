/*
 * Creates and upgrades pelneza.db. onCreate builds bgsound, fills it with nine seed rows and then
 * builds search_history. onUpgrade drops both tables and reruns onCreate, so an upgrade through
 * this class discards every stored row.
 */
package com.pelneza.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper for pelneza.db. Both table helpers extend it, so every table is built here.
 */
public class Database extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "pelneza.db";
	public static final int DATABASE_VERSION = 1;
	
	public Database(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(BgsoundDatabase.createTable());
		initBgsoundTable(db);
		db.execSQL(SearchHistoryDatabase.createTable());	
	}
	/**
	 * Row i takes names[i], paths[i] and types[i], so the three arrays must stay the same length.
	 * The values are quoted straight into the SQL and must not contain a single quote. Package
	 * access lets BgsoundDatabase.delall reseed the table after emptying it.
	 */
	void initBgsoundTable(SQLiteDatabase db){
		String[] types = {"0","0","0","0","0","0","0","0","0"};
	 	String[] names = {"晕倒","生气","欢呼","哭泣","得瑟","傻笑","大笑","打雷","傻瓜"};
	 	String[] paths = {"faint.mp3","anger.mp3","cheer.mp3","cry.mp3","dese.mp3","giggle.mp3","guffaw.mp3","thunder.mp3","fool.mp3"};
	 	for(int i=0;i<types.length;i++){
	 		String sql = " insert into "+ BgsoundDatabase.TABLE_NAME+"("+BgsoundDatabase.NAME+","+BgsoundDatabase.PATH+","+BgsoundDatabase.TYPE+") values('"+names[i]+"','"+paths[i]+"','"+types[i]+"');";	
	 		db.execSQL(sql);
	 	}
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = " DROP TABLE IF EXISTS "+ BgsoundDatabase.TABLE_NAME;
		db.execSQL(sql);
		String sql2 = " DROP TABLE IF EXISTS "+ SearchHistoryDatabase.TABLE_NAME;
		db.execSQL(sql2);
		onCreate(db);
		System.out.println(sql);
	}

}
