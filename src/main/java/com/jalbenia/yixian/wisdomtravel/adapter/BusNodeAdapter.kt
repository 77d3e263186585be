/*
 * Shows one row per step of a Baidu transit route and puts the step's instructions text into a
 * single TextView. A null item leaves the row unchanged.
 */
package com.jalbenia.yixian.wisdomtravel.adapter

import com.baidu.mapapi.search.route.TransitRouteLine
import com.jalbenia.yixian.wisdomtravel.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BusNodeAdapter(resId: Int) : BaseQuickAdapter<TransitRouteLine.TransitStep, BaseViewHolder>(resId) {
    override fun convert(helper: BaseViewHolder, item: TransitRouteLine.TransitStep?) {
        if (item != null) {
            helper.setText(R.id.tv_routeNode_item, item?.instructions)
        }
    }
}
