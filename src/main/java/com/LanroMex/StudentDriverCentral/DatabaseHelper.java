/*
 * Keeps one default-school record (name, site URL, logo URL) in a SQLite table whose single row
 * has _id 1. createDataBase tries to open the file and, only if that fails, creates it with the
 * table and a blank row. openDataBase then opens a separate read-write handle in mDb.
 * UpdateSchoolLogo and SchoolLogo both work through mDb, so openDataBase or createDataBase must
 * run first. close releases mDb along with the helper's own handle.
 */
package com.LanroMex.StudentDriverCentral;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "StudentDriverCentral.db";
	private static final int DATABASE_VERSION = 2;
	private static final String tbl_SchoolLogo = "SchoolLogo";
	
	private static String DB_PATH = "/data/data/com.LanroMex.StudentDriverCentral/databases/";

	private SQLiteDatabase mDb;
	
	
	DatabaseHelper(Context context) {		
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Replaces the hard-coded path with the app's real database folder, so checkDataBase and
		// openDataBase look where getWritableDatabase creates the file.
		DB_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
	}//DatabaseHelper

	public void createDataBase() throws IOException{
		 
    	boolean dbExist = checkDataBase();
 
    	if(!dbExist){
 
        	// Creates an empty database in the default system path, then builds the table
        	mDb = this.getWritableDatabase();
 
        	try {
	        	mDb.execSQL("CREATE TABLE " + 
	        			tbl_SchoolLogo + 
	        			" (_id INTEGER PRIMARY KEY, "					
	        			+ "SchoolName TEXT,"
	        			+ "SchoolURL TEXT,"
	        			+ "SchoolLogo TEXT"
	        			+ ");");
	        	// Seeds row 1 with empty strings. UpdateSchoolLogo only updates _id=1, so without
	        	// this row it would change nothing and return false, and readers of SchoolName
	        	// would find no row.
	        	mDb.execSQL("INSERT INTO " + tbl_SchoolLogo + " VALUES(1,'','','');");
        	} catch (Exception e) {
        		throw new Error("Error Creating database");
        	}
    	}
 
	}
	
	private boolean checkDataBase(){
		 
    	SQLiteDatabase checkDB = null;
 
    	try{
    		String myPath = DB_PATH + DATABASE_NAME;
    		// Opening throws SQLiteException when the file is absent, which leaves checkDB null.
    		// The handle is closed straight away because only the file's existence matters here.
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    	}catch(SQLiteException e){
 
    		//database doesn't exist yet.
 
    	}
 
    	if(checkDB != null){
 
    		checkDB.close();
 
    	}
 
    	return checkDB != null ? true : false;
    }
	
	public void openDataBase() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DATABASE_NAME;
		mDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

	}

	@Override
	public synchronized void close() {
		if (mDb != null) {
			mDb.close();
		}
		super.close();
	}
	

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("", "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS folder");
		onCreate(db);
	}
	
	// School Logo
	public boolean UpdateSchoolLogo(String SchoolName, String SchoolURL, String SchoolLogo){
		ContentValues args = new ContentValues();
		args.put("SchoolName", SchoolName);
		args.put("SchoolURL", SchoolURL);
		args.put("SchoolLogo", SchoolLogo);
		
		return mDb.update(tbl_SchoolLogo, args, "_id=1", null) > 0;
	}
	
	public Cursor SchoolLogo() throws SQLException {

		Cursor mCursor =

				mDb.query(tbl_SchoolLogo, new String[] { "_id",
						"SchoolName","SchoolURL","SchoolLogo"}, null,
						null, null, null, "_id");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
}
