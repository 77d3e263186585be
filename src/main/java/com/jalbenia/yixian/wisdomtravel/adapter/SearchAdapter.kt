/*
 * Lists Baidu map PoiInfo search results, one row per point of interest, showing its name and
 * address.
 */
package com.jalbenia.yixian.wisdomtravel.adapter

import com.baidu.mapapi.search.core.PoiInfo
import com.jalbenia.yixian.wisdomtravel.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SearchAdapter : BaseQuickAdapter<PoiInfo,BaseViewHolder> {

    constructor(resId : Int)
    : super(resId)

    override fun convert(helper: BaseViewHolder, item: PoiInfo?) {

        // A null item leaves the row's texts as they were from whatever it showed before.
        if (item!=null){
            helper.setText(R.id.name_MyPositionStart_item, item.name)
            helper.setText(R.id.tv_des_Myposition_item, item.address)
        }


    }



}
