/*
 * Paged GET query listing friendships at friend/findFriendShipByUserID and parsing the reply into
 * QBFriendPaged. Paging comes from the supplied request builder, and an optional startTime filter
 * is added to the parameters.
 */
package com.jalbenia.im.contacts.query;

import android.util.Log;

import com.jalbenia.im.contacts.model.QBFriendPaged;
import com.jalbenia.im.core.helper.StringifyArrayList;
import com.jalbenia.im.users.parser.StringifyArrayListAdapter;

import internet.RestMethod;
import internet.query.PagedQuery;
import internet.request.QBPagedRequestBuilder;
import internet.rest.RestRequest;

import java.util.Map;

public class FriendShipPagedQuery extends PagedQuery{
    private long startTime;

    public FriendShipPagedQuery(long startTime,QBPagedRequestBuilder pagedQueryRoom) {
        setRequestBuilder(pagedQueryRoom);
        // Registers StringifyArrayListAdapter for StringifyArrayList fields, so Gson uses that
        // adapter for them.
        getParser().initParser(QBFriendPaged.class, StringifyArrayList.class, new StringifyArrayListAdapter());
        this.startTime = startTime;
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("friend", "findFriendShipByUserID");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.GET);
    }

    @Override
    protected void setParams(RestRequest request) {
        // The base parameters are added before startTime is appended.
        super.setParams(request);
        Map<String, String> requestParams = request.getParameters();

        // Only the exact value 1 leaves startTime out; any other value, including 0 or a negative
        // number, is sent as given.
        Log.d("==now", String.valueOf(startTime));
        // 1 表示不按开始时间过滤
        if (startTime != 1L)
            putValue(requestParams, "startTime", startTime);
    }
}
