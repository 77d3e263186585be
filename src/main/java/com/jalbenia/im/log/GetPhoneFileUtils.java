package com.jalbenia.im.log;

public class GetPhoneFileUtils {

    /**
     * The extension after the last dot, as written ("a.PDF" gives "PDF"); "" when there is none.
     */
    public static String getFileType(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
