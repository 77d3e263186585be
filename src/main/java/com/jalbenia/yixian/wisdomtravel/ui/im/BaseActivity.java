/*
 * Base screen for the IM activities. One second after creation it settles the chat session and
 * reports the outcome through onSessionCreated, which each subclass implements. On a fresh start
 * it reports success at once. When rebuilt from saved state it restores the stored token session
 * and, if the socket is down, fetches a new token and starts ConnectService. The rest tints the
 * status bar, shows a reusable progress dialog and drives the shared title bar views by id, sizing
 * titles from the screen width read in onCreate.
 */
package com.jalbenia.yixian.wisdomtravel.ui.im;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenia.im.auth.WeMeetingAuthManager;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.QbSessionStateCallback;
import com.jalbenia.im.core.ui.activity.CoreBaseActivity;
import com.jalbenia.im.core.utils.PaaSTokenUtils;
import com.jalbenia.im.core.utils.SharedPreferencesUtil;
import com.jalbenia.im.core.utils.SharedPrefsHelper;
import com.jalbenia.im.core.utils.SystemBarTintManager;
import com.jalbenia.yixian.wisdomtravel.HttpManager;
import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.bean.im.PaaSTokenBean;
import com.jalbenia.yixian.wisdomtravel.http.HttpSubscriber;
import com.jalbenia.yixian.wisdomtravel.http.OnResultCallBack;
import com.jalbenia.yixian.wisdomtravel.receiver.ConnectService;

import org.jetbrains.annotations.NotNull;

public abstract class BaseActivity extends CoreBaseActivity implements QbSessionStateCallback {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Static, so one main-thread handler serves every instance. Each activity therefore removes
     * only its own task, kept in sessionTask.
     */
    private static final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    protected ActionBar actionBar;
    private ProgressDialog progressDialog;
    protected SharedPrefsHelper sharedPrefsHelper;

    private int screenWidth;

    /**
     * Set to true when a session is reported as created. While a restore is pending, or after a
     * failed token request, it stays false.
     */
    protected boolean isAppSessionActive;

    /**
     * Holds the delayed session task so onDestroy can cancel exactly this instance's pending run.
     */
    private Runnable sessionTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        // A non-null bundle means the system is recreating this activity, so the existing session
        // has to be restored rather than assumed.
        final boolean needToRestoreSession = savedInstanceState != null;
        // The session step runs on the main thread 1000 ms after onCreate, not inline. Everything
        // below, including subclass onCreate code that runs after super.onCreate, is already done
        // by the time it fires.
        mainThreadHandler.postDelayed(sessionTask = new Runnable() {
            @Override
            public void run() {
                if (needToRestoreSession) {
                    // The flag is cleared before the restore request is started. The success
                    // callback, or an already connected socket, is what later sets it to true.
                    isAppSessionActive = false;
                    recreateChatSession();
                } else {
                    onSessionCreated(true);
                    isAppSessionActive = true;
                }
            }
        }, 1000);

        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;

        // Translucent bars and the tint manager need API 19 (KitKat) or later. Older devices keep
        // the default system bars.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            //改这个改状态栏颜色
            tintManager.setStatusBarTintResource(R.color.color_indicate);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // A fixed placeholder int is written into the outgoing state before the superclass adds
        // its own.
        outState.putInt("dummy_value", 0);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Subclasses return the view a snackbar should attach to. CreateMeetingActivity returns null.
     */
    protected abstract View getSnackbarAnchorView();

