/*
 * Checks the ad paths: which ad a returning user meets on launch, the interstitial's size and
 * close report, and review mode turning both ad loaders off. Each test starts from AppTest's
 * new-device state.
 */
package com.solrefen.cqcx

import android.os.Looper
import android.view.ViewGroup
import com.coohua.adsdkgroup.config.AdConfigData
import com.solrefen.cqcx.about_cocos.pager.GameActivity
import com.solrefen.cqcx.support_buss.ad.AdManager
import com.solrefen.cqcx.support_buss.ad.callback.SplashCallback
import com.solrefen.cqcx.support_buss.ad.loader.InsertAdLoader
import com.solrefen.cqcx.support_buss.ad.loader.SplashAdLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

class AdTest : AppTest() {
    /**
     * A saved key but no uid, so each launch here ends on LoginActivity rather than the game.
     */
    private fun returningUser() = save("user_access_key" to "k", "showSplashTimes" to 1)

    @Test
    fun splashAdShowsOnceTheThresholdIsReachedAndItsTimeOverGoesOn() {
        returningUser()
        val driver = launch()
        assertEquals("LoginActivity", driver.run())
        assertEquals(listOf("permission", "splash ad"), driver.seen)
    }

    @Test
    fun strategyThreeShowsAnInterstitialInsteadAndItsCloseGoesOn() {
        returningUser()
        // Strategy 3 in the ad SDK's config swaps the splash for an interstitial, which the Driver
        // dismisses.
        AdConfigData.getInstance().strategyId = 3
        val driver = launch()
        assertEquals("LoginActivity", driver.run())
        assertEquals(listOf("permission", "interstitial ad"), driver.seen)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    fun interstitialLoadsAtTheScreensSizeAndReportsClose() {
        AdManager.preload()
        val activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        var closed = false
        InsertAdLoader.create(activity, "page", 0, 7, 0, 0).setCloseCallback { closed = it }.load()
        // Runs the load work posted to the main looper before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        val ad = dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // The ad is the first child of the dialog's content; its size is checked at the screen
        // that the Config qualifiers set.
        assertEquals(300 to 450, ad.layoutParams.width to ad.layoutParams.height)
        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        // Dismissing the dialog must have called the close callback with true.
        assertTrue(closed)
    }

    @Test
    fun reviewModeTurnsBothLoadersOff() {
        AdManager.preload()
        // A saved ui_status of true is the review mode that AdSwitch.isReviewMode reads.
        save("ui_status" to true)
        val activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        var finished = false
        var failed = false
        val callback = object : SplashCallback {
            override fun onAdFinished() {
                finished = true
            }

            override fun onAdClicked() {}
        }
        SplashAdLoader.create(activity, "1000", 0, activity.findViewById(android.R.id.content), 0, callback).load()
        InsertAdLoader.create(activity, "page", 0, 7, 0, 0).setFailCallback { failed = true }.load()
        shadowOf(Looper.getMainLooper()).idle()
        // In review mode the splash loader finishes at once, while the interstitial neither fails
        // nor opens a dialog.
        assertTrue(finished)
        assertFalse(failed)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
