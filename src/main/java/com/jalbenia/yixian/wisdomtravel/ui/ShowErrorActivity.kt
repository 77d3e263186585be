/*
 * Shows one of four full-screen error states, chosen by the int extra "type". Each state sets an
 * image and a message and decides whether the retry button is visible. Retry acts only when
 * NetUtil reports a connection: it then posts TypeBean(1) on the default EventBus and closes the
 * screen. The back icon simply closes it.
 */
package com.jalbenia.yixian.wisdomtravel.ui

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.bean.TypeBean
import com.jalbenia.yixian.wisdomtravel.utils.NetUtil

import org.greenrobot.eventbus.EventBus

class ShowErrorActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_error_show)
        // A missing extra gives 0. A value outside 0 to 3 matches no branch, so the layout's
        // defaults stay as they are.
        var type = intent.getIntExtra("type", 0)
        findViewById<ImageView>(R.id.back_common).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<TextView>(R.id.tv_try_again_common).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // When there is no connection, the tap does nothing and the screen stays open, so
                // the user can try again.
                if (NetUtil.isConnected(this@ShowErrorActivity)) {
                    EventBus.getDefault().post(TypeBean(1))
                    finish()
                }
            }
        })
        // Types 0 and 3 show the retry button, while types 1 and 2 hide it.
        when (type) {
            0 -> {
                findViewById<ImageView>(R.id.iv_error_common).setImageResource(R.drawable.img_no_net)
                findViewById<TextView>(R.id.tv_try_again_common).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_error_common).setText("\u6682\u65e0\u7f51\u7edc")
            }
            1 -> {
                findViewById<ImageView>(R.id.iv_error_common).setImageResource(R.drawable.img_no_data)
                findViewById<TextView>(R.id.tv_try_again_common).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_error_common).setText("\u6682\u65e0\u6570\u636e")
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_error_common).setImageResource(R.drawable.img_no_msg)
                findViewById<TextView>(R.id.tv_try_again_common).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_error_common).setText("\u6682\u65e0\u6d88\u606f")
            }
            3 -> {
                findViewById<ImageView>(R.id.iv_error_common).setImageResource(R.drawable.img_error_common)
                findViewById<TextView>(R.id.tv_try_again_common).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_error_common).setText("\u7cfb\u7edf\u9519\u8bef")
            }
        }
    }
}
