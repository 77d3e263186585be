package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Stand-in for SmartRefreshLayout 1.0.x's pull-up (load more) callback (no registry serves it). */
public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshLayout);
}
