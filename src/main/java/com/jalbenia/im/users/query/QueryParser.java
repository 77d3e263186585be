package com.jalbenia.im.users.query;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalbenia.im.users.model.QBUserFile;

import internet.parser.QBJsonParser;
import internet.query.JsonQuery;
import internet.rest.RestResponse;
import internet.result.Result;

import java.util.ArrayList;

/**
 * Parses a body that is a bare JSON array of files into a list of QBUserFile.
 */
public class QueryParser extends QBJsonParser {

    public QueryParser(JsonQuery query) {
        super(query);
    }

    @Override
    public Object parseJsonResponse(RestResponse response, Result result) {
        ArrayList<QBUserFile> files = new Gson().fromJson(response.getRawBody(), new TypeToken<ArrayList<QBUserFile>>() {
        }.getType());
        return files != null ? files : new ArrayList<QBUserFile>();
    }
}
