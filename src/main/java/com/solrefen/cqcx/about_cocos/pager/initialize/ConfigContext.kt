/*
 * Ties one launch strategy to a lifecycle. The constructor registers itself as an observer,
 * creates the disposables and picks a BaseInit subclass from the AdSwitch checks. The public
 * methods forward permission results, init requests, delayed navigation and splash binding to that
 * strategy. Destroy releases the strategy and nulls the disposables, so bindSplashView does
 * nothing afterwards.
 */
package com.solrefen.cqcx.about_cocos.pager.initialize

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.android.base.helper.Logger
import com.solrefen.cqcx.application.App
import com.solrefen.cqcx.buss.channel.AdSwitch
import com.solrefen.cqcx.device.oaid.OaidHelper
import com.solrefen.cqcx.utils.PermissionHelper
import io.reactivex.disposables.CompositeDisposable

class ConfigContext(private val lifecycle: Lifecycle) : LifecycleObserver {
    private var initStrategy: BaseInit? = null

    private var disposables: CompositeDisposable? = null

    init {

        lifecycle.addObserver(this)
        disposables = CompositeDisposable()
        Logger.log("TAG",": "+App.configRemb().describe())
        // The first true check wins, so a build for which both isVivo and isChannel hold gets
        // VivoInit.
        initStrategy = when {
            AdSwitch.isKs() -> {
                KsInit()
            }
            AdSwitch.isCustom() -> {
                CustomInit()
            }
            AdSwitch.isYybl() -> {
                YyblInit()
            }
            AdSwitch.isBaidu() -> {
                BaiduInit()
            }
            AdSwitch.isVivo() -> {
                VivoInit()
            }
            AdSwitch.isOppo() -> {
                OppoInit()
            }
            AdSwitch.isChannel() || AdSwitch.isYybl() -> {
                Logger.log("TAG"," channel ")
                ChannelInit()
            }
            else -> {
                Logger.log("TAG"," normal ")
                NormalInit()
            }
        }

    }


    /**
     * The grant flag becomes the strategy's onPermissionGranted argument, which ChannelInit reads
     * as isRetry.
     */
    fun onPermissionResult(isGranted: Boolean){
        initStrategy?.onPermissionGranted(isGranted)
    }


    /**
     * OAID init is skipped for Oppo. The pending flag is cleared before init is requested again.
     */
    fun onPermissionGranted(){
        if (!AdSwitch.isOppo()) {
            try {
                OaidHelper.init()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        PermissionHelper.setPending(false)
        Logger.log("afterPermissionGranted",false)
        initStrategy?.onInitRequested()
    }

    fun startDelayed(delayTime: Int, isFirst: Boolean){
        initStrategy?.delayGoNext(delayTime.toLong(),isFirst)
    }

    /**
     * Does nothing for a null view or after destroy has nulled the disposables.
     */
    fun bindSplashView(splashView: SplashView?) {
        if(splashView!=null && disposables!=null){
            initStrategy?.attach(splashView,disposables!!)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        initStrategy?.onDestroyed()
        this.disposables?.clear()
        this.disposables = null
        Logger.log("【ConfigContext】=", "生命周期destroy")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause() {
        Logger.log("生命周期pause11")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        Logger.log("生命周期resume11")
    }
}
