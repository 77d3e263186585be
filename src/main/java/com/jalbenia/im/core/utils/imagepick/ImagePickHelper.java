/*
 * Starts image picking from a fragment or an activity. It first creates the helper fragment that
 * receives the result for the given request code. It then shows a source-choice dialog in the same
 * host's fragment manager, and that dialog's listener forwards the chosen source to the helper.
 * The gallery and camera methods skip the dialog and launch the picker or camera directly through
 * ImageUtils.
 */
package com.jalbenia.im.core.utils.imagepick;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.jalbenia.im.core.utils.ImageUtils;
import com.jalbenia.im.core.utils.imagepick.fragment.ImagePickHelperFragment;
import com.jalbenia.im.core.utils.imagepick.fragment.ImageSourcePickDialogFragment;

public class ImagePickHelper {

    public void pickAnImage(Fragment fragment, int requestCode) {
        ImagePickHelperFragment pickerFragment = ImagePickHelperFragment.start(fragment, requestCode);
        // Using the child fragment manager scopes the dialog to the calling fragment rather than
        // to its activity.
        showImageSourceDialog(fragment.getChildFragmentManager(), pickerFragment);
    }

    public void pickAnImage(FragmentActivity activity, int requestCode) {
        ImagePickHelperFragment pickerFragment = ImagePickHelperFragment.start(activity, requestCode);
        showImageSourceDialog(activity.getSupportFragmentManager(), pickerFragment);
    }

    private void showImageSourceDialog(FragmentManager fragmentManager, ImagePickHelperFragment pickerFragment) {
        ImageSourcePickDialogFragment.show(
                fragmentManager,
                new ImageSourcePickDialogFragment.LoggableActivityImageSourcePickedListener(pickerFragment));
    }

    public void pickAnImageFromGallery(FragmentActivity activity) {
        ImageUtils.startImagePicker(activity);
    }

    public void pickAnImageFromCamera(FragmentActivity activity) {
        ImageUtils.startCameraForResult(activity);
    }
}
