/*
 * Defines the table names, column names and projection arrays shared by the app's SQLite code.
 * Each inner class describes one table, and the three arrays list the columns to request in
 * queries. Each inner class extends BaseColumns, so it also inherits the _ID and _COUNT names,
 * though none of the arrays include them. The string values are the real column names in stored
 * databases, so changing one breaks queries against existing tables unless the schema is
 * recreated.
 */
package dk.prirevel.danalock.database;

import android.provider.BaseColumns;

public final class DatabaseContract {

	public static String CONTENT_AUTHORITY = "dk.prirevel.danalock";
	
	/**
	 * Lists all 28 column constants of PLCIRTable in declaration order, without _ID. A cursor
	 * queried with this projection returns columns in this order, so index 0 is mac and index 27
	 * is data_harmony.
	 */
	public static final String[] PLCIRTableCOLUMNS = new String[] {
		DatabaseContract.PLCIRTable.KEY_MAC,
		DatabaseContract.PLCIRTable.KEY_ALIAS, 
		DatabaseContract.PLCIRTable.KEY_ADVERTISEMENT_DATA, 
		DatabaseContract.PLCIRTable.KEY_PLEK,
		DatabaseContract.PLCIRTable.KEY_PAYLOAD,
		DatabaseContract.PLCIRTable.KEY_DOMAIN,
		DatabaseContract.PLCIRTable.KEY_END, 
		DatabaseContract.PLCIRTable.KEY_CAN_SHARE, 
		DatabaseContract.PLCIRTable.KEY_CAN_DELETE, 
		DatabaseContract.PLCIRTable.KEY_CAN_REMOTE, 
		DatabaseContract.PLCIRTable.KEY_EXTERNAL_TYPE,
		DatabaseContract.PLCIRTable.KEY_PERMISSIONS,
		DatabaseContract.PLCIRTable.KEY_MCU_FW,
		DatabaseContract.PLCIRTable.KEY_LOCKSTATE,
		DatabaseContract.PLCIRTable.KEY_START,
		DatabaseContract.PLCIRTable.KEY_DESIGNID,
		DatabaseContract.PLCIRTable.KEY_ADVERTISINGKEY,
		DatabaseContract.PLCIRTable.KEY_PAYLOAD_SIZE,
		DatabaseContract.PLCIRTable.KEY_LINK_INTERVAL,
		DatabaseContract.PLCIRTable.KEY_LINK_DAILY_START,
		DatabaseContract.PLCIRTable.KEY_LINK_DAILY_END,
		DatabaseContract.PLCIRTable.KEY_LINK_TIMEZONE,
		DatabaseContract.PLCIRTable.KEY_LINK_START,
		DatabaseContract.PLCIRTable.KEY_LINK_END,
		DatabaseContract.PLCIRTable.KEY_LINK_WEEKS,
		DatabaseContract.PLCIRTable.KEY_LINK_WEEKDAYS,
		 DatabaseContract.PLCIRTable.KEY_DATA_NEST,
		DatabaseContract.PLCIRTable.KEY_DATA_HARMONY
	};

	/**
	 * Projection for USER_TABLE with the unique field, user name and password, in that order.
	 */
	public static final String[] UserTableColums = new String[] {
		DatabaseContract.UserTable.USER_UNIQUEFIELD,
		DatabaseContract.UserTable.USER_NAME,
		DatabaseContract.UserTable.USER_PASS
	};

	/**
	 * Used as the projection in GeofenceDatabaseHelper.hasGeofence, where only the row count
	 * matters. Its order, with accuracy last, differs from the CREATE statement's column order
	 * without effect.
	 */
	public static final String[] GeofenceTableColums = new String[] {
			DatabaseContract.GeofenceTable.MAC, DatabaseContract.GeofenceTable.RADIUS,
			DatabaseContract.GeofenceTable.LATITUDE, DatabaseContract.GeofenceTable.LONGITUDE,
			DatabaseContract.GeofenceTable.ACCURACY };

	public static abstract class UserTable implements BaseColumns {
        
		
		public static final String TABLE_NAME = "USER_TABLE";
		// Columns...
		public static final String USER_UNIQUEFIELD = "u_field";
		public static final String USER_NAME = "username";
		public static final String USER_PASS = "password";

	}

	public static abstract class PLCIRTable implements BaseColumns {

		public static final String TABLE_NAME = "KEY_TABLE";
		// Columns...
		public static final String KEY_MAC = "mac";
		public static final String KEY_ALIAS = "alias";
		public static final String KEY_ADVERTISEMENT_DATA = "advertisement_data";

		public static final String KEY_PLEK = "plek";
		public static final String KEY_PAYLOAD = "payload";
		public static final String KEY_DOMAIN = "domain";

		public static final String KEY_END = "end";

		public static final String KEY_CAN_SHARE = "can_share";
		public static final String KEY_CAN_DELETE = "can_delete";
		public static final String KEY_CAN_REMOTE = "can_remote";

		public static final String KEY_EXTERNAL_TYPE = "external_type";

		public static final String KEY_PERMISSIONS = "permissions";

		public static final String KEY_MCU_FW = "mcu";
		
		public static final String KEY_LOCKSTATE = "lock_state";

		public static final String KEY_START = "start";
		
		public static final String KEY_DESIGNID = "designID";
		public static final String KEY_ADVERTISINGKEY = "advertising_key";
		
		public static final String KEY_PAYLOAD_SIZE = "payload_size";
		
		public static final String KEY_LINK_INTERVAL = "link_interval";
		public static final String KEY_LINK_DAILY_START = "link_dailystart";
		public static final String KEY_LINK_DAILY_END = "link_dailyend";
		public static final String KEY_LINK_TIMEZONE = "link_timezone";
		public static final String KEY_LINK_START = "link_start";
		public static final String KEY_LINK_END = "link_end";
		public static final String KEY_LINK_WEEKS = "link_weeks";
		public static final String KEY_LINK_WEEKDAYS = "link_weekdays";
		public static final String KEY_DATA_NEST = "data_nest";
		public static final String KEY_DATA_HARMONY = "data_harmony";
	}

	public static abstract class GeofenceTable implements BaseColumns {

		public static final String TABLE_NAME = "GEOFENCE_TABLE";
		// colums
		public static final String MAC = "mac";
		public static final String RADIUS = "radius";
		public static final String ACCURACY = "accuracy";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";

	}

}
