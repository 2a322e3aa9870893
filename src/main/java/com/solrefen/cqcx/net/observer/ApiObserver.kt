/*
 * Turns an RxJava stream into onSuccess and onFailure. A value gives onSuccess(value), an empty
 * completion gives onSuccess(null), and any error becomes an ApiException.
 */
package com.solrefen.cqcx.net.observer

import android.widget.Toast
import com.android.base.application.BaseApp
import com.android.base.net.exception.ApiException
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Subscribes within the composite, so that clearing it cancels the call. */
abstract class ApiObserver<T>(private val disposables: CompositeDisposable) : Observer<T> {
    /**
     * Keeps onComplete from calling onSuccess again after a value. It is never reset, so one
     * instance serves one subscription.
     */
    private var answered = false

    override fun onSubscribe(d: Disposable) {
        disposables.add(d)
    }

    override fun onNext(t: T & Any) {
        answered = true
        onSuccess(t)
    }

    override fun onComplete() {
        if (!answered) onSuccess(null)
    }

    override fun onError(e: Throwable) {
        // A non-API error gets code -1 and its message, or its toString when the message is null.
        onFailure(e as? ApiException ?: ApiException(-1, e.message ?: e.toString()))
    }

    abstract fun onSuccess(t: T?)

    open fun onFailure(apiException: ApiException) {
        Toast.makeText(BaseApp.instance(), apiException.displayMessage, Toast.LENGTH_SHORT).show()
    }
}
