/*
 * The ad position IDs: the splash one is a String, the interstitial one an Int.
 */
package com.solrefen.cqcx.support_buss.ad.utils

object AdConstants {
    const val SPLASH_POS_ID = "1000"
    const val SPLASH_INSERT_POS_ID = 1001
}
