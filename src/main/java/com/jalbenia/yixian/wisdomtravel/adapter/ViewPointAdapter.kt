/*
 * Binds ViewPointBean.DataBean scenic spots to rows showing an image from isImgNull, the title,
 * the description and the score. Clicking a row opens the spot's detail page in WebActivity.
 */
package com.jalbenia.yixian.wisdomtravel.adapter

import android.widget.ImageView

import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.app.isImgNull
import com.jalbenia.yixian.wisdomtravel.bean.ViewPointBean
import com.jalbenia.yixian.wisdomtravel.ui.WebActivity
import com.jalbenia.yixian.wisdomtravel.utils.GlideUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ViewPointAdapter : BaseQuickAdapter<ViewPointBean.DataBean,BaseViewHolder> {

    constructor(resId : Int)
            : super(resId)
    override fun convert(helper: BaseViewHolder, item: ViewPointBean.DataBean) {

        GlideUtils.loadUrlImage(
                isImgNull(item), helper.getView<ImageView>(R.id.iv_viewPoint_item))
        // Prefixing "" turns a null title or description into the text "null" rather than passing
        // null to setText.
        helper.setText(R.id.tv_name_viewPoint_item, "" + item.title)
        helper.setText(R.id.tv_content_viewPoint_item, "" + item.description)
        // The score's toString text is followed by the 分 suffix.
        helper.setText(R.id.tv_score_viewPoint, item.score.toString()+"分")

        helper.itemView.setOnClickListener {

            WebActivity.goWeb("https://web.travel.example/#/detail1/" + item.id, mContext)

        }


    }



}
