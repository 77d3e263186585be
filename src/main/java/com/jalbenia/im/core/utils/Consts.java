package com.jalbenia.im.core.utils;

import android.Manifest;

/**
 * Constants of the call screens.
 */
public class Consts {
    /** What a video call needs. */
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
}
