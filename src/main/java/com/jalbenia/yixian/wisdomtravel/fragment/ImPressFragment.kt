/*
 * Shows a city impression screen with two texts that expand and collapse, play and web links, and
 * a horizontal strip of city pictures that loads page by page. onViewCreated builds the list and
 * adapter and then wires the listeners, and onLazyInitView starts the first request. mCurrentPage,
 * mIsLoading and mCityBean are shared by the scroll listener and the request callbacks. A
 * first-page success moves the page to 2 and caches the result, which is what turns on paging by
 * scroll. A first-page error shows the cached copy instead.
 */
package com.jalbenia.yixian.wisdomtravel.fragment

import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.jalbenia.yixian.wisdomtravel.HttpManager
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.adapter.ImpressAdapter
import com.jalbenia.yixian.wisdomtravel.app.isSlideBottom
import com.jalbenia.yixian.wisdomtravel.app.setViewClick
import com.jalbenia.yixian.wisdomtravel.app.travelApiUrl
import com.jalbenia.yixian.wisdomtravel.base.BaseFragment
import com.jalbenia.yixian.wisdomtravel.bean.CityPicBean
import com.jalbenia.yixian.wisdomtravel.http.HttpSubscriber
import com.jalbenia.yixian.wisdomtravel.http.OnResultCallBack
import com.jalbenia.yixian.wisdomtravel.ui.GalleryActivity
import com.jalbenia.yixian.wisdomtravel.ui.ImageViewActivity
import com.jalbenia.yixian.wisdomtravel.ui.WebActivity
import com.jalbenia.yixian.wisdomtravel.utils.NetUtil
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.fragment_im_press.*

import org.jetbrains.anko.startActivity

class ImPressFragment : BaseFragment() {

    /**
     * Read from arguments under ARG_PARAM1, but newInstance puts nothing in the bundle, so
     * getString finds no such key and this stays null.
     */
    private var mParam1: String? = null

    /**
     * Next page to request. A first-page success sets it to 2, and each later non-empty page adds
     * 1. The scroll listener needs it above 1, so no extra pages load until page 1 has succeeded.
     */
    var mCurrentPage = 1

    /**
     * Set while a request is in flight and cleared by both callbacks, so repeated onScrolled calls
     * at the bottom don't send duplicate requests.
     */
    private var mIsLoading = false

    lateinit var impressAdapter: ImpressAdapter

    /**
     * Header view, null until initView inflates it, so the click listener on it is only set if
     * initView has run.
     */
    var layoutRes: View? = null

    /**
     * Last first-page result, from the network or the cache; later pages are not merged into it.
     */
    private var mCityBean: CityPicBean? = null

