package com.jalbenia.yixian.wisdomtravel.bean

/** EventBus event of the error page; type 1 asks the web pages to reload. */
class TypeBean(val type: Int)
