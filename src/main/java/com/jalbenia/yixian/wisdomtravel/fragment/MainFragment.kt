/*
 * Builds the travel home screen: a banner pager, a weather readout, three theme tabs, a guide
 * list, a horizontal picture strip, and paged view-point and hotel carousels, most fed by
 * HttpManager requests. Once views and listeners are set up, loading runs as a chain: banner, then
 * the first view-point page, then the first hotel page, which then starts the guide list and the
 * first picture page. Weather is requested alongside the chain and does not feed it. Each chained
 * first-page step falls back to a locally saved copy when its request fails and still starts the
 * next step, so one failure does not stop the rest. Later pages are requested from page and scroll
 * listeners and appended to the shared lists hotelList and viewList, which the two inner pager
 * adapters read directly.
 */
package com.jalbenia.yixian.wisdomtravel.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import com.jalbenia.yixian.wisdomtravel.HttpManager
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.adapter.BannerPagerAdapter
import com.jalbenia.yixian.wisdomtravel.adapter.HomeAdapter
import com.jalbenia.yixian.wisdomtravel.adapter.ImpressAdapter
import com.jalbenia.yixian.wisdomtravel.app.isImgNull
import com.jalbenia.yixian.wisdomtravel.app.isSlideBottom
import com.jalbenia.yixian.wisdomtravel.ar.ARActivity
import com.jalbenia.yixian.wisdomtravel.base.BaseFragment
import com.jalbenia.yixian.wisdomtravel.bean.BannerBean
import com.jalbenia.yixian.wisdomtravel.bean.CityPicBean
import com.jalbenia.yixian.wisdomtravel.bean.RaiderBean
import com.jalbenia.yixian.wisdomtravel.bean.ViewPointBean
import com.jalbenia.yixian.wisdomtravel.bean.WeatherBean
import com.jalbenia.yixian.wisdomtravel.http.HttpSubscriber
import com.jalbenia.yixian.wisdomtravel.http.OnResultCallBack
import com.jalbenia.yixian.wisdomtravel.ui.ImageViewActivity
import com.jalbenia.yixian.wisdomtravel.ui.RouteActivity
import com.jalbenia.yixian.wisdomtravel.ui.ViewPointActivity
import com.jalbenia.yixian.wisdomtravel.ui.VolunteerActivity
import com.jalbenia.yixian.wisdomtravel.ui.WebActivity
import com.jalbenia.yixian.wisdomtravel.utils.ColorUtils
import com.jalbenia.yixian.wisdomtravel.utils.GlideUtils
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.fragment_main.*

import org.jetbrains.anko.startActivity

