/*
 * Thin readers over a backend data object; every getter falls back to org.json's default when a
 * key is missing.
 */
package com.solrefen.cqcx.remote.model

import org.json.JSONObject

class VmAccessKey(private val json: JSONObject) {
    /**
     * Null when the key is absent; a present empty string comes back as "".
     */
    fun accessKey(): String? = json.optString("accessKey", null)
}

class VmConf(private val json: JSONObject) {
    fun switchCode() = json.optInt("switchCode")

    /** How many launches go by before the splash shows. */
    fun splashThreshold() = json.optInt("splashThreshold", 3)

    /** Makes this the current config. */
    fun prepare() {
        current = this
    }

    companion object {
        /**
         * Starts as an empty config, so before any prepare, splashThreshold reads 3 and switchCode
         * reads 0; prepare replaces it for the whole process.
         */
        private var current = VmConf(JSONObject())

        fun current() = current
    }
}

class VmMj(private val json: JSONObject) {
    fun uiStatus() = json.optBoolean("uiStatus")

    fun needPermission() = json.optBoolean("needPermission")

    fun copyWrite() = json.optJSONObject("copyWrite")?.let(::CopyWrite)

    class CopyWrite(private val json: JSONObject) {
        fun needHint() = json.optBoolean("needHint")

        fun needHintInStatus() = json.optBoolean("needHintInStatus")
    }
}
