/*
 * Builds a title-less dialog in code. A hidden title TextView, the caller's layout and a row of
 * two equal buttons are stacked in one vertical root. Each button click goes through click(): when
 * no listener is set for that button it dismisses the dialog; otherwise it only calls the
 * listener, with this dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE. Texts and listeners can be
 * changed before or after show(). The title row appears only once setTitle is called.
 */
package com.jalbenia.yixian.wisdomtravel.weight.im;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbenia.yixian.wisdomtravel.R;

/**
 * A dialog of the call screens: an optional title, the given layout as body (findViewById finds
 * its views), and a cancel and a confirm button. A button without a listener closes the dialog;
 * a listener closes it itself when it should.
 */
public class CommonDialog extends Dialog {
    private final TextView title;
    private final Button negative;
    private final Button positive;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;

    public CommonDialog(Context context, @LayoutRes int layoutRes) {
        super(context, R.style.dialog_base);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.color.white);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setVisibility(View.GONE);
        root.addView(title);
        // The layout is inflated with root as its parent, so its own layout params apply. It is
        // added after the title, so it sits above the buttons.
        LayoutInflater.from(context).inflate(layoutRes, root, true);
        negative = new Button(context);
        negative.setText(R.string.app_cancel);
        positive = new Button(context);
        positive.setText(R.string.app_sure);
        LinearLayout buttons = new LinearLayout(context);
        // A width of 0 with weight 1 splits the row evenly. hideNegativeBtn uses GONE, so the
        // confirm button then takes the whole width.
        buttons.addView(negative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(negativeListener, BUTTON_NEGATIVE);
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(positiveListener, BUTTON_POSITIVE);
            }
        });
    }

    /**
     * The listener field is read at click time, so a listener set after show() still applies.
     */
    private void click(DialogInterface.OnClickListener listener, int which) {
        if (listener == null) {
            dismiss();
        } else {
            listener.onClick(this, which);
        }
    }

    /**
     * FEATURE_NO_TITLE removes the window title, so the text goes to the in-content TextView
     * instead. Once shown, the title stays visible; no method here hides it again.
     */
    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
    }

    public void hideNegativeBtn() {
        negative.setVisibility(View.GONE);
    }

    public void setPositiveBtnTxt(String text) {
        positive.setText(text);
    }

    public void setNegativeBtnTxt(String text) {
        negative.setText(text);
    }

    public void setPositiveBtnListener(DialogInterface.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setNegativeBtnListener(DialogInterface.OnClickListener listener) {
        negativeListener = listener;
    }
}
