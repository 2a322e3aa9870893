package com.solrefen.cqcx.check

import com.android.base.helper.Pref
import com.android.base.net.exception.ApiException
import com.solrefen.cqcx.net.api.ApiClient
import com.solrefen.cqcx.net.observer.ApiObserver
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONObject

/** The region lock: whether the backend locks this device's city. */
object InitCheck {
    fun isPassed() = Pref.getBoolean("lock_passed", false)

    /** Always calls back with (locked, city, province, ip), with defaults when the check fails. */
    fun lock(callback: (Boolean, String, String, String) -> Unit) {
        ApiClient.call("lock") { it }.subscribe(object : ApiObserver<JSONObject>(CompositeDisposable()) {
            override fun onSuccess(t: JSONObject?) {
                val locked = t?.optBoolean("locked") ?: false
                if (t != null) Pref.edit().putBoolean("lock_passed", !locked).apply()
                callback(locked, t?.optString("city") ?: "", t?.optString("province") ?: "", t?.optString("ip") ?: "")
            }

            override fun onFailure(apiException: ApiException) {
                callback(false, "", "", "")
            }
        })
    }
}
