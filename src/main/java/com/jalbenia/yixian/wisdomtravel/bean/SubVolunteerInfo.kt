/*
 * Holds one volunteer record, with data-class equality, hashing and copy generated over every
 * constructor property.
 */
package com.jalbenia.yixian.wisdomtravel.bean

/**
 * Fields typed Any accept any non-null value with no fixed structure; only count and hours may
 * also be null.
 */
data class SubVolunteerInfo(
    var id: String,
    var name: String?,
    var accountUserId: String,
    var sex: Int,
    var education: String?,
    var companyName: String?,
    var mobile: String?,
    var accountUserMobile: String?,
    var familyAddress: String?,
    var serviceSpecialty: String?,
    var cardNo: String,
    var star: Int?,
    var cardFrontImage: String,
    var cardReverseImage: Any,
    var birthdate: String?,
    var audit: Int,
    var imageId: String?,
    var status: Int,
    var weight: Any,
    var delFlag: Int,
    var updateBy: Any,
    var updateDate: Any,
    var createBy: Any,
    var createDate: Long,
    var count: Any?,
    var hours: Any?
)
