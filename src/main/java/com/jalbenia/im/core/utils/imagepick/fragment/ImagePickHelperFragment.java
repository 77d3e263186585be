/*
 * A fragment with no view that start adds to a manager. The source dialog then calls pick, which
 * launches the gallery or the camera through ImageUtils. onActivityResult turns the outcome into
 * one listener call (closed, picked with a File, or error), each with the caller's request code,
 * and the fragment then removes itself. The listener is looked up when the result arrives: the
 * parent fragment first, then the activity.
 */
package com.jalbenia.im.core.utils.imagepick.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.jalbenia.im.core.utils.ImageUtils;
import com.jalbenia.im.core.utils.imagepick.OnImagePickedListener;

import java.io.File;

/**
 * A fragment without a view that starts the gallery or the camera and hands the picked file to the
 * host (parent fragment or activity) that implements OnImagePickedListener, with the request code.
 */
public class ImagePickHelperFragment extends Fragment {

    private static final String TAG = ImagePickHelperFragment.class.getSimpleName();
    private static final String ARG_REQUEST_CODE = "requestCode";
    private int requestCode;

    public static ImagePickHelperFragment start(Fragment fragment, int requestCode) {
        // Adding the helper to the fragment's child manager makes that fragment its parent, so
        // listener() finds the fragment before the activity.
        return start(fragment.getChildFragmentManager(), requestCode);
    }

    public static ImagePickHelperFragment start(FragmentActivity activity, int requestCode) {
        return start(activity.getSupportFragmentManager(), requestCode);
    }

    private static ImagePickHelperFragment start(FragmentManager manager, int requestCode) {
        ImagePickHelperFragment fragment = new ImagePickHelperFragment();
        // The code is set on the field for immediate use and also stored in the arguments, which
        // survive re-creation; onCreate reads it back from there.
        fragment.requestCode = requestCode;
        Bundle args = new Bundle();
        args.putInt(ARG_REQUEST_CODE, requestCode);
        fragment.setArguments(args);
        // The commit runs at once and under the simple class name, which is the tag the source
        // dialog searches for. It goes through even after the state has been saved.
        manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            requestCode = getArguments().getInt(ARG_REQUEST_CODE, requestCode);
        }
    }

    /**
     * Starts the source picked in the dialog: 0 the gallery, 1 the camera.
     */
    public void pick(int source) {
        if (source == ImageSourcePickDialogFragment.CAMERA) {
            ImageUtils.startCameraForResult(this);
        } else {
            ImageUtils.startImagePicker(this);
        }
    }

    @Override
    public void onActivityResult(int code, int resultCode, Intent data) {
        OnImagePickedListener listener = listener();
        if (listener == null) {
            return;
        }
        // Any result other than RESULT_OK, a cancelled camera included, is reported as closed
        // rather than as an error.
        if (resultCode != Activity.RESULT_OK) {
            listener.onImagePickClosed(requestCode);
        } else if (code == ImageUtils.CAMERA_REQUEST_CODE) {
            // For the camera the file comes from ImageUtils.getLastUsedCameraFile, not from the
            // intent data.
            listener.onImagePicked(requestCode, ImageUtils.getLastUsedCameraFile());
        } else if (data != null && data.getData() != null) {
            File file = fileOf(data.getData());
            if (file != null) {
                listener.onImagePicked(requestCode, file);
            } else {
                listener.onImagePickError(requestCode, new IllegalArgumentException("No file for " + data.getData()));
            }
        } else {
            listener.onImagePickClosed(requestCode);
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    private File fileOf(Uri uri) {
        // A file: uri already holds the path. Other uris are resolved through the MediaStore DATA
        // column; a null cursor, no row or a null path gives null, which is reported as an error.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() && cursor.getString(0) != null ? new File(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }

    private OnImagePickedListener listener() {
        if (getParentFragment() instanceof OnImagePickedListener) {
            return (OnImagePickedListener) getParentFragment();
        }
        return getActivity() instanceof OnImagePickedListener ? (OnImagePickedListener) getActivity() : null;
    }
}
