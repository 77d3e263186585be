/*
 * Shows a paged list of volunteer records, filtered by a status given at construction, loading ten
 * items per page from HttpManager into a VolunteerAdapter bound to a RecyclerView. newInstance
 * stores the status in the arguments and onCreateView reads it back into isStatus. onViewCreated
 * then sets up the list, requests page 1, and only afterwards wires the pull-to-refresh and
 * load-more listeners. currentPage is the shared cursor: refresh resets it to 1, load-more
 * advances it before requesting, and a failed later page rolls it back.
 */
package com.jalbenia.yixian.wisdomtravel.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalbenia.yixian.wisdomtravel.HttpManager
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.adapter.VolunteerAdapter
import com.jalbenia.yixian.wisdomtravel.base.BaseFragment
import com.jalbenia.yixian.wisdomtravel.bean.VolunteerBean
import com.jalbenia.yixian.wisdomtravel.http.HttpSubscriber
import com.jalbenia.yixian.wisdomtravel.http.OnResultCallBack
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_volunteer.*

class VolunteerFragment : BaseFragment() {
    lateinit var adapter:VolunteerAdapter
    // Status filter sent with every request; it stays -1 when the arguments carry no "Status" key.
    var isStatus = -1
        set(value) {
            field = value
        }
        get() {
            return field
        }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isStatus =arguments!!.getInt("Status",-1)
        return inflater.inflate(R.layout.fragment_volunteer,container,false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refrush_volunteerFrg.setEnableNestedScroll(true)
        rw_volunteer.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false)
        adapter = VolunteerAdapter(R.layout.item_volunteer_layout)

        adapter .openLoadAnimation(1)

        // The adapter field must be assigned before getVolunteerData runs, since its callback
        // writes into it.
        adapter.bindToRecyclerView(rw_volunteer)

        // The first page loads before any listener exists, so the list always starts from page 1.
        getVolunteerData(1,10,isStatus)
        initListener()
    }

    private fun initListener() {
        refrush_volunteerFrg.setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                currentPage = 1
                getVolunteerData(1,10, isStatus)
                // Ends the refresh animation at once; the list itself changes later, when the
                // callback arrives.
                refreshLayout.finishRefresh()
            }
        })
        refrush_volunteerFrg.setOnLoadmoreListener(object :OnLoadmoreListener{
            override fun onLoadmore(refreshLayout: RefreshLayout) {
                // Advanced before the request, e.g. from 2 to 3, so that onError can tell page 3
                // is the one that failed.
                currentPage += 1
                getVolunteerData(currentPage,10, isStatus)
                refreshLayout.finishLoadmore(200)
            }
        })
    }

    // Page last requested; it is read only to pick the next page and to decide the rollback in
    // onError.
    var currentPage = 1

    /**
     * page 页数
     * limit 每页条数
     * isStatus 状态
     * **/
    private fun getVolunteerData(page:Int,limit:Int,isStatus:Int){
        // Only first-page loads show the dialog; load-more relies on the footer animation instead.
        if (page==1)
            showDialog()
        val back = object :OnResultCallBack<VolunteerBean>{
            override fun onSuccess(t: VolunteerBean) {
                hideDialog()
                // The response may arrive after the view is gone, so the view updates below are
                // skipped, but only after the dialog is hidden.
                view ?: return
                // Page 1 replaces the whole list and shows the tip only when it is empty; later
                // pages append.
                if (page==1){
                    if (t.data.size==0){
                        adapter.setNewData(t.data)
                        tv_tip_VounteerFrg.visibility = View.VISIBLE
                    }else{
                        adapter.setNewData(t.data)
                        tv_tip_VounteerFrg.visibility = View.GONE
                    }
                }else{
                    adapter.addData(t.data)
                }

            }
            override fun onError(code: Int, errorMsg: String) {
                hideDialog()
                // Rolls back only when the failed page is still the latest, e.g. page 3 fails with
                // currentPage 3, giving 2, so the next load-more asks for 3 again.
                if (page > 1 && page == currentPage) currentPage -= 1
                showErrorDialog(activity!!,errorMsg)
            }
        }
        HttpManager.getVolunteerAll(HttpSubscriber(back,lifecycle),page,limit,isStatus)
    }

    companion object{
        /**
         * onCreateView reads the "Status" key with !!, so the fragment needs arguments set as done
         * here.
         */
        fun newInstance(isStatus:Int):VolunteerFragment{
            val volFrg = VolunteerFragment()
            val bundle = Bundle()
            bundle.putInt("Status",isStatus)
            volFrg.arguments = bundle
            return volFrg
        }
    }
}
