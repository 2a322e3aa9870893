/*
 * The base for the start-up tests. Before each test it puts the shared singletons that start-up
 * reads back to a new device's values and serves fresh backend data. Helpers then replace data
 * entries, save preferences and launch the splash screen under a Driver.
 */
package com.solrefen.cqcx

import backend.Backend
import com.android.base.helper.Pref
import com.coohua.adsdkgroup.config.AdConfigData
import com.solrefen.cqcx.about_cocos.pager.SplashActivity
import com.solrefen.cqcx.buss.channel.ChannelSdk
import com.solrefen.cqcx.buss.channel.stat.EventTracker
import com.solrefen.cqcx.device.oaid.OaidDevice
import com.solrefen.cqcx.net.api.ApiClient
import com.solrefen.cqcx.remote.model.VmConf
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Runs the app against the backend stand-in, with the stand-ins' state as on a new device. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private var backend: Backend? = null
    protected val events get() = EventTracker.events

    @Before
    fun newDevice() {
        // Sets back the tracked events, an empty config (defaults), an empty OAID with a working
        // lookup service, ad strategy 0 and a released channel SDK.
        events.clear()
        VmConf(JSONObject()).prepare()
        OaidDevice.id = ""
        OaidDevice.service = true
        AdConfigData.getInstance().strategyId = 0
        ChannelSdk.release()
        serve()
    }

    @After
    fun stopBackend() {
        backend?.close()
    }

    /** Serves the default data file with these entries in place of its own. */
    protected fun serve(vararg entries: Pair<String, Any>) {
        // Closes the previous backend first, so only one serves and ApiClient points at the
        // newest.
        backend?.close()
        val data = JSONObject(javaClass.getResource("/backend.json")!!.readText())
        // A String is parsed as that key's whole JSON answer; other values, such as
        // refuse_register to 1, are put as they are.
        entries.forEach { (key, value) -> data.put(key, if (value is String) JSONObject(value) else value) }
        backend = Backend(data).also { ApiClient.baseUrl = it.url }
    }

    protected fun save(vararg entries: Pair<String, Any>) {
        val editor = Pref.edit()
        entries.forEach { (key, value) ->
            when (value) {
                is Int -> editor.putInt(key, value)
                is Boolean -> editor.putBoolean(key, value)
                else -> editor.putString(key, value.toString())
            }
        }
        // commit writes at once, so the next launch reads these values.
        editor.commit()
    }

    /**
     * setup runs the activity up to resumed, so the start-up chain is already under way when the
     * Driver gets it.
     */
    protected fun launch(grant: Boolean = true) =
        Driver(Robolectric.buildActivity(SplashActivity::class.java).setup().get(), grant)
}
