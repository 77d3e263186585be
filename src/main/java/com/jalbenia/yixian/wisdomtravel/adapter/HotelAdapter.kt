/*
 * Binds each ViewPointBean.DataBean hotel to a list row: isImgNull supplies the image URL, and
 * title, average price and description fill three TextViews. Tapping a row opens its detail2 page
 * in WebActivity, keyed by id.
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

class HotelAdapter(resId: Int) : BaseQuickAdapter<ViewPointBean.DataBean, BaseViewHolder>(resId) {
    override fun convert(helper: BaseViewHolder, item: ViewPointBean.DataBean) {

        GlideUtils.loadUrlImage(isImgNull(item),helper.getView<ImageView>(R.id.iv_hotel_ac_item))
        helper.setText(R.id.tv_name_hotel_item,"${item.title}")
        helper.setText(R.id.tv_price_hotel_ac_item,"${item.avgPrice}")
        helper.setText(R.id.tv_name_hotel_ac_item,"${item.description}")

        // A new listener is set on every bind, so a reused row opens the item it currently shows.
        helper.itemView.setOnClickListener {
            WebActivity.goWeb("https://web.tourism-portal.example/#/detail2/${item.id}",mContext)
        }
    }
}
