/*
 * Shows a paged list of raider entries in a pull-to-refresh layout, fetched with
 * HttpManager.raiderTour and shown through SocialRaiderAdapter. onViewCreated sets up the list,
 * loads page 1 behind a progress dialog, and then wires up refresh, load-more and a sticky sort
 * observer. The sort code sent to the server comes from mSort: 0 sends "2" and any other value
 * sends "3". currentPage is shared by load-more, getRaiderData and its error callback. It tracks
 * the last page that was requested.
 */
package com.jalbenia.yixian.wisdomtravel.fragment

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalbenia.yixian.wisdomtravel.HttpManager
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.adapter.SocialRaiderAdapter
import com.jalbenia.yixian.wisdomtravel.base.BaseFragment
import com.jalbenia.yixian.wisdomtravel.bean.RaiderBean
import com.jalbenia.yixian.wisdomtravel.bean.TypeWl
import com.jalbenia.yixian.wisdomtravel.http.HttpSubscriber
import com.jalbenia.yixian.wisdomtravel.http.OnResultCallBack
import com.jeremyliao.livedatabus.LiveDataBus
import kotlinx.android.synthetic.main.fragment_raider.*

@Suppress("NAME_SHADOWING")
class RaiderFragment : BaseFragment() {
    companion object {
        /**
         * Returns a fresh instance with an empty arguments Bundle.
         */
        fun newInstance() = RaiderFragment().apply {
            val args = Bundle()
            arguments = args
        }
    }

    lateinit var adapter: SocialRaiderAdapter

    // A value of 0 selects server sort "2". Any other value selects "3".
    var mSort = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_raider, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRaider()
        // isRefrush is false here, so this first load is the only one that shows the blocking
        // dialog.
        getRaiderData(10, 1, false, if (mSort == 0) "2" else "3")
        initListener()
    }

    var currentPage: Int = 1

    private fun initListener() {
        refrush_raider.setOnRefreshListener {
            getRaiderData(10, 1, true, if (mSort == 0) "2" else "3")
            // Stops the refresh animation as soon as the request is sent, whatever its outcome.
            refrush_raider.finishRefresh()
        }
        refrush_raider.setOnLoadmoreListener {
            // Advanced before the request; rolled back if the request fails, but not if it
            // returns nothing.
            currentPage++
            getRaiderData(10, currentPage, true, if (mSort == 0) "2" else "3")
            // Ends the load-more indicator after a 200 ms delay, without waiting for the response.
            refrush_raider.finishLoadmore(200)
        }
        // Sort order changes are delivered through the "one" channel (the first community tab)
        LiveDataBus.get().with("one", TypeWl::class.java).observeSticky(this, Observer {
            // A null event, or any sort value other than 0 or 1, is ignored.
            when (it?.sort) {
                0 -> {
                    mSort = 0
                    // A new sort starts again from page 1, replacing the list.
                    getRaiderData(10, 1, true, "2")
                }
                1 -> {
                    mSort = 1
                    getRaiderData(10, 1, true, "3")
                }
            }
        })
    }

    private fun initRaider() {
        refrush_raider.setEnableNestedScroll(true)
        // activity!! throws if the fragment is not attached when the view is set up.
        rw_raider_social.layoutManager = LinearLayoutManager(this.activity!!, LinearLayoutManager.VERTICAL, false)
        adapter = SocialRaiderAdapter(R.layout.item_social_layout)
        adapter.bindToRecyclerView(rw_raider_social)
    }

    private fun getRaiderData(limit: Int, page: Int, isRefrush: Boolean, sort: String) {
        if (!isRefrush) showDialog()
        // Each request resets the counter to its own page. For example, a refresh after reaching
        // page 3 sets it back to 1, so the next load-more asks for page 2.
        currentPage = page
        HttpManager.raiderTour(HttpSubscriber(object : OnResultCallBack<RaiderBean> {
            override fun onSuccess(t: RaiderBean) {
                hideDialog()
                // Page 1 replaces the list. A later page is appended only if it has items, so an
                // empty page leaves the list unchanged.
                if (page == 1) adapter.setNewData(t.data) else if (t.data.isNotEmpty())
                    adapter.addData(t.data)
            }

            override fun onError(code: Int, errorMsg: String) {
                hideDialog()
                // Rolls back only if no newer request has changed the counter. A failed page 3
                // with currentPage still at 3 goes back to 2. If a refresh has already set it to
                // 1, it is left alone.
                if (page > 1 && currentPage == page) currentPage = page - 1
                showTipDialog(activity!!, errorMsg)
            }
        }, lifecycle), limit, page, sort)
    }
}
