/*
 * Routes each kind of message to the single StatusDialog that the implementer supplies. The three
 * public methods differ only in the type they pass, which sets the dialog's colour.
 */
package com.jalbenia.yixian.wisdomtravel.loading

import android.app.Activity
import android.content.Context

/**
 * Short status messages for screens. Nothing is shown for a finishing activity.
 */
interface LoadingDialogManager {
    val statusDialog: StatusDialog

    fun showErrorDialog(context: Context, message: String) = show(context, message, StatusDialog.ERROR)

    fun showSuccessDialog(context: Context, message: String) = show(context, message, StatusDialog.SUCCESS)

    fun showTipDialog(context: Context, message: String) = show(context, message, StatusDialog.TIP)

    /**
     * A non-Activity context, such as the application context, always passes this check. A
     * finishing activity is skipped so no dialog opens on a window that is going away.
     */
    private fun show(context: Context, message: String, type: Int) {
        if (context is Activity && context.isFinishing) return
        statusDialog.show(message, type)
    }
}
