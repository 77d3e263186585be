/*
 * Lists the public-transit route options from a map search and opens a detail screen for the one
 * the user taps. newInstance packs the search result and the start and end names into arguments.
 * onCreateView reads them and creates the adapter, and onActivityCreated sets up the list and
 * binds every route line to it. A tap passes the chosen line and both names to BusRouteActivity.
 */
package com.jalbenia.yixian.wisdomtravel.fragment

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.baidu.mapapi.search.route.TransitRouteLine
import com.baidu.mapapi.search.route.TransitRouteResult
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.adapter.BusAdapter
import com.jalbenia.yixian.wisdomtravel.ui.BusRouteActivity
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import org.jetbrains.anko.startActivity

class BusFragment : Fragment() {
    lateinit var mRouteResult: TransitRouteResult
    var mStartName: String? = null
    var mEndName: String? = null
    lateinit var adapter: BusAdapter

    companion object {
        fun newInstance(transitRouteResult: TransitRouteResult,startPoiInfo:String,endPoiInfo:String):BusFragment{
            val busFragment = BusFragment()
            val bundle = Bundle()
            bundle.putParcelable("Bus",transitRouteResult)
            bundle.putString("StartPoi",startPoiInfo)
            bundle.putString("EndPoi",endPoiInfo)
            busFragment.arguments = bundle
            return busFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mRouteResult = arguments!!.getParcelable<TransitRouteResult>("Bus")
        mStartName = arguments!!.getString("StartPoi")
        mEndName = arguments!!.getString("EndPoi")
        adapter = BusAdapter(R.layout.item_bus_route_layout)
        return inflater.inflate(R.layout.fragment_bus, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A vertical list separated by grey dividers, sized by dp_1 and inset by dp_15 on both
        // sides.
        requireView().findViewById<RecyclerView>(R.id.rw_bus).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false)
        requireView().findViewById<RecyclerView>(R.id.rw_bus).addItemDecoration(
                HorizontalDividerItemDecoration.Builder(activity)
                        .color(Color.parseColor("#BBBBBB"))
                        .marginResId(R.dimen.dp_15, R.dimen.dp_15)
                        .sizeResId(R.dimen.dp_1)
                        .build())

        // Data is set before binding, so the list shows every route line of the result in the
        // order returned.
        adapter.setNewData(mRouteResult.routeLines)
        adapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rw_bus))

        adapter.setOnItemClickListener { quickAdapter, _, position ->
            val line = quickAdapter.getItem(position) as TransitRouteLine
            // Anko's startActivity puts each pair into the intent extras. The names are asserted
            // non-null, so a missing StartPoi or EndPoi throws here.
            activity!!.startActivity<BusRouteActivity>(
                    "TransitRouteLine" to line,
                    "Start" to mStartName!!,
                    "End" to mEndName!!
            )
        }

    }
}
