/*
 * End-to-end start-up: registration followed by the game for both kinds of build, the strategy
 * ConfigContext picks for each channel, and what leaving the screen during registration must undo.
 */
package com.solrefen.cqcx

import android.os.Looper
import com.solrefen.cqcx.about_cocos.pager.SplashActivity
import com.solrefen.cqcx.about_cocos.pager.initialize.ConfigContext
import com.solrefen.cqcx.application.App
import com.solrefen.cqcx.buss.channel.ChannelSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartUpTest : AppTest() {
    private fun registersThenOpensTheGameForASavedUser() {
        // There is no uid yet, so after registering key-1 the app lands on login; a saved uid then
        // opens the game.
        assertEquals("LoginActivity", launch().run())
        assertEquals("key-1", App.user().accessKey())
        save("user_uid" to "u1")
        assertEquals("GameActivity", launch().run())
    }

    @Test
    fun plainBuildRegistersThenOpensTheGameForASavedUser() = registersThenOpensTheGameForASavedUser()

    @Test
    fun channelBuildRegistersThenOpensTheGameForASavedUser() {
        setMeta("channel", "other")
        registersThenOpensTheGameForASavedUser()
    }

    @Test
    fun configContextPicksTheChannelsStrategy() {
        // Built without setup, so the activity never runs onCreate; only its lifecycle is needed.
        val activity = Robolectric.buildActivity(SplashActivity::class.java).get()
        // initStrategy is private, so it is read by reflection; a new ConfigContext is built after
        // each meta-data change.
        val strategy = ConfigContext::class.java.getDeclaredField("initStrategy").apply { isAccessible = true }
        mapOf(
            "ks" to "KsInit", "custom" to "CustomInit", "yybl" to "YyblInit", "baidu" to "BaiduInit",
            "vivo" to "VivoInit", "oppo" to "OppoInit", "other" to "ChannelInit", "normal" to "NormalInit",
        ).forEach { (channel, name) ->
            setMeta("channel", channel)
            assertEquals(name, strategy.get(ConfigContext(activity.lifecycle))!!.javaClass.simpleName)
        }
    }

    @Test
    fun leavingReleasesTheChannelSdkAndDropsTheAnswerInFlight() {
        setMeta("channel", "other")
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Stops once the permission is answered: the registration is then on its way.
        Driver(controller.get()).run { ChannelSdk.listener != null }
        // Tearing the activity down must release the channel SDK's listener.
        controller.pause().stop().destroy()
        assertNull(ChannelSdk.listener)
        // Real time lets the io thread's answer arrive, followed by five seconds of looper time;
        // no saved key and no page event show that the late answer was dropped.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        assertEquals("", App.user().accessKey())
        assertTrue(events.none { it.startsWith("page") })
    }
}
