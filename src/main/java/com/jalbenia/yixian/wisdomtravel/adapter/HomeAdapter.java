/*
 * Binds travel guide entries to a feed. Each row loads a large cover image and a round user avatar
 * through Glide from the travel API's file endpoint and shows the nickname and guide title.
 * Tapping a row opens the guide's H5 page in WebActivity.
 */
package com.jalbenia.yixian.wisdomtravel.adapter;

import android.util.Log;
import android.widget.ImageView;

import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.app.AppConfigKt;
import com.jalbenia.yixian.wisdomtravel.bean.RaiderBean;
import com.jalbenia.yixian.wisdomtravel.ui.WebActivity;
import com.jalbenia.yixian.wisdomtravel.utils.GlideUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class HomeAdapter extends BaseQuickAdapter<RaiderBean.DataBean, BaseViewHolder> {
    public HomeAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, RaiderBean.DataBean item) {
        ImageView imgBig = helper.getView(R.id.iv_raider_big_item);
        ImageView imgHead = helper.getView(R.id.iv_userIcon_raider);
        // Both images use the same endpoint with the item's file id as the fileId query; for
        // example, an image id of 42 gives the base URL plus
        // anonVerify/account/file/url?fileId=42.
        GlideUtils.loadUrlImage(AppConfigKt.getTravelApiUrl() + "anonVerify/account/file/url?fileId=" + item.getImage(), imgBig);
        GlideUtils.loadCirImage(AppConfigKt.getTravelApiUrl() + "anonVerify/account/file/url?fileId=" + item.getUserImage(),imgHead);
        Log.i("UserImg",AppConfigKt.getTravelApiUrl() + "anonVerify/account/file/url?fileId=" + item.getUserImage());
        Log.i("LagerImg",AppConfigKt.getTravelApiUrl() + "anonVerify/account/file/url?fileId=" + item.getImage());
        helper.setText(R.id.tv_raider_item,item.getUserNickname());
        helper.setText(R.id.tv_content_raider_item,item.getStrategyTitle());

        // mContext comes from BaseQuickAdapter, and the page path ends with the entry id, so each
        // row opens its own guide.
        helper.itemView.setOnClickListener(view -> {
            WebActivity.goWeb("https://h5.county-travel.example/#/travelStrategy/travelStrategyInfo/"+item.getId(),mContext);
        });
    }
}
