// Stand-in for the channel SDK (not served): registration is reported at once, and the device's
// last known location where it has one.
package com.solrefen.cqcx.buss.channel

import android.content.Context
import android.location.LocationManager
import com.android.base.application.BaseApp

object ChannelSdk {
    interface SdkCallback {
        fun onLocation(latitude: Double, longitude: Double, isMainProcess: Boolean): Boolean
        fun onPermissionDenied() {}
        fun onRegisterDone() {}
    }

    var listener: SdkCallback? = null
        private set
    var registered = false
        private set

    fun setCallback(callback: SdkCallback) {
        listener = callback
    }

    fun start() {
        val callback = listener ?: return
        callback.onRegisterDone()
        val locations = BaseApp.instance().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            locations.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                ?.let { callback.onLocation(it.latitude, it.longitude, true) }
        } catch (e: SecurityException) {
            callback.onPermissionDenied()
        }
    }

    fun release() {
        listener = null
    }

    fun notifyRegistered() {
        registered = true
    }
}
