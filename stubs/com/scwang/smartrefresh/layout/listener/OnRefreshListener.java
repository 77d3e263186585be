package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Stand-in for SmartRefreshLayout 1.0.x's pull-down callback (no registry serves it). */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
