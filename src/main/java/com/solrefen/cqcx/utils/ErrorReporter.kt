/*
 * Sends a throwable's message, which may be null, to both the log and the event tracker.
 */
package com.solrefen.cqcx.utils

import com.android.base.helper.Logger
import com.solrefen.cqcx.buss.channel.stat.EventTracker

object ErrorReporter {
    fun report(t: Throwable) {
        Logger.log("error", t.message)
        EventTracker.track("error", t.message)
    }
}
