package com.jalbenia.im.core.utils;

import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

import com.jalbenia.im.core.CoreApp;

/**
 * Resources of the application, for code without a context.
 */
public class ResourceUtils {

    public static int getColor(@ColorRes int colorId) {
        return ContextCompat.getColor(CoreApp.getInstance(), colorId);
    }
}
