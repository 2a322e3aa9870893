/*
 * Asks the backend for the lock answer and saves whether the device passed, so isPassed reflects
 * the last answer that carried data.
 */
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
        // The observer's composite belongs to no screen, so leaving a screen does not cancel this
        // call.
        ApiClient.call("lock") { it }.subscribe(object : ApiObserver<JSONObject>(CompositeDisposable()) {
            override fun onSuccess(t: JSONObject?) {
                // Saved only when data came: for example, {locked: true} saves lock_passed false,
                // while no data leaves the saved value as it was.
                if (t != null) Pref.edit().putBoolean("lock_passed", !t.optBoolean("locked")).apply()
                answer(t ?: JSONObject())
            }

            // Overridden so that a failure shows no toast and answers false with empty strings.
            override fun onFailure(apiException: ApiException) = answer(JSONObject())

            private fun answer(lock: JSONObject) =
                callback(lock.optBoolean("locked"), lock.optString("city"), lock.optString("province"), lock.optString("ip"))
        })
    }
}
