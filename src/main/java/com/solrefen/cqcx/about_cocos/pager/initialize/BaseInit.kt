/*
 * The base of every start-up strategy. attach stores the splash view and the shared subscription
 * composite and only then starts the chain, so the chain can use both. It also holds small shared
 * steps: saving the permission answer, reading the config switch and tracking a failed login.
 */
package com.solrefen.cqcx.about_cocos.pager.initialize

import com.android.base.helper.Pref
import com.solrefen.cqcx.buss.channel.stat.EventTracker
import io.reactivex.disposables.CompositeDisposable

/**
 * One start-up strategy. ConfigContext attaches the splash view and its subscriptions, which
 * starts the strategy's chain.
 */
abstract class BaseInit {
    var splashView: SplashView? = null
    /**
     * Set only by attach; reading it before then throws.
     */
    lateinit var disposables: CompositeDisposable

    fun attach(view: SplashView, disposables: CompositeDisposable) {
        splashView = view
        this.disposables = disposables
        onStartInit()
    }

    protected abstract fun onStartInit()

    abstract fun onPermissionGranted(isRetry: Boolean)

    abstract fun delayGoNext(delay: Long, isFirst: Boolean)

    /** The permission hint was agreed to. */
    open fun onInitRequested() {
        // By default, agreeing to the hint counts as a granted retry.
        onPermissionGranted(true)
    }

    open fun onDestroyed() {}

    /** Saves the user's answer to the permission request. */
    fun handlePermission(granted: Boolean) {
        Pref.edit().putBoolean("permission_agreed", granted).apply()
    }

    /** Switch code 1 turns the config switch on. */
    fun parseSwitch(code: Int?): Boolean = code == 1

    fun onLoginFailed() {
        EventTracker.track("login", "failed")
    }
}
