/*
 * Starts a one-shot location request for a sequence ID and reports its outcome through an
 * MSDKPIXGpsListener, either as an error code here or as a fix through the MSDKPIXLocationListener
 * it creates. Registration with the LocationManager and the timeout timer are posted to the
 * activity's UI thread in that order, so the listener and the Handler share that thread's looper.
 * The listener's finished flag is the state between them: a fix or a failed registration sets it,
 * and the timeout then returns without reporting. Each error handed to onError is first stored in
 * the static gpsStatus.
 */
package com.syrotro.gcloud.msdk.pelronix.lbs;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

public class MSDKPIXGpsHelper {
    /**
     * Codes passed to MSDKPIXGpsListener.onError; this class sets STATUS_EXCEPTION when a call
     * throws and STATUS_TIMEOUT when no fix arrives in time.
     */
    final static int STATUS_SUCCESS = 0;
    final static int STATUS_FAIL = 1;
    final static int STATUS_EXCEPTION = 2;
    final static int STATUS_DISABLED = 3;
    final static int STATUS_TIMEOUT = 4;

    final static int RET_SUCCESS_NO_GPS_DATA = 0;
    final static int RET_SUCCESS_HAS_GPS_DATA = 1;

    final static int RET_ERROR_NOT_OPEN_GPS = 0;
    final static int RET_ERROR_GPS_TIMEOUT = 1;
    final static int RET_ERROR_NOT_OPEN_SWITCH = 2;
    final static int RET_ERROR_UNKNOWN = -1;

    /**
     * Static, so one value is shared by all requests and holds whatever the latest error path
     * wrote.
     */
    private static int gpsStatus;

    /**
     * minTime and minDistance go straight to LocationManager, gpsTimeout is in milliseconds, and
     * lbsListener may be null, in which case outcomes are only logged.
     */
    public static void requestLocationUpdates(final String seqID, final String provider, final long minTime, final float minDistance,
                                              final long gpsTimeout, final LocationListener locationListener, final MSDKPIXGpsListener lbsListener) {
        try {
            final LocationManager locationManager = (LocationManager) MSDKPlatform.getActivity().getSystemService(Context.LOCATION_SERVICE);
            final MSDKPIXLocationListener innerListener = new MSDKPIXLocationListener(lbsListener, locationManager, seqID);
            MSDKPlatform.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        locationManager.requestLocationUpdates(provider, minTime, minDistance, innerListener);

                    } catch (Exception e) {
                        MSDKLog.e(seqID, "requestLocationUpdates failed with error: " + e.getMessage());
                        // Marking the request finished before reporting keeps the pending timeout
                        // from sending a second onError for the same seqID.
                        innerListener.finished = true;
                        gpsStatus = STATUS_EXCEPTION;
                        if (lbsListener != null) {
                            lbsListener.onError(seqID, gpsStatus);
                        }
                    }
                }
            });

            MSDKPlatform.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Built on the UI thread, so the Handler binds to its looper; with a
                        // gpsTimeout of 10000 the check below runs ten seconds after this post.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // A fix or a failed registration has already ended this request,
                                // so reporting a timeout now would duplicate the outcome.
                                if (innerListener.finished) {
                                    return;
                                }
                                MSDKLog.d(seqID, "get GPS timeout !");
                                gpsStatus = STATUS_TIMEOUT;
                                // Unregistering stops a late fix from reaching onSuccess after the
                                // timeout error.
                                locationManager.removeUpdates(innerListener);
                                if (lbsListener != null) {
                                    lbsListener.onError(seqID, gpsStatus);
                                }
                                handler.removeCallbacks(this);
                            }

                        }, gpsTimeout);
                        MSDKLog.d(seqID, " set locating timeout : " + gpsTimeout + "ms");
                    } catch (Exception e) {
                        MSDKLog.e(seqID, "locating timeout process error : " + e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            // Covers failures on the calling thread, such as getting the LocationManager, and
            // reports them from that thread instead of the UI thread.
            MSDKLog.e(seqID, "requestLocationUpdates with error: " + e.getMessage());
            gpsStatus = STATUS_EXCEPTION;
            if (lbsListener != null) {
                lbsListener.onError(seqID, gpsStatus);
            }
        }

    }

}
