/*
 * Lets the user pick adult and child counts from 0 to 6 with plus and minus buttons. The counts
 * live only as text in two TextViews; getAdultInfo and getChildInfo parse that text, clamp it to
 * the range and, as a side effect, enable or disable the buttons at the bounds, and every click
 * handler relies on that.
 */
package com.jalbenia.yixian.wisdomtravel.loading;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenia.yixian.wisdomtravel.R;

public class InputDialog extends Dialog{

    private ImageView ivReduceAdult;
    private TextView etAdult;
    private ImageView ivAddAdult;

    private ImageView ivReduceChild;
    private TextView etChild;
    private ImageView ivAddChild;

    private Button btnSure;
    private Context mContext;

    WindowManager.LayoutParams params;

    public InputDialog(@NonNull Context context) {
        super(context, R.style.dialog_base);
        mContext = context;
        init();
    }

    public void init() {
        View routeDialogInput = LayoutInflater.from(mContext).inflate(R.layout.route_dialog_inout, null, false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        etAdult = routeDialogInput.findViewById(R.id.et_adult_route);
        etChild = routeDialogInput.findViewById(R.id.et_child_route);

        btnSure = (Button) routeDialogInput.findViewById(R.id.btn_sure_dialog_route);
        ivAddAdult = routeDialogInput.findViewById(R.id.iv_add_adult_Route);
        ivReduceAdult = routeDialogInput.findViewById(R.id.iv_reduce_adult_Route);
        ivReduceChild = routeDialogInput.findViewById(R.id.iv_reduce_child_route);
        ivAddChild = routeDialogInput.findViewById(R.id.iv_add_child_Route);

        //数量到达边界时禁用对应按钮
        if (getChildInfo() == 0) {
            ivReduceChild.setEnabled(false);
        }
        if (getChildInfo() == 6) {
            ivAddChild.setEnabled(false);
        }
        if (getAdultInfo()==0){
            ivReduceAdult.setEnabled(false);
        }
        if (getAdultInfo() == 6) {
            ivAddAdult.setEnabled(false);
        }
        // Adding from 5 sets the text to 6 and the re-read then disables add; at 6 a tap changes
        // nothing. Reduce is re-enabled first because any add leaves room to go down.
        ivAddAdult.setOnClickListener(v -> {
            ivReduceAdult.setEnabled(true);
            if(getAdultInfo() < 6){
                etAdult.setText(String.valueOf(getAdultInfo() + 1));
                if(getAdultInfo()>= 6){
                    ivAddAdult.setEnabled(false);
                }
            }
        });
        ivAddChild.setOnClickListener(v -> {
            ivReduceChild.setEnabled(true);
            if (getChildInfo() < 6) {
                etChild.setText(String.valueOf(getChildInfo() + 1));
                if (getChildInfo() >= 6) {
                    ivAddChild.setEnabled(false);
                }
            }
        });

        // Mirror of add: from 1 the text becomes 0 and reduce is disabled, while add is re-enabled
        // since a lower count can grow again.
        ivReduceAdult.setOnClickListener(v -> {
            ivAddAdult.setEnabled(true);
            if (getAdultInfo() > 0) {
                etAdult.setText(String.valueOf(getAdultInfo() - 1));
                if (getAdultInfo() <= 0) {
                    ivReduceAdult.setEnabled(false);
                }
            }
        });
        ivReduceChild.setOnClickListener(v -> {
            ivAddChild.setEnabled(true);
            if(getChildInfo() > 0){
                etChild.setText(String.valueOf(getChildInfo() - 1));
                if(getChildInfo() <= 0){
                    ivReduceChild.setEnabled(false);
                }

            }
        });


        // Unlike CommitDialog, a touch outside closes this dialog.
        setCanceledOnTouchOutside(true);
        setContentView(routeDialogInput);
    }

    /**
     * Text of 8 gives 6 with add disabled, 0 or below gives 0 with reduce disabled, and 3 gives 3
     * with both buttons enabled.
     */
    public int getAdultInfo(){
        int adult = 0;
        if(Integer.parseInt(etAdult.getText().toString()) <= 0){
            ivReduceAdult.setEnabled(false);
        }else if(Integer.parseInt(etAdult.getText().toString()) >= 6){
            ivAddAdult.setEnabled(false);
            adult = 6;
        }else {
            ivReduceAdult.setEnabled(true);
            ivAddAdult.setEnabled(true);
            adult = Integer.parseInt(etAdult.getText().toString());
        }
        return adult;
    }

    /**
     * Works like getAdultInfo, but its first branch matches only a text of exactly 0; 7 gives 6
     * and disables add.
     */
    public int getChildInfo(){
        int child = 0;
        if (Integer.parseInt(etChild.getText().toString()) == 0) {
            ivReduceChild.setEnabled(false);
        }else if(Integer.parseInt(etChild.getText().toString()) >= 6){
            ivAddChild.setEnabled(false);
            child = 6;
        }else {
            ivReduceChild.setEnabled(true);
            ivAddChild.setEnabled(true);
            child = Integer.parseInt(etChild.getText().toString());
        }
        return child;
    }

    public void setAdultCountHint(String adult){
        etAdult.setHint(adult);
    }

    /**
     * Any string is accepted, but it must be a decimal integer before the next count read or
     * button tap parses it.
     */
    public void setAdultCount(String adult){
        etAdult.setText(adult);
    }

    public void setChildCountHint(String child){
        etChild.setHint(child);
    }

    public void setChildCount(String child){
        etChild.setText(child);
    }


    /**
     * Replaces any earlier confirm handler; this class does not dismiss itself on that button, so
     * the handler decides what follows.
     */
    public InputDialog clickListener(View.OnClickListener l){
        btnSure.setOnClickListener(l);
        return this;
    }

}
