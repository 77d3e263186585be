package com.jalbenia.yixian.wisdomtravel.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast
import com.jalbenia.yixian.wisdomtravel.R
import java.io.File
import java.io.FileOutputStream
import kotlinx.android.synthetic.main.activity_clip_image.*

/**
 * Crops the picture of the data Uri. With "type" 1 (avatar) it keeps the centre square, shown by
 * the frame; otherwise the whole picture. The result is a JPEG file returned as the data Uri.
 */
class ClipImageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clip_image)
        val square = intent.getIntExtra("type", 0) == 1
        val image = intent.data?.let { load(it) }
        if (image == null) {
            Toast.makeText(this, R.string.app_clip_failed, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        iv_clip_image.setImageBitmap(image)
        if (square) {
            // The frame covers the centre square of the picture as fitCenter shows it.
            iv_clip_image.post {
                val scale = Math.min(iv_clip_image.width.toFloat() / image.width, iv_clip_image.height.toFloat() / image.height)
                view_frame_clip.layoutParams = view_frame_clip.layoutParams.apply {
                    width = (Math.min(image.width, image.height) * scale).toInt()
                    height = width
                }
            }
        } else {
            view_frame_clip.visibility = View.GONE
        }
        tv_cancel_clip.setOnClickListener { finish() }
        tv_sure_clip.setOnClickListener {
            val side = Math.min(image.width, image.height)
            val result = if (square) Bitmap.createBitmap(image, (image.width - side) / 2, (image.height - side) / 2, side, side) else image
            val file = File(cacheDir, "clip_${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { result.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            finish()
        }
    }

    /** Decodes the picture, halved until its longer side is at most MAX_SIDE. */
    private fun load(uri: Uri): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        try {
            (contentResolver.openInputStream(uri) ?: return null).use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
            val options = BitmapFactory.Options().apply { inSampleSize = sample }
            return contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: Exception) {
            return null
        }
    }

    companion object {
        private const val MAX_SIDE = 1280
    }
}
