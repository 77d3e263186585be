/*
 * Turns a raw JSON array response body into a list of QBChatDialog, reading each element with Gson
 * through QBChatDialogDeserializer. The parser hook parseJsonResponse delegates to
 * parseDialogs(RestResponse, Result). That method pulls the raw body and hands it to
 * parseDialogs(String). Failures are not passed to the caller; they yield an empty or partly
 * filled list instead.
 */
package com.jalbenia.im.dialog.parser;

import android.util.Log;

import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.dialog.model.QBChatDialogDeserializer;
import com.google.gson.GsonBuilder;

import internet.parser.QBJsonParser;
import internet.query.JsonQuery;
import internet.rest.RestResponse;
import internet.result.Result;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogsParser extends QBJsonParser
{

    @Override
    public Object parseJsonResponse(RestResponse response, Result result) {
        return parseDialogs(response, result);
    }

    public DialogsParser(JsonQuery query) {
        super(query);
    }

    /**
     * Returns every dialog parsed before the first failure. For a body like [{...},{...}] whose
     * second element is bad, the list holds only the first dialog. A body that is not a JSON array
     * gives an empty list.
     */
    public ArrayList<QBChatDialog> parseDialogs(String body) {
        ArrayList<QBChatDialog> qbDialogList = new ArrayList<QBChatDialog>();

        try {
            JSONArray qbDialogsJsonArray = new JSONArray(body);
            Log.d("====3333",qbDialogsJsonArray.toString());
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Registering the adapter makes fromJson route QBChatDialog through
            // QBChatDialogDeserializer.
            gsonBuilder.registerTypeAdapter(QBChatDialog.class, new QBChatDialogDeserializer());
            for (int dialogIndex = 0; dialogIndex < qbDialogsJsonArray.length(); dialogIndex++) {
                JSONObject jsonObject = qbDialogsJsonArray.optJSONObject(dialogIndex);
                QBChatDialog dialog = gsonBuilder.create().fromJson(jsonObject.toString(), QBChatDialog.class);
                qbDialogList.add(dialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return qbDialogList;
        }
        return qbDialogList;
    }

    public ArrayList<QBChatDialog> parseDialogs(RestResponse parent, Result result) {
        QBChatDialog dialog = new  QBChatDialog();
        ArrayList<QBChatDialog> dialogList = new ArrayList<QBChatDialog>();
        // A null response gives an empty list rather than null, so callers can iterate it without
        // a check.
        if(parent!=null)
        {
            String testBody = null;
            try {
                testBody = parent.getRawBody();
                JSONArray jsonArray = new JSONArray(testBody);
                dialogList = parseDialogs(testBody);
            } catch (JSONException e) {
               e.printStackTrace();
            }
        }
        return dialogList;
    }
}
