package com.jalbenia.yixian.wisdomtravel.utils.im;

import com.jalbenia.im.core.utils.SharedPrefsHelper;

/**
 * Access to the IM SDK's stored state.
 */
public class ImUtils {

    /** The SDK's preference store, which holds the logged-in IM user. */
    public static SharedPrefsHelper getPrefsHelper() {
        return SharedPrefsHelper.getInstance();
    }
}
