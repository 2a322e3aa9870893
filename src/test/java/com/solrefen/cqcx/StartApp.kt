package com.solrefen.cqcx

import android.app.AlertDialog
import android.content.pm.PackageManager
import android.view.ViewGroup
import backend.Backend
import com.android.base.helper.Pref
import com.solrefen.cqcx.about_cocos.pager.SplashActivity
import com.solrefen.cqcx.buss.channel.stat.EventTracker
import com.solrefen.cqcx.device.oaid.OaidDevice
import com.solrefen.cqcx.net.api.ApiClient
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start: runs the app as a user would, against the backend stand-in, in real time for up to
 * 20 s. Options (-D): channel, data (a data file), oaid (the device's id, "never" for no answer),
 * ad.strategy, deny (deny the permissions), launches (how many times the app is opened).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val data = System.getProperty("data")?.let { File(it).readText() } ?: javaClass.getResource("/backend.json")!!.readText()
        Backend(JSONObject(data)).use { backend ->
            ApiClient.baseUrl = backend.url
            val app = RuntimeEnvironment.getApplication()
            System.getProperty("channel")?.let { setMeta("channel", it) }
            if (System.getProperty("oaid") == "never") OaidDevice.id = null
            Pref.edit().putBoolean("isShowAppLog", true).commit()
            val deny = System.getProperty("deny") != null
            repeat(Integer.getInteger("launches", 1)) { launch ->
                val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
                var answered: Any? = null
                val shown = mutableSetOf<String>()
                var screen = "the splash screen (20 s passed)"
                val end = System.currentTimeMillis() + 20_000
                while (System.currentTimeMillis() < end) {
                    ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
                    val request = shadowOf(activity).lastRequestedPermission
                    if (request != null && request !== answered) {
                        answered = request
                        if (!deny) shadowOf(app).grantPermissions(*request.requestedPermissions)
                        val result = if (deny) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED
                        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
                    }
                    if (activity.findViewById<ViewGroup>(android.R.id.content).childCount > 0 && shown.add("splash")) println("launch ${launch + 1}: splash ad shown")
                    if (ShadowDialog.getLatestDialog()?.takeIf { it !is AlertDialog }?.isShowing == true && shown.add("insert")) println("launch ${launch + 1}: interstitial ad shown")
                    val next = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component != null }
                    if (next != null) {
                        screen = next.component!!.shortClassName
                        break
                    }
                    Thread.sleep(50)
                    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
                }
                println("launch ${launch + 1} ended on: $screen")
            }
            ShadowLog.getLogsForTag("Logger").forEach { println("log: ${it.msg}") }
            EventTracker.events.forEach { println("event: $it") }
        }
    }
}
