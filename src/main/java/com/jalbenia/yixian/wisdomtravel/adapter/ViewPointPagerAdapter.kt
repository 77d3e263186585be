/*
 * Feeds a ViewPager one page per entry of buyBean.data. instantiateItem inflates a page, fills in
 * the image, the title and a rating derived from half the score, and makes a tap open a web detail
 * page. It adds the page to the container and returns that same view, which isViewFromObject and
 * destroyItem then rely on.
 */
package com.jalbenia.yixian.wisdomtravel.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.app.isImgNull
import com.jalbenia.yixian.wisdomtravel.bean.ViewPointBean
import com.jalbenia.yixian.wisdomtravel.ui.WebActivity
import com.jalbenia.yixian.wisdomtravel.utils.GlideUtils

class ViewPointPagerAdapter(context:Context, mBuyBean: ViewPointBean):PagerAdapter() {
    var mContext:Context = context
    var buyBean:ViewPointBean = mBuyBean
    /**
     * The key is the inflated view that instantiateItem returns, so plain equality identifies the
     * page.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return buyBean.data.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val element = buyBean.data.get(position)
        // Inflated with attachToRoot false because addView below attaches it explicitly.
        val layoutRes = LayoutInflater.from(mContext).inflate(R.layout.item_hot_viewpoint_layout, container, false)
        val img = layoutRes.findViewById<View>(R.id.iv_hotViewPoint_item) as ImageView
        val tv_title = layoutRes.findViewById<View>(R.id.tv_title_hotViewPoint_item) as TextView
        val ratingBar = layoutRes.findViewById<View>(R.id.ratingBar_mainFrg) as RatingBar
        val tv_Score = layoutRes.findViewById<View>(R.id.tv_starScore) as TextView
        GlideUtils.loadUrlImage(isImgNull(element), img)
        tv_title.text = element.title
        // Star count and rating both use the integer part halved with truncation, so a score of
        // 7.x shows 3 of 3 stars.
        ratingBar.numStars = element.score.toInt() / 2
        ratingBar.rating = (element.score.toInt() / 2).toFloat()
        // An integer part of 0 (for example 0.6) counts as unrated and gets the smaller muted
        // style.
        if (element.score.toInt() == 0) {
            tv_Score.setTextColor(mContext.resources.getColor(R.color.color_unsle_status))
            tv_Score.textSize = 13f
        } else {
            tv_Score.setTextColor(mContext.resources.getColor(R.color.color_ratingBar))
            tv_Score.textSize = 16f
            tv_Score.text = "" + (element.score / 2).toFloat()
        }
        // The same test as above picks the text shown: the halved score, or the "no rating yet"
        // placeholder.
        val sequence = if (element.score.toInt() != 0) {
            "" + (element.score / 2).toFloat()
        } else "暂无评分"
        tv_Score.text = sequence
        layoutRes.setOnClickListener{
            // The detail URL is built from the item's categoryId and id.
            WebActivity.goWeb("https://ly.travelportal.example/#/detail${element.categoryId}/${element.id}", mContext)
        }
        // Without this call the page would be returned but never displayed.
        container.addView(layoutRes)
        return layoutRes
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` is View) {
            container.removeView(`object`)
        }
    }
}
