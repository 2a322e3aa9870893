// Stand-in for the analytics SDK (not served): records and logs what it is given.
package com.solrefen.cqcx.buss.channel.stat

import com.android.base.helper.Logger

object EventTracker {
    val events = mutableListOf<String>()

    private fun record(event: String) {
        events.add(event)
        Logger.log("EventTracker", event)
    }

    fun start() = record("start")

    fun setProperty(key: String, value: String) = record("$key=$value")

    fun track(event: String, value: String?) = record("$event: $value")

    fun trackPage(page: String) = record("page: $page")
}
