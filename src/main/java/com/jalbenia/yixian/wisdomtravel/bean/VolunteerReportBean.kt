/*
 * Same five fields, but every one is nullable, and data is untyped.
 */
package com.jalbenia.yixian.wisdomtravel.bean

data class VolunteerReportBean(
    var success: Boolean?,
    var errMsg: String?,
    var data: Any?,
    var code: Int?,
    var totalCount: String?
)
