/*
 * Reads the build's flags from the manifest meta-data on every call, with no caching, so a changed
 * meta-data value is seen at once.
 */
package com.solrefen.cqcx.buss.channel

import android.content.pm.PackageManager
import com.android.base.application.BaseApp
import com.android.base.helper.Pref

/** The build's channel and switches, from the manifest's meta-data; review mode from the UI status. */
object AdSwitch {
    private fun meta() = BaseApp.instance().run {
        packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
    }

    /**
     * No meta-data, or no channel key, gives "normal". Any other value, even an unknown one such
     * as "other", makes isChannel true.
     */
    private fun channel() = meta()?.getString("channel") ?: "normal"

    fun isKs() = channel() == "ks"
    fun isCustom() = channel() == "custom"
    fun isYybl() = channel() == "yybl"
    fun isBaidu() = channel() == "baidu"
    fun isVivo() = channel() == "vivo"
    fun isOppo() = channel() == "oppo"

    /** Any channel build but the plain one. */
    fun isChannel() = channel() != "normal"

    fun isDisplayOnly() = meta()?.getBoolean("display_only") ?: false

    fun isSdkDisabled() = meta()?.getBoolean("sdk_disabled") ?: false

    fun isReviewMode() = Pref.getBoolean("ui_status", false)
}
