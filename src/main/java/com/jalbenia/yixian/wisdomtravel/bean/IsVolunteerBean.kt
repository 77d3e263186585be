/*
 * Holds a success flag, error message, code, count text and optional IsVolunteerSubBean data.
 */
package com.jalbenia.yixian.wisdomtravel.bean

data class IsVolunteerBean(
    var success: Boolean,
    var errMsg: String,
    var data: IsVolunteerSubBean?,
    var code: Int,
    var totalCount: String
)
