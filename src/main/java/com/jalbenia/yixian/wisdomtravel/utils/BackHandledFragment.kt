package com.jalbenia.yixian.wisdomtravel.utils

import me.yokeyword.fragmentation.SupportFragment

/**
 * A fragment that may use the back key; by default it passes the key to its own child fragments.
 */
open class BackHandledFragment : SupportFragment() {

    /** True when the back key was used here. */
    open fun onBackPressed(): Boolean = BackHandlerHelper.handleBackPress(this)
}
