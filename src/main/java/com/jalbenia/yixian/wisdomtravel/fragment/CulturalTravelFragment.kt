/*
 * Shows a paged list of activities fetched from the server in a pull-to-refresh list. onCreateView
 * creates the adapter and onViewCreated binds it to the list, loads the first page and then
 * registers the listeners, in that order. Pull-to-refresh reloads page 1, load-more asks for the
 * next page, and a failed request steps currentPage back. mSort picks the sort string sent with
 * every request, and a TypeWl event on the "two" bus switches it and reloads from page 1.
 */
package com.jalbenia.yixian.wisdomtravel.fragment

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalbenia.yixian.wisdomtravel.HttpManager
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.adapter.CulturalTravelAdapter
import com.jalbenia.yixian.wisdomtravel.base.BaseFragment
import com.jalbenia.yixian.wisdomtravel.bean.TypeWl
import com.jalbenia.yixian.wisdomtravel.bean.WenLvAcBean
import com.jalbenia.yixian.wisdomtravel.http.HttpSubscriber
import com.jalbenia.yixian.wisdomtravel.http.OnResultCallBack
import com.jeremyliao.livedatabus.LiveDataBus
import kotlinx.android.synthetic.main.fragment_local.*

class CulturalTravelFragment : BaseFragment() {
    // Page last requested by load-more. It is reset to 1 on refresh and on any page-1 success, and
    // stepped back when that page fails, so the next load-more asks for it again.
    var currentPage = 1
    // A value of 0 sends sort "2" and any other value sends "3". Only the bus observer changes it.
    var mSort = 0
    lateinit var adapter:CulturalTravelAdapter


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The adapter must exist before onViewCreated binds it, or the lateinit access would
        // throw.
        adapter = CulturalTravelAdapter(R.layout.item_local_ac_layout)
        return inflater.inflate(R.layout.fragment_local, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initCulturalTravel()
        // The first load passes isRefresh false, so the progress dialog is shown while 10 items of
        // page 1 are fetched.
        getCulturalTravelData(10, 1, false,if(mSort ==0) "2" else "3")
        initListener()
    }

    private fun initListener() {
        refrush_local.setOnRefreshListener {
            currentPage = 1
            getCulturalTravelData(10,1,true,if(mSort ==0) "2" else "3")
            // Finishing here stops the refresh indicator at once, before the request returns.
            it.finishRefresh()
        }
        refrush_local.setOnLoadmoreListener {
            currentPage++
            getCulturalTravelData(10,currentPage,true,if(mSort ==0) "2" else "3")
            it.finishLoadmore(200)
        }
        // Sticky observation delivers the last TypeWl posted on "two" as soon as this starts
        // observing, so it can fire a second load right after the initial one. A null event or a
        // sort other than 0 or 1 is ignored.
        LiveDataBus.get()
            .with("two", TypeWl::class.java)
            .observeSticky(this,Observer {
                when(it?.sort){
                    0->{
                        mSort = 0
                        getCulturalTravelData(10, 1, false, "2")
                    }
                    1->{
                        mSort = 1
                        getCulturalTravelData(10, 1, false, "3")
                    }
                }
            })
    }
    private fun initCulturalTravel() {
        rw_local_social.layoutManager = LinearLayoutManager(activity)
        adapter.bindToRecyclerView(rw_local_social)
    }
    //从服务器获取文旅活动信息
    private fun getCulturalTravelData(limit: Int, page: Int, isRefresh:Boolean,sort:String) {
        // Refresh and load-more pass true, so only the first load and sort changes show the
        // dialog. hideDialog runs on both outcomes.
        if(!isRefresh) showDialog()
        HttpManager.getCultralActivity(HttpSubscriber(object:OnResultCallBack<WenLvAcBean>{
            override fun onSuccess(t: WenLvAcBean) {
                hideDialog()
                // Page 1 replaces the list and later pages append. An empty later page leaves the
                // list unchanged, but currentPage keeps its value: if page 3 comes back empty, the
                // next load-more asks for page 4.
                if (page == 1) {
                    adapter.setNewData(t.data)
                    currentPage = 1
                } else if (t.data.size > 0) {
                    adapter.addData(t.data)
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                // The rollback happens only if the failing page is still the current one. If
                // load-more to page 3 fails, currentPage goes back to 2 and the next load-more
                // retries page 3. A late failure after a refresh has reset currentPage to 1
                // changes nothing.
                if (page > 1 && page == currentPage) currentPage--
                showTipDialog(activity!!,errorMsg)
                hideDialog()
                Log.i("getCulturalTravelData", "getCulturalTravelData-------------$errorMsg")
            }
        },lifecycle),sort,page,limit)
    }

    companion object {
        /**
         * Attaches an empty arguments Bundle, because this fragment reads no arguments.
         */
        fun newInstance() : CulturalTravelFragment {
            val args = Bundle()
            val fragment = CulturalTravelFragment()
            fragment.arguments = args
            return fragment
        }

    }

}
