/*
 * Shows one transit route from the intent. The title joins the "Start" and "End" extras, the
 * summary line formats the route's duration and distance through ParamsUtil, and BusNodeAdapter
 * lists every step in a vertical RecyclerView.
 */
package com.jalbenia.yixian.wisdomtravel.ui

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import com.baidu.mapapi.search.route.TransitRouteLine
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.adapter.BusNodeAdapter
import com.jalbenia.yixian.wisdomtravel.utils.ParamsUtil
import kotlinx.android.synthetic.main.activity_bus_route.*
import kotlinx.android.synthetic.main.include_title_bar.*

/**
 * One transit route ("TransitRouteLine") from "Start" to "End": its time and distance, then each
 * step's instructions.
 */
class BusRouteActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bus_route)
        val line = intent.getParcelableExtra<TransitRouteLine>("TransitRouteLine")
        publico_include_tv_title.text =
            "${intent.getStringExtra("Start")} → ${intent.getStringExtra("End")}"
        publico_include_left_back.setOnClickListener { finish() }
        // Without a route the title and back button still work; only the summary and the step list
        // stay empty.
        if (line == null) return
        tv_summary_bus_route.text =
            "${ParamsUtil.getTime(line.duration)} · ${ParamsUtil.getTwoDecimal(line.distance)}"
        rw_bus_route.layoutManager = LinearLayoutManager(this)
        val adapter = BusNodeAdapter(R.layout.activity_bus_route_item)
        adapter.bindToRecyclerView(rw_bus_route)
        // allStep supplies the steps in route order, and each row uses the activity_bus_route_item
        // layout.
        adapter.setNewData(line.allStep)
    }
}
