package dk.prirevel.danalock.gcmmessages;

import android.content.Context;

/**
 * The push registration of this device.
 */
public class GCMSetup {
    private static final String PREFS = "gcm_prefs";
    private static final String PROPERTY_REG_ID = "registration_id";

    /**
     * The stored push registration id, or an empty string when there is none.
     */
    public static String getGCMId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }
}
