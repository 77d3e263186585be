/*
 * Shows one day's group of theme tours in a vertical list, using a group key passed in as a
 * fragment argument. The list is fetched once when the view is created, and only entries whose
 * dayGame equals the key are shown. A successful response is cached through saveJsonBean, and a
 * failed one falls back to that cache with the same filter. When at least seven entries pass the
 * filter, a separately inflated "more" view is attached as a list header that opens a web page
 * when clicked.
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
import com.jalbenia.yixian.wisdomtravel.ui.WebActivity
import com.jalbenia.yixian.wisdomtravel.weight.XRecyclerView

/**
 * A simple [Fragment] subclass.
 * Use the [ThemeFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ThemeFragment : BaseFragment() {
    /**
     * Group key read from the arguments in onCreate. It is used both as the request parameter and
     * as the filter for the results.
     */
    private var index: String? = null
    lateinit var themeAdapter: ThemeFunAdapter
    /**
     * The "more" view is inflated with the list as parent but not attached (attachToRoot false),
     * so the adapter can add it as a header or remove it later.
     */
    lateinit var layoutRes: View
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            index = it.getString(PAGER_INDEX)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_theme, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<XRecyclerView>(R.id.rw_themeFrg).layoutManager =
            LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        this.view!!.findViewById<XRecyclerView>(R.id.rw_themeFrg).isNestedScrollingEnabled = false
        layoutRes = LayoutInflater.from(activity).inflate(
            R.layout.item_more_layout,
            this.view!!.findViewById<XRecyclerView>(R.id.rw_themeFrg),
            false
        )
        themeAdapter = ThemeFunAdapter(R.layout.item_theme_layoutt)
        themeAdapter.bindToRecyclerView(this.view!!.findViewById<XRecyclerView>(R.id.rw_themeFrg))
        // Requests ten items of the first page. index.toString() turns a null key into the text
        // "null" rather than failing.
        getThemeTourData(10, 1, index.toString())
        layoutRes.setOnClickListener {
            WebActivity.goWeb("https://portal.travel.example/#/themelist", activity)
        }
    }


    private fun getThemeTourData(pageSize: Int, page: Int, dayGame: String) {


        HttpManager.themeTour(
            HttpSubscriber(
                object : OnResultCallBack<ThemeBean> {
                    override fun onSuccess(t: ThemeBean) {

                        // Keeps only the items of this fragment's group. For example, a response
                        // of 12 items with 8 matching index leaves 8.
                        val temproryData = t.data.filter {
                            it.dayGame == index
                        }

                        themeAdapter.setNewData(temproryData)
                        // The header depends on the filtered count: 8 items add the more view, and
                        // 6 items remove every header, so a result under seven clears one added
                        // earlier.
                        if (temproryData.size >= 7) {
                            themeAdapter.addHeaderView(layoutRes, 1)
                        } else {
                            themeAdapter.removeAllHeaderView()
                        }

                        // The whole unfiltered bean is cached, so onError can filter it again for
                        // any group key.
                        saveJsonBean(t, ThemeBean::class.java)

                    }

                    override fun onError(code: Int, errorMsg: String) {
                        // The cached bean is shown with the same dayGame filter as in onSuccess.
                        // Nothing changes if no cache exists.
                        val temp = getJsonData(ThemeBean::class.java)
                        if (temp != null) {
                            themeAdapter.setNewData(temp.data.filter { it.dayGame == index })
                        }
                    }

                }, lifecycle
            ),

            pageSize,
            page,
            dayGame,
            "2",
            ""
        )
    }

    companion object {
        private var PAGER_INDEX = "index"

        /**
         * Stores the group key under PAGER_INDEX in the arguments bundle, which onCreate reads
         * back.
         */
        fun newInstance(param1: String) =
            ThemeFragment().apply {
                arguments = Bundle().apply {
                    putString(PAGER_INDEX, param1)
                }
            }
    }
}
