/*
 * Holds one volunteer activity record as a data class, so equality, hashing and copy use all of
 * its constructor properties.
 */
package com.jalbenia.yixian.wisdomtravel.bean

/**
 * Every property is a mutable var. Only star may be null, and address, updateBy and createBy are
 * typed Any, so readers must cast them.
 */
data class VolunteerSubBean(
    var id: String,
    var name: String,
    var describe: String,
    var serviceHour: Int,
    var applyStartTime: Long,
    var applyEndTime: Long,
    var activityStartTime: Long,
    var activityEndTime: Long,
    var activityType: Int,
    var address: Any,
    var sponsor: String,
    var principal: String,
    var peopleLimit: Int,
    var image: String,
    var state: Int,
    var principalPhone: String,
    var status: Int,
    var weight: Int,
    var delFlag: Int,
    var updateBy: Any,
    var updateDate: Long,
    var createBy: Any,
    var createDate: Long,
    var star: Int?
)
