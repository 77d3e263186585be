/*
 * Renders each Baidu TransitRouteLine as one row: the titles of its steps that carry vehicle info,
 * joined with '>', plus the duration and distance formatted by ParamsUtil.
 */
package com.jalbenia.yixian.wisdomtravel.adapter

import com.baidu.mapapi.search.route.TransitRouteLine
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.utils.ParamsUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BusAdapter(resId: Int) : BaseQuickAdapter<TransitRouteLine, BaseViewHolder>(resId) {
    override fun convert(helper: BaseViewHolder, item: TransitRouteLine?) {

        if (item != null) {

            var buffer = StringBuffer()
            // Steps without vehicleInfo are skipped, and each remaining title gets a trailing '>',
            // e.g. titles A and B give "A>B>".
            item.allStep.filter { it.vehicleInfo != null }.map {
                "${it.vehicleInfo.title}>"
            }.forEach {
                buffer.append(it)
            }
            // Drops the last '>' so that "A>B>" becomes "A>B". The check prevents a delete on an
            // empty buffer.
            if (buffer.isNotEmpty()) buffer.deleteCharAt(buffer.lastIndex)
            helper.setText(R.id.tv_bus_info_item,buffer.toString())
            helper.setText(R.id.tv_time_bus_item,ParamsUtil.getTime(item?.duration!!))
            helper.setText(R.id.tv_distance_bus_item, ParamsUtil.getTwoDecimal(item?.distance!!))

        }
    }
}
