/*
 * Plain data holder whose 24 mutable properties carry one volunteer activity's text, time fields,
 * limits, status flags and audit fields.
 */
package com.jalbenia.yixian.wisdomtravel.bean

/**
 * All properties are constructor vars, so the generated equals, hashCode and copy use every one of
 * them, and changing a property changes the hash of an instance already in a set.
 */
data class VolunteerSubDetailBean(
    var id: String?,
    var name: String?,
    var describe: String,
    var serviceHour: Int?,
    var applyStartTime: Long?,
    var applyEndTime: Long?,
    var activityStartTime: Long?,
    var activityEndTime: Long?,
    var activityType: Int,
    var address: String?,
    var sponsor: String,
    var principal: String,
    var principalPhone: String,
    var peopleLimit: Int?,
    var status: Int,
    var state: Int,
    var image: String,
    var weight: Int,
    var delFlag: Int,
    var updateBy: Any,
    var updateDate: Long,
    var createBy: Any,
    var createDate: Long,
    var count: Any
)
