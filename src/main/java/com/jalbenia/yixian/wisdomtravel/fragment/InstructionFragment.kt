/*
 * Shows one fixed web page in a titleless dialog that nearly fills the screen, with a close button
 * and a progress bar. onViewCreated configures the WebView, starts the load and attaches a client
 * that shows the bar when a page starts and hides it when it finishes. onResume sizes the window,
 * and onDestroyView tears the WebView down along with the view. Callers display it through show,
 * which commits its own transaction.
 */
package com.jalbenia.yixian.wisdomtravel.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.app.MyApplication
import com.jalbenia.yixian.wisdomtravel.utils.ScreenUtil
import kotlinx.android.synthetic.main.dialog_volunteer_apply_layout.*

class InstructionFragment : DialogFragment() {
    init {
        // The style is set in init, before any dialog is created, so the no-title flag and the
        // NiceDialog theme apply when the dialog is built.
        setStyle( STYLE_NO_TITLE, R.style.NiceDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_volunteer_apply_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        web_rule.getSettings().setJavaScriptEnabled(true)
        web_rule.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)

        web_rule.getSettings().supportMultipleWindows()
        web_rule.getSettings().allowContentAccess = true
        web_rule.getSettings().layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        web_rule.getSettings().useWideViewPort = true
        web_rule.getSettings().loadWithOverviewMode = true
        iv_close_VolunteerRule.setOnClickListener{
            dismiss()
        }
        web_rule.loadUrl("https://travel-portal.example/#/volPolicyStatement")
        // The bar turns visible on every page start and gone on every finish, so redirects and
        // later navigations toggle it again.
        web_rule.webViewClient=( object : WebViewClient() {
            override fun onPageStarted(p0: WebView?, p1: String?, p2: Bitmap?) {
                super.onPageStarted(p0, p1, p2)
                var vs = requireView().findViewById<ProgressBar>(R.id.psBarVolunteer)
                vs.visibility = View.VISIBLE

            }
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url )
                var gs = requireView().findViewById<ProgressBar>(R.id.psBarVolunteer)
                gs.visibility =View.GONE

            }

        })
        web_rule.webChromeClient=( object : WebChromeClient() {
            override fun onProgressChanged(p0: WebView?, p1: Int) {
                super.onProgressChanged(p0, p1)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        val window = dialog!!.window
        // The width is the screen width minus 30 dp and the height is the screen height minus 60
        // dp, both margins converted to pixels. For example, if dip2px gives 90 for 30f on a
        // 1080-pixel-wide screen, the dialog is 990 pixels wide.
        val width = ScreenUtil.getScreenWidth(MyApplication.getInstance()) - ScreenUtil.dip2px(MyApplication.getInstance(), 30f)
        val height = (ScreenUtil.getScreenHeight(MyApplication.getInstance())-ScreenUtil.dip2px(MyApplication.getInstance(),60f))
        window!!.setLayout(width, height)

    }

    companion object {
        fun newInstance(): InstructionFragment {
            val args = Bundle()
            val fragment = InstructionFragment()
            fragment.arguments = args
            return fragment
        }
    }

    fun show(manager: FragmentManager): InstructionFragment {
        val ft = manager.beginTransaction()
        // Removing and re-adding in one transaction lets the same instance be shown again without
        // an already-added error.
        if (this.isAdded) {
            ft.remove(this)
        }
        // The current time is used as the tag, unless the fragment already has a tag, which is kept.
        ft.add(this, tag ?: System.currentTimeMillis().toString())
        // This commit also runs after the host has saved its state, but the add can then be lost
        // if the host is restored.
        ft.commitAllowingStateLoss()
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView is stopped and destroyed with the view so it does not keep loading, and it
        // must not be used after destroy.
        web_rule.stopLoading()
        web_rule.clearHistory()
        web_rule.destroy()
    }
}
