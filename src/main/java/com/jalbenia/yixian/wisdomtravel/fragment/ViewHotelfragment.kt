/*
 * Shows a paged hotel list with pull-to-refresh and load-more. The first page is requested from
 * onLazyInitView with a progress dialog. Refresh requests page 1 again without the dialog, and
 * load-more advances currentPage before requesting it. Page 1 results replace the adapter data and
 * reset currentPage, later pages are appended, and a failed page request rolls currentPage back so
 * the same page is asked for again.
 */
package com.jalbenia.yixian.wisdomtravel.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalbenia.yixian.wisdomtravel.HttpManager
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.adapter.HotelAdapter
import com.jalbenia.yixian.wisdomtravel.base.BaseFragment
import com.jalbenia.yixian.wisdomtravel.bean.ViewPointBean
import com.jalbenia.yixian.wisdomtravel.http.HttpSubscriber
import com.jalbenia.yixian.wisdomtravel.http.OnResultCallBack
import com.jalbenia.yixian.wisdomtravel.weight.XRecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * A simple [Fragment] subclass.
 * Use the [ViewHotelfragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ViewHotelfragment : BaseFragment() {
    lateinit var adapter: HotelAdapter
    /**
     * Last page requested by load-more. It starts at 1 and is reset to 1 by every successful
     * page-1 response.
     */
    var currentPage = 1
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        getViewPoint(1, false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_view_point, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter = HotelAdapter(R.layout.item_hotel_ac_layout)
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        view!!.findViewById<XRecyclerView>(R.id.rw_viewPointFrg).layoutManager =
            LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        adapter.bindToRecyclerView(view!!.findViewById<XRecyclerView>(R.id.rw_viewPointFrg))
        // finishRefresh is called right after the request starts, so the refresh indicator stops
        // without waiting for the response.
        view!!.findViewById<SmartRefreshLayout>(R.id.refrush_viewPoint).setOnRefreshListener {
            getViewPoint(1, true)
            view!!.findViewById<SmartRefreshLayout>(R.id.refrush_viewPoint).finishRefresh()
        }

        view!!.findViewById<SmartRefreshLayout>(R.id.refrush_viewPoint)
            .setOnLoadmoreListener {
                // Increments first, so from currentPage 2 this requests page 3.
                ++currentPage
                getViewPoint(currentPage, true)
                // Stops the load-more indicator after a 200 ms delay, again without waiting for
                // the response.
                view!!.findViewById<SmartRefreshLayout>(R.id.refrush_viewPoint)
                    .finishLoadmore(200)
            }


    }

    private fun getViewPoint(page: Int, isRefrush: Boolean) {
        // Only the initial load shows the dialog; refresh and load-more rely on the layout's own
        // indicators.
        if (page == 1 && !isRefrush)
            showDialog()
        HttpManager.getViewPoint(
            HttpSubscriber(
                object : OnResultCallBack<ViewPointBean> {
                    override fun onSuccess(t: ViewPointBean) {
                        hideDialog()
                        if (page == 1) {
                            adapter.setNewData(t.data)
                            currentPage = 1
                        } else {
                            // A null page adds nothing and leaves currentPage advanced.
                            if (t.data != null)
                                adapter.addData(t.data)
                        }

                    }

                    override fun onError(code: Int, errorMsg: String) {
                        hideDialog()
                        // Rolls back only if no later load-more has moved currentPage. For
                        // example, page 3 failing with currentPage 3 sets it to 2, so the next
                        // load-more asks for page 3 again; a failed page 1 is not rolled back.
                        if (page > 1 && page == currentPage)
                            currentPage = page - 1
                        showErrorDialog(activity!!, errorMsg)
                    }

                }, lifecycle
            ),
            2, page, 10, ""
        )
    }

    companion object {

        fun newInstance() =
            ViewHotelfragment()
    }
}
