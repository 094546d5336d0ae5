/*
 * Receives the broadcast of KeyManager's repeating alarm and calls resetAlarm. That call re-arms
 * the alarm and fetches and stores the keys. The notification passed here ignores the result.
 */
package dk.prirevel.danalock.keys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dk.prirevel.danalock.keys.interfaces.KeyHandlingNotification;
import dk.prirevel.danalock.keys.models.PLCIR;

import java.util.List;

/**
 * The key alarm: fetches the keys from the lock server again.
 */
public class KeyAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyManager.getInstance().resetAlarm(new KeyHandlingNotification() {
            @Override
            public void serverCallComplete(List<PLCIR> retrievedKeys, boolean error) {
            }
        }, context.getApplicationContext());
    }
}
