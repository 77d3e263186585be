/*
 * Receives a request's decoded result, or an error code with its message.
 */
package com.jalbenia.yixian.wisdomtravel.http

interface OnResultCallBack<T> {
    fun onSuccess(t: T)

    fun onError(code: Int, errorMsg: String)


}
