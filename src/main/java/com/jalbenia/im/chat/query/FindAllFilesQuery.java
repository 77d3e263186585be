/*
 * Paged GET on chat/ambryFile/findAllFiles for one user's files. A value of -1 for sort or
 * fileTypes leaves that filter out of the request.
 */
package com.jalbenia.im.chat.query;

import com.jalbenia.im.users.query.QueryParser;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.Map;

public class FindAllFilesQuery extends JsonQuery {

    private String userId;
    private int sort;
    private int fileTypes;
    private int page;
    private int size;


    public FindAllFilesQuery( int sort, String userId, int fileTypes, int page, int size) {
        setParser(new QueryParser(this));
        this.userId = userId;
        this.fileTypes = fileTypes;
        this.sort = sort;
        this.page = page;
        this.size = size;
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("chat","ambryFile","findAllFiles");
    }

    @Override
    protected void setMethod(RestRequest restRequest) {
        restRequest.setMethod(RestMethod.GET);
    }

    @Override
    protected void setParams(RestRequest request) {
        // The parent's parameters are added first; the values below then go into the same map.
        super.setParams(request);
        Map<String, String> params = request.getParameters();
        putValue(params, "userId",userId);
        // Example: fileTypes 2, sort -1, page 1, size 20 sends userId, fileTypes "2", page and
        // size, and no sort.
        if (fileTypes!=-1){
            putValue(params,"fileTypes",String.valueOf(fileTypes));
        }
        if (sort!=-1){
            putValue(params,"sort",String.valueOf(sort));
        }
        putValue(params,"page",page);
        putValue(params,"size",size);
    }

}
