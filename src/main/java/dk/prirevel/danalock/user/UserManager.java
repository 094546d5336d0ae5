/*
 * Reads the signed-in user's name and password from the user table, opening a new database handle
 * for each read. It also gives the device's Android id from the system settings.
 */
package dk.prirevel.danalock.user;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import dk.prirevel.danalock.database.DatabaseContract;
import dk.prirevel.danalock.database.DatabaseHelper;

/**
 * The signed-in user, as stored in the user table.
 */
public class UserManager {
    private static UserManager ourInstance = new UserManager();

    public static UserManager getInstance() {
        return ourInstance;
    }

    private UserManager() {
    }

    public String getUsername(Context c) {
        return getUserField(c, DatabaseContract.UserTable.USER_NAME);
    }

    public String getPassword(Context c) {
        return getUserField(c, DatabaseContract.UserTable.USER_PASS);
    }

    /**
     * The Android id of this device.
     */
    public String getDeviceId(Context c) {
        return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Null when no user is stored.
     */
    private String getUserField(Context c, String column) {
        SQLiteDatabase db = new DatabaseHelper(c).getReadableDatabase();
        Cursor cur = db.query(DatabaseContract.UserTable.TABLE_NAME,
                new String[] { column }, null, null, null, null, null, "1");
        // An empty table yields null. KeyManager passes that value straight into the key list
        // request.
        String value = cur.moveToFirst() ? cur.getString(0) : null;
        cur.close();
        db.close();
        return value;
    }
}
