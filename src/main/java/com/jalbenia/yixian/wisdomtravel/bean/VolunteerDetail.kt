/*
 * Same five fields, but data is a non-null SubVolunteerInfo that must always be supplied.
 */
package com.jalbenia.yixian.wisdomtravel.bean

data class VolunteerDetail(
    var success: Boolean,
    var errMsg: String,
    var data: SubVolunteerInfo,
    var code: Int,
    var totalCount: String
)
