/*
 * Posts the geofence enter and leave notifications. Both use one fixed id, so each new
 * notification replaces the one shown before instead of adding another.
 */
package dk.prirevel.danalock.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import dk.prirevel.danalock.R;
import dk.prirevel.danalock.keys.KeyManager;
import dk.prirevel.danalock.keys.models.PLCIR;

/**
 * Notifications for entering and leaving the geofence of a lock.
 */
public class NotificationsHandler {
    public static final int GEOFENCE_NOTIFICATION_ID = 12121220;

    /**
     * Names the lock by its alias, or by its mac when the key is not known.
     */
    public static void produceNotificationForGeofenceEnter(Context c, String mac) {
        PLCIR key = KeyManager.getInstance().getKnownKey(mac, c);
        // For a stored key with the alias Front door, the text names Front door. For a mac with no
        // stored key, it shows the raw address.
        String name = key != null ? key.getAlias() : mac;
        notify(c, c.getString(R.string.geofence_enter_notification, name));
    }

    public static void produceNotificationForGeofenceLeave(Context c) {
        notify(c, c.getString(R.string.geofence_leave_notification));
    }

    private static void notify(Context c, String text) {
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Auto-cancel removes the notification when the user taps it.
        nm.notify(GEOFENCE_NOTIFICATION_ID, new NotificationCompat.Builder(c)
                .setSmallIcon(R.mipmap.notification_icon)
                .setContentTitle(c.getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .build());
    }
}
