// Stand-in for the authorisation SDK (not served): tells its listener whether the device granted
// the phone state.
package com.solrefen.cqcx.thirdparty.sdk

import android.Manifest
import android.content.pm.PackageManager
import com.android.base.application.BaseApp

object AuthHelper {
    fun setListener(listener: (String?) -> Unit) {
        val granted = BaseApp.instance().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
        listener(if (granted == PackageManager.PERMISSION_GRANTED) "authorized" else "unauthorized")
    }
}
