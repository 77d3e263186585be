/*
 * DELETE query on chat/ambryFile/bulkDeleteFile. The file ids are joined with commas and placed in
 * the URL rather than in request parameters.
 */
package com.jalbenia.im.chat.query;

import com.jalbenia.im.core.helper.StringUtils;
import com.jalbenia.im.users.query.QueryParser;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.List;

public class BulkDeleteFilesQuery extends JsonQuery {
    private List<String> fileIds;

    public BulkDeleteFilesQuery(List<String> fileIds) {
        // The reply is the list of removed files, as IMManager.deleteFile takes it.
        setParser(new QueryParser(this));
        this.fileIds = fileIds;
    }

    @Override
    protected String getUrl(){
        // The ids form the last path segment, so a longer list makes a longer URL.
        return buildQueryUrl("chat" ,"ambryFile" ,"bulkDeleteFile" ,
                StringUtils.listToString(fileIds,','));
    }

    @Override
    protected void setMethod(RestRequest restRequest){
        restRequest.setMethod(RestMethod.DELETE);
    }

}
