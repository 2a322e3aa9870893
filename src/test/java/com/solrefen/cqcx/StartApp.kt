/*
 * A runnable, not a check. It drives the app like a user, with real sleeps, and prints for each
 * launch what the Driver met and the screen it ended on, then the app's log lines and the tracked
 * events.
 */
package com.solrefen.cqcx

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
import org.robolectric.shadows.ShadowLog
import java.io.File

/**
 * The start: runs the app as a user would, against the backend stand-in, in real time for up to
 * 20 s a launch. Options (-D): channel, data (a data file), oaid (the device's id, "never" for no
 * answer), ad.strategy, deny (deny the permissions), launches (how many times the app is opened).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // A data file given with -Ddata replaces the bundled /backend.json.
        val data = System.getProperty("data")?.let { File(it).readText() } ?: javaClass.getResource("/backend.json")!!.readText()
        Backend(JSONObject(data)).use { backend ->
            ApiClient.baseUrl = backend.url
            System.getProperty("channel")?.let { setMeta("channel", it) }
            // Only the value never is read here; it sets a null id.
            if (System.getProperty("oaid") == "never") OaidDevice.id = null
            Pref.edit().putBoolean("isShowAppLog", true).commit()
            repeat(Integer.getInteger("launches", 1)) { launch ->
                val driver = Driver(Robolectric.buildActivity(SplashActivity::class.java).setup().get(), System.getProperty("deny") == null)
                // Each pass sleeps 50 ms and moves the looper 50 ms, so 20,000 ms is about 400
                // passes and roughly 20 s of real time; a null result means no screen was opened.
                val screen = driver.run(20_000, 50, 50) ?: "the splash screen (20 s passed)"
                println("launch ${launch + 1}: met ${driver.seen}, ended on $screen")
            }
            ShadowLog.getLogsForTag("Logger").forEach { println("log: ${it.msg}") }
            EventTracker.events.forEach { println("event: $it") }
        }
    }
}
