/*
 * Shows and edits the signed-in volunteer's profile. On creation it fetches the volunteer details
 * into the editable fields, and the header's right-hand button collects those fields into a map
 * and sends them back, unless isInfoELack reports a gap in four of them. Tapping the avatar offers
 * camera or gallery; either picture goes to ClipImageActivity for cropping, then the cropped file
 * is uploaded and its returned id pushed to the profile. Request codes 100, 101 and 102 link each
 * launched activity to its branch in onActivityResult, and headImg carries the avatar's image id
 * between the fetch, the upload and the save.
 */
package com.jalbenia.yixian.wisdomtravel.ui

import android.app.Activity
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
import com.jalbenia.yixian.wisdomtravel.app.hintSetInit
import com.jalbenia.yixian.wisdomtravel.app.isInfoELack
import com.jalbenia.yixian.wisdomtravel.app.setUserImg
import com.jalbenia.yixian.wisdomtravel.app.travelApiUrl
import com.jalbenia.yixian.wisdomtravel.app.volunteerid
import com.jalbenia.yixian.wisdomtravel.app.MyApplication
import com.jalbenia.yixian.wisdomtravel.base.BaseWisdomActivity
import com.jalbenia.yixian.wisdomtravel.bean.ImgUpBean
import com.jalbenia.yixian.wisdomtravel.bean.ModifyVolunteerBean
import com.jalbenia.yixian.wisdomtravel.bean.VolunteerDetail
import com.jalbenia.yixian.wisdomtravel.http.HttpSubscriber
import com.jalbenia.yixian.wisdomtravel.http.OnResultCallBack
import com.jalbenia.yixian.wisdomtravel.utils.FileUtil
import com.jalbenia.yixian.wisdomtravel.utils.GlideUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import kotlinx.android.synthetic.main.activity_user_info.*

import java.io.File

