/*
 * Orders favorites newest first by update time. Equal times return 0, an earlier left returns 1,
 * and a later left returns -1, so a favorite updated at 200 sorts before one updated at 100.
 */
package com.jalbenia.im.core.utils.comparator;

import com.jalbenia.im.users.model.QBUserFavorites;

import java.util.Comparator;
import java.util.Date;

public class QBUserFavoritesComparator implements Comparator<QBUserFavorites> {
    @Override
    public int compare(QBUserFavorites left, QBUserFavorites right) {
        if (Long.valueOf(left.getUpdatedTime()).equals(Long.valueOf(right.getUpdatedTime()))) {
            return 0;
        }
        boolean isInBefore = new Date(Long.valueOf(left.getUpdatedTime())).before(new Date(Long.valueOf(right.getUpdatedTime()))); // 收藏的时间在前面
        int ishInBefore;
        if (isInBefore) {
            ishInBefore = 1;
        } else {
            ishInBefore = -1;
        }
        return ishInBefore;
    }
}