    /**
     * Runs only from the delayed task when savedInstanceState was non-null. Every branch that
     * succeeds ends in onSessionCreated(true) and sets isAppSessionActive.
     */
    private void recreateChatSession() {
        Log.d(TAG, "Need to recreate chat session");

        final QBUser user = SharedPreferencesUtil.getQbUser();
        if (user == null) {
            // With no stored user there is nothing to restore from, so this throws on the main
            // thread instead of reporting a failure.
            throw new RuntimeException("User is null, can't restore session");
        } else {
            if (!PaaSTokenUtils.restoreExistentQbSessionWithResult()) {
                // If the stored session cannot be restored, the activity closes without calling
                // onSessionCreated.
                finish();
            } else {
                // A new token is requested only while the socket is disconnected. If it is already
                // connected, the session is reported as created straight away.
                if (PaaSTokenUtils.restoreExistentQbSessionWithResult() &&
                        !WeMeetingAuthManager.getInstance().isConnected()) {
                    // Requests a fresh token for the stored user's id. The subscriber is bound to
                    // this activity's lifecycle.
                    HttpManager.INSTANCE.getPassToken(new HttpSubscriber<>(new OnResultCallBack<PaaSTokenBean>() {
                        @Override
                        public void onSuccess(PaaSTokenBean t) {
                            Log.e("WeMeetingAuthManager", "socket connect success");
                            // The new token is stored and saved before ConnectService starts, so
                            // the service sees the fresh token.
                            HttpManager.INSTANCE.setPassToken(t.getData());
                            PaaSTokenUtils.saveTokenData();
                            startService(new Intent(BaseActivity.this, ConnectService.class));
                            isAppSessionActive = true;
                            onSessionCreated(true);
                        }

                        @Override
                        public void onError(int code, @NotNull String errorMsg) {
                            Log.e(TAG, "-----------------" + errorMsg);
                            // Failure is reported to the subclass. isAppSessionActive keeps the
                            // false value set before the restore began.
                            onSessionCreated(false);
                        }
                    }, getLifecycle()), user.getId());
                } else if (WeMeetingAuthManager.getInstance().isConnected()) {
                    isAppSessionActive = true;
                    onSessionCreated(true);
                }
            }

        }
    }

    /**
     * The title comes from the saved "current_room_name", or is empty if none is stored. The
     * subtitle formats the stored user's full name, or an empty string when there is no user, into
     * the "logged in as" string.
     */
    public void initDefaultActionBar() {

        String currentRoomName = sharedPrefsHelper.get("current_room_name", "");
        String currentUserFullName = "";
        if (sharedPrefsHelper.getQbUser() != null) {
            currentUserFullName = sharedPrefsHelper.getQbUser().getFullName();
        }

        setActionBarTitle(currentRoomName);
        setActionbarSubTitle(String.format(getString(R.string.subtitle_text_logged_in_as), currentUserFullName));
    }


    /**
     * Both subtitle setters do nothing when the activity has no support action bar.
     */
    public void setActionbarSubTitle(String subTitle) {
        if (actionBar != null) {
            actionBar.setSubtitle(subTitle);
        }
    }

    public void removeActionbarSubTitle() {
        if (actionBar != null) {
            actionBar.setSubtitle(null);
        }
    }

