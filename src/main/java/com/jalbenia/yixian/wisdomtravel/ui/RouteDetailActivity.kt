/*
 * Lists the routes fetched for the choices made on the previous screen, with pull-to-refresh and
 * paged load-more. initView reads the extras into fields before getRouteData(1) runs, because the
 * request sends those fields. currentPage tracks the last page asked for. Refresh resets it to 1,
 * load-more increments it before the request, and a failed later page steps it back so the next
 * load-more asks for that page again.
 */
package com.jalbenia.yixian.wisdomtravel.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jalbenia.yixian.wisdomtravel.HttpManager
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.adapter.RouteAdapter
import com.jalbenia.yixian.wisdomtravel.base.BaseWisdomActivity
import com.jalbenia.yixian.wisdomtravel.bean.RouteMakeBean
import com.jalbenia.yixian.wisdomtravel.http.HttpSubscriber
import com.jalbenia.yixian.wisdomtravel.http.OnResultCallBack
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.activity_route_detail.*

class RouteDetailActivity : BaseWisdomActivity() {

    var adultCount = 0
    var childCount = 0
    var singlePrice: String? = null
    var dayCount: String? = null

    var currentPage = 1

    lateinit var routeAdapter: RouteAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_detail)

        initView()

        getRouteData(1)

        initListener()
    }

    private fun initView() {
        adultCount = intent.getIntExtra("adult", 0)
        childCount = intent.getIntExtra("child", 0)
        singlePrice = intent.getStringExtra("single")
        dayCount = intent.getStringExtra("dayCount")
        // For example, adult 2, child 1, dayCount "3" and an empty single give "2成人1儿童，3天  不限预算".
        // Both counts at zero use the no-limit wording instead.
        tv_sleInfo_detail.text = "" + (if (adultCount == 0 && childCount == 0) "不限人数 ," else (adultCount.toString() + "成人" + childCount.toString() + "儿童，")) + "" +
                (if (dayCount.isNullOrEmpty()) "不限天数" else dayCount + "天") + "  " + (if (singlePrice.isNullOrEmpty()) "不限" else singlePrice) + "预算"

        rw_routeDetail.layoutManager = LinearLayoutManager(this@RouteDetailActivity, RecyclerView.VERTICAL, false)
        routeAdapter = RouteAdapter(R.layout.item_theme_layoutt)
        routeAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        routeAdapter.bindToRecyclerView(rw_routeDetail)

    }

    private fun initListener() {
        iv_back_routeDetail.setOnClickListener {
            finish()
        }

        button.setOnClickListener {
            finish()
        }

        refrush_routeDetail.setOnRefreshListener {
            // Reset before the request so that later load-more calls continue from page 2.
            currentPage = 1
            getRouteData(1)
            it.finishRefresh()
        }

        refrush_routeDetail.setOnLoadmoreListener {
            // Pre-increment, so the page sent and currentPage always agree when onError compares
            // them.
            getRouteData(++currentPage)
            it.finishLoadmore(200)
        }

        tv_modify_routeSle.setOnClickListener {
            finish()
        }

    }

    private fun getRouteData(page: Int) {
        // The loading dialog is shown only for the first page, while hideDialog runs on every
        // result.
        if (page == 1) {
            showDialog()
        }

        HttpManager.makeRoute(HttpSubscriber(object : OnResultCallBack<RouteMakeBean> {
            override fun onSuccess(t: RouteMakeBean) {
                hideDialog()
                // Page 1 replaces the whole list and toggles the empty-state layout. Later pages
                // only append non-empty results, so an empty page leaves the list unchanged.
                if (page == 1) {
                    routeAdapter.setNewData(t.data)

                    if (t.data.isEmpty()) {
                        ll_route_showError.visibility = View.VISIBLE
                    } else {
                        ll_route_showError.visibility = View.GONE
                    }

                } else {
                    if (t.data.size > 0)
                        routeAdapter.addData(t.data)
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                hideDialog()
                // Roll back only if no newer load-more has moved currentPage on. For example, page
                // 3 failing while currentPage is 3 sets it to 2, so the next load-more requests
                // page 3 again.
                if (page > 1 && page == currentPage) currentPage--
                showErrorDialog(this@RouteDetailActivity, "" + errorMsg)
            }
        }, lifecycle), adultCount, singlePrice, childCount.toFloat(), dayCount, 10, page, 1, 2)

    }

}
