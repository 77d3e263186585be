/*
 * Gives fragments a shared base: onCreate builds a DataBaseDao and a Gson, which saveJsonBean and
 * getJsonData then use to store and restore one JSON record per class, keyed by the class's fully
 * qualified name. One progress dialog is created on the first showDialog call and reused after
 * that, and hideDialog dismisses it. The three status-dialog overrides pass straight to the
 * LoadingDialogManager defaults.
 */
package com.jalbenia.yixian.wisdomtravel.base

import android.content.Context
import android.os.Bundle
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.commondb.DataBaseDao
import com.jalbenia.yixian.wisdomtravel.loading.LoadingDialogManager
import com.jalbenia.yixian.wisdomtravel.loading.StatusDialog
import com.jalbenia.yixian.wisdomtravel.utils.BackHandledFragment
import com.jalbenia.yixian.wisdomtravel.weight.MyDialog
import com.google.gson.Gson

open class BaseFragment : BackHandledFragment(), LoadingDialogManager{
    /**
     * Lateinit, set in onCreate, so the JSON helpers throw UninitializedPropertyAccessException if
     * called before onCreate.
     */
    lateinit var dao : DataBaseDao
    lateinit var gson : Gson

    private var hProgressDialog: MyDialog? = null
    /**
     * Lazy, so activity!! is evaluated only on first access; that access must happen while the
     * fragment is attached, or the !! throws.
     */
    override val statusDialog: StatusDialog by lazy {
        StatusDialog(activity!!)
    }

    override fun showErrorDialog(context: Context, message: String) {
        super<LoadingDialogManager>.showErrorDialog(context, message)
    }

    override fun showSuccessDialog(context: Context, message: String) {
        super<LoadingDialogManager>.showSuccessDialog(context, message)
    }

    override fun showTipDialog(context: Context, message: String) {
        super<LoadingDialogManager>.showTipDialog(context, message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dao = DataBaseDao(activity)
        gson = Gson()
    }

    protected fun showDialog() {
        if (this.hProgressDialog == null) {
            this.hProgressDialog = MyDialog(activity)
        }
        // The animation and cancel settings are applied again on every call, including when the
        // reused dialog is already showing.
        hProgressDialog!!.tweenAnim(R.mipmap.loading, R.anim.route).outsideCancelable(false).cancelable(true)
        // Skips show() when the dialog is already visible, so repeated calls don't show it again.
        if (!hProgressDialog!!.isShowing) {
            hProgressDialog!!.show()
        }
    }

    protected fun hideDialog() {
        if (this.hProgressDialog != null) {
            hProgressDialog!!.dismiss()
        }
    }

    // Stores the bean as JSON keyed by its class name, inserting or updating as needed
    fun <T> saveJsonBean(t: T, clazz: Class<T>) {
        val json = gson.toJson(t, clazz)
        // A null or empty result counts as no record: the first save for a class inserts, and
        // later saves overwrite it.
        val sequence = dao.selectData(clazz.getName())
        if (sequence.isNullOrEmpty()) {
            dao.addData(clazz.getName(), json)
        } else {
            dao.upData(clazz.getName(), json)
        }
    }

    fun <T> getJsonData(clazz: Class<T>): T? {
        val json = dao.selectData(clazz.getName())
        // A null or empty stored value gives null instead of being parsed.
        return if(json.isNullOrEmpty()) null else gson.fromJson(json, clazz)
    }

}
