/*
 * Multipart POST to resource/upload for a whole file. It sends hashCode, isIcon, isMessage and
 * thumb as form fields plus the file as the "uploadFile" part, and the reply is read as a
 * PostFileEntity. The three constructors set different parts of this state, and the fields keep
 * their defaults for anything a constructor does not set.
 */
package com.jalbenia.im.chat.query;

import android.os.Bundle;
import android.util.Log;

import com.jalbenia.im.chat.model.PostFileEntity;

import internet.RestMethod;
import internet.callback.QBProgressCallback;
import internet.query.JsonQuery;
import internet.request.MultipartEntity;
import internet.rest.RestRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UploadFileQuery extends JsonQuery {

    private File file;
    private String hashCode;
    /**
     * Both flags default to "0"; only the constructors that take them change them.
     */
    private String isIcon = "0";
    private String isMessage = "0";
    private String messageId;
    /**
     * The first two constructors leave thumb as the empty string, so an empty thumb field is still
     * sent.
     */
    private String thumb = "";
    private QBProgressCallback progressCallback;

    public UploadFileQuery(File file,String hashCode, String isIcon) {
        this.file = file;
        this.hashCode = hashCode;
        this.isIcon = isIcon;
        getParser().setDeserializer(PostFileEntity.class);
    }
    public UploadFileQuery(File file,String hashCode, String isIcon, String isMessage) {
        this.file = file;
        this.hashCode = hashCode;
        this.isIcon = isIcon;
        this.isMessage = isMessage;
        getParser().setDeserializer(PostFileEntity.class);
    }

    /**
     * This constructor sets neither flag, so isIcon and isMessage are both sent as "0". messageId
     * goes both into the field and into the bundle.
     */
    public UploadFileQuery( String messageId,File file,String hashCode, String thumb, QBProgressCallback progressCallback) {
        this.file = file;
        this.hashCode = hashCode;
        this.progressCallback = progressCallback;
        this.messageId = messageId;
        this.thumb = thumb;
        Bundle bundle = new Bundle();
        bundle.putString("messageId", messageId);
        setBundle(bundle);
        getParser().setDeserializer(PostFileEntity.class);
    }
    @Override
    protected void setMethod(RestRequest restRequest) {
        restRequest.setMethod(RestMethod.POST);
    }
    @Override
    public void setProgressCallBack(RestRequest restRequest){
        restRequest.setProgressCallback(progressCallback);
        restRequest.setIsDownloadFileRequest(true);
        // Logs the messageId, which is null for queries built by the first two constructors.
        Log.w("setProgressCallBack","==========="+messageId);
        restRequest.setFileMessageId(messageId);
    }
    @Override
    public String getUrl() {
        return buildQueryUrl("resource", "upload");
    }
    @Override
    protected void setMultipartEntity(RestRequest request) {
        Map<String, String> params = request.getParameters();
        params.put("hashCode", hashCode);
        params.put("isIcon", isIcon);
        params.put("isMessage", isMessage);
        // thumb is copied through a one-entry map, so the loop adds exactly one parameter.
        Map<String, String> filemap = new HashMap<>();
        filemap.put("thumb", thumb);
        Iterator<Map.Entry<String, String>> fileIterator = filemap.entrySet().iterator();
        while (fileIterator.hasNext()){
            Map.Entry<String, String> entry = fileIterator.next();
            params.put(entry.getKey(), entry.getValue());
        }
        MultipartEntity entity = new MultipartEntity();
        entity.addParam(params);
        // The absolute form resolves a relative path against the process's current directory
        // before the part is added.
        entity.addFilePart("uploadFile", file.getAbsoluteFile());
        request.setMultiPartRest(entity);
    }
}
