/*
 * MIME type strings for raw binary streams and for images of any subtype.
 */
package com.jalbenia.im.core.utils.constant;

public interface MimeType {
    static final String STREAM_MIME = "application/octet-stream";
    static final String IMAGE_MIME = "image/*";
}