    companion object {
        private var ARG_PARAM1 = "impress_paramas"

        fun newInstance() =
        ImPressFragment().apply {
            arguments = Bundle().apply {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mParam1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // First load asks for page 1 with 15 items per page, the same size the scroll listener
        // uses.
        getCityPic(mCurrentPage, 15)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_im_press, container, false)
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must come first, because initListener uses the lateinit impressAdapter and
        // layoutRes, and both are assigned only in initView.
        initView()
        initListener()
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun initListener() {
        tv_scanImgFrg.setOnClickListener {
            activity!!.startActivity<GalleryActivity>()
        }
        setViewClick(activity!!, View.OnClickListener {
            WebActivity.goWeb(
                    "${travelApiUrl}anonVerify/account/file/path?filePath=/mnt/uploads/yixiandb/articleResource/588ff5b0-402b-4962-afca-214f56bdf4dd.mp4",
                    activity!!
            )
        }, tv_play_show, iv_play_imressFrg)

        setViewClick(activity!!, View.OnClickListener {
            // A maxLines of 3 is the collapsed state, and any other value counts as expanded. Each
            // tap switches between 3 and Integer.MAX_VALUE and changes the icon, label and colour
            // together.
            if (tv_impress_Intro.maxLines == 3) {
                tv_impress_Intro.maxLines = Integer.MAX_VALUE
                iv_switch_Intro.setImageResource(R.drawable.img_fold)
                tvSwitch_Intro.text = "收起"
                tvSwitch_Intro.setTextColor(activity!!.resources.getColor(R.color.color_ratingBar))
            } else {
                tv_impress_Intro.maxLines = 3
                iv_switch_Intro.setImageResource(R.drawable.img_expand)
                tvSwitch_Intro.text = "显示全部"
                tvSwitch_Intro.setTextColor(activity!!.resources.getColor(R.color.color_showAll))
            }
        }, iv_switch_Intro, tvSwitch_Intro)
        // Same toggle for the feature text, with its own label and views.
        setViewClick(activity!!, View.OnClickListener {
            if (tv_feature_impress.maxLines == 3) {
                tv_feature_impress.maxLines = Integer.MAX_VALUE
                tv_feature_fold.text = "收起"
                tv_feature_fold.setTextColor(activity!!.resources.getColor(R.color.color_ratingBar))
                iv_switch_feature.setImageResource(R.drawable.img_fold)
            } else {
                tv_feature_impress.maxLines = 3
                tv_feature_fold.text = "展开全部"
                tv_feature_fold.setTextColor(activity!!.resources.getColor(R.color.color_showAll))
                iv_switch_feature.setImageResource(R.drawable.img_expand)
            }
        }, tv_feature_fold, iv_switch_feature)

        // item点击事件

        impressAdapter.setOnItemClickListener { adapter, view, position ->
            if (mCityBean != null) {
                // mCityBean is set by a first-page success or its cached copy. Until then, item
                // clicks open nothing.
                activity!!.startActivity<ImageViewActivity>("index" to position, "Datas" to mCityBean!!)
            }
        }

        layoutRes?.setOnClickListener {
            WebActivity.goWeb("https://ly.travel.example/#/HandDraw", activity)
        }
        rw_impressFrg.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Example: after page 1 succeeds, mCurrentPage is 2, so reaching the end requests
                // page 2. If that page has items, the counter moves to 3. If it is empty or fails,
                // the counter stays at 2, so the next bottom scroll asks for page 2 again.
                if (rw_impressFrg.isSlideBottom() && mCurrentPage > 1 && !mIsLoading)
                    getCityPic(mCurrentPage, 15)
            }

        })
    }

    fun initView() {
        StatusBarUtil.setTranslucentForImageView(activity, 0, null)

        // The size hint is shown only when the connection is not Wi-Fi.
        if (NetUtil.isWifi(activity)) tv_sizeVoice.visibility = View.GONE
        else tv_sizeVoice.visibility = View.VISIBLE
        rw_impressFrg.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)
        // The header is inflated against the list but not attached, so the adapter can add it
        // itself.
        layoutRes = LayoutInflater.from(activity).inflate(R.layout.item_impress_head_layout, rw_impressFrg, false)
        impressAdapter = ImpressAdapter(R.layout.item_impress_layout)

        // The header goes in at index 1 with horizontal orientation, so it sits in line with the
        // horizontally scrolling picture items.
        impressAdapter.addHeaderView(layoutRes, 1, LinearLayout.HORIZONTAL)
        impressAdapter.bindToRecyclerView(rw_impressFrg)
    }

    private fun getCityPic(page: Int, limit: Int) {
        // Only the first page shows a dialog, so loading more pages does not block the screen.
        // Both callbacks still call hideDialog on every page.
        if (page == 1) showDialog()
        mIsLoading = true
        HttpManager.getCityPic(HttpSubscriber(object : OnResultCallBack<CityPicBean> {

            override fun onError(code: Int, errorMsg: String) {
                hideDialog()
                mIsLoading = false
                // Only page 1 falls back to the saved JSON. mCityBean takes the cached value even
                // when it is null, and mCurrentPage stays 1, so scroll paging remains off.
                if (page == 1) {
                    val temp = getJsonData(CityPicBean::class.java)
                    mCityBean = temp
                    if (temp != null) {
                        impressAdapter.setNewData(temp.data)
                    }
                }
            }

            override fun onSuccess(t: CityPicBean) {
                hideDialog()
                mIsLoading = false
                if (page == 1) {
                    mCurrentPage = 2
                    mCityBean = t
                    impressAdapter.setNewData(t.data)
                    // Saved so that a later first-page failure can show this result through
                    // getJsonData.
                    saveJsonBean(t, CityPicBean::class.java)
                } else {
                    // An empty page marks the end: the counter does not advance and nothing is
                    // appended.
                    if (t.data.isNotEmpty()) {
                        mCurrentPage += 1
                        impressAdapter.addData(t.data)
                    }
                }
            }
        }, lifecycle), "1", page, limit)
    }
}
