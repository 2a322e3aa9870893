/*
 * The permissions the splash screen requests, a check that all of them are granted, and a saved
 * flag that is true on a new install until setPending(false).
 */
package com.solrefen.cqcx.utils

import android.Manifest
import android.content.pm.PackageManager
import com.android.base.application.BaseApp
import com.android.base.helper.Pref

object PermissionHelper {
    val PERMISSIONS = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION)

    fun check() = PERMISSIONS.all { BaseApp.instance().checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    /** True until the permission hint was answered once. */
    fun needPermissionHint() = Pref.getBoolean("permission_pending", true)

    fun setPending(pending: Boolean) {
        Pref.edit().putBoolean("permission_pending", pending).apply()
    }
}
