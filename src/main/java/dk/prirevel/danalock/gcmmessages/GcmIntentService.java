package dk.prirevel.danalock.gcmmessages;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import dk.prirevel.danalock.R;
import dk.prirevel.danalock.keys.KeyManager;
import dk.prirevel.danalock.keys.ShowLogEventsForLockActivity;
import dk.prirevel.danalock.keys.interfaces.KeyHandlingNotification;
import dk.prirevel.danalock.keys.models.PLCIR;
import dk.prirevel.danalock.utils.PCDebug;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {

    /**
     * Server messages use this id; error and deleted-message notifications use 12121211 and
     * 12121212, so each kind only replaces its own earlier notification.
     */
    public static final int    NOTIFICATION_ID        = 12121210;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public static final String EKEY_MESSAGE        = "message";
    public static final String GCM_MESSAGE = "GCM_MESSAGE";

    static String JS_KEY_MSG = "message";
    static String JS_KEY_ADV = "advertisment";

    private static final String TAG = null;
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        PCDebug.d("gcm, in on HandleIntent!");
        // An empty bundle posts nothing, but the wake lock is still released below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize. *
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                extras.putString("ERROR", "send_error");
                sendNotification("GCM_ERROR",extras.toString(),12121211);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                extras.putString("DELMSG", "Deleted messages on server");
                sendNotification("GCM_DEL_MSG_ON_SERVER",extras.toString(),12121212);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                PCDebug.d("gcm, GCM message: " + extras.toString());
                if (extras.containsKey(EKEY_MESSAGE)) {
                    PCDebug.i("gcm, Received: " + extras.getString(EKEY_MESSAGE));

                    String title = getResources().getString(R.string.title_advertisments_from_server);
                    // The text may be plain or JSON; sendNotification decides how it is shown.
                    sendNotification(title, extras.getString(EKEY_MESSAGE), NOTIFICATION_ID);
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String notificationTitle, String ekey_message, int notificationId) {
        new AdvertismentHandler(this.getApplicationContext());

        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notifIntent = new Intent(this, ShowLogEventsForLockActivity.class);

        List<PLCIR> knownLocks = KeyManager.getInstance().getKnownKeys(this);
        String mac = "";
        String alias = "";
        // The first known lock whose alias occurs anywhere in the text wins, so list order matters
        // when aliases overlap. With no match, mac and alias stay empty strings.
        for (PLCIR lock : knownLocks) {
            if (ekey_message.contains(lock.getAlias() ) ){
                mac = lock.getMac();
                alias = lock.getAlias();
                break;
            }
        }
        notifIntent.putExtra("extra_mac_address", mac);
        notifIntent.putExtra("alias_extraa", alias);

        notifIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.notification_icon)
                        .setContentTitle(notificationTitle)
                        .setAutoCancel(true);// hide the notification after its selected


        int count = 0;
        try {
            // JSON with "message" becomes the body and count. JSON with "advertisment" posts
            // nothing and only resets the key alarm. Other JSON posts a title-only notification.
            // Non-JSON text lands in the catch and is shown as-is.
            JSONObject js = new JSONObject(ekey_message);
            if(js.has(JS_KEY_MSG)) {
                String jsonStrMessage = js.getString(JS_KEY_MSG);
                notifIntent.putExtra(GCM_MESSAGE, jsonStrMessage);
                // getInt throws if "count" is absent. The catch then shows the whole raw JSON
                // string as the body.
                notifIntent.putExtra("count", js.getInt("count"));


                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(jsonStrMessage)).setContentText(jsonStrMessage);

                count = js.getInt("count");

                mBuilder.setNumber(count);
                PCDebug.d("gcm, GCM Intent number / count: " + count);
            }else if(js.has(JS_KEY_ADV)){
                PCDebug.d("gcm, Trying to get new keys...");
                KeyManager.getInstance().resetAlarm(new KeyHandlingNotification() {
                    @Override
                    public void serverCallComplete(List<PLCIR> retrievedKeys, boolean error) {

                    }
                },this);
                // Skips the notification entirely for advertisement messages.
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(ekey_message)).setContentText(ekey_message);
            notifIntent.putExtra(GCM_MESSAGE, ekey_message);

        }


        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent. Tapping an older one opens with the extras of the latest.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n = mBuilder.setContentIntent(contentIntent)
                .build();

        //Vibrate
        n.defaults |= Notification.DEFAULT_VIBRATE;

        //The notification number ends up as the count from the message (at least 1)
        n.number = 1;
        // This leaves number at max(count, 1), overriding setNumber. For example, count 3 gives 3,
        // and count 0 or a negative count gives 1.
        for(int i = 1; i < count; i++) {
            n.number++;
        }
        PCDebug.d("gcm, Sending the notification out ... yo!");
        mNotificationManager.notify(notificationId, n);
    }

}
