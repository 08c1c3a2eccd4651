/*
 * Wraps the fused location provider to send high-accuracy fixes to one listener about every two
 * seconds, at most once a second. Construction submits a location-settings check for the same
 * request and gets the client. startUpdates stores the listener and registers the callback on the
 * calling thread's Looper, and stopUpdates unregisters it.
 */
package com.melmenex.myhealth.util

import android.annotation.SuppressLint
import android.app.Activity
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult

internal class LocationUpdater(activity: Activity) {

    var listener: ((Location) -> Unit)? = null
        private set

    private val intervalMillis = 2000L
    private val fastestIntervalMillis = 1000L
    /**
     * Must stay below the two interval fields: properties initialize in declaration order, so
     * moving this up would build the request with zero intervals.
     */
    private val locationRequest = createLocationRequest()
    private var fusedClient: FusedLocationProviderClient? = null

    init {
        // Build a settings request for the location request and submit it
        val builder = LocationSettingsRequest.Builder().also {
            it.addLocationRequest(locationRequest)
        }
        val settingsRequest = builder.build()
        LocationServices.getSettingsClient(activity)
            .checkLocationSettings(settingsRequest)
        fusedClient = LocationServices.getFusedLocationProviderClient(activity)
    }

    private fun createLocationRequest(): LocationRequest {
        return LocationRequest().apply {
            // Desired interval for active location updates
            interval = intervalMillis

            // Fastest rate for active location updates
            fastestInterval = fastestIntervalMillis

            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            listener?.invoke(locationResult.lastLocation)
        }
    }

    /**
     * Callers must hold a location permission first, because the lint check for it is suppressed
     * here.
     */
    @SuppressLint("MissingPermission")
    fun startUpdates(listener: (Location) -> Unit) {
        this.listener = listener
        // On a thread without a Looper, the listener is stored but no updates are requested.
        val looper = Looper.myLooper() ?: return
        fusedClient?.requestLocationUpdates(locationRequest, locationCallback, looper)
    }

    fun stopUpdates() {
        fusedClient?.removeLocationUpdates(locationCallback)
    }

}
