/*
 * POST to chat/article/transmitArticles that sends url and dialogId as request parameters.
 */
package com.jalbenia.im.chat.query;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.Map;

public class TransmitArticlesQuery extends JsonQuery {
    private String url;
    private String dialogId;

    public TransmitArticlesQuery(String url, String dialogId) {
        this.url = url;
        this.dialogId = dialogId;
    }

    @Override
    protected String getUrl() {
        return buildQueryUrl("chat", "article", "transmitArticles");
    }

    @Override
    protected void setMethod(RestRequest restRequest) {
        restRequest.setMethod(RestMethod.POST);
    }

    @Override
    protected void setParams(RestRequest request) {
        Map<String, String> params = request.getParameters();
        // Both values are put directly with no null check, so a null reaches the request map
        // unchanged.
        params.put("url", url);
        params.put("dialogId", dialogId);
    }
}
