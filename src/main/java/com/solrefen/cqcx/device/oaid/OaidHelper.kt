/*
 * Wraps OaidDevice. The id is saved before the callback runs, and an empty id still reaches the
 * callback, unsaved.
 */
package com.solrefen.cqcx.device.oaid

import com.android.base.helper.Pref

object OaidHelper {
    fun init() = OaidDevice.init()

    /** Asks the device for its OAID and saves a non-empty one under "oaid". */
    fun fetch(callback: (String?) -> Unit) {
        OaidDevice.request { id ->
            if (id.isNotEmpty()) Pref.edit().putString("oaid", id).apply()
            callback(id)
        }
    }
}
