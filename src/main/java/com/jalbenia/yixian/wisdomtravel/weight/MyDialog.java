/*
 * A title-less dialog whose only content is one ImageView. tweenAnim sets the picture and an
 * animation; the animation starts each time the dialog starts and is cleared when it stops. The
 * setters return the dialog, so they can be chained before show().
 */
package com.jalbenia.yixian.wisdomtravel.weight;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.AnimRes;
import android.support.annotation.DrawableRes;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.jalbenia.yixian.wisdomtravel.R;

/**
 * The loading dialog: one picture running an animation while the dialog shows.
 */
public class MyDialog extends Dialog {
    private final ImageView image;
    private int animRes;

    public MyDialog(Context context) {
        super(context, R.style.dialog_base);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        image = new ImageView(context);
        setContentView(image);
    }

    /** The picture and the animation it runs while shown. */
    public MyDialog tweenAnim(@DrawableRes int drawableRes, @AnimRes int animRes) {
        image.setImageResource(drawableRes);
        this.animRes = animRes;
        return this;
    }

    public MyDialog outsideCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public MyDialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 0 means no animation was set, and the picture then stays still.
        if (animRes != 0) {
            image.startAnimation(AnimationUtils.loadAnimation(getContext(), animRes));
        }
    }

    @Override
    protected void onStop() {
        // Cleared on stop so the animation does not keep running while hidden; onStart loads it
        // afresh on the next show.
        image.clearAnimation();
        super.onStop();
    }
}
