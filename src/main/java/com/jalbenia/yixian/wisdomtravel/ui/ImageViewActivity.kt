/*
 * Full-screen pager over the pictures passed as "Datas". Each page is a new ImageView loaded
 * through GlideUtils, and tapping it closes the screen. The counter below shows position+1 over
 * the total, set at start and then on every page change.
 */
package com.jalbenia.yixian.wisdomtravel.ui

import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.app.isImgNull
import com.jalbenia.yixian.wisdomtravel.bean.CityPicBean
import com.jalbenia.yixian.wisdomtravel.utils.GlideUtils
import kotlinx.android.synthetic.main.activity_image_view.*

/**
 * Full-screen city pictures ("Datas"), opened at "index", with the page number below; a tap
 * closes it.
 */
class ImageViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_view)
        // A missing or differently typed extra, or a null data list, gives an empty list and so a
        // pager with no pages.
        val pictures = (intent.getSerializableExtra("Datas") as? CityPicBean)?.data ?: emptyList<CityPicBean.DataBean>()
        pager_image_view.adapter = object : PagerAdapter() {
            override fun getCount() = pictures.size

            // instantiateItem returns the ImageView itself as the page key, so comparing with the
            // view is the whole check.
            override fun isViewFromObject(view: View, obj: Any) = view == obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(this@ImageViewActivity)
                GlideUtils.loadUrlImage(isImgNull(pictures[position]), image)
                image.setOnClickListener { finish() }
                container.addView(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        pager_image_view.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tv_index_image_view.text = "${position + 1}/${pictures.size}"
            }
        })
        pager_image_view.currentItem = intent.getIntExtra("index", 0)
        // The pager clamps currentItem to its pages, and index 0 causes no page change. The
        // counter is therefore set here from the pager's own value; for example, index 4 of 10
        // pictures shows 5/10.
        if (pictures.isNotEmpty()) tv_index_image_view.text = "${pager_image_view.currentItem + 1}/${pictures.size}"
    }
}
