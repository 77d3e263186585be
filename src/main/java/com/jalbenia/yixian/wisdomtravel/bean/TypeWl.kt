package com.jalbenia.yixian.wisdomtravel.bean

/** Sort order chosen in the community tab, sent to its lists. */
class TypeWl(val sort: Int)
