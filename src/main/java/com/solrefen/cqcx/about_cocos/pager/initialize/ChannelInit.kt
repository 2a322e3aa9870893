/*
 * Runs the channel launch sequence that moves from a UI-status fetch to the permission step, then
 * app-launch bookkeeping, an OAID lookup, user registration or config loading, and finally
 * navigation to login, the main game or the splash. Control passes through async callbacks:
 * UiStatusSubscriber calls checkPermissionThenGo, permission handling leads to onAppLaunch, and
 * fetchOaid ends in continueAfterOaid. The flags oaidDone and oaidTimedOut let only the first of
 * the OAID result or its 500 ms timeout continue the chain. splashView must be set before any step
 * that navigates, since every use asserts it non-null.
 */
package com.solrefen.cqcx.about_cocos.pager.initialize

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.android.base.application.BaseApp
import com.android.base.helper.AppTimer
import com.android.base.helper.Logger
import com.android.base.helper.NetworkState
import com.android.base.helper.Pref
import com.android.base.net.exception.ApiException
import com.android.base.util.TextUtil
import com.solrefen.cqcx.application.App
import com.solrefen.cqcx.buss.channel.AdSwitch
import com.solrefen.cqcx.buss.channel.ChannelSdk
import com.solrefen.cqcx.buss.channel.stat.EventTracker
import com.solrefen.cqcx.net.observer.ApiObserver
import com.solrefen.cqcx.net.api.AccessKeyApi
import com.solrefen.cqcx.net.api.ConfigApi
import com.solrefen.cqcx.net.api.UiStatusApi
import com.solrefen.cqcx.check.InitCheck
import com.solrefen.cqcx.component.service.InitializeService
import com.solrefen.cqcx.data.AppData
import com.solrefen.cqcx.device.oaid.OaidHelper
import com.solrefen.cqcx.remote.model.VmAccessKey
import com.solrefen.cqcx.remote.model.VmConf
import com.solrefen.cqcx.support_buss.ad.AdManager
import com.solrefen.cqcx.utils.ErrorReporter
import com.solrefen.cqcx.utils.PermissionHelper
import java.util.concurrent.atomic.AtomicBoolean

internal open class ChannelInit : BaseInit(), ChannelSdk.SdkCallback {

    /**
     * Tied to the main looper so removeCallbacks can cancel the same timeout task that fetchOaid
     * posted.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set by onOaidResult and read by onOaidTimeout, while oaidTimedOut works the other way round,
     * so a late result is only tracked and does not continue the chain a second time.
     */
    val oaidDone = AtomicBoolean(false)
    val oaidTimedOut = AtomicBoolean(false)

    private val timeoutTask = Runnable { onOaidTimeout() }

    /**
     * The response goes to UiStatusSubscriber, which fills this bundle and then calls
     * checkPermissionThenGo.
     */
    private fun loadUiStatus() {
        val bundle = Bundle()
        UiStatusApi.fetchUiStatus().subscribe(UiStatusSubscriber(bundle, this, disposables))
    }





    /**
     * handlePermission is skipped in review mode, but onAppLaunch runs in every case.
     */
    override fun onPermissionGranted(isRetry: Boolean) {
        if (!AdSwitch.isReviewMode()) handlePermission(isRetry)
        onAppLaunch()
    }

    /**
     * A passed init check, a disabled SDK or display-only mode skips the permission request and
     * continues as if permission were granted. Otherwise the Ks channel always requests with retry
     * false; any other channel with needPermission true calls applyForPermission(true).
     */
    internal fun checkPermissionThenGo(needPermission: Boolean) {
        Logger.log("展示==", "${AdSwitch.isDisplayOnly()}==${AdSwitch.isChannel()}")
        if (InitCheck.isPassed()
            || AdSwitch.isSdkDisabled()
            || AdSwitch.isDisplayOnly()
        ) {
            onPermissionGranted(false)
            return
        }
        val retry: Boolean = if (AdSwitch.isKs()) {
            false
        } else {
            needPermission
        }
        splashView!!.applyForPermission(retry)
    }