/**
 * A simple [Fragment] subclass.
 * Use the [MainFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class MainFragment : BaseFragment() {
    /**
     * Next picture page for getCityPic to request. While it is 1 the first page has not arrived;
     * the first success moves it to 2 and replaces the strip's data instead of appending.
     */
    var mCurrentPage = 1
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Bean of the first picture page, or its saved copy. It is handed whole to ImageViewActivity
     * on item click, so pages appended later are not in it.
     */
    var mCityBean: CityPicBean? = null
    var mBannerBean: BannerBean? = null
    var mViewPointBean: ViewPointBean? = null
    var mHotelBean: ViewPointBean? = null
    /**
     * Number of banner entries, shown after a slash beside the current banner index.
     */
    var totalPositon = 0;
    lateinit var themeFrgAdapter: FragmentPagerAdapter
    lateinit var impressAdapter: ImpressAdapter
    lateinit var raidAdapter: HomeAdapter
    /**
     * Hotel paging counter. It stays 1 until page 2 has loaded, then holds the next page number to
     * ask for. An empty later page leaves it unchanged, so the same page is asked for again.
     */
    private var mCurrentHotelPage = 1
    /**
     * Same paging rule as mCurrentHotelPage, applied to the view-point carousel.
     */
    private var mCurrentViewPage = 1
    lateinit var mBannerAdapter: BannerPagerAdapter
    lateinit var hotelAdapter: HotelPagerAdapter
    lateinit var viewPointAdapter : ViewPointPagerAdapter

    lateinit var paintImg : ImageView

    /**
     * Backing lists read directly by HotelPagerAdapter and ViewPointPagerAdapter. Page 1 clears
     * and refills them, and later pages append followed by notifyDataSetChanged.
     */
    var hotelList = mutableListOf<ViewPointBean.DataBean>()
    var viewList = mutableListOf<ViewPointBean.DataBean>()

    /**
     * Three tab pages matched by index to pageTitles. Both lists must stay the same length because
     * the adapter takes its count from fragments and its titles from pageTitles.
     */
    val fragments: List<ThemeFragment> = mutableListOf(ThemeFragment.newInstance("1"),
        ThemeFragment.newInstance("2"), ThemeFragment.newInstance("3"))
    val pageTitles: List<String> = mutableListOf<String>("1天游玩", "2天游玩", "3天游玩")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first because it creates the lateinit adapters and paintImg that the
        // data callbacks and listeners use.
        initView()
        initData()
    }

    private fun initView() {
        StatusBarUtil.setTranslucentForImageView(activity, 0, ct_headOne_mainFrg)
        ColorUtils.setLightMode(activity)
        initRaiderView()
        initTheme()
        initImpress()
        initViewPoint()
        initListener()
    }

    private fun initData() {
        // The dialog opened here is closed by the first view-point or guide response, not by the
        // banner response.
        showDialog()
        // Starts the chained load; getWeatcherInfo runs alongside it.
        getBannerData()
        getWeatcherInfo()
    }

    private fun getWeatcherInfo() {
        HttpManager.getWeatherInfo(HttpSubscriber(object : OnResultCallBack<WeatherBean> {
            override fun onSuccess(t: WeatherBean) {
              // Only the first entry of data is shown. On error the two weather fields keep their
              // current text.
              if(t.data!=null){
                  tv_warm_weather.text = "${t.data[0].nowTemp}"
                  tv_weather_cold.text = "${t.data[0].todayTemp.dayCondition}"
              }
            }

            override fun onError(code: Int, errorMsg: String) {
            }
        }, lifecycle), 231)
    }

    private fun initTheme() {
        // The adapter serves the fixed fragments list through childFragmentManager, so the tab
        // pages are children of this fragment.
        themeFrgAdapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return pageTitles[position]
            }
        }
        // A limit of 3 keeps all three theme pages alive, so switching tabs does not recreate
        // them.
        pager_theme_main.setOffscreenPageLimit(3)
        pager_theme_main.setAdapter(themeFrgAdapter)
        pager_theme_main.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                pager_theme_main.resetHeight(position)
            }

        })
        // The tabs take their labels from getPageTitle, which reads pageTitles.
        tab_mainFrg.setupWithViewPager(pager_theme_main)
    }

    private fun initRaiderView() {
        val guideManage = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rw_raider_main.setLayoutManager(guideManage)
        guideManage.isSmoothScrollbarEnabled = true
        // Auto-measure is on and nested scrolling is off for this list, which sits among the other
        // sections of the page.
        guideManage.isAutoMeasureEnabled = true
        rw_raider_main.setLayoutManager(guideManage)
        rw_raider_main.setHasFixedSize(true)
        rw_raider_main.isNestedScrollingEnabled = false
        // The adapter starts empty; getRaiderData fills it after the hotel step of the chain.
        raidAdapter = HomeAdapter(R.layout.item_raider_layout)
        raidAdapter.bindToRecyclerView(rw_raider_main)
    }

    private fun initViewPoint() {
        // Both carousels get a 10px page gap and keep three pages on each side alive.
        pager_hot_viewPoint.setPageMargin(10)
        pager_hot_viewPoint.setOffscreenPageLimit(3)
        pager_hotel.setPageMargin(10)
        pager_hotel.setOffscreenPageLimit(3)
    }

    private fun initImpress() {
        rw_more_impress.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false))
        // This ImageView is replaced two lines below by the header's own image view, and the
        // header's view is the one that gets the click listener.
        paintImg = ImageView(activity)
        val head: View = LayoutInflater.from(activity).inflate(R.layout.item_impress_head_layout, rw_more_impress, false)
        paintImg = head.findViewById(R.id.iv_impress_head_item)
        paintImg.setImageResource(R.drawable.new_img_paint)
        impressAdapter = ImpressAdapter(R.layout.item_impress_layout)
        // The header goes in at index 1 with horizontal orientation, ahead of the picture items.
        impressAdapter.addHeaderView(head, 1, LinearLayout.HORIZONTAL)
        impressAdapter.bindToRecyclerView(rw_more_impress)
    }

    /**
     * Must run after initImpress, since paintImg and impressAdapter are lateinit and are set
     * there.
     */
    private fun initListener() {
        et_mainFrg_search.setOnClickListener {
            WebActivity.goWeb("https://travel.example/#/searchresult",activity)
        }
       iv_scan_mainFrg.setOnClickListener {
            activity!!.startActivity<ARActivity>()
        }
        iv_tour_home.setOnClickListener {
            // ViewPointActivity gets "type" 0 here and 1 from the hotel button.
            activity?.startActivity<ViewPointActivity>("type" to 0)
        }
        iv_hotel_home.setOnClickListener {
            activity?.startActivity<ViewPointActivity>("type" to 1)
        }
        iv_mall_home.setOnClickListener {
            WebActivity.goWeb("https://travel.example/#/nearby",activity)
        }
        iv_map_home.setOnClickListener {
            startActivity(Intent(activity,RouteActivity::class.java))
        }
        iv_fun_home.setOnClickListener {
            WebActivity.goWeb("https://travel.example/#/villageChannel",activity)
        }
        btn_moreRaider.setOnClickListener {
            WebActivity.goWeb("https://travel.example/#/travelStrategy",activity)
        }
        ivMore_hot.setOnClickListener {
            WebActivity.goWeb("https://travel.example/#/scenicList",activity)
        }
        iv_More_hotel.setOnClickListener {
            WebActivity.goWeb("https://travel.example/#/HotelList",activity)
        }
        paintImg.setOnClickListener{
            WebActivity.goWeb("https://travel.example/#/HandDraw",activity)
        }
        btn_more_impress.setOnClickListener {
            // mListener is set in onAttach, which throws when the host does not implement the
            // interface, so the listener is non-null while the fragment is attached.
            mListener!!.onFragmentInteraction()
        }
        banner_HotLatest_mainFrg.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Shows a 1-based index. For example, with 5 banners, selecting position 2 shows 3
                // next to "/5".
                tv_currentPage_mainFrg.text = "${position + 1}"
            }
        })
        // Passes the tapped position and the first-page bean. mCityBean must already be set by
        // getCityPic or by its cached fallback.
        impressAdapter.setOnItemClickListener { adapter, view, position ->
            activity!!.startActivity<ImageViewActivity>("index" to position, "Datas" to mCityBean!!)
        }
        smart_refrush.setOnRefreshListener {
            // Reruns the whole first-page chain from the first pages; the refresh spinner is stopped
            // right away, without waiting for the requests.
            mCurrentPage = 1
            // Setting mCurrentPage back to 1 makes the next getCityPic success replace the strip's
            // data instead of appending. mCurrentViewPage is reset by the page-1 view-point
            // success instead.
            mCurrentHotelPage = 1
            initData()
            it.finishRefresh()
        }
        iv_party_main.setOnClickListener {
            WebActivity.goWeb("https://travel.example/#/business",activity)
        }
        iv_volunteer_main.setOnClickListener {
            activity!!.startActivity<VolunteerActivity>()
        }

        // Reaching the last page loads the next page of hotels
        pager_hotel.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Example: with 10 hotels, selecting index 9 asks for more. Page 2 is requested
                // while the counter is still 1; after that, the counter itself is the page
                // requested.
                if (position == hotelList.size - 1) {
                    if(mCurrentHotelPage ==1){
                        getHotel(2,2,10)
                    }else{
                        getHotel(2,mCurrentHotelPage, 10)
                    }
                }
            }

        })
        pager_hot_viewPoint.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Same rule for view points. For example, with 10 items, index 9 requests page 2
                // first, then whatever mCurrentViewPage holds.
                if (position == viewList.size - 1) {
                    if(mCurrentViewPage ==1){
                        getViewPointData(1,2,10)
                    }else{
                        getViewPointData(1,mCurrentViewPage, 10)
                    }
                }
            }

        })
        rw_more_impress.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // mCurrentPage > 1 means the first page has arrived. Repeated requests for the
                // same page are filtered in getCityPic's onSuccess, which compares page with
                // mCurrentPage.
                if (rw_more_impress.isSlideBottom() && mCurrentPage > 1) {
                    getCityPic(mCurrentPage, 15)
                }
            }
        })
    }

    private fun getBannerData() {
        HttpManager.getBannerData(HttpSubscriber(object : OnResultCallBack<BannerBean> {
            override fun onSuccess(t: BannerBean) {
                mBannerBean = t
                // The banner result also starts the view-point request, whether it succeeds here
                // or fails in onError.
                totalPositon = t.data.size
                tv_totalPage_mainFrg.text = "/" + totalPositon
                mBannerAdapter = BannerPagerAdapter(activity!!, mBannerBean!!)
                banner_HotLatest_mainFrg.setAdapter(mBannerAdapter)
                getViewPointData(1,1,10)
                saveJsonBean(t,BannerBean::class.java)
            }

            override fun onError(code: Int, errorMsg: String) {
                // On failure the banner falls back to getJsonData for BannerBean, the same class
                // saveJsonBean gets on success, and the chain still continues.
                showErrorDialog(activity!!,errorMsg)
                val temp = getJsonData(BannerBean::class.java)
                if(temp != null){
                    totalPositon = temp.data.size
                    tv_totalPage_mainFrg.text = "/" + totalPositon
                    mBannerAdapter = BannerPagerAdapter(activity!!, temp)
                    banner_HotLatest_mainFrg.setAdapter(mBannerAdapter)
                }
                getViewPointData(1,1,10)
            }
        }, lifecycle), "_ADV_LOOP", "WEB")
    }

    private fun getRaiderData(limit: Int, page: Int) {
        HttpManager.raiderTour(HttpSubscriber(object : OnResultCallBack<RaiderBean> {
            override fun onSuccess(t: RaiderBean) {
                hideDialog()
                raidAdapter.setNewData(t.data)
                // Seven is the limit the hotel step passes in, so a full page shows the more
                // button and a shorter page hides it.
                if(t.data.size >=7){
                    btn_moreRaider.visibility = View.VISIBLE
                }else{
                    btn_moreRaider.visibility = View.GONE
                }
                saveJsonBean(t,RaiderBean::class.java)
            }

            override fun onError(code: Int, errorMsg: String) {
                hideDialog()
                // The error path mirrors onSuccess using the saved copy. Without a saved copy, the
                // list and button stay as they were.
                val temp = getJsonData(RaiderBean::class.java)
                if(temp !=null){
                    if(temp.data.size >=7){
                        btn_moreRaider.visibility = View.VISIBLE
                    }else{
                        btn_moreRaider.visibility = View.GONE
                    }
                    raidAdapter.setNewData(temp.data)
                }
            }
        }, lifecycle), limit, page, "")

    }

    private fun getCityPic(page: Int, limit: Int) {
        HttpManager.getCityPic(HttpSubscriber(object : OnResultCallBack<CityPicBean> {
            override fun onSuccess(t: CityPicBean) {
                // While the counter is 1, the response replaces the strip's data, keeps its bean
                // for the image viewer, and moves the counter to 2.
                if (mCurrentPage == 1) {
                    mCurrentPage = 2
                    impressAdapter.setNewData(t.data)
                    mCityBean = t
                    saveJsonBean(t,CityPicBean::class.java)
                } else if (page == mCurrentPage && t.data.isNotEmpty()) {
                    // Example: with the counter at 3, two scroll events both request page 3. The
                    // first response appends and moves the counter to 4; the second still carries
                    // page 3, which no longer matches 4, so it is dropped. An empty page also
                    // leaves the counter as it is.
                    mCurrentPage++
                    impressAdapter.addData(t.data)
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                // Only a failed first page falls back to the saved copy. A failed later page is
                // ignored, and because the counter is unchanged, the next scroll to the end asks
                // for it again.
                if(page ==1){
                    val temp = getJsonData(CityPicBean::class.java)
                    mCityBean = temp
                    if(temp !=null){
                        impressAdapter.setNewData(temp.data)
                    }
                }
            }
        }, lifecycle), "1", page, limit)
    }

    private fun getHotel(type:Int,page:Int,limit:Int){
        // Only later pages show the dialog here; the page != 1 branches of both callbacks hide it.
        if(page !=1)
        showDialog()
        HttpManager.getHotelorView(HttpSubscriber(object :OnResultCallBack<ViewPointBean>{

            override fun onSuccess(t: ViewPointBean) {
                if(page ==1){
                    mHotelBean = t
                    // Page 1 resets the counter and builds the adapter. The later-page branch
                    // relies on hotelAdapter existing, and later pages are only requested from the
                    // pager's page listener once an adapter is set.
                    mCurrentHotelPage = 1
                    hotelList.clear()
                    hotelList.addAll(t.data)
                    hotelAdapter = HotelPagerAdapter(activity!!)
                    pager_hotel.setAdapter(hotelAdapter)
                    // Hotels are stored through dao under the "Hotel" key rather than through
                    // saveJsonBean, which view points already use with the same ViewPointBean
                    // class. An existing non-empty entry is updated; otherwise a new one is added.
                    val temp = gson.toJson(t,ViewPointBean::class.java)
                    if(dao.selectData("Hotel") !="" && dao.selectData("Hotel")!=null){
                        dao.upData("Hotel",temp)
                    }else{
                        dao.addData("Hotel",temp)
                    }
                    // The guide list and the first picture page start only after hotels have
                    // loaded, or after the hotel request failed in onError.
                    getRaiderData(7,1)
                    getCityPic(mCurrentPage,15)
                }else{
                    if(t.data.isNotEmpty()){
                        hotelList.addAll(t.data)
                        // Page 2 is the first page asked for with an explicit number, so it sets
                        // the counter to 3. Each later page increments it, for example page 3 to
                        // 4.
                        if(page ==2){
                            mCurrentHotelPage = 3
                        }else {
                            mCurrentHotelPage++
                        }
                        hotelAdapter.notifyDataSetChanged()
                    }
                    hideDialog()
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                if(page ==1){
                    // Falls back to the JSON stored under "Hotel" and still continues the chain
                    // the same way onSuccess does.
                    var temp = dao.selectData("Hotel")
                    if(temp!=null && temp.isNotEmpty()){
                        mHotelBean = gson.fromJson(temp,ViewPointBean::class.java)
                        if(mHotelBean !=null){
                            hotelList.clear()
                            hotelList.addAll(mHotelBean!!.data)
                            hotelAdapter = HotelPagerAdapter(activity!!)
                            pager_hotel.setAdapter(hotelAdapter)
                        }
                    }
                    getRaiderData(7,1)
                    getCityPic(mCurrentPage,15)
                } else hideDialog()

            }

        },lifecycle),type,page,limit)
    }

    private  fun getViewPointData(type:Int,page:Int,limit:Int){
       if(page !=1)
        showDialog()
        HttpManager.getHotelorView(HttpSubscriber(object :OnResultCallBack<ViewPointBean>{
            override fun onSuccess(t: ViewPointBean) {
                // Hides the dialog for first and later pages alike, including the dialog opened by
                // initData.
                hideDialog()
                if(page ==1){
                    mCurrentViewPage = 1
                    mViewPointBean = t
                    viewList.clear()
                    viewList.addAll(t.data)
                    viewPointAdapter = ViewPointPagerAdapter(activity!!)
                    pager_hot_viewPoint.setAdapter(viewPointAdapter)
                    saveJsonBean(t,ViewPointBean::class.java)
                    // Hotel loading starts only after view points have loaded, or after the
                    // view-point request failed in onError.
                    getHotel(2,mCurrentHotelPage,10)
                }else {
                    if(t.data.isNotEmpty()){
                        viewList.addAll(t.data)
                        if(page ==2){
                            mCurrentViewPage = 3
                        }else {
                            mCurrentViewPage++
                        }
                        viewPointAdapter.notifyDataSetChanged()
                    }
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                Log.i("Hotel","Hotel----------------------"+errorMsg)
                hideDialog()
                if(page ==1){
                    val temp = getJsonData(ViewPointBean::class.java)
                    if(temp!=null){
                        viewList.clear()
                        viewList.addAll(temp!!.data)
                        viewPointAdapter = ViewPointPagerAdapter(activity!!)
                        pager_hot_viewPoint.setAdapter(viewPointAdapter)
                    }
                    getHotel(2,mCurrentHotelPage,10)
                }
            }

        },lifecycle),type,page,limit)

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host activity must implement OnFragmentInteractionListener; attaching to any other
        // context throws.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Closes any dialog still open from a pending request when the fragment leaves its
        // activity.
        hideDialog()
        mListener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction()
    }

    /**
     * Builds one page view per hotel straight from the fragment's hotelList, so its count follows
     * that list on each notifyDataSetChanged.
     */
    inner class HotelPagerAdapter(context: Context) : PagerAdapter() {
        var mContext = context
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Each page's key object is its root view, the same object instantiateItem returns.
            return view == obj
        }

        override fun getCount(): Int {
            return hotelList.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val temp = hotelList[position]
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_hotel_layout, container, false)
            val img = view.findViewById<ImageView>(R.id.iv_hotel_item)
            val tv_title = view.findViewById<TextView>(R.id.tv_title_hotel_item)
            val tv_Price = view.findViewById<TextView>(R.id.tv_price_hotel_item)
            val tvCell = view.findViewById<TextView>(R.id.tv_price_info_hotel_item)
            GlideUtils.loadUrlImage(temp.isImgNull(), img)
            tv_title.text = temp.title
            // avgPrice is shown only when price parses to a positive number. Otherwise the
            // placeholder text appears and the price-info view is hidden.
            tv_Price.text = if(hasPrice(temp.price))"" + temp.avgPrice else "暂无价格"
            if(!hasPrice(temp.price)){
                tvCell.visibility = View.GONE
            }
            view.setOnClickListener {
                // The detail link is built from the bound item's categoryId and id.
                WebActivity.goWeb("https://travel.example/#/detail"+temp.categoryId+"/"+temp.id,mContext)
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            if (obj is View) {
                container.removeView(obj as View)
            }
        }

        /**
         * Accepts any type by parsing its string form. For example, "128" or 128.0 gives true,
         * while null, "0", "-1" or non-numeric text gives false.
         */
        private fun hasPrice(price: Any?): Boolean {
            return (price?.toString()?.toDoubleOrNull() ?: 0.0) > 0
        }
    }

    /**
     * Same page lifecycle as HotelPagerAdapter, but it reads viewList and shows each score halved.
     */
    inner class ViewPointPagerAdapter(context: Context):PagerAdapter(){
        var mContext = context
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return  view == obj
        }

        override fun getCount(): Int {
            return viewList.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val temp = viewList[position]
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_hot_viewpoint_layout, container, false)
            val img = view.findViewById<ImageView>(R.id.iv_hotViewPoint_item)
            val tv_title = view.findViewById<TextView>(R.id.tv_title_hotViewPoint_item)
            val ratingBar = view.findViewById<RatingBar>(R.id.ratingBar_mainFrg)
            val tv_Score = view.findViewById<TextView>(R.id.tv_starScore)
            GlideUtils.loadUrlImage(temp.isImgNull(), img)
            tv_title.text = temp.title
            // Example: a score of 8 gives 4 stars, a rating of 4.0 and the text "4.0". A score
            // whose integer part is 0 shows the placeholder in the dimmed colour at 13sp instead.
            ratingBar.numStars = temp.score.toDouble().toInt()/2
            ratingBar.rating = (temp.score/2).toFloat()
            if(temp.score.toDouble().toInt() ==0 ){
                tv_Score.setTextColor(mContext.resources.getColor(R.color.color_unsle_status))
                tv_Score.textSize = 13f
            }else{
                tv_Score.setTextColor(mContext.resources.getColor(R.color.color_ratingBar));
                tv_Score.textSize = 16f
                tv_Score.text = "" +(temp.score.toDouble()/2).toFloat()
            }
            // This line sets the final text for both branches above.
            tv_Score.text = if(temp.score.toDouble().toInt() !=0 )"" +(temp.score.toDouble()/2).toFloat() else "暂无评分"
            view.setOnClickListener {
                WebActivity.goWeb("https://travel.example/#/detail"+temp.categoryId+"/"+temp.id,mContext)
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            if (obj is View) {
                container.removeView(obj as View)
            }
        }

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment MainFragment.
         */
        fun newInstance(): MainFragment {
            // The arguments are an empty Bundle, and nothing in this class reads them.
            val fragment = MainFragment()
            val args = Bundle()
            fragment.setArguments(args)
            return fragment
        }
    }
}
