/*
 * Loads city pictures page by page from HttpManager.getCityPic into a three-column grid. loadPage
 * fetches nextPage; page 1 replaces the list and later pages are appended. The scroll listener
 * calls loadPage again at the bottom. The loading flag lets only one request run at a time.
 */
package com.jalbenia.yixian.wisdomtravel.ui

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.jalbenia.yixian.wisdomtravel.HttpManager
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.adapter.GalleryAdapter
import com.jalbenia.yixian.wisdomtravel.app.isSlideBottom
import com.jalbenia.yixian.wisdomtravel.base.BaseWisdomActivity
import com.jalbenia.yixian.wisdomtravel.bean.CityPicBean
import com.jalbenia.yixian.wisdomtravel.http.HttpSubscriber
import com.jalbenia.yixian.wisdomtravel.http.OnResultCallBack
import org.jetbrains.anko.startActivity
import kotlinx.android.synthetic.main.activity_gallery.*
import kotlinx.android.synthetic.main.include_title_bar.*

/**
 * All city pictures in a grid, a page more each time the end is reached; a picture opens the
 * full-screen viewer on the pictures loaded so far.
 */
class GalleryActivity : BaseWisdomActivity() {
    private val adapter = GalleryAdapter(R.layout.activity_gallery_item)
    private var pictures: CityPicBean? = null
    // Holds the page to fetch next. It stays 1 until the first page returns data, which also keeps
    // scroll loading switched off until then.
    private var nextPage = 1
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        publico_include_tv_title.setText(R.string.app_gallery_title)
        publico_include_left_back.setOnClickListener { finish() }
        rw_gallery.layoutManager = GridLayoutManager(this, 3)
        adapter.bindToRecyclerView(rw_gallery)
        // The first page's list is the adapter's list, so it holds every page loaded.
        adapter.setOnItemClickListener { _, _, position ->
            pictures?.let { startActivity<ImageViewActivity>("index" to position, "Datas" to it) }
        }
        rw_gallery.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Every scroll event at the bottom may call loadPage; the loading flag there turns
                // repeats into no-ops while a request is out.
                if (recyclerView.isSlideBottom() && nextPage > 1) loadPage()
            }
        })
        loadPage()
    }

    private fun loadPage() {
        // Drops calls while a request is pending. Both onSuccess and onError clear the flag again.
        if (loading) return
        loading = true
        val page = nextPage
        // Only the first page shows the blocking dialog; later pages load while the grid stays
        // usable.
        if (page == 1) showDialog()
        HttpManager.getCityPic(HttpSubscriber(object : OnResultCallBack<CityPicBean> {
            override fun onSuccess(t: CityPicBean) {
                loading = false
                hideDialog()
                // A null list leaves the grid and nextPage unchanged.
                val data = t.data ?: return
                if (page == 1) {
                    pictures = t
                    adapter.setNewData(data)
                } else if (data.isNotEmpty()) {
                    adapter.addData(data)
                }
                // For example, page 2 with 15 items moves nextPage to 3. An empty page 2 leaves it
                // at 2, so the next bottom scroll asks for page 2 again.
                if (data.isNotEmpty()) nextPage = page + 1
            }

            override fun onError(code: Int, errorMsg: String) {
                loading = false
                hideDialog()
                showErrorDialog(this@GalleryActivity, errorMsg)
            }
        }, lifecycle), "1", page, PAGE_SIZE)
    }

    companion object {
        private const val PAGE_SIZE = 15
    }
}
