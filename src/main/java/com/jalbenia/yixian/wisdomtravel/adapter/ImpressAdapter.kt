/*
 * Binds each CityPicBean.DataBean to a one-image row: convert, run for every bound position,
 * passes the URL from isImgNull(item) to GlideUtils for iv_impress_item.
 */
package com.jalbenia.yixian.wisdomtravel.adapter

import android.widget.ImageView

import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.app.isImgNull
import com.jalbenia.yixian.wisdomtravel.bean.CityPicBean
import com.jalbenia.yixian.wisdomtravel.utils.GlideUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/***
 * 城市 Impress 页适配器
 * ***/
class ImpressAdapter : BaseQuickAdapter<CityPicBean.DataBean,BaseViewHolder> {

    /**
     * resId is the row layout that BaseQuickAdapter inflates for each item.
     */
    constructor(resId : Int)
            : super(resId)

    override fun convert(helper: BaseViewHolder, item: CityPicBean.DataBean) {

        val img = helper.getView<ImageView>(R.id.iv_impress_item)
        GlideUtils.loadUrlImage(isImgNull(item), img)

    }
}
