/*
 * Binds each volunteer activity row in a BaseQuickAdapter list. convert fills in the name, the
 * address, the start date with service hours, a remote image and a state label, and sets a tap
 * handler that opens that item's detail screen.
 */
package com.jalbenia.yixian.wisdomtravel.adapter

import android.widget.ImageView
import android.widget.TextView

import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.app.travelApiUrl
import com.jalbenia.yixian.wisdomtravel.bean.VolunteerBean
import com.jalbenia.yixian.wisdomtravel.ui.VolunteerDetailActivity
import com.jalbenia.yixian.wisdomtravel.utils.GlideUtils
import com.jalbenia.yixian.wisdomtravel.utils.ParamsUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import org.jetbrains.anko.startActivity

class VolunteerAdapter(layoutResId: Int) : BaseQuickAdapter<VolunteerBean.DataBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: VolunteerBean.DataBean) {
        // String templates render a null name or address as the text "null".
        helper.setText(R.id.tv_title_volunteer_item, "${item.name}")
                .setText(R.id.tv_discribe_volunteer_item, "${item.address}")
                .setText(R.id.tv_time_volunteer_item, "${ParamsUtil.getInstance().LongToDateStr(item.activityStartTime)}${" "}${item.serviceHour}${"小时"}")
        // The image is fetched by file id from the file endpoint under travelApiUrl.
        GlideUtils.loadUrlImage("${travelApiUrl}anonVerify/account/file/url?fileId=" + item.image, helper.getView<ImageView>(R.id.iv_volunteer_item))
        // States 0 to 3 map to not started, recruiting, in progress and ended. Any other value
        // sets no text, so a recycled row keeps its previous label.
        when (item.state) {
            0 -> helper.getView<TextView>(R.id.btn_report_volunteer_item).text = "未开始"
            1 -> helper.getView<TextView>(R.id.btn_report_volunteer_item).text = "招募中"
            2 -> helper.getView<TextView>(R.id.btn_report_volunteer_item).text = "进行中"
            3 -> helper.getView<TextView>(R.id.btn_report_volunteer_item).text = "已结束"
        }
        helper.itemView.setOnClickListener {
            // Passes id, sign and state as intent extras through Anko's startActivity.
            mContext.startActivity<VolunteerDetailActivity>("id" to item.id,"sign" to item.sign, "state" to item.state)
        }
    }
}
