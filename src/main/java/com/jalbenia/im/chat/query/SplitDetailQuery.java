/*
 * POST to resource/upload/splitDetail that describes a file before its chunks are uploaded. It
 * sends the hash, chunk count, name, size, isMessage flag and thumb, and the reply is read as a
 * PartPostFileEntity. The two constructors differ only in whether a messageId is stored in the
 * query's bundle.
 */
package com.jalbenia.im.chat.query;

import android.os.Bundle;
import android.util.Log;

import com.jalbenia.im.chat.model.PartPostFileEntity;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SplitDetailQuery extends JsonQuery {
    private String hashCode;
    private int totalChunkNum;
    private String fileName;
    private long fileSize;
    /**
     * The default is overwritten by both constructors, so the caller's value, even null, is what
     * gets sent.
     */
    private String isMessage = "0";
    private String thumb;

    public SplitDetailQuery(String hashCode, int totalChunkNum, String fileName, long fileSize, String isMessage, String thumb) {
        this.hashCode = hashCode;
        this.totalChunkNum = totalChunkNum;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.isMessage = isMessage;
        this.thumb = thumb;
        getParser().setDeserializer(PartPostFileEntity.class);
    }
    public SplitDetailQuery(String messageId, String hashCode, int totalChunkNum, String fileName, long fileSize, String isMessage, String thumb) {
        this.hashCode = hashCode;
        this.totalChunkNum = totalChunkNum;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.isMessage = isMessage;
        this.thumb = thumb;
        // messageId is kept only in the bundle; it is never added to the request parameters.
        Bundle bundle = new Bundle();
        bundle.putString("messageId", messageId);
        setBundle(bundle);
        getParser().setDeserializer(PartPostFileEntity.class);
    }

    @Override
    protected void setMethod(RestRequest restRequest) {
        restRequest.setMethod(RestMethod.POST);
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("resource", "upload", "splitDetail");
    }

    @Override
    protected void setParams(RestRequest request) {
        Map<String, String> params = request.getParameters();
        // Numbers become decimal strings; for example, totalChunkNum 5 and fileSize 1048576 are
        // sent as "5" and "1048576".
        putValue(params, "hashCode", hashCode);
        putValue(params, "totalChunkNum", String.valueOf(totalChunkNum));
        putValue(params, "fileName", fileName);
        putValue(params, "fileSize", String.valueOf(fileSize));
        putValue(params, "isMessage", isMessage);
        // thumb goes through a one-entry map. The loop runs once, logs the pair, and puts thumb
        // with params.put instead of putValue, so even a null thumb is put.
        Map<String, String> filemap = new HashMap<>();
        filemap.put("thumb", thumb);
        Iterator<Map.Entry<String, String>> fileIterator = filemap.entrySet().iterator();
        while (fileIterator.hasNext()){
            Map.Entry<String, String> entry = fileIterator.next();
            Log.d("file----map","Key = " + entry.getKey() + ", Value = " + entry.getValue());
            params.put(entry.getKey(), entry.getValue());
        }
    }
}
