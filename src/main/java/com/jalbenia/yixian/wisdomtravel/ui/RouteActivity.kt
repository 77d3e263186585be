/*
 * Screen where the user picks traveller counts, trip length and a per-person budget before asking
 * for a route. Each choice is kept in activity fields and is read only when the make-route button
 * is pressed. The counts come from an InputDialog, the day choice from a drop-down popup over arr,
 * and the budget from the seek bar's progress. The button sends all four values as extras to
 * RouteDetailActivity, and any unset value becomes an empty string.
 */
package com.jalbenia.yixian.wisdomtravel.ui

import android.os.Bundle
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.adapter.PopRouteSleAdapter
import com.jalbenia.yixian.wisdomtravel.base.BaseWisdomActivity
import com.jalbenia.yixian.wisdomtravel.fragment.RouteFragment
import com.jalbenia.yixian.wisdomtravel.loading.InputDialog
import com.jalbenia.yixian.wisdomtravel.weight.SlectRouteWindow
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import kotlinx.android.synthetic.main.activity_route.*
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class RouteActivity : BaseWisdomActivity() {

    /**
     * Created once in onCreate and reused every time the traveller row is tapped.
     */
    lateinit var routeDialog: InputDialog
    /**
     * Zero for both counts means no traveller limit, which the label shows as the first entry of
     * arr.
     */
    var childCount = 0
    var adultCount = 0
    var simplePrice: String? = null
    /**
     * Stays null until a day is picked in the popup, and picking the first entry sets it to an
     * empty string. Both cases reach the next screen as an empty "dayCount" extra.
     */
    var dayCount: String? = null
    var popWindow: SlectRouteWindow? = null
    var popAdapter: PopRouteSleAdapter? = null

    /**
     * Labels for the day popup. A row's index maps straight to dayCount in initPopSort, and index
     * 0 means no limit.
     */
    var arr = arrayOf("不限", "1天", "2天", "3天")

    /**
     * Budget taken from the seek bar. It is held at 0 whenever the thumb sits outside 500 to 4000.
     */
    var tempPrice: Float = 0.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route)

        routeDialog = InputDialog(this@RouteActivity)
        supportFragmentManager.beginTransaction().replace(R.id.container_routeAc, RouteFragment.newInstance()).commit()
        initListener()
    }

    private fun initListener() {
        iv_back_route.setOnClickListener {
            finish()
        }

        ct_route_sle_peple.setOnClickListener {
            // Prefill the dialog only when earlier choices exist, so the first open shows the
            // dialog's own defaults.
            if (!(adultCount == 0 && childCount == 0)) {
                routeDialog.setAdultCount("$adultCount")
                routeDialog.setChildCount("$childCount")
            }
            // The callback reads both counts back from the dialog, overwrites the fields and
            // rebuilds the label before dismissing.
            routeDialog.clickListener {
                adultCount = routeDialog.getAdultInfo()
                childCount = routeDialog.getChildInfo()
                if (adultCount == 0 && childCount == 0) {
                    adultCount = 0
                    childCount = 0
                    tv_pepleSle.text = "不限"
                } else {
                    tv_pepleSle.text = "" + routeDialog.getAdultInfo() + "成人" + routeDialog.getChildInfo() + "儿童"
                }
                routeDialog.dismiss()
            }.show()
        }

        ct_route_sleDay.setOnClickListener {
            initPopSort(arr, tv_daySle, ct_route_sleDay)
        }

        btn_makeRoute.setOnClickListener {
            // Any budget below 100 counts as unset, and because tempPrice is either 0 or at least
            // 500, this only catches the 0 case. For example, progress 300 gives tempPrice 0 and
            // an empty "single" extra, while 1200 gives "1200.0".
            simplePrice = if (tempPrice < 100) null else "${tempPrice}"
            startActivity<RouteDetailActivity>("adult" to adultCount,
                    "child" to childCount,
                    "single" to (simplePrice ?: ""),
                    "dayCount" to (dayCount ?: ""))
        }

        seekBar_route.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams) {
                seekBar_route.setProgress(seekParams.progressFloat)
                if (seekParams.progressFloat < 500 || seekParams.progressFloat > 4000) {
                    tempPrice = 0.0f
                } else {
                    tempPrice = seekParams.progressFloat
                }
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {

            }

        })
    }

    /**
     * Builds a new popup and adapter on every call and shows them under group. On a tap it
     * recolors the rows, writes the chosen label and sets dayCount from the row index.
     */
    private fun initPopSort(arr: Array<String>, textView: TextView?, group: ViewGroup) {

        popWindow = SlectRouteWindow(this@RouteActivity)
        popAdapter = PopRouteSleAdapter(this@RouteActivity, arr)
        popWindow!!.setAdapter(popAdapter)
        popWindow!!.showDropDown(group)
        popWindow!!.setPopOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            //当前所有item恢复原样
            for (i in 0..parent.childCount - 1) {
                val childAt = parent.getChildAt(i)
                val itemText = childAt.find<TextView>(R.id.tv_pop_item)
                itemText.setTextColor(resources.getColor(R.color.color_unsle_status))
            }
            //当前item设置颜色
            val selectedText = view.find<TextView>(R.id.tv_pop_item)
            selectedText.setTextColor(resources.getColor(R.color.color_ar_status))

            tv_daySle.text = "" + arr[position]
            // Index 0 clears the limit with an empty string. Indexes 1 to 3 store the matching
            // number of days as text.
            when (position) {
                0 ->
                    dayCount = ""
                1 ->
                    dayCount = "1"
                2 ->
                    dayCount = "2"
                3 ->
                    dayCount = "3"
            }
            popWindow!!.dismiss()
        })
    }


}
