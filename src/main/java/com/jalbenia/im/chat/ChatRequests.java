/*
 * Static entry points for the file and article endpoints. Each method builds one query from its
 * arguments, starts it, and returns a QBRequestCanceler that wraps that same query so the caller
 * can stop it. The methods keep no shared state. The two uploads that take a progress callback
 * start with performFileAsync; every other method uses performAsync.
 */
package com.jalbenia.im.chat;

import com.jalbenia.im.chat.query.BulkDeleteFilesQuery;
import com.jalbenia.im.chat.query.ClickArticleLinksQuery;
import com.jalbenia.im.chat.query.DownloadFileQuery;
import com.jalbenia.im.chat.query.FindAllFilesQuery;
import com.jalbenia.im.chat.query.FindFilesByWordQuery;
import com.jalbenia.im.chat.query.ForwardFilesQuery;
import com.jalbenia.im.chat.query.SendArticlesQuery;
import com.jalbenia.im.chat.query.SplitDetailQuery;
import com.jalbenia.im.chat.query.SplitUploadQuery;
import com.jalbenia.im.chat.query.TransmitArticlesQuery;
import com.jalbenia.im.chat.query.UploadFileQuery;

import internet.QBRequestCanceler;
import internet.callback.QBEntityCallback;
import internet.callback.QBProgressCallback;

import java.io.File;
import java.util.List;

public class ChatRequests {

    /**
     * Uses the four-argument constructor, which sends isIcon "0" and isMessage "1".
     */
    public static QBRequestCanceler uploadFile(
            File file, String hashCode, QBEntityCallback callback) {
        UploadFileQuery uploadFileQuery = new UploadFileQuery(file, hashCode, "0", "1");
        uploadFileQuery.performAsync(callback);
        return new QBRequestCanceler(uploadFileQuery);
    }

    /**
     * Uses the three-argument constructor, which sends isIcon "1"; isMessage keeps its field
     * default of "0".
     */
    public static QBRequestCanceler uploadIcon(
            File file, String hashCode, QBEntityCallback callback) {
        UploadFileQuery uploadFileQuery = new UploadFileQuery(file, hashCode, "1");
        uploadFileQuery.performAsync(callback);
        return new QBRequestCanceler(uploadFileQuery);
    }
    /**
     * The query stores messageId in its bundle and keeps the progress callback. It starts with
     * performFileAsync, unlike the two uploads above. isIcon and isMessage both stay "0".
     */
    public static QBRequestCanceler uploadMessageFile(String messageId, File file, String hashCode, String thumb
            , QBEntityCallback callback, QBProgressCallback progressCallback) {
        UploadFileQuery uploadFileQuery = new UploadFileQuery(messageId, file, hashCode, thumb, progressCallback);
        uploadFileQuery.performFileAsync(callback);
        return new QBRequestCanceler(uploadFileQuery);
    }
    /**
     * Sends isMessage "0" and also stores messageId in the query's bundle; the id is not sent as a
     * parameter.
     */
    public static QBRequestCanceler getSplitDetailForMessage(String messageId, String hashCode, int totalChunkNum, String fileName, long fileSize
            , String thumb, QBEntityCallback callback) {
        SplitDetailQuery splitDetailQuery = new SplitDetailQuery(messageId, hashCode, totalChunkNum, fileName, fileSize, "0", thumb);
        splitDetailQuery.performAsync(callback);
        return new QBRequestCanceler(splitDetailQuery);
    }
    /**
     * Sends isMessage "1" and has no bundle. All other fields match the message variant above.
     */
    public static QBRequestCanceler getSplitDetail(String hashCode, int totalChunkNum, String fileName, long fileSize
            , String thumb, QBEntityCallback callback) {
        SplitDetailQuery splitDetailQuery = new SplitDetailQuery(hashCode, totalChunkNum, fileName, fileSize, "1", thumb);
        splitDetailQuery.performAsync(callback);
        return new QBRequestCanceler(splitDetailQuery);
    }
    /**
     * Uploads one chunk without a messageId or progress callback. chunkIndex is sent as its
     * decimal string.
     */
    public static QBRequestCanceler splitUpload(File file, String hashCode, String chunkHashCode, int chunkIndex
            , QBEntityCallback callback) {
        SplitUploadQuery splitUploadQuery = new SplitUploadQuery(file, hashCode, chunkHashCode, chunkIndex);
        splitUploadQuery.performAsync(callback);
        return new QBRequestCanceler(splitUploadQuery);
    }

