package dk.prirevel.danalock.wiz.autounlock_settings_wizard;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import dk.prirevel.danalock.LockSettingsWizardActivity;
import dk.prirevel.danalock.R;
import dk.prirevel.danalock.geofence.GeofenceManager;
import dk.prirevel.danalock.keys.KeysUtils;
import dk.prirevel.danalock.keys.WizardKey;
import dk.prirevel.danalock.utils.PCDebug;
import dk.prirevel.danalock.wiz.RadioMover;
import dk.prirevel.danalock.wiz.WizardFragment;

/**
 * After the wizard has given the phone access to location services, it starts asking the location
 * services for a nearby location. While the accuracy is worse than 14 meters, it continues to ask
 * for a more exact location. When it has a location accurate to 14 meters or better, it stops
 * asking the location services for an update.
 *
 * When this happens, the view is re-arranged to show the chosen nearby locations on a map, to allow
 * the user to be sure the right nearby location was chosen.
 */
public class Autounlock03WizardFragment extends RadioMover implements WizardFragment, OnMapReadyCallback {
    /**
     * Fallback camera target at zoom 15, used only when there is no last known location.
     */
    private LatLng POLY_HOME = new LatLng(56.145304, 10.000201); // Default POLY_HOME position
    private GoogleMap map;
    CustomListener listener;
    Location bestLocation;
    Switch sAuto;
    private SupportMapFragment mapFragment;
    /**
     * The auto-unlock switch is enabled only when both this flag and locationUpdatesStopped are
     * true; see readyViewAfterLocationsFound.
     */
    private boolean isVisible = false;
    private boolean locationUpdatesStopped = false;

    @Override
    public Fragment newFragmentInstance(int pos, int size) {
        return newInstance(pos, size);
    }

    @Override
    public void onResume() {
        super.onResume();
        final String mac = WizardKey.getMac();

        // Make sure the geofence is ready to be turned on/toggled
        // 1: Find the switch
        sAuto = ((Switch)getActivity().findViewById(R.id.switchAutoUnlockEnable));
        sAuto.setOnCheckedChangeListener(null); // Start by removing any listener, to avoid duplicates of that one when coming back
        // Removing the listener first also keeps the setChecked calls below from adding or
        // removing a geofence.
        KeysUtils.UserLockingType autoUnlockType = KeysUtils.getUsersChosenLockingType(WizardKey.getMac(), getActivity());
        if(autoUnlockType.equals(KeysUtils.UserLockingType.AUTO_UNLOCK)) {
            PCDebug.d("onResume auto UNlock enabled !!!");
            sAuto.setChecked(true);
            getActivity().findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);
        } else {
            PCDebug.d("onResume auto UNlock DIS-abled !!!");
            sAuto.setChecked(false);
            getActivity().findViewById(R.id.rlNotification).setVisibility(View.INVISIBLE);
            // Disable the switch, unless we already have a best location
            if(bestLocation == null) {
                // Half transparent and disabled until a fix exists; readyViewAfterLocationsFound
                // restores both.
                sAuto.setAlpha(0.5f);
                sAuto.setEnabled(false);
            }
        }
        // Checking adds a 100 m geofence around the best fix, and unchecking removes it. The
        // user's choice is stored only in the geofence result callbacks, and onResume reads it
        // back from there.
        sAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // When you press check, we try to add a geofence
                    // if we have a location
                    if (bestLocation != null) {
                        // The geofence radius of 100 matches the circle drawn in animateMap. The
                        // fix accuracy is truncated to int, e.g. 13.7 becomes 13.
                        getActivity().findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);

