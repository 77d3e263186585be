/*
 * Feeds a ViewPager with one page per entry in the BannerBean's data list, and each page shows the
 * entry's picture and opens its href when tapped. Pages are inflated on demand in instantiateItem,
 * added to the container and returned as their own key object. isViewFromObject compares that key
 * by equality, and destroyItem removes the page again.
 */
package com.jalbenia.yixian.wisdomtravel.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.app.travelApiUrl
import com.jalbenia.yixian.wisdomtravel.bean.BannerBean
import com.jalbenia.yixian.wisdomtravel.ui.ExtralWebActivity
import com.jalbenia.yixian.wisdomtravel.ui.WebActivity
import com.jalbenia.yixian.wisdomtravel.utils.GlideUtils

class BannerPagerAdapter(context: Context, mBanner: BannerBean) : PagerAdapter() {
    lateinit var banner: BannerBean
    lateinit var mContext: Context

    init {
        banner = mBanner
        mContext = context
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Each page view serves as its own key, so a page matches only when view and key are the
        // same object.
        return view == obj
    }

    override fun getCount(): Int {
        return banner.data.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val temp = banner.data.get(position)

        // attachToRoot is false because the page is added to the container explicitly below.
        val layout = LayoutInflater.from(mContext).inflate(R.layout.item_banner_layout, container, false)
        val img = layout.findViewById<View>(R.id.iv_banner) as ImageView
        GlideUtils.loadUrlImage("${travelApiUrl}anonVerify/account/file/url?fileId=${temp.picture}", img)
        layout.setOnClickListener {
            // Links without "https" open in WebActivity, the rest in ExtralWebActivity
            if (!temp.href.contains("https")) {
                WebActivity.goWeb(temp.href, mContext)
            } else {
                ExtralWebActivity.goWeb(temp.href, mContext)
            }
        }
        container.addView(layout)
        return layout
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is View) {
            // Only View keys are removed, and instantiateItem only ever returns a View.
            container.removeView(obj)
        }
    }
}
