package com.jalbenia.im.chat.utils;

import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * The width and height of the image file, read without decoding it ({0, 0} when unreadable).
     */
    public static int[] getImageWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }
}
