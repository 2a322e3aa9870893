// Stand-in for the device's OAID service (not served). It holds the id of the system property
// "oaid" (empty where the device has none); with id null it never answers. Without the service
// (service false) it is never ready, and each request throws.
package com.solrefen.cqcx.device.oaid

import android.os.Handler
import android.os.Looper

object OaidDevice {
    var id: String? = System.getProperty("oaid", "")
    var service = true
    private var ready = false

    fun init() {
        ready = service
    }

    fun request(callback: (String) -> Unit) {
        check(ready) { "OAID service not initialised" }
        val answer = id ?: return
        Handler(Looper.getMainLooper()).post { callback(answer) }
    }
}
