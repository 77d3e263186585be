/*
 * Shows a collapsing-header screen whose body is a tabbed ViewPager of three child fragments, and
 * lets the user pick a sort order for whichever tab is current. Tab and page listeners keep
 * tabPositon in sync. The sort button opens a popup preselected with that tab's stored choice.
 * Picking an entry saves its index and posts a TypeWl on that tab's LiveDataBus channel. The app
 * bar's scroll offset swaps the search field background and the status bar scrim color.
 */
package com.jalbenia.yixian.wisdomtravel.fragment

import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.adapter.PopWindowAdapter
import com.jalbenia.yixian.wisdomtravel.base.BaseFragment
import com.jalbenia.yixian.wisdomtravel.bean.TypeWl
import com.jalbenia.yixian.wisdomtravel.ui.WebActivity
import com.jalbenia.yixian.wisdomtravel.weight.SlectPopWindow
import com.jaeger.library.StatusBarUtil
import com.jeremyliao.livedatabus.LiveDataBus

class SocialNewFragment : BaseFragment() {
    /**
     * Created eagerly with the fragment. The list order must match pageTitles and the 0, 1, 2
     * branches that tabPositon selects.
     */
    val fragments =
        mutableListOf<BaseFragment>(
            RaiderFragment.newInstance(),
            CulturalTravelFragment.newInstance(),
            LocalInfoFragment.newInstance()
        )
    val pageTitles = mutableListOf<String>("游记攻略", "本地活动", "本地资讯")
    lateinit var themeFrgAdapter: FragmentPagerAdapter
    /**
     * Last chosen sort index per tab, starting at 0, the first entry of arr. Each is passed to the
     * popup adapter as the preselected row and overwritten on each pick.
     */
    var sortTypeRaider = 0
    var sortTypeWl = 0
    var sortTypeLocal = 0
    var tabPositon = 0
    var arr = arrayOf("综合排序", "时间排序")
    var popWindow: SlectPopWindow? = null
    var popAdapter: PopWindowAdapter? = null
    /**
     * initTheme runs before initListener, so themeFrgAdapter is assigned before the sort button
     * can be clicked and read it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        StatusBarUtil.setTranslucentForImageView(
            activity,
            0,
            this.view!!.findViewById<Toolbar>(R.id.tooBar_community)
        )
        initTheme()
        initListener()
    }

    /**
     * Starts false, so the first offset callback above -200 applies the expanded styling. An
     * offset of exactly -200 matches neither branch and changes nothing.
     */
    var isShow = false
    private fun initListener() {
        view!!.findViewById<ImageButton>(R.id.btn_sort_community).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("test", 10)
            val item = themeFrgAdapter.getItem(0)
            item.arguments = bundle
            when (tabPositon) {
                0 -> {
                    initPopSort(arr, sortTypeRaider)
                }
                1 -> {
                    initPopSort(arr, sortTypeWl)
                }
                2 -> {
                    initPopSort(arr, sortTypeLocal)
                }
            }

        }

        // Switch search bar and status bar styling once the app bar scrolls past 200px
        view!!.findViewById<AppBarLayout>(R.id.appBar_Community).addOnOffsetChangedListener { appBarLayout, i ->
            if (i < -200 && isShow) {
                // For example, offset -250 while expanded-styled gives a white scrim and the
                // collapsed search background. Scrolling back to -150 restores the translucent
                // scrim.
                isShow = false
                view!!.findViewById<TextView>(R.id.et_community)
                    .setBackgroundResource(R.drawable.shape_community_head)
                view!!.findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
                    .setStatusBarScrimColor(
                        activity!!.resources.getColor(
                            R.color.white
                        )
                    )
            } else if (!isShow && i > -200) {
                isShow = true
                view!!.findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
                    .setStatusBarScrimColor(
                        activity!!.resources.getColor(
                            R.color.color_translate
                        )
                    )
                view!!.findViewById<TextView>(R.id.et_community)
                    .setBackgroundResource(R.drawable.shape_community_head_two)

            }
        }
        view!!.findViewById<TextView>(R.id.et_community).setOnClickListener {
            WebActivity.goWeb("https://travel.example/#/searchresult", activity)
        }
    }


    private fun initTheme() {
        // Pages are served from the fixed lists, so getItem returns the same instances each time
        // rather than building new fragments.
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
        // A limit of 3 is at least the two neighbours any of the three pages has, so every child
        // fragment stays alive while the user switches tabs.
        view!!.findViewById<ViewPager>(R.id.pager_community).offscreenPageLimit = 3
        view!!.findViewById<ViewPager>(R.id.pager_community).adapter = themeFrgAdapter
        view!!.findViewById<ViewPager>(R.id.pager_community).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Both this listener and the tab listener write tabPositon, so it follows swipes
                // as well as tab taps.
                tabPositon = position
            }

        })

        view!!.findViewById<TabLayout>(R.id.tab_community).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                tabPositon = tab.position
            }

        })
        // Linking the TabLayout to the pager builds one tab per adapter page, titled from
        // getPageTitle.
        view!!.findViewById<TabLayout>(R.id.tab_community).setupWithViewPager(
            view!!.findViewById<ViewPager>(
                R.id.pager_community
            )
        )
    }

    /**
     * Each call builds a new popup and adapter and overwrites the previous references. The popup
     * drops down from the tab strip.
     */
    private fun initPopSort(arr: Array<String>, sortType: Int) {
        popWindow = SlectPopWindow(activity)
        popAdapter = PopWindowAdapter(activity, arr, sortType)
        popWindow!!.setAdapter(popAdapter)
        popWindow!!.showDropDown(view!!.findViewById<TabLayout>(R.id.tab_community))
        // Inside this lambda, view is the clicked row rather than the fragment's root. The loop's
        // i shadows the clicked position only inside the loop; afterwards i is the position again.
        popWindow!!.setPopOnItemClickListener { adapterView, view, i, l ->
            for (i in 0..adapterView.childCount - 1) {
                // The loop resets the indicator and text color of every row currently laid out.
                // Then only the clicked row is highlighted.
                adapterView.getChildAt(i)
                    .findViewById<ImageView>(R.id.iv_pop_instru_item).visibility =
                    View.GONE
                adapterView.getChildAt(i)
                    .findViewById<TextView>(R.id.tv_pop_item)
                    .setTextColor(
                        activity!!.resources
                            .getColor(R.color.color_unsle_status)
                    )
            }
            view.findViewById<ImageView>(R.id.iv_pop_instru_item).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_pop_item)
                .setTextColor(
                    activity!!.resources
                        .getColor(R.color.color_ar_status)
                )
            // For example, picking the second entry on tab 1 stores 1 in sortTypeWl and posts
            // TypeWl(1) on the "two" channel. Setting value directly needs the main thread, which
            // is where this click callback runs.
            when (tabPositon) {
                0 -> {
                    sortTypeRaider = i
                    LiveDataBus.get().with("one").value = TypeWl(sortTypeRaider)
                }
                1 -> {
                    sortTypeWl = i
                    LiveDataBus.get().with("two").value = TypeWl(sortTypeWl)
                }
                2 -> {
                    sortTypeLocal = i
                    LiveDataBus.get().with("three").value = TypeWl(sortTypeLocal)
                }

            }
            // The popup closes only after the choice is stored and posted.
            popWindow!!.dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching; the container supplies layout parameters only.
        return inflater.inflate(R.layout.fragment_social_new, container, false)
    }


    companion object {
        /**
         * Gives the fragment an empty, non-null arguments Bundle.
         */
        fun newInstance() = SocialNewFragment().apply {
            arguments = Bundle()
        }
    }
}
