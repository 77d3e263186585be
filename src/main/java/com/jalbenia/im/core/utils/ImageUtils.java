/*
 * Launches the gallery or the camera for a picture, from an activity or from a fragment, with
 * fixed request codes that the caller matches when the result comes back. The camera always writes
 * to the one file from getLastUsedCameraFile, so each shot replaces the one before and the caller
 * reads the picture from that file.
 */
package com.jalbenia.im.core.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Starts the system gallery or camera for a picture.
 */
public class ImageUtils {

    public static final int GALLERY_REQUEST_CODE = 183;
    public static final int CAMERA_REQUEST_CODE = 212;

    /**
     * The file the camera writes its picture to (external "image/" folder, shared through the
     * app's FileProvider).
     */
    public static File getLastUsedCameraFile() {
        File folder = new File(Environment.getExternalStorageDirectory(), "image");
        folder.mkdirs();
        return new File(folder, "camera.jpg");
    }

    public static void startImagePicker(FragmentActivity activity) {
        activity.startActivityForResult(galleryIntent(), GALLERY_REQUEST_CODE);
    }

    public static void startImagePicker(Fragment fragment) {
        fragment.startActivityForResult(galleryIntent(), GALLERY_REQUEST_CODE);
    }

    public static void startCameraForResult(FragmentActivity activity) {
        activity.startActivityForResult(cameraIntent(activity), CAMERA_REQUEST_CODE);
    }

    public static void startCameraForResult(Fragment fragment) {
        // The fragment's activity gives the context for the provider URI, while the result still
        // comes back to the fragment.
        fragment.startActivityForResult(cameraIntent(fragment.getActivity()), CAMERA_REQUEST_CODE);
    }

    private static Intent galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    private static Intent cameraIntent(FragmentActivity activity) {
        // The authority is the package name plus ".FileProvider"; it has to match a provider the
        // app declares, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", getLastUsedCameraFile());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to the content URI it is handed.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
