/*
 * Binds ThemeBean.DataBean entries to theme rows: the title, a place count and up to three preview
 * images from contentImage's comma-separated file ids. It makes the same layout choice as
 * RouteAdapter, passes mContext to each image load and opens the theme detail page in WebActivity
 * on click.
 */
package com.jalbenia.yixian.wisdomtravel.adapter

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.app.travelApiUrl
import com.jalbenia.yixian.wisdomtravel.bean.ThemeBean
import com.jalbenia.yixian.wisdomtravel.ui.WebActivity
import com.jalbenia.yixian.wisdomtravel.utils.GlideUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ThemeFunAdapter : BaseQuickAdapter<ThemeBean.DataBean, BaseViewHolder> {

    constructor(ResId: Int)
            : super(ResId)

    override fun convert(helper: BaseViewHolder, item: ThemeBean.DataBean) {

        val bigImg = helper.getView<ImageView>(R.id.iv_big_theme_item)
        val upImg = helper.getView<ImageView>(R.id.iv_up_theme_item)
        val smallImg = helper.getView<ImageView>(R.id.iv_theme_down_item)

        val countPlace = helper.getView<TextView>(R.id.tv_theme_count_item)

        helper.setText(R.id.tv_theme_title_item, "" + item.theme)
        if (item.contentImage != null) {
            // contentImage 为逗号分隔的图片 id
            val contentImage = item.contentImage
            val arr = contentImage.split(",")
            // count is the number of ids; split on a non-null string returns at least one element,
            // so arr[0] always exists.
            val count = arr.size

            countPlace.text = "" + count + "个地方"

            // Fewer than three ids hide the two small views and show only the first id. Three or
            // more show the first three: five ids label the row "5个地方" but show ids one to three.
            if (count < 3) {
                upImg.visibility = View.GONE
                smallImg.visibility = View.GONE

                GlideUtils.loadUrlImage(mContext,"${travelApiUrl}anonVerify/account/file/url?fileId=" + arr[0], bigImg)
            } else {
                upImg.visibility = View.VISIBLE
                smallImg.visibility = View.VISIBLE

                GlideUtils.loadUrlImage(mContext,"${travelApiUrl}anonVerify/account/file/url?fileId=" + arr[0], bigImg)
                GlideUtils.loadUrlImage(mContext,"${travelApiUrl}anonVerify/account/file/url?fileId=" + arr[1], upImg)
                GlideUtils.loadUrlImage(mContext,"${travelApiUrl}anonVerify/account/file/url?fileId=" + arr[2], smallImg)
            }
        } else {
            // Resets the count and all three image areas so a recycled row shows nothing from its
            // previous item.
            countPlace.text = ""
            upImg.visibility = View.GONE
            smallImg.visibility = View.GONE
            bigImg.setImageDrawable(null)
        }

        // Logs the detail URL on every bind, so rows scrolled back into view log again.
        Log.i("ThemeDetail","themeDetail---------------"+("https://web.travel.example/#/themeDetail/" + item.id))

        helper.itemView.setOnClickListener {

            WebActivity.goWeb("https://web.travel.example/#/themeDetail/" + item.id, mContext)
        }


    }


}
