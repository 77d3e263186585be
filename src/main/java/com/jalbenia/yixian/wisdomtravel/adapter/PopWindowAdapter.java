/*
 * Feeds a drop-down list from a string array. The row whose index equals sortType gets a visible
 * marker icon and the selected text color, and every other row gets the unselected color.
 */
package com.jalbenia.yixian.wisdomtravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenia.yixian.wisdomtravel.R;

/**
 * Describe: 下拉框-adapter
 */
public class PopWindowAdapter extends BaseAdapter {

    private Context context;
    private String[] data;
    private int sortType;

    public PopWindowAdapter(Context context,String[] data,int sortType){
        this.context = context;
        this.data = data;
        this.sortType = sortType;
    }

    /**
     * sortType keeps its default of 0 here, so the first row is shown as selected.
     */
    public PopWindowAdapter(Context context, String[] items) {
        this.context = context;
        this.data = items;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder=null;
        // Always inflates a fresh view, so the recycled one is never reused
        if(true){
            viewHolder=new ViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.item_pop_layout,viewGroup,false);
            viewHolder.tv=view.findViewById(R.id.tv_pop_item);
            viewHolder.iv=view.findViewById(R.id.iv_pop_instru_item);
            // Only the selected row makes the marker visible; other rows keep the icon visibility
            // from the layout, which each fresh inflate restores.
            if( i==sortType){
                viewHolder.iv.setVisibility(View.VISIBLE);
                viewHolder.tv.setTextColor(context.getResources().getColor(R.color.color_ar_status));
            }else{
                viewHolder.tv.setTextColor(context.getResources().getColor(R.color.color_unsle_status));
            }
            view.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) view.getTag();
        }
        // The text is set outside the branch, so it applies whichever way the holder was obtained.
        viewHolder.tv.setText(data[i]);
        return view;
    }
    class ViewHolder{
        TextView tv;
        ImageView iv;
    }
}
