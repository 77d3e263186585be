/*
 * Writes are serialized through one synchronized method, so lines from different threads do not
 * mix in the file. The file is opened and closed again for every line. Write failures are dropped,
 * and each line still reaches logcat first.
 */
package com.jalbenia.im.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to logcat and, once a log folder is set, appends each line to log.txt in it.
 */
public class LogUtils {

    private static File logFile;

    /**
     * A failed mkdirs is not reported here; write simply skips the file for as long as the folder
     * is not a directory.
     */
    public static void setLogDir(String dir) {
        File folder = new File(dir);
        folder.mkdirs();
        logFile = new File(folder, "log.txt");
    }

    public static void e(String tag, String msg) {
        // String.valueOf turns a null message into the text null before it goes to logcat.
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        write("W", tag, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        // Nothing is written before setLogDir has run, or after the folder has been removed.
        if (logFile == null || !logFile.getParentFile().isDirectory()) {
            return;
        }
        try {
            // The true argument opens the file for appending, so earlier lines are kept.
            FileWriter writer = new FileWriter(logFile, true);
            try {
                writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                        + " " + level + "/" + tag + ": " + msg + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException ignored) {
            // logging must never break the caller
        }
    }
}
