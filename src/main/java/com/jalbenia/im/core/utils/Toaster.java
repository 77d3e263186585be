/*
 * Shows centered toasts by reusing one Toast. The show methods post the text and duration as a
 * Message to a shared Handler, whose handleMessage sets them on that Toast and shows it. init must
 * run first, because it supplies both the Toast the Handler writes to and the Context used to
 * resolve string ids.
 */
package com.jalbenia.im.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class Toaster {
	static Toast toast;
	private static Context context;
	/**
	 * Built without a Looper argument, so it runs on the Looper of the thread that first loads
	 * this class; arg1 carries the duration and obj the text.
	 */
	private static final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			synchronized (lock) {
				toast.setText(((CharSequence) msg.obj));
				toast.setDuration(msg.arg1);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	};
	static Object lock = new Object();
	
	@SuppressLint("ShowToast")
	public static void init(Context c){
	         context = c;
	         toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}
	
	public static void showMessage(CharSequence msg , int d){
		if (TextUtils.isEmpty(msg)) {
			return;
		}
	    Message m = handler.obtainMessage();
	    m.arg1 = d;
	    m.obj = msg;
		handler.sendMessage(m);
	}
	
	public static void showMessage(int msgId , int d){
		Message m = handler.obtainMessage();
	        m.arg1 = d;
	        m.obj = context.getString(msgId);
		handler.sendMessage(m);
	}

	public static void longToast(CharSequence msg) {
		showMessage(msg, Toast.LENGTH_LONG);
	}

	public static void longToast(int msgId) {
		showMessage(msgId,Toast.LENGTH_LONG);
	}

	public static void shortToast(CharSequence msg) {
		showMessage(msg,Toast.LENGTH_SHORT);
	}

	public static void shortToast(int msgId) {
		showMessage(msgId,Toast.LENGTH_SHORT);
	}
}