    /**
     * The dialog is built once on first use and reused afterwards. Only the message changes per
     * call. It cannot be dismissed by touch or BACK, so it stays up until hideProgressDialog is
     * called.
     */
    void showProgressDialog(@StringRes int messageId) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // This prevents the dialog dismiss when BACK button is pressed
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            };
            progressDialog.setOnKeyListener(keyListener);
        }
        progressDialog.setMessage(getString(messageId));
        progressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created.
     */
    void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels the delayed session task if it has not run yet, so it cannot touch a destroyed
        // activity.
        mainThreadHandler.removeCallbacks(sessionTask);
        super.onDestroy();
    }


    /**
     * The back view is looked up in the current content layout. If the layout has no such view,
     * nothing happens.
     */
    public void initTitleBack(View.OnClickListener listener) {
        View img = findViewById(R.id.publico_include_left_back);
        if (img != null) {
            img.setOnClickListener(listener);
        }
    }

    /**
     * Shows a text label next to the back view and wires the back click. The label view is
     * expected to exist in the layout.
     */
    public void chatInitTitleBack(String message, View.OnClickListener listener) {
        View img = findViewById(R.id.publico_include_left_back);
        TextView text = (TextView) findViewById(R.id.publico_include_left_message);
        text.setVisibility(View.VISIBLE);
        text.setText(message);
        if (img != null) {
            img.setOnClickListener(listener);
        }
    }

    /**
     * Shows the left text label and gives the back view the listener. The text itself gets no
     * listener here.
     */
    public void initTitleBackText(String backStr, View.OnClickListener listener) {
        TextView img = (TextView) findViewById(R.id.publico_include_left_text);
        img.setText(backStr);
        img.setVisibility(View.VISIBLE);
        initTitleBack(listener);
    }

    public void initTitleBackTextPadding(String backStr, View.OnClickListener listener) {
        TextView img = (TextView) findViewById(R.id.publico_include_left_text);
        img.setText(backStr);
        img.setVisibility(View.VISIBLE);
        // Same as initTitleBackText, plus a 30 px left padding and a transparent background on the
        // label.
        img.setPadding(30, 0, 0, 0);
        img.setBackgroundColor(getResources().getColor(R.color.transparent));
        initTitleBack(listener);
    }

    /**
     * Hides the back icon and disables it, then hides both the message label and the unread count.
     */
    public void hideTitleLeft() {
        hideTitleBack();
        TextView text = (TextView) findViewById(R.id.publico_include_left_message);
        TextView text1 = (TextView) findViewById(R.id.publico_include_tv_message_num);
        text.setVisibility(View.GONE);
        text1.setVisibility(View.GONE);
    }

    /**
     * Shows and enables the back icon and the message label. It hides the left text label but
     * leaves the unread count as it is.
     */
    public void showTitleLeft() {
        showTitleBack();
        TextView text = (TextView) findViewById(R.id.publico_include_left_message);
        TextView text1 = (TextView) findViewById(R.id.publico_include_left_text);
        text.setVisibility(View.VISIBLE);
        text1.setVisibility(View.GONE);
    }

    public void hideTitleBack() {
        ImageView img = (ImageView) findViewById(R.id.publico_include_tv_left);
        if (img != null) {
            img.setVisibility(View.GONE);
            img.setEnabled(false);
        }
    }

    public void showTitleBack() {
        ImageView img = (ImageView) findViewById(R.id.publico_include_tv_left);
        if (img != null) {
            img.setVisibility(View.VISIBLE);
            img.setEnabled(true);
        }
    }

    public void setChatTitle(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.publico_include_tv_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
            // The title is capped at two fifths of the screen width. On a 1080 px wide screen,
            // 1080 * 2 / 5 = 432 px. Multiplying first keeps integer division from losing
            // precision.
            tvTitle.setMaxWidth(screenWidth * 2 / 5);
        }
    }

    public void setTitle(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.publico_include_tv_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
            // A plain title gets three fifths of the screen width, for example 1080 * 3 / 5 = 648
            // px on a 1080 px screen.
            tvTitle.setMaxWidth(screenWidth * 3 / 5);
        }
    }

    /**
     * Replaces the back icon with a "取消" (cancel) text label that closes the activity. The
     * overloads below let the caller supply the click action instead.
     */
    public void setLeftCancel() {
        hideTitleBack();
        initTitleBackText("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setLeftCancel(View.OnClickListener leftListener) {
        hideTitleBack();
        initTitleBackText("取消", leftListener);
    }

    public void setLeftCancelPadding(View.OnClickListener leftListener) {
        hideTitleBack();
        initTitleBackTextPadding("取消", leftListener);
    }

    public void initRightAction(int imageResourceRight, View.OnClickListener rightListener) {
        ImageView tvAction = (ImageView) findViewById(R.id.publico_include_img_right);
        if (tvAction != null) {
            tvAction.setImageResource(imageResourceRight);
            tvAction.setVisibility(View.VISIBLE);
            tvAction.setOnClickListener(rightListener);
        }
    }


    public void setRightTitle(String rightText, View.OnClickListener rightListener) {
        TextView tvAction = (TextView) findViewById(R.id.publico_include_tv_right);
        if (tvAction != null) {
            tvAction.setText(rightText);
            tvAction.setVisibility(View.VISIBLE);
            tvAction.setOnClickListener(rightListener);
        }
    }

    public void setRightTitle(String rightText, int color, View.OnClickListener rightListener) {
        TextView tvAction = (TextView) findViewById(R.id.publico_include_tv_right);
        if (tvAction != null) {
            tvAction.setText(rightText);
            tvAction.setTextColor(color);
            tvAction.setVisibility(View.VISIBLE);
            tvAction.setOnClickListener(rightListener);
        }
    }

    /**
     * Sets the title without a width cap, adds a cancel label that finishes the activity and
     * removes the right text action.
     */
    public void initCancelTitle(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.publico_include_tv_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        initTitleBackText("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvAction = (TextView) findViewById(R.id.publico_include_tv_right);
        if (tvAction != null) {
            tvAction.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the title, capped at three fifths of the screen width, and shows a right text action
     * with the given listener.
     */
    public void initTitle(String title, String rightText, View.OnClickListener rightListener) {
        TextView tvTitle = (TextView) findViewById(R.id.publico_include_tv_title);
        if (tvTitle != null) {
            tvTitle.setMaxWidth(screenWidth * 3 / 5);
            tvTitle.setText(title);
        }
        TextView tvAction = (TextView) findViewById(R.id.publico_include_tv_right);
        if (tvAction != null) {
            tvAction.setText(rightText);
            tvAction.setVisibility(View.VISIBLE);
            tvAction.setOnClickListener(rightListener);
        }
    }

    public void hideRightImage() {
        ImageView imgAction = (ImageView) findViewById(R.id.publico_include_img_right);

        if (imgAction != null) {
            imgAction.setVisibility(View.GONE);
        }
    }


    public void showRightImage() {
        ImageView imgAction = (ImageView) findViewById(R.id.publico_include_img_right);
        if (imgAction != null) {
            imgAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When initBack is true, the back view finishes the activity. Both right actions are set
     * INVISIBLE, which hides them but keeps their layout space, unlike GONE.
     */
    public void initTitle(String title, boolean initBack) {
        TextView tvTitle = (TextView) findViewById(R.id.publico_include_tv_title);
        if (tvTitle != null) {
            tvTitle.setMaxWidth(screenWidth * 3 / 5);
            tvTitle.setText(title);
        }
        if (initBack) {
            initTitleBack(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        TextView tvAction = (TextView) findViewById(R.id.publico_include_tv_right);
        ImageView imgAction = (ImageView) findViewById(R.id.publico_include_img_right);
        if (tvAction != null) {
            tvAction.setVisibility(View.INVISIBLE);
            imgAction.setVisibility(View.INVISIBLE);
        }
    }

    public void initTitle(String title, boolean initBack, int imageResourceRight, View.OnClickListener rightListener) {
        TextView tvTitle = (TextView) findViewById(R.id.publico_include_tv_title);
        if (tvTitle != null) {
            // The cap is 9/20 of the width here, narrower than a plain title, leaving room for the
            // right image. On a 1080 px screen that is 486 px.
            tvTitle.setMaxWidth(screenWidth * 9 / 20);
            tvTitle.setText(title);
        }
        if (initBack) {
            initTitleBack(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        ImageView tvAction = (ImageView) findViewById(R.id.publico_include_img_right);
        if (tvAction != null) {
            tvAction.setVisibility(View.VISIBLE);
            tvAction.setImageResource(imageResourceRight);
            tvAction.setOnClickListener(rightListener);
        }
    }

    /**
     * Zero or negative hides the count. 1 to 99 is shown as "(n)", for example 5 gives "(5)".
     * Anything above 99, such as 120, shows "(99+)".
     */
    public void setMessageNum(int messageNum) {
        TextView tvMessageNum = (TextView) _findViewById(R.id.publico_include_tv_message_num);
        if (messageNum <= 0) {
            tvMessageNum.setVisibility(View.GONE);
        } else if (messageNum > 99) {
            tvMessageNum.setVisibility(View.VISIBLE);
            tvMessageNum.setText("(99+)");
        } else {
            tvMessageNum.setVisibility(View.VISIBLE);
            tvMessageNum.setText("(" + messageNum + ")");
        }
    }
}
