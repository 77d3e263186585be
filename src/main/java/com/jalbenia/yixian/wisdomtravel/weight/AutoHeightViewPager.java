package com.jalbenia.yixian.wisdomtravel.weight;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager inside a scrolling page, as tall as its current page: resetHeight(position) fits
 * it to that page. Before the pages are laid out it takes the tallest page.
 */
public class AutoHeightViewPager extends ViewPager {
    private int current;

    public AutoHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resetHeight(int position) {
        current = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int pageOffset = current * (width - getPaddingLeft() - getPaddingRight() + getPageMargin());
        int tallest = 0;
        int currentHeight = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            tallest = Math.max(tallest, child.getMeasuredHeight());
            // Pages are laid out one width (plus margin) apart, so the current one sits at its offset.
            if (child.getWidth() > 0 && child.getLeft() - getPaddingLeft() == pageOffset) {
                currentHeight = child.getMeasuredHeight();
            }
        }
        int height = (currentHeight >= 0 ? currentHeight : tallest) + getPaddingTop() + getPaddingBottom();
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
