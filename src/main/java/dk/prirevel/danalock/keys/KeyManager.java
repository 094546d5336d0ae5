/*
 * Keeps the user's keys in the key table and refreshes them from the lock server. resetAlarm arms
 * an hourly alarm whose broadcast reaches KeyAlarmReceiver, which calls resetAlarm again. It also
 * posts the key list request with the stored user name, password and push id. A successful reply
 * replaces the whole table in one transaction before the caller's notification runs. Each read
 * builds new PLCIR objects from the table, through its own database handle, which it closes
 * afterwards.
 */
package dk.prirevel.danalock.keys;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import dk.prirevel.danalock.database.DatabaseContract;
import dk.prirevel.danalock.database.DatabaseHelper;
import dk.prirevel.danalock.gcmmessages.AdvertismentHandler;
import dk.prirevel.danalock.gcmmessages.GCMSetup;
import dk.prirevel.danalock.keys.interfaces.KeyHandlingNotification;
import dk.prirevel.danalock.keys.models.PLCIR;
import dk.prirevel.danalock.services.RestAdapterBuilder;
import dk.prirevel.danalock.user.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The user's keys: kept in the key table, fetched from the lock server when the key alarm goes off
 * or a push message says there are new ones.
 */
public class KeyManager {
    private static KeyManager ourInstance = new KeyManager();

    public static KeyManager getInstance() {
        return ourInstance;
    }

    private KeyManager() {
    }

    public List<PLCIR> getKnownKeys(Context c) {
        return queryKeys(c, null, null);
    }

    /**
     * Null when no key has this mac.
     */
    public PLCIR getKnownKey(String mac, Context c) {
        // The mac is the table's primary key, so this yields at most one row.
        List<PLCIR> keys = queryKeys(c, DatabaseContract.PLCIRTable.KEY_MAC + " = ?", new String[] { mac });
        return keys.isEmpty() ? null : keys.get(0);
    }

    private List<PLCIR> queryKeys(Context c, String selection, String[] args) {
        List<PLCIR> keys = new ArrayList<PLCIR>();
        SQLiteDatabase db = new DatabaseHelper(c).getReadableDatabase();
        Cursor cur = db.query(DatabaseContract.PLCIRTable.TABLE_NAME,
                new String[] { DatabaseContract.PLCIRTable.KEY_MAC, DatabaseContract.PLCIRTable.KEY_ALIAS },
                selection, args, null, null, null);
        while (cur.moveToNext()) {
            // Columns follow the projection order: 0 is the mac, 1 is the alias.
            keys.add(new PLCIR(cur.getString(0), cur.getString(1)));
        }
        cur.close();
        db.close();
        return keys;
    }

    /**
     * Arms the repeating key alarm (the same PendingIntent, so it replaces the one set before) and
     * fetches the keys from the lock server now. On success they replace the stored keys; on
     * failure the stored keys stay and the notification is told of the error.
     */
    public void resetAlarm(final KeyHandlingNotification notification, final Context c) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(c, 0, new Intent(c, KeyAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The first trigger is one hour from now on the elapsed-time clock, which does not wake
        // the device. Because the PendingIntent matches the earlier one, calling this again moves
        // the schedule rather than adding a second alarm.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, pi);

        // Gson fills PLCIR's mac and alias fields by name from a JSON array of objects.
        KeyService service = new RestAdapterBuilder().getDefaultAdapter(
                JsonConverter.getConverter(PLCIR[].class, new AdvertismentHandler(c)), c).create(KeyService.class);
        service.getKeys("keys.list", "Android-Ivory",
                UserManager.getInstance().getUsername(c),
                UserManager.getInstance().getPassword(c),
                GCMSetup.getGCMId(c),
                new Callback<PLCIR[]>() {
                    @Override
                    public void success(PLCIR[] keys, Response response) {
                        // Stored before the notification runs, so a notification that rereads the
                        // table, as the key chain does, sees the new keys.
                        storeKeys(keys, c);
                        notification.serverCallComplete(Arrays.asList(keys), false);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the caller gets an empty list with error set, not the stored
                        // keys.
                        notification.serverCallComplete(new ArrayList<PLCIR>(), true);
                    }
                });
    }

    private void storeKeys(PLCIR[] keys, Context c) {
        SQLiteDatabase db = new DatabaseHelper(c).getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting every row first makes the reply the full set. A key missing from the reply
            // is gone afterwards, and an empty reply empties the table.
            db.delete(DatabaseContract.PLCIRTable.TABLE_NAME, null, null);
            for (PLCIR key : keys) {
                ContentValues values = new ContentValues();
                values.put(DatabaseContract.PLCIRTable.KEY_MAC, key.getMac());
                values.put(DatabaseContract.PLCIRTable.KEY_ALIAS, key.getAlias());
                db.insert(DatabaseContract.PLCIRTable.TABLE_NAME, null, values);
            }
            // Without this mark, endTransaction rolls back, so an exception during the inserts
            // leaves the old keys in place.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    // key list service
    public interface KeyService {

        /**
         * Sent as a form post to /index.php on the server_url endpoint. cmd selects the operation,
         * and the void return with a Callback makes the call asynchronous.
         */
        @FormUrlEncoded
        @POST("/index.php")
        void getKeys(@Field("cmd") String cmd,
                     @Field("User-Agent") String userAgent,
                     @Field("idu") String idu,
                     @Field("idp") String idp,
                     @Field("and_pn_reg") String gcmId,
                     Callback<PLCIR[]> callback);
    }
}
