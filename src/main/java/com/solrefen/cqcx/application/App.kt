/*
 * The application, plus readers and writers for saved preferences: the user's key and uid, and the
 * config switch. Reads go straight to Pref. Writes are staged on an editor that each instance
 * makes when it is built, and they reach storage only on save.
 */
package com.solrefen.cqcx.application

import com.android.base.application.BaseApp
import com.android.base.helper.Logger
import com.android.base.helper.Pref
import com.solrefen.cqcx.component.service.InitializeService

class App : BaseApp() {

    fun startMainServices() {
        InitializeService.start(this)
    }

    companion object {
        fun setShowLog(show: Boolean) {
            Logger.enabled = show
        }

        /**
         * Returns a new User on each call, so a set and its save must chain on one instance, as in
         * user().setAccessKey(k).save(); a value that is set but not saved is not read back.
         */
        fun user() = User()

        /** The guest flag, set by the login screen. */
        fun isAnonymous() = Pref.getBoolean(User.ANONYMOUS, false)

        fun configRemb() = ConfigRemb()
    }
}

/** The saved user; its uid and the guest flag come from the login screen. */
class User {
    private val editor = Pref.edit()

    fun uid() = Pref.getString("user_uid", "")

    fun accessKey() = Pref.getString("user_access_key", "")

    fun setAccessKey(accessKey: String) = apply { editor.putString("user_access_key", accessKey) }

    fun save() = editor.apply()

    companion object {
        const val ANONYMOUS = "user_anonymous"
    }
}

/** The saved config switch; when it is on, the splash is skipped. */
class ConfigRemb {
    private val editor = Pref.edit()

    fun skipSplash() = Pref.getBoolean("config_switch", false)

    fun setSwitchOn(on: Boolean) = apply { editor.putBoolean("config_switch", on) }

    fun save() = editor.apply()

    fun describe() = "ConfigRemb(switch=${skipSplash()})"
}
