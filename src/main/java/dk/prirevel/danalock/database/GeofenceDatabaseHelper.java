/*
 * Stores one geofence per MAC address in the GeofenceDB SQLite database and reads its centre back
 * as a Location. SQLiteOpenHelper calls onCreate on first open and onUpgrade when DATABASE_VERSION
 * rises. addGeofence upserts by checking hasGeofence first, and getPosition returns only latitude
 * and longitude.
 */
package dk.prirevel.danalock.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

public class GeofenceDatabaseHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "GeofenceDB";

	public GeofenceDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Database creation sql statement
	 */

	private static final String GEOFENCE_CREATE = "CREATE TABLE "
			+ DatabaseContract.GeofenceTable.TABLE_NAME + " ( " + DatabaseContract.GeofenceTable.MAC
			+ " CHAR(17) PRIMARY KEY, " + DatabaseContract.GeofenceTable.RADIUS
			+ " INTEGER, " + DatabaseContract.GeofenceTable.ACCURACY + " INTEGER, "
			+ DatabaseContract.GeofenceTable.LATITUDE + " REAL, " + DatabaseContract.GeofenceTable.LONGITUDE
			+ " REAL )";

	@Override
	public void onCreate(SQLiteDatabase db) {
		// create tables
		db.execSQL(GEOFENCE_CREATE);
	}

	/**
	 * Upgrading discards every stored geofence, since the table is dropped and recreated empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Wipe tables and recreate
		db.execSQL("DROP TABLE IF EXISTS " + DatabaseContract.GeofenceTable.TABLE_NAME);

		onCreate(db);
	}

	public void addGeofence(String mac, int radius, int acc, double latitude, double longitude) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DatabaseContract.GeofenceTable.MAC, mac);
		values.put(DatabaseContract.GeofenceTable.RADIUS, radius);
		values.put(DatabaseContract.GeofenceTable.ACCURACY, acc);
		values.put(DatabaseContract.GeofenceTable.LATITUDE, latitude);
		values.put(DatabaseContract.GeofenceTable.LONGITUDE, longitude);

		// MAC is the primary key, so a second plain insert for the same MAC would be rejected;
		// checking first turns a repeat call into an update that overwrites all five values.
		if (hasGeofence(mac)) {
			// if the geofence exist, we will simply update it
			updateGeofence(values, db, mac);
		} else {
			// otherwise we will create a new one
			insertGeofence(values, db);
		}
		// Ends the connection opened by getWritableDatabase; the helper opens a new one on the
		// next call.
		db.close();
	}

	private void insertGeofence(ContentValues values, SQLiteDatabase db) {
		db.insert(DatabaseContract.GeofenceTable.TABLE_NAME, null, values);
	}

	private void updateGeofence(ContentValues values, SQLiteDatabase db, String mac) {
		db.update(DatabaseContract.GeofenceTable.TABLE_NAME, values, DatabaseContract.GeofenceTable.MAC + " = ?",
				new String[] { mac });
	}

	public boolean hasGeofence(String mac) {
		boolean hasGeofence = false;
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cur = db.query(DatabaseContract.GeofenceTable.TABLE_NAME,
				DatabaseContract.GeofenceTableColums, " mac = ?", new String[] { mac },
				null, null, null, null);

		// Any matching row counts; with mac as primary key there is at most one.
		if (cur != null && cur.getCount() > 0) {
			hasGeofence = true;
		}
		cur.close();
		return hasGeofence;
	}

	/**
	 * Deleting a MAC that has no row changes nothing and raises no error.
	 */
	public void deleteGeofence(String mac) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(DatabaseContract.GeofenceTable.TABLE_NAME, DatabaseContract.GeofenceTable.MAC + " = ?",
				new String[] { mac });
		db.close();
	}

	/**
	 * Returns null when mac is null or no row matches; otherwise a Location holding only the
	 * stored latitude and longitude, with radius and accuracy left unread.
	 */
	public Location getPosition(String mac) {
		Location p = null;
		if (mac != null) {
			SQLiteDatabase db = this.getReadableDatabase();

			Cursor cur = db.query(DatabaseContract.GeofenceTable.TABLE_NAME, new String[] {
					DatabaseContract.GeofenceTable.LATITUDE, DatabaseContract.GeofenceTable.LONGITUDE },
					" mac = ?", new String[] { mac }, null, null, null, null);

			if (cur != null && cur.getCount() > 0) {
				// Moves from before the first row onto the single match so the getDouble calls
				// below can read it.
				cur.moveToNext();

				p = new Location("bob");
				p.setLatitude(cur.getDouble(cur.getColumnIndex(DatabaseContract.GeofenceTable.LATITUDE)));
				p.setLongitude(cur.getDouble(cur.getColumnIndex(DatabaseContract.GeofenceTable.LONGITUDE)));

				cur.close();

			} else {
				cur.close();
			}
		}
		return p;
	}
}
