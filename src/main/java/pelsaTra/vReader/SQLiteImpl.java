/*
 * Holds one read-only SQLite database for the whole process in a static field.
 * createSQLiteDatabase opens the database file under the component path, the query methods run
 * against it, and release closes it. Every method is synchronized on the class, so calls from
 * different threads run one at a time.
 */
package pelsaTra.vReader;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class SQLiteImpl {
	private static SQLiteDatabase database_ = null;
	
	
	synchronized public static void createSQLiteDatabase(String componentPath){
		try {
			database_ = SQLiteDatabase.openDatabase(componentPath + "/database/sqlite.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			//Komponentenschiefgelaufen(2) 
		}

	}
	
	/**
	 * Returns null when no database is open; otherwise the caller owns the cursor.
	 */
	synchronized public static Cursor executeRequest(String request){
		Cursor cursor_ = null;
		if (database_ != null)
			cursor_ = database_.rawQuery(request, null);  // no prepare
		return cursor_;
	}
	
	/**
	 * Runs a query whose values are passed as parameters for its '?' marks. Returns null when no
	 * database is open.
	 */
	synchronized public static Cursor executeRequest(String request, String[] args){
		Cursor cursor_ = null;
		if (database_ != null)
			cursor_ = database_.rawQuery(request, args);
		return cursor_;
	}
	
	/**
	 * Closes and clears the field only while the database is open.
	 */
	synchronized public static void release(){
		if (database_ != null && database_.isOpen()) {
			database_.close();
			database_ = null;
		}
	}

}
