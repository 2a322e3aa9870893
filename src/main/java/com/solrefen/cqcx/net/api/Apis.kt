/*
 * ApiClient runs each request as a blocking HTTP read on the io scheduler and delivers the result
 * to the main looper through a Handler. The three small objects each bind a path to a model
 * constructor.
 */
package com.solrefen.cqcx.net.api

import android.os.Handler
import android.os.Looper
import com.android.base.net.exception.ApiException
import com.solrefen.cqcx.remote.model.VmAccessKey
import com.solrefen.cqcx.remote.model.VmConf
import com.solrefen.cqcx.remote.model.VmMj
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Calls the backend off the main thread and answers on it. An answer is {code, message, data}: a
 * non-zero code fails with its message, and an absent data completes without a value.
 */
object ApiClient {
    /** The backend's address, on this machine. */
    var baseUrl = "http://localhost:8080/"

    private val mainThread = Schedulers.from { Handler(Looper.getMainLooper()).post(it) }

    /**
     * The path is appended to baseUrl with no separator, so baseUrl must end with a slash; parse
     * runs on the io thread.
     */
    fun <T : Any> call(path: String, parse: (JSONObject) -> T): Observable<T> =
        Observable.create<T> { emitter ->
            val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 10000
            // Anything thrown in this block, such as an HTTP error, bad JSON or the code check
            // below, ends the stream in onError.
            val answer = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            // A missing code reads as 0 and counts as success; {"code": 500, "message": "down"}
            // becomes ApiException(500, "down").
            val code = answer.optInt("code")
            if (code != 0) throw ApiException(code, answer.optString("message"))
            answer.optJSONObject("data")?.let { emitter.onNext(parse(it)) }
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(mainThread)
}

object UiStatusApi {
    fun fetchUiStatus() = ApiClient.call("ui_status", ::VmMj)
}

object AccessKeyApi {
    fun register() = ApiClient.call("register", ::VmAccessKey)
}

object ConfigApi {
    fun fetchConfig() = ApiClient.call("config", ::VmConf)
}
