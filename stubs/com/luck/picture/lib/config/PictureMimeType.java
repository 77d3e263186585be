package com.luck.picture.lib.config;

/** Stand-in for the PictureSelector library's media types: ofImage is the image type code. */
public final class PictureMimeType {
    public static final int TYPE_IMAGE = 1;

    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
