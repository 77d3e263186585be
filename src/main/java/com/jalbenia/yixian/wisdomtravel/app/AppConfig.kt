package com.jalbenia.yixian.wisdomtravel.app

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.bean.CityPicBean
import com.jalbenia.yixian.wisdomtravel.bean.ViewPointBean
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * App-wide values kept in SharedPreferences under their own names, so they survive restarts.
 * Logout writes "" into the session values.
 */
var userId: String by Pref("")
var userPhone: String by Pref("")
var userName: String by Pref("")
var userImg: String by Pref("")
var volunteerid: String by Pref("")
var imUserId: String by Pref("")
var passToken: String by Pref("")
var pushTag: String by Pref("")
var pushAlias: String by Pref("")
var isFirstEnter: Boolean by Pref(true)

/**
 * The app's own API (HttpManager, read when HttpManager is first used), which also serves the file
 * addresses the screens build and the update check; by default the travel API stand-in on this
 * machine (stubs/travel-api).
 */
var travelApiUrl: String by Pref("http://127.0.0.1:3001/")
/** The address UpdateService asks for the newest version. */
val appUpdateUrl: String get() = travelApiUrl + "anonVerify/account/appVersions/newDetails"

private val FILE_URL get() = travelApiUrl + "anonVerify/account/file/url?fileId="

private class Pref<T>(private val default: T) : ReadWriteProperty<Any?, T> {
    private val prefs get() = MyApplication.getInstance().getSharedPreferences("app_config", Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        if (default is Boolean) prefs.getBoolean(property.name, default) as T
        else prefs.getString(property.name, default as String) as T

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = prefs.edit()
        if (value is Boolean) editor.putBoolean(property.name, value) else editor.putString(property.name, value as String)
        editor.apply()
    }
}

/** Image address of a scenic spot or hotel; "" when it has no picture. */
@JvmName("imgUrlOf")
fun ViewPointBean.DataBean.isImgNull(): String = if (minImage.isNullOrEmpty()) "" else FILE_URL + minImage

fun isImgNull(item: ViewPointBean.DataBean): String = item.isImgNull()

fun isImgNull(item: CityPicBean.DataBean): String = if (item.resourceCode.isNullOrEmpty()) "" else FILE_URL + item.resourceCode

/** True when any of the fields is empty. */
fun isInfoELack(vararg views: TextView): Boolean = views.any { it.text.toString().trim().isEmpty() }

fun isInfoELack(context: Context, vararg views: EditText): Boolean = isInfoELack(*views)

/** Marks the hint of each empty field in red and of each filled one in grey. */
fun hintSetInit(vararg views: TextView) {
    for (view in views) {
        val empty = view.text.toString().trim().isEmpty()
        view.setHintTextColor(view.resources.getColor(if (empty) R.color.color_ff25 else R.color.color_999))
    }
}

fun hintSetInit(context: Context, vararg views: EditText) = hintSetInit(*views)

fun setViewClick(context: Context, listener: View.OnClickListener, vararg views: View) {
    for (view in views) view.setOnClickListener(listener)
}

/** True once the list cannot scroll any further forward, in either direction. */
fun RecyclerView.isSlideBottom(): Boolean = !canScrollVertically(1) && !canScrollHorizontally(1)