    /**
     * ConfigContext.destroy calls this when the lifecycle owner is destroyed.
     */
    override fun onDestroyed() {
        ChannelSdk.release()
    }

    override fun onLocation(latitude: Double, longitude: Double, isMainProcess: Boolean): Boolean {
        Logger.log("位置信息==" + latitude + "==" + longitude)
        return false
    }

    /**
     * The open_times counter grows by one on each launch, so a stored 4 becomes 5. Display-only
     * mode skips tracking, OAID init, the service start and the SDK start, and goes straight to
     * fetchOaid.
     */
    private fun onAppLaunch() {
        AppData.setActive(!AdSwitch.isReviewMode())
        AppTimer.startTime = System.currentTimeMillis()
        val times = Pref.getInt("open_times")
        Pref.edit().putInt("open_times", times + 1).apply()

        App.setShowLog(Pref.getBoolean("isShowAppLog", false))
        if (!AdSwitch.isDisplayOnly()) {
            EventTracker.start()
            // Records whether notifications are enabled as an event property.
            EventTracker.setProperty("通知开启状态", if (NetworkState.areNotificationsEnabled()) "开" else "关")

            // A failed OAID init is swallowed so the launch can continue.
            try {
                OaidHelper.init()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Handler() binds to the calling thread's looper, and the initialize service starts 3
            // s later.
            Handler().postDelayed({ startInitializeService() }, 3000L)
            if (!AdSwitch.isSdkDisabled()) {
                // The callback is registered before start, so SDK callbacks reach this object.
                ChannelSdk.setCallback(this)
                ChannelSdk.start()
            }

            fetchOaid()
        } else {
            fetchOaid()
        }
    }


    /**
     * When no permission hint is needed, the UI-status fetch starts at once.
     * ConfigContext.onPermissionGranted later reaches onInitRequested, which fetches it again.
     */
    override fun onStartInit() {
        if (PermissionHelper.needPermissionHint()) {
            splashView!!.showPermissionHint()
        } else {
            loadUiStatus()
        }
    }

    override fun onInitRequested() {
        loadUiStatus()
    }

    /**
     * The lock only guards the posting, because the navigation runs later on the handler. isFirst
     * true always leads to login. With isFirst false, the main game opens only for a non-empty uid
     * that is not anonymous. goLoginOrSplash passes isRetry here, so the path after registration
     * always ends at login.
     */
    @Synchronized
    override fun delayGoNext(delay: Long, isFirst: Boolean) {
        Handler().postDelayed({
            if (!isFirst && !TextUtil.isEmpty(App.user().uid()) && !App.isAnonymous()) {
                splashView!!.goMainGame()
            } else {
                splashView!!.goLogin(false)
            }
        }, delay)
    }


    /**
     * retry 0 marks the first attempt. A failure retries once with 1, and a second failure calls
     * onLoginFailed. Each failure is reported.
     */
    private fun registerUser(retry: Int) {
        AccessKeyApi.register().subscribe(object : ApiObserver<VmAccessKey>(disposables) {
            override fun onSuccess(info: VmAccessKey?) {
                if (info != null) {
                    val token = info.accessKey()
                    if (token != null) {
                        App.user().setAccessKey(token).save()
                    }
                }

                // A null or blank key still leads on to loadConfig(true) after onLoginFailed.
                if (info == null || info.accessKey().isNullOrBlank()) {
                    onLoginFailed()
                }

                Logger.log("登录状态==" + App.user().accessKey() + "==" + (info?.accessKey()))
                loadConfig(true)
            }

            override fun onFailure(error: ApiException) {
                if (retry == 0) {
                    registerUser(1)
                } else {
                    onLoginFailed()
                    super.onFailure(error)
                }
                ErrorReporter.report(Exception("register error " + retry + ": " + error.displayMessage))
            }
        })
    }

    /**
     * isRetry true means the call came from registration. In that case preload is skipped and
     * navigation takes the delayed-login path. A failed fetch navigates the same way but does not
     * save the switch.
     */
    private fun loadConfig(isRetry: Boolean) {
        ConfigApi.fetchConfig().subscribe(object : ApiObserver<VmConf>(disposables) {
            override fun onSuccess(conf: VmConf?) {
                conf?.prepare()
                val switchOn = parseSwitch(conf?.switchCode())
                Logger.log("配置选项==$switchOn")
                App.configRemb().setSwitchOn(switchOn).save()

                if (!isRetry) AdManager.preload()
                goLoginOrSplash(isRetry)
            }

            override fun onFailure(error: ApiException) {
                if (!isRetry) AdManager.preload()
                goLoginOrSplash(isRetry)
            }
        })
    }

    private fun checkLock() {
        // The callback ignores all four arguments and only logs.
        InitCheck.lock { _, _, _, _ ->
            Logger.log("tag")
        }
    }

    /**
     * A cached OAID skips the lookup. Only Oppo or Vivo devices with no cached value wait for
     * OaidHelper.fetch, bounded by the 500 ms timeout. Other devices run checkLock and continue at
     * once.
     */
    private fun fetchOaid() {
        val oaid = Pref.getString("oaid", "")
        if (TextUtils.isEmpty(oaid)) {
            if (AdSwitch.isOppo() || AdSwitch.isVivo()) {
                mainHandler.postDelayed(timeoutTask, 500)
                try {
                    OaidHelper.fetch { result -> onOaidResult(result) }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A throwing lookup drops the timeout task and continues at once.
                    mainHandler.removeCallbacks(timeoutTask)
                    continueAfterOaid()
                }
            } else {
                EventTracker.track("OaidLock", "Not oppo/vivo oaid:" + oaid)
                checkLock()
                continueAfterOaid()
            }
        } else {
            EventTracker.track("OaidLock", "HasGet oaid:" + oaid)
            checkLock()
            continueAfterOaid()
        }
    }

    // Runs when the OAID lookup has not answered within 500 ms
    private fun onOaidTimeout() {
        // Only a throwing lookup removes the task, so this check keeps it inert once a result has
        // arrived.
        if (!oaidDone.get()) {
            oaidTimedOut.set(true)
            EventTracker.track("OaidLock", "500ms Timeout")
            continueAfterOaid()
        }
    }

    /**
     * An empty result continues without checkLock, while a non-empty one runs checkLock first.
     */
    private fun onOaidResult(result: String?) {
        EventTracker.track("OaidLock", "Oaid get result:" + result)
        oaidDone.set(true)
        if (!oaidTimedOut.get()) {
            if (TextUtils.isEmpty(result)) {
                continueAfterOaid()
            } else {
                checkLock()
                continueAfterOaid()
            }
        }
    }

    /**
     * A missing access key leads to registration first; otherwise config loads with isRetry false.
     */
    private fun continueAfterOaid() {
        if (TextUtil.isEmpty(App.user().accessKey())) registerUser(0)
        else loadConfig(false)
    }

    /**
     * Example: with a threshold of 3 and a stored count of 1, 1 < 3 gives delayGoNext(800). With a
     * count of 3, skipSplash false, no retry and no review mode, the splash is shown. The counter
     * grows on every call, whichever path is taken.
     */
    private fun goLoginOrSplash(isRetry: Boolean) {
        val times = Pref.getInt("showSplashTimes", 0)
        Logger.log("goLoginOrSplash", isRetry, times, VmConf.current().splashThreshold(), App.configRemb().skipSplash())
        if (isRetry || AdSwitch.isReviewMode() || (times < VmConf.current().splashThreshold() || App.configRemb().skipSplash())) {
            delayGoNext(800L, isRetry)
        } else {
            showSplash(isRetry)
        }
        Pref.edit().putInt("showSplashTimes", times + 1).apply()
        EventTracker.trackPage("启动图")
        if (!AdSwitch.isReviewMode()) {
            (BaseApp.instance() as App).startMainServices()
        }
    }

    private fun showSplash(isRetry: Boolean) {
        splashView!!.showSplash(isRetry)
    }

    /**
     * Used by onAppLaunch's delayed post to start the initialize service on the app instance.
     */
    companion object {
        private fun startInitializeService() {
            InitializeService.start(BaseApp.instance())
        }
    }
}
