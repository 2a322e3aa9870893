/*
 * Drives the startup sequence behind the splash view. onStartInit fetches a UI status that decides
 * between a permission hint and a permission request. Once permission is granted, app services
 * start and an OAID is looked up, with a 2000 ms fallback timer. The OAID result, the timer or a
 * cached OAID each lead to runLockCheck, which registers the device or loads the remote config.
 * Both paths end in goLoginOrSplash, which shows the splash or schedules navigation. oaidReady and
 * timeoutFired are shared by the OAID callback and the timer, so whichever arrives second skips
 * the lock check.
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
import com.solrefen.cqcx.check.InitCheck
import com.solrefen.cqcx.component.service.InitializeService
import com.solrefen.cqcx.data.AppData
import com.solrefen.cqcx.device.oaid.OaidHelper
import com.solrefen.cqcx.net.api.AccessKeyApi
import com.solrefen.cqcx.net.api.ConfigApi
import com.solrefen.cqcx.net.api.UiStatusApi
import com.solrefen.cqcx.net.observer.ApiObserver
import com.solrefen.cqcx.remote.model.VmAccessKey
import com.solrefen.cqcx.remote.model.VmConf
import com.solrefen.cqcx.remote.model.VmMj
import com.solrefen.cqcx.support_buss.ad.AdManager
import com.solrefen.cqcx.buss.channel.AdSwitch
import com.solrefen.cqcx.thirdparty.sdk.AuthHelper
import com.solrefen.cqcx.buss.channel.ChannelSdk
import com.solrefen.cqcx.buss.channel.stat.EventTracker
import com.solrefen.cqcx.utils.ErrorReporter
import com.solrefen.cqcx.utils.PermissionHelper
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.atomic.AtomicBoolean

class NormalInit : BaseInit(), ChannelSdk.SdkCallback {

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set when a non-empty OAID arrives; the timeout task reads it to skip its fallback lock
     * check.
     */
    val oaidReady = AtomicBoolean(false)
    /**
     * Set when the timeout task runs the lock check first, so a later OAID result does not run it
     * again.
     */
    val timeoutFired = AtomicBoolean(false)

    /**
     * Posted by fetchOaid with a 2000 ms delay and cancelled only when OaidHelper.fetch throws;
     * the oaidReady check makes it a no-op after a successful result.
     */
    private val oaidTimeoutTask = Runnable {
        if (!oaidReady.get()) {
            timeoutFired.set(true)
            EventTracker.track("OaidLock", "500ms Timeout")
            runLockCheck()
        }
    }

    /**
     * 显示启动广告或启动图
     */
    private fun showSplashView(isServiceAgree: Boolean) {
        splashView!!.showSplash(isServiceAgree)
    }

    /**
     * 加载ui状态
     */
    private fun loadUiStatus() {
        val bundle = Bundle()
        UiStatusApi.fetchUiStatus()
            .subscribe(UiStatusCallback(bundle, this, disposables))

    }

    private class UiStatusCallback(
        private val bundle: Bundle,
        private val init: NormalInit,
        disposable: CompositeDisposable
    ) : ApiObserver<VmMj>(disposable) {
        /**
         * With uiStatus on, the flag is persisted and needHintInStatus decides the hint; otherwise
         * needHint decides. A null copyWrite or a null response counts as no hint.
         */
        override fun onSuccess(mj: VmMj?) {
            if (mj != null) {
                val write = mj.copyWrite()
                if (mj.uiStatus()) {
                    bundle.putBoolean("status_ui_for_bundle" , true)
                    Pref.edit().putBoolean("ui_status", true).commit()
                    init.handlePermissionResult(write != null && write.needHintInStatus())
                }else{
                    bundle.putBoolean("status_ui_for_bundle" , false)
                    init.handlePermissionResult(write != null && write.needHint())
                }
            } else {
                init.handlePermissionResult(false)
            }
        }

        /**
         * A failed request is treated like a status-off response with no hint.
         */
        override fun onFailure(e: ApiException) {
            super.onFailure(e)
            bundle.putBoolean("status_ui_for_bundle" , false)
            init.handlePermissionResult(false)
        }
    }

    /**
     * 处理权限
     */
    private fun handlePermissionResult(needHint: Boolean) {
        // The hint is shown only when permission is already held and a hint was asked for; every
        // other case goes to the permission request.
        if (hasPermission() && needHint)
            splashView!!.showPermissionHint()
        else
            splashView!!.applyForPermission(true)
    }



    private fun initAppServices() {
        // Persisted launch counter, bumped by one each time services start.
        val counts = Pref.getInt("open_times") + 1
        Pref.edit().putInt("open_times", counts).apply()
        App.setShowLog(Pref.getBoolean("isShowAppLog", false))

        AppTimer.startTime = System.currentTimeMillis()

        EventTracker.setProperty("通知开启状态", if (NetworkState.areNotificationsEnabled()) "开" else "关")

        // Failures are only printed, so startup carries on without OAID setup.
        try {
            OaidHelper.init()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Deferred by 3000 ms on the calling thread's Looper.
        Handler().postDelayed({
            startInitializeService()
        },3000)

        AppData.setActive(true)

        // The callback is set before start so SDK events reach this object.
        ChannelSdk.setCallback(this)
        ChannelSdk.start()

        // Runs last, so the lock check it leads to follows all the setup above.
        fetchOaid()
    }


    private fun fetchOaid() {
        // A cached OAID skips both the fetch and the timer.
        val oaid = Pref.getString("oaid", "")
        if (TextUtils.isEmpty(oaid)) {
            // The timer is armed before fetching, so a callback that never comes still lets
            // startup continue after 2000 ms.
            mainHandler.postDelayed(oaidTimeoutTask, 2000)
            try {
                OaidHelper.fetch { result -> onOaidResult(result) }
            } catch (e: Exception) {
                e.printStackTrace()
                // The timer is cancelled here so the lock check runs exactly once, right away.
                mainHandler.removeCallbacks(oaidTimeoutTask)
                runLockCheck()
            }
        } else {
            EventTracker.track("OaidLock", "HasGet oaid:$oaid")
            runLockCheck()
        }
    }

    private fun onOaidResult(result: String?) {
        // A null or empty result is ignored; the timeout task then runs the lock check.
        if (result != null && result.isNotEmpty()) {
            EventTracker.track("OaidLock", "Oaid get result:$result")
            oaidReady.set(true)
            if (!timeoutFired.get()) {
                runLockCheck()
            }
        }
    }

    companion object {
        private fun startInitializeService() {
            InitializeService.start(BaseApp.instance())
        }

        /**
         * The main game opens only when login is not forced, the uid is non-empty and the user is
         * not anonymous; any other case opens login.
         */
        private fun navigateAfterDelay(isGotoLoginActivity: Boolean, init: NormalInit) {
            if (!isGotoLoginActivity && !TextUtil.isEmpty(App.user().uid()) && !App.isAnonymous()) {
                init.splashView!!.goMainGame()
            } else {
                init.splashView!!.goLogin(false)
            }
        }

        private fun logAuthorization(s: String?) {
            EventTracker.track("授权", s)
        }
    }

    /**
     * 返回是否有权限
     */
    private fun hasPermission(): Boolean {
        return PermissionHelper.check()
    }

    /**
     * 注册设备
     */
    private fun registerDevice(retryCount: Int) {
        // Each path through this observer ends in loadConfig(true) or onLoginFailed.
        AccessKeyApi.register().subscribe(object : ApiObserver<VmAccessKey>(disposables) {
            override fun onSuccess(key: VmAccessKey?) {
                key?.accessKey()?.let { App.user().setAccessKey(it).save() }
                // A blank key still reports a failed login, yet config loading continues below.
                if (key?.accessKey().isNullOrBlank()) {
                    onLoginFailed()
                }
                Logger.log("登录状态==${App.user().accessKey()}==${key?.accessKey()}")
                //拿到appKey后加载配置
                loadConfig(true)
            }

            override fun onFailure(e: ApiException) {
                // The first failure retries once with retryCount 1; the second calls
                // onLoginFailed. Every failure is reported, so a failed retry gives two reports.
                if (retryCount == 0) {
                    registerDevice(1)
                } else {
                    onLoginFailed()
                    super.onFailure(e)
                }
                ErrorReporter.report(Exception("register error $retryCount: ${e.displayMessage}"))
            }
        })
    }

    /**
     * Entry point: tracking and the authorization listener are set up before the UI status request
     * starts the chain.
     */
    protected override fun onStartInit() {
        EventTracker.start()

        AuthHelper.setListener { logAuthorization(it) }
        loadUiStatus()

    }

    override fun onPermissionDenied() {
        splashView!!.applyForPermission(true)
    }


    override fun onRegisterDone() {
        ChannelSdk.notifyRegistered()
    }

    override fun onLocation(
        latitude: Double,
        longitude: Double,
        success: Boolean
    ): Boolean {
        Logger.log("位置信息==${latitude}==${longitude}")
        // Only logs the coordinates and always returns false.
        return false
    }

    /**
     * Services, and so the OAID lookup and lock check, start only after handlePermission has run.
     */
    override fun onPermissionGranted(agreed: Boolean) {
        handlePermission(agreed)
        initAppServices()
    }


    /**
     * 检查锁
     */
    private fun runLockCheck() {
        // The callback's arguments are ignored; an empty access key means the device must register
        // first.
        InitCheck.lock { _, _, _, _ ->
            Logger.log("tag")
            if (TextUtil.isEmpty(App.user().accessKey()))
                registerDevice(0)
            else
                loadConfig(false)
        }
    }

    /**
     * 加载配置
     */
    private fun loadConfig(isRetry: Boolean) {
        // isRetry is true only after registration. It skips the ad preload and forces the login
        // route. For example, a fresh device goes through registerDevice and loadConfig(true),
        // then goes to login after 800 ms.
        ConfigApi.fetchConfig()
            .subscribe(object : ApiObserver<VmConf>(disposables) {
                override fun onSuccess(conf: VmConf?) {
                    conf?.prepare()
                    // The parsed switch is saved on success only; on failure the stored value is
                    // left as it was.
                    val switchOn = parseSwitch(conf?.switchCode())
                    Logger.log("配置选项==$switchOn")
                    App.configRemb()
                            .setSwitchOn(switchOn)
                            .save()


                    if (!isRetry)
                        AdManager.preload()
                    goLoginOrSplash(isRetry)
                }

                override fun onFailure(e: ApiException) {
                    if (!isRetry)
                        AdManager.preload()
                    goLoginOrSplash(isRetry)
                }
            })
    }

    /**
     * 跳转登录或开屏
     */
    private fun goLoginOrSplash(isGotoLoginActivity: Boolean) {
        // For example, with showTimes 2 and splashThreshold 3, the splash is skipped and
        // navigation follows after 800 ms.
        val showTimes = Pref.getInt("showSplashTimes", 0)

        Logger.log("goLoginOrSplash, normal:",  isGotoLoginActivity , AdSwitch.isReviewMode(), showTimes, VmConf.current().splashThreshold(), App.configRemb().skipSplash())

        if (!isGotoLoginActivity
                && !AdSwitch.isReviewMode()
                && showTimes >= VmConf.current().splashThreshold()
                && !App.configRemb().skipSplash()) {
            showSplashView(isGotoLoginActivity)
        } else {
            delayGoNext(800, isGotoLoginActivity)
        }
        // Incremented on every call, whichever branch ran.
        Pref.edit().putInt("showSplashTimes", showTimes + 1).apply()
        EventTracker.trackPage("启动图")

        // Main services are not started in review mode.
        if (! AdSwitch.isReviewMode())
            (BaseApp.instance() as App).startMainServices()
    }

    /**
     * Posts navigation after timeDelay ms on the calling thread's Looper.
     */
    override fun delayGoNext(timeDelay: Long, isGotoLoginActivity: Boolean) {
        Handler().postDelayed({
            navigateAfterDelay(isGotoLoginActivity, this@NormalInit)
        }, timeDelay)
    }
}
