/*
 * Shows the aliases of the stored keys in a list and keeps a static reference to itself while
 * open, so other code can reach it. onCreate fills the list from the key table at once, starts the
 * geofence manager, and then asks KeyManager to re-arm the key alarm and fetch the keys. Whether
 * that fetch succeeds or fails, its callback reads the list again from the table. Location updates
 * go through GeofenceManager with this activity as the listener, and onDestroy stops them.
 */
package dk.prirevel.danalock;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.location.LocationListener;

import dk.prirevel.danalock.geofence.GeofenceManager;
import dk.prirevel.danalock.keys.KeyManager;
import dk.prirevel.danalock.keys.interfaces.KeyHandlingNotification;
import dk.prirevel.danalock.keys.models.PLCIR;
import dk.prirevel.danalock.utils.PCDebug;

import java.util.List;

/**
 * The key chain: the user's keys. While it is open, a geofence entered starts location updates
 * here.
 */
public class KeychainPagerActivity2 extends FragmentActivity implements LocationListener {
    /**
     * Set in onCreate. It is cleared in onDestroy only if it still points to this instance, so a
     * newer instance created before an older one is destroyed stays registered.
     */
    private static KeychainPagerActivity2 keyChainPager;

    private ArrayAdapter<String> mKeysAdapter;

    /**
     * The open key chain, or null.
     */
    public static KeychainPagerActivity2 getKeyChainPager() {
        return keyChainPager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keychain_pager);
        keyChainPager = this;

        mKeysAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.listViewKeys)).setAdapter(mKeysAdapter);
        // Fills the list before the server call, so stored keys show while the fetch runs.
        showKeys();

        GeofenceManager.getInstance().start(this);
        KeyManager.getInstance().resetAlarm(new KeyHandlingNotification() {
            @Override
            public void serverCallComplete(List<PLCIR> retrievedKeys, boolean error) {
                // Rereads the table, which holds new keys only when the fetch succeeded.
                showKeys();
            }
        }, this);
    }

    private void showKeys() {
        mKeysAdapter.clear();
        for (PLCIR key : KeyManager.getInstance().getKnownKeys(this)) {
            mKeysAdapter.add(key.getAlias());
        }
    }

    @Override
    protected void onDestroy() {
        stopLocationUpdates();
        if (keyChainPager == this) {
            keyChainPager = null;
        }
        super.onDestroy();
    }

    public void startLocationUpdates(String mac, boolean b) {
        PCDebug.d("location updates for " + mac);
        GeofenceManager.getInstance().getLocations(this, this);
    }

    public void stopLocationUpdates() {
        GeofenceManager.getInstance().stopGettingLocations(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        PCDebug.d("location: " + location);
    }
}
