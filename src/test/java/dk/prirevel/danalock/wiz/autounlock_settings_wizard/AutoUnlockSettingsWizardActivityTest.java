/*
 * Tests the auto-unlock wizard screen with simulated GPS fixes. Opening it requests location
 * updates, and its enable switch stays disabled until a run of accurate enough fixes arrives.
 * Turning the switch on adds a geofence and stores auto-unlock as the lock's locking type; turning
 * it off removes both. tearDown pauses every opened wizard and stops the shared GeofenceManager,
 * so no location request or connection outlives a test.
 */
package dk.prirevel.danalock.wiz.autounlock_settings_wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Switch;

import dk.prirevel.danalock.LockSettingsWizardActivity;
import dk.prirevel.danalock.R;
import dk.prirevel.danalock.database.GeofenceDatabaseHelper;
import dk.prirevel.danalock.geofence.GeofenceManager;
import dk.prirevel.danalock.keys.KeysUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class AutoUnlockSettingsWizardActivityTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager locations =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    /**
     * Every wizard opened in a test, so tearDown can pause each one.
     */
    private final List<ActivityController<AutoUnlockSettingsWizardActivity>> opened =
            new ArrayList<ActivityController<AutoUnlockSettingsWizardActivity>>();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        for (ActivityController<AutoUnlockSettingsWizardActivity> wizard : opened) {
            wizard.pause();
        }
        GeofenceManager.getInstance().stop();
    }

    private ActivityController<AutoUnlockSettingsWizardActivity> start() {
        Intent i = new Intent(app, AutoUnlockSettingsWizardActivity.class).putExtra("extra_mac_address", MAC);
        opened.add(Robolectric.buildActivity(AutoUnlockSettingsWizardActivity.class, i).setup());
        idle();
        // The controller just added, which is the last entry.
        return opened.get(opened.size() - 1);
    }

    private AutoUnlockSettingsWizardActivity open() {
        return start().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fix a second after the one before, as the wizard asks for them. */
    private void fix(double lat, float accuracy) {
        // Advancing a second keeps each fix's elapsed-realtime stamp later than the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        // Longitude stays fixed, so fixes differ only in latitude and accuracy.
        l.setLongitude(10.0);
        l.setAccuracy(accuracy);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(l);
        idle();
    }

    @Test
    public void goodFixEnablesTheSwitchWhichAddsAndRemovesTheGeofence() {
        AutoUnlockSettingsWizardActivity activity = open();
        Switch auto = (Switch) activity.findViewById(R.id.switchAutoUnlockEnable);
        assertFalse(auto.isEnabled());

        fix(56.1, 30);
        fix(56.2, 20);
        fix(56.3, 25);
        // Accuracies of 30, 20 and 25 leave both the switch and the notification choice
        // unavailable.
        assertFalse(auto.isEnabled());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.geofenceTriggerSwitch).getVisibility());

        fix(56.4, 14);
        fix(56.5, 3);
        // After fixes with accuracy 14 and then 3, the switch is enabled and the notification
        // choice is shown.
        assertTrue(auto.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.geofenceTriggerSwitch).getVisibility());

        auto.setChecked(true);
        idle();
        // The stored centre is 56.4, the fix with accuracy 14, not the latest fix at 56.5.
        assertEquals(56.4, new GeofenceDatabaseHelper(app).getPosition(MAC).getLatitude(), 1e-9);
        assertEquals(KeysUtils.UserLockingType.AUTO_UNLOCK, KeysUtils.getUsersChosenLockingType(MAC, app));
        // A second wizard for the same lock shows the switch checked, so the choice is read back
        // from storage.
        assertTrue(((Switch) open().findViewById(R.id.switchAutoUnlockEnable)).isChecked());

        auto.setChecked(false);
        // The removal only completes once 800 ms of looper time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse(GeofenceManager.getInstance().hasGeofence(MAC, app));
        assertEquals(KeysUtils.UserLockingType.DISABLED, KeysUtils.getUsersChosenLockingType(MAC, app));

        // With location switched off no geofence can be added, so the switch goes back off
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        auto.setChecked(true);
        // As above, 800 ms of looper time lets the failed add come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse(auto.isChecked());
        assertEquals(KeysUtils.UserLockingType.DISABLED, KeysUtils.getUsersChosenLockingType(MAC, app));
    }

    @Test
    public void locationUpdatesStopWhilePausedAndStartAgainOnResume() {
        ActivityController<AutoUnlockSettingsWizardActivity> wizard = start();
        wizard.pause();
        // Pausing removes the wizard's GPS request.
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        wizard.resume();
        // Resuming registers exactly one request again, not a duplicate.
        assertEquals(1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void nextStoresTheNotificationChoiceAndOpensLockSettings() {
        AutoUnlockSettingsWizardActivity activity = open();
        ((Switch) activity.findViewById(R.id.geofenceTriggerSwitch)).setChecked(false);
        // Next stores the unchecked notification choice for this lock and opens the lock settings
        // wizard.
        activity.findViewById(R.id.buttonNext).performClick();
        assertFalse(GeofenceManager.doesWantNotificationFromGeofenceTransitions(app, MAC));
        assertEquals(LockSettingsWizardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
