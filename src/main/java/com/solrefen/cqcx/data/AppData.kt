/*
 * An in-memory flag, false at process start and never written to storage.
 */
package com.solrefen.cqcx.data

/** Whether the app runs active, outside review mode. */
object AppData {
    private var active = false

    fun isActive() = active

    fun setActive(active: Boolean) {
        this.active = active
    }
}
