/*
 * Orders user files oldest first by creation time; for example, a file created at 100 sorts before
 * one created at 200.
 */
package com.jalbenia.im.core.utils.comparator;

import com.jalbenia.im.users.model.QBUserFile;

import java.util.Comparator;
import java.util.Date;

public class FileTimeComparator implements Comparator<QBUserFile>{
    @Override
    public int compare(QBUserFile left, QBUserFile right) {
        Date date1 = new Date(left.getCreatedTime());
        Date date2 = new Date(right.getCreatedTime());
        return date1.compareTo(date2);
    }
}
