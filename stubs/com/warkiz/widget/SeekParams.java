package com.warkiz.widget;

/** Stand-in for IndicatorSeekBar 2.x's change event (no registry serves it): the new progress. */
public class SeekParams {
    public final float progressFloat;

    SeekParams(float progressFloat) {
        this.progressFloat = progressFloat;
    }
}
