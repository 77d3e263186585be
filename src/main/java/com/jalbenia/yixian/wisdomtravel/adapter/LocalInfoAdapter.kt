/*
 * Shows ThemeBean.DataBean entries as news rows. convert loads the item's image by file id and
 * fills the theme text and the formatted creation date. It also makes the whole row open the
 * item's news detail page through WebActivity.
 */
package com.jalbenia.yixian.wisdomtravel.adapter

import android.widget.ImageView

import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.app.travelApiUrl
import com.jalbenia.yixian.wisdomtravel.bean.ThemeBean
import com.jalbenia.yixian.wisdomtravel.ui.WebActivity
import com.jalbenia.yixian.wisdomtravel.utils.GlideUtils
import com.jalbenia.yixian.wisdomtravel.utils.ParamsUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class LocalInfoAdapter : BaseQuickAdapter<ThemeBean.DataBean,BaseViewHolder>{

    constructor(resId : Int)
            : super(resId)

    override fun convert(helper: BaseViewHolder, item: ThemeBean.DataBean) {

        val img = helper.getView<ImageView>(R.id.iv_active_item)

        // The image field holds a file id, appended to the anonymous file endpoint under
        // travelApiUrl.
        GlideUtils.loadUrlImage("${travelApiUrl}anonVerify/account/file/url?fileId=" + item.image, img)

        helper.setText(R.id.tv_content_active_item, item.theme)
        // createDate must be non-null here, since the !! throws NullPointerException otherwise;
        // ParamsUtil formats it into the date text.
        helper.setText(R.id.tv_time_active_item, "" + ParamsUtil.getInstance().LongToDateStr(item.createDate!!))
        helper.itemView.setOnClickListener {
            WebActivity.goWeb("https://web.travel.example/#/newsDetail/" + item.id, mContext)
        }

    }
}
