/*
 * Shows a volunteer's profile screen: a star-level label, the user's avatar and name, and a list
 * of entries fetched from HttpManager.getVolunteerList. The star level comes from the "star"
 * intent extra, and the list request is keyed by the "id" extra. The avatar and name come from the
 * app-level userImg and userName. onCreate calls initUserInfo before getVolunteerInfo because the
 * adapter that the network callback fills is created there. Tapping ct_VolunteerInfo opens
 * UserInfoActivity with request code 5001, and the avatar is reloaded when that screen returns.
 */
package com.jalbenia.yixian.wisdomtravel.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.jalbenia.yixian.wisdomtravel.HttpManager
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.adapter.VolunteerInfoAdapter
import com.jalbenia.yixian.wisdomtravel.app.userImg
import com.jalbenia.yixian.wisdomtravel.app.userName
import com.jalbenia.yixian.wisdomtravel.base.BaseWisdomActivity
import com.jalbenia.yixian.wisdomtravel.bean.VolunteerAcBean
import com.jalbenia.yixian.wisdomtravel.bean.VolunteerSubBean
import com.jalbenia.yixian.wisdomtravel.http.HttpSubscriber
import com.jalbenia.yixian.wisdomtravel.http.OnResultCallBack
import com.jalbenia.yixian.wisdomtravel.utils.GlideUtils
import kotlinx.android.synthetic.main.activity_volunteer_info.*

class VolunteerInfoActivity : BaseWisdomActivity() {

    // Read lazily from the "id" extra on first access, which happens when getVolunteerInfo builds
    // its request and converts it with toInt.
    val _id: String by lazy { intent.getStringExtra("id") }
    lateinit var adapter: VolunteerInfoAdapter
    // Holds the "star" extra, defaulting to 0 when absent.
    var star: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_volunteer_info)
        initUserInfo()
        getVolunteerInfo()


        iv_back_common.setOnClickListener {
            finish()
        }
        ct_VolunteerInfo.setOnClickListener {
             startActivityForResult(Intent(this,UserInfoActivity::class.java),5001)
        }

    }

    private fun getVolunteerInfo() {
        // The subscriber receives the activity's lifecycle along with the callback.
        HttpManager.getVolunteerList(HttpSubscriber(object : OnResultCallBack<VolunteerAcBean> {
            override fun onSuccess(t: VolunteerAcBean) {
                // The hint stays visible for null data, an empty list or an error; only a
                // non-empty list hides it and replaces the adapter contents.
                if(t.data!=null){
                    if((t.data as MutableList<VolunteerSubBean>).size > 0){
                        tv_tip_VounteerInfo.visibility= View.GONE
                        adapter.setNewData(t.data)
                    }else{
                        tv_tip_VounteerInfo.visibility= View.VISIBLE
                    }
                }else{
                    tv_tip_VounteerInfo.visibility= View.VISIBLE
                }


            }

            override fun onError(code: Int, errorMsg: String) {
                tv_tip_VounteerInfo.visibility= View.VISIBLE
            }

        }, lifecycle),_id.toInt())
    }


    private fun initUserInfo() {
        star = intent.getIntExtra("star", 0)


        // Values outside 0 to 5 match no branch, so the label keeps whatever text the layout gave
        // it.
        when (star) {

            0 -> tv_star_Volunteer.text = "志愿者"
            1 -> tv_star_Volunteer.text = "一星志愿者"
            2 -> tv_star_Volunteer.text = "二星志愿者"
            3 -> tv_star_Volunteer.text = "三星志愿者"
            4 -> tv_star_Volunteer.text = "四星志愿者"
            5 -> tv_star_Volunteer.text = "五星志愿者"
        }
        tv_title_common.text = "志愿者个人信息"
        rw_volunteerInfo.layoutManager=LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        // Must be assigned before getVolunteerInfo's callback can run, since it is lateinit and
        // used in onSuccess.
        adapter= VolunteerInfoAdapter(R.layout.item_volunteer_ac_layout)
        adapter.bindToRecyclerView(rw_volunteerInfo)

        GlideUtils.loadCirImage(userImg,iv_volunteerInfo)
        tv_nameVolunteerInfo.text= userName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
         // Reloads for request 5001 whatever the resultCode, so the avatar shows userImg's current
         // value after UserInfoActivity closes.
         if(requestCode==5001){
             GlideUtils.loadCirImage(userImg,iv_volunteerInfo)
         }

    }

}