class UserInfoActivity : BaseWisdomActivity() {
    /**
     * Target file for the camera's output, created once per activity instance, so repeated camera
     * shots reuse the same path.
     */
    lateinit var tempFile: File
    /**
     * Image id sent as "imageId" when saving; if it is still null then, headImg.toString() sends
     * the text "null".
     */
    var headImg: String? = null
    /**
     * Null until the first save click; initParams rebuilds it on every click, and modifyInfo reads
     * it with !!.
     */
    var map: HashMap<Any, Any>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)

        // The folder path goes through FileUtil.checkDirPath, and the file is named after the
        // creation time in milliseconds plus ".jpg".
        tempFile = File(FileUtil.checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/image/"), System.currentTimeMillis().toString() + ".jpg")

        tv_title_common.text = "个人资料"
        tv_right_common.text = "完成"
        tv_right_common.visibility = View.VISIBLE

        // The fetch is asynchronous, so the listeners below are active before the fields are
        // filled.
        getVolunteerInfo()

        initListener()
    }

    /**
     * Reads the fields' current text, so it must run right before modifyInfo; the keys are the
     * names the server receives.
     */
    fun initParams() {
        map = hashMapOf("id" to volunteerid, "imageId" to headImg.toString(), "education" to tv_educate.text.toString(),
                "mobile" to tv_phone_userInfo.text.toString(), "companyName" to tv_work_userInfo.text.toString(),
                "familyAddress" to tv_ads_userInfo.text.toString(), "serviceSpecialty" to tv_skill_userInfo.text.toString())
    }

    private fun getVolunteerInfo() {
        HttpManager.getVolunteerInfo(HttpSubscriber(object : OnResultCallBack<VolunteerDetail> {
            override fun onError(code: Int, errorMsg: String) {
                showErrorDialog(this@UserInfoActivity, errorMsg)
            }

            override fun onSuccess(t: VolunteerDetail) {
                // Avatar URL is travelApiUrl plus the file endpoint and the image id, the same
                // pattern upImg uses.
                GlideUtils.loadCirImage("${travelApiUrl}anonVerify/account/file/url?fileId=${t.data.imageId}", iv_avatar_userInfo)
                headImg = t.data.imageId
                tv_educate.setText(t.data.education)
                // Falls back to the account's mobile number when the profile has none of its own.
                tv_phone_userInfo.setText(if (t.data.mobile == null) t.data.accountUserMobile else t.data.mobile)
                tv_work_userInfo.setText(t.data.companyName)
                tv_ads_userInfo.setText(t.data.familyAddress)
                // The "暂无" placeholder stays in the field and is sent back as serviceSpecialty on
                // save.
                tv_skill_userInfo.setText(if (t.data.serviceSpecialty == null) "暂无" else t.data.serviceSpecialty)
            }

        }, lifecycle))
    }

    private fun initListener() {

        iv_back_common.setOnClickListener {
            finish()
        }
        tv_right_common.setOnClickListener {
            // The map is rebuilt even when the check below rejects the click.
            initParams()
            // The skill field is not part of this check; on a gap, hintSetInit gets the same four
            // views and no request is sent.
            if (isInfoELack(tv_educate, tv_phone_userInfo, tv_work_userInfo, tv_ads_userInfo)) {
                hintSetInit(tv_educate, tv_phone_userInfo, tv_work_userInfo, tv_ads_userInfo)
                return@setOnClickListener
            } else {
                HttpManager.modifyInfo(HttpSubscriber(object : OnResultCallBack<ModifyVolunteerBean> {
                    override fun onError(code: Int, errorMsg: String) {
                        showErrorDialog(this@UserInfoActivity, errorMsg)
                    }

                    override fun onSuccess(t: ModifyVolunteerBean) {
                        finish()
                        showSuccessDialog(this@UserInfoActivity, t.errMsg.toString())
                    }
                }, lifecycle), map!!)
            }
        }

        iv_avatar_userInfo.setOnClickListener {
            NiceDialog.init()
                .setLayoutId(R.layout.item_pop_camera_layout)     //设置dialog布局文件
                .setConvertListener(object : ViewConvertListener() {
                    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                        // Each option launches its action and then dismisses the bottom dialog;
                        // cancel only dismisses.
                        var rt_camera_pop: RelativeLayout = holder.getView(R.id.rt_camera_pop)
                        var rt_gallery_pop: RelativeLayout = holder.getView(R.id.rt_gallery_pop)
                        var rt_cancel_pop: RelativeLayout = holder.getView(R.id.rt_cancel_pop)

                        rt_camera_pop.setOnClickListener {
                            goCamera()
                            dialog.dismiss()
                        }
                        rt_gallery_pop.setOnClickListener {
                            goGallery()
                            dialog.dismiss()
                        }
                        rt_cancel_pop.setOnClickListener {
                            dialog.dismiss()
                        }
                    }
                })
                .setShowBottom(true)
                .setAnimStyle(R.style.NiceDialog)
                .setDimAmount(0.5f)
                .show(supportFragmentManager)

        }
    }

    fun goCamera() {
        // 激活相机
        var intent = Intent("android.media.action.IMAGE_CAPTURE")


        if (Build.VERSION.SDK_INT >= 24) {
            //如果在Android7.0以上,使用FileProvider获取Uri
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.jalbenia.yixian.wisdomtravel.FileProvider", tempFile));
        } else {
            //否则使用Uri.fromFile(file)方法获取Uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        // 100 routes the camera result to the first branch of onActivityResult.
        startActivityForResult(intent, 100)
    }

    fun goGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // The chooser wraps the pick intent; 101 routes its result to the gallery branch.
        startActivityForResult(Intent.createChooser(intent, "请选择图片"), 101)
    }

    /**
     * A null URI is ignored, so nothing is launched. 102 routes the cropped result to the upload
     * branch.
     */
    fun gotoClipActivity(uri: Uri?) {
        if (uri != null) {
            var intent = Intent()
            intent.setClass(this, ClipImageActivity::class.java)
            intent.putExtra("type", 1)
            intent.data = uri
            startActivityForResult(intent, 102)
        }
    }

    /**
     * Two steps: upload the file, then call updateInfo with the returned id. The loading dialog
     * covers only the upload, and setUserImg runs only when the second reply's isSuccess is true.
     */
    private fun upImg(cropImagePath: String) {
        showDialog()
        HttpManager.upImg(HttpSubscriber(object : OnResultCallBack<ImgUpBean> {
            override fun onSuccess(t: ImgUpBean) {
                hideDialog()
                headImg = t.data
                HttpManager.updateInfo(HttpSubscriber(object : OnResultCallBack<ImgUpBean> {
                    override fun onError(code: Int, errorMsg: String) {
                        showErrorDialog(this@UserInfoActivity, errorMsg)
                    }

                    override fun onSuccess(tt: ImgUpBean) {
                        if (tt.isSuccess) {
                            setUserImg("${travelApiUrl}anonVerify/account/file/url?fileId=${headImg}")
                        }
                    }
                }, lifecycle), t.data)
            }

            override fun onError(code: Int, errorMsg: String) {
                hideDialog()
                showErrorDialog(this@UserInfoActivity, errorMsg)
            }
        }, lifecycle), cropImagePath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Read for every request code, but used only in the camera and gallery branches, and only
        // when present.
        var imgUrl = data?.getStringExtra("imgUrl")
        when (requestCode) {
            100 -> {
                // 回调使用
                if (resultCode == Activity.RESULT_OK) {
                    if (imgUrl != null) {
                        headImg = imgUrl
                    }
                    // The photo is in tempFile because of EXTRA_OUTPUT, so cropping starts from
                    // that file rather than from data.
                    gotoClipActivity(Uri.fromFile(tempFile))
                }
            }
            101 -> {
                // 回调使用
                if (resultCode === Activity.RESULT_OK) {

                    // The gallery returns the picked image's content URI in data.data.
                    gotoClipActivity(data?.data)
                    if (imgUrl != null) {
                        headImg = imgUrl
                    }
                }
            }
            102 -> {
                if (resultCode === Activity.RESULT_OK && data != null) {
                    var uri = data.data
                    if (uri != null) {
                        // Turns the cropped image's URI into a file path for the upload.
                        var cropImagePath = FileUtil.getRealFilePathFromUri(MyApplication.getInstance(), uri)
                        upImg(cropImagePath)
                        // The local preview is drawn at once with 90-pixel rounded corners,
                        // whatever the upload's outcome.
                        Glide.with(this).load(cropImagePath).apply(RequestOptions().transform(RoundedCorners(90))).into(iv_avatar_userInfo)
                    }
                }
            }
        }
    }

}
