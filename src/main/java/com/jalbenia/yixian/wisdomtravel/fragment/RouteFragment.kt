/*
 * Shows a paged list of theme tours in a pull-to-refresh layout, fetched with
 * HttpManager.themeTour and bound to ThemeFunAdapter. onViewCreated builds the list, loads page 1
 * and wires up refresh and load-more. currentPage is shared state. The refresh and load-more
 * listeners set it, and the error callback reads it, while getThemeTourData never assigns it.
 */
package com.jalbenia.yixian.wisdomtravel.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalbenia.yixian.wisdomtravel.HttpManager
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.adapter.ThemeFunAdapter
import com.jalbenia.yixian.wisdomtravel.base.BaseFragment
import com.jalbenia.yixian.wisdomtravel.bean.ThemeBean
import com.jalbenia.yixian.wisdomtravel.http.HttpSubscriber
import com.jalbenia.yixian.wisdomtravel.http.OnResultCallBack
import kotlinx.android.synthetic.main.fragment_route.*

@Suppress("NAME_SHADOWING")
class RouteFragment : BaseFragment() {

    companion object {
        fun newInstance() = RouteFragment().apply {
            val args = Bundle()
            arguments = args
        }
    }

    lateinit var themeAdapter: ThemeFunAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_route, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rw_routeFrg.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // The RecyclerView does not take part in nested scrolling.
        rw_routeFrg.isNestedScrollingEnabled = false
        themeAdapter = ThemeFunAdapter(R.layout.item_theme_layoutt)
        themeAdapter.apply {
            bindToRecyclerView(rw_routeFrg)
            openLoadAnimation(1)
            // false makes the item animation replay each time an item appears, not only the first
            // time.
            isFirstOnly(false)
        }
        getThemeTourData(10, 1, "")
        refrush_RouteFrg.setOnRefreshListener {
            // getThemeTourData does not set currentPage itself, so a refresh must reset it here
            // before asking for page 1.
            currentPage = 1
            getThemeTourData(10, 1, "")
            refrush_RouteFrg.finishRefresh()
        }
        refrush_RouteFrg.setOnLoadmoreListener {
            // Advanced before the request; rolled back on an error but not on an empty page.
            currentPage++
            getThemeTourData(10, currentPage, "")
            refrush_RouteFrg.finishLoadmore(200)
        }
    }

    var currentPage: Int = 1

    private fun getThemeTourData(limit: Int, page: Int, dataGame: String) {
        // Page 1 requests, including pull-to-refresh, show the dialog. Later pages load without
        // it.
        if (page == 1) {
            showDialog()
        }

        // After limit and page, the request sends dataGame followed by the fixed values "2" and
        // "".
        HttpManager.themeTour(HttpSubscriber(object : OnResultCallBack<ThemeBean> {
            override fun onSuccess(t: ThemeBean) {
                hideDialog()
                // Page 1 replaces the adapter data. An empty later page changes nothing.
                if (page == 1) {
                    themeAdapter.setNewData(t.data)
                } else {
                    if (t.data.isNotEmpty())
                        themeAdapter.addData(t.data)
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                hideDialog()
                // Steps back only if currentPage still equals the failed page. For example, a
                // failed page 3 with currentPage at 3 becomes 2, and page 1 failures never change
                // it.
                if (page > 1 && page == currentPage) {
                    currentPage--
                }
                showErrorDialog(activity!!, errorMsg)
            }
        }, lifecycle), limit, page, dataGame, "2", "")
    }
}
