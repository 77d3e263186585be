/*
 * Shows a title-less dialog that holds one padded, centred TextView. show sets the text and a
 * background colour for its kind, opens the dialog if it is closed and restarts a 1.5-second timer
 * that dismisses it, so repeated messages reuse the same window.
 */
package com.jalbenia.yixian.wisdomtravel.loading

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.Window
import android.widget.TextView
import com.jalbenia.yixian.wisdomtravel.R

/**
 * A message box coloured by its kind that closes itself after a moment.
 */
class StatusDialog(context: Context) : Dialog(context, R.style.dialog_base) {
    private val text = TextView(context)
    /**
     * Handler() binds to the looper of the thread that creates it, so the dialog has to be built
     * on a thread with a looper, normally the main thread.
     */
    private val handler = Handler()
    /**
     * The isShowing check skips dismissing a dialog the user has already closed.
     */
    private val closer = Runnable { if (isShowing) dismiss() }

    init {
        // Android only accepts requestWindowFeature before content is set, which is why it comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // This converts 16 dp to pixels, so a density of 2.0 gives 32 px of padding.
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        text.setPadding(pad, pad, pad, pad)
        text.gravity = Gravity.CENTER
        text.setTextColor(context.resources.getColor(R.color.app_status_text))
        setContentView(text)
    }

    fun show(message: String, type: Int) {
        text.text = message
        text.setBackgroundResource(
            when (type) {
                ERROR -> R.color.app_status_error
                SUCCESS -> R.color.app_status_success
                else -> R.color.app_status_tip
            }
        )
        // Removing the pending closer first means a second message at 1.0 s stays up until 2.5 s
        // instead of closing at 1.5 s.
        handler.removeCallbacks(closer)
        if (!isShowing) show()
        handler.postDelayed(closer, SHOW_MILLIS)
    }

    companion object {
        const val ERROR = 0
        const val SUCCESS = 1
        const val TIP = 2
        /**
         * This is how long a message stays up, counted from the latest show call.
         */
        private const val SHOW_MILLIS = 1500L
    }
}
