package com.luck.picture.lib;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Stand-in for the PictureSelector library (no registry serves it): holds the activity or support
 * fragment the result is for and opens a PictureSelectionModel for the chosen media type. UI-less.
 */
public final class PictureSelector {
    final Activity activity;
    final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(null, fragment);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType);
    }
}
