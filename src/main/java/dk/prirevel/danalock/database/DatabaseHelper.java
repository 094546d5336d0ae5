/*
 * Creates the SQLite database with a user table (integer primary key, name, password) and a key
 * table whose primary key is the lock's 17-character mac, plus an alias. SQLiteOpenHelper calls
 * onCreate on the first open and onUpgrade when DATABASE_VERSION rises above the stored version.
 */
package dk.prirevel.danalock.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The user and key tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "DanalockDB";

	private static final String USER_CREATE = "CREATE TABLE "
			+ DatabaseContract.UserTable.TABLE_NAME + " ( " + DatabaseContract.UserTable.USER_UNIQUEFIELD
			+ " INTEGER PRIMARY KEY, " + DatabaseContract.UserTable.USER_NAME + " TEXT, "
			+ DatabaseContract.UserTable.USER_PASS + " TEXT )";

	private static final String KEY_CREATE = "CREATE TABLE "
			+ DatabaseContract.PLCIRTable.TABLE_NAME + " ( " + DatabaseContract.PLCIRTable.KEY_MAC
			+ " CHAR(17) PRIMARY KEY, " + DatabaseContract.PLCIRTable.KEY_ALIAS + " TEXT )";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USER_CREATE);
		db.execSQL(KEY_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops both tables before recreating them, so the stored user and keys are
		// lost.
		db.execSQL("DROP TABLE IF EXISTS " + DatabaseContract.UserTable.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + DatabaseContract.PLCIRTable.TABLE_NAME);
		onCreate(db);
	}
}
