/*
 * Binds RaiderBean.DataBean strategy posts to social feed rows. convert loads the cover and author
 * images by file id and fills the title, nickname, comment count, isLike value and day-formatted
 * date. It sets a label from isGood and opens the strategy detail page in WebActivity when the row
 * is clicked.
 */
package com.jalbenia.yixian.wisdomtravel.adapter

import android.widget.ImageView
import android.widget.TextView

import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.app.travelApiUrl
import com.jalbenia.yixian.wisdomtravel.bean.RaiderBean
import com.jalbenia.yixian.wisdomtravel.ui.WebActivity
import com.jalbenia.yixian.wisdomtravel.utils.GlideUtils
import com.jalbenia.yixian.wisdomtravel.utils.ParamsUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SocialRaiderAdapter : BaseQuickAdapter<RaiderBean.DataBean,BaseViewHolder> {

    constructor(resId : Int)
            : super(resId)

    override fun convert(helper: BaseViewHolder, item: RaiderBean.DataBean) {

        val tvType = helper.getView<TextView>(R.id.tv_label_social_item)

        // Both image fields are file ids appended to the file endpoint under travelApiUrl.
        GlideUtils.loadUrlImage(mContext,"${travelApiUrl}anonVerify/account/file/url?fileId=" + item.image, helper.getView<ImageView>(R.id.iv_social_item))
        GlideUtils.loadCirImage("${travelApiUrl}anonVerify/account/file/url?fileId=" + item.userImage, helper.getView<ImageView>(R.id.iv_head_social_item))

        helper.setText(R.id.tv_social_content_item, item.strategyTitle)
        helper.setText(R.id.tv_name_social_item, item.userNickname)
        helper.setText(R.id.tv_msg_social_item, "" + item.commentNum)
        helper.setText(R.id.tv_click_social_item, "" + item.isLike)
        // createDate must be non-null; the !! throws NullPointerException otherwise.
        helper.setText(R.id.tv_time_social_item, "" + ParamsUtil.getInstance().LongToDateStrUtilDay(
                item.createDate!!
        ))

        helper.itemView.setOnClickListener {

            WebActivity.goWeb("https://web.travel.example/#/travelStrategy/travelStrategyInfo/" + item.id, mContext)

        }

        // isGood equal to 1 gives the label 精华, and any other value, 0 included, gives 新人. Both
        // branches set the text, so a recycled row never keeps an old label.
        if (item.isGood == 1) {
            tvType.text = "精华"
            tvType.setBackgroundResource(R.drawable.shape_bg_social_item_one)
        } else {
            tvType.text = "新人"
            tvType.setBackgroundResource(R.drawable.shape_bg_social_item_one)
        }

    }


}
