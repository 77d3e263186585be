package com.jalbenia.yixian.wisdomtravel.ar

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.weight.ClipCamera
import kotlinx.android.synthetic.main.activity_ar.*

/**
 * The scan screen of the home page: the camera preview, focused by a tap.
 */
class ARActivity : AppCompatActivity(), ClipCamera.IAutoFocus {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ar)
        surface_ar.setIAutoFocus(this)
        tv_back_ar.setOnClickListener { finish() }
    }

    override fun autoFocus() {
        surface_ar.setAutoFocus()
    }
}
