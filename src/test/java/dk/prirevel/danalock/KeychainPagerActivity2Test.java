/*
 * Starts a local lock server with a reply of two keys and launches the key chain activity under
 * Robolectric with fine location granted. It checks that the activity registers itself, lists both
 * aliases in reply order, and that a location simulated afterwards reaches a listener given to
 * GeofenceManager. tearDown stops the server and the geofence manager, so neither carries over
 * into later tests.
 */
package dk.prirevel.danalock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import dk.prirevel.danalock.geofence.GeofenceManager;

import java.util.ArrayList;
import java.util.List;

import lockserver.LockServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeychainPagerActivity2Test {
    private LockServer server;

    @After
    public void tearDown() {
        server.stop();
        GeofenceManager.getInstance().stop();
    }

    @Test
    public void launcherShowsTheKeysAndConnectsTheGeofenceClient() throws Exception {
        server = TestServer.start("[{\"mac\":\"AA:BB:CC:DD:EE:01\",\"alias\":\"Front door\"},"
                + "{\"mac\":\"AA:BB:CC:DD:EE:02\",\"alias\":\"Shed\"}]");
        // The user has let the app use the location
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        KeychainPagerActivity2 activity = Robolectric.buildActivity(KeychainPagerActivity2.class).setup().get();
        assertSame(activity, KeychainPagerActivity2.getKeyChainPager());

        ListView list = (ListView) activity.findViewById(R.id.listViewKeys);
        // The keys arrive through an asynchronous server call, so the test waits until the
        // callback has refilled the list rather than asserting at once.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Front door", list.getAdapter().getItem(0));
        assertEquals("Shed", list.getAdapter().getItem(1));

        // The geofence client is connected: location updates reach a listener at once
        List<Location> got = new ArrayList<Location>();
        GeofenceManager.getInstance().getLocations(got::add, activity);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(56.1);
        fix.setLongitude(10.0);
        // The fix goes through Robolectric's LocationManager shadow. Exactly one received location
        // shows that updates from the system location service reach the listener.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestServer.waitFor(() -> got.size() == 1);
    }
}
