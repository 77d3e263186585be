/*
 * Binds rows that list volunteer activities. convert sets the name, a state badge whose text and
 * background follow item.state, and the participation start time.
 */
package com.jalbenia.yixian.wisdomtravel.adapter

import android.widget.TextView

import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.bean.VolunteerSubBean
import com.jalbenia.yixian.wisdomtravel.utils.ParamsUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class VolunteerInfoAdapter(resId: Int):BaseQuickAdapter<VolunteerSubBean, BaseViewHolder>(resId) {
    override fun convert(helper: BaseViewHolder, item: VolunteerSubBean) {
        // Looked up once because both the text and the background of this view are set below.
        val tvAcState = helper.getView<TextView>(R.id.btn_reportState_volunteer)
        helper.setText(R.id.tv_tilte_volunteer_item, item.name)
        // Recruiting and in progress share one background shape, while not started and ended each
        // have their own. A state outside 0 to 3 leaves the badge as the recycled row had it.
        when(item.state){
            0->{
                tvAcState.text = "未开始"
                tvAcState.setBackgroundResource(R.drawable.shape_pre_report)
            }
            1->{
                tvAcState.text = "招募中"
                tvAcState.setBackgroundResource(R.drawable.shape_start_report)
            }
            2->{
                tvAcState.text = "进行中"
                tvAcState.setBackgroundResource(R.drawable.shape_start_report)
            }
            3->{
                tvAcState.text = "已结束"
                tvAcState.setBackgroundResource(R.drawable.shape_over_report)
            }
        }
        // The prefix reads "participation time", followed by applyStartTime as formatted by
        // ParamsUtil.
        helper.setText(R.id.tv_time_volunteer_item,"参与时间: ${ParamsUtil.getInstance().LongToDateStr(item.applyStartTime)}")
    }
}
