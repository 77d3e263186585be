package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stand-in for IndicatorSeekBar 2.x (no registry serves it), without the indicator bubble: a
 * framework SeekBar over the range isb_min..isb_max in whole steps, starting at isb_progress (XML
 * attributes read by name; without them android:max/android:progress apply, min 0, default max 100).
 * Dragging reports onSeeking with the new progress; setProgress(float) moves the thumb silently.
 */
public class IndicatorSeekBar extends SeekBar {
    private float mMin;
    private OnSeekChangeListener mListener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float max = getMax(), progress = getProgress();
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("isb_min".equals(name)) mMin = Float.parseFloat(attrs.getAttributeValue(i));
            else if ("isb_max".equals(name)) max = Float.parseFloat(attrs.getAttributeValue(i));
            else if ("isb_progress".equals(name)) progress = Float.parseFloat(attrs.getAttributeValue(i));
        }
        setMax(Math.round(max - mMin));
        setProgress(progress);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                if (fromUser && mListener != null) mListener.onSeeking(new SeekParams(getProgressFloat()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) mListener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) mListener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        mListener = listener;
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress - mMin));
    }

    public float getProgressFloat() {
        return mMin + getProgress();
    }
}
