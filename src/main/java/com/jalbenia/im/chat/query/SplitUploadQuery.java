/*
 * Multipart POST to resource/splitUpload that uploads one chunk. The hash, chunk hash and chunk
 * index go as form fields and the file as the "uploadFile" part, and the reply is read as a
 * PartPostFileEntity. Only the second constructor sets messageId and a progress callback;
 * setProgressCallBack hands both to the request.
 */
package com.jalbenia.im.chat.query;

import android.os.Bundle;

import com.jalbenia.im.chat.model.PartPostFileEntity;

import internet.RestMethod;
import internet.callback.QBProgressCallback;
import internet.query.JsonQuery;
import internet.request.MultipartEntity;
import internet.rest.RestRequest;

import java.io.File;
import java.util.Map;

public class SplitUploadQuery extends JsonQuery {
    private File file;
    private String hashCode;
    private String chunkHashCode;
    private int chunkIndex;
    private QBProgressCallback progressCallback;
    /**
     * Held as a field for setFileMessageId and also copied into the bundle by the second
     * constructor.
     */
    private String messageId;
    public SplitUploadQuery(File file, String hashCode,String chunkHashCode, int chunkIndex) {
        this.hashCode = hashCode;
        this.file = file;
        this.chunkHashCode = chunkHashCode;
        this.chunkIndex = chunkIndex;
        getParser().setDeserializer(PartPostFileEntity.class);
    }
    public SplitUploadQuery(String messageId, File file,String hashCode,String chunkHashCode,int chunkIndex, QBProgressCallback progressCallback) {
        this.hashCode = hashCode;
        this.file = file;
        this.chunkHashCode = chunkHashCode;
        this.chunkIndex = chunkIndex;
        this.messageId = messageId;
        this.progressCallback = progressCallback;
        Bundle bundle = new Bundle();
        bundle.putString("messageId", messageId);
        setBundle(bundle);
        getParser().setDeserializer(PartPostFileEntity.class);
    }
    @Override
    public void setProgressCallBack(RestRequest restRequest){
        restRequest.setProgressCallback(progressCallback);
        restRequest.setIsDownloadFileRequest(true);
        restRequest.setFileMessageId(messageId);
    }
    @Override
    protected void setMethod(RestRequest restRequest) {
        restRequest.setMethod(RestMethod.POST);
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("resource", "splitUpload");
    }

    @Override
    protected void setMultipartEntity(RestRequest request) {
        // The fields are written into the request's parameter map, then that map is added to the
        // multipart entity, so they travel in the multipart body. For example, chunkIndex 3 is
        // sent as "3".
        Map<String, String> params = request.getParameters();
        params.put("hashCode", hashCode);
        params.put("chunkHashCode", chunkHashCode);
        params.put("chunkIndex", String.valueOf(chunkIndex));


        MultipartEntity entity = new MultipartEntity();
        entity.addParam(params);
        // The File is added as given, unlike UploadFileQuery, which passes its absolute form.
        entity.addFilePart("uploadFile", file);
        request.setMultiPartRest(entity);
    }
}
