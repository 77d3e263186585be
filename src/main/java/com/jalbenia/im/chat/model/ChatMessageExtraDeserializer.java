/*
 * Builds a ChatMessageExtra from a Gson element by re-parsing its text with org.json and passing
 * each recognised key to the matching setter. seconds, width, height and size are rounded to whole
 * numbers, null values become empty strings, and at_list is copied item by item. Keys it does not
 * name, such as memo or voiceRead, are skipped.
 */
package com.jalbenia.im.chat.model;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageExtraDeserializer implements JsonDeserializer {
    /**
     * typeOfT and context are unused. A JSONException, as when json is JsonNull or an array, is
     * printed and the extra filled so far is returned; other exceptions, such as
     * NumberFormatException from a non-numeric width, reach the caller.
     */
    @Override
    public ChatMessageExtra deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        ChatMessageExtra chatMessageExtra = new ChatMessageExtra();
        try {
            String jsonStr = json.toString();
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Each key sets its own field, so key order does not change the result.
            Iterator<String> keys = jsonObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value;
                // A JSON null becomes "", which the numeric branches skip through
                // TextUtils.isEmpty and the string setters store unchanged.
                if (jsonObj.isNull(key)) {
                    value = "";
                } else {
                    // getString gives the text of non-string values, so 12 gives "12" and a nested
                    // array or object gives its JSON text.
                    value = jsonObj.getString(key);
                }
                if (key.equals("seconds")) {
                    // the value may be a decimal; round it to whole seconds
                    if(!TextUtils.isEmpty(value))
                        chatMessageExtra.setSeconds(Integer.parseInt(new DecimalFormat("######0").format(Double.parseDouble(value))));
                } else if (key.equals("width")) {
                    // width, height and size may arrive as decimals such as "12.0"; round them to
                    // whole numbers.
                    if(!TextUtils.isEmpty(value))
                        chatMessageExtra.setWidth(Integer.parseInt(new DecimalFormat("######0").format(Double.parseDouble(value))));
                } else if (key.equals("height")) {
                    // Pattern ######0 rounds half-even to no fraction digits: "12.5" gives 12,
                    // "13.5" gives 14, "12.6" gives 13. A value above Integer.MAX_VALUE makes
                    // parseInt throw.
                    if(!TextUtils.isEmpty(value))
                        chatMessageExtra.setHeight(Integer.parseInt(new DecimalFormat("######0").format(Double.parseDouble(value))));
                } else if (key.equals("name")) {
                    chatMessageExtra.setName(value);
                } else if (key.equals("url")) {
                    chatMessageExtra.setUrl(value);
                } else if (key.equals("fileToken_own")) {
                    chatMessageExtra.setFileToken_own(value);
                } else if (key.equals("fileToken_friend")) {
                    chatMessageExtra.setFileToken_friend(value);
                } else if (key.equals("file_type")) {
                    chatMessageExtra.setFileType(value);
                }else if (key.equals("file_path")) {
                    chatMessageExtra.setFilePath(value);
                } else if (key.equals("size")) {
                    // Long.parseLong admits sizes beyond int range: "3000000000.0" gives
                    // 3000000000.
                    if(!TextUtils.isEmpty(value))
                        chatMessageExtra.setSize(Long.parseLong(new DecimalFormat("######0").format(Double.parseDouble(value))));
                } else if (key.equals("session_id")){
                    chatMessageExtra.setSessionId(value);
                } else if (key.equals("call_type")){
                    chatMessageExtra.setCallType(value);
                } else if(key.equals("lat")){
                    chatMessageExtra.setLat(value);
                } else if(key.equals("lng")){
                    chatMessageExtra.setLng(value);
                } else if(key.equals("address")){
                    chatMessageExtra.setAddressDetail(value);
                } else if(key.equals("thumb")){
                    chatMessageExtra.setThumb(value);
                } else if(key.equals("title")){
                    chatMessageExtra.setArticleTitle(value);
                } else if(key.equals("article_desc")){
                    chatMessageExtra.setArticleDescription(value);
                } else if(key.equals("image_url")){
                    chatMessageExtra.setArticleImageUrl(value);
                } else if(key.equals("recommend_user_id")){
                    chatMessageExtra.setRecommend_user_id(value);
                } else if(key.equals("recommend_user_avatar")){
                    chatMessageExtra.setRecommend_user_avatar(value);
                } else if(key.equals("msg_data")){
                    chatMessageExtra.setStickerData(value);
                } else if (key.equals("at_list")) {
                    ArrayList<String> at_list = new ArrayList<String>();
                    // optJSONArray gives null when at_list is null or not an array; it is then
                    // left unset and the remaining keys are still read.
                    JSONArray array = jsonObj.optJSONArray(key);
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            // Numeric elements are turned into their text.
                            at_list.add(array.getString(i));
                        }
                        // setAtList appends, but the extra is new here, so the list ends up
                        // holding exactly the array's items.
                        chatMessageExtra.setAtList(at_list);
                    }
                } else if(key.equals("mergeJsonMessages")){
                    // Only the string form is stored; if an array arrives here, getString gives
                    // its JSON text, which getMergeMessageList later parses into messages.
                    chatMessageExtra.setMergeJsonMessages(value);
                } else if(key.equals("senderAvatar")){
                    chatMessageExtra.setSenderAvatar(value);
                } else if(key.equals("senderName")){
                    chatMessageExtra.setSenderName(value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chatMessageExtra;
    }
}
