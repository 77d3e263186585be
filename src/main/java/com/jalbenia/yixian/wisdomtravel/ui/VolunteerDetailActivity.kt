/*
 * Shows one volunteer activity and manages a single sign-up button whose enabled flag and label
 * follow the activity's state and the user's registration. onCreate reads id, sign and state from
 * the intent and sets the button's first label. For states 1 and 2 it then asks the server whether
 * the current volunteer is already registered, and that async answer may replace the label.
 * Tapping the button checks login and volunteer identity before reportVolunteer, whose callbacks
 * map server codes to labels. Every request passes the activity's lifecycle to HttpSubscriber and
 * sends _id parsed as an integer.
 */
package com.jalbenia.yixian.wisdomtravel.ui

import android.os.Bundle
import com.jalbenia.yixian.wisdomtravel.HttpManager
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.app.travelApiUrl
import com.jalbenia.yixian.wisdomtravel.app.userId
import com.jalbenia.yixian.wisdomtravel.app.volunteerid
import com.jalbenia.yixian.wisdomtravel.base.BaseWisdomActivity
import com.jalbenia.yixian.wisdomtravel.bean.VolunteerBooleanBean
import com.jalbenia.yixian.wisdomtravel.bean.VolunteerDetailBean
import com.jalbenia.yixian.wisdomtravel.bean.VolunteerReportBean
import com.jalbenia.yixian.wisdomtravel.http.HttpSubscriber
import com.jalbenia.yixian.wisdomtravel.http.OnResultCallBack
import com.jalbenia.yixian.wisdomtravel.utils.GlideUtils
import com.jalbenia.yixian.wisdomtravel.utils.ParamsUtil
import kotlinx.android.synthetic.main.activity_volunteer_detail.*

class VolunteerDetailActivity : BaseWisdomActivity() {

