/*
 * Hands the application to the ad SDK's init; the tests call it before loading ads.
 */
package com.solrefen.cqcx.support_buss.ad

import com.android.base.application.BaseApp
import com.coohua.adsdkgroup.loader.SdkAdLoader

object AdManager {
    /** Sets the ad SDK up; ads fail to load before this. */
    fun preload() = SdkAdLoader.init(BaseApp.instance())
}
