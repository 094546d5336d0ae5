package dk.prirevel.danalock.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.Result;

import dk.prirevel.danalock.KeychainPagerActivity2;
import dk.prirevel.danalock.R;
import dk.prirevel.danalock.TestServer;
import dk.prirevel.danalock.keys.KeyManager;
import dk.prirevel.danalock.utils.NotificationsHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lockserver.LockServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GeofenceManagerTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager locations =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    private final GeofenceManager manager = GeofenceManager.getInstance();
    /**
     * Collects the Result of each add and remove callback, in the order they arrive.
     */
    private final List<Result> results = new ArrayList<Result>();
    private LockServer server;

    @After
    public void tearDown() {
        manager.stop();
        if (server != null) {
            server.stop();
        }
    }

    /** A fix a second after the one before, as the manager asks for them. */
    private static Location fix(double lat, double lng) {
        // Idling a second moves SystemClock forward, so the elapsed-realtime stamp set below is
        // later than the previous fix's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        return l;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addGeofenceAt(FragmentActivity activity, double lat, double lng) {
        // results::add records the add's outcome; idling lets the add finish on the main looper
        // before the caller checks.
        manager.addGeofence(MAC, 100, 5, lat, lng, results::add, activity);
        idle();
    }

    private FragmentActivity connectedActivity() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Idling after start lets the connection complete before the test uses the manager.
        manager.start(activity);
        idle();
        return activity;
    }

    @Test
    public void addedGeofenceIsStoredAndRemovedFromBoth() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FragmentActivity activity = connectedActivity();
        addGeofenceAt(activity, 56.1, 10.2);
        assertTrue(results.get(0).getStatus().isSuccess());
        assertTrue(manager.hasGeofence(MAC, app));
        // The fence centre is also stored in the geofence database and read back here.
        Location centre = new dk.prirevel.danalock.database.GeofenceDatabaseHelper(app).getPosition(MAC);
        assertEquals(56.1, centre.getLatitude(), 1e-9);
        assertEquals(10.2, centre.getLongitude(), 1e-9);

        manager.removeGeofence(MAC, results::add, activity);
        // Idling for 800 ms rather than only draining the queue lets the removal's delayed work
        // run, so the second Result arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(2, results.size());
        assertFalse(manager.hasGeofence(MAC, app));
        // A fix at the old centre starts no service, so the fence is gone from location monitoring
        // as well as from storage.
        locations.simulateLocation(fix(56.1, 10.2));
        idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void withoutPermissionItIsAskedAndNothingAddedOrRead() {
        FragmentActivity activity = connectedActivity();
        addGeofenceAt(activity, 56.1, 10.2);
        // Without the permission, the add asks for it with request code 22 and reports no Result.
        assertEquals(22, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(results.isEmpty());
        assertFalse(manager.hasGeofence(MAC, app));

        // Play services would throw a SecurityException for these
        assertNull(manager.getLastKnownLocation(activity));
        com.google.android.gms.location.LocationListener listener = l -> { };
        // Without the permission, no GPS request is registered for the listener.
        manager.getLocations(listener, activity);
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // Stopping a listener that was never registered must not fail.
        manager.stopGettingLocations(listener);
    }

    @Test
    public void locationsAskedBeforeConnectingArriveUntilStopped() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        manager.start(activity);
        List<Location> got = new ArrayList<Location>();
        com.google.android.gms.location.LocationListener listener = got::add;
        // The request is made before idling, so before the connection completes; idling afterwards
        // must still register it.
        manager.getLocations(listener, activity);
        idle();
        locations.simulateLocation(fix(56.1, 10.2));
        idle();
        assertEquals(1, got.size());
        manager.stopGettingLocations(listener);
        // After stopping, a new fix no longer reaches the listener.
        locations.simulateLocation(fix(56.2, 10.2));
        idle();
        assertEquals(1, got.size());

        // A new connection does not start the stopped listener again
        manager.stop();
        // Reconnecting after stop, checked below, must not bring the stopped listener back.
        manager.start(activity);
        idle();
        locations.simulateLocation(fix(56.3, 10.2));
        idle();
        assertEquals(1, got.size());
    }

    @Test
    public void notificationPreferenceIsPerLockWhateverTheCase() {
        // With nothing stored the preference defaults to wanting notifications.
        assertTrue(GeofenceManager.doesWantNotificationFromGeofenceTransitions(app, MAC));
        GeofenceManager.setSubscriberPreferenceForGeoFenceTransitionNotifications(app, MAC, false);
        // The preference stored under the upper-case MAC is found with the lower-case one, so the
        // lookup ignores case.
        assertFalse(GeofenceManager.doesWantNotificationFromGeofenceTransitions(app, MAC.toLowerCase()));
        assertTrue(GeofenceManager.doesWantNotificationFromGeofenceTransitions(app, "AA:BB:CC:DD:EE:02"));
    }

    /** Runs the service that the geofence's PendingIntent started. */
    private void runStartedService() {
        // Idling lets the geofence transition fire its PendingIntent, which queues the started
        // service read next.
        idle();
        Intent i = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(AutoUnlockTypeChooserIntentService.class, i).create().get().onHandleIntent(i);
    }

    private ActivityController<KeychainPagerActivity2> keychainWithGeofence() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server = TestServer.start("[{\"mac\":\"" + MAC + "\",\"alias\":\"Front door\"}]");
        // Setting up the keychain activity fetches the keys, and the wait below lasts until the
        // lock's key is stored.
        ActivityController<KeychainPagerActivity2> keychain = Robolectric.buildActivity(KeychainPagerActivity2.class).setup();
        TestServer.waitFor(() -> KeyManager.getInstance().getKnownKey(MAC, app) != null);
        idle();
        addGeofenceAt(keychain.get(), 56.1, 10.2);
        return keychain;
    }

    private String geofenceNotification() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationsHandler.GEOFENCE_NOTIFICATION_ID);
        // Returns null when no geofence notification has been posted.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void enteringStartsUpdatesAndNotifiesLeavingStopsThem() throws Exception {
        keychainWithGeofence();
        // GPS requests already registered, so entering can be seen as exactly one more.
        int watchers = locations.getLocationRequests(LocationManager.GPS_PROVIDER).size();

        locations.simulateLocation(fix(56.1, 10.2));
        runStartedService();
        assertEquals(watchers + 1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertEquals(app.getString(R.string.geofence_enter_notification, "Front door"), geofenceNotification());

        // 57.1 is about 111 km north of the centre, outside the fence, so this is the leave
        // transition.
        locations.simulateLocation(fix(57.1, 10.2));
        runStartedService();
        // Leaving removes the request that entering added.
        assertEquals(watchers, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertEquals(app.getString(R.string.geofence_leave_notification), geofenceNotification());
    }

    @Test
    public void enteringWithNotificationsOffOnlyStartsUpdatesUntilTheKeychainCloses() throws Exception {
        ActivityController<KeychainPagerActivity2> keychain = keychainWithGeofence();
        // Turning notifications off for this lock must still let entering start location updates,
        // but post nothing.
        GeofenceManager.setSubscriberPreferenceForGeoFenceTransitionNotifications(app, MAC, false);
        int watchers = locations.getLocationRequests(LocationManager.GPS_PROVIDER).size();

        locations.simulateLocation(fix(56.1, 10.2));
        runStartedService();
        assertEquals(watchers + 1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertNull(geofenceNotification());

        // Destroying the keychain removes the request that entering added.
        keychain.destroy();
        assertEquals(watchers, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }
}
