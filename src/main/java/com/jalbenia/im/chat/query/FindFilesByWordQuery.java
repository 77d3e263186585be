/*
 * Paged GET on chat/ambryFile/findFilesByWord. It works like the full listing but also sends the
 * search word. A value of -1 for sort or fileTypes leaves that filter out.
 */
package com.jalbenia.im.chat.query;

import com.jalbenia.im.users.query.QueryParser;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.Map;

public class FindFilesByWordQuery extends JsonQuery {

    private String userId;
    private int sort;
    private int fileTypes;
    private int page;
    private int size;
    private String word;

    public FindFilesByWordQuery(String word, int sort, String userId, int fileTypes, int page, int size) {
        setParser(new QueryParser(this));
        this.word = word;
        this.userId = userId;
        this.fileTypes = fileTypes;
        this.sort = sort;
        this.page = page;
        this.size = size;
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("chat","ambryFile","findFilesByWord");
    }

    @Override
    protected void setMethod(RestRequest restRequest) {
        restRequest.setMethod(RestMethod.GET);
    }

    @Override
    protected void setParams(RestRequest request) {
        super.setParams(request);
        Map<String, String> params = request.getParameters();
        // word and userId are always passed to putValue, whatever their value.
        putValue(params,"word",word);
        putValue(params, "userId",userId);
        if (fileTypes!=-1){
            putValue(params,"fileTypes",String.valueOf(fileTypes));
        }
        // Example: sort 0 is sent as "0"; only exactly -1 leaves it out.
        if (sort!=-1){
            putValue(params,"sort",String.valueOf(sort));
        }
        putValue(params,"page",page);
        putValue(params,"size",size);
    }
}
