/*
 * Shows the time and distance of the first line of a walking route result and, when the start
 * button is tapped, posts a walking navigation launch parameter on the default EventBus.
 * newInstance parcels the result into the arguments and onCreateView unpacks it. onViewCreated
 * then fills in the labels and the parameter's start and end points.
 */
package com.jalbenia.yixian.wisdomtravel.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.baidu.mapapi.search.route.WalkingRouteResult
import com.baidu.mapapi.walknavi.params.WalkNaviLaunchParam
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.utils.ParamsUtil
import kotlinx.android.synthetic.main.fragment_bike.*
import org.greenrobot.eventbus.EventBus

class WalkFragment : Fragment() {

    var mWalkingRouteResult: WalkingRouteResult?= null
    /**
     * Created once per fragment, and the same object is posted on every click.
     */
    val walkNaviLaunchParam = WalkNaviLaunchParam()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mWalkingRouteResult = arguments!!.getParcelable("Walk")
        return inflater.inflate(R.layout.fragment_bike,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (mWalkingRouteResult!=null){
            // Only the first route line is used, for both the labels and the navigation points.
            val walkLine = mWalkingRouteResult!!.routeLines[0]

            walkNaviLaunchParam.stPt(walkLine.starting.location)
                    .endPt(walkLine.terminal.location)

            tv_time_bike_BikeFrg.text = ParamsUtil.getTime(walkLine.duration)
            tv_distance_bikeFrg.text = ParamsUtil.getTwoDecimal(walkLine.distance)
        }
        // The listener is set even without a route; in that case the posted parameter has no start
        // or end point set here.
        tv_start_bikeFrg.setOnClickListener {
            EventBus.getDefault().post(walkNaviLaunchParam)
        }
    }
    companion object {
        fun newInstance(walkingRouteResult: WalkingRouteResult): WalkFragment{
            val walkFrg = WalkFragment()
            val bundle = Bundle()
            // The "Walk" key must match the one read in onCreateView.
            bundle.putParcelable("Walk",walkingRouteResult)
            walkFrg.arguments = bundle
            return walkFrg
        }
    }
}
