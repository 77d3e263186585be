/*
 * Holds a volunteer's record as a flat set of mutable fields, with no logic of its own.
 */
package com.jalbenia.yixian.wisdomtravel.bean

/**
 * As a data class, equality, hashCode and copy use every field; only name may be null, and
 * Any-typed fields accept any non-null value.
 */
data class IsVolunteerSubBean(
    var id: String,
    var name: String?,
    var accountUserId: String,
    var sex: Int,
    var education: String,
    var companyName: String,
    var mobile: String,
    var accountUserMobile: String,
    var familyAddress: String,
    var serviceSpecialty: String,
    var cardNo: String,
    var star: Int,
    var cardFrontImage: String,
    var cardReverseImage: Any,
    var birthdate: String,
    var audit: Int,
    var imageId: String,
    var status: Int,
    var weight: Any,
    var delFlag: Int,
    var updateBy: Any,
    var updateDate: Long,
    var createBy: Any,
    var createDate: Long,
    var count: Int,
    var hours: Any
)
