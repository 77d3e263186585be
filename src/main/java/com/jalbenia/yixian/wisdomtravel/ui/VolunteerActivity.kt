/*
 * Shows the volunteer screen: a collapsing header that either offers a join button or shows the
 * user's volunteer card, above two tabbed VolunteerFragment lists. onCreate builds the pager and
 * listeners once. onResume asks HttpManager.isVolunteer for the current status every time the
 * activity returns to the foreground. The answer drives which header panel is shown, is kept in
 * isVolunteerBean for the info-card click, and is copied into the app-level userName, userImg and
 * volunteerid values.
 */
package com.jalbenia.yixian.wisdomtravel.ui

import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.View

import com.jalbenia.yixian.wisdomtravel.HttpManager
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.app.isFirstEnter
import com.jalbenia.yixian.wisdomtravel.app.travelApiUrl
import com.jalbenia.yixian.wisdomtravel.app.userId
import com.jalbenia.yixian.wisdomtravel.app.userImg
import com.jalbenia.yixian.wisdomtravel.app.userName
import com.jalbenia.yixian.wisdomtravel.app.volunteerid
import com.jalbenia.yixian.wisdomtravel.base.BaseWisdomActivity
import com.jalbenia.yixian.wisdomtravel.bean.IsVolunteerBean
import com.jalbenia.yixian.wisdomtravel.fragment.InstructionFragment
import com.jalbenia.yixian.wisdomtravel.fragment.VolunteerFragment
import com.jalbenia.yixian.wisdomtravel.http.HttpSubscriber
import com.jalbenia.yixian.wisdomtravel.http.OnResultCallBack
import com.jalbenia.yixian.wisdomtravel.utils.ColorUtils
import com.jalbenia.yixian.wisdomtravel.utils.GlideUtils
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_volunteer.*

import org.jetbrains.anko.startActivity

class VolunteerActivity : BaseWisdomActivity() {


    lateinit var adapter: FragmentPagerAdapter
    /**
     * Titles are matched to fragments by index through getPageTitle, so both lists must keep the
     * same length and order.
     */
    val tabTitles = mutableListOf("全部志愿服务", "正在报名")
    /**
     * Built eagerly with arguments -1 and 1; getItem hands back these same instances instead of
     * creating new ones.
     */
    val fragments = mutableListOf(
            VolunteerFragment.newInstance(-1),
            VolunteerFragment.newInstance(1)
    )

