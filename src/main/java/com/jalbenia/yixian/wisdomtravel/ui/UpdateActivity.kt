/*
 * Shows the update details carried in the "versionBean" intent extra and, when the user taps
 * update, hands the package download to DownLoadService. On Android O and later, the download
 * starts only if the app may already request package installs. Otherwise a dialog offers to open
 * the system screen for unknown app sources. That screen's result comes back through
 * onActivityResult under INSTALL_PERMISS_CODE.
 */
package com.jalbenia.yixian.wisdomtravel.ui

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.annotation.RequiresApi
import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.app.travelApiUrl
import com.jalbenia.yixian.wisdomtravel.bean.VersionBean
import com.jalbenia.yixian.wisdomtravel.receiver.DownLoadService
import com.jalbenia.yixian.wisdomtravel.utils.AppUtil
import com.jalbenia.yixian.wisdomtravel.utils.ParamsUtil
import kotlinx.android.synthetic.main.activity_update.*

class UpdateActivity : AppCompatActivity() {

    var isPsermisson = false


    // Lazy, so the extra is read on first use in onCreate; the cast throws if the extra is missing
    // or of another type.
    private val versionBean by lazy {
        intent.getSerializableExtra("versionBean") as VersionBean
    }

    // Request code passed to the settings screen and matched in onActivityResult to recognise its
    // return.
    private val INSTALL_PERMISS_CODE = 5001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)

        // Content is set only when non-null, so otherwise the layout's own text stays.
        if (versionBean.data.content != null) {
            tv_updateDec.text = versionBean.data.content
        }

        tv_versionCode.text = "最新版本是 :" + versionBean.data.versionName

        //版本更新时间
        val updatetime = versionBean.data.createDate
        tv_publicTime.text = "更新时间：" + ParamsUtil.getInstance().getTimeMarker(versionBean.data.createDate)

        //关闭升级页面
        iv_close_update.setOnClickListener {
            finish()
        }

        //点击升级按钮
        tvUpdate.setOnClickListener {
            // From Android O, installing an APK needs a per-app user grant, so the download waits
            // for it; older versions download at once.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (packageManager.canRequestPackageInstalls()) {
                    loadApp()
                } else {
                    androidOExternalAppPermission()
                }
            } else {
                loadApp()
            }
        }
    }

    private fun loadApp() {
        Toast.makeText(this, "进入后台下载", Toast.LENGTH_SHORT).show()
        val intent = Intent()
        intent.setClass(this, DownLoadService::class.java)
        // The service receives the download address under the "URL" key, built from travelApiUrl
        // plus the version's file path.
        intent.putExtra("URL", "${travelApiUrl}anonVerify/account/file/path?filePath=" + versionBean.data.path)
        startService(intent)
        // The activity closes right after starting the service, and the download carries on in the
        // service.
        finish()
    }


    /**
     * 如果没有获取未知应用权限,则跳转到设置未知应用权限
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun toInstallPermissionSettingIntent() {
        val packageURI = Uri.parse("package:$packageName")
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
        startActivityForResult(intent, INSTALL_PERMISS_CODE)
    }


    // Repeats the version and permission checks itself, so a call below O or with the grant
    // already given shows nothing.
    fun androidOExternalAppPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val haveInstallPermission = packageManager.canRequestPackageInstalls()
            if (!haveInstallPermission) {
                val builder = AlertDialog.Builder(this).setTitle("需要在设置中开发安装未知应用权限")
                    .setPositiveButton("确定") { _, _ -> toInstallPermissionSettingIntent() }
                    .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                val dialog = builder.create()
                dialog.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK for this request sets the flag; the download is not started here, and a
        // later tap checks canRequestPackageInstalls again.
        if (resultCode == RESULT_OK && requestCode == INSTALL_PERMISS_CODE) {
            isPsermisson = true
        }
    }


}
