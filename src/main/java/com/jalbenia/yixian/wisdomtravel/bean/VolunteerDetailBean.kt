/*
 * Same five fields, with data typed as VolunteerSubDetailBean and allowed to be null.
 */
package com.jalbenia.yixian.wisdomtravel.bean

data class VolunteerDetailBean(
    var success: Boolean,
    var errMsg: String,
    var data: VolunteerSubDetailBean?,
    var code: Int,
    var totalCount: String
)
