/*
 * A full-width popup holding one ListView on a white background. The caller gives it the adapter
 * and the item listener, then shows it under an anchor view.
 */
package com.jalbenia.yixian.wisdomtravel.weight;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalbenia.yixian.wisdomtravel.R;

/**
 * A drop-down list of choices under a view; a tap outside closes it.
 */
public class SlectPopWindow extends PopupWindow {
    private final ListView listView;

    public SlectPopWindow(Context context) {
        super(context);
        listView = new ListView(context);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
        // Outside touches together with a background drawable let a tap outside close the popup.
        // Being focusable gives the list key events and lets the back key dismiss it.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setPopOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void showDropDown(View anchor) {
        showAsDropDown(anchor);
    }
}
