/*
 * Lists Baidu bicycle route options in a BaseQuickAdapter. Each row shows the route's formatted
 * duration and distance, and tapping its start button posts that route on the default EventBus.
 */
package com.jalbenia.yixian.wisdomtravel.adapter;

import android.view.View;

import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.utils.ParamsUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * Describe: 骑行路线适配器
 */
public class BikingRouteAdapter extends BaseQuickAdapter<BikingRouteLine, BaseViewHolder> {

    private BikeNaviLaunchParam bikeNaviLaunchParam;

    public BikingRouteAdapter(int ResId) {
        super(ResId);
        bikeNaviLaunchParam = new BikeNaviLaunchParam();
    }

    @Override
    protected void convert(BaseViewHolder helper, final BikingRouteLine item) {
        helper.setText(R.id.tv_time_driver_item, ParamsUtil.getTime(item.getDuration()));
        helper.setText(R.id.tv_distance_driver_item, ParamsUtil.getTwoDecimal(item.getDistance()));
        helper.getView(R.id.tv_item_startNav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the route line object itself, so the start is handled by whichever
                // subscriber takes a BikingRouteLine event.
                EventBus.getDefault().post(item);
            }
        });
    }
}
