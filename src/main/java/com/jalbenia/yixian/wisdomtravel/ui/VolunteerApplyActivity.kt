/*
 * Runs the volunteer application form. The user fills text fields, picks a sex and a birth date,
 * adds an avatar and photographs both sides of an ID card, then submits. The avatar goes camera or
 * gallery, then crop, then upload. The ID card photos come back from IdentityCameraActivity as
 * file ids. All results arrive in onActivityResult, keyed by request code, and are kept in
 * headImg, idCardFront and idCardBack. Submission first checks that the fields and all three
 * images are present. Otherwise it marks what is missing, and if nothing is missing it sends
 * flatMap through HttpManager.reportVolunteer.
 */
package com.jalbenia.yixian.wisdomtravel.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.RelativeLayout
import com.jalbenia.yixian.wisdomtravel.HttpManager
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.app.MyApplication
import com.jalbenia.yixian.wisdomtravel.app.hintSetInit
import com.jalbenia.yixian.wisdomtravel.app.getUserId
import com.jalbenia.yixian.wisdomtravel.app.getUserPhone
import com.jalbenia.yixian.wisdomtravel.app.isInfoELack
import com.jalbenia.yixian.wisdomtravel.app.travelApiUrl
import com.jalbenia.yixian.wisdomtravel.base.BaseWisdomActivity
import com.jalbenia.yixian.wisdomtravel.bean.ImgUpBean
import com.jalbenia.yixian.wisdomtravel.bean.VolunteerReportBean
import com.jalbenia.yixian.wisdomtravel.http.HttpSubscriber
import com.jalbenia.yixian.wisdomtravel.http.OnResultCallBack
import com.jalbenia.yixian.wisdomtravel.loading.CommitDialog
import com.jalbenia.yixian.wisdomtravel.utils.FileUtil
import com.jalbenia.yixian.wisdomtravel.utils.GlideUtils
import com.jalbenia.yixian.wisdomtravel.utils.ParamsUtil
import com.jalbenia.yixian.wisdomtravel.weight.datepicker.DatePickerDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import kotlinx.android.synthetic.main.activity_volunteer_apoly.*
import java.io.File
import java.util.HashMap

/**
 * Request codes used with startActivityForResult: 100 camera, 101 gallery, 102 crop, 2000 ID card
 * front, 2001 ID card back.
 */
