/*
 * Shows a paged list from HttpManager.themeTour, with pull-to-refresh, load-more and a sort choice
 * received over LiveDataBus. onViewCreated builds the adapter and the listeners, and
 * onLazyInitView sends the first page-1 request. Every request goes through getLocalInfo, which
 * shares currentPage and mSort with the listeners. Page 1 replaces the list, later pages append to
 * it, and a failed later page rolls currentPage back.
 */
package com.jalbenia.yixian.wisdomtravel.fragment

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalbenia.yixian.wisdomtravel.HttpManager
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.adapter.LocalInfoAdapter
import com.jalbenia.yixian.wisdomtravel.base.BaseFragment
import com.jalbenia.yixian.wisdomtravel.bean.ThemeBean
import com.jalbenia.yixian.wisdomtravel.bean.TypeWl
import com.jalbenia.yixian.wisdomtravel.http.HttpSubscriber
import com.jalbenia.yixian.wisdomtravel.http.OnResultCallBack
import com.jeremyliao.livedatabus.LiveDataBus
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class LocalInfoFragment : BaseFragment() {
    lateinit var adapter: LocalInfoAdapter
    /**
     * Holds the last page requested, starting at 1; load more advances it before its request is
     * sent.
     */
    var currentPage = 1
    /**
     * A value of 0 maps to sort "2" in requests, and any other value maps to "3".
     */
    var mSort = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_localinfo, container, false)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        getLocalInfo(10, 1, if (mSort == 0) "2" else "3")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initLocalInfo()
        initListener()
    }

    companion object {
        fun newInstance(): LocalInfoFragment = LocalInfoFragment()
    }

    private fun initLocalInfo() {
        adapter = LocalInfoAdapter(R.layout.item_active_layout )
        requireView().findViewById<RecyclerView>(R.id.rw_localInfo).layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        adapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rw_localInfo))
    }

    private fun initListener() {

        requireView().findViewById<SmartRefreshLayout>(R.id.refrush_localInfo).setOnRefreshListener {
            currentPage = 1
            getLocalInfo(10, 1, if (mSort == 0) "2" else "3")
            // The refresh indicator closes right away, before the request has returned.
            it.finishRefresh()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refrush_localInfo).setOnLoadmoreListener {
            ++currentPage
            getLocalInfo(10, currentPage, if (mSort == 0) "2" else "3")
            // Loading ends after a 200 ms delay whatever the outcome of the request.
            it.finishLoadmore(200)
        }

        // Sort selection from the parent page: 0 -> sort "2", 1 -> sort "3"
        LiveDataBus.get().with("three", TypeWl::class.java)
                .observeSticky(this, Observer {
                    // Sticky observation also delivers the last choice posted before this fragment
                    // subscribed. A null value or any other sort does nothing.
                    when (it?.sort) {
                        0 -> {
                            mSort = 0
                            getLocalInfo(10, 1, "2")
                        }
                        1 -> {
                            mSort = 1
                            getLocalInfo(10, 1, "3")
                        }
                    }
                })
    }



    private fun getLocalInfo(limit: Int, page: Int, sort: String) {
        showDialog()
        HttpManager.themeTour(HttpSubscriber(object : OnResultCallBack<ThemeBean> {
            override fun onError(code: Int, errorMsg: String) {
                hideDialog()
                // Undoes the load-more increment. If load more raised currentPage from 2 to 3 and
                // page 3 fails, currentPage returns to 2, but if a refresh has reset it since, the
                // value is left alone.
                if (page > 1 && currentPage == page) {
                    currentPage = page - 1
                }
                showTipDialog(activity!!, errorMsg)
            }

            override fun onSuccess(t: ThemeBean) {
                hideDialog()
                // A page-1 result replaces the list and resets currentPage, which also covers a
                // sort change. An empty later page appends nothing.
                if (page == 1) {
                    adapter.setNewData(t.data)
                    currentPage=1
                } else{
                    if (t.data.size> 0){
                        adapter.addData(t.data)
                    }
                }
            }
        }, lifecycle), limit, page, "", "1", sort)
    }
}
