/*
 * Lists the driving routes of a route search result that is handed in through the fragment's
 * arguments. onCreateView reads the result under the key "Driver", and onViewCreated gives its
 * route lines to the adapter and binds it to the divided list. A click on a child view of a row
 * posts the chosen route to the default EventBus, wrapped in a DriverBean.
 */
package com.jalbenia.yixian.wisdomtravel.fragment

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.baidu.mapapi.search.route.DrivingRouteLine
import com.baidu.mapapi.search.route.DrivingRouteResult
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.adapter.DrivingRouteAdapter
import com.jalbenia.yixian.wisdomtravel.bean.DriverBean
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.fragment_driver.*
import org.greenrobot.eventbus.EventBus

class DriverFragment : Fragment() {

    lateinit var adapter: DrivingRouteAdapter

    var drivingBean: DrivingRouteResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        adapter = DrivingRouteAdapter(R.layout.item_route_driver_layout)
        // arguments!! throws if the fragment was created without newInstance.
        drivingBean = arguments!!.getParcelable("Driver")
        return inflater.inflate(R.layout.fragment_driver, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rw_driver.layoutManager = LinearLayoutManager(activity)
        rw_driver.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(activity)
            .color(Color.parseColor("#BBBBBB"))
            .marginResId(R.dimen.dp_15, R.dimen.dp_15)
            .sizeResId(R.dimen.dp_1).build()
        )
        // The routes are set before the adapter is bound. A null result passes null to setNewData.
        adapter.setNewData(drivingBean?.routeLines)
        adapter.bindToRecyclerView(rw_driver)
        // Only clicks on a row's child views post an event, not clicks on the row itself. The item
        // is cast to DrivingRouteLine before it is wrapped.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            EventBus.getDefault().post(DriverBean(adapter.getItem(position) as DrivingRouteLine))
        }
    }

    companion object {
        fun newInstance(drivingBean: DrivingRouteResult): DriverFragment {
            val fragment = DriverFragment()
            val bundle = Bundle()
            // The key must match the one read in onCreateView.
            bundle.putParcelable("Driver", drivingBean)
            fragment.arguments = bundle
            return fragment
        }
    }

}
