/*
 * Shows a paged list of cultural activity records fetched from the server, filtered or sorted by
 * the string passed to newInstance. The first page loads lazily behind a loading dialog,
 * pull-to-refresh reloads page 1 quietly, and load-more asks for the next page. Every request goes
 * through getViewPoint, whose callback replaces the list for page 1 and appends for later pages.
 * currentPage tracks the last page asked for and is rolled back when a later page fails.
 */
package com.jalbenia.yixian.wisdomtravel.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.jalbenia.yixian.wisdomtravel.HttpManager
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.adapter.CulturalTravelAdapter
import com.jalbenia.yixian.wisdomtravel.base.BaseFragment
import com.jalbenia.yixian.wisdomtravel.bean.WenLvAcBean
import com.jalbenia.yixian.wisdomtravel.http.HttpSubscriber
import com.jalbenia.yixian.wisdomtravel.http.OnResultCallBack
import com.jalbenia.yixian.wisdomtravel.weight.XRecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class Activefragment : BaseFragment(){
    private var mParam1: String? = null
    /**
     * Last page requested; raised before each load-more request and reset to 1 whenever page 1
     * succeeds.
     */
    var currentPage = 1
    lateinit var adapter: CulturalTravelAdapter


    companion object {
        private var ARG_PARAM1 = "hotel_frg"
        /**
         * @param param1 Parameter 1.
         * @return A new instance of fragment Activefragment.
         */
        fun newInstance(param1: String): Activefragment {
            val fragment = Activefragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mParam1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_view_point, container, false)
    }

     override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Relies on the fragment having been built through newInstance, since without the argument
        // the !! throws. Passing false for isRefrush makes this first page show the loading
        // dialog.
        getViewPoint(1,mParam1!!,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter is created here, after onCreateView, so any response must arrive after this
        // point or the lateinit field is still unset.
        adapter = CulturalTravelAdapter(R.layout.item_local_ac_layout)


        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        requireView().findViewById<XRecyclerView>(R.id.rw_viewPointFrg).layoutManager = LinearLayoutManager(activity!!, LinearLayout.VERTICAL, false)

        adapter.bindToRecyclerView(requireView().findViewById<XRecyclerView>(R.id.rw_viewPointFrg))


        requireView().findViewById<SmartRefreshLayout>(R.id.refrush_viewPoint).setOnRefreshListener {
            getViewPoint(1,mParam1!!,true)
            // Ends the refresh animation at once, not when the response arrives.
            requireView().findViewById<SmartRefreshLayout>(R.id.refrush_viewPoint).finishRefresh()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refrush_viewPoint).setOnLoadmoreListener {
            // Raised before the request so that repeated swipes ask for successive pages; onError
            // undoes it if that page fails.
            currentPage += 1
            getViewPoint(currentPage,mParam1!!,true)
            // Ends the load-more animation after 200 ms, independent of the response.
            requireView().findViewById<SmartRefreshLayout>(R.id.refrush_viewPoint).finishLoadmore(200)
        }
    }

    private fun getViewPoint(page: Int, sort: String,isRefrush: Boolean) {
        if (page == 1 && !isRefrush){
            showDialog()
        }
        val back = object : OnResultCallBack<WenLvAcBean> {
            override fun onSuccess(t: WenLvAcBean) {
                hideDialog()
                // Page 1 replaces the whole list, so a refresh drops every appended page and
                // paging starts over.
                if (page == 1){
                    adapter.setNewData(t.data)
                    currentPage = 1
                }else{
                     // Later pages are appended only when data is present; a null list leaves the
                     // adapter unchanged.
                     if (t?.data != null){
                         adapter.addData(t.data!!)
                     }
                }

            }

            override fun onError(code: Int, errorMsg: String) {
                hideDialog()
                // Rolls back only if no refresh has reset the counter since. With currentPage at
                // 3, a load-more asks for page 4; if that fails, currentPage returns to 3, so the
                // next swipe retries page 4.
                if (page > 1 && page == currentPage) {
                    currentPage -= 1
                }
                showErrorDialog(activity!!,errorMsg)
            }
        }
        // Asks for ten items per page, passing the fragment lifecycle to HttpSubscriber along with
        // the callback.
        HttpManager.getCultralActivity(HttpSubscriber(back, lifecycle) , sort , page, 10)
    }
}
