/*
 * Tracks file uploads in progress by message id: the request cancelers of each upload and the file
 * message itself, kept in two maps of one shared instance. putTask adds cancelers, appending when
 * the id already has some, and setStopUpload records the id, then cancels and drops its cancelers.
 * Every map access is synchronized on the instance.
 */
package com.jalbenia.im.chat.utils;

import com.jalbenia.im.chat.model.QBChatMessage;

import internet.QBRequestCanceler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The file messages being uploaded and the requests of each upload; stopping an upload cancels
 * its requests.
 */
public class UploadTasksHodler {

    private static UploadTasksHodler instance;
    /**
     * Cancelers per message id; a stop removes the entry, so stopping the same id again cancels
     * nothing unless putTask added more since.
     */
    private final Map<String, List<QBRequestCanceler>> tasks = new HashMap<>();
    private final Map<String, QBChatMessage> fileMessages = new HashMap<>();
    /**
     * Volatile so that getStopUpload, which is not synchronized, sees the latest id set from
     * another thread.
     */
    private volatile String stopUpload;

    public static synchronized UploadTasksHodler getInstance() {
        if (instance == null) {
            instance = new UploadTasksHodler();
        }
        return instance;
    }

    public String getStopUpload() {
        return stopUpload;
    }

    /**
     * Stops the upload of the message: its requests are cancelled. Null clears the mark.
     */
    public synchronized void setStopUpload(String messageId) {
        this.stopUpload = messageId;
        if (messageId != null && tasks.containsKey(messageId)) {
            for (QBRequestCanceler canceler : tasks.remove(messageId)) {
                canceler.cancel();
            }
        }
    }

    public synchronized void putTask(String messageId, List<QBRequestCanceler> cancelers) {
        if (!tasks.containsKey(messageId)) {
            tasks.put(messageId, new ArrayList<QBRequestCanceler>());
        }
        tasks.get(messageId).addAll(cancelers);
    }

    public synchronized void putTask(String messageId, QBRequestCanceler canceler) {
        List<QBRequestCanceler> list = new ArrayList<>();
        list.add(canceler);
        putTask(messageId, list);
    }

    public synchronized void addFileMessageMap(QBChatMessage message) {
        fileMessages.put(message.getId(), message);
    }

    public synchronized QBChatMessage getTaskFileMessage(String messageId) {
        return fileMessages.get(messageId);
    }
}
