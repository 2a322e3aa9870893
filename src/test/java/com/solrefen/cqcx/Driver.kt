/*
 * A test helper that plays the user in a loop. Each pass reacts to what the screen shows, then
 * sleeps a few real milliseconds so network threads can answer, and moves the main looper on by
 * one step.
 */
package com.solrefen.cqcx

import android.app.AlertDialog
import android.content.pm.PackageManager
import android.view.ViewGroup
import com.solrefen.cqcx.about_cocos.pager.SplashActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Plays the user on the splash screen while the main looper runs: presses the hint's button,
 * answers each permission request and closes an interstitial. [seen] lists what it met.
 */
class Driver(private val activity: SplashActivity, private val grant: Boolean = true) {
    val seen = mutableListOf<String>()
    /**
     * The last request answered. The shadow keeps returning the same request, so only a new object
     * counts as a new request.
     */
    private var answered: Any? = null

    /**
     * Runs until the app opens another screen, whose name it answers, until [stop] holds, or until
     * [limitMs] of the clock pass.
     */
    fun run(limitMs: Long = 30_000, stepMs: Long = 100, sleepMs: Long = 5, stop: () -> Boolean = { false }): String? {
        // Counts looper time only: with the defaults, that is 300 passes of 100 ms, each also
        // sleeping 5 ms of real time.
        var clock = 0L
        while (clock < limitMs) {
            ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let {
                seen += "hint"
                // The click runs the hint's positive handler, which reports a granted permission
                // to ConfigContext.
                it.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            }
            val request = shadowOf(activity).lastRequestedPermission
            if (request != null && request !== answered) {
                answered = request
                seen += "permission"
                val permissions = request.requestedPermissions
                // Granting in the application too makes later checkSelfPermission calls agree with
                // the result passed below.
                if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
                val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
                activity.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
            }
            // Any child in the content view is taken as the splash ad; it is recorded once per
            // Driver.
            if (activity.findViewById<ViewGroup>(android.R.id.content).childCount > 0 && "splash ad" !in seen) seen += "splash ad"
            // Any showing dialog that is not an AlertDialog is taken as the interstitial and
            // closed.
            ShadowDialog.getLatestDialog()?.takeIf { it !is AlertDialog && it.isShowing }?.let {
                seen += "interstitial ad"
                it.dismiss()
            }
            if (stop()) return null
            if (activity.isFinishing) {
                // Drains every started intent and names the last one with a component by its
                // simple class name, such as LoginActivity.
                return generateSequence { shadowOf(activity).nextStartedActivity }
                    .last { it.component != null }.component!!.shortClassName.substringAfterLast('.')
            }
            Thread.sleep(sleepMs)
            ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS)
            clock += stepMs
        }
        return null
    }
}
