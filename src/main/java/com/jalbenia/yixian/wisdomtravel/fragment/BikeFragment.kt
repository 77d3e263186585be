/*
 * Shows the time and distance of a cycling route found by a map search and lets the user start
 * bike navigation from it. The route arrives as a Parcelable argument and is read in onCreateView.
 * Its first route line fills both the labels and the start and end points of bikeNaviLaunchParam.
 * Tapping the start label posts that parameter object on the default EventBus for another
 * component to handle.
 */
package com.jalbenia.yixian.wisdomtravel.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam
import com.baidu.mapapi.search.route.BikingRouteResult
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.utils.ParamsUtil
import org.greenrobot.eventbus.EventBus

class BikeFragment : Fragment() {
    var bikeResult: BikingRouteResult? = null
    val bikeNaviLaunchParam = BikeNaviLaunchParam()

    companion object {
        fun newInstance(bikeResult: BikingRouteResult):BikeFragment{
            val bikeFragment = BikeFragment()
            val bundle = Bundle()
            bundle.putParcelable("Bike",bikeResult)
            bikeFragment.arguments = bundle

            return bikeFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        bikeResult = arguments?.getParcelable("Bike")
        return inflater.inflate(R.layout.fragment_bike, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only the first route line is used, so the result must hold at least one. When no
        // argument is present, the labels stay unset and the posted parameter carries no points.
        bikeResult?.let {
            val bikeLine = it.routeLines[0]
            bikeNaviLaunchParam.stPt(bikeLine.starting.location).endPt(bikeLine.terminal.location)
            requireView().findViewById<TextView>(R.id.tv_time_bike_BikeFrg).text = ParamsUtil.getTime(bikeLine.duration)
            requireView().findViewById<TextView>(R.id.tv_distance_bikeFrg).text = ParamsUtil.getTwoDecimal(bikeLine.distance)
        }



        requireView().findViewById<TextView>(R.id.tv_start_bikeFrg).setOnClickListener {
            EventBus.getDefault().post(bikeNaviLaunchParam)
        }
    }
}
