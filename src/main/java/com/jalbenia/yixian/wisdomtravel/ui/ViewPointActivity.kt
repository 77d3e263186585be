/*
 * Hosts either the hot sights list or the starred hotel list, picked by the "type" intent extra,
 * and sets the matching title and tagline. The back icon closes the screen, and tapping the search
 * field opens a web search page.
 */
package com.jalbenia.yixian.wisdomtravel.ui

import android.os.Bundle
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.base.BaseWisdomActivity
import com.jalbenia.yixian.wisdomtravel.fragment.ViewHotelfragment
import com.jalbenia.yixian.wisdomtravel.fragment.ViewPointFragment
import kotlinx.android.synthetic.main.activity_view_point.*

class ViewPointActivity : BaseWisdomActivity() {

    var type: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_point)

        // A missing extra defaults to 0, the sights list; any value other than 0 or 1 leaves the
        // titles unset and the container empty.
        type = intent.getIntExtra("type", 0)

        when (type) {
        //热门景点
            0 -> {
                tv_hotpoint_title.text = "热门景点"
                tv_dec_viewPoint.text = "最好玩的都在这里"
                // The fragment is added only on first creation; after recreation the fragment
                // manager restores the existing one, so no duplicate is stacked.
                if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.ll_container_viewPoint, ViewPointFragment.newInstance()).commit()

            }
        //星级住宿
            1 -> {
                tv_hotpoint_title.text = "星级住宿"
                tv_dec_viewPoint.text = "品质出行 从这里出发"
                if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.ll_container_viewPoint, ViewHotelfragment.newInstance()).commit()
            }
        }

        iv_back_viewPoint.setOnClickListener {
            finish()
        }

        et_viewPoint.setOnClickListener {
            // The search field acts as a button that opens a web results page instead of searching
            // in the app.
            WebActivity.goWeb("https://www.travel.example/#/searchresult", this)
        }

    }

}
