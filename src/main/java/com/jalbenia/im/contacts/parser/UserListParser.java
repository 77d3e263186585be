/*
 * Parses a raw JSON array body into a list of QBUser objects for queries such as
 * RecommendationQuery. parseJsonResponse delegates to parseResponse, which reads the raw body and
 * passes it to parseUsers, and Gson converts each array element. Failures are printed and
 * swallowed, so callers get a possibly partial or empty list rather than an exception.
 */
package com.jalbenia.im.contacts.parser;

import android.util.Log;

import com.jalbenia.im.contacts.model.QBUser;
import com.google.gson.Gson;

import internet.parser.QBJsonParser;
import internet.query.JsonQuery;
import internet.rest.RestResponse;
import internet.result.Result;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class UserListParser extends QBJsonParser {
    @Override
    public Object parseJsonResponse(RestResponse response, Result result) {
        return parseResponse(response, result);
    }

    public UserListParser(JsonQuery query) {
        super(query);
    }

    /**
     * 将JSON数组字符串解析为用户列表
     */
    public ArrayList<QBUser> parseUsers(String dataString) {
        ArrayList<QBUser> qbUserArrayList = new ArrayList<>();

        try {
            JSONArray jsonElements = new JSONArray(dataString);
            Log.d("====3333",String.valueOf(jsonElements.length()));
            Gson gson = new Gson();

            for (int i = 0; i < jsonElements.length(); i++) {
                // optJSONObject gives null for an element that is not an object, so toString
                // throws and the catch ends the loop, keeping the users already added.
                qbUserArrayList.add(gson.fromJson(jsonElements.optJSONObject(i)
                        .toString(), QBUser.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qbUserArrayList;
    }
    public ArrayList<QBUser> parseResponse(RestResponse response, Result result) {
        QBUser qbUser = new QBUser();
        ArrayList<QBUser> qbUserArrayList = new ArrayList<>();
        // A null response yields an empty list, not null.
        if (response != null) {
            try {
                String dataString = response.getRawBody();
                // Invalid JSON throws here, so parseUsers is skipped and the empty list created
                // above is returned.
                JSONArray jsonElements = new JSONArray(dataString);

                qbUserArrayList = parseUsers(dataString);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return qbUserArrayList;
    }
}
