/*
 * Binds each ViewPointBean.DataBean item to one list row: an image fetched through GlideUtils from
 * the file endpoint under travelApiUrl, plus the item's description and creation time as text.
 */
package com.jalbenia.yixian.wisdomtravel.adapter

import android.widget.ImageView
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.app.travelApiUrl
import com.jalbenia.yixian.wisdomtravel.bean.ViewPointBean
import com.jalbenia.yixian.wisdomtravel.utils.GlideUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ActiveAdapter(resId: Int) : BaseQuickAdapter<ViewPointBean.DataBean, BaseViewHolder>(resId) {
    override fun convert(helper: BaseViewHolder, item: ViewPointBean.DataBean) {
        GlideUtils.loadUrlImage("${travelApiUrl}anonVerify/account/file/url?fileId=${item.minImage}", helper.getView<ImageView>(R.id.iv_active_item))
        // The string templates write a null field as the text null instead of failing.
        helper.setText(R.id.tv_content_active_item, "${item.description}")
        helper.setText(R.id.tv_time_active_item, "${item.createTime}")
    }
}
