/*
 * Fills each gallery row's ImageView with the picture named by a CityPicBean.DataBean's
 * resourceCode, fetched through GlideUtils from the file endpoint under travelApiUrl.
 */
package com.jalbenia.yixian.wisdomtravel.adapter

import android.widget.ImageView
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.app.travelApiUrl
import com.jalbenia.yixian.wisdomtravel.bean.CityPicBean
import com.jalbenia.yixian.wisdomtravel.utils.GlideUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class GalleryAdapter(resId: Int) : BaseQuickAdapter<CityPicBean.DataBean, BaseViewHolder>(resId) {
    override fun convert(helper: BaseViewHolder, item: CityPicBean.DataBean?) {
        var img = helper.getView<ImageView>(R.id.iv_gallery_item)
        // A null item makes item?.resourceCode null, and the template writes that as the text null
        // in fileId.
        GlideUtils.loadUrlImage("${travelApiUrl}anonVerify/account/file/url?fileId=${item?.resourceCode}", img)

    }
}
