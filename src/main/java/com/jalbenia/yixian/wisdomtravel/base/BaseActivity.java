/*
 * Base for screens: onCreate locks portrait orientation, applies ColorUtils light mode and
 * inflates the layout id a subclass returns from attachLayoutRes. showDialog and hideDialog manage
 * one loading dialog held in hProgressDialog, which a key press also hides.
 */
package com.jalbenia.yixian.wisdomtravel.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.utils.ColorUtils;
import com.jalbenia.yixian.wisdomtravel.weight.MyDialog;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 菊花旋转
     **/
    public MyDialog hProgressDialog;

    private boolean isHome = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //统一竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ColorUtils.setLightMode(this);
        attachLayoutRes();
        // setContentView comes last in onCreate, so a subclass can look up its views only after
        // calling super.onCreate.
        setContentView(attachLayoutRes());

    }

    public void setHome(boolean isHome) {
        this.isHome = isHome;
    }

    /**
     * 显示loading
     */
    protected void showDialog() {
        // Each call makes a new dialog and replaces the reference; any earlier dialog is
        // dismissed first, so hideDialog dismisses the one still showing.
        if (hProgressDialog != null) {
            hProgressDialog.dismiss();
        }
        hProgressDialog = new MyDialog(this);
        hProgressDialog
                .tweenAnim(R.mipmap.loading, R.anim.route)
                .outsideCancelable(false)
                .cancelable(true).show();
    }

    /**
     * 隐藏loading
     */
    protected void hideDialog() {
        // The reference is kept after dismissing, so a later hideDialog or showDialog dismisses
        // the same object again, which does nothing once it is already dismissed.
        if (hProgressDialog != null) {
            hProgressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key-down event hides a showing loading dialog, and the event still goes on to the
        // default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && hProgressDialog != null) {
            if (hProgressDialog.isShowing())
                hProgressDialog.hide();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 绑定布局文件id
     *
     * @return 布局文件id
     */
    @LayoutRes
    protected abstract int attachLayoutRes();

}
