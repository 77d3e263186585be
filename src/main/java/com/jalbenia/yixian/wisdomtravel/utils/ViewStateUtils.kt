/*
 * Fills an error panel from a request error code: it sets the image, the message, and whether a
 * retry button shows. Codes 1000 and 1001 use the no-network image with retry, and 1002 shows the
 * no-data image without retry. Any other code falls back to a generic system error that offers
 * retry.
 */
package com.jalbenia.yixian.wisdomtravel.utils

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.jalbenia.yixian.wisdomtravel.R

object ViewStateUtils {

    /**
     * 根据接口请求失败的错误码，展示对应的错误提示页面
     *
     * @param container   整个布局
     * @param errorInfo   错误提示
     * @param errorImg    错误图片
     * @param errorState  错误类型
     * @param btnRetry    重试按钮
     */
    fun showStateView(container: ViewGroup, errorInfo: TextView, errorImg: ImageView, errorState: Int, btnRetry: Button) {

        // The container is made visible before the branch, so every code, including unknown ones,
        // shows the panel.
        container.visibility = View.VISIBLE
        when (errorState) {

            1000 -> {
                errorImg.setImageResource(R.drawable.img_no_net)
                errorInfo.text = "网络连接超时，请检查您的网络状态，稍后重试"
                btnRetry.visibility = View.VISIBLE
            }

            1001 -> {
                errorImg.setImageResource(R.drawable.img_no_net)
                errorInfo.text = "网络出现了些许小问题,请检查网络连接"
                btnRetry.visibility = View.VISIBLE
            }

            1002 -> {
                errorImg.setImageResource(R.drawable.img_no_data)
                errorInfo.text = "暂无数据"
                // Retry is hidden only for the empty-data case, since nothing failed.
                btnRetry.visibility = View.GONE
            }
            else -> {
                errorImg.setImageResource(R.drawable.img_error_common)
                errorInfo.text = "系统错误"
                btnRetry.visibility = View.VISIBLE
            }
        }

    }
}