class VolunteerApplyActivity : BaseWisdomActivity() {
    /**
     * Holds the most recent date picker; each showDateDialog call replaces it with a newly built
     * dialog.
     */
    private var dateDialog: Dialog? = null
    /**
     * Avatar id sent as "imageId". The camera and gallery results set it from an "imgUrl" extra
     * when one is present, and a successful upload in upImg overwrites it with the server's data.
     * It must be non-empty for the form to submit.
     */
    var headImg: String? = null
    /**
     * Set only from a non-empty "imgUrl" returned for request 2000, and sent as "cardFrontImage".
     */
    var idCardFront: String? = null
    /**
     * Set only from a non-empty "imgUrl" returned for request 2001, and sent as
     * "cardReverseImage".
     */
    var idCardBack: String? = null
    /**
     * Assigned in onCreate before any listener exists. Every camera capture in this activity
     * instance writes to this same file, and result 100 crops from it.
     */
    lateinit var tempFile: File
    /**
     * Request body for reportVolunteer. It is reused across submissions and cleared at the start
     * of each one.
     */
    var flatMap: HashMap<String?, Any?> = HashMap<String?, Any?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_volunteer_apoly)
        // The path is external storage plus "/image/", passed through FileUtil.checkDirPath. The
        // file name is the current millis plus ".jpg", so a millis value of 1234 gives "1234.jpg".
        val file = Environment.getExternalStorageDirectory()
        val storePath: String = FileUtil.checkDirPath(file.getPath() + "/image/")
        val imageName: String = System.currentTimeMillis()
            .toString() + ".jpg"
        tempFile = File(storePath, imageName)
        // Must be created before initListener, because the submission success callback uses this
        // lateinit field.
        commitDialog = CommitDialog(this)

        initListener()
    }

    /**
     * Declared here but initialized in onCreate; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var commitDialog: CommitDialog
    private fun initListener() {
        ivback_volunteer_apply.setOnClickListener {
            finish()
        }
        /**
         * 提交志愿者信息
         */
        btn_commit_volunteer.setOnClickListener {
            //漏填判断
            if (isInfoELack(
                    this,
                    et_name_volunteer,
                    et_study_volunteer,
                    et_phone_volunteer,
                    et_work_volunteer,
                    et_ads_volunteer,
                    et_idCard_volunteer
                ) ||
                (idCardFront.isNullOrEmpty() ||
                        idCardBack.isNullOrEmpty() || headImg.isNullOrEmpty())
            ) {
                // Reached when isInfoELack reports a gap or any of the three image ids is null or
                // empty. Each indicator is set both ways, so a warning shown on an earlier tap
                // hides once that item is filled.
                if (idCardFront.isNullOrEmpty()) {
                    tv_upCardForward.visibility = View.VISIBLE
                } else {
                    tv_upCardForward.visibility = View.GONE
                }

                if (idCardBack.isNullOrEmpty()) {
                    tv_upCardBack.visibility = View.VISIBLE
                } else {
                    tv_upCardBack.visibility = View.GONE
                }

                // The birth date field is not passed to isInfoELack. An empty date only turns its
                // hint red here and never blocks submission on its own.
                if (et_date_volunteer.text.isNullOrEmpty()) {
                    et_date_volunteer.setHintTextColor(resources.getColor(R.color.color_ff25))
                } else {
                    et_date_volunteer.setHintTextColor(resources.getColor(R.color.color_999))
                }

                if (headImg.isNullOrEmpty()) {
                    tv_headAvatar_tip.visibility = View.VISIBLE
                    tv_headAvatar_tip.setTextColor(resources.getColor(R.color.color_ff25))
                } else {
                    tv_headAvatar_tip.visibility = View.GONE
                    tv_headAvatar_tip.setTextColor(resources.getColor(R.color.color_999))
                }


                // Takes the same six fields that were checked by isInfoELack above.
                hintSetInit(
                    this, et_name_volunteer, et_study_volunteer,
                    et_phone_volunteer, et_work_volunteer, et_ads_volunteer, et_idCard_volunteer
                )
            } else {
                // Reached only when every checked field and all three image ids are present.
                applyVolunteerOption()
            }
        }
        //选择头像
        iv_headImg_Volunteer.setOnClickListener {
            // Bottom sheet with camera, gallery and cancel rows. Camera leads to result 100 and
            // gallery to result 101; both then go on to crop (102).
            NiceDialog.init()
                .setLayoutId(R.layout.item_pop_camera_layout)


                .setConvertListener(object : ViewConvertListener() {
                    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                        val rtCamera: RelativeLayout = holder.getView(R.id.rt_camera_pop)
                        val rtGallery: RelativeLayout =
                            holder.getView(R.id.rt_gallery_pop)
                        val rtCancel: RelativeLayout = holder.getView(R.id.rt_cancel_pop)

                        rtCamera.setOnClickListener {
                            //跳转到相机
                            goCamera()
                            // The dialog is dismissed after the external activity has been
                            // launched.
                            dialog.dismiss()
                        }
                        rtGallery.setOnClickListener {
                            //跳转到相册
                            goGallery()
                            dialog.dismiss()
                        }

                        rtCancel.setOnClickListener { dialog.dismiss() }
                    }
                })

                .setShowBottom(true)
                .setAnimStyle(R.style.NiceDialog)
                .setDimAmount(0.5f)
                .show(supportFragmentManager)
        }
        //上传身份证正面图片
        iv_idCardForward_volunteer.setOnClickListener {
            // Front and back open the same capture activity. Only the request code, 2000 here and
            // 2001 below, tells onActivityResult which id to fill.
            startActivityForResult(
                Intent(this, IdentityCameraActivity::class.java),
                2000
            )
        }

        //上传身份证反面图片
        iv_idCardBack_volunteer.setOnClickListener {
            startActivityForResult(
                Intent(this, IdentityCameraActivity::class.java),
                2001
            )
        }
        //设置出生日期
        et_date_volunteer.setOnClickListener {
            // A blank field opens the picker at 1900-01-01; otherwise it opens at the field's
            // current text, which the picker writes as yyyy-MM-dd.
            showDateDialog(
                ParamsUtil.getDateForString(if (et_date_volunteer.text.isBlank()) "1900-01-01" else et_date_volunteer.text.toString())
            )
        }

        //选择文字添加头像
        tv_headAvatar_tip.setOnClickListener {
            // Same chooser as a tap on the avatar image, so the tip text is a second way into the
            // avatar flow.
            NiceDialog.init()
                .setLayoutId(R.layout.item_pop_camera_layout)


                .setConvertListener(object : ViewConvertListener() {
                    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                        val rtCamera: RelativeLayout = holder.getView(R.id.rt_camera_pop)
                        val rtGallery: RelativeLayout =
                            holder.getView(R.id.rt_gallery_pop)
                        val rtCancel: RelativeLayout = holder.getView(R.id.rt_cancel_pop)

                        rtCamera.setOnClickListener {
                            //跳转到相机
                            goCamera()
                            dialog.dismiss()
                        }
                        rtGallery.setOnClickListener {
                            //跳转到相册
                            goGallery()
                            dialog.dismiss()
                        }

                        rtCancel.setOnClickListener { dialog.dismiss() }
                    }
                })

                .setShowBottom(true)
                .setAnimStyle(R.style.NiceDialog)
                .setDimAmount(0.5f)
                .show(supportFragmentManager)
        }
    }

    /**
     * 申请志愿者
     */
    private fun applyVolunteerOption() {
        // Clearing first keeps keys from an earlier attempt out of this request.
        flatMap.clear()

        flatMap.put("name", et_name_volunteer.text.toString())
        // Only a checked rb_male gives 0; any other radio state gives 1.
        flatMap.put("sex", if (rb_male.isChecked) 0 else 1)
        flatMap.put("birthdate", et_date_volunteer.text.toString())
        flatMap.put("education", et_study_volunteer.text.toString())
        flatMap.put("mobile", et_phone_volunteer.text.toString())
        flatMap.put("companyName", et_work_volunteer.text.toString())
        flatMap.put("familyAddress", et_ads_volunteer.text.toString())
        flatMap.put("serviceSpecialty", et_profession_volunteer.text.toString())
        flatMap.put("cardNo", et_idCard_volunteer.text.toString())
        flatMap.put("cardFrontImage", idCardFront)
        flatMap.put("cardReverseImage", idCardBack)
        // Value is the server id set by upImg, or an "imgUrl" extra from a camera or gallery
        // result.
        flatMap.put("imageId", headImg)

        // Fully qualified call to the same getUserId the file imports.
        flatMap.put("accountUserId", com.jalbenia.yixian.wisdomtravel.app.getUserId())
        flatMap.put("accountUserMobile", getUserPhone())

        // The subscriber is tied to this activity's lifecycle. Only a true success flag shows
        // commitDialog, and tapping it finishes the activity. A false flag shows nothing.
        HttpManager.reportVolunteer(HttpSubscriber(object : OnResultCallBack<VolunteerReportBean> {
            override fun onSuccess(t: VolunteerReportBean) {
                if (t.success!!) {
                    //提交成功
                    commitDialog
                        .clickListener {
                            finish()
                        }
                        .show()
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                // Server or network errors show their message; the form stays as filled, so the
                // user can submit again.
                showErrorDialog(this@VolunteerApplyActivity, errorMsg)
            }
        }, lifecycle), flatMap)
    }


    fun goGallery() {
        // ACTION_PICK on external image media. The chosen content URI comes back in data.data
        // under request 101.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(Intent.createChooser(intent, "请选择图片"), 101)
    }

    fun goCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val imgUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            imgUri = FileProvider.getUriForFile(this, "com.jalbenia.yixian.wisdomtravel.FileProvider", tempFile)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri)
        } else {
            imgUri = Uri.fromFile(tempFile)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri)
        }
        // The camera writes the full image into tempFile via EXTRA_OUTPUT, so result 100 reads the
        // file rather than the returned intent.
        startActivityForResult(intent, 100)
    }


    /**
     * 跳转到编辑图片页面
     *
     * @param uri
     */
    fun gotoClipActivity(uri: Uri?) {
        // A null URI, such as a gallery result without data, silently ends the flow with no crop
        // and no upload.
        if (uri == null) {
            return
        }
        val intent = Intent()
        intent.setClass(this, ClipImageActivity::class.java)
        // 设置标记
        intent.putExtra("type", 1)
        intent.data = uri
        // ClipImageActivity's result comes back as request 102, with the cropped image URI in
        // data.data.
        startActivityForResult(intent, 102)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Read once for every request code. For 100 and 101, a missing extra leaves headImg
        // unchanged because of the elvis fallback.
        val imgUrl = data?.getStringExtra("imgUrl")
        when (requestCode) {
            100 -> {
                if (resultCode == Activity.RESULT_OK) {
                    //保存相机返回的照片
                    headImg = imgUrl ?: headImg
                    if (imgUrl != null) {
                        tv_headAvatar_tip.visibility = View.GONE
                    }
                    // Cropping always starts from tempFile, whatever the returned intent holds.
                    gotoClipActivity(Uri.fromFile(tempFile))
                }
            }
            101 -> {
                if (resultCode == Activity.RESULT_OK) {
                    //选中的提交的path,先暂时用一个变量保存着
                    val imgPath = data?.getData()
                    headImg = imgUrl ?: headImg
                    //裁剪图片之后再进行设置
                    gotoClipActivity(imgPath)
                }
            }
            102 -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        val uri = data.data
                        if (uri != null) {
                            // The cropped content URI is turned into a file path. That path is
                            // uploaded, and the same local file is shown at once with 90 px
                            // rounded corners, whether or not the upload later succeeds.
                            val cropImagePath = FileUtil.getRealFilePathFromUri(
                                MyApplication.getInstance(),
                                uri
                            )
                            //得到裁剪后图片的路径，进行上传
                            upImg(cropImagePath)
                            Glide.with(this)
                                .load(cropImagePath)
                                .apply(RequestOptions().transform(RoundedCorners(90)))
                                .into(iv_headImg_Volunteer)

                        }
                    }
                }
            }
            //上传身份证正面图片
            2000 -> {
                // resultCode is not checked here; only a non-empty imgUrl counts. A cancel or an
                // empty result keeps the previous id and preview.
                if (!imgUrl.isNullOrEmpty()) {
                    idCardFront = imgUrl
                    // The preview is fetched from the server by file id, not from a local file.
                    GlideUtils.loadUrlImage(
                        "${travelApiUrl}anonVerify/account/file/url?fileId=$imgUrl",
                        iv_idCardForward_volunteer
                    )
                }
            }
            //上传身份证反面图片
            2001 -> {
                if (!imgUrl.isNullOrEmpty()) {
                    idCardBack = imgUrl
                    GlideUtils.loadUrlImage(
                        "${travelApiUrl}anonVerify/account/file/url?fileId=$imgUrl",
                        iv_idCardBack_volunteer
                    )
                }
            }
        }
    }

    private fun upImg(path: String) {
        // The loading dialog opened here is hidden in both callbacks, so it closes on success and
        // on error alike.
        showDialog()
        HttpManager.upImg(
            HttpSubscriber(object : OnResultCallBack<ImgUpBean> {
                override fun onSuccess(t: ImgUpBean) {
                    hideDialog()
                    if (t.isSuccess) {
                        // A false isSuccess leaves headImg and the tip as they were, even though
                        // the local preview already shows the cropped image.
                        headImg = t.data
                        tv_headAvatar_tip.visibility = View.GONE
                        iv_headImg_Volunteer.visibility = View.VISIBLE
                    }
                }

                override fun onError(code: Int, errorMsg: String) {
                    hideDialog()
                    showErrorDialog(this@VolunteerApplyActivity, errorMsg)
                }
            }, lifecycle)
            , path)
    }


    /**
     * 动态展示时间
     */
    private fun showDateDialog(date: List<Int>) {

        // date is expected to hold year, month and day at indices 0 to 2, as returned by
        // ParamsUtil.getDateForString.
        val builder = DatePickerDialog.Builder(this)

        builder.setOnDateSelectedListener(object : DatePickerDialog.OnDateSelectedListener {
            override fun onDateSelected(dates: IntArray) {
                // Month and day below 10 get a leading zero. For example [1990, 3, 7] gives
                // "1990-03-07" and [2001, 12, 25] gives "2001-12-25".
                var day = StringBuilder().append(dates[0].toString())
                    .append("-")
                    .append(if (dates[1] > 9) dates[1].toString() else ("0" + dates[1]))
                    .append("-")
                    .append(if (dates[2] > 9) dates[2].toString() else ("0" + dates[2]))
                    .toString()
                et_date_volunteer.setText(day)
            }

            override fun onCancel() {
            }
        })
            .setSelectYear(date[0] - 1)
            .setSelectMonth(date[1] - 1)
            .setSelectDay(date[2] - 1)
        // The upper bound is today's year, month and day, all taken from ParamsUtil. Month and day
        // are cast to Int from the parsed list.
        builder.setMaxYear(ParamsUtil.getYear())
        builder.setMaxMonth(ParamsUtil.getDateForString(ParamsUtil.getToday())[1] as Int)
        builder.setMaxDay(ParamsUtil.getDateForString(ParamsUtil.getToday())[2] as Int)

        // A new dialog is built on every tap, and the field keeps only the latest one.
        dateDialog = builder.create()
        dateDialog!!.show()


    }
}
