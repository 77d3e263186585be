/*
 * Lists Baidu driving route options, showing each route's formatted duration and distance. The
 * start button posts the route on the default EventBus, while taps on the line view go to the
 * adapter's child-click listener.
 */
package com.jalbenia.yixian.wisdomtravel.adapter;

import android.view.View;

import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.utils.ParamsUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;

public class DrivingRouteAdapter extends BaseQuickAdapter<DrivingRouteLine, BaseViewHolder> {

    public DrivingRouteAdapter(int ResId) {
        super(ResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, final DrivingRouteLine item) {
        helper.setText(R.id.tv_time_driver_item, ParamsUtil.getTime(item.getDuration()));
        helper.setText(R.id.tv_distance_driver_item, ParamsUtil.getTwoDecimal(item.getDistance()));
        helper.getView(R.id.tv_item_startNav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(item);
            }
        });
        // Registers this child id with BaseQuickAdapter so its taps reach the item-child click
        // listener instead of EventBus.
        helper.addOnClickListener(R.id.tv_line_driver);
    }
}
