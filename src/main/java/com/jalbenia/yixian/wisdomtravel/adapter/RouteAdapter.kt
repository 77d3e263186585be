/*
 * Binds RouteMakeBean.DataBean entries to theme rows with a title, a place count and up to three
 * preview images. contentImage, a comma-separated list of file ids, decides between a one-image
 * and a three-image layout. With no list, the count and images are cleared. A click opens the
 * theme detail page in WebActivity.
 */
package com.jalbenia.yixian.wisdomtravel.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.app.travelApiUrl
import com.jalbenia.yixian.wisdomtravel.bean.RouteMakeBean
import com.jalbenia.yixian.wisdomtravel.ui.WebActivity
import com.jalbenia.yixian.wisdomtravel.utils.GlideUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class RouteAdapter : BaseQuickAdapter<RouteMakeBean.DataBean,BaseViewHolder> {


    constructor(ResId : Int)
            : super(ResId)

    override fun convert(helper: BaseViewHolder, item: RouteMakeBean.DataBean) {

        val bigImg = helper.getView<ImageView>(R.id.iv_big_theme_item)
        val upImg = helper.getView<ImageView>(R.id.iv_up_theme_item)
        val smallImg = helper.getView<ImageView>(R.id.iv_theme_down_item)

        val countPlace = helper.getView<TextView>(R.id.tv_theme_count_item)

        helper.setText(R.id.tv_theme_title_item, "" + item.theme)
        if (item.contentImage!=null) {
            // contentImage 为逗号分隔的图片 id
            val contentImage = item.contentImage
            // split on a non-null string returns at least one element, so arr[0] always exists;
            // "a,b,c,d" gives count 4, the label "4个地方", and shows a, b and c.
            val arr = contentImage.split(",")
            val count = arr.size

            countPlace.text = "" + count + "个地方"

            // With one or two ids only the big image shows, and a second id is not displayed. Each
            // branch sets both visibilities because recycled rows keep the state of the item they
            // showed before.
            if (count < 3) {
                upImg.visibility = View.GONE
                smallImg.visibility = View.GONE

                GlideUtils.loadUrlImage("${travelApiUrl}anonVerify/account/file/url?fileId=" + arr[0], bigImg)
            } else {
                upImg.visibility = View.VISIBLE
                smallImg.visibility = View.VISIBLE

                GlideUtils.loadUrlImage("${travelApiUrl}anonVerify/account/file/url?fileId=" + arr[0], bigImg)
                GlideUtils.loadUrlImage("${travelApiUrl}anonVerify/account/file/url?fileId=" + arr[1], upImg)
                GlideUtils.loadUrlImage("${travelApiUrl}anonVerify/account/file/url?fileId=" + arr[2], smallImg)
            }
        } else {
            countPlace.text = ""
            upImg.visibility = View.GONE
            smallImg.visibility = View.GONE
            // Clears the big image so a recycled row does not keep the previous item's picture.
            bigImg.setImageDrawable(null)
        }

        helper.itemView.setOnClickListener {

            WebActivity.goWeb("https://web.travel.example/#/themeDetail/" + item.id, mContext)
        }


    }


}