    // Read lazily on first use. Callers must put a numeric string under "id", because each request
    // parses it with Integer.parseInt, which throws on a missing or non-numeric value.
    private val _id by lazy { intent.getStringExtra("id") }
    // Defaults to -1 when the extra is absent. -1 matches no branch below, so the button keeps the
    // state set in the layout.
    var sign = 0
    // Defaults to 0 when the extra is absent, and the sign 0 branch treats 0 as unknown state.
    var state = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_volunteer_detail)
        sign = intent.getIntExtra("sign", -1)
        //state -> 1：未开始 2：进行中 3：已结束
        state = intent.getIntExtra("state", 0)
        iv_back_common.setOnClickListener { finish() }
        tv_title_common.text = "志愿服务详情"
        // With sign 1 the button is disabled in every case. It shows the full label unless state
        // is 3, which shows the ended label.
        when (sign) {
            0 -> {
                // These defaults survive only when state is outside 0 to 3, for example 4 leaves
                // the button enabled with the sign-up label.
                btn_report_VolunteerDetail.isEnabled = true
                btn_report_VolunteerDetail.text = "报名参加"
                when (state) {
                    0 -> { //未获取到活动状态
                        btn_report_VolunteerDetail.isEnabled = false
                        btn_report_VolunteerDetail.text = "未开始"
                    }
                    1 ->  //未开始
                    {
                        btn_report_VolunteerDetail.isEnabled = true
                        btn_report_VolunteerDetail.text = "报名参加"
                        // Only states 1 and 2 query the registration status. The reply arrives
                        // later and overwrites the label set just above.
                        isReportAc()
                    }
                    2 -> //进行中
                    {
                        btn_report_VolunteerDetail.isEnabled = true
                        btn_report_VolunteerDetail.text = "报名参加"
                        isReportAc()
                    }
                    3 -> //已结束
                    {
                        btn_report_VolunteerDetail.isEnabled = false
                        btn_report_VolunteerDetail.text = "已结束"
                    }
                }
            }
            1 -> {
                if (state != 3) {
                    btn_report_VolunteerDetail.isEnabled = false
                    btn_report_VolunteerDetail.text = "已报满"
                } else {
                    btn_report_VolunteerDetail.isEnabled = false
                    btn_report_VolunteerDetail.text = "已结束"
                }
            }
        }
        // Runs whatever sign and state are, so the details load even when the button is disabled.
        getVolunteerDetail()
        // Login is checked before volunteer status, so a logged-out user never sees the volunteer
        // message. The call passes false, so reportVolunteer's callbacks show their tip dialogs.
        btn_report_VolunteerDetail.setOnClickListener() {
            val userid = com.jalbenia.yixian.wisdomtravel.app.userId
            if (userid.isEmpty()) {
                showTipDialog(this, "您还未登录，请登录后再报名")
            } else {
                if (volunteerid.isEmpty()) {
                    showTipDialog(this, "您还不是志愿者")
                } else reportVolunteer(false) //报名志愿活动接口
            }
        }
    }

    // Sends nothing when volunteerid is empty, leaving the label from onCreate. A success flag of
    // true disables the button as registered. Errors are ignored, so the label stays as onCreate
    // left it.
    fun isReportAc() {
        if (volunteerid.isNotEmpty()) {
            HttpManager.isReportVolunteerAc(
                HttpSubscriber(object : OnResultCallBack<VolunteerBooleanBean> {
                    override fun onSuccess(t: VolunteerBooleanBean) {
                        if (t.success) {
                            btn_report_VolunteerDetail.isEnabled = false
                            btn_report_VolunteerDetail.text = "已报名"
                        } else {
                            btn_report_VolunteerDetail.isEnabled = true
                            btn_report_VolunteerDetail.text = "报名参加"
                        }
                    }

                    override fun onError(code: Int, errorMsg: String) {

                    }

                }, lifecycle), Integer.parseInt(_id)
            )
        }
    }

    //绑定报名志愿服务活动
    private fun reportVolunteer(isclick: Boolean) {
        // onSuccess applies t.success first and t.code second. A code of 2 to 5 therefore
        // overrides the success label, for example success=true with code=3 ends as the full
        // label. A null success skips the first step.
        HttpManager.reportActivity(
            HttpSubscriber(object : OnResultCallBack<VolunteerReportBean> {
                override fun onSuccess(t: VolunteerReportBean) {
                    t.success?.let { if (it) { btn_report_VolunteerDetail.isEnabled = false
                        btn_report_VolunteerDetail.text = "报名成功" }
                    else {
                        btn_report_VolunteerDetail.isEnabled = false
                        btn_report_VolunteerDetail.text = "已报名"
                    }
                    }
                    when (t.code) {
                        2 -> { //审核中
                            btn_report_VolunteerDetail.isEnabled = false
                            btn_report_VolunteerDetail.text = "审核中"
                        }
                        3 -> { //人数爆满
                            btn_report_VolunteerDetail.isEnabled = false
                            btn_report_VolunteerDetail.text = "已报满"
                        }
                        4 -> { //用户不存在
                            btn_report_VolunteerDetail.isEnabled = false
                            btn_report_VolunteerDetail.text = "用户不存在"
                        }
                        5 -> { //用户已注销
                            btn_report_VolunteerDetail.isEnabled = false
                            btn_report_VolunteerDetail.text = "用户已注销"
                        }
                    }
                    // The !! throws if the response carries no errMsg.
                    if (!isclick) showTipDialog(this@VolunteerDetailActivity, t.errMsg!!)
                }

                // The dialog is shown before the code mapping. For codes other than 2 to 5, the
                // button changes only when the message exactly equals the already-registered text;
                // otherwise it keeps its current state.
                override fun onError(code: Int, errorMsg: String) {
                    if (!isclick) showTipDialog(this@VolunteerDetailActivity, errorMsg)
                    when (code) {
                        2 -> { //审核中
                            btn_report_VolunteerDetail.isEnabled = false
                            btn_report_VolunteerDetail.text = "审核中"
                        }
                        3 -> { //人数爆满
                            btn_report_VolunteerDetail.isEnabled = false
                            btn_report_VolunteerDetail.text = "已报满"
                        }
                        4 -> { //用户不存在
                            btn_report_VolunteerDetail.isEnabled = false
                            btn_report_VolunteerDetail.text = "用户不存在"
                        }
                        5 -> { //用户已注销
                            btn_report_VolunteerDetail.isEnabled = false
                            btn_report_VolunteerDetail.text = "用户已注销"
                        }
                        else -> {
                            //重复报名
                            if (errorMsg == "您已报名") {
                                btn_report_VolunteerDetail.isEnabled = false
                                btn_report_VolunteerDetail.text = "已报名"
                            }
                        }
                    }
                }
            }, lifecycle), Integer.parseInt(_id), volunteerid
        )
    }

    /**
     * 志愿活动详情
     */
    private fun getVolunteerDetail() {
        // The loading dialog opened here is closed in both callbacks below.
        showDialog()
        HttpManager.getVolunteerDetail(
            HttpSubscriber(object : OnResultCallBack<VolunteerDetailBean> {
                override fun onSuccess(t: VolunteerDetailBean) {
                    hideDialog()
                    // These string templates render a null data or null field as the text "null".
                    tv_title_volunteerDetail.text = "${t.data?.name}"
                    tv_part_detail.text = "主办单位：${t.data?.sponsor}"
                    // The image is fetched through the file-URL endpoint under travelApiUrl, with
                    // the image field as the fileId query value.
                    GlideUtils.loadUrlImage(
                        this@VolunteerDetailActivity, "${travelApiUrl}anonVerify/" +
                                "account/file/url?fileId=${t.data?.image}", iv_volunteer_detail
                    )
                    tvDec_detail_volunteer.text = "${t.data?.describe}"
                    tv_timeVolunteerDetail.text =
                        "${ParamsUtil.getInstance().LongToDateStr(t.data?.activityStartTime)}"
                    tv_phone_volunteerDetail.text = "${t.data?.principalPhone}"
                    tv_timeServiceDetail.text = "${t.data?.serviceHour}" + "小时"
                    tv_serviceAds_detail.text = "${t.data?.address}"
                    // A limit of exactly 100000 is shown as the unlimited label. Any other value
                    // gets the person suffix, for example 30 becomes "30人".
                    tv_pepleCount.text =
                        (if (t.data?.peopleLimit == 100000) "不限"
                        else "${t.data?.peopleLimit}" + "人")
                }

                override fun onError(code: Int, errorMsg: String) {
                    hideDialog()
                    // On failure only the error dialog appears. The detail views keep whatever the
                    // layout put in them.
                    showErrorDialog(this@VolunteerDetailActivity, errorMsg)
                }

            }, lifecycle), Integer.parseInt(_id)
        )
    }
}
