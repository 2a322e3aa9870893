/*
 * The launcher screen. It hands its own lifecycle to ConfigContext, which picks a start-up
 * strategy, and then carries out what that strategy asks for through SplashView: the permission
 * hint, the system permission request, the splash ad and the move to the game or login screen.
 * Answers flow back the other way, from the hint button, the permission result and the ad's end,
 * into ConfigContext. Every move to another screen finishes this one.
 */
package com.solrefen.cqcx.about_cocos.pager

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.solrefen.cqcx.R
import com.solrefen.cqcx.about_cocos.pager.initialize.ConfigContext
import com.solrefen.cqcx.about_cocos.pager.initialize.SplashView
import com.solrefen.cqcx.support_buss.ad.callback.SplashCallback
import com.solrefen.cqcx.support_buss.ad.loader.SplashAdLoader
import com.solrefen.cqcx.support_buss.ad.utils.AdConstants
import com.solrefen.cqcx.utils.PermissionHelper

/** The launcher: drives ConfigContext and shows what its start-up strategy asks for. */
class SplashActivity : Activity(), LifecycleOwner, SplashView {
    /**
     * A plain Activity has no lifecycle of its own, so each callback below feeds this registry by
     * hand; createUnsafe skips the registry's main-thread checks.
     */
    private val registry = LifecycleRegistry.createUnsafe(this)
    override val lifecycle: Lifecycle get() = registry

    private lateinit var configContext: ConfigContext
    private var askAgain = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ON_CREATE is sent before ConfigContext is built, so the lifecycle it receives is already
        // in the created state.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        configContext = ConfigContext(lifecycle)
        configContext.bindSplashView(this)
    }

    override fun onStart() {
        super.onStart()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        // On the way down, events go out before super, the mirror of the way up, so observers hear
        // of them while the activity is still intact.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }

    override fun showPermissionHint() {
        AlertDialog.Builder(this).setMessage(R.string.permission_hint).setCancelable(false)
            .setPositiveButton(R.string.agree) { _, _ -> configContext.onPermissionGranted() }
            .show()
    }

    override fun applyForPermission(retry: Boolean) {
        // With retry true, a first denial leads to a second request with retry false; a second
        // denial, or any grant, goes on to ConfigContext.
        askAgain = retry
        requestPermissions(PermissionHelper.PERMISSIONS, 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty result, as from a cancelled request, counts as denied; the request code is not
        // checked.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        if (!granted && askAgain) {
            applyForPermission(false)
        } else {
            configContext.onPermissionResult(granted)
        }
    }

    override fun showSplash(isRetry: Boolean) {
        val container = findViewById<ViewGroup>(android.R.id.content)
        val callback = object : SplashCallback {
            // The end of the ad goes on at once, with delay 0, and passes along whether this is a
            // retry.
            override fun onAdFinished() = configContext.startDelayed(0, isRetry)
            override fun onAdClicked() {}
        }
        // A failed load goes to the same onAdFinished, so start-up goes on with or without an ad.
        SplashAdLoader.create(this, AdConstants.SPLASH_POS_ID, 0, container, 0, callback)
            .setFailCallback { callback.onAdFinished() }
            .load()
    }

    override fun goMainGame() = open(GameActivity::class.java)

    override fun goLogin(isFirst: Boolean) = open(LoginActivity::class.java)

    private fun open(screen: Class<out Activity>) {
        // finish() takes the splash off the back stack, so Back cannot return to it.
        startActivity(Intent(this, screen))
        finish()
    }
}
