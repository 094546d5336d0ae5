package dk.prirevel.danalock.geofence;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import dk.prirevel.danalock.KeychainPagerActivity2;
import dk.prirevel.danalock.utils.NotificationsHandler;

import java.util.List;

/**
 * This service is pending from every active geo fence.
 * The macTrigger (is the key of the lock) is the ID of the geofence (leaving room for more geofences to share one GoogleAPIClient)
 */

public class AutoUnlockTypeChooserIntentService extends IntentService {

    private String macTrigger;

    public AutoUnlockTypeChooserIntentService(){
        super("AutoUnlockTypeChooserIntentService");
    }

    /**
     * Called when a geofence transition is detected.
     * Entering starts location updates, leaving stops them.
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // First, check for errors.
        if (!geofencingEvent.hasError()) {

            // Test that the reported transition was of interest.
            int geofenceTransition = geofencingEvent.getGeofenceTransition();
            // Only enter and exit are acted on. Other transitions and error events do nothing.
            if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                // Only the first triggering geofence is used; its request id is the lock MAC set
                // in addGeofence. Others firing in the same event are ignored.
                macTrigger = triggeringGeofences.get(0).getRequestId();

                // Location updates start only while the pager activity exists; otherwise only the
                // notification can be produced.
                if (KeychainPagerActivity2.getKeyChainPager() != null) {
                    KeychainPagerActivity2.getKeyChainPager().startLocationUpdates(macTrigger,false);
                }
                // The preference defaults to true for locks never configured.
                if(GeofenceManager.doesWantNotificationFromGeofenceTransitions(getApplicationContext(),macTrigger)) {
                    NotificationsHandler.produceNotificationForGeofenceEnter(getApplicationContext(), macTrigger);
                }
            } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                macTrigger = triggeringGeofences.get(0).getRequestId();

                if(KeychainPagerActivity2.getKeyChainPager() != null) {
                    KeychainPagerActivity2.getKeyChainPager().stopLocationUpdates();
                }
                if(GeofenceManager.doesWantNotificationFromGeofenceTransitions(getApplicationContext(),macTrigger)) {
                    NotificationsHandler.produceNotificationForGeofenceLeave(getApplicationContext());
                }
            }
        }
    }
}
