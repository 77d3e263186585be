/*
 * Activity base class that implements ISupportActivity by forwarding every fragment-navigation and
 * animator call to one SupportActivityDelegate. The delegate is built when the activity is
 * constructed, and the onCreate and onDestroy lifecycle calls are passed on to it. onResume and
 * onPause report to MobclickAgent as a pair. showDialog creates a new progress dialog on every
 * call and keeps only the latest in hProgressDialog. The status-dialog overrides forward to the
 * LoadingDialogManager defaults.
 */
package com.jalbenia.yixian.wisdomtravel.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.loading.LoadingDialogManager
import com.jalbenia.yixian.wisdomtravel.loading.StatusDialog
import com.jalbenia.yixian.wisdomtravel.weight.MyDialog
import com.umeng.analytics.MobclickAgent
import me.yokeyword.fragmentation.ExtraTransaction
import me.yokeyword.fragmentation.ISupportActivity
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportActivityDelegate
import me.yokeyword.fragmentation.SupportFragment
import me.yokeyword.fragmentation.SupportHelper
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.jetbrains.anko.AnkoLogger

open class BaseWisdomActivity : AppCompatActivity(), ISupportActivity, LoadingDialogManager, AnkoLogger {
    /**
     * Created in the field initializer, so it exists before onCreate. All navigation methods below
     * share this one instance and its state.
     */
    private val mDelegate = SupportActivityDelegate(this)
    var hProgressDialog : MyDialog? = null
    var isLogin : Boolean = false
    override val statusDialog: StatusDialog by lazy {
        StatusDialog(this)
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

    override fun getFragmentAnimator(): FragmentAnimator {
        return mDelegate.fragmentAnimator
    }

    override fun setFragmentAnimator(fragmentAnimator: FragmentAnimator?) {
        mDelegate.fragmentAnimator = fragmentAnimator
    }

    override fun onBackPressedSupport() {
        mDelegate.onBackPressedSupport()
    }

    override fun extraTransaction(): ExtraTransaction {
        return mDelegate.extraTransaction()
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return mDelegate.onCreateFragmentAnimator()
    }

    override fun getSupportDelegate(): SupportActivityDelegate {
        return mDelegate
    }

    /**
     * 显示目标Fragment,隐藏被替换的Fragment

     * @param showFragment    需要show的Fragment
     */
    fun showHideFragment(showFragment: ISupportFragment) {
        // Shows the given fragment and hides the currently shown sibling, as the comment above
        // describes.
        mDelegate.showHideFragment(showFragment)
    }

    /**
     * 加载多个同级根Fragment,类似Wechat, QQ主页的场景
     */
    fun loadMultipleRootFragment(containerId: Int, showPosition: Int, vararg toFragments: SupportFragment?) {
        // The spread operator passes the vararg array on to the delegate's own vararg parameter.
        // showPosition indexes into toFragments.
        mDelegate.loadMultipleRootFragment(containerId, showPosition, *toFragments)
    }

    /**
     * 替换Fragment, 将原Fragment所在栈的所有Fragment出栈,切换到新的Fragment栈, 并加载新的Fragment
     */
    fun replaceFragment(replaceFragment: ISupportFragment) {
        // Passing false means the replacement is not added to the back stack.
        mDelegate.replaceFragment(replaceFragment, false)
    }

    fun <T : ISupportFragment> findFragment(fragmentClass: Class<T>): T {
        // Searches this activity's supportFragmentManager for a fragment of the given class.
        return SupportHelper.findFragment<T>(supportFragmentManager, fragmentClass)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is locked before the delegate's onCreate runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) //强制为竖屏
        mDelegate.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Paired with MobclickAgent.onPause below, so each resumed period of this activity is
        // reported between the two calls.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The delegate is torn down after the platform's onDestroy has run.
        mDelegate.onDestroy()
    }

    protected fun showDialog() {
        // A new MyDialog replaces any earlier reference without dismissing it, so hideDialog acts
        // only on the instance created last.
        this.hProgressDialog = MyDialog(this)
        hProgressDialog!!.tweenAnim(R.mipmap.loading, R.anim.route).outsideCancelable(false).cancelable(true).show()
    }
    fun hideDialog() {
        // The null check makes hideDialog a no-op when showDialog has never run.
        if (this.hProgressDialog != null) {
            hProgressDialog!!.dismiss()
        }
    }
}
