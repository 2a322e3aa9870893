// Stand-in for the maker's base library (not served): saved preferences, logging, the launch
// timer, the notification state and screen sizes.
package com.android.base.helper

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.android.base.application.BaseApp

object Pref {
    private val prefs: SharedPreferences
        get() = BaseApp.instance().getSharedPreferences("pref", Context.MODE_PRIVATE)

    fun getInt(key: String, def: Int = 0): Int = prefs.getInt(key, def)
    fun getString(key: String, def: String): String = prefs.getString(key, def) ?: def
    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)
    fun edit(): SharedPreferences.Editor = prefs.edit()
}

object Logger {
    var enabled = true

    fun log(vararg args: Any?) {
        if (enabled) Log.d("Logger", args.joinToString(" "))
    }
}

object AppTimer {
    var startTime = 0L
}

object NetworkState {
    fun areNotificationsEnabled(): Boolean =
        BaseApp.instance().getSystemService(NotificationManager::class.java).areNotificationsEnabled()
}

object ScreenHelper {
    private val metrics get() = BaseApp.instance().resources.displayMetrics

    fun getScreenWidth(): Int = metrics.widthPixels
    fun px2dp(px: Int): Int = (px / metrics.density + 0.5f).toInt()
}
