/*
 * Receives location callbacks for one request started by MSDKPIXGpsHelper and turns the first fix
 * into a single success report, then stops listening.
 */
package com.syrotro.gcloud.msdk.pelronix.lbs;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

public class MSDKPIXLocationListener implements LocationListener {
    private final LocationManager locationManager;
    private final String mSeqID;
    private final MSDKPIXGpsListener msdkpixGpsListener;
    /** Set once the request has reported a fix or a failed registration; the timeout then stays silent. */
    volatile boolean finished;

    /**
     * The LocationManager must be the one this listener is registered with, since
     * onLocationChanged unregisters through it.
     */
    public MSDKPIXLocationListener(MSDKPIXGpsListener msdkpixGpsListener, LocationManager locationManager, String mSeqID) {
        super();
        this.locationManager = locationManager;
        this.msdkpixGpsListener = msdkpixGpsListener;
        this.mSeqID = mSeqID;
    }


    @Override
    public void onLocationChanged(Location location) {
        MSDKLog.d(mSeqID, "MSDKLocationListener onLocationChanged, Longitude \uff1a " + location.getLongitude() + ", Latitude : " + location.getLatitude());
        // Set before anything else so a timeout check running after this point returns silently;
        // the field is volatile, so that check sees the write.
        finished = true;
        // Removing this listener makes the request one-shot: further fixes from the provider are
        // not delivered.
        locationManager.removeUpdates(this);
        if (msdkpixGpsListener != null) {
            // Longitude is passed before latitude, with a fixed 1 as the second argument.
            msdkpixGpsListener.onSuccess(mSeqID, 1, location.getLongitude(), location.getLatitude());
        }
    }

    /**
     * This and the two provider callbacks below only log; they neither finish the request nor
     * reach the MSDKPIXGpsListener.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        MSDKLog.d(mSeqID, "MSDKLocationListener onStatusChanged : " + provider + " , " + status);
    }

    @Override
    public void onProviderEnabled(String s) {
        MSDKLog.d(mSeqID, "MSDKLocationListener onProviderEnabled : " + s);
    }

    @Override
    public void onProviderDisabled(String s) {
        MSDKLog.d(mSeqID, "MSDKLocationListener onProviderDisabled : " + s);
    }

}
