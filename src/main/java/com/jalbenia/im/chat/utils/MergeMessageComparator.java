package com.jalbenia.im.chat.utils;

import com.jalbenia.im.chat.model.QBChatMessage;

import java.util.Comparator;

/**
 * Orders the messages of a merged (forwarded) record by the time they were sent.
 */
public class MergeMessageComparator implements Comparator<QBChatMessage> {

    @Override
    public int compare(QBChatMessage left, QBChatMessage right) {
        return Long.compare(left.getDateSent(), right.getDateSent());
    }
}