    /**
     * Same chunk upload, but it keeps messageId and the progress callback and starts with
     * performFileAsync.
     */
    public static QBRequestCanceler splitUploadWithProgress(String messageId, File file, String hashCode, String chunkHashCode, int chunkIndex
            , QBEntityCallback callback, QBProgressCallback progressCallback) {
        SplitUploadQuery uploadFileQuery = new SplitUploadQuery(messageId, file, hashCode, chunkHashCode, chunkIndex, progressCallback);
        uploadFileQuery.performFileAsync(callback);
        return new QBRequestCanceler(uploadFileQuery);
    }

    /**
     * Posts senderId and fileId; the reply is read as a DownLoadFileEntity.
     */
    public static QBRequestCanceler downloadFile(
            String senderId, String fileId, QBEntityCallback callback) {
        DownloadFileQuery downloadFileQuery = new DownloadFileQuery(senderId, fileId);
        downloadFileQuery.performAsync(callback);
        return new QBRequestCanceler(downloadFileQuery);
    }

    /**
     * senderIds and fileIds are single strings and are passed on unchanged, so the caller does any
     * joining of several ids.
     */
    public static QBRequestCanceler forwardFiles(
            String senderIds, String fileIds, QBEntityCallback callback) {
        ForwardFilesQuery forwardFilesQuery = new ForwardFilesQuery(senderIds, fileIds);
        forwardFilesQuery.performAsync(callback);
        return new QBRequestCanceler(forwardFilesQuery);
    }

    /**
     * The query puts the joined ids into the URL path, not into parameters.
     */
    public static QBRequestCanceler bulkDeleteFiles(List<String> fileIds, QBEntityCallback callback) {
        BulkDeleteFilesQuery bulkDeleteFilesQuery = new BulkDeleteFilesQuery(fileIds);
        bulkDeleteFilesQuery.performAsync(callback);
        return new QBRequestCanceler(bulkDeleteFilesQuery);
    }

    /**
     * A sort or fileTypes of -1 leaves that parameter out of the request; page and size are always
     * sent.
     */
    public static QBRequestCanceler findAllFiles(int sort, String userId,int fileTypes, int page, int size, QBEntityCallback callback) {
        FindAllFilesQuery findAllFilesQuery = new FindAllFilesQuery(sort, userId, fileTypes, page, size);
        findAllFilesQuery.performAsync(callback);
        return new QBRequestCanceler(findAllFilesQuery);
    }

    /**
     * Note the argument order: the word comes first, and sort comes before userId, which differs
     * from the query constructor's own field order.
     */
    public static QBRequestCanceler findFilesByWord( String word, int sort, String userId, int fileTypes, int page, int size, QBEntityCallback callback) {
        FindFilesByWordQuery findFilesByWordQuery = new FindFilesByWordQuery(word, sort, userId, fileTypes, page, size);
        findFilesByWordQuery.performAsync(callback);
        return new QBRequestCanceler(findFilesByWordQuery);
    }

    /**
     * Each of the three article calls posts the same url and dialogId pair; only the endpoint
     * under chat/article differs.
     */
    public static QBRequestCanceler sendArticles(String url, String dialogId, QBEntityCallback callback){
        SendArticlesQuery sendArticlesQuery = new SendArticlesQuery(url, dialogId);
        sendArticlesQuery.performAsync(callback);
        return new QBRequestCanceler(sendArticlesQuery);
    }

    public static QBRequestCanceler transmitArticles(String url, String dialogId, QBEntityCallback callback){
        TransmitArticlesQuery transmitArticlesQuery = new TransmitArticlesQuery(url, dialogId);
        transmitArticlesQuery.performAsync(callback);
        return new QBRequestCanceler(transmitArticlesQuery);
    }

    public static QBRequestCanceler clickArticleLinks(String url, String dialogId, QBEntityCallback callback){
        ClickArticleLinksQuery clickArticleLinksQuery = new ClickArticleLinksQuery(url, dialogId);
        clickArticleLinksQuery.performAsync(callback);
        return new QBRequestCanceler(clickArticleLinksQuery);
    }
}