    /**
     * Records whether the header currently has its expanded look, so each style change runs once
     * per threshold crossing rather than on every offset event.
     */
    var isShow = false//顶部图片显示
    /**
     * Latest isVolunteer result; null until the first successful response.
     */
    var isVolunteerBean: IsVolunteerBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_volunteer)
        initView()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onCreate means the header is refreshed each time the
        // activity resumes, including after coming back from VolunteerApplyActivity.
        isPassCheck()
    }

    /**
     * With an empty userId no request is sent and the header keeps whatever it last showed.
     */
    private fun isPassCheck() {//登录之后判断是否是志愿者
        if (com.jalbenia.yixian.wisdomtravel.app.userId.isNotEmpty()) {
            HttpManager.isVolunteer(HttpSubscriber(object : OnResultCallBack<IsVolunteerBean> {
                override fun onSuccess(t: IsVolunteerBean) {
                    isVolunteerBean = t
                    // An unsuccessful response and a successful one with null data end in the same
                    // join state: button enabled, label reset and volunteerid cleared.
                    if (!t.success) {
                        switcher_volunteer.displayedChild = 0//显示加入志愿者
                        ll_btn_apply_volunteer.isEnabled = true
                        ll_btn_apply_volunteer.setBackgroundResource(R.drawable.shape_bg__volunteer_checking)
                        tv_join_volunteer.text = "立即加入"
                        volunteerid = ""
                    } else {
                        if (t.data == null) {
                            switcher_volunteer.displayedChild = 0//显示加入志愿者
                            ll_btn_apply_volunteer.isEnabled = true
                            ll_btn_apply_volunteer.setBackgroundResource(R.drawable.shape_bg__volunteer_checking)
                            tv_join_volunteer.text = "立即加入"
                            volunteerid = ""
                        } else {
                            // audit 0 keeps the join panel but disables the button as a pending
                            // notice; audit 1 switches to the profile panel; any other value
                            // leaves the views and volunteerid as they were.
                            when (t.data?.audit) {
                                0 -> {//申请表审核中
                                    switcher_volunteer.displayedChild = 0
                                    ll_btn_apply_volunteer.isEnabled = false
                                    ll_btn_apply_volunteer.setBackgroundResource(R.drawable.shape_bg__volunteer_checking)//申请表正在审核
                                    tv_join_volunteer.text = "申请表已提交，审核中"
                                    volunteerid = ""
                                }
                                1 -> {//用户信息
                                    switcher_volunteer.displayedChild = 1
                                    GlideUtils.loadCirImage("${travelApiUrl}anonVerify/account/file/url?fileId=${t.data?.imageId}", iv_headImg_volunteer)
                                    // A null hours value is shown as 0.
                                    tv_servicetime_volunteer.text = if (t.data?.hours != null) "${t.data?.hours}" else "0"
                                    tv_serviceCount_volunteer.text = "${t.data?.count}"
                                    tv_username_volunteer.text = t.data?.name
                                    // Copies the name and avatar URL into the app-level userName
                                    // and userImg.
                                    userName = t.data?.name.toString()
                                    userImg = "${travelApiUrl}anonVerify/account/file/url?fileId=${t.data?.imageId}"//用户头像
                                    // volunteerid is only overwritten when an id is present, so a
                                    // missing id keeps the previous value.
                                    if (t.data?.id != null) volunteerid = t.data?.id!!
                                    // star 0 to 5 picks the rank label; any other value leaves the
                                    // previous label in place.
                                    when (t.data?.star) {
                                        0 -> tv_volunteerStar.text = "志愿者"
                                        1 -> tv_volunteerStar.text = "一星志愿者"
                                        2 -> tv_volunteerStar.text = "二星志愿者"
                                        3 -> tv_volunteerStar.text = "三星志愿者"
                                        4 -> tv_volunteerStar.text = "四星志愿者"
                                        5 -> tv_volunteerStar.text = "五星志愿者"
                                    }
                                }
                            }
                        }
                    }
                }

                // On failure only volunteerid is cleared; the header views keep their last state.
                override fun onError(code: Int, errorMsg: String) {
                    volunteerid = ""
                }
            }, lifecycle), if (com.jalbenia.yixian.wisdomtravel.app.userId.isNotEmpty()) com.jalbenia.yixian.wisdomtravel.app.userId else "")
        }
    }

    private fun initView() {
        StatusBarUtil.setTranslucentForImageView(this, 0, rt_top_volunteer)
        ColorUtils.setLightMode(this)
        //显示提示
        if (isFirstEnter) {
            // isFirstEnter is cleared right after the check, so the instruction dialog opens
            // automatically only on the first entry; the rule link below can still open it later.
            InstructionFragment.newInstance().show(supportFragmentManager)
        }
        isFirstEnter = false

        // getCount follows fragments.size, so adding a tab means adding to both fragments and
        // tabTitles.
        adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return tabTitles[position]
            }
        }
        pager_volunteer.adapter = adapter
        // Called after the adapter is set so the tabs take their labels from getPageTitle.
        tab_volunteer.setupWithViewPager(pager_volunteer)

    }

    private fun initListener() {
        iv_back_volunteer.setOnClickListener {
            finish()
        }
        // -426 is the switch point: for example, offset -500 while isShow is true shows the title,
        // white scrim and dark rule text and sets isShow false; scrolling back to -300 restores
        // the transparent look. An offset of exactly -426 matches neither branch.
        appBar_volunteer.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                if (verticalOffset < -426 && isShow) {
                    tv_title_volunteer.visibility = View.VISIBLE
                    isShow = false
                    toobar_volunteer.setStatusBarScrimColor(resources.getColor(R.color.white))
                    tv_volunteer_rule.setTextColor(resources.getColor(R.color.color_333))
                } else if (!isShow && verticalOffset > -426) {
                    isShow = true
                    tv_title_volunteer.visibility = View.GONE
                    toobar_volunteer.setStatusBarScrimColor(resources.getColor(R.color.color_translate))
                    tv_volunteer_rule.setTextColor(resources.getColor(R.color.white))
                }
            }

        })
        // Without a logged-in userId a tip dialog asks the user to log in instead of opening the
        // application form.
        ll_btn_apply_volunteer.setOnClickListener {
            if (com.jalbenia.yixian.wisdomtravel.app.userId.isNotEmpty()) startActivity<VolunteerApplyActivity>() else showTipDialog(this, "请先登录")
        }

        ct_volunteerInfo_volunteer.setOnClickListener {
            // Reads id and star from the stored isVolunteer result, so it expects isVolunteerBean
            // and its data to have been loaded.
            startActivity<VolunteerInfoActivity>("id" to isVolunteerBean?.data?.id!!, "star" to isVolunteerBean!!.data!!.star)
        }
        // Opens the same instruction dialog as the first entry, whatever isFirstEnter holds.
        tv_volunteer_rule.setOnClickListener {
            InstructionFragment.newInstance().show(supportFragmentManager)

        }
    }
}
