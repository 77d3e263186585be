package com.jalbenia.im.log;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers of the chat uploads: sizes, MD5 digests, splitting a file into 4 MB chunks, the
 * SDK's folders, and thumbnails as Base64 JPEG.
 */
public class FileUtils {

    /**
     * The chunk size of split uploads.
     */
    public static final long CHUNK_SIZE = 4194304L;
    private static final long KB = 1024L;

    /**
     * The size of a file, or of all files under a folder, in bytes (unit 1), KB (2), MB (3) or
     * GB (4).
     */
    public static double getFileOrFilesSize(String path, int unit) {
        long size = sizeOf(new File(path));
        switch (unit) {
            case 2:
                return (double) size / KB;
            case 3:
                return (double) size / (KB * KB);
            case 4:
                return (double) size / (KB * KB * KB);
            default:
                return size;
        }
    }

    private static long sizeOf(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += sizeOf(child);
                }
            }
            return size;
        }
        return file.length();
    }

    /**
     * The MD5 of the file's content, as 32 lowercase hex digits.
     */
    public static String fileDigest(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * The number of chunks of a file of this many bytes; at least one.
     */
    public static int getChunkNum(double size) {
        return Math.max(1, (int) Math.ceil(size / CHUNK_SIZE));
    }

    /**
     * The path of chunk part (1-based) of the file in the folder.
     */
    public static String generateSeparatorFileName(String dir, String fileName, int part) {
        return new File(dir, fileName + ".part" + part).getPath();
    }

    /**
     * Splits the file into chunkNum files of chunkSize bytes (the last one shorter) in destDir,
     * named by generateSeparatorFileName. False when the file cannot be read or written.
     */
    public static boolean separatorFile(String src, long size, long chunkSize, int chunkNum, String destDir, String fileName) {
        File folder = new File(destDir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        try {
            InputStream in = new FileInputStream(src);
            try {
                byte[] buffer = new byte[8192];
                for (int part = 1; part <= chunkNum; part++) {
                    long left = part < chunkNum ? chunkSize : size - chunkSize * (chunkNum - 1);
                    OutputStream out = new FileOutputStream(generateSeparatorFileName(destDir, fileName, part));
                    try {
                        while (left > 0) {
                            int count = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                            if (count == -1) {
                                break;
                            }
                            out.write(buffer, 0, count);
                            left -= count;
                        }
                    } finally {
                        out.close();
                    }
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            LogUtils.e("FileUtils", "separatorFile: " + e.getMessage());
            return false;
        }
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * A thumbnail: the bitmap scaled down to at most 200 pixels a side, as Base64 JPEG.
     */
    public static String compressScale(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, 200f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        return bitmapToBase64(scaled);
    }

    public static Bitmap getVideoThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    /**
     * The duration of an audio or video file in milliseconds; 0 when unknown.
     */
    public static int getRingDuring(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            release(retriever);
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
            // nothing to free
        }
    }

    /**
     * The folder of the SDK's images, ending with '/'.
     */
    public static String getImgPath() {
        return folder("img");
    }

    /**
     * The folder of the SDK's temporary files (upload chunks), ending with '/'.
     */
    public static String getTempPath() {
        return folder("temp");
    }

    private static String folder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), "wemeeting/" + name);
        folder.mkdirs();
        return folder.getPath() + "/";
    }
}
