@file:JvmName("AppAccount")

package com.jalbenia.yixian.wisdomtravel.app

// Function forms of the AppConfig values; a separate facade, as their JVM names equal the property accessors.
fun getUserId(): String = userId

fun getUserPhone(): String = userPhone

fun setUserId(value: String) {
    userId = value
}

fun setUserImg(value: String) {
    userImg = value
}

fun setPushTag(value: String) {
    pushTag = value
}

fun setPushAlias(value: String) {
    pushAlias = value
}
