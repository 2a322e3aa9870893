/*
 * Start-up rules, most of them run once for the plain build and once for a channel build: the
 * registration retry, a failed config, when the splash shows, waiting for the OAID, when
 * permissions are asked, and keeping review mode when its fetch fails. Preferences persist across
 * launches within one test, so later steps build on earlier ones.
 */
package com.solrefen.cqcx

import com.android.base.helper.Pref
import com.solrefen.cqcx.application.App
import com.solrefen.cqcx.device.oaid.OaidDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class RulesTest : AppTest() {
    /**
     * "other" is an unnamed channel, so it runs the general ChannelInit chain.
     */
    private val builds = listOf("normal", "other")

    @Test
    fun registerRetriesOnceThenGivesUp() = builds.forEach { build ->
        setMeta("channel", build)
        // The backend refuses the first registration, so the key that gets saved is the retry's.
        serve("refuse_register" to 1)
        assertEquals("LoginActivity", launch().run())
        assertEquals("$build: the retry's key", "key-2", App.user().accessKey())

        // Given up after the retry, the chain stops; a blank key still loads the config.
        listOf("refuse_register" to 2, "register" to """{"code": 0, "data": {"accessKey": ""}}""").forEach { failure ->
            save("user_access_key" to "")
            events.clear()
            serve(failure)
            val screen = launch().run(limitMs = 5_000)
            // Only the blank key goes on to the page event and the login screen. Two refusals end
            // with no screen within 5 s. Both cases track a failed login and leave the key empty.
            assertEquals("$build, $failure", failure.first == "register", "page: 启动图" in events)
            assertEquals("$build, $failure", if (failure.first == "register") "LoginActivity" else null, screen)
            assertTrue("$build, $failure", "login: failed" in events && App.user().accessKey() == "")
        }
    }

    @Test
    fun aFailedConfigStillGoesOn() = builds.forEach { build ->
        setMeta("channel", build)
        save("user_access_key" to "k", "user_uid" to "u1")
        // A config answer with code 500 fails, yet a saved key and uid still reach the game.
        serve("config" to """{"code": 500, "message": "down"}""")
        assertEquals(build, "GameActivity", launch().run())
    }

    /**
     * Each call is one full launch; preferences it changes carry into the next call.
     */
    private fun splashShows() = "splash ad" in launch().also { it.run() }.seen

    @Test
    fun splashWaitsForTheThresholdAndStaysOffInReviewModeOrWhenSkipped() = builds.forEach { build ->
        setMeta("channel", build)
        save("user_access_key" to "k", "showSplashTimes" to 2, "ui_status" to false)
        serve("config" to """{"code": 0, "data": {"splashThreshold": 3}}""")
        // With a saved count of 2 against a threshold of 3, the first launch shows no splash and
        // the second does.
        assertFalse(build, splashShows())
        assertTrue(build, splashShows())
        // switchCode 1 turns the config switch on, which skips the splash.
        serve("config" to """{"code": 0, "data": {"splashThreshold": 3, "switchCode": 1}}""")
        assertFalse("$build skipped", splashShows())
        // uiStatus true puts the app in review mode, where no splash shows.
        serve("ui_status" to """{"code": 0, "data": {"uiStatus": true, "needPermission": true}}""")
        assertFalse("$build in review mode", splashShows())
    }

    @Test
    fun plainBuildWaitsForTheOaidUntilItsTimeout() {
        OaidDevice.id = "A1"
        launch().run()
        // With an id, the lookup answers in time, so no timeout event is tracked.
        assertTrue("OaidLock: 500ms Timeout" !in events && "OaidLock: Oaid get result:A1" in events)
        listOf("", null).forEach { id ->
            save("oaid" to "")
            // The first launch saved A1, so the saved id is emptied first; an empty or null id
            // then ends in the 500 ms timeout, yet the launch still reaches login.
            events.clear()
            OaidDevice.id = id
            assertEquals("LoginActivity", launch().run())
            assertTrue("$id", "OaidLock: 500ms Timeout" in events)
        }
        lookupThrowsAndStartUpGoesOnOnce()
    }

    @Test
    fun channelBuildWaitsForTheOaidOnlyOnOppoAndVivo() {
        setMeta("channel", "other")
        OaidDevice.id = null
        // A channel outside the two in the test's name does not wait, and it tracks that instead.
        assertEquals("LoginActivity", launch().run())
        assertTrue("OaidLock: Not oppo/vivo oaid:" in events)
        setMeta("channel", "vivo")
        assertEquals("LoginActivity", launch().run())
        assertTrue("OaidLock: 500ms Timeout" in events)
        events.clear()
        OaidDevice.id = "V1"
        assertEquals("LoginActivity", launch().run())
        // With an id, the whole event order is fixed and the id is saved.
        assertEquals(listOf("start", "通知开启状态=开", "OaidLock: Oaid get result:V1", "page: 启动图"), events)
        assertEquals("V1", Pref.getString("oaid", ""))
        save("oaid" to "")
        lookupThrowsAndStartUpGoesOnOnce()
    }

    private fun lookupThrowsAndStartUpGoesOnOnce() {
        // With service false the lookup throws; 3 more seconds of looper time must not start the
        // chain a second time.
        OaidDevice.service = false
        events.clear()
        assertEquals("LoginActivity", launch().run())
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(1, events.count { it == "page: 启动图" })
    }

    private fun permissionRequests(grant: Boolean = true) = launch(grant).also { it.run() }.seen.count { it == "permission" }

    @Test
    fun channelPermissionIsSkippedWhenPassedOffOrDisplayOnlyAndKsNeverAsksAgain() {
        // No hint is pending, so the Driver meets only permission requests.
        save("permission_pending" to false)
        mapOf("other" to 2, "ks" to 1).forEach { (channel, requests) ->
            setMeta("channel", channel)
            save("lock_passed" to false)
            // When denied, an unnamed channel asks twice, the first request and the retry, while
            // ks asks once.
            assertEquals(channel, requests, permissionRequests(grant = false))
        }
        listOf("lock_passed", "sdk_disabled", "display_only").forEach { switch ->
            if (switch == "lock_passed") save(switch to true) else setMeta(switch, true)
            assertEquals(switch, 0, permissionRequests())
        }
    }

    @Test
    fun aFailedUiStatusKeepsTheSavedReviewMode() {
        setMeta("channel", "other")
        save("ui_status" to true)
        // The failed fetch must leave the saved review mode as it was.
        serve("ui_status" to """{"code": 500, "message": "down"}""")
        launch().run()
        assertTrue(Pref.getBoolean("ui_status", false))
    }
}
