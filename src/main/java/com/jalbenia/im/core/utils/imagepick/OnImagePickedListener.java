/*
 * Callbacks that report a pick request's outcome by request code: the picked file, an error, or
 * closing.
 */
package com.jalbenia.im.core.utils.imagepick;

import java.io.File;

public interface OnImagePickedListener {

    void onImagePicked(int requestCode, File imageFile);

    void onImagePickError(int requestCode, Exception e);

    void onImagePickClosed(int requestCode);

}
