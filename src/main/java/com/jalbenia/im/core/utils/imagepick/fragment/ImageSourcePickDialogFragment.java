/*
 * Shows a two-item list and passes the tapped index to a listener. Index 0 matches GALLERY and 1
 * matches CAMERA, the codes ImagePickHelperFragment.pick expects. A listener given to show is kept
 * only in a field, so a re-created dialog builds a new one around the helper fragment it finds by
 * tag.
 */
package com.jalbenia.im.core.utils.imagepick.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

/**
 * Asks where the picture comes from: the gallery or the camera.
 */
public class ImageSourcePickDialogFragment extends DialogFragment {

    public static final int GALLERY = 0;
    public static final int CAMERA = 1;
    private OnImageSourcePickedListener listener;

    public static void show(FragmentManager manager, OnImageSourcePickedListener listener) {
        ImageSourcePickDialogFragment fragment = new ImageSourcePickDialogFragment();
        fragment.listener = listener;
        fragment.show(manager, ImageSourcePickDialogFragment.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog re-created after a rotation has no listener: the helper fragment, restored in
        // the same manager, takes the choice.
        Fragment helper = getFragmentManager().findFragmentByTag(ImagePickHelperFragment.class.getSimpleName());
        // A listener passed to show takes precedence. With neither that listener nor a helper,
        // taps do nothing.
        if (listener == null && helper instanceof ImagePickHelperFragment) {
            listener = new LoggableActivityImageSourcePickedListener((ImagePickHelperFragment) helper);
        }
        return new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"相册", "拍照"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onImageSourcePicked(which);
                        }
                    }
                }).create();
    }

    public interface OnImageSourcePickedListener {
        void onImageSourcePicked(int source);
    }

    /**
     * Logs the picked source and hands it to the helper fragment.
     */
    public static class LoggableActivityImageSourcePickedListener implements OnImageSourcePickedListener {

        private final ImagePickHelperFragment fragment;

        public LoggableActivityImageSourcePickedListener(ImagePickHelperFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onImageSourcePicked(int source) {
            Log.d(ImageSourcePickDialogFragment.class.getSimpleName(), "source " + source);
            // pick treats every value other than CAMERA as the gallery.
            fragment.pick(source);
        }
    }
}
