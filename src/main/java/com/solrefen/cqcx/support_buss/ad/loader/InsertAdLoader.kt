/*
 * Requests an interstitial ad from the ad SDK, renders it on the stored activity, and passes its
 * events to callbacks the caller sets. An instance is built through the companion create,
 * callbacks are attached with chained setters, and load() starts the request. The SDK listeners
 * read the callback fields when each event fires. A setter called after load() therefore still
 * takes effect if it runs before that event. In review mode load() returns at once and no callback
 * is invoked.
 */
package com.solrefen.cqcx.support_buss.ad.loader

import android.app.Activity
import android.view.View
import com.android.base.callback.Callback
import com.android.base.helper.ScreenHelper
import com.coohua.adsdkgroup.callback.AdEventListener
import com.coohua.adsdkgroup.callback.AdLoadCallback
import com.coohua.adsdkgroup.callback.DislikeListener
import com.coohua.adsdkgroup.config.BaseAdRequestConfig
import com.coohua.adsdkgroup.loader.SdkAdLoader
import com.coohua.adsdkgroup.model.CAdData
import com.solrefen.cqcx.buss.channel.AdSwitch

class InsertAdLoader {

    /**
     * Held strongly for the loader's lifetime and passed to the SDK both for loading and for
     * rendering.
     */
    private var activity: Activity? = null
    private var adPage: String? = null

    private var position = 0
    private var requestPosId = 0
    private var adStyle = 0
    private var adType = 0
    /**
     * Called with true when the shown ad reports that it was closed.
     */
    private var closeCallback: Callback<Boolean>? = null
    private var failCallback: Callback<String>? = null
    private var dislikeCallback: DislikeListener? =null
    private var successCallback: Callback<CAdData<*>>? = null
    private var ad: CAdData<*>? = null

    fun setFailCallback(callback: Callback<String>?): InsertAdLoader{
        this.failCallback = callback
        return this
    }

    /**
     * Returns this so that more setters can be chained after the request starts.
     */
    fun load(): InsertAdLoader{
        if (AdSwitch.isReviewMode()){
            return this
        }

        // The size is worked out in dp. A 360 dp wide screen gives an ad 300 dp wide and 450 dp
        // tall, since the height is 1.5 times the width.
        val screenWidth = ScreenHelper.px2dp(ScreenHelper.getScreenWidth())
        val adWidth = screenWidth - 60
        val adHeight = adWidth * 3 / 2
        val config = BaseAdRequestConfig.Builder()
            .setRequestPosId(requestPosId)
            .setGoldPostion(false)
            .setAdPage(adPage)
            .setAdWidth(adWidth)
            .setAdHeight(adHeight)
            .setPosition(position)
            .build()

        SdkAdLoader.loadInsertAd(activity, config, object : AdLoadCallback<CAdData<*>>{

            override fun onAdLoad(data: CAdData<*>?) {
                // A null result ends here without calling either the success callback or the fail
                // callback.
                if (data == null) return
                // The success callback runs before the ad is stored and before its listeners are
                // attached.
                successCallback?.back(data)
                ad = data

                data.setAdEventListener(object : AdEventListener{

                    override fun onAdComplete() {

                    }

                    override fun onAdClick(view: View?) {
                    }

                    override fun onAdShow() {
                    }

                    override fun onADStatusChanged() {

                    }

                    override fun onAdSkip() {

                    }

                    override fun onAdClose() {
                        // Closing is the only ad event passed on to the caller; every other event
                        // in this listener is ignored.
                        closeCallback?.back(true)
                    }

                    override fun onRenderFail() {

                    }

                })

                // Rendering starts as soon as the ad loads, so the caller does not display the ad
                // itself.
                data.renderScreen(activity)
                data.setDislikeListener(object : DislikeListener {
                    override fun onCancel() {

                    }

                    // Passes the chosen dislike position and reason on to the dislike listener, if
                    // one is set.
                    override fun onSelected(position: Int, value: String) {
                        dislikeCallback?.onSelected(position, value)
                    }

                })
            }

            override fun onAdFail(fail: String) {
                // The SDK's failure message is passed through unchanged.
                failCallback?.back(fail)
            }

        })

        return this
    }

    fun setCloseCallback(callback: Callback<Boolean>?): InsertAdLoader{
        this.closeCallback = callback
        return this
    }

    fun setSuccessCallback(callback: Callback<CAdData<*>>?): InsertAdLoader{
        this.successCallback = callback
        return this
    }

    companion object InsertAdFactory{

        @JvmStatic
        fun create(activity: Activity, adPage: String?, position: Int, requestPosId: Int, adStyle: Int, adType: Int): InsertAdLoader{
            val loader = InsertAdLoader()
            loader.activity = activity
            loader.adPage = adPage
            loader.position = position
            loader.requestPosId = requestPosId
            loader.adStyle = adStyle
            loader.adType = adType
            return loader
        }

    }


}
