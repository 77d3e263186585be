/*
 * POST query on chat/ambryFile/downLoadFile that sends senderId and fileId as parameters. The
 * constructor points the parser at DownLoadFileEntity, so the reply is read as that type.
 */
package com.jalbenia.im.chat.query;

import com.jalbenia.im.chat.model.DownLoadFileEntity;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.Map;

/**
 * 下载文件
 */

public class DownloadFileQuery extends JsonQuery {
    private String senderId;
    private String fileId;

    public DownloadFileQuery(String senderId, String fileId) {
        this.senderId = senderId;
        this.fileId = fileId;
        // Java runs the superclass constructor first, so the parser from getParser must already
        // exist when this constructor sets its deserializer.
        getParser().setDeserializer(DownLoadFileEntity.class);
    }

    @Override
    protected String getUrl(){
        return buildQueryUrl("chat", "ambryFile", "downLoadFile");
    }

    @Override
    protected void setMethod(RestRequest restRequest) {
        restRequest.setMethod(RestMethod.POST);
    }

    @Override
    protected void setParams(RestRequest request){
        Map<String, String> params = request.getParameters();
        params.put("senderId", senderId);
        params.put("fileId", fileId);
    }
}
