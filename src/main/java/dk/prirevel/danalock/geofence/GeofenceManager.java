package dk.prirevel.danalock.geofence;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import dk.prirevel.danalock.database.GeofenceDatabaseHelper;
import dk.prirevel.danalock.utils.PCDebug;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is handles the addition and removal of geofences for the auto unlock functionality
 */
public class GeofenceManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * An eagerly created singleton, so every caller shares one GoogleApiClient, listener and
     * request.
     */
    private static GeofenceManager ourInstance = new GeofenceManager();
    private static final String TAG = "Geofence manager";

    public static GeofenceManager getInstance() {
        return ourInstance;
    }

    private GeofenceManager() {
    }

    private GoogleApiClient mGoogleApiClient;
    LocationListener mListener;
    FragmentActivity mContext;
    LocationRequest mRequest;

    /**
     * Call this method to create a geofence in the google location API
     *
     * When adding multiple geo-fences (with same GoogleApiClient), call the start before add and remove
     * and then call stop
     *
     * @param macAddress
     * @param radius (ignored, a radius of 500m is always used)
     * @param acc
     * @param callback
     */
    public void addGeofence(final String macAddress, int radius, final int acc, final double lat, final double lng, final ResultCallback callback, final Activity context) {
        ArrayList<Geofence> geofenceList = new ArrayList<Geofence>();
        GeofencingRequest.Builder b = new GeofencingRequest.Builder();
        Geofence.Builder gfb = new Geofence.Builder();
        // The radius argument is overwritten, so every geofence is 500 m, matching the 500 stored
        // in the database.
        radius = 500;

        gfb.setCircularRegion(lat, lng, radius);

        // Define the condition for the geofence to trigger
        gfb.setRequestId(macAddress);
        // The request id is the MAC; AutoUnlockTypeChooserIntentService reads it back to know
        // which lock fired. Adding the same id again replaces the existing geofence.
        gfb.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);
        // And expiration duration

        gfb.setExpirationDuration(Geofence.NEVER_EXPIRE);


        geofenceList.add(gfb.build());

        b.addGeofences(geofenceList);


        // Without the permission, only the request (code 22) is made. No geofence is added and the
        // callback is never called, so the caller must add again once granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},22);
        } else {
            // mGoogleApiClient must already be built and connected, e.g. via start().
            LocationServices.GeofencingApi.addGeofences(
                    mGoogleApiClient,
                    b.build(),
                    getGeofencePendingIntent(context)
            ).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    // The callback hears every outcome; the database row is written only on
                    // success.
                    callback.onResult(status);
                    if (status.isSuccess()) {
                        PCDebug.d("Added geofence: " + lat + ", " + lng);
                        // Geofences added
                        GeofenceDatabaseHelper geoDB = new GeofenceDatabaseHelper(context);
                        geoDB.addGeofence(macAddress, 500, acc, lat, lng);

                    }
                }
            });
        }
    }

    //TODO: Consider ArrayList for multiple geofences here?
    public boolean hasGeofence(String macKey, Context c) {
        GeofenceDatabaseHelper geoDB = new GeofenceDatabaseHelper(c);
        return geoDB.hasGeofence(macKey);
    }

    //TODO: Consider a ArrayList of Macs here for multiple removals?
    int removeTimeOutRetries;
    public void removeGeofence(final String macAddress, final ResultCallback callback, final Context context){

        final List<String> removalList = new ArrayList<String>();
        removalList.add(macAddress);

        // 37 retries at 800 ms each, plus the first attempt, is 38 checks over about 30 s. If the
        // client never connects, the callback is never called.
        removeTimeOutRetries = 37;
        doRemoveGeofence(macAddress, callback, context, removalList);

    }
    /**
     * The Handler binds to the calling thread, which therefore needs a Looper; the retries run on
     * that thread.
     */
    private void doRemoveGeofence(final String macAddress, final ResultCallback callback, final Context context, final List<String> removalList){
        /**
         * try to connect with this new context!!
         */
        if(mGoogleApiClient == null) {
            // A client that exists but is disconnected is not rebuilt here; the retries just wait
            // for it.
            buildGoogleApiClient(context);
        }
        // Wait a bit, then remove if connected or retry while retries are left
        Handler wait = new Handler();
        wait.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mGoogleApiClient.isConnected()) {
                    LocationServices.GeofencingApi.removeGeofences(
                            mGoogleApiClient,
                            // The request ids (macs) of the geofences to remove.
                            removalList).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            callback.onResult(status);
                            if (status.isSuccess()) {
                                PCDebug.i("deleted geoFence");
                                GeofenceDatabaseHelper geoDB = new GeofenceDatabaseHelper(context);
                                geoDB.deleteGeofence(macAddress);
                            }

                        }
                    });
                } else {
                    PCDebug.d("GeofenceManager waiting for client connect! removeTimeOutRetries: " +removeTimeOutRetries);

                    // The counter is shared by the instance, so a second removeGeofence resets the
                    // budget of one already waiting.
                    if(removeTimeOutRetries-- > 0)
                        doRemoveGeofence(macAddress, callback, context, removalList);
                }
            }
        },800);
    }

    //TODO: This might not be in this class
    private PendingIntent getGeofencePendingIntent(Context c) {
        Intent i = new Intent(c, AutoUnlockTypeChooserIntentService.class);

        // One PendingIntent serves every geofence; the service tells them apart by request id, not
        // by intent extras.
        return PendingIntent.getService(c,0,i,PendingIntent.FLAG_UPDATE_CURRENT);
    }
    public synchronized void start(Context c) {
        if(mGoogleApiClient == null || !(mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
            buildGoogleApiClient(c);
        }
    }

    public synchronized void stop() {
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Returns null when no client has been built or no fix is available, and when the permission
     * is missing (it is asked for then).
     */
    public Location getLastKnownLocation(FragmentActivity c){

        /**
         * If the permission is granted but the google API client has not been built, return null;
         */
        Location loc = null;
        if (ActivityCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(c, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},22);
        } else {
            if(mGoogleApiClient != null)
                loc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }

        return loc;
    }
    public void getLocations(LocationListener l, final FragmentActivity c) {

        //TODO: We might gather up gps and network location and then choose somewhere in between if off by far,
        //TODO: Otherwise you would have to wait for network to catch up depending on the case
        mRequest = new LocationRequest();
        // High accuracy at a 1 s interval.
        mRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mRequest.setInterval(1000);

        mListener = l;
        mContext = c;
        // When not yet connected, the stored mListener makes onConnected start the updates later.
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            requestUpdates();
        }

    }
    public void stopGettingLocations(LocationListener l) {
        // Forget the stopped listener and its activity, so a later connect does not restart it
        if(l == mListener) {
            mListener = null;
            mContext = null;
        }
        if(mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, l);
    }
    protected synchronized void buildGoogleApiClient(Context c) {
        mGoogleApiClient = new GoogleApiClient.Builder(c)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }

    /**
     * Requests location updates from the FusedLocationApi. Without the permission, only asks for
     * it; the caller asks for locations again once it is granted.
     */
    private void requestUpdates() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},22);
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mRequest, mListener);
    }
    @Override
    public void onConnected(Bundle bundle) {
        if (mListener!=null) {
            requestUpdates();
        }
        PCDebug.d("client connect");
    }

    @Override
    public void onConnectionSuspended(int i) {
        PCDebug.d("client suspend");

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        PCDebug.d("connection failed");

    }

    private static String GEO_NOTIF_PREFS = "geo_notif_prefs";
    private static String GEO_NOTIF_PREFIX = "geo_notif_prefix";
    /**
     * Keys use the lowercased MAC, so the setter and getter match regardless of MAC case. Unset
     * locks default to true.
     */
    public static boolean doesWantNotificationFromGeofenceTransitions(Context c, String mac) {
        SharedPreferences sp = c.getSharedPreferences(GEO_NOTIF_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(GEO_NOTIF_PREFIX + mac.toLowerCase(), true);
    }
    public static void setSubscriberPreferenceForGeoFenceTransitionNotifications(Context c, String keyMac, boolean doesWantNotifications) {
        SharedPreferences sp = c.getSharedPreferences(GEO_NOTIF_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean(GEO_NOTIF_PREFIX + keyMac.toLowerCase(),doesWantNotifications);
        // commit writes synchronously, so the value is on disk before the next geofence event
        // reads it.
        ed.commit();
    }
}
