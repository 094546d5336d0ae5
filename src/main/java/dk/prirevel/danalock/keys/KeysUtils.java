/*
 * Stores, for each lock mac, the name of the enum constant for the locking type the user chose, in
 * a private preferences file.
 */
package dk.prirevel.danalock.keys;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The locking type the user chose per lock.
 */
public class KeysUtils {
    private static final String LOCKING_TYPE_PREFS = "locking_type_prefs";

    public enum UserLockingType {
        AUTO_UNLOCK, DISABLED
    }

    /**
     * DISABLED for a lock never set.
     */
    public static UserLockingType getUsersChosenLockingType(String mac, Context c) {
        SharedPreferences sp = c.getSharedPreferences(LOCKING_TYPE_PREFS, Context.MODE_PRIVATE);
        // A stored name that matches no constant makes valueOf throw IllegalArgumentException.
        return UserLockingType.valueOf(sp.getString(mac, UserLockingType.DISABLED.name()));
    }

    public static void setUsersChosenUserLockType(String mac, UserLockingType type, Context c) {
        c.getSharedPreferences(LOCKING_TYPE_PREFS, Context.MODE_PRIVATE).edit().putString(mac, type.name()).commit();
    }
}
