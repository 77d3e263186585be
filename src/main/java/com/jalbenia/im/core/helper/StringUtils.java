/*
 * Joins strings with a one-character separator placed only between items: ["a","b","c"] gives
 * "a,b,c", an empty list gives "", and a null item is written as "null".
 */
package com.jalbenia.im.core.helper;

import java.util.List;

public class StringUtils {

    /**
     * The items joined with the separator, e.g. "a,b".
     */
    public static String listToString(List<String> list, char separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(list.get(i));
        }
        return builder.toString();
    }
}
