/*
 * POST query on chat/ambryFile/forwardFiles that sends senderIds and fileIds unchanged. The reply
 * is read as a DownLoadFileEntity.
 */
package com.jalbenia.im.chat.query;

import com.jalbenia.im.chat.model.DownLoadFileEntity;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.Map;

/**
 * 对文件进行分享
 */

public class ForwardFilesQuery extends JsonQuery {
    private String senderIds;
    private String fileIds;

    public ForwardFilesQuery(String senderIds, String fileIds) {
        this.senderIds = senderIds;
        this.fileIds = fileIds;
        getParser().setDeserializer(DownLoadFileEntity.class);
    }

    @Override
    protected String getUrl(){
        return buildQueryUrl("chat", "ambryFile", "forwardFiles");
    }

    @Override
    protected void setMethod(RestRequest restRequest) {
        restRequest.setMethod(RestMethod.POST);
    }

    @Override
    protected void setParams(RestRequest request){
        Map<String, String> params = request.getParameters();
        // Both strings are put directly with no null check, so a null reaches the request map
        // unchanged.
        params.put("senderIds", senderIds);
        params.put("fileIds", fileIds);
    }
}
