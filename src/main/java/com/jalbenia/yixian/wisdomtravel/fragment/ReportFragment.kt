/*
 * Defines a fragment that only inflates the fragment_report layout. Its companion factory returns
 * a new, empty instance.
 */
package com.jalbenia.yixian.wisdomtravel.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.base.BaseFragment

class ReportFragment : BaseFragment() {
    companion object {
        fun newInstance(): ReportFragment {
            return ReportFragment().apply {
                val args = Bundle()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_report, container, false)
    }
}
