/*
 * Shows a centred, title-less confirmation dialog with one button; the constructor builds it all,
 * and clickListener attaches the caller's handler to that button and returns the dialog for
 * chaining.
 */
package com.jalbenia.yixian.wisdomtravel.loading;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.jalbenia.yixian.wisdomtravel.R;

public class CommitDialog extends Dialog{
    private Context mContext;
    private Button btnSure;

    WindowManager.LayoutParams params;

    public CommitDialog(@NonNull Context context) {
        super(context, R.style.dialog_base);
        mContext = context;
        init();
    }

    public void init() {
        params = getWindow().getAttributes();
        View volunteerCommit = LayoutInflater.from(mContext).inflate(R.layout.dialog_volunteer_commit_layout, null, false);
        // requestWindowFeature must run before setContentView, since Android throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        btnSure = (Button) volunteerCommit.findViewById(R.id.btn_report_volunteer);

        params.gravity = Gravity.CENTER;
        // A touch outside does not close it; the button handler or Back must.
        setCanceledOnTouchOutside(false);
        setContentView(volunteerCommit);
    }

    public CommitDialog clickListener(View.OnClickListener l){
        btnSure.setOnClickListener(l);
        return this;
    }


}
