/*
 * Binds each WenLvAcBean.DataBean activity to a list row: its image from the file endpoint under
 * travelApiUrl, its name, its price, a status badge and its time span from ParamsUtil. Tapping a
 * row opens the activity's detail3 page in WebActivity, keyed by its id.
 */
package com.jalbenia.yixian.wisdomtravel.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.app.travelApiUrl
import com.jalbenia.yixian.wisdomtravel.bean.WenLvAcBean
import com.jalbenia.yixian.wisdomtravel.ui.WebActivity
import com.jalbenia.yixian.wisdomtravel.utils.GlideUtils
import com.jalbenia.yixian.wisdomtravel.utils.ParamsUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CulturalTravelAdapter(resId: Int) : BaseQuickAdapter<WenLvAcBean.DataBean, BaseViewHolder>(resId) {
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: WenLvAcBean.DataBean) {
        GlideUtils.loadUrlImage("${travelApiUrl}anonVerify/account/file/url?fileId=${item.image}", helper.getView<ImageView>(R.id.iv_local_item))
        var stateAc = helper.getView<TextView>(R.id.tv_state_report_WenLv)
        helper.setText(R.id.tv_social_local_item, item.activityName)
        // A price of 0 shows 免费, and any other value gets 元 appended, e.g. 30 becomes 30元.
        helper.setText(R.id.tv_free_WenLv_item, if (item.activityPrice == 0) "免费" else item.activityPrice.toString() + "元")

        // Status 2 and status 3 each show the badge with their own text and background. Any other
        // status hides the badge with GONE, which also clears a badge left visible in a reused
        // row.
        when (item.activityStatus) {
            2 -> {
                stateAc.text = "报名中"
                stateAc.setBackgroundResource(R.drawable.shape_bg_social_item_two)
                stateAc.visibility = View.VISIBLE
            }
            3 -> {
                stateAc.text = "人数已满"
                stateAc.setBackgroundResource(R.drawable.shape_theme_item)
                stateAc.visibility = View.VISIBLE
            }
            else -> {
                stateAc.visibility = View.GONE
            }
        }
        helper.setText(R.id.tv_time_local_item, "${ParamsUtil.getInstance().timeSpan(item.activityStartTime, item.activityEndTime)}")

        helper.itemView.setOnClickListener {
            WebActivity.goWeb("https://web.tourism-portal.example/#/detail3/${item.id}", mContext)
        }
    }
}
