/*
 * Holds a success flag, error text, code, totalCount text and untyped, nullable data.
 */
package com.jalbenia.yixian.wisdomtravel.bean

data class VolunteerBooleanBean(
    var success: Boolean,
    var errMsg: String,
    var data: Any?,
    var code: Int,
    var totalCount: String
)
