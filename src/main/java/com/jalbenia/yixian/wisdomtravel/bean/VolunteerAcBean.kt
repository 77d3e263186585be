/*
 * Wraps a response with a success flag, error message and code; its data list may be null and
 * totalCount is text.
 */
package com.jalbenia.yixian.wisdomtravel.bean

data class VolunteerAcBean(
    var success: Boolean,
    var errMsg: Any,
    var data: List<VolunteerSubBean>?,
    var code: Int,
    var totalCount: String
)
