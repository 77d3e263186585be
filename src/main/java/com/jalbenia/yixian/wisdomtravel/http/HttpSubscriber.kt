/*
 * Turns one response stream into calls on an OnResultCallBack. A value goes to onSuccess and
 * closes the subscription, while a failure is mapped to a numeric code and a message for onError.
 * onSubscribe must run first, because it stores the Disposable the other methods use. It also ties
 * the subscriber to the lifecycle, so ON_DESTROY can cancel a request still in flight.
 */
package com.jalbenia.yixian.wisdomtravel.http

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.jalbenia.yixian.wisdomtravel.http.convert.ApiException
import com.google.gson.stream.MalformedJsonException

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Observer that hands a request's result to the listener. onSubscribe registers it with the
 * lifecycle, so it disposes its subscription on ON_DESTROY.
 */
class HttpSubscriber<T>(listener: OnResultCallBack<T>, private val lifecycle: Lifecycle) : Observer<T>, LifecycleObserver {
    var mOnResultListener: OnResultCallBack<T>? = null
    /**
     * Set only in onSubscribe; reading it before then, as onNext or unSubscribe would, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mDisposable: Disposable

    init {
        mOnResultListener = listener;
    }


    override fun onSubscribe(d: Disposable) {
        this.mDisposable = d
        lifecycle.addObserver(this)
    }

    override fun onNext(t: T) {
        mOnResultListener?.onSuccess(t)
        // Disposing after the first value means at most one result reaches the listener and later
        // events from the stream are dropped.
        mDisposable.dispose()
    }

    override fun onError(e: Throwable) {
        when (e) {
            is CompositeException -> {
                // Each matching exception gets its own callback, so one failure can reach the
                // listener several times; if none match, the default code is reported.
                for (mException: Throwable in e.exceptions) {
                    when (mException) {
                        is SocketTimeoutException -> {
                            // Inside a composite, a timeout is reported with 1001, the code used
                            // for connection failures, whereas a lone timeout below gets 1000.
                            mOnResultListener?.onError(1001, ApiException.SOCKET_TIMEOUT_EXCEPTION)
                        }
                        is ConnectException ->
                            mOnResultListener?.onError(1001, ApiException.CONNECT_EXCEPTION)
                        is UnknownHostException ->
                            mOnResultListener?.onError(1001, ApiException.CONNECT_EXCEPTION)
                        is MalformedJsonException ->
                            mOnResultListener?.onError(ApiException.code_MalformedJson, ApiException.MALFORMED_JSON_EXCEPTION)
                    }
                }
                // Example: a composite of an IOException and a NullPointerException matches none
                // of the cases above, so exactly one onError with code_Default and the composite's
                // message is sent.
                if (e.exceptions.none { it is SocketTimeoutException || it is ConnectException || it is UnknownHostException || it is MalformedJsonException }) {
                    mOnResultListener?.onError(ApiException.code_Default, e.message.toString())
                }
            }
            is SocketTimeoutException -> {
                mOnResultListener?.onError(1000, ApiException.SOCKET_TIMEOUT_EXCEPTION)
            }
            is ConnectException -> {
                mOnResultListener?.onError(1001, ApiException.CONNECT_EXCEPTION)
            }

            is UnknownHostException ->
                mOnResultListener?.onError(1001, ApiException.CONNECT_EXCEPTION)

            else -> {
                // A null message falls back to toString(), which yields at least the exception's
                // class name.
                val msg: String? = e.message ?: e.toString()
                // Without a message, the exception's own text is reported.
                if (msg != null) {
                    // Messages of the form "code#text" carry their own error code
                    val prefix: Int? = msg.split("#")[0].toIntOrNull()
                    // Example: "401#token expired" gives code 401 and text "token expired";
                    // "1#a#b" gives code 1 and text "a"; "abc#x" and "500" both fall to
                    // code_Default with the whole message.
                    if (msg.contains("#") && prefix != null) {
                        var code: Int = prefix
                        mOnResultListener?.onError(code, msg.split("#")[1])
                    } else {
                        var code = ApiException.code_Default
                        mOnResultListener?.onError(code, msg)
                    }
                }
            }
        }
    }

    override fun onComplete() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun unSubscribe() {
        // Skips the call when onNext has already disposed the subscription.
        if (!mDisposable.isDisposed) {
            mDisposable.dispose()
        }
    }


}
