/*
 * The events a splash ad can report to its listener.
 */
package com.solrefen.cqcx.support_buss.ad.loader

interface SplashAdListener {
    fun onAdShow()
    fun onAdClicked()
    fun onAdTimeOver()
    fun onError(message: String)
    fun onAdSkip()
}