                        // We do have proper coordinates, turn on the geofence
                        GeofenceManager.getInstance().
                            addGeofence(
                                WizardKey.getMac(),
                                100, // 100m
                                (int)bestLocation.getAccuracy(),
                                bestLocation.getLatitude(),
                                bestLocation.getLongitude(),
                                new ResultCallback<Result>() {
                                    // AUTO_UNLOCK is stored only here, so onResume shows the
                                    // switch on only once this callback has run with success.
                                    @Override
                                    public void onResult(Result result) {

                                        // Remove progress spinner
                                        getActivity().findViewById(R.id.geofenceProgressBar).setVisibility(View.INVISIBLE);

                                        // If we got here, we need to update view and store something more in sharedPrefs
                                        // so when Wizard03 comes back on resume, it knows what to do.
                                        if (result.getStatus().isSuccess()) {
                                            KeysUtils.setUsersChosenUserLockType(WizardKey.getMac(), KeysUtils.UserLockingType.AUTO_UNLOCK, getActivity());
                                        } else {
                                            // No geofence was added: switching off stores DISABLED
                                            sAuto.setChecked(false);
                                        }
                                    }
                            }, getActivity()
                        ); // End of addGeofence
                    } else {
                        // Unchecking here fires this listener again with false, which removes any
                        // geofence and stores DISABLED.
                        sAuto.setChecked(false);
                    }
                } else {
                    // Remove widgets showing how it works
                    getActivity().findViewById(R.id.rlNotification).setVisibility(View.INVISIBLE);
                    // Remove geofence and set auto unlock disabled
                    GeofenceManager.getInstance().removeGeofence(mac, new ResultCallback() {
                                // Uses the MAC read at the start of onResume.
                                @Override
                                public void onResult(Result result) {
                                    PCDebug.d("result from removing geofence " + result.getStatus().getStatusMessage());
                                    // Done! Update GUI
                                    PCDebug.d("removed geofence");
                                    KeysUtils.setUsersChosenUserLockType(
                                            WizardKey.getMac(),
                                            KeysUtils.UserLockingType.DISABLED,
                                            getActivity()
                                    );
                                }
                            }, getActivity()
                    );

                }
            }
        });

        /**
         * Load google maps
         */
        mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.gmap));
        PCDebug.d("calling async getMap");
        // The map arrives later in onMapReady. On the first resume map is still null, so the
        // camera moves below are skipped and only the initializer check runs.
        mapFragment.getMapAsync(this);

        if(map != null) {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else {
            // Only the listed failure codes are logged; any other code is ignored and the screen
            // carries on.
            int mapsInitResult = MapsInitializer.initialize(getActivity());

            String googleError = null;
            switch(mapsInitResult) {
                case ConnectionResult.SERVICE_DISABLED: googleError = "Failed to connect to google mapping service: Service Disabled. Possibly app is missing API key or is not a signed app permitted to use API key."; break;
                case ConnectionResult.SERVICE_INVALID: googleError = "Failed to connect to google mapping service: Service Invalid. Possibly app is missing API key or is not a signed app permitted to use API key."; break;
                case ConnectionResult.SERVICE_MISSING: googleError = "Failed to connect to google mapping service: Service Missing"; break;
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: googleError = "Failed to connect to google mapping service: Google Play services out of date. Service Version Update Required"; break;
            }
            if(googleError != null)
                Log.d("MyApp", "intVal: " + mapsInitResult + "errTxt: " + googleError);

        }

        // 3. Move the map to the last known location, or to the default position
        Location lastLocation = GeofenceManager.getInstance().getLastKnownLocation(getActivity());
        // Zoom 7 over a last known location, zoom 15 over the default position.
        if(lastLocation != null) {
            LatLng ll = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            if(map != null)
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 7.0f));
        } else {
            LatLng ll = POLY_HOME;
            if(map != null)
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 15.0f));
        }

        // A new listener on each resume; onPause and stopGettingLocations use whichever one this
        // field holds.
        listener = new CustomListener();
        GeofenceManager.getInstance().getLocations(listener, getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // No updates while paused; onResume asks for them again
        GeofenceManager.getInstance().stopGettingLocations(listener);
    }

    @Override
    public void updateView() {
    }

    /**
     * Stores the notification choice for this lock's MAC before leaving. The progress bar shown
     * here is hidden only by the geofence result callback or by readyViewAfterLocationsFound.
     */
    @Override
    public void onClickNext(WizardFragment.ToNextWizardPage callback) {
        // Handle the choice from the Notification switch
        final Switch s = (Switch) getActivity().findViewById(R.id.geofenceTriggerSwitch);
        final boolean wantNotification = s.isChecked();
        GeofenceManager.setSubscriberPreferenceForGeoFenceTransitionNotifications(getActivity(), WizardKey.getMac(), wantNotification);

        getActivity().findViewById(R.id.geofenceProgressBar).setVisibility(View.VISIBLE);

        Intent i = new Intent(getActivity(), LockSettingsWizardActivity.class);
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_half);
    }

    public static Autounlock03WizardFragment newInstance(int pos, int totalSize) {
        Autounlock03WizardFragment fragment = new Autounlock03WizardFragment();
        Bundle args = new Bundle();
        args.putInt("page_position", pos);
        args.putInt("page_count", totalSize);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.autounlock_wizard_fragment03, container, false);

        // Sets the radio buttons on the top of each page
        v = inflateFragment(v);

        /**
         * Google Map support in fragment inside a fragment
         */
        FragmentManager fm = getChildFragmentManager();
        // The map sits in the child fragment manager because it is nested in this fragment. An
        // existing one, e.g. one restored after recreation, is reused rather than added a second
        // time.
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.gmap);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.gmap, mapFragment).commit();
        }

        return v;
    }

    /**
     * A listener class that gets called when calling this:
     * GeofenceManager.getInstance().getLocations(listener);
     */
    private class CustomListener implements LocationListener {

        /**
         * Redraws one marker and a 100 m circle, the same radius as the geofence, then zooms by
         * accuracy. Above 20 m gives zoom 7, above 15 m gives zoom 14, and any other positive
         * value gives zoom 16. An accuracy of 0 keeps zoom 7.
         */
        private void animateMap(Location location) {
            // Remove any old markers
            if (map != null)
                map.clear();

            // Put a nice marker with circle
            MarkerOptions marker = new MarkerOptions();

            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude()); // Grap the raw coordinates
            marker.position(ll);

            if (map != null) {
                map.addMarker(marker);
                map.addCircle(
                    new CircleOptions()
                            .center(ll)
                            .radius(100.0)
                            .strokeWidth(2.5f));
            }

            // Zoom depending on the location accuracy
            int zoom = 7;
            if (location.getAccuracy() > 20)
                zoom = 7;   // zoom 07 => accurate to within BIG AREA, e.g. within several towns within an area of 100 miles/hunder kilometers
            else if (location.getAccuracy() > 15)
                zoom = 14;  // zoom 14 => accurate to within many buildings, e.g. district within a city
            else if (location.getAccuracy() > 10)
                zoom = 16;
            else if(location.getAccuracy() > 0)
                zoom = 16;

            // Animate to the location
            if (map != null)
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, zoom));

        }

        /**
         * Triggered whenever location is changed.
         * The first location is stored no matter what.
         * If a subsequent one is more accurate, we
         * switch to that one!
         */
        @Override
        public void onLocationChanged(final Location location) {
            // A lower accuracy value means a tighter fix, and a tie keeps the earlier fix. E.g.
            // fixes of 30, 18 and 12 m keep 12 m, which ends the updates.
            PCDebug.d("location: " + location.toString());
            if (bestLocation == null) {
                bestLocation = location; // Remember this one
            } else if (location.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = location; // Remember this one if it's more accurate
            }
            animateMap(bestLocation);

            // If we are within 14 meters, stop the location updates.
            if (bestLocation.getAccuracy() <= 14.0f) {
                locationUpdatesStopped();
            }
        }
    }

    /**
     * Runs when the kept fix is 14 m or better. The found-location text is set only while
     * attached, and the switch appears only once the page is also visible.
     */
    private synchronized void locationUpdatesStopped() {
        GeofenceManager.getInstance().stopGettingLocations(listener);

        if(getActivity() != null) { // Activity can be null here
            TextView tv = (TextView) getActivity().findViewById(R.id.geofenceProgressText);
            if(tv != null) {
                tv.setText(R.string.auto_unlock_wizard3_found_location);
            }
        }

        locationUpdatesStopped = true;

        // Make sure switch is shown
        readyViewAfterLocationsFound();
    }

    /**
     * Update the view of this fragment
     */
    private synchronized void readyViewAfterLocationsFound() {
        // Whichever comes last, the good fix or the page becoming visible, shows the controls.
        // Being synchronized with locationUpdatesStopped, both flags are read together.
        if(locationUpdatesStopped && isVisible && getActivity() != null) { // Activity can be null here
            getActivity().findViewById(R.id.geofenceTriggerSwitch).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.geofenceTriggerText).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.geofenceProgressBar).setVisibility(View.INVISIBLE);
            sAuto.setAlpha(1.0f);
            sAuto.setEnabled(true);
        }
    }

    /**
     * This call being here means onResume() above might be called BEFORE this one
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Called with true when this page is shown, possibly after onResume, so a fix found
        // earlier is shown here.
        isVisible = isVisibleToUser;
        if (isVisibleToUser)
            readyViewAfterLocationsFound();
        else
            PCDebug.d("geofenc map not visibile");

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        PCDebug.d("hello here is a map");
        // From here on, onResume and animateMap can move the camera; before this they skip all map
        // work.
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }
}
