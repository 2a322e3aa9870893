/*
 * Shows a splash ad, or under one ad-config strategy an interstitial in its place, and reports the
 * result through a SplashCallback and optional success and fail callbacks. The companion create
 * stores the arguments and holds the activity only through a weak reference, so the loader does
 * not keep a finished activity alive. load() picks its path from the global ad-config strategy id.
 * Ids 0 to 2 load a splash into the container, id 3 goes to loadInsertFallback, and any other id
 * loads nothing and calls no callback. A splash timeout, skip or display error all end in
 * onAdFinished, so the caller moves on the same way in each case.
 */
package com.solrefen.cqcx.support_buss.ad.loader

import android.app.Activity
import android.view.ViewGroup
import androidx.collection.ArrayMap
import com.android.base.callback.Callback
import com.coohua.adsdkgroup.callback.AdLoadCallback
import com.coohua.adsdkgroup.config.AdConfigData
import com.coohua.adsdkgroup.loader.SdkAdLoader
import com.coohua.adsdkgroup.model.splash.CAdSplashData
import com.solrefen.cqcx.buss.channel.AdSwitch
import com.solrefen.cqcx.support_buss.ad.callback.SplashCallback
import com.solrefen.cqcx.support_buss.ad.utils.AdConstants
import java.lang.ref.WeakReference

class SplashAdLoader {

    /**
     * Read with get() each time it is used; a null result means the activity has already been
     * collected.
     */
    private var activityRef: WeakReference<Activity>? = null

    private var posId: String? = null
    private var position = 0
    private var container: ViewGroup? = null
    private var adType = 0

    private var successCallback: Callback<CAdSplashData<*>>? = null
    private var failCallback: Callback<String>? = null
    private var splashListener: SplashCallback? = null
    private var splashAd: CAdSplashData<*>? = null
    fun setFailCallback(callback: Callback<String>?): SplashAdLoader{
        this.failCallback = callback
        return this
    }

    fun load(): SplashAdLoader{
        if (AdSwitch.isReviewMode()){

            // In review mode the listener is told the splash has finished, so the caller carries
            // on as if an ad had run.
            splashListener?.onAdFinished()
            return this
        }

        // If the activity is already gone, nothing is requested and no callback fires.
        if (activityRef?.get() == null) return this
        when(AdConfigData.getInstance().strategyId){
            1, 2, 0 ->{
                SdkAdLoader.loadSplash(activityRef?.get(), adType, false, posId, position,
                    object : AdLoadCallback<CAdSplashData<*>> {
                        override fun onAdLoad(data: CAdSplashData<*>) {
                            // The ad is stored and the success callback invoked before the display
                            // listener is attached.
                            splashAd = data
                            successCallback?.back(data)
                            data.setSplashAdListener(object : SplashAdListener{
                                // Showing the ad is not reported to the splash listener.
                                override fun onAdShow() {

                                }

                                override fun onAdClicked() {
                                    splashListener?.onAdClicked()
                                }

                                override fun onAdTimeOver() {
                                    splashListener?.onAdFinished()
                                }

                                override fun onError(message: String) {
                                    // A display error is treated like a normal end, not a load
                                    // failure, so it never reaches failCallback.
                                    splashListener?.onAdFinished()
                                }

                                override fun onAdSkip() {
                                    splashListener?.onAdFinished()
                                }
                            })

                            // The activity is checked again because it may have been released
                            // while the ad loaded; in that case the ad is kept but never rendered.
                            if (activityRef?.get() != null)
                                data.renderSplash(activityRef?.get(), container)
                        }

                        override fun onAdFail(fail: String) {
                            // A load failure goes only to failCallback and splashListener is not
                            // told, so the caller must end the splash flow through failCallback.
                            failCallback?.back(fail)
                        }

                    })
            }

            // Strategy 3 shows an interstitial ad in place of the splash ad
            3 -> {
                loadInsertFallback()
            }
        }
        return this
    }

    /**
     * The weak reference is dereferenced with !!, so the activity must still be alive here or this
     * throws. A failed interstitial load and the closing of a shown interstitial are both reported
     * through failCallback, each with its own fixed message.
     */
    fun loadInsertFallback(){
        InsertAdLoader.create(activityRef?.get()!!, "开屏换插屏", 0, AdConstants.SPLASH_INSERT_POS_ID, 360, 600)
            .setSuccessCallback {
                // Collects the interstitial's eCPM together with an lvType of 2 in a map.
                val ecpm: Map<String, Any> = ArrayMap<String, Any>().apply {
                    put("ecpm", it.getECPM())
                    put("lvType", 2)
                }
            }
            .setFailCallback {
                failCallback?.back("开屏换插屏")
            }.load()
            .setCloseCallback {
                failCallback?.back("开屏换插屏关闭")
            }
    }

    fun setSuccessCallback(callback: Callback<CAdSplashData<*>>?): SplashAdLoader{
        this.successCallback = callback
        return this
    }

    companion object SplashAdFactory{

        /**
         * Only stores the arguments and wraps the activity in a WeakReference; no ad is requested
         * until load() is called.
         */
        fun create(activity: Activity, posId: String?, position: Int, container: ViewGroup?, adType: Int, splashListener: SplashCallback?): SplashAdLoader{
            val loader = SplashAdLoader()
            loader.posId = posId
            loader.position = position
            loader.container = container
            loader.adType = adType
            loader.activityRef = WeakReference(activity)
            loader.splashListener = splashListener
            return loader
        }

    }
}
