package com.jalbenia.yixian.wisdomtravel.bean

/** EventBus event for MainActivity's tab bar: 1 hides it, 2 shows it. */
class BarStatusBean(val type: Int)
