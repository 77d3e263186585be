/*
 * Feeds a ViewPager with one page per hotel in the list, and each page shows the image chosen by
 * isImgNull, the title and a price line. Pages are inflated on demand, added to the container and
 * returned as their own key, and destroyItem removes them again. Tapping a page opens a detail
 * page whose path combines categoryId and id.
 */
package com.jalbenia.yixian.wisdomtravel.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.app.isImgNull
import com.jalbenia.yixian.wisdomtravel.bean.ViewPointBean
import com.jalbenia.yixian.wisdomtravel.ui.WebActivity
import com.jalbenia.yixian.wisdomtravel.utils.GlideUtils

class HotelPagerAdapter(context: Context, mBuyBean: List<ViewPointBean.DataBean>) : PagerAdapter() {
    lateinit var buyBean: List<ViewPointBean.DataBean>
    lateinit var mContext: Context

    init {
        buyBean = mBuyBean
        mContext = context
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return buyBean.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val temp = buyBean.get(position)

        val layout = LayoutInflater.from(mContext).inflate(R.layout.item_hotel_layout, container, false)
        val img = layout.findViewById<View>(R.id.iv_hotel_item) as ImageView
        val tv_title = layout.findViewById<View>(R.id.tv_title_hotel_item) as TextView
        val tv_Price = layout.findViewById<View>(R.id.tv_price_hotel_item) as TextView
        val tvCell = layout.findViewById<View>(R.id.tv_price_info_hotel_item) as TextView

        GlideUtils.loadUrlImage(isImgNull(temp), img)
        tv_title.text = temp.title
        // A price above 0 shows avgPrice, and a price of 0 or below shows 暂无价格.
        tv_Price.text = if (temp.price.toDouble() > 0.0) "${temp.avgPrice}" else "暂无价格"

        // The same zero-or-below price hides the price info view. Each page is freshly inflated,
        // so no branch has to make the view visible again.
        if (temp.price.toDouble() <= 0.0) {
            tvCell.visibility = View.GONE
        }
        layout.setOnClickListener {
            // For example, categoryId 2 and id 15 give the path #/detail2/15.
            WebActivity.goWeb("https://web.tourism-portal.example/#/detail${temp.categoryId}/${temp.id}", mContext)
        }
        container.addView(layout)
        return layout
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is View) {
            container.removeView(obj)
        }
    }
}
