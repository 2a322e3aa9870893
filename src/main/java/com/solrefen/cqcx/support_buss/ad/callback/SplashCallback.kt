/*
 * SplashActivity goes on from onAdFinished and ignores onAdClicked.
 */
package com.solrefen.cqcx.support_buss.ad.callback

interface SplashCallback {
    fun onAdFinished()
    fun onAdClicked()
}
